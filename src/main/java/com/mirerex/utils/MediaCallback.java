package com.mirerex.utils;

import java.io.File;

/**
 * Result of a camera or gallery pick started through MediaHelper. file is set only on success;
 * container is the object the caller handed to the pick.
 */
public interface MediaCallback {
    /**
     * media tells which kind of pick produced the result, and container comes back as it was
     * handed in.
     */
    void onResult(boolean success, File file, MediaHelper.Media media, Object container);
}
