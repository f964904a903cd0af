/*
 * Robolectric tests that drive the dashboard's feed tab and the screens a post opens, with data
 * seeded into the Store that JobTestSupport supplies. Most tests add users and posts to the store,
 * start DashboardActivity through launch or openFeed, and reach rows through items() and row().
 * They tap views, wait with waitUntil, idle or settle, and then check both the views and the
 * store's lists (likes, lightbox, flags, comments). pull() fires a refresh through the layout's
 * listener, next() and start() turn the last requested Intent into a running screen, and snack()
 * and menu() search the window view trees. The server's down flag and a cleared post list are put
 * back in finally blocks.
 */
package com.mirerex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.activities.AlbumActivity;
import com.mirerex.activities.CommentActivity;
import com.mirerex.activities.DashboardActivity;
import com.mirerex.activities.EnlightsActivity;
import com.mirerex.activities.GalleryViewActivity;
import com.mirerex.activities.InAppNotificationActivity;
import com.mirerex.activities.LoginActivity;
import com.mirerex.activities.PostDetailActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.activities.ZoomViewActivity;
import com.mirerex.adapters.HomeAdapter;
import com.mirerex.models.ExposureListModel;
import com.mirerex.server.Store;
import com.mirerex.zoomview.ZoomableDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.mirerex.JobTestSupport.idle;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the dashboard's feed tab (HomeFragment) and the screens a post opens, run against
 * the server stand-in holding posts of several users.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {

    static {
        // Runs when the class loads, so the server is in place before any setUp. Later calls to
        // the same method return the object whose down flag the tests switch on and off.
        JobTestSupport.server();
    }

    /**
     * The Robolectric application, used for resources, system services, the started-activity queue
     * and package or permission shadows.
     */
    private Application app;
    /**
     * The data the server answers from. Tests add posts, likes and comments here and read back
     * what the app sent.
     */
    private Store store;
    /**
     * me is signed in and acts in every test. ann and bob are other users who author or like
     * posts.
     */
    private Store.User me, ann, bob;
    /**
     * Per-test prefix from System.nanoTime, so each setUp adds users, emails and hashtags that do
     * not collide with ones already in the store.
     */
    private String n;
    /**
     * Set by launch(). Several tests also read the snackbar or the view pager from it.
     */
    private DashboardActivity dash;
    /**
     * The feed tab's RecyclerView. Its parent is the SwipeRefreshLayout and its grandparent is the
     * frame holding tv_no_data.
     */
    private RecyclerView feed;

    @Before
    public void setUp() {
        // Each test starts with three fresh users; only me is signed in.
        app = RuntimeEnvironment.getApplication();
        store = JobTestSupport.store();
        // For example n = "u123" gives the usernames "u123me", "u123ann" and "u123bob".
        n = "u" + System.nanoTime();
        me = JobTestSupport.signIn(store.addUser(n + "me", n + "me@x.test", "secret1"));
        ann = store.addUser(n + "ann", n + "ann@x.test", "secret1");
        bob = store.addUser(n + "bob", n + "bob@x.test", "secret1");
        // Switches the environment to phone mode before anything is launched, so layouts measure
        // as on a phone.
        JobTestSupport.asOnAPhone();
    }

    // Job 1: newest first, single and album rows, pull to refresh, next pages at the bottom.
    @Test
    public void feedListsNewestFirstRefreshesAndPages() {
        // Ten plain posts alternating authors, plus the four below, so the feed spans more than
        // one page of ten.
        for (int i = 0; i < 10; i++) store.addPost(i % 2 == 0 ? ann : bob, "post " + i);
        Store.Post wide = store.addPost(bob, "four shots", "wide" + n);
        wide.media.addAll(Arrays.asList(store.img("pano.png", 2000, 400), store.img("up-a.png", 480, 640), store.img("up-b.png", 480, 640)));
        Store.Post single = store.addPost(ann, "one shot");
        Store.Post album = store.addPost(bob, "three shots", "trip" + n);
        album.media.add(store.img("extra-a.png", 640, 480));
        album.media.add(store.img("extra-b.png", 480, 640));
        Store.Post pair = store.addPost(ann, "two shots", "pair" + n);
        pair.media.add(store.img("tall.png", 200, 400));
        openFeed();
        // The first response is one page of ten posts, though the store holds more.
        assertEquals(10, items().size());
        // Two album rows laid out together each size the tiles of their own photos.
        final RecyclerView twoGrid = row(pair).findViewById(R.id.recycler_view), threeGrid = row(album).findViewById(R.id.recycler_view);
        // Each album row fills its inner grid asynchronously, so the test waits for both counts
        // before measuring tiles.
        waitUntil(() -> twoGrid.getAdapter().getItemCount() == 2 && threeGrid.getAdapter().getItemCount() == 3);
        idle();
        // pair's added photo tall.png is 200x400, so its tile's width over height is 200/400 =
        // 0.5, within 0.05.
        assertEquals(0.5, twoGrid.getChildAt(1).getWidth() / (double) twoGrid.getChildAt(1).getHeight(), 0.05);
        assertEquals(4 / 3.0, threeGrid.getChildAt(2).getWidth() / (double) threeGrid.getChildAt(2).getHeight(), 0.05);
        // Of more photos than two rows hold, the album shows those that got a cell.
        final RecyclerView fourGrid = row(wide).findViewById(R.id.recycler_view);
        waitUntil(() -> fourGrid.getAdapter().getItemCount() > 0);
        // wide carries at least four photos but exactly three cells get filled.
        assertEquals(3, fourGrid.getAdapter().getItemCount());
        View r = row(single);
        assertEquals(ann.fullname, text(r, R.id.tv_exposure_name));
        assertEquals("one shot", text(r, R.id.tv_exposure_detail));
        // A single-photo row has an image request set on its SimpleDraweeView.
        assertNotNull(((SimpleDraweeView) r.findViewById(R.id.sdvPhoto)).getController());
        final RecyclerView grid = row(album).findViewById(R.id.recycler_view);
        // For a post with a hashtag, the header name field shows the tag and not the author.
        assertEquals("trip" + n, text(row(album), R.id.tv_exposure_name));
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        idle();
        // One column: every photo of the album shows and its first row spans the screen.
        for (int i = 0; i < 3; i++) assertTrue(grid.getChildAt(i).getWidth() > 0);
        // The second tile ends past the middle of the feed, so the tiles are not laid out as two
        // half-width columns.
        assertTrue(grid.getChildAt(1).getRight() > feed.getWidth() / 2);

        // Scrolling to the bottom loads the next pages until the server has no more.
        int total = store.posts.size();
        // The bound caps the scrolls at total/10 + 1. With total = 24, for example, that is three
        // tries: 10 → 20 → 24, and the size check stops early once everything is in.
        for (int i = 0; i <= total / 10 && items().size() < total; i++) {
            feed.scrollToPosition(items().size() - 1);
            JobTestSupport.settle();
        }
        assertEquals(total, items().size());
        // The feed order must match store.posts index by index, so no post is skipped or repeated
        // across pages.
        for (int i = 0; i < total; i++) assertEquals(store.posts.get(i).id, items().get(i).getPostId());
        feed.scrollToPosition(items().size() - 1);
        JobTestSupport.settle();
        // Scrolling to the end again once everything is loaded must not request or append another
        // page.
        assertEquals(total, items().size());

        // Pull to refresh starts again from the first page, with the new post on top.
        Store.Post fresh = store.addPost(bob, "just now");
        // The refresh gesture belongs to the feed's direct parent.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getParent();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        // A refresh replaces the list with a single first page of ten instead of appending to it.
        assertEquals(10, items().size());
        assertEquals(fresh.id, items().get(0).getPostId());
    }

    // A retry from the offline snackbar replaces the feed; a failed next page comes again; a
    // failure that arrives after the tab was let go is dropped.
    @Test
    public void retryReplacesFailedPageComesAgainLateFailureIsDropped() {
        while (store.posts.size() < 11) store.addPost(ann, "post");
        // The loop just before this line guarantees at least 11 posts, so a second page exists for
        // the load-more part.
        openFeed();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getParent();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the refresh takes the offline path and offers a retry on a
        // snackbar. The saved info is restored before the retry is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(swipe);
        shadowOf(cm).setActiveNetworkInfo(online);
        idle();
        dash.findViewById(R.id.snackbar_action).performClick();
        JobTestSupport.settle();
        // Ten and not twenty: the retried first page replaced the list rather than adding to it.
        assertEquals(10, items().size());

        // The load-more spinner is a sibling of the SwipeRefreshLayout inside the same parent.
        View more = ((View) swipe.getParent()).findViewById(R.id.progress_load_more);
        JobTestSupport.server().down = true;
        try {
            // A large scroll reaches the bottom and shows the spinner at once, before the failing
            // request returns.
            feed.scrollBy(0, 100000);
            assertEquals(View.VISIBLE, more.getVisibility());
            waitUntil(() -> more.getVisibility() == View.GONE);
            JobTestSupport.server().down = false;
            // Scrolling up and back down re-triggers the bottom check, so the failed page is
            // requested again now that the server answers.
            feed.scrollBy(0, -1000);
            feed.scrollBy(0, 100000);
            waitUntil(() -> items().size() > 10);

            JobTestSupport.server().down = true;
            // With the server down, a like and a refresh are both in flight and will fail.
            feed.getChildAt(0).findViewById(R.id.iv_exposure_like).performClick();
            pull(swipe);
            ((ViewPager) dash.findViewById(R.id.viewPager_dashboard)).setCurrentItem(3, false);
            // Switching the pager to item 3 takes the feed off the window before those failures
            // come back. settle lets them arrive, and the test passes only if nothing breaks when
            // they do.
            JobTestSupport.settle();
            assertFalse(feed.isAttachedToWindow());
        } finally {
            // Runs even when an assertion fails, so later tests find the server answering.
            JobTestSupport.server().down = false;
        }
    }

    // Job 2: like and unlike; lightbox mark and unmark leave the likes alone.
    @Test
    public void likeUnlikeAndLightbox() {
        final Store.Post p = store.addPost(ann, "like me");
        p.likes.add(bob.id);
        openFeed();
        tap(row(p), R.id.iv_exposure_like);
        // Waits until the server has the like and the item's isVisible flag is false again, and
        // only then reads the row.
        waitUntil(() -> p.likes.contains(me.id) && !item(p).isVisible);
        assertLikes(p, "2", R.drawable.ic_like_active);
        tap(row(p), R.id.iv_exposure_like);
        waitUntil(() -> !p.likes.contains(me.id) && !item(p).isVisible);
        assertLikes(p, "1", R.drawable.ic_like_inactive);

        tap(row(p), R.id.tv_light_box);
        waitUntil(() -> p.lightbox.contains(me.id) && !item(p).isVisible);
        // A lightbox mark shows as a yellow text color; the like count and icon stay at 1 and
        // inactive.
        assertEquals(app.getResources().getColor(R.color.color_yellow), ((TextView) row(p).findViewById(R.id.tv_light_box)).getCurrentTextColor());
        assertLikes(p, "1", R.drawable.ic_like_inactive);
        tap(row(p), R.id.tv_light_box);
        waitUntil(() -> !p.lightbox.contains(me.id) && !item(p).isVisible);
        assertEquals(app.getResources().getColor(R.color.color_grey), ((TextView) row(p).findViewById(R.id.tv_light_box)).getCurrentTextColor());
        assertLikes(p, "1", R.drawable.ic_like_inactive);
        // The store itself still holds only bob's like after the lightbox marks.
        assertEquals(1, p.likes.size());
    }

    // Job 3: every reason kind reaches the server; "Others" wants a text; one's own post is refused.
    @Test
    public void flagWithEachReasonAndNotOwnPost() {
        final Store.Post p = store.addPost(ann, "flag me");
        Store.Post mine = store.addPost(me, "mine");
        openFeed();
        // The latest dialog before the tap, so the identity check below shows no new dialog opened
        // for my own post.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(row(mine), R.id.iv_exposure_flag);
        assertEquals(app.getString(R.string.str_msg_cannot_flag), snack(dash));
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // The first four reasons are read from the dialog's own labels, so each expects exactly
        // one flag carrying that label's text.
        for (int id : new int[]{R.id.tv_dialog_reason1, R.id.tv_dialog_reason2, R.id.tv_dialog_reason3, R.id.tv_dialog_reason4}) {
            tap(row(p), R.id.iv_exposure_flag);
            Dialog d = ShadowDialog.getLatestDialog();
            final String reason = ((TextView) d.findViewById(id)).getText().toString();
            d.findViewById(id).performClick();
            // Each flag arrives once and the dialog closes, so the next loop round opens a new
            // one.
            waitUntil(() -> flags(p, reason) == 1);
            assertFalse(d.isShowing());
        }
        tap(row(p), R.id.iv_exposure_flag);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_dialog_reason5).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_other).getVisibility());
        // Submitting "Others" with an empty text sets an error on the field, keeps the dialog open
        // and sends nothing: the count stays at the four from the loop.
        d.findViewById(R.id.tv_dialog_sumbit).performClick();
        EditText reason = d.findViewById(R.id.et_dialog_reason);
        assertEquals(app.getString(R.string.str_msg_reason), String.valueOf(reason.getError()));
        assertTrue(d.isShowing());
        assertEquals(4, flags(p, null));
        reason.setText("Stolen photo");
        d.findViewById(R.id.tv_dialog_sumbit).performClick();
        waitUntil(() -> flags(p, "Stolen photo") == 1);
        // The typed reason makes the fifth flag from me on p.
        assertEquals(5, flags(p, null));
    }

    // Job 4: the comment screen lists, refuses an empty comment, adds one; the feed count follows.
    @Test
    public void commentsListAddAndFeedCount() {
        final Store.Post p = store.addPost(ann, "talk about it");
        Store.Comment c = new Store.Comment();
        c.userId = bob.id;
        c.text = "first!";
        c.created = "2026-01-01 10:00:00";
        p.comments.add(c);
        openFeed();
        // The row's count reflects the single stored comment.
        assertEquals("1", text(row(p), R.id.tv_exposure_comments));
        tap(row(p), R.id.iv_exposure_comment);
        // The comment tap only requests the screen; start() builds it from that Intent.
        CommentActivity screen = start(CommentActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rc_comment);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        assertEquals("first!", text(list.getChildAt(0), R.id.tv_message));

        // An empty send shows a snackbar and adds nothing to the store.
        screen.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.str_msg_enter_comment), snack(screen));
        assertEquals(1, p.comments.size());

        ((EditText) screen.findViewById(R.id.et_comment)).setText("Lovely light");
        // The added comment lands second in the list and in the store, and the input is cleared
        // after sending.
        screen.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Lovely light", p.comments.get(1).text);
        assertEquals("", ((EditText) screen.findViewById(R.id.et_comment)).getText().toString());
        // The feed's item count follows the new comment without a feed refresh, and the row then
        // shows "2".
        waitUntil(() -> item(p).getTotalComments() == 2);
        assertEquals("2", text(row(p), R.id.tv_exposure_comments));
    }

    // Job 4, continued: a retry after going offline shows the comments once, and a refresh still
    // loading when the screen pauses comes in once it is back.
    @Test
    public void commentsRetriedOrRefreshedOverAPauseShowOnce() {
        Store.Post p = store.addPost(ann, "talk again");
        Store.Comment c = new Store.Comment();
        c.userId = bob.id;
        c.text = "first!";
        c.created = "2026-01-01 10:00:00";
        p.comments.add(c);
        // Opened directly with the PostId extra, without the feed.
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class,
                new Intent(app, CommentActivity.class).putExtra("PostId", p.id)).setup();
        final RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.rc_comment);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The refresh runs offline and leaves a retry snackbar. Connectivity is back before the
        // retry is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.get().findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.get().findViewById(R.id.snackbar_action).performClick();
        JobTestSupport.settle();
        // Still one after the retry: the retried load did not leave the comment listed twice.
        assertEquals(1, list.getAdapter().getItemCount());

        // The same comment object is added again, so the server now returns two comments.
        p.comments.add(c);
        pull(swipe);
        // The pause and resume happen while the refresh is still loading, and its two comments
        // must still appear afterwards.
        screen.pause().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    // Job 5: the likes list of a post; a post without likes says so.
    @Test
    public void likesList() {
        Store.Post p = store.addPost(me, "liked");
        p.likes.add(ann.id);
        p.likes.add(bob.id);
        Store.Post none = store.addPost(me, "not liked");
        openFeed();
        // A post with no likes shows a snackbar and starts no screen.
        tap(row(none), R.id.layout_enlights);
        assertEquals(app.getString(R.string.str_msg_no_more_likes), snack(dash));
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(row(p), R.id.layout_enlights);
        EnlightsActivity screen = start(EnlightsActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rc_follow_followers);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        idle();
        List<String> names = new ArrayList<>();
        // Only laid-out children are read; both usernames must be among them, in any order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.tv_enlights_name));
        assertTrue(names.toString(), names.contains(ann.username) && names.contains(bob.username));
    }

    // Job 6: author's profile (also from a tagged post) or one's own tab, a hashtag's album, zoom, and the gallery.
    @Test
    public void profileHashtagAlbumZoomAndGallery() {
        Store.Post annPost = store.addPost(ann, "by ann");
        Store.Post tagged = store.addPost(ann, "tagged", "golden" + n);
        Store.Post mine = store.addPost(me, "by me");
        openFeed();
        tap(row(tagged), R.id.layout_header);
        // A tagged post's header still opens the author's profile, carrying ann's id as UserId.
        Intent profile = next(UserProfileActivity.class);
        assertEquals(ann.id, profile.getIntExtra("UserId", 0));
        tap(row(mine), R.id.layout_header);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Tapping my own post's header starts no screen and instead moves the dashboard pager to
        // page 5.
        assertEquals(5, ((ViewPager) dash.findViewById(R.id.viewPager_dashboard)).getCurrentItem());
        ((ViewPager) dash.findViewById(R.id.viewPager_dashboard)).setCurrentItem(0);
        // Returning to page 0 puts the feed back on screen for the taps below.
        idle();

        ((ViewGroup) row(tagged).findViewById(R.id.layout_exposure_tags)).getChildAt(0).performClick();
        // The first child of the tags layout opens the album for that hashtag; its id comes from
        // store.tag, and its grid lists the one post carrying the tag.
        AlbumActivity album = start(AlbumActivity.class);
        assertEquals(store.tag("golden" + n, false).id, album.getIntent().getIntExtra("extra_hashtag_id", 0));
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.rc_universal);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);

        tap(row(annPost), R.id.sdvPhoto);
        ZoomViewActivity zoom = start(ZoomViewActivity.class);
        // The zoom screen receives the post's first image URL as ZoomUrl and sets an image request
        // on its zoomable view.
        assertEquals(annPost.media.get(0).image, zoom.getIntent().getStringExtra("ZoomUrl"));
        assertNotNull(((ZoomableDraweeView) zoom.findViewById(R.id.iv_zoomview)).getController());

        // The author's photos open in the gallery.
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        // The profile is built from the Intent captured earlier. Its fragments come later, so the
        // test waits for the list and then takes the last PhotosFragment in it.
        waitUntil(() -> screen.getSupportFragmentManager().getFragments() != null);
        PhotosFragment photos = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof PhotosFragment) photos = (PhotosFragment) f;
        final RecyclerView pics = photos.getView().findViewById(R.id.rc_universal);
        // ann has two posts here, so her photos grid holds two, and the gallery pager opened from
        // the first has two pages.
        waitUntil(() -> pics.getAdapter().getItemCount() == 2);
        idle();
        pics.getChildAt(0).performClick();
        GalleryViewActivity gallery = start(GalleryViewActivity.class);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.vp_galleryview)).getAdapter().getCount());
    }

    // Job 7: Twitter runs to the share intent with the downloaded image; Facebook to its login.
    @Test
    public void shareOnTwitterAndFacebook() throws Exception {
        // Storage permissions are granted and both apps are registered as installed, so sharing
        // takes the download-and-send path instead of a fallback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String pkg : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Store.Post p = store.addPost(ann, "share me");
        openFeed();
        tap(row(p), R.id.iv_exposure_share);
        menu("Twitter");
        // The share is asynchronous, so the test polls for the started Intent.
        Intent send = waitStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM points to a file on disk that the test reads back.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] png = Files.readAllBytes(image.toPath());
        // Bytes 1 to 3 of a PNG file spell "PNG" in its signature, which shows a real image was
        // downloaded and written.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');

        tap(row(p), R.id.iv_exposure_share);
        menu("Facebook");
        Intent login = waitStarted();
        // The Facebook item starts the Facebook SDK's login activity instead of a send Intent.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
    }

    // Job 8: a like notification opens the post; its lightbox leaves the likes alone.
    @Test
    public void postDetailFromLikeNotification() {
        final Store.Post p = store.addPost(me, "liked by ann");
        p.likes.add(ann.id);
        // Adds one notification for me about ann's like on p.
        store.note(me.id, 1, ann.username + " liked your post.", me.id, p.id, 0);
        InAppNotificationActivity notes = Robolectric.buildActivity(InAppNotificationActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notes.findViewById(R.id.rc_follow_followers);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        list.getChildAt(0).findViewById(R.id.layout_notification_item).performClick();
        PostDetailActivity detail = start(PostDetailActivity.class);
        final RecyclerView one = (RecyclerView) detail.findViewById(R.id.rc_follow_followers);
        // The detail screen lists the one post with its single like.
        waitUntil(() -> one.getAdapter().getItemCount() == 1);
        idle();
        assertEquals("liked by ann", text(one.getChildAt(0), R.id.tv_exposure_detail));
        assertEquals("1", text(one.getChildAt(0), R.id.tv_exposure_enlights));
        tap(one.getChildAt(0), R.id.tv_light_box);
        waitUntil(() -> p.lightbox.contains(me.id));
        JobTestSupport.settle();
        // After the lightbox mark and settle, the like count still reads 1.
        assertEquals("1", text(one.getChildAt(0), R.id.tv_exposure_enlights));
    }

    // The paths the feed rests on: offline, an expired session, an empty feed.
    @Test
    public void offlineThenRefreshOnline() {
        store.addPost(ann, "waiting");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The dashboard starts with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        // The offline message fills the no-data text and the list stays empty.
        assertEquals(app.getString(R.string.str_msg_internet_error), noData().getText().toString());
        assertEquals(0, items().size());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, a pull loads posts and hides the no-data text.
        pull((SwipeRefreshLayout) feed.getParent());
        waitUntil(() -> items().size() > 0);
        assertEquals(View.GONE, noData().getVisibility());
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        // Stores a token the server rejects as expired before launch.
        JobTestSupport.prefs().edit().putString("ACCESS_TOKEN", "expired").apply();
        launch();
        JobTestSupport.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens LoginActivity and removes the stored token.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(JobTestSupport.prefs().contains("ACCESS_TOKEN"));
    }

    @Test
    public void emptyFeedSaysNoPosts() {
        // The whole post list is cleared so the server returns none, and restored in finally so
        // later tests find their data.
        List<Store.Post> kept = new ArrayList<>(store.posts);
        store.posts.clear();
        try {
            launch();
            waitUntil(() -> noData().getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.str_msg_no_post_found), noData().getText().toString());
        } finally {
            store.posts.addAll(kept);
        }
    }

    // Helpers

    private void launch() {
        // setup() takes the dashboard through create, start and resume. launch does not wait for
        // data.
        dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        feed = (RecyclerView) dash.findViewById(R.id.rc_exposure);
    }

    /**
     * Waits for the first page and its layout, then clears the started-activity queue, so next()
     * and getNextStartedActivity see only what later taps request.
     */
    private void openFeed() {
        launch();
        waitUntil(() -> items().size() > 0);
        idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The feed tab's no-data text, beside the list in the tab's frame. */
    private TextView noData() {
        // Climbs from the feed to the SwipeRefreshLayout and then to the frame holding tv_no_data.
        return (TextView) ((View) feed.getParent().getParent()).findViewById(R.id.tv_no_data);
    }

    private List<ExposureListModel.PostInfo> items() {
        // Returns the adapter's own mFeedList, so waitUntil sees pages as they are added or
        // replaced.
        return ((HomeAdapter) feed.getAdapter()).mFeedList;
    }

    private ExposureListModel.PostInfo item(Store.Post p) {
        // Matches by post id and throws AssertionError when the post is not loaded.
        for (ExposureListModel.PostInfo i : items()) if (i.getPostId() == p.id) return i;
        throw new AssertionError("post " + p.id + " not in the feed");
    }

    /** The post's row, scrolled into view. */
    private View row(Store.Post p) {
        int pos = items().indexOf(item(p));
        // A row exists only once laid out. idle runs the scroll's layout, and the holder is null
        // if the position still has no view.
        feed.scrollToPosition(pos);
        idle();
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(pos);
        assertNotNull("row of post " + p.id, holder);
        return holder.itemView;
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        // idle after the click runs the work the click posts to the main looper.
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertLikes(Store.Post p, String count, int icon) {
        View r = row(p);
        assertEquals(count, text(r, R.id.tv_exposure_enlights));
        // Compares the resource id the drawable was inflated from, not the image itself.
        assertEquals(icon, shadowOf(((ImageView) r.findViewById(R.id.iv_exposure_like)).getDrawable()).getCreatedFromResId());
    }

    /** How many flags the post has from me, with that reason (null: any). */
    private int flags(Store.Post p, String reason) {
        // Holds the lock on store while walking store.flags, and waitUntil calls this repeatedly.
        // With reason null it counts all of my flags on p: 4 after the four-reason loop.
        synchronized (store) {
            int count = 0;
            for (Store.Flag f : store.flags) if (f.postId == p.id && f.userId == me.id && (reason == null || reason.equals(f.reason))) count++;
            return count;
        }
    }

    private static void pull(SwipeRefreshLayout swipe) {
        try {
            // The private mListener field is read by reflection, so onRefresh can be called
            // without a drag gesture.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // Sets the refreshing state first, as a drag would, so waiting for isRefreshing to
            // turn false reflects the load finishing.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Reflection errors are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The screen the last tap asked for, started as the phone would. */
    private <T extends Activity> T start(Class<T> cls) {
        // setup() runs create, start and resume on the Intent that next() checked.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    private Intent next(Class<?> cls) {
        // Takes the oldest queued start and removes it from the queue, then checks it targets cls.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent waitStarted() {
        // A one-element array lets the lambda store the Intent: getNextStartedActivity removes it
        // from the queue, so the first non-null result must be kept.
        final Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The latest snackbar's text on the screen. */
    private static String snack(Activity activity) {
        // idle first lets a just-posted snackbar attach. The last match in depth-first order is
        // returned, and the call fails when there is none.
        idle();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        if (found.isEmpty()) fail("no snackbar");
        return found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View v, List<TextView> found) {
        // Walks the whole tree depth-first and gathers every snackbar text view.
        if (v.getId() == R.id.snackbar_text) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Picks the item of the popup menu on screen, as a tap on it does. */
    @SuppressWarnings("unchecked")
    private static void menu(String title) throws Exception {
        idle();
        // Reads WindowManagerGlobal's private list of window root views by reflection; the popup
        // menu lives in its own window, outside the activity's tree.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Copied so the loop walks a fixed snapshot.
        List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        // Starts from the last root added and moves back, skipping roots with no ListView.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = listIn(roots.get(r));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A MenuItem's title is a CharSequence, so contentEquals compares it as text.
                if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                    // performItemClick with a freshly made row view calls the list's item listener
                    // as a tap would.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        // Reached only when no root's list holds an item with that title.
        fail("no menu item " + title);
    }

    private static ListView listIn(View v) {
        // Depth-first; returns the first ListView found, or null if the tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
