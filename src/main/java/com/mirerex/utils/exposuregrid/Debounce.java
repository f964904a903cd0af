/*
 * Rate-limits actions by string id through a static cache of at most 20 records, so the least
 * recently used ids are evicted and later start fresh. debounce() returns true while a call falls
 * within the duration of the last accepted one, and otherwise stamps the current time; peek checks
 * the same window without stamping.
 */
package com.mirerex.utils.exposuregrid;

import android.util.LruCache;

public class Debounce {

    private static LruCache<String, Debounce> data = new LruCache<>(20);

    /**
     * Never creates a record; an unknown id returns defaultVal.
     */
    public static boolean debounceOrDefault(String itemId, long duration, boolean defaultVal) {
        Debounce record = data.get(itemId);
        if (record == null) {
            return defaultVal;
        } else {
            return record.debounce();
        }
    }

    /**
     * The duration is used only when the record is created; an existing record keeps its own.
     */
    public static boolean debounceById(String itemId, long duration) {
        Debounce record = data.get(itemId);
        if (record == null) {
            record = new Debounce(duration);
            data.put(itemId, record);
        }
        return record.debounce();
    }

    public static boolean peek(String itemId) {
        Debounce record = data.get(itemId);
        if (record == null) {
            return false;
        }
        return System.currentTimeMillis() - record.last_called < record.duration;
    }

    public static void clear(String itemId) {
        Debounce record = data.get(itemId);
        if (record != null) {
            // A zero timestamp lets the next debounce or peek pass.
            record.last_called = 0;
        }
    }

    private final long duration;
    private long last_called;

    public Debounce(long duration) {
        this.duration = duration;
    }

    /**
     * debounces the caller
     * @return if should debounce the action
     */
    private boolean debounce() {
        long now = System.currentTimeMillis();
        // With duration 333 and last_called 1000, a call at 1200 is blocked (200 < 333), while a
        // call at 1400 passes and becomes the new timestamp.
        if (now - last_called < this.duration) {
            return true;
        }
        last_called = now;
        return false;
    }
}
