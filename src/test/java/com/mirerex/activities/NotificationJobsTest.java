/*
 * Robolectric tests for the in-app notification list and for push messages. They run against the
 * fake server and store that JobTestSupport provides. Each test seeds Store notes for a newly
 * signed-in user, then builds InAppNotificationActivity. Because loads finish off the main thread,
 * each check waits through waitUntil before looking at rows, started intents, dialogs, snackbars
 * or the shadow NotificationManager. Row and text lookups come from the helpers of
 * ContestMagazineJobsTest.
 */
package com.mirerex.activities;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.fcm.MyFirebaseMessagingService;
import com.mirerex.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static com.mirerex.JobTestSupport.idle;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static com.mirerex.activities.ContestMagazineJobsTest.row;
import static com.mirerex.activities.ContestMagazineJobsTest.snackbar;
import static com.mirerex.activities.ContestMagazineJobsTest.started;
import static com.mirerex.activities.ContestMagazineJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app notifications and push messages (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    static {
        // Called when the class loads, so whatever it prepares is in place before the first setUp
        // signs a user in.
        JobTestSupport.server();
    }

    /**
     * Static because JUnit makes a new instance for each test, and the store outlives every test;
     * the counter keeps usernames and emails from repeating across tests.
     */
    private static int users;
    private Application app;
    private Store.User me, bob;
    private Store.Post post;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // For example, the third test to run gets n = 3 and creates "noted3" and "fan3".
        int n = ++users;
        // The signed-in user receives every note in these tests, and bob is the one the messages
        // name or point to.
        me = JobTestSupport.signIn(store().addUser("noted" + n, "noted" + n + "@example.com", "secret1"));
        bob = store().addUser("fan" + n, "fan" + n + "@example.com", "secret1");
        post = store().addPost(me, "Harbour at dusk", "sea");
    }

    @After
    public void tearDown() {
        // Removed under the store's lock, the same monitor the tests hold whenever they change
        // store lists directly.
        synchronized (store()) {
            store().posts.remove(post);
        }
    }

    @Test
    public void listShowsEmptyStateThenRecordedNotificationsRefreshesAndPages() {
        // setup() takes the screen through create, start and resume, which starts its first load.
        InAppNotificationActivity screen = Robolectric.buildActivity(InAppNotificationActivity.class).setup().get();
        // A brand-new user has no notes, so the first load ends in the empty message and the list
        // stays hidden.
        waitUntil(() -> "No data found.".equals(text(screen, R.id.tv_no_data)) && screen.findViewById(R.id.tv_no_data).isShown());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rc_follow_followers);
        assertEquals(View.GONE, list.getVisibility());

        // Types 1, 2 and 3 are the like, comment and follow;
        // tappingEachTypeOpensItsScreenWithItsIds shows which screen each opens.
        store().note(me.id, 1, bob.username + " liked your post.", me.id, post.id, 0);
        store().note(me.id, 2, bob.username + " commented on your post.", me.id, post.id, 0);
        store().note(me.id, 3, bob.username + " started following you.", bob.id, 0, bob.id);
        // Nine type-5 notes bring the total to twelve, more than the first page holds, so a second
        // page must load.
        for (int i = 0; i < 9; i++) note(5, "Photographer " + i + " is worth a look.").recommandedUserId = bob.id;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        // Setting the spinner by code does not call the refresh listener, so the test reads the
        // private mListener and calls onRefresh itself, as a pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Ten rows fit on the screen, so the next page comes without a scroll.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The rows are newest first, so order is the reverse of creation: Photographer 8 to 0 fill
        // rows 0 to 8, then the follow is row 9, the comment 10 and the like 11.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(screen.findViewById(R.id.tv_no_data).isShown());
        assertEquals("Photographer 8 is worth a look.", text(row(list, 0), R.id.tv_notification));
        assertEquals(bob.username + " liked your post.", text(row(list, 11), R.id.tv_notification));
        assertEquals(bob.username + " commented on your post.", text(row(list, 10), R.id.tv_notification));
        assertEquals(bob.username + " started following you.", text(row(list, 9), R.id.tv_notification));
    }

    @Test
    public void aFailedPageOrRefreshStopsItsSpinners() {
        // Twelve notes, so the list has a next page for failNextPage to fail.
        for (int i = 0; i < 12; i++) note(5, "Look " + i).recommandedUserId = bob.id;
        // The ten rows of the first page fit on the screen: no scroll brings the failed page again.
        View screen = SearchJobsTest.failNextPage(InAppNotificationActivity.class, new Intent(), R.id.rc_follow_followers, 10)
                .getWindow().getDecorView();
        // With the server down, the pull that follows fails; the test checks the refresh spinner
        // still stops.
        JobTestSupport.server().down = true;
        try {
            SwipeRefreshLayout swipe = ContestMagazineJobsTest.pullToRefresh(screen);
            JobTestSupport.settle();
            assertFalse(swipe.isRefreshing());
        } finally {
            // Restored in finally because the server is shared, and a failed assertion must not
            // leave later tests offline.
            JobTestSupport.server().down = false;
        }
    }

    @Test
    public void tappingEachTypeOpensItsScreenWithItsIds() {
        // One note of each type 1 to 8; the fourth argument is the user id that the like and
        // comment screens get, and the last one is the profile a follow opens.
        store().note(me.id, 1, "like", me.id, post.id, 0);
        store().note(me.id, 2, "comment", me.id, post.id, 0);
        store().note(me.id, 3, "follow", bob.id, 0, bob.id);
        note(4, "nearby").nearbyUserId = bob.id;
        note(5, "recommended").recommandedUserId = bob.id;
        note(6, "magazine").magazineId = 2;
        note(7, "contest").contestId = 1;
        note(8, "contest result").contestId = 3;
        // Created in type order, so shown newest first: type 8 is row 0, 7 row 1, 6 row 2, 5 to 3
        // rows 3 to 5, 2 row 6 and 1 row 7.
        InAppNotificationActivity screen = Robolectric.buildActivity(InAppNotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rc_follow_followers);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);

        // Newest first: the contest result is the first row, the like the last.
        Intent result = tap(screen, list, 0, ContestDetailActivity.class);
        // The contest id travels as a string extra, not an int.
        assertEquals("3", result.getStringExtra("ContestId"));
        assertTrue(result.getBooleanExtra("fromInAppNotification", false));
        assertTrue(result.getBooleanExtra("extra_type_contest_result", false));
        Intent contest = tap(screen, list, 1, ContestDetailActivity.class);
        assertEquals("1", contest.getStringExtra("ContestId"));
        assertFalse(contest.getBooleanExtra("extra_type_contest_result", false));
        assertEquals("2", tap(screen, list, 2, FeatureActivity.class).getStringExtra("MagazineId"));
        // Rows 3 to 5 are the recommended, nearby and follow notes; all open bob's profile.
        for (int i = 3; i <= 5; i++) {
            assertEquals(bob.id, tap(screen, list, i, UserProfileActivity.class).getIntExtra("UserId", 0));
        }
        Intent comment = tap(screen, list, 6, CommentActivity.class);
        assertEquals(post.id, comment.getIntExtra("PostId", 0));
        assertEquals(me.id, comment.getIntExtra("UserId", 0));
        assertEquals(post.id, tap(screen, list, 7, PostDetailActivity.class).getIntExtra("PostId", 0));

        // The contest result screen shows the winner and takes no more photos.
        ContestDetailActivity detail = Robolectric.buildActivity(ContestDetailActivity.class, result).setup().get();
        waitUntil(() -> "STILL WATER".equals(text(detail, R.id.tv_challenge_detail_head)));
        assertEquals("Lena Hart", text(detail, R.id.tv_winner_name));
        assertEquals("Expired", text(detail, R.id.tv_challenges_detail_left));
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.rc_challenge_detail);
        // Row 3 is the last of the four grid tiles, the one that carries tv_submit; an expired
        // contest hides it.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(grid, 3).findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void longPressAndConfirmDeletesOnServerAndList() {
        // "to delete" is added last, so it is newest and shows as row 0.
        Store.Note kept = note(3, "kept"), gone = note(3, "to delete");
        InAppNotificationActivity screen = Robolectric.buildActivity(InAppNotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rc_follow_followers);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Cancelling the first dialog leaves the list alone; the second long-press raises a new
        // dialog, hence getLatestDialog again.
        row(list, 0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this notification?", text(confirm.getWindow().getDecorView(), R.id.tv_msg));
        confirm.findViewById(R.id.tv_dialog_cancel).performClick();
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("kept", text(row(list, 0), R.id.tv_notification));
        // The row is gone from the list and the note is gone from the server's store.
        assertFalse(store().notes.contains(gone));
        assertEquals("Notification deleted.", snackbar(screen));

        // Already gone on the server (deleted elsewhere): the server's answer shows, the row stays.
        row(list, 0).performLongClick();
        // Taken out of the store while the dialog is open, so the delete reaches a server that no
        // longer has the note.
        synchronized (store()) {
            store().notes.remove(kept);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitUntil(() -> "Notification not found.".equals(snackbar(screen)));
        // The failed delete leaves the one remaining row in place.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pushMessageShowsSystemNotificationThatOpensNotifications() throws Exception {
        // The service the manifest declares for the messaging event gets the message.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Checks the manifest entry, then starts the service by that class name, so the declared
        // service is the one under test.
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.setupService(
                Class.forName(found.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class));
        // The message text travels in the data map under the key "message".
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", bob.username + " liked your post.")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(bob.username + " liked your post.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Mirerex", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the notification's PendingIntent and idling the looper lets the started activity
        // show up on the application's shadow.
        shown.get(0).contentIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppNotificationActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void listReportsNoNetworkAndExpiredSession() {
        // The current network info is kept so it can be put back after the offline check.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        InAppNotificationActivity offline = Robolectric.buildActivity(InAppNotificationActivity.class).setup().get();
        // Checked without waiting: the offline message is already there when setup() returns.
        assertEquals(app.getString(R.string.str_msg_internet_error), text(offline, R.id.tv_no_data));
        assertTrue(offline.findViewById(R.id.tv_no_data).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // An access token the fake server refuses; the screen must answer with the session-expired
        // dialog.
        JobTestSupport.prefs().edit().putString("ACCESS_TOKEN", "expired").apply();
        Robolectric.buildActivity(InAppNotificationActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is the message view of a platform AlertDialog.
        assertEquals("Your session has expired. Please log in again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private Store.Note note(int type, String message) {
        // Only the type and message are set; the ids stay 0 and callers set the one field their
        // type needs on the note returned.
        store().note(me.id, type, message, 0, 0, 0);
        // The store's first entry is taken to be the note just added; the newest-first list order
        // in these tests rests on that.
        return store().notes.get(0);
    }

    private static Intent tap(InAppNotificationActivity screen, RecyclerView list, int position, Class<?> opens) {
        // Clicks the row, then hands back what started() gives for this screen and the expected
        // activity class.
        row(list, position).performClick();
        return started(screen, opens);
    }
}
