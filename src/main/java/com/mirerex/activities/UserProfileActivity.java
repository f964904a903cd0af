/*
 * Shows another user's profile screen. On creation it reads the user id, list position and
 * starting tab from the launching intent and requests that user's details. When the reply has
 * status 200 it fills the header, the follow button and a three-page tab pager built from those
 * details. The follow button sends a follow or unfollow request; on success it flips the follow
 * flag and follower count cached in profileData and broadcasts the change. Refresh and retry both
 * lead back to myProfileRequest, and post sharing goes through a Facebook login or a Twitter
 * authorization before a DownloadFile task runs.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.callbacklistner.SocialSharingCallBackListener;
import com.mirerex.callbacklistner.TabCallbackListener;
import com.mirerex.firebase.ChatUser;
import com.mirerex.fragments.PhotosFragment;
import com.mirerex.fragments.RecommendedFragment;
import com.mirerex.fragments.UserTimeLineFragment;
import com.mirerex.models.ExposureListModel;
import com.mirerex.models.UserDetailModel;
import com.mirerex.models.UserModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.DownloadFile;
import com.mirerex.utils.FacebookHelper;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;

public class UserProfileActivity extends ExtendedToolbarActivity implements View.OnClickListener, TabCallbackListener, AppBarLayout.OnOffsetChangedListener, SocialSharingCallBackListener, FacebookHelper.FacebookCallbacks {

    private final static String TAG = "-UserProfileActivity-";
    /**
     * Tag under which profile-detail requests are queued, so onDestroy can cancel them as a group.
     */
    String volley_req_tag = "user_profile_req_tag";
    /**
     * onActivityResult forwards every result to this manager, and FacebookHelper is given it for
     * its login flow.
     */
    CallbackManager callbackManager;
    FacebookHelper mFacebookHelper;
    /**
     * Post last passed to socialSharing, kept because onFBLoginSuccessCalled arrives later and
     * needs to know which post to share.
     */
    ExposureListModel.PostInfo detailModel;
    /**
     * Created only when Twitter sharing starts, so it stays null until then, which is why
     * onActivityResult checks it first.
     */
    TwitterAuthClient mTwitterAuthClient;

    TabLayout tabLayout;
    ViewPager viewPager;
    private SetFragmentAdapter mAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout layoutNoView;
    private SimpleDraweeView ivProfile, ivCover;
    private TextView tvName, tvDetail, tvFollowing, tvFollowers, tvProfileEdit, tvSetting;
    private AppBarLayout appBarLayout;

    /**
     * Details of the shown user, null until the first successful reply. Whether it is null decides
     * if a failed reply shows the empty view or just a snackbar, and the follow handlers change
     * its follow flag and follower count in place.
     */
    UserDetailModel profileData;
    private SharedPreferences pref;
    /**
     * Once a refresh or retry has started this stays true, and successful replies then leave the
     * progress bar alone because setDefaultValues already hid it.
     */
    private boolean isPullToRefresh;
    /**
     * Request codes compared in onActivityResult: a user-detail result replaces profileData, and a
     * settings result sends the user to the login screen.
     */
    private static int REQUESTCODE_USERDETAIL = 100;
    private static int REQUESTCODE_SETTING = 101;
    /**
     * userId comes from the intent extras and is the id sent in both requests; userPosition is
     * only passed back in the follow broadcast so a list screen can find its row.
     */
    private int userId, userPosition;
    private String volley_addfollow_req_tag = "addfollow_request_tag";
    /**
     * Pager page selected after setupViewpager; the default 1 is the photos page, given the order
     * in which the fragments are added.
     */
    private int tabPosition = 1;

    /**
     * Action of the no-internet snackbar; if the device is still offline it shows the same
     * snackbar again with itself as the action, so the user can keep retrying.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(UserProfileActivity.this)) {
                setDefaultValues();
                myProfileRequest(userId);
            } else {
                showActionSnackBar(UserProfileActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
            }
        }
    };

    /**
     * Success listener for user detail request
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Replies of any other type are ignored, which leaves the refresh spinner and the
            // progress bar as they were.
            if (response instanceof UserModel) {
                UserModel userModel = (UserModel) response;

                int STATUS = userModel.STATUS;
                String MESSAGE = userModel.MESSAGE;

                if (STATUS == 200) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        profileData = null;
                    }
                    profileData = userModel.UserDetailModel;
                    setProfileData(profileData);

                } else {
                    // If nothing has been shown yet, a failed reply leaves the full-screen empty
                    // view in place; once a profile is shown, the old data stays and only the
                    // server message appears.
                    if (profileData == null) {
                        layoutNoView.setVisibility(View.VISIBLE);
                        showErrorMessage(false);
                    } else {
                        showSnackBar(UserProfileActivity.this, MESSAGE);
                    }
                }

                //hide swipe-refresh
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // On the first load this hides the progress bar shown in Initialization; after any
                // refresh the flag stays true for the rest of the activity's life.
                if (!isPullToRefresh) {
                    hideProgressbar();
                }

            }
        }
    };

    /**
     * Success listener for follow/unfollow request
     */
    Response.Listener isFollowListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            try {
                // The dialog shown by addFollowerRequest is dismissed before parsing, so it goes
                // away even when the JSON is malformed and the catch below handles the error.
                hideProgressDialog();
                JSONObject obj = new JSONObject(response.toString());

                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");

                if (STATUS == 200) {

                    // The new state comes from toggling the cached flag, not from the reply or the
                    // value that was sent. Example: flag 0 with 12 followers becomes flag 1 with
                    // 13, and a +1 following-count broadcast goes out.
                    if (profileData.pn_user_follow == 0) {
                        profileData.pn_user_follow = 1;
                        profileData.total_follower = profileData.total_follower + 1;
                        sendBroadcastMyProfile(true);
                    } else {
                        profileData.pn_user_follow = 0;
                        profileData.total_follower = profileData.total_follower - 1;
                        sendBroadcastMyProfile(false);
                    }
                    // updateFollowState also writes the flag into profileData, so it matches the
                    // value just set.
                    updateFollowState(profileData.pn_user_follow);
                    tvFollowers.setText(String.valueOf(profileData.total_follower));
                    showSnackBar(UserProfileActivity.this, MESSAGE);

                    //Broadcast follow/unfollow status with the user's list position and id
                    Intent intent = new Intent("FollowUnfollowStatus");
                    intent.putExtra("Position", userPosition);
                    intent.putExtra("UserId", userId);
                    sendBroadcast(intent);

                } else {
                    showSnackBar(UserProfileActivity.this, MESSAGE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * error listener
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The detail and follow requests share this listener, so it clears the spinner, the
            // progress bar and the progress dialog whichever request failed.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                hideProgressbar();
                hideProgressDialog();
                showSnackBar(UserProfileActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_profile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Initialization();

    }

    @Override
    public void updateTab(int position) {
    }


    /**
     * Initializing view
     */
    private void Initialization() {

        // Preferences holding the logged-in user's id; both request builders receive them, and
        // setProfileData reads them to tell whether this profile is the viewer's own.
        pref = getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        setNavigationHomeAsUp(false);
        // The callback manager has to exist before FacebookHelper is built, because the helper is
        // constructed with it.
        callbackManager = CallbackManager.Factory.create();
        mFacebookHelper = new FacebookHelper(this, callbackManager, this);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/HELVETICA_MEDIUM.TTF");
        collapsingToolbar.setCollapsedTitleTypeface(tf);
        collapsingToolbar.setExpandedTitleTypeface(tf);
        collapsingToolbar.setTitle("");
        getToolbar().setTitle("");

        tabLayout = (TabLayout) findViewById(R.id.tabs_user_profile);
        viewPager = (ViewPager) findViewById(R.id.viewPager_user_profile);

        ivCover = (SimpleDraweeView) findViewById(R.id.iv_profile_cover);
        ivProfile = (SimpleDraweeView) findViewById(R.id.iv_profile_photo);
        tvName = (TextView) findViewById(R.id.tv_profile_name);
        tvDetail = (TextView) findViewById(R.id.tv_profile_detail);
        tvFollowing = (TextView) findViewById(R.id.tv_profile_followings);
        tvFollowers = (TextView) findViewById(R.id.tv_profile_followers);
        layoutNoView = (LinearLayout) findViewById(R.id.layout_no_view);

        tvProfileEdit = (TextView) findViewById(R.id.tv_profile_edit);
        tvSetting = (TextView) findViewById(R.id.tv_profile_settings);
        tvProfileEdit.setOnClickListener(this);
        // The name view stays invisible; the name is shown as the collapsing toolbar title, which
        // setProfileData sets.
        tvName.setVisibility(View.INVISIBLE);

        // tv_profile_settings acts as the follow/unfollow button on this screen and is the same
        // view as tvSetting.
        findViewById(R.id.tv_profile_settings).setOnClickListener(this);
        findViewById(R.id.layout_following).setOnClickListener(this);
        findViewById(R.id.layout_followers).setOnClickListener(this);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        Bundle extras = getIntent().getExtras();
        // Without extras no request is made and userId stays 0.
        if (extras != null) {
            userId = extras.getInt("UserId", 0);
            userPosition = extras.getInt("Position", 0);
            tabPosition = extras.getInt("tab_position", 1);
            if (IsInternetConnected(this)) {
                // The empty view covers the screen and is unclickable while loading;
                // myProfileRequest makes it clickable again right after queueing the request.
                layoutNoView.setVisibility(View.VISIBLE);
                layoutNoView.setClickable(false);
                showProgressbar();
                myProfileRequest(userId);
            } else {
                showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
            }
        }

        // The edit and settings views serve as Message and Follow buttons here; the follow label
        // starts as Follow and updateFollowState sets it correctly once details arrive.
        tvProfileEdit.setText(getResources().getString(R.string.str_profile_message));

        Drawable drawableMsg = getResources().getDrawable(R.drawable.ic_profile_msg);
        tvProfileEdit.setCompoundDrawablesWithIntrinsicBounds(null, drawableMsg, null, null);

        tvSetting.setText(getResources().getString(R.string.str_follow));
        Drawable drawableFollow = getResources().getDrawable(R.drawable.ic_friend_request);
        tvSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableFollow, null, null);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When offline the spinner is stopped at once, because no request will come back
                // to stop it.
                if (IsInternetConnected(UserProfileActivity.this)) {
                    setDefaultValues();
                    myProfileRequest(userId);
                } else {
                    showActionSnackBar(UserProfileActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens a chat with the shown user, copying id, name and avatar from profileData into
            // the ChatUser passed to ChatActivity.
            case R.id.tv_profile_edit:
                ChatUser chatUserTo = new ChatUser();
                chatUserTo.id = profileData.pnUserid;
                chatUserTo.name = profileData.pnUserName;
                chatUserTo.avatarUrl = profileData.pnUserimage;
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("ToUser", chatUserTo);
                startActivity(intent);
                break;

            case R.id.tv_profile_settings:
                //Follow/unfollow from profile screen
                if (IsInternetConnected(this)) {
                    // Sends the opposite of the cached flag: 1 to follow when not following, 0 to
                    // unfollow when following.
                    addFollowerRequest(userId, (profileData.pn_user_follow == 1) ? 0 : 1);
                } else {
                    showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
                }
                break;

            case R.id.layout_following:
                intent = new Intent(this, FollowingActivity.class);
                intent.putExtra("UserId", profileData.pnUserid);
                startActivity(intent);
                AnimatorClass.appearLeftAnimation(this);
                break;

            case R.id.layout_followers:
                intent = new Intent(this, FollowersActivity.class);
                intent.putExtra("UserId", profileData.pnUserid);
                startActivity(intent);
                AnimatorClass.appearLeftAnimation(this);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sharing SDKs are given every result before this screen's own request codes are
        // checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {

            // A user-detail result replaces the cached profile with the parcelable sent back and
            // redraws the screen from it.
            if (requestCode == REQUESTCODE_USERDETAIL && data != null) {
                profileData = data.getParcelableExtra("userProfile");
                setProfileData(profileData);
            }

            // A settings result with RESULT_OK opens the login screen and finishes this one.
            if (requestCode == REQUESTCODE_SETTING) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * The reply goes to successListener or errorListener; queueing under volley_req_tag lets
     * onDestroy cancel it.
     */
    private void myProfileRequest(int userId) {
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.userDetailRequest(this, successListener, errorListener, pref, String.valueOf(userId));
        Volley.getInstance(UserProfileActivity.this).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
        layoutNoView.setClickable(true);
    }

    /**
     * isFollowing is 1 to follow and 0 to unfollow; the progress dialog shown here is hidden by
     * isFollowListener or errorListener.
     */
    private void addFollowerRequest(int userId, int isFollowing) {
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addFollowingRequest(this, isFollowListener, errorListener, pref, String.valueOf(userId), isFollowing);
        Volley.getInstance(UserProfileActivity.this).addToRequestQueue(volleyNetworkRequest, volley_addfollow_req_tag);
    }


    /**
     * A new adapter is built on each call, so every successful detail reply rebuilds three pages:
     * recommended (0), photos (1) and timeline (2). Each page receives the user id as a string,
     * and only the first two also receive PullToRefresh set to true.
     */
    public void setupViewpager(ViewPager viewPager, String userId) {
        mAdapter = new SetFragmentAdapter(getSupportFragmentManager());

        RecommendedFragment recommendedFragment = new RecommendedFragment();
        Bundle recommendedBundle = new Bundle();
        recommendedBundle.putString("UserId", userId);
        recommendedBundle.putBoolean("PullToRefresh", true);
        recommendedFragment.setArguments(recommendedBundle);
        mAdapter.addFragment(recommendedFragment, getResources().getString(R.string.str_profile_recommended));

        PhotosFragment photosFragment = new PhotosFragment();
        Bundle photosBundle = new Bundle();
        photosBundle.putString("UserId", userId);
        photosBundle.putBoolean("PullToRefresh", true);
        photosFragment.setArguments(photosBundle);
        mAdapter.addFragment(photosFragment, getResources().getString(R.string.str_profile_photos));

        UserTimeLineFragment timelineFragment = new UserTimeLineFragment();
        Bundle timelineBundle = new Bundle();
        timelineBundle.putString("UserId", userId);
        timelineFragment.setArguments(timelineBundle);
        mAdapter.addFragment(timelineFragment, getResources().getString(R.string.str_profile_timeline));

        viewPager.setAdapter(mAdapter);
        // ViewPager clamps the index to the page range, so a tab_position of 5 opens the timeline
        // and a negative one opens recommended.
        viewPager.setCurrentItem(tabPosition);
    }

    /**
     * Default values for pull to refresh
     */
    private void setDefaultValues() {
        hideProgressbar();
        isPullToRefresh = true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0) and is
        // disabled as soon as it starts to collapse.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }


    /**
     * Showing the user's profile data
     */
    private void setProfileData(UserDetailModel model) {

        // The follow button is updated only when the shown user is not the logged-in one, judged
        // against the UserId stored in preferences.
        if (userId != Utility.fetchIntSharePrefValue(pref, "UserId")) {
            updateFollowState(model.pn_user_follow);
        }

        Uri profile = Uri.parse(model.pnUserimage);
        ivProfile.setImageURI(profile);
        Uri cover = Uri.parse(model.pn_coverimage);
        ivCover.setImageURI(cover);
        collapsingToolbar.setTitle(model.pnUserName);
        tvDetail.setText(model.pn_aboutme);

        tvFollowing.setText(String.valueOf(model.total_following));
        tvFollowers.setText(String.valueOf(model.total_follower));

        // The pages are built with the id from the reply, not with the userId from the intent.
        setupViewpager(viewPager, String.valueOf(model.pnUserid));
        tabLayout.setupWithViewPager(viewPager);

        // The empty view is hidden last, after all the profile data has been set.
        layoutNoView.setVisibility(View.GONE);

    }


    /**
     * Sets the button text and icon for the given state and writes the same state into
     * profileData. Any nonzero value counts as following and is stored as 1.
     */
    private void updateFollowState(int isFollow) {
        if (isFollow == 0) {

            tvSetting.setText(getResources().getString(R.string.str_follow));
            Drawable drawableFollow = getResources().getDrawable(R.drawable.ic_friend_request);
            tvSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableFollow, null, null);
            profileData.pn_user_follow = 0;

        } else {

            tvSetting.setText(getResources().getString(R.string.str_unfollow));
            Drawable drawableFollow = getResources().getDrawable(R.drawable.ic_friend_remove);
            tvSetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableFollow, null, null);
            profileData.pn_user_follow = 1;
        }
    }

    /**
     * Sending broadcast for following count of My profile
     */
    private void sendBroadcastMyProfile(boolean isFollow) {
        // Receivers get FollowingCount +1 after a follow and -1 after an unfollow, for the
        // viewer's own following count.
        Intent intent = new Intent("UpdateFollowerFollowingCOunt");
        if (isFollow) {
            intent.putExtra("FollowingCount", 1);
        } else {
            intent.putExtra("FollowingCount", -1);
        }
        sendBroadcast(intent);
    }


    /**
     * Social sharing on facebook/twitter
     */
    @Override
    public void socialSharing(ExposureListModel.PostInfo detailModel, int type) {

        // A null post does nothing; type 1 selects Facebook and every other value selects Twitter.
        if (detailModel != null) {

            this.detailModel = detailModel;

            if (type == 1) {//Facebook social

                // If neither Facebook app is installed, the store page opens through a market URI
                // and nothing is shared.
                if (Utility.isAppInstalled(this, "com.facebook.katana") || Utility.isAppInstalled(this, "com.facebook.lite")) {
                    facebookLogin();
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                }

            } else {//Twitter social
                if (Utility.isAppInstalled(this, "com.twitter.android")) {
                    twitterSharing(detailModel);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
                }
            }
        }
    }


    // Facebook login for social sharing
    private void facebookLogin() {
        // Logging out first forces a fresh login each time, and its success callback is what
        // starts the share.
        mFacebookHelper.logout();
        mFacebookHelper.login();
    }


    private void twitterSharing(final ExposureListModel.PostInfo detailModel) {

        // A new client is created for each share, and onActivityResult forwards results to the one
        // created most recently.
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(UserProfileActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                TwitterSession data = twitterSessionResult.data;
                Log.e(TAG, "success: twitter");
                try {
                    // The true passed here, against false in the Facebook path, tells DownloadFile
                    // which service to post to.
                    new DownloadFile(UserProfileActivity.this, detailModel, mFacebookHelper, true).execute();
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
            // Shares the post saved by socialSharing, once the login has succeeded.
            new DownloadFile(UserProfileActivity.this, detailModel, mFacebookHelper, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFBLoginCancelledCalled() {
        Log.e(TAG, "onFBLoginCancelledCalled: ");
        showSnackBar(this, "Failed to post, please try again!");
        // Logging out after a cancel, and after every share result, leaves no cached session for
        // the next share.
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
        // The result comes from FacebookHelper after the DownloadFile task has tried to post.
        if (isSuccess) {
            showSnackBar(this, "You shared this post");
        } else {
            showSnackBar(this, "Failed to shareLink this post.");
        }
        mFacebookHelper.logout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after super.onBackPressed has begun finishing the screen.
        AnimatorClass.disappearLeftAnimation(this);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: MyProfileFragment");
        super.onPause();
        // The offset listener is registered only between onResume and onPause, and a running
        // refresh spinner is stopped when the screen leaves the foreground.
        appBarLayout.removeOnOffsetChangedListener(this);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the profile-detail request is cancelled, and only when the screen goes, so one
        // asked for before a pause still arrives. A follow request still in flight can finish.
        Volley.getInstance(this).getRequestQueue().cancelAll(volley_req_tag);
    }


}
