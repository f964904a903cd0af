/*
 * Builds the tab pager, then sets the toolbar title and logs an analytics screen on every page
 * change. Once the chat service connects, the service and its connection are kept in fields, and
 * onDestroy undoes each step in reverse. The chat service's recent-chat events are passed to the
 * chat tab. Sharing a post stores it in detailModel. For Facebook, the work then waits for the
 * login callbacks. For Twitter, it waits for the authorize callback. onActivityResult must forward
 * login results to callbackManager and mTwitterAuthClient for either callback to fire.
 */
package com.mirerex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.callbacklistner.ChatDeleteCallbackListener;
import com.mirerex.callbacklistner.SocialSharingCallBackListener;
import com.mirerex.callbacklistner.TabCallbackListener;
import com.mirerex.firebase.ChatCallback;
import com.mirerex.firebase.ChatService;
import com.mirerex.firebase.FriendlyService;
import com.mirerex.firebase.Message;
import com.mirerex.fragments.ChatListFragment;
import com.mirerex.fragments.ContestFragment;
import com.mirerex.fragments.HomeFragment;
import com.mirerex.fragments.MagazineFragment;
import com.mirerex.fragments.MyProfileFragment;
import com.mirerex.fragments.SearchFragment;
import com.mirerex.models.ExposureListModel;
import com.mirerex.models.UserDetailModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.DownloadFile;
import com.mirerex.utils.FacebookHelper;
import com.mirerex.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Main screen after login: six tabs, in the order of SCREENS. Index 5 is the own profile, which the
 * feeds open through updateTab(5). It binds ChatService for the chat tab and shares posts of the
 * feeds on Facebook and Twitter.
 */
