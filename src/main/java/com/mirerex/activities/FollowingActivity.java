/*
 * Shows a paged list of the accounts one user follows, fetched from the server a page at a time
 * into followingDetailList, which the adapter holds by reference. Each load goes through
 * followingRequest with the current PAGE. successListener appends the rows, or replaces them
 * during a pull-to-refresh, and stops further paging once the list reaches TOTAL_RECORDS. Row taps
 * come back through eventCallbackListener, which either opens a profile or sends a follow toggle;
 * when that toggle succeeds, the row at pos is removed. A receiver for "FollowUnfollowStatus" is
 * registered in onCreate, unregistered in onDestroy, and reloads the list from page one.
 */
package com.mirerex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.mirerex.adapters.FollowingAdapter;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.FollowerModel;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowingActivity extends ExtendedToolbarActivity {

    RecyclerView mRecyclerView;
    private static final String volley_req_tag = "following_req_tag";
    private static final String TAG = "-FollowingActivity-";
    private static final String TYPE = "myfollowing";
    ExposurePostCallbackListener eventCallbackListener;
    FollowingAdapter followingAdapter;
    ProgressBar progressLoadMore;
    private boolean isLoadMoreTrue;

    private SharedPreferences pref;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isPullToRefresh;

    private int userId;
    private String volley_addfollow_req_tag = "addfollow_request_tag";
    List<FollowerModel.FollowingInfo> followingDetailList = new ArrayList<>();

    /**
     * Index of the last tapped row; unFollowListener removes this row when the toggle succeeds.
     */
    private int pos = 0;
    /**
     * Server-reported total, compared with the list size to decide whether more pages exist.
     */
    private int TOTAL_RECORDS = 0;
    private int PAGE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_followers_following;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before Initialization because the adapter is constructed there with this listener;
        // building it later would hand the adapter a null callback.
        eventCallbackListener = new ExposurePostCallbackListener() {
            @Override
            public void Listener(String type, int position, View view) {
                if (IsInternetConnected(FollowingActivity.this)) {
                    pos = position;
                    if (type.equalsIgnoreCase("userProfile")) {
                        Intent intent;

                        // A row for the signed-in user (the "UserId" stored in preferences) opens
                        // MyProfileActivity; any other row opens UserProfileActivity with its
                        // position and tab index.
                        if (followingDetailList.get(position).getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                            intent = new Intent(FollowingActivity.this, MyProfileActivity.class);
                            intent.putExtra("UserId", followingDetailList.get(position).getUserId());
                        } else {
                            intent = new Intent(FollowingActivity.this, UserProfileActivity.class);
                            intent.putExtra("UserId", followingDetailList.get(position).getUserId());
                            intent.putExtra("Position", position);
                            intent.putExtra("tab_position", 1);
                        }
                        startActivity(intent);
                    } else {
                        // Any type other than "userProfile" sends a follow toggle: a row with
                        // isFollowing 1 requests 0, and any other value requests 1.
                        unFollowUserRequest(followingDetailList.get(position).getUserId(), followingDetailList.get(position).getIsFollowing() == 1 ? 0 : 1);
                    }
                } else {
                    showSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            }
        };
        Initialization();


        IntentFilter filter = new IntentFilter();
        filter.addAction("FollowUnfollowStatus");
        registerReceiver(receiver, filter);
    }

    private void Initialization() {
        pref = getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_following_label));

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_follow_followers);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // With no extras, userId keeps its default of 0 and that id is requested.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getInt("UserId", 0);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's last argument is true only when the listed user is the signed-in user.
        if (Utility.fetchIntSharePrefValue(pref, "UserId") == userId) {
            followingAdapter = new FollowingAdapter(FollowingActivity.this, followingDetailList, eventCallbackListener, true);
        } else {
            followingAdapter = new FollowingAdapter(FollowingActivity.this, followingDetailList, eventCallbackListener, false);
        }

        mRecyclerView.setAdapter(followingAdapter);

        if (IsInternetConnected(this)) {
            // The first load uses the full-screen progress bar; isPullToRefresh is still false, so
            // successListener hides it.
            showProgressbar();
            followingRequest(userId);
        } else {
            setNoInternetView();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(FollowingActivity.this)) {
                    // Resets PAGE to 1 but leaves the list in place; successListener clears it
                    // only while the refresh spinner is still showing.
                    setDefaultValues();
                    followingRequest(userId);
                } else {
                    showSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });


        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(
                OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR,
                new OnBottomListener() {
                    @Override
                    public void onBottom() {
                        try {

                            if (IsInternetConnected(FollowingActivity.this)) {
                                // The flag is cleared before the request so repeated bottom events
                                // during the fetch send no duplicate page requests;
                                // successListener or errorListener sets it again.
                                if (isLoadMoreTrue) {
                                    Log.d(TAG, "loading old data");
                                    isLoadMoreTrue = false;
                                    PAGE++;
                                    Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                    // errorListener checks whether this footer is visible to know
                                    // that a failed request was a load-more.
                                    progressLoadMore.setVisibility(View.VISIBLE);
                                    followingRequest(userId);
                                }
                            } else {
                                showSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, swipeRefreshLayout));
    }

    /**
     * After this runs, isPullToRefresh stays true, so successListener no longer calls
     * hideProgressbar; the bar is hidden here instead.
     */
    private void setDefaultValues() {
        PAGE = 1;
        hideProgressbar();
        isPullToRefresh = true;

    }

    //<--------------If there is no internet then this method is used to set display the no internet view------------->
    private void setNoInternetView() {
        // Rows are already on screen, so only a retry snackbar is shown; an empty list gets the
        // full error view instead.
        if (followingDetailList != null && followingDetailList.size() > 0) {
            showActionSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }


    private void followingRequest(int userId) {
        // Sends the id as a string together with the current PAGE; the tag groups these requests
        // in the shared queue.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.userFollowingList(this, successListener, errorListener, pref, String.valueOf(userId), PAGE);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    private void unFollowUserRequest(int userId, int isFollowing) {

        // The dialog is closed by either unFollowListener or unFollowErrorListener.
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addFollowingRequest(this, unFollowListener, unFollowErrorListener, pref, String.valueOf(userId), isFollowing);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_addfollow_req_tag);

    }


    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            // Responses that are not a FollowerModel are ignored, so no spinner or progress is
            // reset for them.
            if (response instanceof FollowerModel) {

                FollowerModel followingModel = (FollowerModel) response;
                int STATUS = followingModel.getStatus();
                String MESSAGE = followingModel.getMessage();
                // Read before the status check, so TOTAL_RECORDS is updated even for a non-200
                // reply.
                TOTAL_RECORDS = followingModel.getData().getTotalRecords();

                if (STATUS == 200) {

                    // The list is cleared only during a pull-to-refresh, so a refresh replaces the
                    // rows while a load-more appends: with 20 rows shown, refreshing page 1 leaves
                    // 20 rows, not 40.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        followingDetailList.clear();
                    }
                    followingDetailList.addAll(followingModel.getData().getFollowingInfo());
                    followingAdapter.notifyDataSetChanged();

                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // Example: with TOTAL_RECORDS 45 and pages of 20, the list holds 20, 40, then
                    // 45 rows; 45 >= 45 stops paging.
                    if (followingDetailList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else {
                    // A non-200 reply with rows on screen only shows the server message; with an
                    // empty list, the error view is shown instead.
                    if (followingDetailList.size() > 0) {
                        progressLoadMore.setVisibility(View.GONE);
                        showSnackBar(FollowingActivity.this, MESSAGE);
                    } else {
                        showErrorMessage(false);
                    }
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (!isPullToRefresh) {
                    hideProgressbar();
                }

            }
        }
    };

    /**
     * A failed load-more hides its footer, steps PAGE back and re-arms isLoadMoreTrue, so the next
     * scroll asks for the same page again.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Here the footer has no refresh spinner or full-screen progress to tell apart, so
                // the error reverts only the load-more state.
                if (progressLoadMore.getVisibility() == View.VISIBLE) {
                    progressLoadMore.setVisibility(View.GONE);
                    PAGE--;
                    isLoadMoreTrue = true;
                }
                // The server-error snackbar and hideProgressbar run for every failed list request,
                // whether first load, refresh or load-more.
                showSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_server_error));
                hideProgressbar();
            }
        }
    };


    /***********
     * ServerCall to Unfollow request
     ************/


    Response.Listener unFollowListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // handle a response from a webservice.

            try {
                // Called first so the dialog closes even if parsing below throws.
                hideProgressDialog();
                // The reply is parsed as JSON with integer "status" and string "message"; a parse
                // failure is caught and printed, and no snackbar is shown.
                JSONObject obj = new JSONObject(response.toString());

                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");

                if (STATUS == 200) {

                    // Removes the row recorded as pos when it was tapped, then tells other screens
                    // that the following count changed.
                    followingAdapter.removeItem(pos);
                    sendBroadcastMyProfile();
                    showSnackBar(FollowingActivity.this, MESSAGE);
                } else {
                    showSnackBar(FollowingActivity.this, MESSAGE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener unFollowErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // handle the error
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(FollowingActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };


    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {

            // Retry follows the same path as a pull-to-refresh, or shows the no-internet view
            // again.
            if (IsInternetConnected(FollowingActivity.this)) {
                setDefaultValues();
                followingRequest(userId);
            } else {
                setNoInternetView();
            }

        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int position = intent.getIntExtra("Position", 0);
            // The count broadcast is sent even when the reload below is skipped for lack of
            // internet.
            sendBroadcastMyProfile();
            if (IsInternetConnected(FollowingActivity.this)) {
                setDefaultValues();
                // Cleared here because no refresh spinner is showing, so successListener would
                // append page one to the old rows.
                followingDetailList.clear();
                followingAdapter.notifyDataSetChanged();
                followingRequest(userId);
            } else {

                showSnackBar(FollowingActivity.this, getString(R.string.str_msg_internet_error));

            }

        }
    };


    private void sendBroadcastMyProfile() {
        // Carries a FollowingCount extra of -1 to whichever receiver listens for this action.
        Intent intent = new Intent("UpdateFollowerFollowingCOunt");
        intent.putExtra("FollowingCount", -1);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
        Log.e(TAG, "onDestroy: myprofileFragment");
    }
}
