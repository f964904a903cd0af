/*
 * Loads one post by the id in its intent and shows it in a feed list that can be pulled to
 * refresh. Taps on the row arrive in callbackListener. Each tap either opens another screen or
 * queues a Volley request (like, lightbox or flag), and that request's listener updates the
 * adapter or shows the server message. Sharing goes through a storage permission check, a popup
 * menu and a Facebook or Twitter login, and then DownloadFile is started for the post kept in
 * sharePost. While the activity lives, a broadcast from the comment screen keeps the row's comment
 * count current.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.UserFeedAdapter;
import com.mirerex.appdialogs.PostFlagDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.PostFlagCallbackListener;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.AnalyticsData;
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
 * One post, opened from a like notification with its int "PostId". It is shown in a
 * UserFeedAdapter row, whose taps are handled as UserFeedActivity handles them.
 */
public class PostDetailActivity extends ExtendedToolbarActivity implements FacebookHelper.FacebookCallbacks {

    private static final String TAG = "-PostDetailActivity-";
    /**
     * Each kind of request is queued under its own tag, but like and lightbox requests both use
     * volley_isLike_req_tag.
     */
    private static final String volley_req_tag = "post_detail_req_tag";
    private static final String volley_isLike_req_tag = "isLike_tag";
    private static final String volley_flag_req_tag = "flag_tag";

    private SharedPreferences pref;
    /**
     * Read from the intent's int "PostId" extra, so it is 0 when the extra is absent, and it is
     * then still sent as post_id "0".
     */
    private int postId;
    private SwipeRefreshLayout swipeRefreshLayout;
    UserFeedAdapter userFeedAdapter;
    /**
     * Backs the adapter; each successful load clears and refills it in place, so the adapter keeps
     * the same list reference.
     */
    private List<ExposureListModel.PostInfo> postList = new ArrayList<>();
    /**
     * Row of the like request in flight; being a single field, every like reply acts on the row
     * tapped last.
     */
    private int isLikePosition;

    FacebookHelper mFacebookHelper;
    CallbackManager callbackManager;
    TwitterAuthClient mTwitterAuthClient;
    /**
     * Post picked from the share menu, read later by the Facebook and Twitter callbacks once login
     * finishes.
     */
    ExposureListModel.PostInfo sharePost;

