/*
 * Drives the chat screens and ChatService end to end under Robolectric, against the in-memory
 * server that JobTestSupport starts once when the class loads. setUp signs in a fresh user and
 * creates a fresh peer, starts the service as a phone would, and publishes the peer's name. Each
 * test then acts for the peer by writing straight to database paths with peerSends or setValue,
 * and checks screens, the local Message and RecentMessage tables, notifications and broadcasts.
 * read blocks on a single-value listener, and settle lets pending work finish, so a test calls
 * settle between a write and any check of its effects.
 */
package com.mirerex.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activities.ChatActivity;
import com.mirerex.activities.DashboardActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.mirerex.JobTestSupport.prefs;
import static com.mirerex.JobTestSupport.settle;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat jobs between the signed-in user and a peer. The peer's device is played by the test:
 * it writes to the shared in-memory database what its ChatService would. Each test has two new
 * users, so the database paths and listeners of other tests never meet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    static {
        // A static initializer runs once when the class loads, so the server exists before the
        // first setUp calls store().
        JobTestSupport.server();
    }

    /**
     * Static, so it keeps growing across tests; it is joined to nanoTime so two setUps can never
     * build the same name, even if the clock reads the same for both.
     */
    private static int counter;
    private Application app;
    private Store.User me, peer;
    private ChatService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // For example, nanoTime 5000 and counter 3 give "50003", so the users are me50003 and
        // peer50003.
        String n = System.nanoTime() + "" + counter++;
        me = JobTestSupport.signIn(store().addUser("me" + n, "me" + n + "@example.com", "secret1"));
        peer = store().addUser("peer" + n, "peer" + n + "@example.com", "secret1");
        // ISVISIBLE is static and outlives each test, so it is set back to false here and a value
        // left by an earlier test cannot carry over.
        ChatActivity.ISVISIBLE = false;
        // The phone starts the one ChatService of the process; the screens bind to it.
        service = JobTestSupport.asOnAPhone();
        // The peer's dashboard publishes its name (it has no picture).
        UserInfoModel info = new UserInfoModel();
        info.userId = peer.id;
        info.name = peer.username;
        FirebaseHelper.getUserInfoRef(peer.id).setValue(info);
    }

    @Test
    public void startChatFromProfileSendAndReceiveWithMarks() {
        // The profile loads the user's info asynchronously, so the test waits until the toolbar
        // title shows the peer's name before acting on the page.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("UserId", peer.id)).setup().get();
        final CollapsingToolbarLayout title = (CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return peer.username.equals(String.valueOf(title.getTitle()));
            }
        });
        // On another user's profile this view starts a chat. The intent it started is fed into a
        // new ChatActivity, so the chat opens exactly as the profile asked.
        profile.findViewById(R.id.tv_profile_edit).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(peer.username, chat.getSupportActionBar().getTitle());

        send(chat, "hello peer");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rc_chat);
        assertEquals(1, list.getAdapter().getItemCount());
        // An own row shows a status mark, and each of the following steps changes it: server
        // received, then delivered, then read.
        assertRow(list, 0, "hello peer", R.drawable.msg_status_server_receive);
        Message stored = new Select().from(Message.class).where("message=?", "hello peer").executeSingle();
        assertTrue(stored.isSent);
        // The peer's device gets it from the database, marks it delivered, then read.
        Message remote = read(chatRef().child(stored._messageId), Message.class);
        assertEquals(me.id, remote.senderUserId);
        RecentMessage theirs = read(FirebaseHelper.getrecentChatRef(peer.id).child("" + me.id), RecentMessage.class);
        assertEquals("hello peer", theirs.message);
        // The peer's recent row counts this single message as unread.
        assertEquals(1, theirs.unreadCount);
        remote.isDelivered = true;
        chatRef().child(stored._messageId).setValue(remote);
        settle();
        assertRow(list, 0, "hello peer", R.drawable.msg_status_client_received);
        remote.isReadByTarget = true;
        chatRef().child(stored._messageId).setValue(remote);
        settle();
        assertRow(list, 0, "hello peer", R.drawable.message_got_read_receipt_from_target);

        // The peer answers: shown as the other's row, stored here, and reported read back.
        String id = peerSends("hi me");
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 1, "hi me", 0);
        assertNotNull(new Select().from(Message.class).where("_messageId=?", id).executeSingle());
        // Because the chat is open, the answer that arrives is written back as read by its target.
        assertTrue(read(chatRef().child(id), Message.class).isReadByTarget);
    }

    @Test
    public void sendReachesThePairInAnyLocaleKeepsFieldsInAParcelAndTellsAFailedUpload() {
        Message m = new Message();
        m.senderUserId = me.id;
        m.receiverUserId = peer.id;
        m.receiverName = peer.username;
        m.timestamp = 42;
        Locale before = Locale.getDefault();
        // The default locale belongs to the whole JVM, so the finally restores it even if
        // sendMessage throws; otherwise later tests would run under it.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            service.sendMessage(m);
        } finally {
            Locale.setDefault(before);
        }
        // Reading as Object only tests that something now exists under the pair's chat path.
        assertNotNull(read(chatRef(), Object.class));
        Parcel parcel = Parcel.obtain();
        m.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at its end, so it is rewound to 0 before
        // createFromParcel reads the fields back.
        parcel.setDataPosition(0);
        Message copy = Message.CREATOR.createFromParcel(parcel);
        assertEquals(42, copy.timestamp);
        assertEquals(peer.username, copy.receiverName);
        // A path with no file behind it makes the upload fail, and the failure has to reach the
        // user as the toast checked below.
        m.attachmentLocalPath = "/no/such/photo.jpg";
        service.sendMessage(m);
        settle();
        assertEquals("Cannot upload file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void peerTypingAndPresenceShowAndOwnAreSent() {
        // Setting up the dashboard writes "1" to the user's presence, and destroying it later
        // writes "0".
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        DatabaseReference myPresence = FirebaseHelper.getUserPresenceRef().child("" + me.id);
        assertEquals("1", read(myPresence, String.class));
        ChatActivity chat = openChat().get();
        FirebaseHelper.getUserPresenceRef().child("" + peer.id).setValue("1");
        settle();
        assertEquals("online", chat.getSupportActionBar().getSubtitle());
        // The peer's typing flag is stored under my typing node and keyed by the peer's id; the
        // checks below drive the subtitle through online, typing and offline.
        FirebaseHelper.getUserTypingRef(me.id).child("" + peer.id).setValue("1");
        settle();
        assertEquals(" typing...", chat.getSupportActionBar().getSubtitle());
        FirebaseHelper.getUserTypingRef(me.id).child("" + peer.id).setValue("0");
        FirebaseHelper.getUserPresenceRef().child("" + peer.id).setValue("0");
        settle();
        assertEquals("offline", chat.getSupportActionBar().getSubtitle());

        // My own typing goes the other way: it is stored under the peer's node and keyed by my id.
        DatabaseReference myTyping = FirebaseHelper.getUserTypingRef(peer.id).child("" + me.id);
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText("h");
        assertEquals("1", read(myTyping, String.class));
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText("");
        assertEquals("0", read(myTyping, String.class));
        // Typing that pauses stops after a while.
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText("hi");
        assertEquals("1", read(myTyping, String.class));
        // settle lets the pending pause timeout run out, after which the flag falls back to "0"
        // without any further edit.
        settle();
        assertEquals("0", read(myTyping, String.class));
        dashboard.destroy();
        assertEquals("0", read(myPresence, String.class));
    }

    @Test
    public void recentChatsShowLastMessageTimeAndUnreadCountOpeningClearsIt() {
        peerSends("first");
        peerSends("second");
        // Two messages from one peer still make a single recent row, holding the last text and the
        // count 2 that peerSends built up.
        DashboardActivity dashboard = chatTab();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.rc_recent_chat);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(peer.username, text(row, R.id.tv_name));
        assertEquals("second", text(row, R.id.tv_message));
        assertEquals("2", text(row, R.id.tv_count));
        // The field's own text is passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(text(row, R.id.tv_min_ago), text(row, R.id.tv_min_ago).contains("minute"));

        row.performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(peer.id, ((ChatUser) open.getSerializableExtra("ToUser")).id);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        settle();
        assertEquals(2, ((RecyclerView) chat.get().findViewById(R.id.rc_chat)).getAdapter().getItemCount());
        // Closing the chat clears the unread count both in the list, where it shows as an empty
        // string, and in the server's recent row.
        chat.pause().stop().destroy();
        settle();
        assertEquals("", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_count));
        assertEquals(0, (long) read(FirebaseHelper.getrecentChatRef(me.id).child("" + peer.id), RecentMessage.class).unreadCount);
    }

    @Test
    public void deleteConversationByLongPressAfterConfirming() {
        peerSends("bye");
        DashboardActivity dashboard = chatTab();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.rc_recent_chat);
        // A finger held on the row asks, and its release opens no chat; cancelling keeps it.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The up
        // event comes 3000 ms after the down at the same point, which is long enough to count as a
        // long press.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        // No activity was started, so the release after the long press did not also count as a
        // tap.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The confirmation dialog is found as the latest dialog shown; passing id 0 to text reads
        // the tv_msg view itself.
        assertEquals(app.getString(R.string.str_msg_chat_delete),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg), 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        settle();
        // It was the only one: the list makes way for the no-chat message.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(app.getString(R.string.str_msg_no_chat_found),
                text((View) list.getParent().getParent(), R.id.tv_no_data));
        RecentMessage local = new Select().from(RecentMessage.class).where("senderUserId=?", peer.id).executeSingle();
        // The deletion time is stamped no earlier than the last message, so that message falls
        // within the deleted part.
        assertTrue(local.convdelete_timestamp >= local.timestamp);
        RecentMessage remote = read(FirebaseHelper.getrecentChatRef(me.id).child("" + peer.id), RecentMessage.class);
        // The server's recent row is marked deleted, not removed, and carries the same deletion
        // time as the local row.
        assertEquals(1, remote.isDelete);
        assertEquals(local.convdelete_timestamp, remote.convdelete_timestamp);
    }

    @Test
    public void deleteTakesTheLongPressedChatThoughAnotherMovesAboveIt() {
        peerSends("from the first");
        DashboardActivity dashboard = chatTab();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.rc_recent_chat);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // While the confirmation is open a second peer writes, and the list reloads with it on top.
        peer = store().addUser("second" + peer.username, "second" + peer.email, "secret1");
        peerSends("from the second");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the newer chat remains, so the row removed was the one pressed and not the one that
        // moved into position 0.
        assertEquals("from the second", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_message));
    }

    @Test
    public void deletingAConversationTheServerHasNoEntryForWritesNone() {
        // The peer never wrote anything, so no recent row exists; read gets null from getValue
        // because there is no data at that path.
        service.deleteConversationTimeStamp(peer.id, 5);
        settle();
        assertNull(read(FirebaseHelper.getrecentChatRef(me.id).child("" + peer.id), RecentMessage.class));
    }

    @Test
    public void unreadTotalGoesToLauncherBadge() {
        // The value 1 switches chat alerts on; with it set, two messages from the peer give a
        // badge total of 2.
        prefs().edit().putInt("chatNotification", 1).commit();
        chatTab();
        peerSends("one");
        peerSends("two");
        Intent badge = null;
        // The loop keeps the last matching broadcast, so the count checked is the latest total and
        // not an earlier 1.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) badge = sent;
        }
        assertNotNull(badge);
        assertEquals(2, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void messageOutsideItsChatNotifiesPerSetting() {
        chatTab();
        // Setting off: nothing.
        peerSends("quiet");
        peerSends("still quiet");
        assertTrue(notifications().isEmpty());

        prefs().edit().putInt("chatNotification", 1).commit();
        peerSends("wake up");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(peer.username, shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("wake up", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the chat with the sender, carried as a ChatUser extra.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(peer.id, ((ChatUser) tap.getSerializableExtra("ToUser")).id);

        // Its chat open: the notification is taken away and no other comes.
        openChat();
        assertTrue(notifications().isEmpty());
        peerSends("seen here");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void emptyOrOfflineSendWritesNothing() {
        ChatActivity chat = openChat().get();
        send(chat, "   ");
        assertEquals(app.getString(R.string.str_msg_enter_chat_msg), text(chat.findViewById(R.id.snackbar_text), 0));
        // With no active network, the send is refused before anything is written.
        shadowOf(((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)))
                .setActiveNetworkInfo(null);
        send(chat, "lost");
        assertEquals(app.getString(R.string.str_msg_internet_error), text(chat.findViewById(R.id.snackbar_text), 0));
        // The refused text stays in the field so it can be sent again, and neither the database
        // nor the list gains a message.
        assertEquals("lost", ((EditText) chat.findViewById(R.id.edit_chat_msg)).getText().toString());
        assertNull(read(chatRef(), Object.class));
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rc_chat)).getAdapter().getItemCount());
    }

    @Test
    public void messagesArriveAfterABreakAndEarlyTypingSendOrLeavingKeepTheText() {
        ActivityController<ChatActivity> chat = openChat();
        // Pausing and stopping the chat between two messages checks that the one sent while it was
        // away is still listed after it resumes.
        chat.pause().stop();
        peerSends("while away");
        chat.start().resume();
        peerSends("back again");
        assertEquals(2, ((RecyclerView) chat.get().findViewById(R.id.rc_chat)).getAdapter().getItemCount());

        // A chat whose service has not connected yet.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ChatService.class));
        ActivityController<ChatActivity> early = Robolectric.buildActivity(ChatActivity.class, toPeer()).setup();
        EditText field = (EditText) early.get().findViewById(R.id.edit_chat_msg);
        field.setText("early");
        early.get().findViewById(R.id.iv_chat_send).performClick();
        early.pause().stop();
        settle();
        assertEquals("early", field.getText().toString());
    }

    private ActivityController<ChatActivity> openChat() {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, toPeer()).setup();
        settle();
        return chat;
    }

    private Intent toPeer() {
        ChatUser to = new ChatUser();
        to.id = peer.id;
        to.name = peer.username;
        return new Intent(app, ChatActivity.class).putExtra("ToUser", to);
    }

    private DashboardActivity chatTab() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((TabLayout) dashboard.findViewById(R.id.tabs_dashboard)).getTabAt(4).select();
        settle();
        return dashboard;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText(text);
        chat.findViewById(R.id.iv_chat_send).performClick();
        settle();
    }

    /** What the peer's ChatService writes when the peer sends: the message, then both recent rows. */
    private String peerSends(String text) {
        // push creates a new unique key, and the message is stored under that key as its
        // _messageId.
        DatabaseReference ref = chatRef().push();
        Message m = new Message();
        m._messageId = ref.getKey();
        m.message = text;
        m.senderUserId = peer.id;
        m.senderName = peer.username;
        m.receiverUserId = me.id;
        m.receiverName = me.username;
        m.chatType = 1;
        m.isSent = true;
        ref.setValue(m);
        RecentMessage recent = new RecentMessage();
        recent._messageId = m._messageId;
        recent.message = text;
        recent.senderUserId = peer.id;
        recent.senderName = peer.username;
        recent.receiverUserId = me.id;
        recent.receiverName = me.username;
        recent.timestamp = System.currentTimeMillis();
        FirebaseHelper.getrecentChatRef(peer.id).child("" + me.id).setValue(recent);
        DatabaseReference mine = FirebaseHelper.getrecentChatRef(me.id).child("" + peer.id);
        // The count is read before the write so it can grow from the stored value: none gives 1,
        // then 1 gives 2.
        RecentMessage before = read(mine, RecentMessage.class);
        recent.unreadCount = before == null ? 1 : before.unreadCount + 1;
        mine.setValue(recent);
        settle();
        return m._messageId;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private DatabaseReference chatRef() {
        // The smaller id always comes first, so both users reach the same path: with ids 7 and 12
        // it is "7_12" whichever one is me.
        return FirebaseHelper.getUserMessageRef(me.id < peer.id ? me.id + "_" + peer.id : peer.id + "_" + me.id);
    }

    private static <T> T read(DatabaseReference ref, final Class<T> type) {
        final List<T> out = new ArrayList<>();
        // The value is collected by a single-value listener, and idle lets the callback run before
        // returning. If the callback never adds anything, get(0) throws.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                out.add(dataSnapshot.getValue(type));
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        JobTestSupport.idle();
        return out.get(0);
    }

    private static String text(View parent, int id) {
        // An id of 0 means the given view is itself the TextView.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /** statusIcon 0: the other's row, which has no status mark. */
    private static void assertRow(RecyclerView list, int position, String text, int statusIcon) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(text, text(row, R.id.tv_chat_message));
        ImageView status = (ImageView) row.findViewById(R.id.tv_chat_status);
        if (statusIcon == 0) {
            assertNull(status);
        } else {
            // getCreatedFromResId gives the resource id the drawable was loaded from, so the mark
            // is compared by resource and not by pixels.
            assertEquals(statusIcon, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
    }
}
