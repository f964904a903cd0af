/*
 * Tests for profile screens, follower and following lists, the own profile with its nearby tab,
 * and the lightbox list. They run on the shared fake server, and most list and screen handling
 * comes from SearchJobsTest helpers. setUp gives each test a random key prefix and three users:
 * the signed-in me, ann and bob, with bob following ann. The store's follows map goes from a
 * user's id to the ids that user follows. Tests seed that map or the posts directly, open a
 * screen, then wait for rows or text. Failing pages come from server().down or an expired token,
 * and every test that sets them restores them in finally.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.firebase.ChatUser;
import com.mirerex.server.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static com.mirerex.activities.SearchJobsTest.failNextPage;
import static com.mirerex.activities.SearchJobsTest.open;
import static com.mirerex.activities.SearchJobsTest.page;
import static com.mirerex.activities.SearchJobsTest.row;
import static com.mirerex.activities.SearchJobsTest.screen;
import static com.mirerex.activities.SearchJobsTest.scrollDown;
import static com.mirerex.activities.SearchJobsTest.scrollDownThroughAPause;
import static com.mirerex.activities.SearchJobsTest.shows;
import static com.mirerex.activities.SearchJobsTest.text;
import static com.mirerex.activities.SearchJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: other users' profiles, follower lists, the own profile with nearby, the lightbox list, messaging. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static {
        // Called when the class loads, before the first setUp.
        JobTestSupport.server();
    }

    private Store.User me, ann, bob;
    private String key;
    /**
     * The screen under test; tab, click and profile all read it, so it has to be set before they
     * run.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Six UUID characters after "u", so usernames from different tests in the shared store
        // don't collide.
        key = "u" + UUID.randomUUID().toString().substring(0, 6);
        me = JobTestSupport.signIn(store().addUser(key + "me", key + "me@x.org", "secret1"));
        ann = store().addUser(key + "ann", key + "ann@x.org", "pw");
        ann.aboutMe = "Street photos";
        bob = store().addUser(key + "bob", key + "bob@x.org", "pw");
        // bob now follows ann, so ann's follower count starts at 1.
        store().follows.get(bob.id).add(ann.id);
        SearchJobsTest.phone();
    }

    @Test
    public void otherProfileShowsCountsFollowsOpensChatPhotosAndRecommended() {
        Store.Post album = null;
        // Only the last post is kept; the next loop adds ten more images to it.
        for (int i = 0; i < 11; i++) album = store().addPost(ann, "a photo", key + "x");
        // 21 photos: the first two pages come as the tab is laid out, the third on scrolling.
        for (int i = 0; i < 10; i++) album.media.add(store().img(key + i + ".png", 640, 480));
        // Twenty more users, so the recommended tab has more than one page.
        for (int i = 0; i < 20; i++) store().addUser(key + "r" + i, key + "r" + i + "@x.org", "pw");
        profile(ann);
        TextView followers = (TextView) activity.findViewById(R.id.tv_profile_followers);
        TextView follow = (TextView) activity.findViewById(R.id.tv_profile_settings);
        shows(followers, "1");
        assertEquals(key + "ann", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Street photos", text(activity.getWindow().getDecorView(), R.id.tv_profile_detail));
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_profile_followings));
        // Following moves the count from 1 to 2 and the button to Unfollow; the second click
        // undoes both.
        follow.performClick();
        waitUntil(() -> follow.getText().toString().equals("Unfollow") && followers.getText().toString().equals("2"));
        assertTrue(store().isFollowing(me.id, ann.id));
        follow.performClick();
        waitUntil(() -> follow.getText().toString().equals("Follow") && followers.getText().toString().equals("1"));
        assertFalse(store().isFollowing(me.id, ann.id));

        // On another user's profile this view opens the chat, with that user sent as a
        // serializable ChatUser.
        Intent chat = click(activity.findViewById(R.id.tv_profile_edit));
        assertEquals(ann.id, ((ChatUser) chat.getSerializableExtra("ToUser")).id);
        assertEquals(key + "ann", ((ChatActivity) open(ChatActivity.class, chat)).getSupportActionBar().getTitle().toString());

        RecyclerView photos = list(tab(1), R.id.rc_universal, 20);
        // A next page that fails, is refused (an expired session) or meets a pause comes again.
        View more = tab(1).findViewById(R.id.progress_load_more);
        // Arms failNextPage on the photos list and its load-more spinner.
        failNextPage(photos, more);
        String token = JobTestSupport.prefs().getString("ACCESS_TOKEN", null);
        // The saved token is put back in finally, so a failed wait can't leave later steps signed
        // out.
        JobTestSupport.prefs().edit().putString("ACCESS_TOKEN", "expired").apply();
        try {
            scrollDown(photos);
            // A refused page must still hide the load-more spinner.
            waitUntil(() -> more.getVisibility() == View.GONE);
        } finally {
            JobTestSupport.prefs().edit().putString("ACCESS_TOKEN", token).apply();
        }
        // Scrolling up first lets the next scroll down reach the list's end again and ask once
        // more.
        photos.scrollBy(0, -100);
        scrollDownThroughAPause(activity, photos);
        // The first photo opens a gallery pager over all 21 photos.
        Intent gallery = click(row(waitFor(photos, 21), 0));
        assertEquals(21, galleryPages(gallery));

        RecyclerView recommended = list(tab(0), R.id.rc_universal, -1);
        JobTestSupport.settle(); // pages whose end shows come by themselves
        // The count after the pages that loaded by themselves, so the next wait needs a page
        // brought by scrolling.
        int loaded = recommended.getAdapter().getItemCount();
        failNextPage(recommended, tab(0).findViewById(R.id.progress_load_more));
        scrollDown(recommended);
        waitUntil(() -> recommended.getAdapter().getItemCount() > loaded);
        View first = row(recommended, 0);
        Intent next = click(first);
        Store.User shown = store().user(next.getIntExtra("UserId", 0));
        assertEquals(text(first, R.id.tv_recomm_name), shown.username);
        // A recommended row can be the signed-in user, and that one opens MyProfileActivity.
        assertEquals((shown == me ? MyProfileActivity.class : UserProfileActivity.class).getName(), next.getComponent().getClassName());
    }

    @Test
    public void profilePausedWhileTheServerHoldsItBackShowsOnResume() {
        profile(bob);
        // Holding the store's lock while building, pausing and resuming keeps the server from
        // answering, so the profile only loads after resume.
        synchronized (store()) {
            activity = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("UserId", ann.id)).setup().pause().resume().get();
        }
        shows((TextView) activity.findViewById(R.id.tv_profile_followers), "1");
    }

    @Test
    public void timelineRowsLikeLightboxFlagCommentShareAndPage() {
        Store.Post newest = null;
        // Twelve posts with two tags each; the last one made is the newest.
        for (int i = 0; i < 12; i++) newest = store().addPost(ann, "post " + i, key + "street", key + "night");
        profile(ann);
        // Tab 2 is the timeline; its first page has ten rows, newest first.
        RecyclerView timeline = list(tab(2), R.id.rc_exposure, 10);
        assertEquals("post 11", text(row(timeline, 0), R.id.tv_exposure_detail));
        SearchJobsTest.feedRowWorks(activity, timeline, newest, me);
        failNextPage(timeline, tab(2).findViewById(R.id.progress_load_more));
        scrollDownThroughAPause(activity, timeline);
        waitFor(timeline, 12);
        // A comment on a row further down a longer list (the broadcast gives its position) leaves this one be.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CommentsCount").putExtra("CommentsCount", 20));
        JobTestSupport.settle();
        // A like that fails once the screen is gone leaves it quietly.
        JobTestSupport.server().down = true;
        try {
            row(timeline, 0).findViewById(R.id.iv_exposure_like).performClick();
            // The activity is destroyed while the like is still failing, so its answer comes back
            // to a finished screen.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            JobTestSupport.settle();
        } finally {
            JobTestSupport.server().down = false;
        }
    }

    @Test
    public void noPostsShowsItsMessageAndAnUnknownUserTheEmptyLayout() {
        profile(bob);
        TextView message = (TextView) tab(2).findViewById(R.id.tv_no_data);
        // bob has no posts, so tab 2 shows its empty message.
        shows(message, "No posts found.");
        // An id the store has no user for.
        activity = open(UserProfileActivity.class, new Intent().putExtra("UserId", 999999));
        JobTestSupport.settle();
        assertTrue(activity.findViewById(R.id.layout_no_view).isShown());
    }

    @Test
    public void followerAndFollowingListsPageFollowAndOpenProfiles() {
        // Eleven new followers plus bob make twelve; me following ann makes thirteen, more than
        // one page.
        for (int i = 0; i < 11; i++) store().follows.get(store().addUser(key + "f" + i, key + "f" + i + "@x.org", "pw").id).add(ann.id);
        store().follows.get(me.id).add(ann.id);
        activity = open(FollowersActivity.class, new Intent().putExtra("UserId", ann.id));
        RecyclerView followers = waitFor((RecyclerView) activity.findViewById(R.id.rc_follow_followers), -1);
        scrollDown(followers);
        waitFor(followers, 13);
        // Row 0 is me (its profile opens MyProfileActivity) and row 1 is bob.
        assertEquals(key + "bob", text(row(followers, 1), R.id.tv_enlights_name));
        row(followers, 1).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(() -> store().isFollowing(me.id, bob.id));
        Intent other = click(row(followers, 1).findViewById(R.id.iv_enlights_profile));
        screen(UserProfileActivity.class, other);
        assertEquals(bob.id, other.getIntExtra("UserId", 0));
        assertEquals(MyProfileActivity.class.getName(), click(row(followers, 0).findViewById(R.id.iv_enlights_profile)).getComponent().getClassName());
        // Unfollowing on a profile opened from another list (its position means a row there).
        TextView follow = (TextView) open(UserProfileActivity.class, new Intent().putExtra("UserId", ann.id)
                .putExtra("Position", 40)).findViewById(R.id.tv_profile_settings);
        shows(follow, "Unfollow");
        follow.performClick();
        shows(follow, "Follow");
        // After the unfollow, the list drops me and reloads to 12 followers.
        waitFor(followers, 12); // the list reloads from its first page, which brings the next
        // Re-follows ann straight in the store, so the following list below has two rows: bob and
        // ann.
        store().follows.get(me.id).add(ann.id);

        activity = open(FollowingActivity.class, new Intent().putExtra("UserId", me.id));
        RecyclerView following = waitFor((RecyclerView) activity.findViewById(R.id.rc_follow_followers), 2);
        assertEquals(key + "ann", text(row(following, 1), R.id.tv_enlights_name));
        row(following, 1).findViewById(R.id.iv_enlights_request).performClick();
        // Unfollowing from the following list removes the row and leaves bob as row 0.
        waitFor(following, 1);
        assertFalse(store().isFollowing(me.id, ann.id));
        assertEquals(bob.id, click(row(following, 0).findViewById(R.id.iv_enlights_profile)).getIntExtra("UserId", 0));
    }

    @Test
    public void followersPageThatFailsComesLaterAndAFailedReloadLeavesNoStaleRows() {
        // Twenty-five new followers plus bob make 26; the first page shows 20.
        for (int i = 0; i < 25; i++) store().follows.get(store().addUser(key + "f" + i, key + "f" + i + "@x.org", "pw").id).add(ann.id);
        activity = open(FollowersActivity.class, new Intent().putExtra("UserId", ann.id));
        RecyclerView followers = waitFor((RecyclerView) activity.findViewById(R.id.rc_follow_followers), 20);
        View more = activity.findViewById(R.id.progress_load_more);
        JobTestSupport.server().down = true;
        try {
            scrollDown(followers);
            // The failed page must still hide the spinner before the server comes back.
            waitUntil(() -> more.getVisibility() == View.GONE);
            JobTestSupport.server().down = false;
            // Scrolling up and back down asks for the failed page again.
            followers.scrollBy(0, -200);
            scrollDown(followers);
            waitFor(followers, 26);
            // A follow change elsewhere reloads the list; that reload fails.
            JobTestSupport.server().down = true;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("FollowUnfollowStatus").putExtra("UserId", ann.id));
            JobTestSupport.settle();
            // After the failed reload the list must have no rows left, not the 26 it had before.
            followers.scrollBy(0, -100000);
            JobTestSupport.idle();
            assertEquals(0, followers.getChildCount());
        } finally {
            JobTestSupport.server().down = false;
        }
    }

    @Test
    public void followingListPagesOnAfterAFailedPageStopsAnOfflinePullAndReloadsOnAStatusBroadcast() {
        // me follows twenty new users, one full page, so there is a next page for failNextPage.
        for (int i = 0; i < 20; i++) store().follows.get(me.id).add(store().addUser(key + "g" + i, key + "g" + i + "@x.org", "pw").id);
        FollowingActivity screen = (FollowingActivity) SearchJobsTest.failNextPage(FollowingActivity.class,
                new Intent().putExtra("UserId", me.id), R.id.rc_follow_followers, 20);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, a pull stops its spinner at once.
        assertFalse(ContestMagazineJobsTest.pullToRefresh(screen.getWindow().getDecorView()).isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(online);
        RecyclerView following = (RecyclerView) screen.findViewById(R.id.rc_follow_followers);
        // The receiver is called directly with the status action, which starts a reload from the
        // first page.
        screen.receiver.onReceive(screen, new Intent("FollowUnfollowStatus"));
        scrollDown(following);
        waitFor(following, -1);
    }

    @Test
    public void ownProfileShowsTabsWithNearbyDistancesAndOpensEditAndSettings() {
        // ann sits 0.01 degrees of latitude south of where the device will report being.
        ann.lat = 52.52;
        ann.lng = 13.405;
        store().addPost(me, "mine", key + "own");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.53);
        here.setLongitude(13.405);
        shadowOf(lm).simulateLocation(here);

        activity = open(DashboardActivity.class, new Intent());
        // Page 5 of the dashboard pager is the own profile.
        View profile = page((ViewPager) activity.findViewById(R.id.viewPager_dashboard), 5);
        JobTestSupport.settle();
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.viewPager_my_profile);
        waitUntil(() -> profile.findViewById(R.id.tv_profile_followings).isShown() && tabs.getAdapter() != null);
        // Tab 1 holds the one post added above; tab 2 is the nearby list.
        list(page(tabs, 1), R.id.rc_universal, 1);
        list(page(tabs, 0), R.id.rc_universal, -1);
        RecyclerView nearby = list(page(tabs, 2), R.id.rc_universal, -1);
        // The TabLayout's first child is the strip of tab views; its child 2 is the nearby tab,
        // whose text must have the selected colour.
        ViewGroup nearbyTab = (ViewGroup) ((ViewGroup) ((TabLayout) profile.findViewById(R.id.tabs_my_profile)).getChildAt(0)).getChildAt(2);
        for (int i = 0; i < nearbyTab.getChildCount(); i++) if (nearbyTab.getChildAt(i) instanceof TextView)
            assertEquals(activity.getResources().getColor(R.color.color_nearby_selected), ((TextView) nearbyTab.getChildAt(i)).getCurrentTextColor());
        waitUntil(() -> {
            for (int i = 0; i < nearby.getAdapter().getItemCount(); i++) {
                View row = row(nearby, i);
                // 0.01 degrees of latitude is about 1.11 km (one degree is about 111.2 km), so
                // ann's row reads "1.11 Km Away".
                if (text(row, R.id.tv_nearby_name).equals(key + "ann")) return text(row, R.id.tv_nearby_km).equals("1.11 Km Away");
            }
            return false;
        });
        assertEquals(52.53, me.lat, 0.0001);

        // On the own profile the edit view opens UpdateProfileActivity, filled with the user's
        // name.
        Activity editor = open(UpdateProfileActivity.class, click(profile.findViewById(R.id.tv_profile_edit)));
        assertEquals(key + "me", text(editor.getWindow().getDecorView(), R.id.et_username));
        Intent settings = click(profile.findViewById(R.id.tv_profile_settings));
        screen(SettingsActivity.class, settings);
        open(SettingsActivity.class, settings);

        activity = open(MyProfileActivity.class, new Intent().putExtra("UserId", me.id));
        waitUntil(() -> activity.findViewById(R.id.tv_profile_followings).isShown());
        list(page((ViewPager) activity.findViewById(R.id.viewPager_my_profile), 1), R.id.rc_universal, 1);
    }

    @Test
    public void ownProfileListsOpenBeforeItLoadsAndItLoadsThoughPaused() {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = dashboard.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_dashboard);
        // instantiateItem on the current page hands back the fragment the adapter already holds,
        // so its view is on screen.
        pager.setCurrentItem(5);
        View profile = ((Fragment) pager.getAdapter().instantiateItem(pager, 5)).getView();
        // The following count is tapped before the profile has loaded and must still open the list
        // for me's id.
        assertTrue(profile.findViewById(R.id.layout_following).performClick());
        assertEquals(me.id, shadowOf(activity).getNextStartedActivity().getIntExtra("UserId", 0));
        // Pausing and resuming right after setup must not stop the profile from loading.
        dashboard.pause().resume();
        waitUntil(() -> ((ViewPager) profile.findViewById(R.id.viewPager_my_profile)).getAdapter() != null);
        assertEquals(key + "me", text(profile, R.id.tv_profile_name));
    }

    @Test
    public void lightboxListShowsMarkedPostsInPagesAndZooms() {
        // UserId is sent as a string here, and PullToRefresh is set as well.
        Intent mine = new Intent().putExtra("UserId", String.valueOf(me.id)).putExtra("PullToRefresh", true);
        activity = open(WatchOtherPicsActivity.class, mine);
        JobTestSupport.settle();
        // No posts are marked yet, so the list is empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_universal)).getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) store().addPost(ann, "p" + i).lightbox.add(me.id);
        // An unmarked post that must not show up, so the grid stops at 12.
        store().addPost(ann, "unmarked");
        activity = open(WatchOtherPicsActivity.class, mine);
        RecyclerView grid = waitFor((RecyclerView) activity.findViewById(R.id.rc_universal), -1);
        scrollDown(grid);
        waitFor(grid, 12);
        Intent zoom = click(row(grid, 0));
        // Tapping row 0 opens the zoom pager at position 0, with the 12 marked posts as pages.
        assertEquals(0, zoom.getIntExtra("Position", -1));
        assertEquals(12, galleryPages(zoom));
    }

    @Test
    public void lightboxListRetriedAfterAnOfflineStartOrPausedOrFailingAPagePagesOn() {
        // Twelve marked posts, more than the first page, so the helpers have a next page to fail
        // or retry.
        for (int i = 0; i < 12; i++) store().addPost(ann, "p" + i).lightbox.add(me.id);
        Intent mine = new Intent().putExtra("UserId", String.valueOf(me.id));
        SearchJobsTest.retriedAfterOfflineStart(WatchOtherPicsActivity.class, mine, R.id.rc_universal);
        SearchJobsTest.failNextPage(WatchOtherPicsActivity.class, mine, R.id.rc_universal, 12);
    }

    // Helpers

    private static int galleryPages(Intent intent) {
        // Checks the intent's target class, then opens the gallery and counts its pager pages.
        screen(GalleryViewActivity.class, intent);
        return ((ViewPager) open(GalleryViewActivity.class, intent).findViewById(R.id.vp_galleryview)).getAdapter().getCount();
    }

    private void profile(Store.User user) {
        activity = open(UserProfileActivity.class, new Intent().putExtra("UserId", user.id));
        // The pager gets its adapter once the profile has loaded.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewPager_user_profile)).getAdapter() != null);
    }

    private View tab(int index) {
        return page((ViewPager) activity.findViewById(R.id.viewPager_user_profile), index);
    }

    private static RecyclerView list(View page, int id, int rows) {
        return waitFor((RecyclerView) page.findViewById(id), rows);
    }

    private Intent click(View view) {
        // Fails if no click listener handled the view; idling runs the posted work, and the next
        // started activity's intent is returned, or null if none was started.
        assertTrue(view.performClick());
        JobTestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