    @Override
    public int getLayoutId() {
        // Reuses the followers list layout, which supplies the RecyclerView and SwipeRefreshLayout
        // looked up in onCreate.
        return R.layout.activity_followers_following;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_post_detail_title));
        // The callback manager is created before FacebookHelper, which is given it, and
        // onActivityResult forwards login results to it.
        callbackManager = CallbackManager.Factory.create();
        mFacebookHelper = new FacebookHelper(this, callbackManager, this);
        postId = getIntent().getIntExtra("PostId", 0);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rc_follow_followers);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userFeedAdapter = new UserFeedAdapter(this, postList, callbackListener);
        mRecyclerView.setAdapter(userFeedAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull to refresh reloads the post; offline, the spinner is stopped at once because no
        // reply will come to stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(PostDetailActivity.this)) {
                    postDetailRequest();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });

        // The first load shows the full progress bar; offline, the error view shows instead and
        // nothing is requested until a refresh.
        if (IsInternetConnected(this)) {
            showProgressbar();
            postDetailRequest();
        } else {
            showErrorMessage(true);
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, new IntentFilter("CommentsCount"));
    }

    /**
     * Sends post_id as a form field; successListener or errorListener receives the result.
     */
    private void postDetailRequest() {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", String.valueOf(postId));
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.postDetailRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Only an ExposureListModel reply is handled.
            if (response instanceof ExposureListModel) {
                ExposureListModel model = (ExposureListModel) response;
                // Both loading indicators stop for every parsed reply, before the status is
                // checked.
                hideProgressbar();
                swipeRefreshLayout.setRefreshing(false);
                if (model.getStatus() == 200) {
                    // Status 200 replaces the list wholesale, and an empty post list shows the
                    // no-post message in place of the row.
                    postList.clear();
                    postList.addAll(model.getData().getPostInfo());
                    userFeedAdapter.notifyDataSetChanged();
                    if (postList.isEmpty()) {
                        showErrorMessage(getResources().getString(R.string.str_msg_no_post_found));
                    } else {
                        hideErrorMessage();
                    }
                } else if (model.getStatus() == 401) {
                    // A 401 hands the server message to the auth dialog; any other status shows it
                    // as an error.
                    Utility.showAuthDialog(PostDetailActivity.this, model.getMessage());
                } else {
                    showErrorMessage(model.getMessage());
                }
            }
        }
    };

    /**
     * Shared by the detail, lightbox and flag requests, so it stops every kind of progress
     * indicator the activity may be showing.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                swipeRefreshLayout.setRefreshing(false);
                hideProgressbar();
                hideProgressDialog();
                showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    ExposurePostCallbackListener callbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int position, View view) {
            // The likes list and comments are handled before the internet check and open without a
            // connection; every branch after that check needs one.
            if (type.equalsIgnoreCase(UserFeedAdapter.ENLIGHTS)) {
                // With no likes there is no list to open, so only a message appears.
                if (postList.get(position).getTotalLikes() == 0) {
                    showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_no_more_likes));
                } else {
                    Intent intent = new Intent(PostDetailActivity.this, EnlightsActivity.class);
                    // PostId goes to the likes screen as a String but to the comment screen below
                    // as an int.
                    intent.putExtra("PostId", "" + postList.get(position).getPostId());
                    intent.putExtra("LikesCount", postList.get(position).getTotalLikes());
                    startActivity(intent);
                }
            } else if (type.equalsIgnoreCase(UserFeedAdapter.COMMENTS) || type.equalsIgnoreCase(UserFeedAdapter.ISCOMMENT)) {
                Intent intent = new Intent(PostDetailActivity.this, CommentActivity.class);
                intent.putExtra("PostId", postList.get(position).getPostId());
                intent.putExtra("CommentCount", postList.get(position).getTotalComments());
                intent.putExtra("UserId", postList.get(position).getUserId());
                // Position lets the comment screen name the row that the CommentsCount broadcast
                // should update.
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (!IsInternetConnected(PostDetailActivity.this)) {
                showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_internet_error));
            } else if (type.equalsIgnoreCase(UserFeedAdapter.ISLIKE)) {
                // The row shows its like progress until isLikeListener or isLikeErrorListener
                // settles it.
                isLikePosition = position;
                userFeedAdapter.isLikeProgress(position);
                // The value sent is the toggled state: a post with isLike 0 sends 1, and one with
                // isLike 1 sends 0.
                VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isPostLikeRequest(PostDetailActivity.this,
                        isLikeListener, isLikeErrorListener, pref, "" + postList.get(position).getPostId(),
                        postList.get(position).getIsLike() == 0 ? 1 : 0);
                Volley.getInstance(PostDetailActivity.this).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                // Analytics records the owner's id and the like count as it was before the reply.
                AnalyticsData.analyticsPostLike(PostDetailActivity.this, "" + postList.get(position).getUserId(),
                        postList.get(position).getTotalLikes());
            } else if (type.equalsIgnoreCase(UserFeedAdapter.IS_NOTI)) {
                // The lightbox flag flips as soon as the request is queued.
                ExposureListModel.PostInfo post = postList.get(position);
                post.setIs_lightbox(post.getIs_lightbox() == 0 ? 1 : 0);
                userFeedAdapter.notifyItemChanged(position);
                // The value sent is the flipped flag; messageListener only shows the server's
                // message.
                VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addPostLight(PostDetailActivity.this,
                        messageListener, errorListener, pref, "" + post.getPostId(), post.getIs_lightbox());
                Volley.getInstance(PostDetailActivity.this).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
            } else if (type.equalsIgnoreCase(UserFeedAdapter.ISSHARE)) {
                // Sharing needs storage access first; the menu opens from the permission callback.
                storagePermission(view, position);
            } else if (type.equalsIgnoreCase(UserFeedAdapter.ISFLAG)) {
                // The user's own posts cannot be flagged; for other posts the reason dialog
                // reports back to flagCallbackListener with this position.
                if (Utility.isLoggedUser(pref, postList.get(position).getUserId())) {
                    showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_cannot_flag));
                } else {
                    new PostFlagDialog(PostDetailActivity.this, flagCallbackListener, position).show();
                }
            } else if (type.equalsIgnoreCase(UserFeedAdapter.USER_PROFILE)) {
                // Only other users' profiles are opened.
                if (!Utility.isLoggedUser(pref, postList.get(position).getUserId())) {
                    Intent intent = new Intent(PostDetailActivity.this, UserProfileActivity.class);
                    intent.putExtra("UserId", postList.get(position).getUserId());
                    startActivity(intent);
                }
            } else {
                // Any other key is a hashtag, and position then holds its id.
                if (type.startsWith("#")) {
                    // A leading # is dropped, so "#sunset" becomes "sunset"; a bare "#" becomes
                    // empty and is rejected below.
                    type = type.substring(1);
                }
                // An empty tag or a position of -1 gets the invalid-hashtag message instead of the
                // album.
                if (!TextUtils.isEmpty(type) && position != -1) {
                    Intent intent = new Intent(PostDetailActivity.this, AlbumActivity.class);
                    intent.putExtra("Strhastag", type);
                    intent.putExtra("Position", position);
                    // The same id is passed twice, as Position and as extra_hashtag_id.
                    intent.putExtra("extra_hashtag_id", position);
                    startActivity(intent);
                    AnalyticsData.analyticsMostHashTagCliked(PostDetailActivity.this, type);
                } else {
                    showSnackBar(PostDetailActivity.this, getString(R.string.str_msg_invalid_hastag));
                }
            }
        }
    };

    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // The like reply is parsed as raw JSON; a body that fails to parse is only
                // printed.
                JSONObject obj = new JSONObject(response.toString());
                if (obj.getInt("status") == 200) {
                    // On 200 the adapter's updateIsLike is called for the row; otherwise the
                    // server message is shown and failedisLike is called for it.
                    userFeedAdapter.updateIsLike(isLikePosition);
                } else {
                    showSnackBar(PostDetailActivity.this, obj.getString("message"));
                    userFeedAdapter.failedisLike(isLikePosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On a network failure of a like request, the row goes to failedisLike and a generic server
     * error is shown.
     */
    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                userFeedAdapter.failedisLike(isLikePosition);
                showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    /**
     * Lightbox and flag replies: the server message is shown whatever the status.
     */
    Response.Listener messageListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // The flag request shows a progress dialog, so the dialog is hidden on every reply;
            // the lightbox request shows none.
            hideProgressDialog();
            try {
                showSnackBar(PostDetailActivity.this, new JSONObject(response.toString()).getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by PostFlagDialog with the chosen reason and the row the dialog was opened for.
     */
    PostFlagCallbackListener flagCallbackListener = new PostFlagCallbackListener() {
        @Override
        public void postFlagListener(String reason, int flagPosition) {
            if (IsInternetConnected(PostDetailActivity.this)) {
                // This dialog is hidden by messageListener or errorListener when the flag reply
                // arrives.
                showProgressDialog(PostDetailActivity.this);
                VolleyNetworkRequest networkRequest = NetWorkCallRequest.flagPostRequest(PostDetailActivity.this, messageListener, errorListener, pref, "" + postList.get(flagPosition).getPostId(), reason);
                Volley.getInstance(PostDetailActivity.this).addToRequestQueue(networkRequest, volley_flag_req_tag);
                AnalyticsData.analyticsFlagPost(PostDetailActivity.this, "" + postList.get(flagPosition).getUserId(), reason);
            } else {
                showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The comment screen sends the row position under "CommentsCount".
            userFeedAdapter.updateCommentCount(intent.getIntExtra("CommentsCount", 0));
        }
    };

    /**
     * The share menu opens once storage access is granted.
     */
    private void storagePermission(final View view, final int position) {
        // Both storage permissions are asked together under request code 100 with the share
        // rationale, and only the granted callback opens the menu.
        EasyPermissions.requestPermissions(this, new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        showPopup(view, position);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_permission_denied));
                    }

                    @Override
                    public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) {
                        showSnackBar(PostDetailActivity.this, getResources().getString(R.string.str_msg_permanent_denied_storage));
                    }
                }, getResources().getString(R.string.str_msg_share), 100,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Facebook shares after a fresh login (onFBLoginSuccessCalled), Twitter after authorising; a
     * missing app opens its store page.
     */
    private void showPopup(View view, final int pos) {
        // The menu is anchored to the tapped view in the row.
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Set on every menu click, before either branch, so the login callbacks see this
                // row's post.
                sharePost = postList.get(pos);
                if (item.getItemId() == R.id.action_facebook) {
                    // Either the full or the lite Facebook app counts as installed.
                    if (Utility.isAppInstalled(PostDetailActivity.this, "com.facebook.katana") || Utility.isAppInstalled(PostDetailActivity.this, "com.facebook.lite")) {
                        mFacebookHelper.logout();
                        mFacebookHelper.login();
                        // Analytics is logged when login starts, before any share result is known.
                        AnalyticsData.analyticsSharePost(PostDetailActivity.this, "" + sharePost.getUserId(), AnalyticsData.FACEBOOK);
                    } else {
                        // Without the app, its store page opens through a market: URI and nothing
                        // is shared.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                    }
                } else if (item.getItemId() == R.id.action_twitter) {
                    if (Utility.isAppInstalled(PostDetailActivity.this, "com.twitter.android")) {
                        twitterSharing();
                        AnalyticsData.analyticsSharePost(PostDetailActivity.this, "" + sharePost.getUserId(), AnalyticsData.TWITTER);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                    }
                }
                // Returning true marks every click as handled, including items matched by neither
                // branch.
                return true;
            }
        });
        popup.show();
    }

    private void twitterSharing() {
        // A new client is made for each share, and onActivityResult forwards results to the latest
        // one.
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                // The true argument marks a Twitter share; the Facebook path passes false.
                new DownloadFile(PostDetailActivity.this, sharePost, mFacebookHelper, true).execute();
            }

            @Override
            public void failure(TwitterException e) {
                // An authorisation failure is only logged.
                Log.e(TAG, "failure: twitter " + e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results always go to the callback manager; the Twitter client gets them
        // only once one has been created.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFBLoginSuccessCalled(LoginResult loginResult) {
        // Login success starts the download and share for the post picked in the menu.
        new DownloadFile(this, sharePost, mFacebookHelper, false).execute();
    }

    @Override
    public void onFBLoginCancelledCalled() {
        // A cancelled login is also followed by logout, as each share result is.
        showSnackBar(this, "Failed to post, please try again!");
        mFacebookHelper.logout();
    }

    @Override
    public void onFBLoginonErrorCalled(FacebookException e) {
        Log.e(TAG, "onFBLoginonErrorCalled: " + e);
    }

    /**
     * Profile info is not used here.
     */
    @Override
    public void onFBGetInfo(String data, String accesstoken) {
    }

    @Override
    public void onFBSuccessSharing(boolean isSuccess) {
        // Logging out after each share keeps the next Facebook share on the logout-then-login path
        // in showPopup.
        showSnackBar(this, isSuccess ? "You shared this post" : "Failed to shareLink this post.");
        mFacebookHelper.logout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