public class DashboardActivity extends ExtendedToolbarActivity implements TabCallbackListener, SocialSharingCallBackListener,
        ChatDeleteCallbackListener, FacebookHelper.FacebookCallbacks {

    /**
     * Tag for the Facebook and Twitter log lines below.
     */
    private static final String TAG = "-DashboardActivity-";
    // Analytics screen logged when each tab is shown.
    private static final String[] SCREENS = {AnalyticsData.EXPOSURE_FRAGMENT, AnalyticsData.SEARCH_PHOTOGRAPHER,
            AnalyticsData.MAGAZINE_FRAGMENT, AnalyticsData.CHALLENGES_FRAGMENT, AnalyticsData.CHAT_FRAGMENT,
            AnalyticsData.PROFILE_FRAGMENT};

    private ViewPager viewPager;
    private SetFragmentAdapter mAdapter;
    /**
     * Kept as a field so chatCallback can reach the chat tab directly, without looking it up in
     * the adapter.
     */
    private ChatListFragment chatListFragment;
    private SharedPreferences pref;
    // Set only when coming from login; a stored session opens this screen without it.
    private UserDetailModel userDetail;

    /**
     * Stays null until the service connects; delete and onDestroy test it, and serviceConnection
     * is always set in the same callback, so it is non-null whenever this is.
     */
    private ChatService chatService;
    private ServiceConnection serviceConnection;

    /**
     * Shared with FacebookHelper; it only receives login results because onActivityResult feeds
     * it.
     */
    CallbackManager callbackManager;
    FacebookHelper mFacebookHelper;
    /**
     * The post being shared; the Facebook login callback carries no post, so
     * onFBLoginSuccessCalled reads it from here.
     */
    ExposureListModel.PostInfo detailModel;
    /**
     * Null until the first Twitter share; onActivityResult only forwards results to it once it
     * exists.
     */
    TwitterAuthClient mTwitterAuthClient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file supplies UserId and UserName to the home tab and to every
        // analytics call.
        pref = getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        // true marks this as a top-level screen, so the toolbar gets no up arrow.
        setNavigationHomeAsUp(true);
        // May be null; the chat service is then not sent user info.
        userDetail = getIntent().getParcelableExtra("UserDetail");
        callbackManager = CallbackManager.Factory.create();
        mFacebookHelper = new FacebookHelper(this, callbackManager, this);

        viewPager = (ViewPager) findViewById(R.id.viewPager_dashboard);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupViewpager();
        ((TabLayout) findViewById(R.id.tabs_dashboard)).setupWithViewPager(viewPager);
        // Not fired for the page shown first, which is why showScreen(0) is called once by hand.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showScreen(position);
            }
        });
        showScreen(0);

        bindChatService();
    }

    /**
     * The order of addFragment calls fixes each tab's position, and this order must match SCREENS,
     * since showScreen indexes both with the same position.
     */
    private void setupViewpager() {
        mAdapter = new SetFragmentAdapter(getSupportFragmentManager());
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("UserId", Utility.fetchIntSharePrefValue(pref, "UserId"));
        homeFragment.setArguments(bundle);
        mAdapter.addFragment(homeFragment, getString(R.string.str_tab_exposure));
        mAdapter.addFragment(new SearchFragment(), getString(R.string.str_tab_search));
        mAdapter.addFragment(new MagazineFragment(), getString(R.string.str_tab_magazines));
        mAdapter.addFragment(new ContestFragment(), getString(R.string.str_tab_challenges));
        chatListFragment = new ChatListFragment();
        mAdapter.addFragment(chatListFragment, getString(R.string.str_tab_chat));
        mAdapter.addFragment(new MyProfileFragment(), getString(R.string.str_tab_profile));
        viewPager.setAdapter(mAdapter);
    }

    /**
     * position must be 0 to 5, the size of both the adapter and SCREENS; for example, position 4
     * titles the toolbar with the chat tab's title and logs CHAT_FRAGMENT for the stored user.
     */
    private void showScreen(int position) {
        setTitle(mAdapter.getPageTitle(position).toString());
        AnalyticsData.analyticsCommon("" + Utility.fetchIntSharePrefValue(pref, "UserId"),
                Utility.fetchSharePrefValue(pref, "UserName"), SCREENS[position]);
    }

    /**
     * Moving to a different page triggers onPageSelected, so the title and analytics follow
     * without a direct call.
     */
    @Override
    public void updateTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private void bindChatService() {
        // The callback receives both the service and the ServiceConnection; the connection is
        // needed later to unbind.
        ChatService.startOrBindService(this, ChatService.class, new FriendlyService.OnServiceConnectedCallback<ChatService>() {
            @Override
            public void onServiceConnected(ChatService service, ServiceConnection connection) {
                chatService = service;
                serviceConnection = connection;
                chatService.addChatCallback(chatCallback);
                // Shows this user online on the others' chat screens, until the dashboard closes.
                chatService.sendPresence(true);
                // Publishes the name and photo that other users' chat lists show for this user.
                if (userDetail != null) {
                    chatService.addUserInfo(userDetail);
                }
            }
        });
    }

    /**
     * Hands the recent-chat events to the chat tab; the conversation events are ChatActivity's.
     */
    ChatCallback chatCallback = new ChatCallback() {
        @Override
        public void onRecentChatHistory(boolean update) {
            // The flag from the service is passed on unchanged.
            chatListFragment.updateList(update);
        }

        @Override
        public void onUpdateRecentChatMessage(boolean update) {
            chatListFragment.updateMessage(update);
        }

        // The per-conversation events are left as no-ops here.
        @Override
        public void onChatHistory(boolean isBackgroundDataAvailable) {
        }

        @Override
        public void onNewMessage(long timeStamp, Message chatMessage) {
        }

        @Override
        public void onMessageDelivered(long chatId, Message chatMessage) {
        }

        @Override
        public void onMessageSending(long chatId, Message chatMessage) {
        }

        @Override
        public void onMessageSent(long chatId, Message chatMessage) {
        }

        @Override
        public void onTyping(long chatId, boolean typingIsOn) {
        }

        @Override
        public void onUserPresenceChange(long userId, boolean isOnline) {
        }

        @Override
        public void onUserBlocked(long userId, boolean isBlocked) {
        }
    };

    /**
     * The chat tab has stamped the conversation as deleted locally; the stamp goes to the server
     * copy of the recent message too.
     */
    @Override
    public void delete(boolean isDelete, long receiverId, long deleteTimeStamp) {
        // Before the service connects, the stamp is not sent to the server; only the local stamp
        // from the chat tab remains.
        if (isDelete && chatService != null) {
            chatService.deleteConversationTimeStamp(receiverId, deleteTimeStamp);
        }
    }

    /**
     * Social sharing on facebook/twitter, as on the user profile screen
     */
    @Override
    public void socialSharing(ExposureListModel.PostInfo detailModel, int type) {
        // A null post is ignored, and no login or store page is opened.
        if (detailModel != null) {
            // Stored before any login starts, because the login success arrives later in a
            // separate callback.
            this.detailModel = detailModel;
            // Type 1 means Facebook; any other value takes the Twitter branch.
            if (type == 1) {//Facebook social
                if (Utility.isAppInstalled(this, "com.facebook.katana") || Utility.isAppInstalled(this, "com.facebook.lite")) {
                    // The share does not go on from here; it continues in onFBLoginSuccessCalled
                    // once the login reports success.
                    mFacebookHelper.logout();
                    mFacebookHelper.login();
                } else {
                    // With neither Facebook app installed, the store page opens instead, and the
                    // post is not shared.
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

    /**
     * A new auth client is made on each share and kept in the field so that onActivityResult can
     * hand it the login result.
     */
    private void twitterSharing(final ExposureListModel.PostInfo detailModel) {
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                Log.e(TAG, "success: twitter");
                try {
                    // true marks the Twitter path; any exception from starting the download is
                    // only printed.
                    new DownloadFile(DashboardActivity.this, detailModel, mFacebookHelper, true).execute();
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
            // Uses the post stored by socialSharing; false marks the Facebook path.
            new DownloadFile(this, detailModel, mFacebookHelper, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFBLoginCancelledCalled() {
        Log.e(TAG, "onFBLoginCancelledCalled: ");
        showSnackBar(this, "Failed to post, please try again!");
        // Logging out after a cancel means the next share attempt starts with a fresh login again.
        mFacebookHelper.logout();
    }

    @Override
    public void onFBLoginonErrorCalled(FacebookException e) {
        // Only logged; unlike a cancel, the user gets no message and no logout happens.
        Log.e(TAG, "onFBLoginonErrorCalled: " + e);
    }

    @Override
    public void onFBGetInfo(String data, String accesstoken) {
        // Only logged; the share continues through onFBLoginSuccessCalled, not here.
        Log.e(TAG, "onFBGetInfo: " + accesstoken);
    }

    @Override
    public void onFBSuccessSharing(boolean isSuccess) {
        if (isSuccess) {
            showSnackBar(this, "You shared this post");
        } else {
            showSnackBar(this, "Failed to shareLink this post.");
        }
        // Logs out whatever the result, so each share goes through its own login.
        mFacebookHelper.logout();
    }

    /**
     * super hands the results of the tabs' own requests (new post, profile edit, settings) back to
     * them; the Facebook and Twitter logins get theirs here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs super first, then the Facebook callbacks; the Twitter client gets the result only
        // if a Twitter share has started.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped entirely if the service never connected.
        if (chatService != null) {
            // Presence is cleared and the callback removed while the binding still exists;
            // unbinding comes last.
            chatService.sendPresence(false);
            chatService.removeChatCallback(chatCallback);
            unbindService(serviceConnection);
        }
    }
}
