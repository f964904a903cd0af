package com.mirerex.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Helpers around the image editor's files.
 */
public class AviaryUtility {

    /**
     * Runs the media scanner on path, so the gallery shows (or drops) the file.
     */
    public static void updateMedia(Context context, String path) {
        // With null MIME types the scanner goes by the file extension. With no callback, the call
        // returns before the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
