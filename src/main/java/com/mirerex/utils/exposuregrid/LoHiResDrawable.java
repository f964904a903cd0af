/*
 * Draws one photo from two bitmaps, preferring the high-resolution one and falling back to the
 * low-resolution one, and skips any bitmap once it is recycled. The image is either stretched over
 * the rect set by setSize() or, with center crop, scaled to cover that rect and centred,
 * optionally over a square frame. draw() computes the crop rects lazily and caches one per bitmap.
 * setSize() and the bitmap setters drop these caches so the next draw recomputes them. All drawing
 * goes through one shared Paint, which setAlpha(), setColorFilter() and getPaint() expose.
 */
package com.mirerex.utils.exposuregrid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LoHiResDrawable extends Drawable {
    protected Bitmap lowResBitmap;
    protected Bitmap highResBitmap;

    protected boolean isCenterCrop;
    protected boolean drawSquare;

    protected Rect size;
    protected Rect lowResSize;
    protected Rect highResSize;
    protected Rect loCenterCropSize;
    protected Rect hiCenterCropSize;

    protected int intrinsicWidth = 0;
    protected int intrinsicHeight = 0;
    protected Paint paint = new Paint();

    public LoHiResDrawable() {
        // Dithering and bitmap filtering smooth the scaling applied when a bitmap is drawn into a
        // rect of a different size.
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public LoHiResDrawable setSize(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
        // This is the destination rect for the stretched, non-cropped draw, so it must be set
        // before drawing without center crop.
        size = new Rect(0, 0, width, height);
        loCenterCropSize = null;
        hiCenterCropSize = null;
        return this;
    }

    public LoHiResDrawable setLowResBitmap(Bitmap bitmap) {
        lowResBitmap = bitmap;
        // The whole bitmap serves as the source rect when drawing.
        lowResSize = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        loCenterCropSize = null;
        this.invalidateSelf();
        return this;
    }

    public LoHiResDrawable setHighResBitmap(Bitmap bitmap) {
        highResBitmap = bitmap;
        highResSize = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        hiCenterCropSize = null;
        this.invalidateSelf();
        return this;
    }

    public LoHiResDrawable setCenterCrop(boolean value) {
        isCenterCrop = value;
        this.invalidateSelf();
        return this;
    }

    public LoHiResDrawable setDrawSquare(boolean value) {
        drawSquare = value;
        this.invalidateSelf();
        return this;
    }

    public Bitmap getBestBitmap() {
        // Uses the same preference order as draw(): a live high-res bitmap, else a live low-res
        // one, else null.
        return highResBitmap != null && !highResBitmap.isRecycled() ? highResBitmap :
                (lowResBitmap != null && !lowResBitmap.isRecycled() ? lowResBitmap : null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (highResBitmap != null && !highResBitmap.isRecycled()) {
            // The crop rect is cached per resolution until its bitmap or the size changes. A later
            // setDrawSquare() call does not recompute it.
            if (isCenterCrop && hiCenterCropSize == null) hiCenterCropSize = figureOutFromBitmap(highResBitmap);

            canvas.drawBitmap(highResBitmap, highResSize, isCenterCrop ? hiCenterCropSize : size, paint);
        } else if (lowResBitmap != null && !lowResBitmap.isRecycled()) {
            if (isCenterCrop && loCenterCropSize == null) loCenterCropSize = figureOutFromBitmap(lowResBitmap);

            canvas.drawBitmap(lowResBitmap, lowResSize, isCenterCrop ? loCenterCropSize : size, paint);
        }
    }

    private Rect figureOutFromBitmap(Bitmap bitmap) {
        // The frame is the drawable's intrinsic size, placed at the origin.
        Rect frame = new Rect(0, 0, intrinsicWidth, intrinsicHeight);

        if (drawSquare) {
            // For a square, the shorter side grows equally at both ends. For example, 300x200
            // becomes top -50 and bottom 250, a 300x300 frame centred on the original.
            if (intrinsicWidth > intrinsicHeight) {
                int diff = (intrinsicWidth - intrinsicHeight) / 2;
                frame.top -= diff;
                frame.bottom += diff;
            } else if (intrinsicHeight > intrinsicWidth) {
                int diff = (intrinsicHeight - intrinsicWidth) / 2;
                frame.left -= diff;
                frame.right += diff;
            }
        }

        Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                target;

        // coeff is height over width. A relatively taller source is fitted to the frame width and
        // overflows vertically; otherwise it is fitted to the frame height and overflows
        // horizontally. Equal ratios take the first branch.
        if (Tools.coeff(source) >= Tools.coeff(frame)) {
            target = new Rect(0,
                    0,
                    frame.width(),
                    (int) (source.height() * ((float) frame.width() / source.width())));
            // Shifting by half the overflow centres the image. Example: frame 200x200 and source
            // 400x600 give height 600 * 200/400 = 300 and offset -50, so the result is (0, -50,
            // 200, 250).
            target.offset(0, -(target.height() - frame.height()) / 2);
        } else {
            target = new Rect(0,
                    0,
                    (int) (source.width() * ((float) frame.height() / source.height())),
                    frame.height());
            target.offset(-(target.width() - frame.width()) / 2, 0);
        }

        if (drawSquare) {
            // Both branches built target at the origin, so the square frame's own offset is added
            // back here.
            target.offset(frame.left, frame.top);
        }

        return target;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // The shared paint carries this alpha into every later draw() call.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public void setAntiAlias(boolean value) {
        paint.setAntiAlias(value);
        this.invalidateSelf();
    }

    public Paint getPaint() {
        return paint;
    }
}
