package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of the in-memory database stand-in that the chat rests on. The tree lives as long as
 * the process, so each test writes under its own path.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseStandInTest {

    /** Shaped like the chat's Message: an excluded field and a timestamp getter hiding the field. */
    public static class Item {
        public String text;
        public long timestamp;
        @Exclude
        public String localPath;

        public Map<String, String> getTimestamp() {
            return ServerValue.TIMESTAMP;
        }
    }

    private static Item item(String text) {
        Item item = new Item();
        item.text = text;
        item.localPath = "/tmp/local.jpg";
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void childAddedOnPush() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("pushTest/messages");
        final List<DataSnapshot> added = new ArrayList<>();
        ref.addChildEventListener(new ChildListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                added.add(dataSnapshot);
            }
        });
        ref.push().setValue(item("first"));
        ref.push().setValue(item("second"));
        idle();

        assertEquals(2, added.size());
        assertTrue(added.get(0).getKey().compareTo(added.get(1).getKey()) < 0);
        assertEquals("first", added.get(0).getValue(Item.class).text);
        assertEquals("second", added.get(1).getValue(Item.class).text);
    }

    @Test
    public void valueEventsAfterSetValueUntilRemoved() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("valueTest").child("42");
        final List<Object> values = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                values.add(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ref.addValueEventListener(listener);
        idle();
        ref.setValue("1");
        idle();
        ref.removeEventListener(listener);
        ref.setValue("0");
        idle();

        assertEquals(2, values.size());
        assertNull(values.get(0));
        assertEquals("1", values.get(1));
    }

    @Test
    public void orderByChildStartAtFiltersAndOrders() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("queryTest");
        Map<String, Object> children = new HashMap<>();
        children.put("a", new HashMap<String, Object>(Collections.singletonMap("ts", 30)));
        children.put("b", new HashMap<String, Object>(Collections.singletonMap("ts", 10)));
        children.put("c", new HashMap<String, Object>(Collections.singletonMap("ts", 20)));
        ref.setValue(children);
        final List<String> keys = new ArrayList<>();
        ref.orderByChild("ts").startAt(15).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    keys.add(child.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();

        assertEquals(Arrays.asList("c", "a"), keys);
    }

    @Test
    public void excludeIsLeftOutAndTimestampBecomesTime() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("mappingTest/item");
        long before = System.currentTimeMillis();
        ref.setValue(item("hello"));
        final List<DataSnapshot> snapshots = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshots.add(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();

        Map<?, ?> stored = (Map<?, ?>) snapshots.get(0).getValue();
        assertFalse(stored.containsKey("localPath"));
        long timestamp = (Long) stored.get("timestamp");
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        Item read = snapshots.get(0).getValue(Item.class);
        assertEquals(timestamp, read.timestamp);
        assertNull(read.localPath);
    }

    /** Read marks and unread counts are written below a child that a listener above it watches. */
    @Test
    public void childChangedAndRemovedBelowTheListenerUntilItIsRemoved() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("changeTest");
        ref.child("2").setValue(item("hi"));
        final List<String> events = new ArrayList<>();
        ChildEventListener listener = new ChildListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                events.add("added " + dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                events.add("changed " + dataSnapshot.getKey() + " " + dataSnapshot.getValue(Item.class).text);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                events.add("removed " + dataSnapshot.getKey());
            }
        };
        ref.addChildEventListener(listener);
        ref.child("2/text").setValue("read");
        ref.child("2").setValue(null);
        idle();
        ref.removeEventListener(listener);
        ref.child("3").setValue(item("late"));
        idle();

        assertEquals(Arrays.asList("added 2", "changed 2 read", "removed 2"), events);
    }

    private abstract static class ChildListener implements ChildEventListener {
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }
}
