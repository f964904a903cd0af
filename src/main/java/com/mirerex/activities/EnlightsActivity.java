/*
 * Loads one page of likers of a post per request, starting at PAGE 1, into likesList, which the
 * adapter displays. A pull to refresh resets PAGE to 1. Scrolling to the bottom requests PAGE + 1,
 * but only while isLoadMoreTrue is set. Both kinds of request share one success handler: it
 * replaces the list when the swipe spinner is still running and appends to it otherwise. It then
 * recomputes isLoadMoreTrue from the list size and the server's total.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.FollowerAdapter;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.AllLikesModel;
import com.mirerex.models.FollowerModel;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

/*
 * @module Enlights Activity
 * @description The users who liked a post ("PostId", a String, and "LikesCount" extras), paged
 * like the followers list.*/
public class EnlightsActivity extends ExtendedToolbarActivity {

    /**
     * Tag under which every request of this screen is added to the Volley queue.
     */
    private static final String volley_req_tag = "enlights_req_tag";
    private static final String TAG = "-EnlightsActivity-";

    private String postId;
    RecyclerView mRecyclerView;
    ProgressBar progressLoadMore;
    private SharedPreferences pref;
    /**
     * isLoadMoreTrue is cleared as soon as a page request starts, so scroll events during loading
     * send no second request; isPullToRefresh, once set, stays true and makes the success handler
     * skip hideProgressbar.
     */
    private boolean isLoadMoreTrue, isPullToRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    FollowerAdapter likesAdapter;
    private List<FollowerModel.FollowingInfo> likesList = new ArrayList<FollowerModel.FollowingInfo>();
    /**
     * TOTAL_RECORDS is the server's count of all likers; PAGE is 1-based.
     */
    private int TOTAL_RECORDS = 0, PAGE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_followers_following;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        // false shows the up arrow; tapping it goes through onBackPressed.
        setNavigationHomeAsUp(false);
        postId = getIntent().getStringExtra("PostId");
        // Without the LikesCount extra, the title shows 0.
        setTitle(getResources().getString(R.string.str_enlights_title, getIntent().getIntExtra("LikesCount", 0)));

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_follow_followers);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Likers get no follow toggle, only the profile tap.
        likesAdapter = new FollowerAdapter(this, likesList, eventCallbackListener, false);
        mRecyclerView.setAdapter(likesAdapter);

        // Offline, the internet message takes the list's place, and nothing is requested until a
        // pull to refresh.
        if (IsInternetConnected(this)) {
            showProgressbar();
            likesRequest();
        } else
            showErrorMessage(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(EnlightsActivity.this)) {
                    // The list is not cleared here; the success handler clears it only once the
                    // new first page arrives, so old rows stay visible meanwhile.
                    PAGE = 1;
                    // The swipe spinner shows the progress, so the centre bar is hidden.
                    hideProgressbar();
                    isPullToRefresh = true;
                    likesRequest();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackBar(EnlightsActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                if (isLoadMoreTrue) {
                    if (IsInternetConnected(EnlightsActivity.this)) {
                        // Cleared before the request; only a successful response sets it again, so
                        // after a failed page only a pull to refresh resumes paging.
                        isLoadMoreTrue = false;
                        PAGE = PAGE + 1;
                        progressLoadMore.setVisibility(View.VISIBLE);
                        likesRequest();
                    } else
                        showSnackBar(EnlightsActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            }
        }, swipeRefreshLayout));
    }

    /**
     * A tap on a liker opens MyProfileActivity for the signed-in user and UserProfileActivity for
     * anyone else, as the followers list does.
     */
    ExposurePostCallbackListener eventCallbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int position, View view) {
            // position indexes likesList, which backs the adapter; type and view are not used.
            int userId = likesList.get(position).getUserId();
            Intent intent = new Intent(EnlightsActivity.this,
                    Utility.isLoggedUser(pref, userId) ? MyProfileActivity.class : UserProfileActivity.class);
            intent.putExtra("UserId", userId);
            startActivity(intent);
        }
    };

    /**
     * Sends the current PAGE for postId; the reply arrives at successListener or errorListener.
     */
    private void likesRequest() {
        VolleyNetworkRequest likesRequest = NetWorkCallRequest.allPostLikesRequest(this, successListener, errorListener, pref, postId, PAGE);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(likesRequest, volley_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // A response of any other type is ignored, and the spinners are left as they are.
            if (response instanceof AllLikesModel) {
                AllLikesModel likesModel = (AllLikesModel) response;
                int STATUS = likesModel.getStatus();
                hideErrorMessage();
                progressLoadMore.setVisibility(View.GONE);
                if (STATUS == 200) {
                    TOTAL_RECORDS = likesModel.getData().getTotalRecords();
                    // A pull to refresh replaces the list; the first load and later pages append.
                    if (swipeRefreshLayout.isRefreshing()) {
                        likesList.clear();
                    }
                    likesList.addAll(likesModel.getData().getLikesInfo());
                    likesAdapter.notifyDataSetChanged();
                    // For example, if the total is 45 and the list now holds 40 rows, another page
                    // may load; once it holds 45 rows, paging stops.
                    isLoadMoreTrue = likesList.size() < TOTAL_RECORDS;
                    if (likesList.isEmpty())
                        showErrorMessage(false);
                } else if (STATUS == 401) {
                    // A 401 leaves the list unchanged and shows the auth dialog with the server's
                    // message.
                    Utility.showAuthDialog(EnlightsActivity.this, likesModel.getMessage());
                } else if (likesList.size() > 0) {
                    showSnackBar(EnlightsActivity.this, likesModel.getMessage());
                } else
                    showErrorMessage(false);

                // Stopped only after the clear test above has run.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if (!isPullToRefresh)
                    hideProgressbar();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored, and the spinners stay as they are.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // Existing rows stay on screen; isLoadMoreTrue stays false, and PAGE keeps the
                // number of the failed page.
                progressLoadMore.setVisibility(View.GONE);
                showSnackBar(EnlightsActivity.this, getResources().getString(R.string.str_msg_server_error));
                hideProgressbar();
            }
        }
    };
}
