/*
 * Lists the comments on one post and lets the user add a comment. Initialization reads the post id
 * and comment count from the intent, then commentRequest loads the list. Pull-to-refresh and the
 * retry snackbar reload it, and the send button posts through addCommentRequest. Both requests
 * reply to the same allCommentsListener and errorListener. These tell a load from a post by isAdd,
 * which is set as each request is queued, and they replace the list rather than extend it when
 * isPullToRefresh is set. Tapping a comment opens the author's profile, either the user's own or
 * another user's.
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
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class MagazineCommentActivity extends ExtendedToolbarActivity {
    private static final String TAG = "-MagazineComment-";
    private TextView tvTotal, tvSend;
    private EditText etComment;
    SharedPreferences pref;
    RecyclerView recyclerView;
    CommentAdapter commentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final String volley_comments_req_tag = "comment_req_tag";
    private final String volley_addcomment_req_tag = "addcomment_req_tag";
    /**
     * Handed to CommentAdapter at creation; loads change this list in place and then notify the
     * adapter.
     */
    private List<CommentDetailModel> commentDetailList = new ArrayList<>();
    /**
     * isAdd reflects the request queued last, so with a load and a post both in flight each reply
     * is read by that last setting. isPullToRefresh is set to true and is never reset, so it stays
     * true for the life of the screen.
     */
    private boolean isPullToRefresh, isAdd;
    private String magazineId;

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

        // If the intent has no extras, the count text keeps its layout value and magazineId stays
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            magazineId = bundle.getString("PostId");
            // The count defaults to 0; for example, a count of 3 shows "3 person commented on
            // this". This text is not updated after a post.
            int commentCount = bundle.getInt("CommentCount", 0);
            if (commentCount == 1)
                tvTotal.setText(String.valueOf(commentCount + " person commented on this"));
            else
                tvTotal.setText(String.valueOf(commentCount + " person commented on this"));
        }

        if (IsInternetConnected(this)) {
            // The first load uses the full-screen progress bar rather than the refresh spinner.
            // isPullToRefresh is still false here, so the reply hides the bar and adds items
            // without clearing.
            showProgressbar();
            commentRequest();
        } else {
            setNoInternetView();
        }

        // A refresh sets isPullToRefresh through setDefaultValues, so the reply clears the list
        // before adding the new items.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(MagazineCommentActivity.this)) {
                    setDefaultValues();
                    commentRequest();
                } else {
                    setNoInternetView();
                }
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or spaces-only comments are rejected, but a valid comment is sent
                // untrimmed.
                if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                    showSnackBar(MagazineCommentActivity.this, getResources().getString(R.string.str_msg_enter_comment));
                } else if (IsInternetConnected(MagazineCommentActivity.this)) {
                    addCommentRequest();
                } else {
                    showSnackBar(MagazineCommentActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });
    }

    /**
     * If comments are already shown, a retry snackbar appears over them; if there are none, the
     * error view takes their place.
     */
    private void setNoInternetView() {
        if (commentDetailList != null && commentDetailList.size() > 0) {
            showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The author's id is compared with the UserId stored at login to choose between the user's own
     * profile and another user's. position indexes commentDetailList, so the list and the adapter
     * must stay in step.
     */
    ClickEventCallbackListener callbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            Intent i = null;
            if (commentDetailList.get(position).getUser().getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                i = new Intent(MagazineCommentActivity.this, MyProfileActivity.class);
                i.putExtra("UserId", commentDetailList.get(position).getUser().getUserId());
            } else {
                i = new Intent(MagazineCommentActivity.this, UserProfileActivity.class);
                i.putExtra("UserId", commentDetailList.get(position).getUser().getUserId());
            }
            startActivity(i);
        }
    };
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(MagazineCommentActivity.this)) {
                setDefaultValues();
                commentRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    /**
     * Prepares a reload: clears the error view and the bar, and sets the flag that makes the next
     * successful load replace the list.
     */
    private void setDefaultValues() {
        hideErrorMessage();
        hideProgressbar();
        isPullToRefresh = true;
    }

    /**
     * Serves both loads and posts. On status 200, a post appends only the first returned item,
     * clears the field and broadcasts; a load replaces or extends the list. A 401 passes the
     * message to the auth dialog. Any other status shows a snackbar for a post, or the error view
     * for a load. Both success cases end by scrolling to the last item.
     */
    Response.Listener allCommentsListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                if (response instanceof CommentModel) {
                    CommentModel commentModel = (CommentModel) response;
                    int STATUS = commentModel.STATUS;
                    String MESSAGE = commentModel.MESSAGE;
                    hideErrorMessage();
                    hideProgressDialog();
                    if (STATUS == 200) {
                        if (isAdd) {
                            // A post reply with an empty list still clears the field and sends the
                            // broadcast.
                            if (commentModel.commentDetailList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                commentAdapter.addItem(commentModel.commentDetailList.get(0));
                                commentAdapter.notifyDataSetChanged();
                            }
                            etComment.setText("");
                            // The broadcast carries no extras, so it only signals that the comment
                            // count changed.
                            Intent i = new Intent("MagazineCommentsCount");
                            MagazineCommentActivity.this.sendBroadcast(i);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            hideErrorMessage();
                            // Every load brings the whole list, so a refresh or retry replaces the
                            // current items; the first load starts from an empty list.
                            if (swipeRefreshLayout.isRefreshing() || isPullToRefresh) {
                                swipeRefreshLayout.setRefreshing(false);
                                commentDetailList.clear();
                            }
                            commentDetailList.addAll(commentModel.commentDetailList);
                            commentAdapter.notifyDataSetChanged();
                        }
                        recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
                    } else if (STATUS == 401) {
                        Utility.showAuthDialog(MagazineCommentActivity.this, MESSAGE);
                    } else {
                        if (isAdd) {
                            showSnackBar(MagazineCommentActivity.this, MESSAGE);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            showErrorMessage(false);
                        }
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Once isPullToRefresh is set, the bar is not hidden here, because
                    // setDefaultValues already hid it before the request.
                    if (!isPullToRefresh) {
                        hideProgressbar();
                    }
                }
                // Runs for every reply, posts and non-CommentModel replies included. An empty
                // adapter shows the no-comments message; for example, a status-200 load with zero
                // items.
                if (commentAdapter == null || commentAdapter.getItemCount() <= 0) {
                    showErrorMessage(getResources().getString(R.string.str_msg_no_comment_found));
                }
            } catch (Exception e) {
                // Exceptions are only printed, and the views keep whatever state they had reached.
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed post hides the dialog that addCommentRequest showed, while a failed load
            // stops the spinner and the bar. Both show the same server error.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                if (isAdd) {
                    showSnackBar(MagazineCommentActivity.this, getResources().getString(R.string.str_msg_server_error));
                    hideProgressDialog();
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showSnackBar(MagazineCommentActivity.this, getResources().getString(R.string.str_msg_server_error));
                    hideProgressbar();
                }
            }
        }
    };


    private void commentRequest() {
        // Set before queueing so that the shared listeners handle the reply as a load.
        isAdd = false;
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.magazineCommentRequest(this, allCommentsListener,
                errorListener, pref, magazineId);
        Volley.getInstance(this).addToRequestQueue(volleyNetworkRequest, volley_comments_req_tag);
    }

    private void addCommentRequest() {
        // Only posts show the progress dialog; the shared listener or errorListener hides it.
        isAdd = true;
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addMagazineCommentRequest(this, allCommentsListener,
                errorListener, pref, magazineId, etComment.getText().toString());
        Volley.getInstance(this).addToRequestQueue(volleyNetworkRequest, volley_addcomment_req_tag);
    }

    @Override
    protected void onPause() {
        // Only the spinner is stopped; the request keeps running, and its reply still updates the
        // views.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the list load is cancelled, and only when the screen goes, so a load asked for
        // before a pause still arrives. A post that is already queued keeps running.
        Volley.getInstance(this).getRequestQueue().cancelAll(volley_comments_req_tag);
        super.onDestroy();
    }
}
