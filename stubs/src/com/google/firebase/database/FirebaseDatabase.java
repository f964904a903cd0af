// Stand-in for the Firebase Realtime Database client (not served here): one in-memory tree per
// process. Writes replace the nodes along their path (nodes are never changed in place), and every
// listener whose location lies on that path gets what changed, posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps one in-memory tree for the process. write rebuilds the nodes along the written path, then
 * every registration whose path lies above or below it goes through deliver, which compares its
 * query's view with what it last got and posts callbacks to the main thread. Unlike the real
 * client, nothing is sent to or read from a server, so data lasts only as long as the process.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /** Keys in server order: integer keys first by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return x != null ? -1 : y != null ? 1 : a.compareTo(b);
        }
    };

    /** The whole tree: null when empty, else a map of key to String, Long, Double, Boolean or map. */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushTime;
    private static long pushCount;

    private static class Registration {
        final Query query;
        final Object listener;
        final boolean children;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean children) {
            this.query = query;
            this.listener = listener;
            this.children = children;
        }
    }

    /**
     * Returns a fixed instance with no setup needed, unlike the real client, whose getInstance
     * throws unless a FirebaseApp has been initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static synchronized void write(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        for (Registration r : new ArrayList<>(registrations)) {
            String a = slashed(path), b = slashed(r.query.path);
            if (a.startsWith(b) || b.startsWith(a)) {
                deliver(r, false);
            }
        }
    }

    static synchronized void listen(Query query, Object listener, boolean children, boolean keep) {
        Registration r = new Registration(query, listener, children);
        if (keep) {
            registrations.add(r);
        }
        deliver(r, true);
    }

    static synchronized void unlisten(String path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** Time-ordered unique key: 8 chars of time, 4 of a counter within the millisecond, 8 random. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return digits(now, 8) + digits(pushCount, 4) + digits(RANDOM.nextLong() >>> 16, 8);
    }

    static Object get(Object node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Sends the registration what differs between what it last got and the data now. */
    @SuppressWarnings("unchecked")
    private static void deliver(final Registration r, boolean first) {
        final Object now = r.query.view(root);
        Object before = r.last;
        r.last = now;
        if (!r.children) {
            if (first || (before == null ? now != null : !before.equals(now))) {
                post(r, new DataSnapshot(r.query.key(), now), null, 0);
            }
            return;
        }
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before
                : Collections.<String, Object>emptyMap();
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now
                : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                post(r, new DataSnapshot(e.getKey(), e.getValue()), null, 3);
            }
        }
        // Only added, changed and removed children are posted here; this stub never calls
        // onChildMoved, unlike the real client, which calls it when a child's place in an ordered
        // query changes.
        String previous = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            if (!old.containsKey(e.getKey())) {
                post(r, new DataSnapshot(e.getKey(), e.getValue()), previous, 1);
            } else if (!old.get(e.getKey()).equals(e.getValue())) {
                post(r, new DataSnapshot(e.getKey(), e.getValue()), previous, 2);
            }
            previous = e.getKey();
        }
    }

    /** kind: 0 value, 1 child added, 2 child changed, 3 child removed. */
    private static void post(final Registration r, final DataSnapshot snapshot, final String previous,
                             final int kind) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.active) {
                    return;
                }
                if (kind == 0) {
                    ((ValueEventListener) r.listener).onDataChange(snapshot);
                } else if (kind == 1) {
                    ((ChildEventListener) r.listener).onChildAdded(snapshot, previous);
                } else if (kind == 2) {
                    ((ChildEventListener) r.listener).onChildChanged(snapshot, previous);
                } else {
                    ((ChildEventListener) r.listener).onChildRemoved(snapshot);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static String slashed(String path) {
        return path.isEmpty() ? "/" : "/" + path + "/";
    }

    private static Integer asInt(String key) {
        try {
            Integer n = Integer.valueOf(key);
            return n.toString().equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String digits(long n, int count) {
        char[] c = new char[count];
        for (int i = count - 1; i >= 0; i--, n >>>= 6) {
            c[i] = PUSH_CHARS.charAt((int) (n & 63));
        }
        return new String(c);
    }
}
