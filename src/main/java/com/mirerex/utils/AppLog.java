package com.mirerex.utils;

import android.util.Log;

/**
 * Log calls of the app go through here, so they can be silenced in one place.
 */
public class AppLog {

    /**
     * False silences every call below. Callers still build the message strings.
     */
    private static final boolean ENABLED = true;

    public static void d(String tag, String message) {
        if (ENABLED) Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (ENABLED) Log.e(tag, message);
    }
}
