/*
 * Shows a scrolling list of posts for one hashtag, fetched page by page from the server, and
 * routes taps on each row to likes, lightbox toggles, comments, flags, profiles, hashtags and
 * Facebook or Twitter sharing. Initialization reads the launching extras, wires the adapter,
 * pull-to-refresh and bottom-scroll paging, then sends the first userFeedRequest. successListener
 * merges each page into exposureModelList, which the adapter shares. PAGE, isLoadMoreTrue and
 * isPullToRefresh are the paging state that onBottom, the refresh and retry paths and the response
 * listeners all read and change. In album mode the activity fetches pages back to back until the
 * passed page count is reached, then scrolls to the chosen row.
 */
package com.mirerex.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.UserFeedAdapter;
import com.mirerex.appdialogs.PermissionDialog;
import com.mirerex.appdialogs.PostFlagDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.PostFlagCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.CollectionPostModel;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.DownloadFile;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.FacebookHelper;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements FacebookHelper.FacebookCallbacks so the helper built in Initialization can report
 * Facebook login and share outcomes back to this activity.
 */
public class UserFeedActivity extends ExtendedToolbarActivity implements FacebookHelper.FacebookCallbacks {
    private static final String TYPE = "myfollower";

    /**
     * Tag under which each feed page request is added to the shared Volley queue; only
     * userFeedRequest uses it.
     */
    private static final String volley_req_tag = "followers_req_tag";
    private SharedPreferences pref;
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    UserFeedAdapter userFeedAdapter;
    /**
     * Set to true by setDefaultValues on a pull-to-refresh or a retry; while true, successListener
     * neither jumps to the selected post nor hides the full-screen progress bar.
     */
    private boolean isPullToRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Like and lightbox requests share this tag, while flag requests are queued under
     * volley_flag_req_tag.
     */
    private String volley_isLike_req_tag = "isLike_tag";
    private String volley_flag_req_tag = "flag_tag";

    /**
     * Backing list handed to UserFeedAdapter in Initialization; the activity clears and appends to
     * it in place and then notifies the adapter, so it has to stay the same list instance the
     * adapter was given.
     */
    private List<ExposureListModel.PostInfo> exposureModelList = new ArrayList<>();
    /**
     * Gate for bottom-scroll paging: onBottom only sends a request while this is true and clears
     * it straight away, so repeated bottom events during one request cannot advance PAGE twice.
     */
    private boolean isLoadMoreTrue;
    private int TOTAL_RECORDS = 0;
    /**
     * One-based page number sent as the page parameter; setDefaultValues resets it to 1.
     */
    private int PAGE = 1;
    /**
     * Page count passed in by the launcher under PageCount; in album mode pages keep being fetched
     * until PAGE equals it.
     */
    private int TOTALPAGECOUNT = 0;

    ProgressBar progressLoadMore;
    /**
     * Row of the most recent like or lightbox tap; the response listeners read it when the reply
     * arrives, so a later tap replaces the row an earlier reply will update.
     */
    private int isLikePosition = 0;

    private static final String TAG = "-UserFeedActivity-";
    //For Single Sharing and Facebook Share
    FacebookHelper mFacebookHelper;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Post chosen in the share menu, kept so onFBLoginSuccessCalled can hand it to DownloadFile
     * once the Facebook login returns.
     */
    ExposureListModel.PostInfo exposureDetailModel;
    /**
     * Created only when a Twitter share starts, which is why onActivityResult checks it for null.
     */
    TwitterAuthClient mTwitterAuthClient;
    private PermissionDialog permissionDialog;
    private PostFlagDialog postFlagDialog;

