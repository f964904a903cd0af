/*
 * Drives the dashboard's challenges and magazine tabs through Robolectric, along with the contest
 * detail, gallery, magazine and comment screens. Each test signs in a new reader. Contests and
 * magazines added by the helpers are recorded and taken back out of the Store in tearDown, so the
 * seeded data other tests read stays the same. A tab is shown by building the dashboard after
 * asOnAPhone and moving its pager, and rows are read through row, which scrolls and idles until a
 * holder exists. Server failures come from setting server().down, and offline from clearing the
 * active network info. Each is undone after use.
 */
package com.mirerex.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.models.ContestModel;
import com.mirerex.models.ContestPhotosModel;
import com.mirerex.models.MagazineImageModel;
import com.mirerex.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.mirerex.JobTestSupport.idle;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contests and magazines, from the dashboard's challenges and magazine tabs (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class ContestMagazineJobsTest {

    static {
        JobTestSupport.server();
    }

    /**
     * Static, so each setUp gets a new reader number across the tests of this class.
     */
    private static int users;
    private Application app;
    private Store.User me;
    private DashboardActivity dashboard;
    /**
     * Only what this test added; tearDown removes exactly these.
     */
    private final List<Store.Contest> addedContests = new ArrayList<>();
    private final List<Store.Magazine> addedMagazines = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        int n = ++users;
        // The signed-in user, used for like membership and the comment author's name.
        me = JobTestSupport.signIn(store().addUser("reader" + n, "reader" + n + "@example.com", "secret1"));
    }

    @After
    public void tearDown() {
        // The Store is changed under its own monitor, here and in addContest and addMagazine.
        synchronized (store()) {
            store().contests.removeAll(addedContests);
            store().magazines.removeAll(addedMagazines);
        }
    }

    @Test
    public void contestsListDrawsOpenClosedAndWonPagesRefreshesAndOpensDetail() {
        // Ten contests with ids 100 to 109 are appended after the seeded ones, so there is more
        // than one page. The first page shows ten rows.
        for (int i = 0; i < 10; i++) addContest(store().contests.size(), 100 + i, "Extra " + i);
        View tab = tab(3);
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.rc_universal);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // The seeded contests come first: an open one, an expired one, and a finished one with a
        // winner.
        View open = row(list, 0), closed = row(list, 1);
        assertEquals("GOLDEN HOUR", text(open, R.id.tv_challenges_title));
        assertEquals("2 photos", text(open, R.id.tv_challenges_photo));
        assertEquals("12 days left", text(open, R.id.tv_challenges_detail_left));
        assertEquals("A new lens", text(open, R.id.tv_challenges_prize));
        assertEquals(View.GONE, open.findViewById(R.id.iv_expire).getVisibility());
        assertEquals("Expired", text(closed, R.id.tv_challenges_detail_left));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.iv_expire).getVisibility());
        View won = row(list, 2);
        assertEquals(View.VISIBLE, won.findViewById(R.id.layout_winner).getVisibility());
        assertEquals("Lena Hart", text(won, R.id.tv_winner_name));

        // Finished contests open nothing; the winner's name opens the winner's profile.
        won.performClick();
        // Taps on finished or expired rows start no screen.
        row(list, 1).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        won.findViewById(R.id.tv_winner_name).performClick();
        // The winner's name opens the profile of user 1.
        assertEquals(1, started(dashboard, UserProfileActivity.class).getIntExtra("UserId", 0));

        list.scrollBy(0, 20000);
        // Scrolling to the end loads the next page. With the three seeded contests and the ten
        // added, the list reaches 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        // A pull to refresh starts again from the first page, with what the server has now.
        addContest(0, 200, "Night Sky");
        pullToRefresh(tab);
        // After the refresh the list has only the first page's ten rows, with the new contest on
        // top and its title in capitals.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && "NIGHT SKY".equals(text(row(list, 0), R.id.tv_challenges_title)));

        // The insert at index 0 moved contest 1 down to row 1, and the detail intent carries both
        // its id and that position.
        row(list, 1).performClick();
        Intent detail = started(dashboard, ContestDetailActivity.class);
        assertEquals(1, ((ContestModel.ContestsInfo) detail.getSerializableExtra("ContestDetail")).getContestId());
        assertEquals(1, detail.getIntExtra("Position", -1));
    }

    @Test
    public void contestsLoadThoughPausedRetryReplacesAndAFailedPageComesAgain() {
        for (int i = 0; i < 10; i++) addContest(store().contests.size(), 100 + i, "Extra " + i);
        // Three seeded contests plus ten added make 13 rows once every page is in.
        pagingRecovers(3, R.id.rc_universal, 13);
    }

    @Test
    public void contestDetailShowsTheContestItsPhotosAndOpensTheGallery() {
        RecyclerView list = (RecyclerView) tab(3).findViewById(R.id.rc_universal);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).performClick();
        ContestDetailActivity detail = Robolectric.buildActivity(ContestDetailActivity.class,
                started(dashboard, ContestDetailActivity.class)).setup().get();
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rc_challenge_detail);
        // The header, one tile per photo and the submit row.
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);

        // The screen's head, prize and days-left come from the first contest, GOLDEN HOUR.
        assertEquals("GOLDEN HOUR", text(detail, R.id.tv_challenge_detail_head));
        assertEquals("A new lens", text(detail, R.id.tv_challenge_detail_prize));
        assertEquals("12 days left", text(detail, R.id.tv_challenges_detail_left));
        View header = row(grid, 0);
        assertEquals("LIGHT AT THE END OF THE DAY", text(header, R.id.tv_challenge_detail_title));
        assertEquals("Show us the warm light just before sunset.", text(header, R.id.tv_challenge_detail));
        assertEquals("2 photos", text(header, R.id.tv_challenge_detail_count));
        View submit = row(grid, 3).findViewById(R.id.tv_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        // The submit row must be at least 48 dp tall. At density 1.0 that is 48 px.
        assertTrue(submit.getHeight() >= 48 * app.getResources().getDisplayMetrics().density);

        // Row 2 is the second photo, because row 0 is the header, so the gallery opens at position
        // 1.
        row(grid, 2).findViewById(R.id.iv_challenge_detail_photos).performClick();
        Intent zoom = started(detail, GalleryViewActivity.class);
        ArrayList<ContestPhotosModel> photos = zoom.getParcelableArrayListExtra("ZoomPagerImageList");
        assertEquals(2, photos.size());
        assertEquals(1, zoom.getIntExtra("Position", -1));
        assertTrue(photos.get(1).getImage().endsWith("/images/contest-1-b.png"));
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, zoom).setup().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.vp_galleryview)).getCurrentItem());
    }

    @Test
    public void contestDetailShowsEachPhotoOfALargeContest() {
        // This contest is the first one the test adds, so addedContests.get(0) below is it.
        addContest(0, 300, "Crowds");
        // Twenty landscape photos of 200×100, then two upright ones of 100×200.
        for (int i = 0; i < 22; i++) addedContests.get(0).photos.add(store().img("crowd-" + i + ".png", i < 20 ? 200 : 100, i < 20 ? 100 : 200));
        // Opened as from a notification, with only the contest id as a string.
        ContestDetailActivity detail = Robolectric.buildActivity(ContestDetailActivity.class,
                new Intent(app, ContestDetailActivity.class).putExtra("fromInAppNotification", true).putExtra("ContestId", "300")).setup().get();
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rc_challenge_detail);
        // 24 is the header, 22 photos and the submit row. Row 22 is photo 21, which is 100×200, so
        // its aspect ratio is 100 / 200 = 0.5.
        waitUntil(() -> grid.getAdapter().getItemCount() == 24);
        // The last tiles show their own upright photos, as the zoom they open does.
        assertEquals(0.5f, ((SimpleDraweeView) row(grid, 22).findViewById(R.id.iv_challenge_detail_photos)).getAspectRatio(), 0.01f);
    }

    @Test
    public void magazinesListShowsCoversAndZonesPagesAndOpensDetail() {
        // Ten magazines with ids 100 to 109, appended after the seeded ones, so the first page is
        // full.
        for (int i = 0; i < 10; i++) addMagazine(100 + i, "Issue " + i);
        RecyclerView list = (RecyclerView) tab(2).findViewById(R.id.rc_magazine);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        View first = row(list, 0), second = row(list, 1);
        assertEquals("Morning Markets", text(first, R.id.tv_magazine_title));
        assertEquals("TRAVEL", text(first, R.id.tv_magazine_zone));
        // Each zone label takes its background from the magazine's colour, and the cover view
        // keeps a 0.75 aspect ratio.
        assertEquals(Color.parseColor("#E57373"), ((ColorDrawable) first.findViewById(R.id.tv_magazine_zone).getBackground()).getColor());
        assertEquals(0.75f, ((SimpleDraweeView) first.findViewById(R.id.iv_magazine)).getAspectRatio(), 0.001f);
        assertEquals("PEOPLE", text(second, R.id.tv_magazine_zone));
        assertEquals(Color.parseColor("#64B5F6"), ((ColorDrawable) second.findViewById(R.id.tv_magazine_zone).getBackground()).getColor());

        list.scrollBy(0, 20000);
        // The next page brings the list to twelve rows, the ten added plus the Store's existing
        // ones.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        row(list, 0).findViewById(R.id.iv_magazine).performClick();
        // The magazine id travels as the string "1".
        assertEquals("1", started(dashboard, FeatureActivity.class).getStringExtra("MagazineId"));
    }

    @Test
    public void magazinesLoadThoughPausedRetryReplacesAndAFailedPageComesAgain() {
        for (int i = 0; i < 10; i++) addMagazine(100 + i, "Issue " + i);
        pagingRecovers(2, R.id.rc_magazine, 12);
    }

    @Test
    public void magazineDetailShowsArticleImagesLikesAndShares() throws Exception {
        Store.Magazine markets = store().magazines.get(0);
        String seeded = markets.description;
        String inline = store().url("magazine-1-inline.png");
        // An inline image is appended for this test only. The finally block restores the seeded
        // text once the screen has loaded, so other tests see the original.
        markets.description = seeded + "<img src=\"" + inline + "\"/>";
        FeatureActivity feature;
        try {
            feature = feature("1");
        } finally {
            markets.description = seeded;
        }
        assertEquals("Morning Markets", text(feature, R.id.tv_feature_detail_title));
        assertEquals("Travel", text(feature, R.id.tv_feature_detail_zone));
        // The description reaches the WebView through loadDataWithBaseURL, with the image tag as
        // written.
        String page = shadowOf((WebView) feature.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p>A walk through the markets at dawn.</p><img src=\"" + inline + "\"/>"));

        int likes = markets.likes.size();
        TextView like = (TextView) feature.findViewById(R.id.tv_feature_like);
        assertEquals(String.valueOf(likes), like.getText().toString());
        // Each tap toggles this reader's like in the Store, and the count shown follows it, up by
        // one and back again.
        like.performClick();
        waitUntil(() -> like.getText().toString().equals(String.valueOf(likes + 1)));
        assertTrue(markets.likes.contains(me.id));
        like.performClick();
        waitUntil(() -> like.getText().toString().equals(String.valueOf(likes)));
        assertTrue(!markets.likes.contains(me.id));
        // With the server down, a like gives the server-error snackbar and leaves no progress
        // dialog behind.
        JobTestSupport.server().down = true;
        try {
            like.performClick();
            waitUntil(() -> app.getString(R.string.str_msg_server_error).equals(snackbar(feature)));
            assertTrue(!feature.isProgressDialogVisible());
        } finally {
            JobTestSupport.server().down = false;
        }

        ViewPager pager = (ViewPager) feature.findViewById(R.id.viewpager_feature);
        // Page 1 of the image pager opens the gallery at position 1.
        pager.getChildAt(1).performClick();
        Intent zoom = started(feature, GalleryViewActivity.class);
        ArrayList<MagazineImageModel> images = zoom.getParcelableArrayListExtra("ZoomPagerImageList");
        assertEquals(1, zoom.getIntExtra("Position", -1));
        assertTrue(images.get(1).getImage().endsWith("/images/magazine-1-b.png"));

        // Share on Twitter as on the feed: the first image goes to the Twitter app with the title.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        feature.findViewById(R.id.iv_feature_share).performClick();
        idle();
        // The share menu shows as a popup in its own window. Item 1 is the one tapped.
        ListView menu = popupList();
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        Intent[] shared = new Intent[1];
        // A one-element array lets the lambda store the intent it finds. The wait polls until the
        // share starts an activity.
        waitUntil(() -> (shared[0] = shadowOf(feature).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("com.twitter.android", shared[0].getPackage());
        assertEquals("Morning Markets", shared[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void magazineCommentsListAddEmptyCheckAndCountOnDetail() {
        // A magazine with no comments, so counts start at 0.
        Store.Magazine quiet = addMagazine(300, "Quiet Streets");
        FeatureActivity feature = feature("300");
        TextView count = (TextView) feature.findViewById(R.id.tv_feature_comment);
        assertEquals("0", count.getText().toString());
        count.performClick();
        Intent open = started(feature, MagazineCommentActivity.class);
        assertEquals("300", open.getStringExtra("PostId"));

        MagazineCommentActivity comments = Robolectric.buildActivity(MagazineCommentActivity.class, open).setup().get();
        waitUntil(() -> "No comments yet.".equals(text(comments, R.id.tv_no_data)));
        TextView input = (TextView) comments.findViewById(R.id.et_comment);
        // A comment of spaces only is refused with a snackbar, and the Store gets nothing.
        input.setText("   ");
        comments.findViewById(R.id.tv_send).performClick();
        idle();
        assertEquals("Please enter a comment.", snackbar(comments));
        assertTrue(quiet.comments.isEmpty());
        input.setText("Lovely light");
        comments.findViewById(R.id.tv_send).performClick();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.rc_comment);
        // After a send the list has the one comment, the input is cleared and the empty label is
        // hidden. The detail screen's count also shows 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, comments.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("Lovely light", quiet.comments.get(0).text);
        assertEquals("1", count.getText().toString());

        // A new comment screen from the same intent loads the comment from the server.
        MagazineCommentActivity again = Robolectric.buildActivity(MagazineCommentActivity.class, open).setup().get();
        RecyclerView listed = (RecyclerView) again.findViewById(R.id.rc_comment);
        waitUntil(() -> listed.getAdapter().getItemCount() == 1);
        assertEquals("Lovely light", text(row(listed, 0), R.id.tv_message));
        assertEquals(me.username, text(row(listed, 0), R.id.tv_name));
        // Offline, a pull keeps the comment and offers a retry, which reloads it without doubling it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The pull happens offline, and the connection comes back right after so the retry can
        // succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        pullToRefresh(again.getWindow().getDecorView());
        shadowOf(cm).setActiveNetworkInfo(online);
        waitUntil(() -> again.findViewById(R.id.snackbar_action) != null);
        again.findViewById(R.id.snackbar_action).performClick();
        JobTestSupport.settle();
        // The retry reloads the list, and it still holds one comment.
        assertEquals(1, listed.getAdapter().getItemCount());
        // Paused and resumed while the server holds the list back, it still comes.
        MagazineCommentActivity paused;
        // Holding the Store's monitor keeps the server's reply back until the screen has paused
        // and resumed.
        synchronized (store()) {
            paused = Robolectric.buildActivity(MagazineCommentActivity.class, open).setup().pause().resume().get();
        }
        RecyclerView pausedList = (RecyclerView) paused.findViewById(R.id.rc_comment);
        waitUntil(() -> pausedList.getAdapter().getItemCount() == 1);
    }

    @Test
    public void detailScreensReportMissingMagazineNoNetworkAndExpiredSession() {
        // No magazine has id 999, so the server reports none.
        FeatureActivity missing = Robolectric.buildActivity(FeatureActivity.class,
                new Intent(app, FeatureActivity.class).putExtra("MagazineId", "999")).setup().get();
        waitUntil(() -> "No magazine found.".equals(snackbar(missing)));
        assertEquals(View.GONE, missing.findViewById(R.id.layout_progressbar).getVisibility());
        // A failed request takes the progress away and says so; like and comment wait for a magazine.
        JobTestSupport.server().down = true;
        try {
            FeatureActivity failed = Robolectric.buildActivity(FeatureActivity.class,
                    new Intent(app, FeatureActivity.class).putExtra("MagazineId", "1")).setup().get();
            waitUntil(() -> app.getString(R.string.str_msg_server_error).equals(snackbar(failed)));
            assertEquals(View.GONE, failed.findViewById(R.id.layout_progressbar).getVisibility());
            // With no magazine loaded, the like and comment taps start nothing.
            failed.findViewById(R.id.tv_feature_like).performClick();
            failed.findViewById(R.id.tv_feature_comment).performClick();
            assertNull(shadowOf(failed).getNextStartedActivity());
        } finally {
            JobTestSupport.server().down = false;
        }

        // Offline, a contest opened from a notification offers a retry that loads it once back online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Contest 2, CITY LINES, loads only after the retry and shows as expired.
        ContestDetailActivity contest = Robolectric.buildActivity(ContestDetailActivity.class,
                new Intent(app, ContestDetailActivity.class).putExtra("fromInAppNotification", true).putExtra("ContestId", "2")).setup().get();
        waitUntil(() -> app.getString(R.string.str_msg_internet_error).equals(snackbar(contest)));
        shadowOf(cm).setActiveNetworkInfo(online);
        contest.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> "CITY LINES".equals(text(contest, R.id.tv_challenge_detail_head)));
        assertEquals("Expired", text(contest, R.id.tv_challenges_detail_left));

        // An expired session: the server's message in the dialog that leads back to login.
        JobTestSupport.prefs().edit().putString("ACCESS_TOKEN", "expired").apply();
        // No session matches the token "expired", so the server answers with the expiry message
        // shown in a dialog.
        Robolectric.buildActivity(FeatureActivity.class, new Intent(app, FeatureActivity.class).putExtra("MagazineId", "1")).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please log in again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    // The dashboard on the tab of that index; the host's part of the phone is provided first: the
    // chat service's binder for the dashboard's bind and a signature for the feed's key-hash log.
    private View tab(int index) {
        JobTestSupport.asOnAPhone();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.viewPager_dashboard);
        pager.setCurrentItem(index);
        // Idling lets the pager create the fragment's view before it is read.
        idle();
        return ((SetFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * The tab's list: paused and resumed while its first page loads, retried from the offline
     * snackbar (the first page replaces the list), then a next page that fails once and comes again.
     */
    private void pagingRecovers(int index, int listId, int total) {
        JobTestSupport.asOnAPhone();
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = screen.get();
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.viewPager_dashboard);
        pager.setCurrentItem(index);
        // The pause and resume happen while the first page is still loading, and the ten rows must
        // still arrive.
        screen.pause().resume();
        View tab = ((SetFragmentAdapter) pager.getAdapter()).getItem(index).getView();
        RecyclerView list = (RecyclerView) tab.findViewById(listId);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The refresh runs offline and the connection comes back before the retry tap. idle lets
        // the snackbar show first.
        pullToRefresh(tab);
        shadowOf(cm).setActiveNetworkInfo(online);
        idle();
        dashboard.findViewById(R.id.snackbar_action).performClick();
        JobTestSupport.settle();
        // The retried first page replaces the list rather than adding to it, so there are still 10
        // rows.
        assertEquals(10, list.getAdapter().getItemCount());

        View more = tab.findViewById(R.id.progress_load_more);
        JobTestSupport.server().down = true;
        try {
            list.scrollBy(0, 20000);
            // With the server down, reaching the end shows the load-more progress, which hides
            // once the request fails.
            assertEquals(View.VISIBLE, more.getVisibility());
            waitUntil(() -> more.getVisibility() == View.GONE);
        } finally {
            JobTestSupport.server().down = false;
        }
        // Scrolling up a little and back to the end asks for the failed page again, which now
        // fills the list to total.
        list.scrollBy(0, -100);
        list.scrollBy(0, 20000);
        waitUntil(() -> list.getAdapter().getItemCount() == total);
    }

    private FeatureActivity feature(String magazineId) {
        FeatureActivity feature = Robolectric.buildActivity(FeatureActivity.class,
                new Intent(app, FeatureActivity.class).putExtra("MagazineId", magazineId)).setup().get();
        // The title is empty until the magazine has loaded.
        waitUntil(() -> !text(feature, R.id.tv_feature_detail_title).isEmpty());
        return feature;
    }

    /**
     * at is the list index the contest goes in at: 0 puts it first, and the list's size appends
     * it.
     */
    private void addContest(int at, int id, String title) {
        Store.Contest c = new Store.Contest();
        c.contest_id = id;
        c.title = title;
        // The chained assignment sets all five text fields to "".
        c.sub_title = c.description = c.contest_winner_name = c.featured_by = c.contest_prize = "";
        c.image = store().url("contest-" + id + ".png");
        synchronized (store()) {
            store().contests.add(at, c);
        }
        addedContests.add(c);
    }

    /**
     * Appends a magazine with a 600×600 cover, a blank zone and a fixed zone colour.
     */
    private Store.Magazine addMagazine(int id, String title) {
        Store.Magazine m = new Store.Magazine();
        m.magazine_id = id;
        m.title = title;
        m.sub_title = m.description = m.zone = "";
        m.zone_color = "#81C784";
        m.cover = store().img("magazine-" + id + ".png", 600, 600);
        synchronized (store()) {
            store().magazines.add(m);
        }
        addedMagazines.add(m);
        return m;
    }

    static SwipeRefreshLayout pullToRefresh(View tab) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) does not call the refresh listener, so the listener is fetched from
        // the layout's mListener field and called directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }

    /** The list of the popup menu last shown (a window of its own). */
    private static ListView popupList() throws Exception {
        // WindowManagerGlobal's mViews holds the root view of each window, and the last root is
        // the newest window.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        return find(roots.get(roots.size() - 1), ListView.class);
    }

    /**
     * Depth first, so the first matching view in child order wins. Null if none matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and idling lays the row out so its holder exists. Without it, itemView would
        // fail on a null holder.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Null when no snackbar is on the screen.
     */
    static String snackbar(android.app.Activity activity) {
        View bar = activity.findViewById(R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    static Intent started(android.app.Activity from, Class<?> screen) {
        // Takes the next recorded intent off the queue, so each call checks a different start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
