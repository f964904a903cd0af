/*
 * Saves, finds and deletes model rows through ActiveAndroid, with the database initialized on the
 * Robolectric application before each test. One test stores a RecentMessage and finds it again
 * with a where clause that matches either direction of the conversation. The other stores Message
 * rows, two of which share a _messageId, and reads them back ordered by timestamp.
 */
package com.mirerex.activeandroid;

import com.mirerex.activeandroid.query.Select;
import com.mirerex.firebase.Message;
import com.mirerex.firebase.RecentMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Before
    public void setUp() {
        // Every save and Select in a test needs the database set up on that test's application
        // first.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recentMessageSavesSelectsAndDeletes() {
        RecentMessage saved = new RecentMessage();
        saved._messageId = "m1";
        saved.senderUserId = 1;
        saved.receiverUserId = 2;
        saved.message = "hello";
        saved.timestamp = 1000L;
        saved.unreadCount = 3;
        saved.save();
        // A non-null id shows the row was inserted.
        assertNotNull(saved.getId());

        // Found from the other side of the conversation, as the chat screens look it up.
        RecentMessage found = new Select().from(RecentMessage.class)
                .where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND receiverUserId=?)",
                        2L, 1L, 1L, 2L)
                .executeSingle();
        // The arguments 2, 1, 1, 2 fill the two brackets in order. The row saved with sender 1 and
        // receiver 2 matches through the second bracket.
        assertEquals(saved.getId(), found.getId());
        assertEquals("hello", found.message);
        assertEquals(1000L, found.timestamp);
        assertEquals(3, found.unreadCount);

        found.delete();
        // Once the row is deleted, a lookup by its _messageId matches nothing, so executeSingle
        // gives null.
        assertNull(new Select().from(RecentMessage.class).where("_messageId=?", "m1").executeSingle());
    }

    @Test
    public void messageWithSameIdReplacesRowAndListIsOrdered() {
        message("later", 200L, false).save();
        message("earlier", 100L, false).save();
        // This saves the id "later" a second time, now with isReadByTarget true. The assertions
        // below expect it to replace the first "later" row, not to add a third.
        message("later", 200L, true).save();

        ArrayList<Message> list = new Select().from(Message.class)
                .where("senderUserId=? AND chatType=?", 1, 1)
                .orderBy("timestamp ASC")
                .execute();
        // Two rows, not three, and ordering by timestamp puts "earlier" (100) ahead of "later"
        // (200).
        assertEquals(2, list.size());
        assertEquals("earlier", list.get(0)._messageId);
        assertEquals("later", list.get(1)._messageId);
        assertTrue(list.get(1).isReadByTarget);
    }

    /**
     * Each message goes from user 1 to user 2 with chatType 1, so every row matches the list
     * query's filter.
     */
    private static Message message(String id, long timestamp, boolean read) {
        Message message = new Message();
        message._messageId = id;
        message.senderUserId = 1;
        message.receiverUserId = 2;
        message.chatType = 1;
        message.timestamp = timestamp;
        message.isReadByTarget = read;
        return message;
    }
}