    private String hashtagName;
    /**
     * Row to scroll to once album-mode loading finishes; -1 when no Position extra was passed.
     */
    private int selectedPosition = -1;
    /**
     * Post id to scroll to on the first page of a normal open; 0 when no PostId extra was passed.
     */
    private int selectedPostId;
    /**
     * When true, successListener keeps requesting the next page until TOTALPAGECOUNT is reached
     * before showing the list; it is cleared once that last page arrives.
     */
    private boolean IsAlbum;
    /**
     * Sent as hashtag_id with every feed page request.
     */
    private int hashTagId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_followers_following;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialization();
    }

    private void Initialization() {
        // These preferences are passed to each request builder and to the logged-user checks in
        // the row callbacks.
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp(false);
//      facebook sharing
        callbackManager = CallbackManager.Factory.create();
        // The helper must share the callback manager that onActivityResult forwards to, so
        // Facebook login results reach the callbacks below.
        mFacebookHelper = new FacebookHelper(this, callbackManager, this);
        shareDialog = new ShareDialog(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_follow_followers);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Every extra is read with a default, so a missing key gives an empty title, no scroll
        // target and hashtag id 0; with no extras at all the title is left unset and album mode
        // stays off.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hashtagName = extras.getString("Strhastag", "");
            selectedPosition = extras.getInt("Position", -1);
            selectedPostId = extras.getInt("PostId", 0);
            TOTALPAGECOUNT = extras.getInt("PageCount", 0);
            hashTagId = extras.getInt("extra_hashtag_id", 0);
            IsAlbum = extras.getBoolean("IsAlbum", false);
            setTitle(hashtagName);
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Row taps come back through callbackListener as a type string plus the row position.
        userFeedAdapter = new UserFeedAdapter(this, exposureModelList, callbackListener);
        mRecyclerView.setAdapter(userFeedAdapter);

        // The first load is covered by the full-screen progress bar, while later bottom-scroll
        // pages show progressLoadMore instead.
        if (IsInternetConnected(this)) {
            showProgressbar();
            userFeedRequest();
        } else {
            showErrorMessage(true);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(UserFeedActivity.this)) {
                    // Only PAGE is reset here and the old rows stay on screen; successListener
                    // clears exposureModelList when it finds the refresh indicator still spinning,
                    // so page 1 replaces the list rather than being appended.
                    setDefaultValues();
                    userFeedRequest();
                } else {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR,
                new OnBottomListener() {
                    @Override
                    public void onBottom() {
                        try {
                            if (IsInternetConnected(UserFeedActivity.this)) {
                                if (isLoadMoreTrue) {
                                    Log.d(TAG, "loading old data");
                                    isLoadMoreTrue = false;
                                    // Example: with pages 1 and 2 shown, PAGE becomes 3 here; if
                                    // that request fails, errorListener sees progressLoadMore
                                    // visible and steps PAGE back to 2.
                                    PAGE++;
                                    Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                    progressLoadMore.setVisibility(View.VISIBLE);
                                    userFeedRequest();
                                }
                            } else {
                                showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, swipeRefreshLayout));

        // Registered here and unregistered in onDestroy, so comment-count updates are received for
        // the whole life of the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentsCount");
        registerReceiver(receiver, filter);
    }

    // Exposure post adapter interface for callback action using call-back listener
    ExposurePostCallbackListener callbackListener = new ExposurePostCallbackListener() {
        // Dispatches on the adapter's type string, ignoring case; any type not matched by a named
        // branch falls through to the final else and is treated as hashtag text, so a new action
        // name needs its own branch before it.
        @Override
        public void Listener(String type, final int position, View view) {
            if (type.equalsIgnoreCase("Enlights")) {
                // With zero likes there is no likers list to open, so only a message is shown;
                // note the post id is sent here as a string but as an int to CommentActivity.
                if (exposureModelList.get(position).getTotalLikes() == 0) {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_no_more_likes));
                } else {
                    Intent intent = new Intent(UserFeedActivity.this, EnlightsActivity.class);
                    intent.putExtra("PostId", "" + exposureModelList.get(position).getPostId());
                    intent.putExtra("LikesCount", exposureModelList.get(position).getTotalLikes());
                    startActivity(intent);
                }

            } else if (type.equalsIgnoreCase("Comments")) {
                // Position is the value the comment screen later sends back in the CommentsCount
                // broadcast handled by receiver.
                Intent intent = new Intent(UserFeedActivity.this, CommentActivity.class);
                intent.putExtra("PostId", exposureModelList.get(position).getPostId());
                intent.putExtra("CommentCount", exposureModelList.get(position).getTotalComments());
                intent.putExtra("UserId", exposureModelList.get(position).getUserId());
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase("IsComment")) {
                Intent intent = new Intent(UserFeedActivity.this, CommentActivity.class);
                intent.putExtra("PostId", exposureModelList.get(position).getPostId());
                intent.putExtra("CommentCount", exposureModelList.get(position).getTotalComments());
                intent.putExtra("UserId", exposureModelList.get(position).getUserId());
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase("IsLike")) {
                isLikePosition = position;
                if (IsInternetConnected(UserFeedActivity.this)) {
                    // The row is put into progress before the request is sent; isLikeListener or
                    // isLikeErrorListener later settles it through isLikePosition.
                    userFeedAdapter.isLikeProgress(position);
                    // The request carries the wanted new state: 1 when getIsLike is 0, and 0
                    // otherwise.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isPostLikeRequest(UserFeedActivity.this,
                            isLikeListener, isLikeErrorListener, pref, "" + exposureModelList.get(position).getPostId(),
                            exposureModelList.get(position).getIsLike() == 0 ? 1 : 0);
                    Volley.getInstance(UserFeedActivity.this).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                    AnalyticsData.analyticsPostLike(UserFeedActivity.this, "" + exposureModelList.get(position).getUserId(),
                            exposureModelList.get(position).getTotalLikes());
                } else {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (type.equalsIgnoreCase("FollowUnfollow")) {
                if (TextUtils.isEmpty("" + exposureModelList.get(position).getUserId())) {

                }
            } else if (type.equalsIgnoreCase("Share")) {
                // Sharing needs storage access, so the share menu only opens after the permission
                // request is granted.
                storagePermission(view, position);
            } else if (type.equalsIgnoreCase("Flag")) {
                // When Utility.isLoggedUser matches the post owner, a cannot-flag message is shown
                // instead of the flag dialog.
                if (Utility.isLoggedUser(pref, exposureModelList.get(position).getUserId())) {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_cannot_flag));
                } else {
                    showPostFlagDialog(UserFeedActivity.this, position);
                }
            } else if (type.equalsIgnoreCase("notification")) {
                isLikePosition = position;
                if (IsInternetConnected(UserFeedActivity.this)) {
                    userFeedAdapter.isLikeProgress(position);
                    // Sends the wanted lightbox state, 1 when is_lightbox is 0 and 0 otherwise,
                    // with the same request tag and error listener as likes.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addPostLight(UserFeedActivity.this,
                            lightboxListener, isLikeErrorListener, pref, "" + exposureModelList.get(position).getPostId(),
                            exposureModelList.get(position).getIs_lightbox() == 0 ? 1 : 0);
                    Volley.getInstance(UserFeedActivity.this).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                    AnalyticsData.analyticsPostLike(UserFeedActivity.this, "" + exposureModelList.get(position).getUserId(),
                            exposureModelList.get(position).getTotalLikes());

                    // The local flag is flipped and the list redrawn right after queuing, before
                    // lightboxListener runs; example: is_lightbox 0 sends 1 and the row shows 1 at
                    // once.
                    if (exposureModelList.get(position).getIs_lightbox() == 0) {
                        exposureModelList.get(position).setIs_lightbox(1);
                    } else {
                        exposureModelList.get(position).setIs_lightbox(0);
                    }

                    userFeedAdapter.notifyDataSetChanged();
                } else {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (type.equalsIgnoreCase("UserProfile")) {
                if (IsInternetConnected(UserFeedActivity.this)) {
                    // Compares the stored UserId with the post owner, so tapping the logged-in
                    // user's own avatar opens nothing.
                    if (Utility.fetchIntSharePrefValue(pref, "UserId") != exposureModelList.get(position).getUserId()) {
                        Intent i = new Intent(UserFeedActivity.this, UserProfileActivity.class);
                        i.putExtra("UserId", exposureModelList.get(position).getUserId());
                        startActivity(i);
                    }
                } else {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            } else {
                Log.e(TAG, "Listener: tag value=" + type);
                if (IsInternetConnected(UserFeedActivity.this)) {
                    // A position of -1 means the tap came without a row, and it gets the
                    // invalid-hashtag message.
                    if (position != -1) {

                        // Strips one leading hash: "#sunset" becomes "sunset", while a lone "#"
                        // becomes empty and falls into the invalid-hashtag message below.
                        if (type.contains("#") && type.startsWith("#")) {
                            type = type.substring(1);
                        }
                        if (!TextUtils.isEmpty(type)) {
                            Intent intent = new Intent(UserFeedActivity.this, AlbumActivity.class);
                            intent.putExtra("Strhastag", type);
                            intent.putExtra("Position", position);
                            intent.putExtra("extra_hashtag_id", position);
                            startActivity(intent);
                            AnalyticsData.analyticsMostHashTagCliked(UserFeedActivity.this, type);
                        } else {
                            showSnackBar(UserFeedActivity.this, getString(R.string.str_msg_invalid_hastag));
                        }

                    } else {
                        showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_invalid_hastag));
                    }
                } else {
                    showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }

            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The comment screen broadcasts the commented row's position under the "CommentsCount"
            // action. The adapter adds one to that row's count.
            int position = intent.getIntExtra("CommentsCount", 0);
            userFeedAdapter.updateCommentCount(position);
        }
    };

    PostFlagCallbackListener flagCallbackListener = new PostFlagCallbackListener() {
        @Override
        public void postFlagListener(String reason, int flagPosition) {
            // Shows a blocking progress dialog; flagPostListener or flagPostErrorListener hides it
            // when the request finishes.
            if (IsInternetConnected(UserFeedActivity.this)) {
                showProgressDialog(UserFeedActivity.this);
                VolleyNetworkRequest networkRequest = NetWorkCallRequest.flagPostRequest(UserFeedActivity.this, flagPostListener, flagPostErrorListener, pref, "" + exposureModelList.get(flagPosition).getPostId(), reason);
                Volley.getInstance(UserFeedActivity.this).addToRequestQueue(networkRequest, volley_flag_req_tag);
                AnalyticsData.analyticsFlagPost(UserFeedActivity.this, "" + exposureModelList.get(flagPosition).getUserId(), reason);
            } else {
                showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };

    /**
     * Same reset and reload as pull-to-refresh; if still offline, setNoInternetView shows the
     * retry snackbar or error view again.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(UserFeedActivity.this)) {
                setDefaultValues();
                userFeedRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    /**
     * The row index given to the dialog comes back as flagPosition in flagCallbackListener, which
     * uses it to pick the post id.
     */
    private void showPostFlagDialog(Context ctx, int flagPosition) {
        postFlagDialog = new PostFlagDialog(ctx, flagCallbackListener, flagPosition);
        postFlagDialog.show();
    }

    /**
     * With rows already shown, going offline gives a snackbar with a retry action so the list
     * stays visible; with an empty list the full error view is shown. A spinning refresh indicator
     * is stopped in both cases.
     */
    private void setNoInternetView() {
        if (exposureModelList != null && exposureModelList.size() > 0) {
            showActionSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Hiding the progress bar here matters because successListener skips hideProgressbar once
     * isPullToRefresh is true.
     */
    private void setDefaultValues() {
        PAGE = 1;
        hideProgressbar();
        isPullToRefresh = true;
    }


    // user feed request for the posts of the hashtag
    private void userFeedRequest() {
        // Each call sends the current PAGE and hashTagId, so callers set PAGE before calling; the
        // reply goes to successListener or errorListener.
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", String.valueOf(PAGE));
        stringParam.put("hashtag_id", String.valueOf(hashTagId));
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.userFeedRequest(
                UserFeedActivity.this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    //Success response
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Responses for this request arrive already parsed as CollectionPostModel, carrying
            // status, message and a data block.
            CollectionPostModel exposureModel = (CollectionPostModel) response;
            int STATUS = exposureModel.getStatus();
            String MESSAGE = exposureModel.getMessage();

            if (STATUS == 200) {
                // A spinning refresh indicator marks this as page 1 of a refresh, so the old rows
                // are dropped only now and stay visible until new data is in hand.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    exposureModelList.clear();
                }
                // Appends the page, so a load-more page lands after the rows already shown.
                exposureModelList.addAll(exposureModel.getData().getPostInfo());
                hideErrorMessage();
                // Kept off while the rest of this handler runs and switched back on below.
                isLoadMoreTrue = false;
                if (IsAlbum) {

                    // Album mode chains requests until the last page is in, so selectedPosition
                    // exists in the list; example: PageCount 3 makes requests for pages 1, 2 and
                    // 3, and the scroll runs after page 3 arrives.
                    if (TOTALPAGECOUNT != PAGE) {
                        if (IsInternetConnected(UserFeedActivity.this)) {
                            PAGE++;
                            showProgressbar();
                            userFeedRequest();
                        } else {
                            showErrorMessage(true);
                        }


                    } else {
                        IsAlbum = false;

                        // isLoadMoreTrue was cleared above, so this runs whenever no refresh is
                        // spinning.
                        if (!swipeRefreshLayout.isRefreshing() && !isLoadMoreTrue) {
                            layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
                            userFeedAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Jumps to the post opened from the previous screen, on the first load only.
                    // getPosition falls back to row 0 when that post id is not in the list.
                    if (!swipeRefreshLayout.isRefreshing() && !isLoadMoreTrue) {
                        // Only page 1 of a normal open jumps; later pages and refreshed data keep
                        // the current scroll position.
                        if (PAGE == 1 && !isPullToRefresh) {
                            layoutManager.scrollToPositionWithOffset(getPosition(selectedPostId), 0);
                        }
                        userFeedAdapter.notifyDataSetChanged();
                        selectedPosition = -1;
                    }
                }

                // Re-enables load more only after the page has been merged. It is then switched
                // off again once the server says there is no next page.
                isLoadMoreTrue = true;
                // Hides the bottom spinner after a successful page, which also stops errorListener
                // from treating a later failure as a load-more failure.
                progressLoadMore.setVisibility(View.GONE);
                // If load more screen buffering
                if (!exposureModel.getData().isNextPage()) {
                    // loading done
                    isLoadMoreTrue = false;
                }
            } else if (STATUS == 401) {
                progressLoadMore.setVisibility(View.GONE);
                // An unauthorized reply leaves the list as it is and shows the server message in
                // the auth dialog.
                Utility.showAuthDialog(UserFeedActivity.this, MESSAGE);
            } else {
                progressLoadMore.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // The full-screen bar is hidden here only on a normal open once album chaining is
            // done; after a refresh or retry setDefaultValues has already hidden it.
            if (!isPullToRefresh && !IsAlbum) {
                hideProgressbar();
            }
        }
    };

    /**
     * Returns the index of the first row whose post id matches; example: ids 5, 9, 12 with PostId
     * 9 give 1.
     */
    private int getPosition(int PostId) {
        int pos = 0;
        for (int i = 0; i < exposureModelList.size(); i++) {
            if (exposureModelList.get(i).getPostId() == PostId) {
                return i;
            }
        }
        return pos;
    }

    //Error response
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Stops the refresh indicator, restores paging state and reports a server error; a
            // null error is ignored.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A visible load-more spinner means the failed request was a bottom-scroll page,
                // so PAGE is stepped back and paging re-enabled; the next bottom scroll asks for
                // the same page again.
                if (progressLoadMore.getVisibility() == View.VISIBLE) {
                    progressLoadMore.setVisibility(View.GONE);
                    PAGE--;
                    isLoadMoreTrue = true;
                }
                showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_server_error));
                hideProgressbar();
            }
        }
    };

    // Adapter data isLike post response
    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // Reads status and message from the raw JSON reply; a missing key throws and is
                // caught below.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == 200) {
                    // Success settles the row saved in isLikePosition; any other status shows the
                    // server message and the row's pending state is undone through failedisLike.
                    userFeedAdapter.updateIsLike(isLikePosition);
                } else {
                    showSnackBar(UserFeedActivity.this, MESSAGE);
                    userFeedAdapter.failedisLike(isLikePosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Lightbox post response: only the row's progress is cleared
    Response.Listener lightboxListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                if (obj.getInt("status") != 200) {
                    showSnackBar(UserFeedActivity.this, obj.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the row at isLikePosition is settled even when the reply
            // cannot be parsed.
            userFeedAdapter.failedisLike(isLikePosition);
        }
    };

    // Adapter data isLike error response
    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                // Undoes the pending state of the row saved in isLikePosition, for both like and
                // lightbox requests.
                userFeedAdapter.failedisLike(isLikePosition);
                showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };



    // Flag post response
    Response.Listener flagPostListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // The server message is shown for success and failure alike, then the progress
                // dialog from flagCallbackListener is hidden.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == 200) {
                    showSnackBar(UserFeedActivity.this, MESSAGE);
                } else {
                    showSnackBar(UserFeedActivity.this, MESSAGE);
                }
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Flag post error response
    Response.ErrorListener flagPostErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(UserFeedActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so the login started by facebookLogin
        // reaches FacebookHelper.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The Twitter client exists only after twitterSharing created it, so results are forwarded
        // only then.
        if (mTwitterAuthClient != null) mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the share menu for the row at pos; both options save that post in exposureDetailModel
     * before starting their flow.
     */
    private void showPopup(Context context, View view, final int pos) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_facebook:
                        exposureDetailModel = exposureModelList.get(pos);
                        // Either the Facebook app or its Lite variant allows a share; otherwise
                        // the store page for the main Facebook app is opened through a market URI.
                        if (Utility.isAppInstalled(UserFeedActivity.this, "com.facebook.katana") || Utility.isAppInstalled(UserFeedActivity.this, "com.facebook.lite")) {
                            facebookLogin();
                            AnalyticsData.analyticsSharePost(UserFeedActivity.this, "" + exposureModelList.get(pos).getUserId(), AnalyticsData.FACEBOOK);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                        }
                        break;
                    case R.id.action_twitter:
                        exposureDetailModel = exposureModelList.get(pos);
                        // Without the Twitter app installed, the store page for it is opened
                        // instead of sharing.
                        if (Utility.isAppInstalled(UserFeedActivity.this, "com.twitter.android")) {
                            twitterSharing(exposureDetailModel);
                            AnalyticsData.analyticsSharePost(UserFeedActivity.this, "" + exposureModelList.get(pos).getUserId(), AnalyticsData.TWITTER);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void facebookLogin() {
        // Logs out before logging in, so each share goes through a new login whose success lands
        // in onFBLoginSuccessCalled.
        mFacebookHelper.logout();
        mFacebookHelper.login();
    }

    private void twitterSharing(final ExposureListModel.PostInfo detailModel) {
        // A fresh client is made for each share and kept in the field so onActivityResult can pass
        // it the login result.
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(UserFeedActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                TwitterSession data = twitterSessionResult.data;
                Log.e(TAG, "success: twitter");
                try {
                    // Runs only after Twitter authorization succeeds; the boolean passed to
                    // DownloadFile is true on this path and false on the Facebook path.
                    new DownloadFile(UserFeedActivity.this, detailModel, mFacebookHelper, true).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                Log.e(TAG, "failure: twitter");
            }
        });
    }

    @Override
    public void onFBLoginSuccessCalled(LoginResult loginResult) {
        Log.e(TAG, "onFBLoginSuccessCalled: ");
        try {
            // Uses the post saved by the share menu, since this callback has no row position of
            // its own.
            new DownloadFile(this, exposureDetailModel, mFacebookHelper, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFBLoginCancelledCalled() {
        Log.e(TAG, "onFBLoginCancelledCalled: ");
        showSnackBar(UserFeedActivity.this, "Failed to post, please try again!");
        // Logs out after a cancelled login, as onFBSuccessSharing does after a share, so the next
        // share starts from a new login.
        mFacebookHelper.logout();
    }

    @Override
    public void onFBLoginonErrorCalled(FacebookException e) {
        Log.e(TAG, "onFBLoginonErrorCalled: " + e);
    }

    @Override
    public void onFBGetInfo(String data, String accesstoken) {
        Log.e(TAG, "onFBGetInfo: " + accesstoken);
    }

    @Override
    public void onFBSuccessSharing(boolean isSuccess) {
        // Shows a success or failure message, then logs out of Facebook either way.
        if (isSuccess) {
            showSnackBar(UserFeedActivity.this, "You shared this post");
        } else {
            showSnackBar(UserFeedActivity.this, "Failed to shareLink this post.");
        }
        mFacebookHelper.logout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in Initialization.
        unregisterReceiver(receiver);
    }

    /**
     * Asks for write and read external storage under request code 100 with the str_msg_share
     * explanation; granting opens the share menu, denying shows a message, and a permanent decline
     * offers a route to settings.
     */
    private void storagePermission(final View view, final int position) {
        EasyPermissions.requestPermissions(UserFeedActivity.this,
                new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        AppLog.d(TAG, "onPermissionsGranted:");
                        showPopup(UserFeedActivity.this, view, position);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        showSnackBar(UserFeedActivity.this, "Permission denied");
                    }

                    @Override
                    public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) { // In this case permission is denied and user also selects 'never ask again'.
                        // When the user has chosen never to be asked again, the only way to grant
                        // access is the app's system settings, which this dialog's OK button
                        // opens.
                        permissionDialog = new PermissionDialog(UserFeedActivity.this, onOkClickListener,
                                onCancelClickListener, getResources().getString(R.string.str_msg_permanent_denied_storage),
                                getResources().getString(R.string.str_setting));
                        permissionDialog.show();
                    }
                }, getResources().getString(R.string.str_msg_share), 100,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses the dialog before leaving for the settings screen.
            permissionDialog.dismiss();
            appDetailIntent();
        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            permissionDialog.dismiss();
        }
    };

    /**
     * Opens this app's system details page through a package URI built from getPackageName, where
     * storage access can be granted by hand.
     */
    private void appDetailIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
