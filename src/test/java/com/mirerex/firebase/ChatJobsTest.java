package com.mirerex.firebase;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mirerex.JobTestSupport;
import com.mirerex.R;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activities.ChatActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.mirerex.JobTestSupport.settle;
import static com.mirerex.JobTestSupport.store;
import static com.mirerex.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat jobs between the signed-in user and a peer. The peer's device is played by the test:
 * it writes to the shared in-memory database what its ChatService would. Each test has two new
 * users, so the database paths and listeners of other tests never meet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    static {
        JobTestSupport.server();
    }

    private static int counter;
    private Application app;
    private Store.User me, peer;
    private ChatService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        String n = System.nanoTime() + "" + counter++;
        me = JobTestSupport.signIn(store().addUser("me" + n, "me" + n + "@example.com", "secret1"));
        peer = store().addUser("peer" + n, "peer" + n + "@example.com", "secret1");
        ChatActivity.ISVISIBLE = false;
        // The phone starts the one ChatService of the process; the screens bind to it.
        service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent()));
    }

    @Test
    public void startChatFromProfileSendAndReceiveWithMarks() {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("UserId", peer.id)).setup().get();
        final CollapsingToolbarLayout title = (CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return peer.username.equals(String.valueOf(title.getTitle()));
            }
        });
        profile.findViewById(R.id.tv_profile_edit).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        settle();

        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText("hello peer");
        chat.findViewById(R.id.iv_chat_send).performClick();
        settle();

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rc_chat);
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(list, 0, "hello peer", R.drawable.msg_status_server_receive);
        Message stored = new Select().from(Message.class).where("message=?", "hello peer").executeSingle();
        assertNotNull(stored);
        Message remote = read(chatRef().child(stored._messageId), Message.class);
        assertEquals("hello peer", remote.message);
    }

    private String chatId() {
        return me.id < peer.id ? me.id + "_" + peer.id : peer.id + "_" + me.id;
    }

    private com.google.firebase.database.DatabaseReference chatRef() {
        return FirebaseHelper.getUserMessageRef(chatId());
    }

    private static <T> T read(com.google.firebase.database.Query ref, final Class<T> type) {
        final Object[] out = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot.getValue(type);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        JobTestSupport.idle();
        return type.cast(out[0]);
    }

    private static void assertRow(RecyclerView list, int position, String text, int statusIcon) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_chat_message)).getText().toString());
        ImageView status = (ImageView) row.findViewById(R.id.tv_chat_status);
        if (statusIcon == 0) {
            assertEquals(null, status);
        } else {
            assertEquals(statusIcon, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
    }
}
