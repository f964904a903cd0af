/*
 * Shows the user's in-app notifications as a paged list loaded with Volley. The list supports
 * pull-to-refresh and loads the next page when scrolled to the bottom. Tapping a row opens a
 * screen chosen by the notification's type, and a long press asks to delete it. One ArrayList is
 * shared with the adapter, so every change to it is followed by notifyDataSetChanged. PAGE,
 * isLoadMoreTrue and the load-more footer's visibility are the shared state.
 * AppNotificationRequest sends the current PAGE, successListener appends the rows and re-arms
 * paging, and errorListener rolls a failed load-more back.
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
import com.mirerex.adapters.AppNotificationAdapter;
import com.mirerex.appdialogs.DeleteChatDialog;
import com.mirerex.callbacklistner.ChatListCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.AppNotificationDetailModel;
import com.mirerex.models.AppNotificationModel;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InAppNotificationActivity extends ExtendedToolbarActivity {

    RecyclerView mRecyclerView;
    ProgressBar progressLoadMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences pref;
    /**
     * Tag under which both the page request and the delete request are added to the Volley queue.
     */
    String tag_img_req = "tag_img_req";
    /**
     * One-based page number sent as the "page" parameter; it is reset to 1 on refresh or retry,
     * raised before each load-more and lowered again if that load-more fails.
     */
    int PAGE = 1;
    /**
     * Total row count reported by the server, compared with the list size to decide whether more
     * pages remain.
     */
    private int TOTAL_RECORDS = 0;
    /**
     * isLoadMoreTrue gates the bottom-of-list trigger and is set only after a successful page.
     * isPullToRefresh, once set by setDefaultValues, makes successListener leave the progress bar
     * alone.
     */
    private boolean isPullToRefresh, isLoadMoreTrue;
    private static final String TAG = "-AppNotification-";

    /**
     * The adapter holds this same list instance, so the list must be changed only in place, never
     * replaced.
     */
    ArrayList<AppNotificationDetailModel> notificationList = new ArrayList<>();
    AppNotificationAdapter appNotificationAdapter;

    DeleteChatDialog deleteChatDialog;

    /**
     * Only TYPE_LONGPRESS is compared in the row callback; any other type value, TYPE_CLICK
     * included, is handled as a tap.
     */
    public static int TYPE_LONGPRESS = 1;
    public static int TYPE_CLICK = 2;

    /**
     * Row index set on long press and read later by okClickListener and deleteSuccessListener, so
     * both act on the row the dialog was opened for.
     */
    private int deletePosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_set_notification));

        Initialization();
    }

    private void Initialization() {
        // Passed to each request builder in NetWorkCallRequest together with the parameter map.
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_follow_followers);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets deleteCallbackListener, which receives both taps and long presses on
        // rows.
        appNotificationAdapter = new AppNotificationAdapter(this, notificationList, deleteCallbackListener);
        mRecyclerView.setAdapter(appNotificationAdapter);

        /**
         * Show progress initially when view get called
         */
        if (IsInternetConnected(this)) {
            // The first page is requested only when online; offline, an empty list falls through
            // to the error view instead.
            showProgressbar();
            AppNotificationRequest();
        } else {
            setNoInternetView();
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(InAppNotificationActivity.this)) {
                    // setDefaultValues puts PAGE back to 1 before the request, so the refresh
                    // fetches the first page. successListener sees the spinner still running and
                    // clears the old rows before appending.
                    setDefaultValues();
                    AppNotificationRequest();
                } else {
                    showSnackBar(InAppNotificationActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });

        /**
         * When scrolling recycler view to the bottom, request the next page
         */

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                // Guards run in order: online, no refresh in progress (so refreshed page-1 rows
                // and a later page are not mixed), and paging armed by the last successful load.
                try {
                    if (IsInternetConnected(InAppNotificationActivity.this)) {
                        if (!swipeRefreshLayout.isRefreshing()) {
                            if (isLoadMoreTrue) {
                                Log.d(TAG, "loading old data");
                                // The flag is cleared before the request is sent, so repeated
                                // bottom callbacks while the request is in flight do nothing until
                                // a response re-arms it.
                                isLoadMoreTrue = false;
                                PAGE++;
                                Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                // The visible footer also marks a load-more in flight;
                                // errorListener checks it to know whether PAGE must be stepped
                                // back.
                                progressLoadMore.setVisibility(View.VISIBLE);
                                AppNotificationRequest();
                            }

                        }
                    } else {
                        showSnackBar(InAppNotificationActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, swipeRefreshLayout));

    }



    /**
     * Called for refresh and retry. It hides the initial progress bar at once, because
     * isPullToRefresh stops successListener from hiding it later.
     */
    private void setDefaultValues() {
        PAGE = 1;
        hideProgressbar();
        isPullToRefresh = true;
    }

    private void setNoInternetView() {
        // With rows already shown, the user keeps the list and gets a snackbar whose action
        // re-runs the request through retryCallbackListener; with none, the error message view
        // replaces it.
        if (notificationList != null && notificationList.size() > 0) {
            showActionSnackBar(InAppNotificationActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        // Stops a pull-to-refresh spinner that was started while offline.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Handles both row gestures. A long press stores the position and opens the delete dialog; a
     * tap opens a screen picked by the row's type code. Types 3, 4 and 5 open a user profile with
     * the follower, nearby or recommended user id. Type 1 opens the post, type 2 its comments, 6 a
     * magazine and 7 and 8 a contest, with 8 adding the result flag. Any other type does nothing.
     */
    ChatListCallbackListener deleteCallbackListener = new ChatListCallbackListener() {
        @Override
        public void Listener(int type, int position) {
            if (IsInternetConnected(InAppNotificationActivity.this)) {
                if (type == TYPE_LONGPRESS) {
                    deletePosition = position;
                    deleteDialog();
                } else {
                    if (notificationList.get(position).getType() == 4) {
                        Intent intent = new Intent(InAppNotificationActivity.this, UserProfileActivity.class);
                        intent.putExtra("UserId", notificationList.get(position).getNearbyUserId());
                        startActivity(intent);
                    }
                    else if (notificationList.get(position).getType() == 3) {
                        Intent intent = new Intent(InAppNotificationActivity.this, UserProfileActivity.class);
                        intent.putExtra("UserId", notificationList.get(position).getFollowerId());
                        startActivity(intent);
                    }
                    else if (notificationList.get(position).getType() == 1) {
                        Intent intent = new Intent(InAppNotificationActivity.this, PostDetailActivity.class);
                        intent.putExtra("PostId", notificationList.get(position).getPostId());
                        startActivity(intent);
                    }
                    else if (notificationList.get(position).getType() == 2) {
                        Intent intent = new Intent(InAppNotificationActivity.this, CommentActivity.class);
                        intent.putExtra("PostId", notificationList.get(position).getPostId());
                        intent.putExtra("UserId", notificationList.get(position).getUserId());
                        startActivity(intent);
                    }  else if (notificationList.get(position).getType() == 7) {
                        Intent intent = new Intent(InAppNotificationActivity.this, ContestDetailActivity.class);
                        intent.putExtra("fromInAppNotification",true);
                        // The contest id is turned into a String by concatenation, so the
                        // receiving screen gets it as text rather than a number; the magazine id
                        // below is passed the same way.
                        intent.putExtra("ContestId",notificationList.get(position).getContestId()+"");
                        startActivity(intent);
                    }  else if (notificationList.get(position).getType() == 8) {
                        Intent intent = new Intent(InAppNotificationActivity.this, ContestDetailActivity.class);
                        intent.putExtra("fromInAppNotification",true);
                        intent.putExtra("extra_type_contest_result", true);
                        intent.putExtra("ContestId",notificationList.get(position).getContestId()+"");
                        startActivity(intent);
                    }  else if (notificationList.get(position).getType() == 5) {
                        Intent intent = new Intent(InAppNotificationActivity.this, UserProfileActivity.class);
                        intent.putExtra("UserId", notificationList.get(position).getRecommandedUserId());
                        startActivity(intent);
                    } else if (notificationList.get(position).getType() == 6) {
                        Intent intent = new Intent(InAppNotificationActivity.this, FeatureActivity.class);
                        intent.putExtra("fromInAppNotification",true);
                        intent.putExtra("MagazineId",notificationList.get(position).getMagazineId()+"");
                        startActivity(intent);
                    }

                }

            } else {
                showSnackBar(InAppNotificationActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }

        }
    };
    /**
     * Retry action of the offline snackbar: it reloads from page 1 when back online or shows the
     * offline state again.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(InAppNotificationActivity.this)) {
                setDefaultValues();
                AppNotificationRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    /**
     * Dismisses the dialog and shows a blocking progress dialog. It then deletes the row saved at
     * deletePosition; the dialog is hidden by deleteSuccessListener or errorListener.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteChatDialog.dismiss();
            showProgressDialog(InAppNotificationActivity.this);
            deleteNotificationRequest(notificationList.get(deletePosition).getNotificationId());
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteChatDialog.dismiss();

        }
    };

    /**
     * Builds the page request with the current PAGE and queues it. The reply goes to
     * successListener and a failure to errorListener, so PAGE must be set before this call.
     */
    public void AppNotificationRequest() {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.inAppNotificationRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, tag_img_req);
    }

    /**
     * Sends the id as "notification_id". The reply goes to deleteSuccessListener; failures share
     * errorListener with page loads.
     */
    public void deleteNotificationRequest(int notificationId) {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("notification_id", String.valueOf(notificationId));
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.deleteNotificationRequest(this, deleteSuccessListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, tag_img_req);
    }

    Response.Listener deleteSuccessListener = new Response.Listener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(Object response) {

            // The delete reply is read as raw JSON text with "status" and "message". Other
            // response types skip parsing and only hide the dialog.
            if (response instanceof String) {

                try {
                    JSONObject obj = new JSONObject(response.toString());

                    int STATUS = obj.getInt("status");
                    String MESSAGE = obj.getString("message");
                    if (STATUS == 200) {
                        // The row is removed by index only after the server confirms with 200, so
                        // a failed delete leaves the list unchanged.
                        notificationList.remove(deletePosition);
                        appNotificationAdapter.notifyDataSetChanged();
                    } else if (STATUS == 401) {
                        Utility.showAuthDialog(InAppNotificationActivity.this, MESSAGE);
                    }
                    // The server message is shown for every status that parsed, success or not.
                    showSnackBar(InAppNotificationActivity.this, MESSAGE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after parsing succeeds or throws, so the progress dialog is hidden on every
            // delete reply.
            hideProgressDialog();
        }
    };

    Response.Listener successListener = new Response.Listener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(Object response) {

            // Only a parsed AppNotificationModel is handled; any other response object leaves the
            // list, spinners and progress bar as they were.
            if (response instanceof AppNotificationModel) {

                AppNotificationModel notificationModel = (AppNotificationModel) response;
                int STATUS = notificationModel.getStatus();
                String MESSAGE = notificationModel.getMessage();

                if (STATUS == 200) {
                    TOTAL_RECORDS = notificationModel.getData().getTotalRecords();
                    // A spinner still running means this reply is the refreshed page 1, so the old
                    // rows are dropped before the new ones are appended.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        notificationList.clear();
                        appNotificationAdapter.notifyDataSetChanged();
                    }
                    // New rows are appended, which is how load-more pages accumulate after earlier
                    // ones.
                    notificationList.addAll(notificationModel.getData().getNotificationsInfo());


                    // An empty first page hides the list and shows the empty-state message
                    // instead; rows arriving later (a refresh) take the message away again.
                    if(notificationList.size()<=0){
                        mRecyclerView.setVisibility(View.GONE);
                        showErrorMessage(false);
                    }else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        hideErrorMessage();
                    }
                    appNotificationAdapter.notifyDataSetChanged();

                    // Paging is re-armed after each good page and turned off once the list holds
                    // all records. For example, with TOTAL_RECORDS 45 a list of 40 keeps it on and
                    // a list of 45 turns it off.
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    if (notificationList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(InAppNotificationActivity.this, MESSAGE);
                } else {
                    // A non-200, non-401 status keeps existing rows and reports the message in a
                    // snackbar; with no rows the error view is shown.
                    if (notificationList.size() > 0) {
                        progressLoadMore.setVisibility(View.GONE);
                        showSnackBar(InAppNotificationActivity.this, MESSAGE);
                    } else {
                        showErrorMessage(false);
                    }
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Only the initial load relies on this to hide its progress bar; after a refresh
                // or retry it was already hidden by setDefaultValues.
                if (!isPullToRefresh) {
                    hideProgressbar();
                }

            }

        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // One error handler serves both the page and delete requests, so it hides both the
            // progress bar and the progress dialog. A failed refresh stops its spinner; a failed
            // load-more hides its footer, steps PAGE back and re-arms isLoadMoreTrue.
            if (error != null) {
                hideProgressbar();
                hideProgressDialog();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (progressLoadMore.getVisibility() == View.VISIBLE) {
                    progressLoadMore.setVisibility(View.GONE);
                    // For example, a failed request for page 3 sets PAGE back to 2, so the next
                    // bottom scroll asks for page 3 again instead of skipping it.
                    PAGE--;
                    isLoadMoreTrue = true;
                }
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
            }

        }
    };

    /**
     * A new dialog is built each time and kept in the field so that the ok and cancel listeners
     * can dismiss it.
     */
    private void deleteDialog() {
        deleteChatDialog = new DeleteChatDialog(this, getResources().getString(R.string.str_msg_notification_delete), okClickListener, cancelClickListener);
        deleteChatDialog.show();
    }

}
