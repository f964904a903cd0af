/*
 * Drives the dashboard's photographer and collection search, hashtag albums and collection feeds
 * under Robolectric against the server JobTestSupport runs, and holds static helpers that other
 * tests call. Each setUp draws a random key and prefixes every user, email and hashtag with it, so
 * a test's searches find only what that test added; it then signs in a new user, adds ann and
 * grants the phone's permissions. Tests type into the search box, wait for a RecyclerView's
 * adapter to reach a count, set the server's down flag to make a page fail, and read started
 * intents off the shadow activity to see where a click leads. The activity field must be set by
 * searchTab or open before type or click, which both act on it. Where a test expects counts, a
 * first page brings 10 rows and the next page brings the rest; twelve matches show as 10, then 12.
 */
package com.mirerex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.server.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: searching photographers and collections from the dashboard, hashtag albums, collection feeds. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    static {
        JobTestSupport.server();
    }

    private Store.User me, ann;
    private String key;
    private Activity activity;

    @Before
    public void setUp() {
        // A 'k' plus six characters of a random UUID, so names from earlier tests never match this
        // test's searches.
        key = "k" + UUID.randomUUID().toString().substring(0, 6);
        me = JobTestSupport.signIn(store().addUser(key + "me", key + "me@x.org", "secret1"));
        ann = store().addUser(key + "ann", key + "ann@x.org", "pw");
        phone();
    }

    @Test
    public void searchPhotographersPagesFollowsOpensProfileAndShowsEmptyView() {
        // Eleven users named key, then 'p', then a digit; with ann the test expects 12 rows once
        // the second page comes.
        for (int i = 0; i < 11; i++) store().addUser(key + "p" + i, key + "p" + i + "@x.org", "pw");
        View search = searchTab(0);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycle_photogr);
        type(key + "p"); // typed on before its reply: only the last text's rows show
        type(key);
        waitFor(list, -1);
        // ann is expected first among the results.
        assertEquals(key + "ann", text(row(list, 0), R.id.tv_enlights_name));
        // The first next page fails while the server is down; failNextPage moves the list back up
        // from the end afterwards.
        failNextPage(list, search.findViewById(R.id.progress_load_more));
        // No idle between the scroll and the pause, so the page request is still open when the
        // screen pauses and resumes.
        scrollDownThroughAPause(activity, list);
        waitFor(list, 12);
        row(list, 0).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(() -> store().isFollowing(me.id, ann.id));
        JobTestSupport.settle();
        // click returns the intent the tap started, read after the click has been handled.
        Intent profile = click(row(list, 0).findViewById(R.id.iv_enlights_profile));
        screen(UserProfileActivity.class, profile);
        assertEquals(ann.id, profile.getIntExtra("UserId", 0));

        // Unfollowing on that profile shows on its row; a profile opened off another list (whose
        // position means a row there) leaves the search rows alone.
        TextView follow = (TextView) open(UserProfileActivity.class, profile).findViewById(R.id.tv_profile_settings);
        shows(follow, "Unfollow");
        follow.performClick();
        shows(follow, "Follow");
        // Users get consecutive ids after ann, so ann.id + 5 is p4 and ann.id + 11 is p10, which
        // sits in row 11.
        Store.User p4 = store().user(ann.id + 5), p10 = store().user(ann.id + 11);
        // Position 11 names a row of some other list; had the follow been written into search row
        // 11, its button would unfollow and the wait for p10 below would not hold.
        Activity farProfile = open(UserProfileActivity.class, new Intent().putExtra("UserId", p4.id).putExtra("Position", 11));
        // "Follow" shows before the profile arrives; the tabs come with it.
        waitUntil(() -> ((ViewPager) farProfile.findViewById(R.id.viewPager_user_profile)).getAdapter() != null);
        TextView far = (TextView) farProfile.findViewById(R.id.tv_profile_settings);
        shows(far, "Follow");
        far.performClick();
        shows(far, "Unfollow");
        // ann was unfollowed on her profile, so the row must show that and this tap follows her
        // again.
        row(list, 0).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(() -> store().isFollowing(me.id, ann.id));
        row(list, 11).findViewById(R.id.iv_enlights_request).performClick();
        waitUntil(() -> store().isFollowing(me.id, p10.id));
        JobTestSupport.settle();

        type(key + "nobody");
        list.scrollBy(0, -100000); // before the reply
        View empty = search.findViewById(R.id.tv_search_empty);
        waitUntil(() -> empty.isShown());
        // A text with no match leaves the adapter empty and shows the empty view in its place.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchCollectionsShowsCountsFollowsAndOpensAlbumByItsId() {
        // The two posts give the tag key + "sea" a photo count of 2, and nobody follows it yet, so
        // its user count is 0.
        Store.Tag tag = store().addPost(ann, "one", "#" + key + "sea").tags.get(0);
        store().addPost(ann, "two", key + "sea");
        View search = searchTab(1);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rc_universal);
        type(key + "se");
        waitFor(list, 1);
        assertEquals(key + "sea", text(row(list, 0), R.id.tv_coll_name));
        assertEquals("2", text(row(list, 0), R.id.tv_coll_photo_count));
        assertEquals("0", text(row(list, 0), R.id.tv_coll_user_count));
        row(list, 0).findViewById(R.id.tv_coll_follow).performClick();
        // Both the stored follower and the row's label must change before the test goes on.
        waitUntil(() -> tag.followers.contains(me.id) && text(row(list, 0), R.id.tv_coll_follow).equals("Unfollow"));
        Intent album = click(row(list, 0).findViewById(R.id.layout_collection));
        screen(AlbumActivity.class, album);
        assertEquals(tag.id, album.getIntExtra("extra_hashtag_id", 0));

        // A search's results page on, with its text.
        String[] dunes = new String[12];
        for (int i = 0; i < 12; i++) dunes[i] = key + "dune" + i;
        // One post carries all twelve hashtags, so the search for 'dune' has twelve collections to
        // page through.
        store().addPost(ann, "dunes", dunes);
        type(key + "d");
        type(key + "dune");
        failNextPage(waitFor(list, -1), search.findViewById(R.id.progress_load_more));
        scrollDown(list);
        waitFor(list, 12);
        // Offline, a new text offers a retry that loads it from its first page once back online.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the phone as offline for the text typed
        // next.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(key + "dun");
        JobTestSupport.settle(); // earlier snackbars go
        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry must load the text from its first page, so only 10 of the twelve matches come
        // back.
        activity.findViewById(R.id.snackbar_action).performClick();
        waitFor(list, 10);

        type(key + "nothing");
        View empty = search.findViewById(R.id.tv_search_empty);
        waitUntil(() -> empty.isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void albumShowsThePhotosOfItsHashtagPagesFollowsAndOpensTheFeed() {
        // Twelve posts share the album tag and one goes elsewhere; the grid must end at 12, not
        // 13.
        for (int i = 0; i < 12; i++) store().addPost(ann, "p" + i, key + "album");
        store().addPost(ann, "elsewhere", key + "other");
        Store.Tag tag = store().tag(key + "album", false);
        activity = open(AlbumActivity.class, new Intent().putExtra("Strhastag", key + "album")
                .putExtra("extra_hashtag_id", tag.id).putExtra("Position", 0));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rc_universal);
        waitFor(grid, -1);
        scrollDown(grid);
        waitFor(grid, 12);
        TextView follow = (TextView) activity.findViewById(R.id.tv_album_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitUntil(() -> tag.followers.contains(me.id) && follow.getText().toString().equals("Unfollow"));
        follow.performClick();
        waitUntil(() -> !tag.followers.contains(me.id) && follow.getText().toString().equals("Follow"));

        // Tapping any photo opens the collection feed for the album's hashtag id.
        Intent feed = click(row(grid, 3));
        screen(UserFeedActivity.class, feed);
        assertEquals(tag.id, feed.getIntExtra("extra_hashtag_id", 0));
        // The feed opened from the album loads the pages the album had.
        waitFor((RecyclerView) open(UserFeedActivity.class, feed).findViewById(R.id.rc_follow_followers), 12);
    }

    @Test
    public void albumWithNoMediaOpensAndOneRetriedOrPausedOrFailingAPagePagesOn() {
        // A hashtag without posts must open and settle without error; nothing is asserted about
        // its rows.
        open(AlbumActivity.class, new Intent().putExtra("Strhastag", key + "bare").putExtra("extra_hashtag_id", store().tag(key + "bare", true).id));
        JobTestSupport.settle();
        for (int i = 0; i < 12; i++) store().addPost(ann, "p" + i, key + "album");
        Intent album = new Intent().putExtra("Strhastag", key + "album").putExtra("extra_hashtag_id", store().tag(key + "album", false).id);
        retriedAfterOfflineStart(AlbumActivity.class, album, R.id.rc_universal);
        Activity shown = failNextPage(AlbumActivity.class, album, R.id.rc_universal, 12);
        // A refresh that the screen pauses over replaces the rows when it comes.
        synchronized (store()) {
            ContestMagazineJobsTest.pullToRefresh(shown.getWindow().getDecorView());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(shown);
        }
        JobTestSupport.settle();
        assertEquals(10, ((RecyclerView) shown.findViewById(R.id.rc_universal)).getAdapter().getItemCount());
    }

    @Test
    public void followingFromAnAlbumOpenedOffTheSearchListUpdatesOnlyItsOwnRow() {
        Store.Tag listed = store().addPost(ann, "a", key + "listed").tags.get(0);
        // The 'z' prefix keeps this hashtag's name from starting with key + "listed", so the
        // search shows only the listed tag.
        Store.Tag elsewhere = store().addPost(ann, "b", "z" + key + "elsewhere").tags.get(0);
        RecyclerView list = (RecyclerView) searchTab(1).findViewById(R.id.rc_universal);
        type(key + "listed");
        waitFor(list, 1);
        // A timeline tag opens the album with the hashtag's id as its position.
        TextView follow = (TextView) open(AlbumActivity.class, new Intent().putExtra("Strhastag", elsewhere.name)
                .putExtra("extra_hashtag_id", elsewhere.id).putExtra("Position", elsewhere.id)).findViewById(R.id.tv_album_follow);
        shows(follow, "Follow");
        follow.performClick();
        shows(follow, "Unfollow");
        JobTestSupport.settle();
        // The only search row is row 0; the album's position held a hashtag id, and the row must
        // not have taken its follow.
        assertEquals("Follow", text(row(list, 0), R.id.tv_coll_follow));

        TextView own = (TextView) open(AlbumActivity.class, click(row(list, 0).findViewById(R.id.layout_collection)))
                .findViewById(R.id.tv_album_follow);
        shows(own, "Follow");
        own.performClick();
        // Opened from its own row, the album's follow shows on that row.
        waitUntil(() -> listed.followers.contains(me.id) && text(row(list, 0), R.id.tv_coll_follow).equals("Unfollow"));
    }

    @Test
    public void expiredSessionOnAnAlbumAsksToSignInAgain() {
        Store.Tag tag = store().addPost(ann, "p", key + "late").tags.get(0);
        // Dropping the session for the stored token makes the album's request fail as an expired
        // session.
        store().sessions.remove(JobTestSupport.prefs().getString("ACCESS_TOKEN", ""));
        open(AlbumActivity.class, new Intent().putExtra("Strhastag", key + "late").putExtra("extra_hashtag_id", tag.id));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your session has expired. Please log in again.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // button1 is the dialog's positive button; pressing it must lead to the login screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        JobTestSupport.idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionFeedRowsLikeLightboxFlagCommentShareAndPage() {
        Store.Post newest = null;
        Store.User bea = store().addUser(key + "bea", key + "bea@x.org", "pw");
        for (int i = 0; i < 12; i++) {
            // Every post carries two hashtags, and post 1 is bea's with its media cleared; newest
            // ends as post 11.
            newest = store().addPost(i == 1 ? bea : ann, "feed " + i, key + "feed", key + "second");
            if (i == 1) newest.media.clear();
        }
        activity = open(UserFeedActivity.class, new Intent().putExtra("Strhastag", key + "feed")
                .putExtra("extra_hashtag_id", newest.tags.get(0).id));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rc_follow_followers);
        // Newest first, so row 0 holds 'feed 11' and, once paged, row 10 holds 'feed 1', bea's
        // post without photos.
        waitFor(list, 10);
        assertEquals("feed 11", text(row(list, 0), R.id.tv_exposure_detail));
        feedRowWorks(activity, list, newest, me);
        scrollDown(list);
        waitFor(list, 12);
        // The header of a row shown again for a post without photos leads to that post's author.
        row(list, 10).findViewById(R.id.layout_header).performClick();
        assertEquals(bea.id, shadowOf(activity).getNextStartedActivity().getIntExtra("UserId", 0));
    }

    @Test
    public void collectionFeedPagesOnAfterAFailedPageAndStaysWhereItWas() {
        for (int i = 0; i < 12; i++) store().addPost(ann, "feed " + i, key + "feed");
        RecyclerView list = (RecyclerView) failNextPage(UserFeedActivity.class, new Intent().putExtra("Strhastag", key + "feed")
                .putExtra("extra_hashtag_id", store().tag(key + "feed", false).id), R.id.rc_follow_followers, 12).findViewById(R.id.rc_follow_followers);
        // After the failed page and its recovery, the list has not jumped back to its first row.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void emptyCollectionFeedAndUnknownAlbumShowNoRows() {
        // Both screens get the same intent, whose hashtag name no post uses.
        Intent none = new Intent().putExtra("Strhastag", key + "none").putExtra("extra_hashtag_id", 999999);
        activity = open(UserFeedActivity.class, none);
        JobTestSupport.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_follow_followers)).getAdapter().getItemCount());
        activity = open(AlbumActivity.class, none);
        JobTestSupport.settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rc_universal)).getAdapter().getItemCount());
        // With no album data, the follow button stays hidden.
        assertFalse(activity.findViewById(R.id.tv_album_follow).isShown());
    }

    /**
     * A feed row as the home feed has it: like, lightbox (which leaves the like alone), comments,
     * flag, share; its header opens the author's profile and its tags the album of their hashtag's id.
     */
    static void feedRowWorks(Activity host, RecyclerView list, Store.Post post, Store.User me) {
        row(list, 0).findViewById(R.id.iv_exposure_like).performClick();
        // The count and the stored like must both change, and the icon must switch to its active
        // drawable.
        waitUntil(() -> post.likes.contains(me.id) && text(row(list, 0), R.id.tv_exposure_enlights).equals("1"));
        assertEquals(R.drawable.ic_like_active, shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_exposure_like)).getDrawable()).getCreatedFromResId());
        row(list, 0).findViewById(R.id.tv_light_box).performClick();
        waitUntil(() -> post.lightbox.contains(me.id) && row(list, 0).findViewById(R.id.iv_exposure_like).isShown());
        // Adding to the lightbox must leave the like count at 1.
        assertEquals("1", text(row(list, 0), R.id.tv_exposure_enlights));

        row(list, 0).findViewById(R.id.layout_comments).performClick();
        Intent comments = shadowOf(host).getNextStartedActivity();
        assertEquals(post.id, comments.getIntExtra("PostId", 0));
        Activity commenting = open(CommentActivity.class, comments);
        JobTestSupport.settle();
        ((EditText) commenting.findViewById(R.id.et_comment)).setText("Nice light");
        commenting.findViewById(R.id.tv_send).performClick();
        // The comment is sent from a separate CommentActivity, and the feed row's comment count
        // must follow.
        waitUntil(() -> post.comments.size() == 1 && text(row(list, 0), R.id.tv_exposure_comments).equals("1"));

        row(list, 0).findViewById(R.id.iv_exposure_flag).performClick();
        // The fourth reason in the flag dialog is chosen; a flag record for this post and user
        // must then appear in the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_reason4).performClick();
        waitUntil(() -> store().flags.stream().anyMatch(f -> f.postId == post.id && f.userId == me.id));

        row(list, 0).findViewById(R.id.iv_exposure_share).performClick();
        JobTestSupport.idle();
        listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0); // Facebook, not installed here
        assertEquals("market://details?id=com.facebook.katana", shadowOf(host).getNextStartedActivity().getDataString());

        row(list, 0).findViewById(R.id.layout_header).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        screen(UserProfileActivity.class, profile);
        assertEquals(post.userId, profile.getIntExtra("UserId", 0));
        ((ViewGroup) row(list, 0).findViewById(R.id.layout_exposure_tags)).getChildAt(1).performClick();
        Intent album = shadowOf(host).getNextStartedActivity();
        assertEquals(post.tags.get(1).name, album.getStringExtra("Strhastag"));
        assertEquals(post.tags.get(1).id, album.getIntExtra("extra_hashtag_id", 0));
    }

    // Helpers, shared with ProfileJobsTest

    /** What a phone has: storage and location granted, a signed package, a chat service to bind. */
    static void phone() {
        // Storage and location permissions are granted on the shadow application before any screen
        // asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
        JobTestSupport.asOnAPhone();
    }

    /** Opens the screen offline and taps its snackbar's retry once online: rows come, the progress bar goes. */
    static void retriedAfterOfflineStart(Class<? extends Activity> screen, Intent intent, int listId) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity shown = open(screen, intent);
        // The network returns right after the screen opens offline, so the snackbar's retry finds
        // it online.
        shadowOf(cm).setActiveNetworkInfo(online);
        waitUntil(() -> shown.findViewById(R.id.snackbar_action) != null);
        shown.findViewById(R.id.snackbar_action).performClick();
        waitFor((RecyclerView) shown.findViewById(listId), -1);
        // After the retry's rows arrive, the progress bar must be hidden.
        assertFalse(shown.findViewById(R.id.progressbar).isShown());
    }

    /**
     * Opens the screen, pausing and resuming it while the server holds its first page back, and
     * fails the page after: the load-more footer goes. With the server back, scrolling up and down
     * again brings that page.
     */
    static Activity failNextPage(Class<? extends Activity> screen, Intent intent, int listId, int rows) {
        open(screen, intent); // a warm phone: the page held back below does not run into Volley's timeout
        Activity shown;
        synchronized (store()) {
            // Built, paused and resumed inside the lock, and the observer is registered before the
            // lock is released, so it sees the first page arrive.
            shown = Robolectric.buildActivity(screen, intent).setup().pause().resume().get();
            RecyclerView.Adapter<?> adapter = ((RecyclerView) shown.findViewById(listId)).getAdapter();
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // At 10 rows the first page is in; the server goes down so the next page
                    // fails, and the observer removes itself so this happens once.
                    if (adapter.getItemCount() == 10) {
                        JobTestSupport.server().down = true;
                        adapter.unregisterAdapterDataObserver(this);
                    }
                }
            });
        }
        RecyclerView list = (RecyclerView) shown.findViewById(listId);
        try {
            scrollDown(waitFor(list, 10));
            JobTestSupport.settle();
            assertFalse(shown.findViewById(R.id.progress_load_more).isShown());
        } finally {
            JobTestSupport.server().down = false;
        }
        // Scrolling to the top and back down sends the failed page again, now with the server up.
        list.scrollBy(0, -100000);
        scrollDown(list);
        waitFor(list, rows);
        return shown;
    }

    static void screen(Class<? extends Activity> screen, Intent intent) {
        // Compares class names, since the intent holds a component, not a Class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The dashboard's search tab with its photographers (0) or collections (1) tab shown, opened
     * again after the chat and profile tabs, so its view is made anew.
     */
    private View searchTab(int tab) {
        activity = open(DashboardActivity.class, new Intent());
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewPager_dashboard);
        // Each switch skips the smooth scroll and idles, so every page's fragment transaction runs
        // before the next.
        for (int index : new int[]{1, 4, 5, 1}) {
            tabs.setCurrentItem(index, false);
            JobTestSupport.idle();
        }
        JobTestSupport.settle();
        return page((ViewPager) activity.findViewById(R.id.viewPager_search), tab);
    }

    /** The page the pager holds: after a view is made anew, the one its saved state brought back. */
    static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        JobTestSupport.idle();
        // For an index the pager already holds, instantiateItem hands back the fragment in place,
        // not a new one.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /**
     * Only sets the text; the caller waits for the rows.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    /** Waits until the list holds that many rows (any number above none when rows is -1). */
    static RecyclerView waitFor(RecyclerView list, int rows) {
        // The exact count must be reached; a count that passes the target never satisfies the
        // wait.
        waitUntil(() -> rows < 0 ? list.getAdapter().getItemCount() > 0 : list.getAdapter().getItemCount() == rows);
        JobTestSupport.idle();
        return list;
    }

    static View row(RecyclerView list, int position) {
        // The row is scrolled into view and laid out first; a row with no view holder makes this
        // throw a NullPointerException.
        list.scrollToPosition(position);
        JobTestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void scrollDown(RecyclerView list) {
        // 100000 pixels is used to reach the end of the list in one scroll.
        list.scrollBy(0, 100000);
        JobTestSupport.idle();
    }

    /** Scrolls to the end while the server is down: the next page fails and its footer goes. */
    static void failNextPage(RecyclerView list, View footer) {
        JobTestSupport.server().down = true;
        try {
            scrollDown(list);
            waitUntil(() -> !footer.isShown());
        } finally {
            JobTestSupport.server().down = false;
        }
        // Moving 200 pixels back up leaves the end, so a later scrollDown moves the list again.
        list.scrollBy(0, -200);
    }

    /** Scrolls to the end, and the screen pauses and resumes before the next page can come. */
    static void scrollDownThroughAPause(Activity host, RecyclerView list) {
        list.scrollBy(0, 100000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
    }

    static void shows(TextView view, String text) {
        waitUntil(() -> view.isShown() && view.getText().toString().equals(text));
    }

    private static ListView listIn(View view) {
        // Depth-first; returns the first ListView found, or null when the tree has none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent click(View view) {
        // performClick is true only when a click listener ran, so a view nobody listens to fails
        // here.
        assertTrue(view.performClick());
        JobTestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
