/*
 * Shows a paged list of one user's followers, fetched page by page from the server into
 * followersDetailList, which the RecyclerView adapter also displays. onCreate builds the row
 * callback, Initialization picks the adapter mode, sends the first request and wires
 * pull-to-refresh and bottom-of-list loading, and then a receiver for "FollowUnfollowStatus" is
 * registered. followerRequest always sends the current PAGE, so the refresh, retry and receiver
 * paths reset paging through setDefaultValues before calling it. Tapping a row's follow control
 * sends a follow request; its success broadcasts a follower-count change and updates that row.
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
import com.mirerex.adapters.FollowerAdapter;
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

/*
 * @module Followers Activity
 * @description These classes are Used for Followers List*/
public class FollowersActivity extends ExtendedToolbarActivity {

    /**
     * Queue tag for list requests; follow requests use volley_addfollow_req_tag instead.
     */
    private static final String volley_req_tag="followers_req_tag";
    private static final String TAG="-FollowersActivity-";
    private static final String TYPE="myfollower";

    /**
     * The user whose followers are listed, read from the "UserId" extra; it stays 0 when the
     * intent has no extras.
     */
    private int userId;
    RecyclerView mRecyclerView;
    ProgressBar progressLoadMore;
    /**
     * Row of the most recent tap; the follow response listeners read it later, since the response
     * itself carries no position.
     */
    private int adapterPosition;
    private SharedPreferences pref;
    /**
     * isLoadMoreTrue gates bottom loading. isPullToRefresh is set by setDefaultValues and never
     * cleared here, so after the first refresh or retry the success listener no longer hides the
     * progress bar.
     */
    private boolean isLoadMoreTrue,isPullToRefresh;
    private String volley_addfollow_req_tag="addfollow_request_tag";

    ExposurePostCallbackListener eventCallbackListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    FollowerAdapter followersAdapter;
    private List<FollowerModel.FollowingInfo> followersDetailList=new ArrayList<FollowerModel.FollowingInfo>();
    /**
     * TOTAL_RECORDS is the server's count from the latest response; PAGE is the 1-based page
     * number sent with each list request.
     */
    private int TOTAL_RECORDS=0,PAGE=1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_followers_following;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows report a type and position. "userProfile" opens a profile, and any other type
        // toggles following for that row's user.
        eventCallbackListener=new ExposurePostCallbackListener() {
            @Override
            public void Listener(String type, int position, View view) {
                adapterPosition = position;
                if (IsInternetConnected(FollowersActivity.this)) {
                    if (type.equalsIgnoreCase("userProfile")) {
                        Intent intent;
                        // Compares the row's user with the logged-in user's id stored under
                        // "UserId", so your own row opens MyProfileActivity.
                        if (followersDetailList.get(position).getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                            intent = new Intent(FollowersActivity.this, MyProfileActivity.class);
                            intent.putExtra("UserId",followersDetailList.get(position).getUserId());

                        } else {
                            intent = new Intent(FollowersActivity.this, UserProfileActivity.class);
                            intent.putExtra("UserId",followersDetailList.get(position).getUserId());
                            // Position and tab_position let the opened profile report back, which
                            // is what the receiver below expects.
                            intent.putExtra("Position", position);
                            intent.putExtra("tab_position",1);
                        }
                        startActivity(intent);

                    } else {
                        // The new status is the opposite of the current one: isFollowing 1 sends
                        // 0, and anything else sends 1.
                        unFollowUserRequest(followersDetailList.get(position).getUserId(),followersDetailList.get(position).getIsFollowing() == 1 ? 0 : 1);
                    }

                } else
                    showSnackBar(FollowersActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }
        };

        // Initialization needs pref and the callback above, so it runs after the callback is
        // built.
        Initialization();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FollowUnfollowStatus");
        registerReceiver(receiver,filter);

    }

