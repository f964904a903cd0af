/*
 * Static helpers for the photo grid. They compute the aspect-ratio width and height-to-width ratio
 * used by the layout and cropping code, round a size up to a fixed bucket, read display metrics
 * and convert dp to pixels.
 */
package com.mirerex.utils.exposuregrid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.mirerex.activities.MyApplication;
import com.mirerex.models.ExposureListModel;

public class Tools {

    public static float getPhotoWidth(final ExposureListModel.Media photo, final float height) {
        // Returns the width that keeps the photo's aspect ratio at the given height; for example,
        // 4000x3000 at height 200 gives 266.7. A null photo gives 0.
        return photo == null ? 0 : photo.getWidth() * height / photo.getHeight();
    }

    public static float coeff(Rect rect) {
        return (float) rect.height() / rect.width();
    }

    private static final int[] UNIFORM_SIZES_VALUES = new int[] {75, 180, 240, 375, 480, 600, 800, 1200, 1600, 2048};
    /**
     * Rounds up to the nearest listed size and clamps at 2048. For example, 500 gives 600, and any
     * size up to 75 gives 75.
     */
    public static int uniformSize(final int size) {
        int r = size;

        if (size >= UNIFORM_SIZES_VALUES[UNIFORM_SIZES_VALUES.length - 1]) return UNIFORM_SIZES_VALUES[UNIFORM_SIZES_VALUES.length - 1];

        for (int i = 0; i < UNIFORM_SIZES_VALUES.length; i++) {
            if (size <= UNIFORM_SIZES_VALUES[i]) {
                r = UNIFORM_SIZES_VALUES[i];
                break;
            }
        }

        return r;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Uses the resources' metrics when present. Otherwise the default display fills a new
        // instance, or defaults apply when no display or window manager is available.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) return dm;

        dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            if (d != null) {
                d.getMetrics(dm);
            } else {
                dm.setToDefaults();
            }
        } else {
            dm.setToDefaults();
        }

        return dm;
    }

    public static int dp2px(int dp) {
        Resources r = MyApplication.the().getResources();

        // Uses the application's display density and truncates the result, so 8 dp at density 1.5
        // gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics());
    }
}
