/*
 * Extends the two-resolution drawable with Picasso loading. load() cancels earlier requests,
 * clears the old bitmaps and starts a fetch for each non-empty URL; the targets pass results to
 * setLowResBitmap() and setHighResBitmap(). A low-res image that arrives from outside the memory
 * cache starts a fade-in. Only drawBestFit() applies that fade, computing alpha from elapsed time
 * and invalidating until the fade completes. Once the high-res image arrives, the pending low-res
 * request is cancelled.
 */
package com.mirerex.utils.exposuregrid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirerex.activities.MyApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoLoHiResDrawable extends LoHiResDrawable {
    private static final float FADE_DURATION = 500f; //ms

    /**
     * The targets are kept as fields so the same instances can be passed to cancelRequest().
     */
    private Target loResTarget = new LowResTarget();
    private Target hiResTarget = new HighResTarget();

    boolean animating;
    /**
     * Time when the fade started.
     */
    long startTimeMillis;
    /**
     * The current alpha used for drawing the bitmap
     */
    int alpha = 255;

    Picasso picasso() {
        return Picasso.with(MyApplication.the());
    }

    public PicassoLoHiResDrawable cancelRequest(){
        picasso().cancelRequest(loResTarget);
        picasso().cancelRequest(hiResTarget);

        // Both bitmaps are dropped without invalidateSelf() being called here.
        highResBitmap = null;
        lowResBitmap = null;

        return this;
    }

    public PicassoLoHiResDrawable load(String loResUrl, String hiResUrl, int width, int height) {
        picasso().cancelRequest(loResTarget);
        picasso().cancelRequest(hiResTarget);

        // The previous photo's bitmaps are dropped, so they do not stand in for the new one.
        highResBitmap = null;
        lowResBitmap = null;

        clearAnimation();

        // Only the low-res request uses the app's bitmap config; both requests carry the shared
        // tag.
        if (!TextUtils.isEmpty(loResUrl)) picasso().load(loResUrl).tag(MyApplication.PICASSO_TAG).config(MyApplication.BITMAP_CONFIG).into(loResTarget);
        if (!TextUtils.isEmpty(hiResUrl)) picasso().load(hiResUrl).tag(MyApplication.PICASSO_TAG).into(hiResTarget);

        // setSize() also discards the cached crop rects left from the previous photo.
        setSize(width, height);
        paint.setDither(true);

        return this;
    }

    /**
     * Sets alpha to max (255) and cancels animation
     */
    public void clearAnimation() {
        this.alpha = 255;
        // A zero start time means no fade has begun, and LowResTarget starts a fade only while it
        // is zero.
        this.startTimeMillis = 0;
        animating = false;
    }

    /**
     * Draws a bitmap (low res or hi res) with animation.
     */
    public void drawBestFit(Canvas canvas, Rect dest) {
        if (animating) {
            // Example: 250 ms after the start, normalized is 0.5 and alpha is 127. From 500 ms on,
            // alpha stays 255 and the fade ends.
            float normalized = (float) (SystemClock.uptimeMillis() - startTimeMillis) / FADE_DURATION;
            if (normalized >= 1f) {
                animating = false;
                alpha = 255;
            } else {
                alpha = (int) (255 * normalized);
            }
        }

        // The fade alpha overwrites any value set through setAlpha() on the shared paint.
        paint.setAlpha(alpha);
        if (highResBitmap != null && !highResBitmap.isRecycled()) {
            canvas.drawBitmap(highResBitmap, highResSize, dest, paint);
        } else {
            if (lowResBitmap != null && !lowResBitmap.isRecycled()) {
                canvas.drawBitmap(lowResBitmap, lowResSize, dest, paint);
            }
        }

        if (animating) {
            // Requests another frame so the fade keeps advancing.
            invalidateSelf();
        }
    }

    class LowResTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Memory-cache hits appear at once without a fade. Only the first low-res load after
            // clearAnimation() can start one.
            if (startTimeMillis == 0 && from != Picasso.LoadedFrom.MEMORY) {
                startTimeMillis = SystemClock.uptimeMillis();
                animating = true;
            }

            setLowResBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    class HighResTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The high-res bitmap supersedes the low-res one, so a still-pending low-res request
            // is dropped.
            picasso().cancelRequest(loResTarget);

            setHighResBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
