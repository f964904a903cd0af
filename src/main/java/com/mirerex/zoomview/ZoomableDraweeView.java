/*
 * Keeps zoom and pan in one Matrix, which onDraw applies to the canvas before the drawee draws.
 * Every touch goes to both detectors: pinches and double taps change the zoom through zoomBy, and
 * drags translate the matrix in onScroll. After each change, keepInBounds pulls the image back
 * over the view. mScale tracks the total zoom apart from the matrix; it decides whether a double
 * tap zooms in or out and whether the parent may take the touch.
 */
package com.mirerex.zoomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.mirerex.activities.GalleryViewActivity;
import com.mirerex.activities.ZoomViewActivity;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A drawee that zooms with a pinch (1x to 4x) or a double tap (2x, or back to 1x), and pans while
 * zoomed. A single tap toggles the full screen mode of the hosting gallery or zoom screen.
 */
public class ZoomableDraweeView extends GenericDraweeView {

    /**
     * This is the cap on total zoom; a pinch keeps mScale between 1 and this value.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * The product of all factors applied so far; 1 means unzoomed, with the matrix reset to
     * identity.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The total is clamped, then only the ratio is applied. For example, mScale 3 with
                // a pinch factor of 1.5 gives 4.5, clamped to 4, so zoomBy(4/3) ends at exactly 4.
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                zoomBy(scale / mScale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to follow the finger. At scale 1, keepInBounds undoes the move, so the
                // image does not pan.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, 1/mScale brings the total back to 1, and zoomBy resets the matrix;
                // otherwise the view zooms 2x around the tap point.
                zoomBy(mScale > 1f ? 1f / mScale : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Context context = getContext();
                // Any other host ignores single taps.
                if (context instanceof GalleryViewActivity) {
                    ((GalleryViewActivity) context).toggleHideBar(0);
                } else if (context instanceof ZoomViewActivity) {
                    ((ZoomViewActivity) context).toggleHideBar(0);
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        mScale *= factor;
        mMatrix.postScale(factor, factor, focusX, focusY);
        // Zooming back to 1, or below it through float drift, resets the matrix so no leftover
        // translation or scale remains.
        if (mScale <= 1f) {
            mScale = 1f;
            mMatrix.reset();
        }
        keepInBounds();
    }

    /**
     * Moves the zoomed image back so it always covers the whole view.
     */
    private void keepInBounds() {
        // Maps the view's rectangle through the matrix to find where the image's edges are now.
        // With width 100, a rect of 20..220 gets dx = -20, and -130..70 gets dx = 30, closing the
        // gap on that side.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rect);
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the later move and up events coming to this view, which the
        // detectors need to see scrolls and double taps.
        super.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed in, a drag pans the photo instead of paging the parent pager.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the matrix to the drawee's own drawing, so nothing drawn after it
        // is transformed.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
