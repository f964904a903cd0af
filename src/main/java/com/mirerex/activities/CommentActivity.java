/*
 * Shows the comments of one post in a list, loads them from the server and lets the user post a
 * new one. Initialization reads the post id, comment count, list position and user id from the
 * launching intent and starts a list request; pull-to-refresh and the snackbar retry action start
 * the same request after setDefaultValues. The list request and the add request report to the same
 * success and error listeners, and the isAdd flag, set just before each request is queued, is read
 * when a response arrives to choose the list or the add branch. A successful add appends the
 * returned comment and sends a "CommentsCount" broadcast carrying the list position.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.CommentAdapter;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.models.CommentDetailModel;
import com.mirerex.models.CommentModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends ExtendedToolbarActivity {

    private static final String TAG = "-CommentActivity-";

    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText etComment;
    private TextView tvTotal, tvSend;
    /**
     * postId is sent with both requests, count is shown once at start and passed to analytics,
     * position is only echoed back in the broadcast, and userId is only passed to analytics.
     */
    private int postId, count, position, userId;
    /**
     * isPullToRefresh is set only by setDefaultValues and never set back to false here, so after
     * the first refresh or retry every later list response clears the list and leaves the progress
     * bar to setDefaultValues.
     */
    private boolean isPullToRefresh, isAdd;
    CommentAdapter commentAdapter;
    private List<CommentDetailModel> commentDetailList = new ArrayList<>();
    SharedPreferences pref;
    private final String volley_comments_req_tag = "comment_req_tag";
    private final String volley_addcomment_req_tag = "addcomment_req_tag";

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialization();
    }

    private void Initialization() {
        // These preferences hold the logged-in "UserId" compared in the click listener and are
        // handed to both request builders.
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_comments_label));

        tvTotal = (TextView) findViewById(R.id.tv_commented);
        tvSend = (TextView) findViewById(R.id.tv_send);
        etComment = (EditText) findViewById(R.id.et_comment);
        recyclerView = (RecyclerView) findViewById(R.id.rc_comment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(this, commentDetailList, callbackListener);
        recyclerView.setAdapter(commentAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, and with no extras at all postId stays 0
            // and the count label is never set.
            postId = extras.getInt("PostId");
            count = extras.getInt("CommentCount", 0);
            position = extras.getInt("Position", 0);
            userId = extras.getInt("UserId", 0);
            setCommentCount(count);
        }

        // The first load shows the full progress bar; because isPullToRefresh is still false, the
        // success listener hides it again.
        if (IsInternetConnected(this)) {
            showProgressbar();
            webCallCommentList();
        } else {
            setNoInternetView();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(CommentActivity.this)) {
                    // A refresh shows the swipe spinner, so setDefaultValues hides the progress
                    // bar and any error view before the request.
                    setDefaultValues();
                    webCallCommentList();
                } else {
                    setNoInternetView();
                }
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected by the trimmed check, but the untrimmed text
                // is what webCallAddComment sends.
                if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                    showSnackBar(CommentActivity.this, getResources().getString(R.string.str_msg_enter_comment));
                } else {
                    if (IsInternetConnected(CommentActivity.this)) {
                        webCallAddComment();
                    } else {
                        showSnackBar(CommentActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    }
                }
            }
        });
    }

    /**
     * Only exactly 1 takes the singular, e.g. 1 gives "1 person liked this" while 0 or 5 give "0
     * persons…" / "5 persons…".
     */
    private void setCommentCount(int count) {
        if (count == 1)
            tvTotal.setText(count + " person liked this");
        else
            tvTotal.setText(count + " persons liked this");
    }

    ClickEventCallbackListener callbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            Intent intent;
            // The position indexes commentDetailList, so it must match the adapter's rows; the
            // author's id is compared with the stored user id to open the own-profile screen or
            // another user's profile, and either way the author's id is passed on.
            if (commentDetailList.get(position).getUser().getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                intent = new Intent(CommentActivity.this, MyProfileActivity.class);
                intent.putExtra("UserId", commentDetailList.get(position).getUser().getUserId());
            } else {
                intent = new Intent(CommentActivity.this, UserProfileActivity.class);
                intent.putExtra("UserId", commentDetailList.get(position).getUser().getUserId());
            }
            startActivity(intent);
        }
    };

    private void setNoInternetView() {
        // With comments already on screen the list is kept and a snackbar offers retry; with none,
        // the full error view replaces it.
        if (commentDetailList != null && commentDetailList.size() > 0) {
            showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Marks the request as a pull-to-refresh (or retry) so the response handler leaves the
     * progress bar alone and replaces the list.
     */
    private void setDefaultValues() {
        hideErrorMessage();
        hideProgressbar();
        isPullToRefresh = true;
    }

    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            // The boolean argument is not used; a retry behaves exactly like a pull-to-refresh.
            if (IsInternetConnected(CommentActivity.this)) {
                setDefaultValues();
                webCallCommentList();
            } else {
                setNoInternetView();
            }
        }
    };

    private void webCallCommentList() {
        // Reset before queuing so the shared listener treats the next response as a list load.
        isAdd = false;
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.postCommentRequest(this, allCommentsListener, errorListener, pref, String.valueOf(postId));
        Volley.getInstance(this).addToRequestQueue(volleyNetworkRequest, volley_comments_req_tag);
    }

    private void webCallAddComment() {
        isAdd = true;
        // The dialog is hidden by the success listener for any CommentModel response or by the
        // error listener.
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addPostCommentRequest(this, allCommentsListener, errorListener,
                pref, String.valueOf(postId), etComment.getText().toString());
        Volley.getInstance(this).addToRequestQueue(volleyNetworkRequest, volley_addcomment_req_tag);
    }

    Response.Listener allCommentsListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // Responses of any other type are ignored, and any exception is only printed, so
                // in those cases the dialog or progress bar stays up.
                if (response instanceof CommentModel) {
                    CommentModel commentModel = (CommentModel) response;
                    final int STATUS = commentModel.STATUS;
                    final String MESSAGE = commentModel.MESSAGE;
                    hideErrorMessage();
                    hideProgressDialog();

                    if (STATUS == 200) {
                        if (isAdd) {
                            // Only the first returned comment is appended; the input field is
                            // cleared even when the server returns none.
                            if (commentModel.commentDetailList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                commentAdapter.addItem(commentModel.commentDetailList.get(0));
                                commentAdapter.notifyDataSetChanged();
                            }
                            etComment.setText("");

                            //Analytics
                            AnalyticsData.analyticsPostComment(CommentActivity.this, String.valueOf(userId), count);

                            //Update Comment count
                            Intent intent = new Intent("CommentsCount");
                            // The extra named "CommentsCount" carries the post's list position,
                            // not a count, so the receiver can find which post changed.
                            intent.putExtra("CommentsCount", position);
                            sendBroadcast(intent);

                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            hideErrorMessage();

                            // The spinner is stopped before the swap; it is also stopped again
                            // below for every status.
                            if (isPullToRefresh) {
                                swipeRefreshLayout.setRefreshing(false);
                                // The list is only cleared on a pull-to-refresh or a retry, so a
                                // reload replaces the comments instead of appending duplicates; the
                                // first load appends to the empty list.
                                commentDetailList.clear();
                            }

                            commentDetailList.addAll(commentModel.commentDetailList);
                            // The label is set from this batch's size, e.g. 12 returned comments
                            // give "12 persons liked this" whatever the list held before.
                            setCommentCount(commentModel.commentDetailList.size());
                            commentAdapter.notifyDataSetChanged();
                        }
                        // Scrolls to the newest comment after both a load and an add.
                        recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
                    } else if (STATUS == 401) {
                        // A 401 shows the auth dialog with the server's message and leaves the
                        // list untouched.
                        Utility.showAuthDialog(CommentActivity.this, MESSAGE);

                    } else {
                        // A failed add keeps the list and the typed text and only reports the
                        // message; a failed load hides the list behind the error view.
                        if (isAdd) {
                            showSnackBar(CommentActivity.this, MESSAGE);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            showErrorMessage(false);
                        }
                    }

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Runs after every status, so an empty adapter always ends with the "no
                    // comment" message, even after a 401 or a failed load.
                    if (commentAdapter == null || commentAdapter.getItemCount() <= 0) {
                        showErrorMessage(getResources().getString(R.string.str_msg_no_comment_found));
                    }
                    // On a refresh the bar was already hidden by setDefaultValues, so it is only
                    // hidden here for the first load or an add.
                    if (!isPullToRefresh) {
                        hideProgressbar();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored entirely, leaving any dialog, bar or spinner as it was.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                // On a failed add the dialog is closed and the text stays in the field, so the
                // user can send it again.
                if (isAdd) {
                    showSnackBar(CommentActivity.this, getResources().getString(R.string.str_msg_server_error));
                    hideProgressDialog();
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showSnackBar(CommentActivity.this, getResources().getString(R.string.str_msg_server_error));
                    hideProgressbar();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // Stops the spinner so it is not left running while the screen is paused; a pending list
        // request is not cancelled here.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the list request is cancelled, and only when the screen goes away, so a list that
        // was loading when the screen paused still arrives; an add-comment request in flight
        // still completes and its listener runs.
        Volley.getInstance(this).getRequestQueue().cancelAll(volley_comments_req_tag);
        super.onDestroy();
    }
}