    /**
     *Initialization of variables/instances
     */
    private void Initialization() {
        // This preference file supplies the logged-in UserId and is passed to every request
        // builder.
        pref=getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_followers_label));
        mRecyclerView = (RecyclerView)findViewById(R.id.rc_follow_followers);
        progressLoadMore = (ProgressBar)findViewById(R.id.progress_load_more);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            userId=bundle.getInt("UserId",0);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The flag is true only when the listed user is the logged-in user.
        if(Utility.fetchIntSharePrefValue(pref,"UserId")==userId){
            followersAdapter=new FollowerAdapter(this,followersDetailList,eventCallbackListener,true);
        }
        else {
            followersAdapter = new FollowerAdapter(this, followersDetailList, eventCallbackListener, false);
        }
        mRecyclerView.setAdapter(followersAdapter);

        // The first load uses the full-screen progress bar; offline, the error view is shown
        // instead of an empty list.
        if (IsInternetConnected(FollowersActivity.this)) {
            showProgressbar();
            followerRequest(userId);
        } else
            showErrorMessage(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(FollowersActivity.this)) {
                    // Resets paging to page 1. The swipe spinner is showing at this point, so the
                    // success listener clears the old rows before adding new ones.
                    setDefaultValues();
                    followerRequest(userId);
                }
                else
                    showSnackBar(FollowersActivity.this,getResources().getString(R.string.str_msg_internet_error));
            }
        });

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                try{
                    if(IsInternetConnected(FollowersActivity.this)){
                        if(isLoadMoreTrue){
                            Log.d(TAG, "loading old data");
                            // Cleared before the request so repeated bottom events while it is in
                            // flight don't ask for the same page twice. The success listener, or
                            // the error listener for a failed page, sets it again.
                            isLoadMoreTrue=false;
                            // Only incremented here. A refresh or a retry sets it back to 1
                            // through setDefaultValues; a failed page steps it back.
                            PAGE=PAGE+1;
                            Log.e(TAG, "onScrolled: perPage=" + PAGE);
                            progressLoadMore.setVisibility(View.VISIBLE);
                            followerRequest(userId);
                        }
                    }else
                        showSnackBar(FollowersActivity.this,getResources().getString(R.string.str_msg_internet_error));

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, swipeRefreshLayout));

    }

    /**
     * Puts paging back to page 1 before a full reload, and hides the progress bar so it doesn't
     * stay up alongside the swipe spinner.
     */
    private void setDefaultValues(){

        PAGE=1;
        hideProgressbar();
        isPullToRefresh=true;

    }
    /**
     * With rows on screen, offline state becomes a snackbar with a retry action; with none, the
     * full error view is shown.
     */
    private void setNoInternetView(){

        if(followersDetailList!=null && followersDetailList.size()>0)
            showActionSnackBar(this,getResources().getString(R.string.str_msg_internet_error),retryCallbackListener);
        else
            showErrorMessage(true);

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Retry from the snackbar reloads from page 1 when online; otherwise it shows the offline
     * state again.
     */
    RetryCallbackListener retryCallbackListener= new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if(IsInternetConnected(FollowersActivity.this)){
                setDefaultValues();
                followerRequest(userId);
            }else
                setNoInternetView();
        }
    };
    /**
     * Network Call
     * Method is helpful for followers request
     * **/
    private void followerRequest(int userId){
        // PAGE is read at build time, so callers must set it before calling; userId is sent as a
        // string.
        VolleyNetworkRequest followerRequest=NetWorkCallRequest.userFollowerList(this,successListener,errorListener,pref,String.valueOf(userId),PAGE);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(followerRequest,volley_req_tag);
    }
    Response.Listener successListener=new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            // Responses of any other type are ignored, and the progress indicators are left as
            // they are.
            if(response instanceof FollowerModel){
                FollowerModel followersModel=(FollowerModel)response;
                int STATUS = followersModel.getStatus();
                String MESSAGE = followersModel.getMessage();
                // The total is taken before the status is checked, so a non-200 reply still
                // updates it.
                TOTAL_RECORDS=followersModel.getData().getTotalRecords();
                hideErrorMessage();
                if (STATUS == 200) {
                    // Old rows are dropped only while the swipe spinner shows, that is on a
                    // pull-to-refresh; load-more pages are appended.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        followersDetailList.clear(); //clear old values.
                    }
                    followersDetailList.addAll(followersModel.getData().getFollowerInfo());
                    followersAdapter.notifyDataSetChanged();
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // Stops paging once all rows are held. For example, with TOTAL_RECORDS 25 and
                    // 10 rows per page, page 3 brings the size to 25, 25 >= 25 holds, and bottom
                    // events then do nothing.
                    if (followersDetailList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else {
                    // A non-200 reply keeps existing rows and shows the server message; with no
                    // rows, the error view replaces the list.
                    if (followersDetailList.size() > 0) {
                        progressLoadMore.setVisibility(View.GONE);
                        showSnackBar(FollowersActivity.this, MESSAGE);
                    } else
                        showErrorMessage(false);

                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                if (!isPullToRefresh)
                    hideProgressbar();
            }

        }
    };
    Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (error != null) {
                Log.e(TAG, "onErrorResponse: error="+error.toString());
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                showSnackBar(FollowersActivity.this,getResources().getString(R.string.str_msg_server_error));
                hideProgressbar();
                // A failed next page is asked for again at the next bottom.
                progressLoadMore.setVisibility(View.GONE);
                // For example, if page 3 fails, PAGE drops to 2 and the next bottom asks for 3
                // again. A failed page 1 leaves isLoadMoreTrue unchanged.
                if (PAGE > 1) {
                    PAGE = PAGE - 1;
                    isLoadMoreTrue = true;
                }
            }

        }
    };
    /**
     * Sends either direction despite the name: status 1 follows and 0 unfollows. A progress dialog
     * blocks input until one of the two listeners hides it.
     */
    private void unFollowUserRequest(int userId,int status) {
        showProgressDialog(FollowersActivity.this);
        VolleyNetworkRequest isFollowRequest = NetWorkCallRequest.addFollowingRequest(this, isFollowListener, isFollowErrorListener, pref, String.valueOf(userId),status);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(isFollowRequest, volley_addfollow_req_tag);
    }

    Response.Listener isFollowListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                hideProgressDialog();
                // The reply is parsed from its string form; a missing "status" or "message" throws
                // and is caught below, after the dialog is already hidden.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");

                if (STATUS == 200) {
                    // Must run before isFollow, because sendBroadcastMyProfile reads the row's
                    // isFollowing before the adapter updates it: 0 there yields +1.
                    sendBroadcastMyProfile(adapterPosition);
                    followersAdapter.isFollow(adapterPosition);
                    showSnackBar(FollowersActivity.this,MESSAGE);

                } else {
                   showSnackBar(FollowersActivity.this, MESSAGE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    Response.ErrorListener isFollowErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());

                hideProgressDialog();
                showSnackBar(FollowersActivity.this, getResources().getString(R.string.str_msg_server_error));
            }

        }
    };
    /***
     *  Broadcasts a following count change (+1 or -1) based on the follow status of the item at the given position.
     * */
    private void sendBroadcastMyProfile(int pos){
        // Receivers have to match this action string exactly, including its spelling.
        Intent intent = new Intent("UpdateFollowerFollowingCOunt");
        if(followersDetailList.get(pos).getIsFollowing()==0)
            intent.putExtra("FollowingCount",1);
        else{
            intent.putExtra("FollowingCount",-1);
        }
        sendBroadcast(intent);
    }
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the sender gives no position. Profiles opened from other lists
            // send their own positions, so the count change is taken only from the row that holds
            // that user.
            int position=intent.getIntExtra("Position",0);

            // The bounds check stops a stale or defaulted position from indexing past the list,
            // and the id check confirms the row still holds that user.
            if (position < followersDetailList.size() && followersDetailList.get(position).getUserId() == intent.getIntExtra("UserId", 0))
                sendBroadcastMyProfile(position);

            // Any follow change reloads the whole list from page 1, since follow states may have
            // changed anywhere in it.
            if (IsInternetConnected(FollowersActivity.this)) {
                setDefaultValues();
                // Cleared here because no swipe spinner is showing, so the success listener would
                // otherwise append page 1 after the old rows.
                followersDetailList.clear();
                followersAdapter.notifyDataSetChanged();
                followerRequest(userId);
            } else
                showSnackBar(FollowersActivity.this, getString(R.string.str_msg_internet_error));
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver doesn't outlive the activity.
        unregisterReceiver(receiver);
    }
}
