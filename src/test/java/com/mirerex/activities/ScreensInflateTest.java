/*
 * Builds each screen under Robolectric from an intent that carries the extras its callers pass,
 * then checks that the screen is in the manifest, that each listed view exists and, where a list
 * id is given, that the list comes to show child rows. It also checks that the dashboard tab
 * fragments fill their lists. Problems go into the shared failures list instead of stopping at the
 * first one, so one assertion at the end of each test names every broken screen at once. setUp
 * seeds the store with a second user, a tagged post with a like, a lightbox entry and a comment, a
 * comment on the first magazine, mutual follows and a notification, then signs lena in, so every
 * list has something to show.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.fcm.MyFirebaseMessagingService;
import com.mirerex.firebase.ChatService;
import com.mirerex.firebase.ChatUser;
import com.mirerex.fragments.ChatListFragment;
import com.mirerex.fragments.ContestFragment;
import com.mirerex.fragments.HomeFragment;
import com.mirerex.fragments.MagazineFragment;
import com.mirerex.fragments.MyProfileFragment;
import com.mirerex.models.MagazineImageModel;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.mirerex.JobTestSupport.store;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every first-commit screen starts with the extras its callers pass and shows its views; where it
 * loads a list from the server stand-in, rows of its layouts appear in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    static {
        // Runs once when the class loads, ahead of every setUp and test.
        JobTestSupport.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this list starts empty in both tests; its
     * contents become the failure message.
     */
    private final List<String> failures = new ArrayList<>();
    private Store.User lena, fan;
    private Store.Post post;
    private Store.Tag tag;

    @Before
    public void setUp() {
        JobTestSupport.asOnAPhone();
        Store store = store();
        lena = store.user(1);
        // System.nanoTime() gives each setUp a username and email that differ from those of any
        // earlier run.
        fan = store.addUser("fan" + System.nanoTime(), System.nanoTime() + "@example.com", "secret1");
        post = store.addPost(lena, "Wet streets", "rain" + System.nanoTime());
        // tags.get(0) needs addPost to have made at least one tag from its third argument, or this
        // throws.
        tag = post.tags.get(0);
        post.likes.add(fan.id);
        post.lightbox.add(lena.id);
        Store.Comment comment = new Store.Comment();
        comment.userId = fan.id;
        comment.text = "Lovely";
        comment.created = "2026-01-01 10:00:00";
        post.comments.add(comment);
        // The same comment object goes on the post and on the first magazine, so store.magazines
        // must hold at least one entry.
        store.magazines.get(0).comments.add(comment);
        // follows.get must already hold a collection for both users, or add fails with a
        // NullPointerException.
        store.follows.get(lena.id).add(fan.id);
        store.follows.get(fan.id).add(lena.id);
        store.note(lena.id, 3, fan.username + " started following you.", fan.id, 0, fan.id);
        // Sign-in comes last, once every list the screens load has data.
        JobTestSupport.signIn(lena);
    }

    @Test
    public void everyFirstCommitScreenStartsWithItsViews() {
        ChatUser to = new ChatUser();
        to.id = fan.id;
        to.name = fan.username;
        ArrayList<MagazineImageModel> images = new ArrayList<>();
        // The JSON gives one image whose full and thumbnail URLs are the same store file; it
        // reaches GalleryViewActivity through the parcelable list extra.
        images.add(new Gson().fromJson("{\"image\":\"" + store().url("a.png") + "\",\"thumb\":\"" + store().url("a.png") + "\"}",
                MagazineImageModel.class));
        // The screen, the views it looks up and, last, a list that fills from the server (0: none).
        Object[][] table = {
                {intent(AlbumActivity.class).putExtra("extra_hashtag_id", tag.id).putExtra("Strhastag", tag.name),
                        R.id.iv_album_cover, R.id.tv_album_follow, R.id.rc_universal},
                {intent(ChangePasswordActivity.class), R.id.et_old_pass, R.id.et_new_pass, R.id.et_confirm_pass, R.id.tv_login, 0},
                {intent(ChatActivity.class).putExtra("ToUser", to), R.id.edit_chat_msg, R.id.iv_chat_send, R.id.rc_chat, 0},
                {intent(CommentActivity.class).putExtra("PostId", post.id).putExtra("CommentCount", 1),
                        R.id.tv_commented, R.id.et_comment, R.id.tv_send, R.id.rc_comment},
                {intent(ContestDetailActivity.class).putExtra("fromInAppNotification", true).putExtra("ContestId", "1"),
                        R.id.iv_challenge_coverphoto, R.id.tv_challenge_detail_head, R.id.tv_challenge_detail_prize, R.id.rc_challenge_detail},
                {intent(CreatePostActivity.class), R.id.iv_create_cover, R.id.et_create_desc, R.id.auto_hash_tag, R.id.tv_create_post, 0},
                {intent(FeatureActivity.class).putExtra("MagazineId", "1"),
                        R.id.tv_feature_detail_title, R.id.tv_feature_like, R.id.web_detail, R.id.viewpager_feature},
                {intent(FollowersActivity.class).putExtra("UserId", lena.id), R.id.rc_follow_followers},
                {intent(FollowingActivity.class).putExtra("UserId", lena.id), R.id.rc_follow_followers},
                {intent(GalleryViewActivity.class).putParcelableArrayListExtra("ZoomPagerImageList", images), R.id.iv_close, R.id.vp_galleryview},
                {intent(InAppNotificationActivity.class), R.id.rc_follow_followers},
                {intent(LoginActivity.class), R.id.et_email, R.id.et_password, R.id.tv_login, R.id.tv_create_account, R.id.tv_forgot_password, 0},
                {intent(MagazineCommentActivity.class).putExtra("PostId", "1"), R.id.et_comment, R.id.tv_send, R.id.rc_comment},
                {intent(UserFeedActivity.class).putExtra("extra_hashtag_id", tag.id).putExtra("Strhastag", tag.name), R.id.rc_follow_followers},
                {intent(UserProfileActivity.class).putExtra("UserId", fan.id),
                        R.id.tv_profile_name, R.id.tv_profile_followers, R.id.tabs_user_profile, R.id.viewPager_user_profile},
                {intent(WatchOtherPicsActivity.class), R.id.iv_album_cover, R.id.rc_universal},
                {intent(ZoomViewActivity.class).putExtra("ZoomUrl", store().url("a.png")).putExtra("ZoomThumbUrl", store().url("a.png")),
                        R.id.iv_zoomview, R.id.iv_close, 0},
        };
        // Each row is the intent, then the view ids to find, then the list id or 0; e.g. the
        // ChangePasswordActivity row has six entries, so ids 1 to 4 are looked up and the 0 skips
        // the wait, while the FollowersActivity row has two, so nothing is looked up and
        // rc_follow_followers is waited on.
        for (Object[] row : table) {
            Intent intent = (Intent) row[0];
            String name = intent.getComponent().getShortClassName();
            try {
                // If this lookup throws instead of returning null, the catch below records it and
                // the screen is not built.
                if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0) == null) failures.add(name + " not in the manifest");
                // setup() takes the activity through create, start and resume, so views inflated
                // in onCreate and data loaded after it are in place.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                for (int i = 1; i < row.length - 1; i++) {
                    if (activity.findViewById((Integer) row[i]) == null) failures.add(name + " lacks " + entry((Integer) row[i]));
                }
                int list = (Integer) row[row.length - 1];
                if (list != 0) waitForRows(name, activity.findViewById(list));
            } catch (Throwable t) {
                // Throwable is caught so an assertion error or crash in one screen is recorded and
                // the next row still runs.
                failures.add(name + ": " + t);
            }
        }
        for (Class<?> service : new Class<?>[]{ChatService.class, MyFirebaseMessagingService.class}) {
            try {
                // getServiceInfo throws NameNotFoundException for a component the manifest does
                // not declare.
                app.getPackageManager().getServiceInfo(new ComponentName(app, service), 0);
            } catch (PackageManager.NameNotFoundException e) {
                failures.add(service.getSimpleName() + " not in the manifest");
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /** The dashboard hosts the first-commit tab fragments; each shows its rows. */
    @Test
    public void dashboardTabsShowTheirRows() {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.tabs_dashboard);
        // Each row is a tab index, the fragment class that tab shows and the id of its list; tab 1
        // is not checked here.
        Object[][] table = {{0, HomeFragment.class, R.id.rc_exposure}, {2, MagazineFragment.class, R.id.rc_magazine},
                {3, ContestFragment.class, R.id.rc_universal}, {4, ChatListFragment.class, R.id.rc_recent_chat},
                {5, MyProfileFragment.class, R.id.viewPager_my_profile}};
        for (Object[] row : table) {
            tabs.getTabAt((Integer) row[0]).select();
            // Idling lets the tab's fragment transaction run, so its view exists before the lookup
            // below.
            JobTestSupport.idle();
            View list = null;
            // The fragment list can hold nulls, hence the check; classes must match exactly, and
            // the last matching fragment wins.
            for (Fragment f : ((FragmentActivity) dashboard).getSupportFragmentManager().getFragments()) {
                if (f != null && row[1] == f.getClass()) list = f.getView().findViewById((Integer) row[2]);
            }
            if (list == null) failures.add("tab " + row[0] + " lacks " + entry((Integer) row[2]));
            // No chats are stored, so the chat tab has no rows to show.
            else if (row[1] != ChatListFragment.class) waitForRows("tab " + row[0], list);
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private Intent intent(Class<? extends Activity> screen) {
        return new Intent(app, screen);
    }

    private String entry(int id) {
        return app.getResources().getResourceEntryName(id);
    }

    /**
     * Any Throwable from waitUntil, such as giving up before rows appear, becomes one failure
     * message instead of ending the test.
     */
    private void waitForRows(String name, final View list) {
        try {
            JobTestSupport.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The list must be visible as well as filled, and it is cast to ViewGroup, so
                    // the id must name a container view.
                    return list.isShown() && ((ViewGroup) list).getChildCount() > 0;
                }
            });
        } catch (Throwable t) {
            failures.add(name + " shows no rows in " + entry(list.getId()));
        }
    }
}
