package com.mirerex.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Sampling helper for decoding large images at a smaller size.
 */
public class ImageLoadingUtils {

    /**
     * Screens build it with themselves; the sampling needs nothing from the context.
     */
    public ImageLoadingUtils(Context context) {
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Each doubling is kept only while both halved sides still reach the request, e.g.
        // 4000x3000 for 1000x700 gives 4 (1000x750), because 8 would give 500x375.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
