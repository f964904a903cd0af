/*
 * Static wrappers that pass debug and error messages straight to android.util.Log and return its
 * result.
 */
package com.mirerex.activeandroid.util;

/**
 * Thin forwarder to android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
