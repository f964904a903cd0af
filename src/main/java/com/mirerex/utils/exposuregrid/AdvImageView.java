/*
 * Extends ImageView to draw an optional overlay and a touch-feedback drawable on top of the image,
 * force a square measure, place bitmaps by center-crop or best-fit inside the largest size it has
 * been measured at, and show the image as a circle. onCircleChange picks a circle strategy again
 * whenever the size or image changes, and internalOnDraw and dispatchDraw follow that choice. When
 * the clip-path strategy is active, the overlay and feedback are clipped to the same oval. Taps
 * reach an OnTapListener through a gesture detector, and a double tap hides the feedback drawable
 * for a short window through the shared Debounce record.
 */
package com.mirerex.utils.exposuregrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mirerex.R;

/**
 * With the one-argument constructor, init is skipped, so the view starts in default position mode,
 * not circular, with no overlay, feedback or paint.
 */
public class AdvImageView extends ImageView {

    /**
     * Default mode leaves placement to ImageView; the other two modes draw the bitmap by hand in
     * internalOnDraw.
     */
    public static final int POSITION_MODE_DEFAULT = 0;
    public static final int POSITION_MODE_CENTER_CROP = 1;
    public static final int POSITION_MODE_BEST_FIT = 2;

    /**
     * Circle strategies: UNKNOWN means a circle was asked for but not yet resolved, PAINT fills an
     * oval with a bitmap shader, CANVAS clips to an oval path, and OVAL_SHAPE relies on an oval
     * ShapeDrawable.
     */
    private static final int UNKNOWN = -1;
    private static final int NOT_A_CIRCLE = 0;
    private static final int PAINT = 1;
    private static final int CANVAS = 2;
    private static final int OVAL_SHAPE = 3;

    /**
     * Debounce keeps its records in a static cache, so every instance shares this key, and a
     * double tap on one view hides feedback on all of them for the window.
     */
    private static final String DEBOUNCE_FEEDBACK = "double_tap_press_state";

    private Drawable feedback;
    private Drawable overlay;
    private boolean feedbackEnabled = true;

    private int positionMode;
    private Paint paint;
    /**
     * Largest measured height and width; they only grow and stay 0 until the first measure, and
     * the bitmap position modes size their output from them.
     */
    private float maxH = 0, maxW = 0;

    private boolean staySquared;

    private int circleType;
    private RectF circleRect = new RectF();
    private RectF bitmapRect = new RectF();
    private Paint circlePaint;
    private Path circlePath;
    /**
     * Save count from applyCircle, read back by restoreCircle in the same draw pass.
     */
    private int circleRestore;

    private OnTapListener tapListener;
    private GestureDetector.OnDoubleTapListener doubleTapListenerInternal = new DoubleTapListener();
    private GestureDetectorCompat gestureDetector;
    /**
     * Set only on the final finger lift and stays null until then.
     */
    private PointF lastTouchPoint;

    public AdvImageView(Context context) {
        super(context);
    }

    public AdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdvImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdvImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index, so the order of the AdvImageView styleable entries must
        // match overlay, feedback, position mode, squared, circle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvImageView, 0, 0);
        setOverlay(a.getDrawable(0));
        setFeedback(a.getDrawable(1));
        setPositionMode(a.getInt(2, POSITION_MODE_DEFAULT));
        setStaySquared(a.getBoolean(3, false));
        setCircle(a.getBoolean(4, false));
        a.recycle();
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting both extra drawables lets their invalidation callbacks, registered in the
        // setters, trigger redraws of this view.
        return super.verifyDrawable(drawable) || drawable == feedback || drawable == overlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchPoint = new PointF(event.getX(), event.getY());
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // The gesture detector only observes events; super's result is returned, so normal click
        // and press handling still runs.
        return super.onTouchEvent(event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In squared mode both dimensions are resolved from a spec built on the parent's width,
        // and the height limit is also taken from the width, so the position modes work in a
        // square area.
        if (staySquared) {
            final int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.AT_MOST);
            setMeasuredDimension(resolveSize(widthSpec, widthMeasureSpec),
                    resolveSize(widthSpec, heightMeasureSpec));
            maxH = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxH);
            maxW = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxW);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            maxH = Math.max(MeasureSpec.getSize(heightMeasureSpec), maxH);
            maxW = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxW);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Overlay and feedback cover the whole view, padding included; the circle is rebuilt
        // because circleRect depends on the size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (feedback != null) {
            feedback.setBounds(0, 0, w, h);
        }
        if (overlay != null) {
            overlay.setBounds(0, 0, w, h);
        }
        onCircleChange();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (feedback != null) {
            feedback.setHotspot(x, y);
        }
        if (overlay != null) {
            overlay.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Feedback gets the new state only while enabled; the overlay always receives it.
        int[] state = getDrawableState();
        if ((feedbackEnabled && feedback != null && feedback.setState(state))
                || (overlay != null && overlay.setState(state))) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw after onDraw, so the overlay and feedback are painted over
        // the image, inside the circle clip when the CANVAS strategy is active.
        super.dispatchDraw(canvas);
        applyCircle(canvas);
        if (overlay != null) {
            overlay.draw(canvas);
        }
        if (feedbackEnabled && feedback != null) {
            // peek does not stamp the record, so feedback stays hidden only until the window
            // opened by onDoubleTap ends.
            if (!Debounce.peek(DEBOUNCE_FEEDBACK)) {
                feedback.draw(canvas);
            }
        }
        restoreCircle(canvas);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            internalOnDraw(canvas);
        } catch (RuntimeException e) {
            setImageDrawable(null);
        }
    }

    @SuppressLint("WrongCall")
    private void internalOnDraw(Canvas canvas) {
        // A PicassoLoHiResDrawable in best-fit mode is drawn here once sizes are known; other
        // drawables take the bitmap paths below.
        if (positionMode == POSITION_MODE_BEST_FIT && !(maxH <= 0) && !(maxW <= 0) && getDrawable() instanceof PicassoLoHiResDrawable) {
            bestFitPicassoLoHiResDraw(canvas, (PicassoLoHiResDrawable) getDrawable());
        } else {
            // Only center-crop and best-fit modes with a usable bitmap are drawn by hand, and
            // these return before the circle switch, so a PAINT circle is not drawn in those
            // modes.
            switch (positionMode) {
                case POSITION_MODE_CENTER_CROP:
                case POSITION_MODE_BEST_FIT:
                    BitmapDrawable bmDrawable = getBitmapDrawable();
                    if (bmDrawable != null) {
                        if (positionMode == POSITION_MODE_BEST_FIT) {
                            bestFitOnDraw(canvas, bmDrawable.getBitmap(), bmDrawable.getBounds());
                            return;
                        } else {
                            centerCropOnDraw(canvas, bmDrawable.getBitmap(), bmDrawable.getBounds());
                            return;
                        }
                    }
                    break;
            }

            // setCircle(true) leaves UNKNOWN when no strategy could be chosen yet; it is resolved
            // here on the first draw.
            if (circleType == UNKNOWN) {
                onCircleChange();
            }

            switch (circleType) {
                case NOT_A_CIRCLE:
                case OVAL_SHAPE:
                    super.onDraw(canvas);
                    break;
                case PAINT:
                    // ImageView's own drawing is skipped, so scale type and image matrix are
                    // ignored; the shader matrix from onCircleChange places the bitmap.
                    canvas.drawOval(circleRect, circlePaint);
                    break;
                case CANVAS:
                    // Clip is pushed before and popped after the image so only the oval area is
                    // painted.
                    applyCircle(canvas);
                    super.onDraw(canvas);
                    restoreCircle(canvas);
                    break;
            }
        }
    }

    /**
     * Fits the whole bitmap inside maxW × maxH and centers it: for a 400×200 bitmap (ratio 0.5) in
     * 300×300 (ratio 1.0), the width branch gives 300×150 and a y offset of (300−150)/2 = 75. The
     * drawable's bounds are used as the source rectangle.
     */
    private void bestFitOnDraw(Canvas canvas, Bitmap bitmap, Rect bounds) {

        int xOffsets = 0;
        int yOffsets = 0;

        float heightWidthRatio = (float) bitmap.getHeight()/(float) bitmap.getWidth();
        Rect finalBounds;
        if (heightWidthRatio < maxH/maxW) {
            // ideal height is too big, use max width
            finalBounds = new Rect(0, 0, (int) maxW, (int) (maxW * heightWidthRatio));
            yOffsets = (int) (maxH - finalBounds.bottom) / 2;
        } else {
            // ideal width is too big, use max height
            finalBounds = new Rect(0, 0, (int) (maxH / heightWidthRatio), (int) maxH);
            xOffsets = (int) (maxW - finalBounds.right) / 2;
        }
        // The translation is undone right after drawing so later drawing in this pass is not
        // shifted.
        canvas.translate(xOffsets, yOffsets);
        canvas.drawBitmap(bitmap, bounds, finalBounds, paint);
        canvas.translate(-xOffsets, -yOffsets);
    }

    /**
     * Fills maxW × maxH and centers the overflow: for a 400×200 bitmap in 300×300, the height
     * branch gives 600×300 and an x offset of −(600−300)/2 = −150, so 150 px extend past each
     * side.
     */
    private void centerCropOnDraw(Canvas canvas, Bitmap bitmap, Rect bounds) {

        int xOffsets = 0;
        int yOffsets = 0;
        float heightWidthRatio = (float) bitmap.getHeight()/(float) bitmap.getWidth();
        Rect finalBounds;
        if (heightWidthRatio < maxH/maxW) {
            // ideal height is too small, use max height
            finalBounds = new Rect(0, 0, (int) (maxH / heightWidthRatio), (int) maxH);
            xOffsets = -(int) (finalBounds.right - maxW) / 2;
        } else {
            // ideal width is too small, use max width
            finalBounds = new Rect(0, 0, (int) maxW, (int) (maxW * heightWidthRatio));
            yOffsets = -(int) (finalBounds.bottom - maxH) / 2;
        }
        canvas.translate(xOffsets, yOffsets);
        canvas.drawBitmap(bitmap, bounds, finalBounds, paint);
        canvas.translate(-xOffsets, -yOffsets);
    }

    /**
     * Uses the same best-fit math as bestFitOnDraw, but takes the drawable's intrinsic size and
     * hands the target rectangle to drawBestFit instead of drawing a bitmap.
     */
    private void bestFitPicassoLoHiResDraw(Canvas canvas, PicassoLoHiResDrawable d) {
        Rect finalBounds;
        float imageHeight = d.getIntrinsicHeight();
        float imageWidth = d.getIntrinsicWidth();
        float heightWidthRatio = imageHeight/imageWidth;
        int xOffsets = 0;
        int yOffsets = 0;

        if (heightWidthRatio < maxH/maxW) {
            // ideal height is too big, use max width
            finalBounds = new Rect(0, 0, (int) maxW, (int) (maxW * heightWidthRatio));
            yOffsets = (int) (maxH - finalBounds.bottom) / 2;
        } else {
            // ideal width is too big, use max height
            finalBounds = new Rect(0, 0, (int) (maxH / heightWidthRatio), (int) maxH);
            xOffsets = (int) (maxW - finalBounds.right) / 2;
        }
        canvas.translate(xOffsets, yOffsets);
        d.drawBestFit(canvas, finalBounds);
        canvas.translate(-xOffsets, -yOffsets);
    }


    // region tools
    private BitmapDrawable getBitmapDrawable() {
        Drawable imageDrawable = getDrawable();
        while (imageDrawable instanceof DrawableWrapper) {
            imageDrawable = ((DrawableWrapper) imageDrawable).getWrappedDrawable();
        }
        if (imageDrawable instanceof BitmapDrawable) {
            BitmapDrawable bmDrawable = (BitmapDrawable) imageDrawable;
            Bitmap bitmap = bmDrawable.getBitmap();
            if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                return bmDrawable;
            }
        }
        return null;
    }

    /**
     * Must be paired with restoreCircle in the same pass; it does nothing unless the CANVAS
     * strategy has built a path.
     */
    private void applyCircle(Canvas canvas) {
        if (circleType == CANVAS && circlePath != null) {
            circleRestore = canvas.save();
            canvas.clipPath(circlePath);
        }
    }

    private void restoreCircle(Canvas canvas) {
        if (circleType == CANVAS && circlePath != null) {
            canvas.restoreToCount(circleRestore);
        }
    }

    private boolean usesCanvasClipPath() {
        return circleType == CANVAS && circlePath != null;
    }
    // endregion

    // region public stuff
    public PointF getLastTouchPoint() {
        // Position of the last ACTION_UP in view coordinates, or null before any.
        return lastTouchPoint;
    }

    /**
     * Nothing is redrawn here; the change shows on the next draw or state change.
     */
    public void setFeedbackEnabled(boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }

    /**
     * Moves the invalidation callback from the old drawable to the new one. Bounds are only
     * assigned in onSizeChanged.
     */
    public void setOverlay(Drawable overlay) {
        if (this.overlay != null) {
            this.overlay.setCallback(null);
        }
        this.overlay = overlay;
        if (this.overlay != null) {
            this.overlay.setCallback(this);
        }
    }

    public void setFeedback(@DrawableRes int resId) {
        // A resource id of 0 or below clears the feedback.
        setFeedback(resId > 0 ? getResources().getDrawable(resId) : null);
    }

    public void setFeedback(Drawable feedback) {
        if (this.feedback != null) {
            this.feedback.setCallback(null);
        }
        this.feedback = feedback;
        if (this.feedback != null) {
            this.feedback.setCallback(this);
        }
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
        // The filtered, anti-aliased paint is created only for the two hand-drawn modes; switching
        // back to default keeps any earlier paint.
        switch (this.positionMode) {
            case POSITION_MODE_CENTER_CROP:
            case POSITION_MODE_BEST_FIT:
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
                this.paint.setFilterBitmap(true);
                this.paint.setDither(true);
                break;
        }
    }

    public void setStaySquared(boolean staySquared) {
        // No new layout is requested; the flag is used on the next measure.
        this.staySquared = staySquared;
    }

    public void setCircle(boolean circle) {
        // Circle requests start as UNKNOWN so onCircleChange tries every strategy; if it fails
        // before choosing, internalOnDraw retries on the first draw.
        circleType = circle ? UNKNOWN : NOT_A_CIRCLE;
        onCircleChange();
    }

    /**
     * Despite the name, the listener also receives confirmed single taps. Setting any click
     * listener, null included, marks the view clickable, so it keeps receiving the touch stream
     * that the detector watches.
     */
    public void setOnDoubleTapListener(OnTapListener doubleTapListener) {
        this.tapListener = doubleTapListener;
        if (tapListener != null) {
            gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
            gestureDetector.setOnDoubleTapListener(doubleTapListenerInternal);
            setOnClickListener(null);
        } else {
            if (gestureDetector != null) {
                gestureDetector.setOnDoubleTapListener(null);
                // Dropping the detector stops onTouchEvent from feeding it any further events.
                gestureDetector = null;
            }
        }
    }

    public void setImageBitmap(Bitmap bm) {
        // Each image setter rebuilds the circle strategy, because the shader and the choice of
        // strategy depend on the current image.
        super.setImageBitmap(bm);
        onCircleChange();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onCircleChange();
    }

    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        onCircleChange();
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        onCircleChange();
    }

    public interface OnTapListener {
        void onTap(AdvImageView imageView);
        void onDoubleTap(AdvImageView imageView);
    }

    /**
     * Chooses the circle strategy in order: shader PAINT for a usable bitmap, OVAL_SHAPE for an
     * oval ShapeDrawable, otherwise a CANVAS clip path. Each call starts over, so a new image can
     * move the view to a different strategy. When ImageView's constructor sets an image,
     * circleType is still 0, so the method returns before it touches the not-yet-initialised
     * circleRect.
     */
    private void onCircleChange() {
        try {
            // Cleared first so a shader or path built for an earlier image or size is never
            // reused.
            circlePath = null;
            circlePaint = null;

            // reset view and return on non-circle
            if (circleType == NOT_A_CIRCLE) {
                // circleType is NOT_A_CIRCLE here, so usesCanvasClipPath is false and the layer
                // type is always reset to none.
                if (usesCanvasClipPath() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                } else {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                return;
            }

            // set circle shape
            circleRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                    - getPaddingBottom());

            // get bitmap
            BitmapDrawable bitmapDrawable = getBitmapDrawable();
            Bitmap bitmap;

            if (bitmapDrawable != null &&
                    (bitmap = bitmapDrawable.getBitmap()) != null && !bitmap.isRecycled()) {
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);

                bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                // set shader matrix
                Matrix shaderMatrix = new Matrix();
                // CENTER scales the bitmap to fit entirely inside the oval's rect: a 200×100
                // bitmap in a 100×100 rect becomes 100×50 centered, and CLAMP repeats the edge
                // pixels into the bands above and below.
                shaderMatrix.setRectToRect(bitmapRect, circleRect, Matrix.ScaleToFit.CENTER);
                shader.setLocalMatrix(shaderMatrix);

                // set paint
                circlePaint = new Paint();
                circlePaint.setAntiAlias(true);
                circlePaint.setShader(shader);

                // The three setLayerType branches are repeated after each strategy; only the
                // CANVAS branch can select a software layer.
                circleType = PAINT;
                if (usesCanvasClipPath() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                } else {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                return;
            }

            // if image supports easy rounded views then just go ahead and do that
            Drawable drawable = getDrawable();
            if (drawable != null && drawable instanceof ShapeDrawable &&
                    ((ShapeDrawable) drawable).getShape() instanceof OvalShape) {
                circleType = OVAL_SHAPE;
                if (usesCanvasClipPath() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                } else {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                return;
            }

            // fall back to using a clipPath
            circleType = CANVAS;
            circlePath = new Path();
            circlePath.addOval(circleRect, Path.Direction.CW);
            // Path clipping before API 18 needs a software layer, so the layer type is switched
            // only in that case.
            if (usesCanvasClipPath() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_NONE, null);
            }
        } catch (Throwable t) {
            if (usesCanvasClipPath() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }
    // endregion

    class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapListener == null) {
                return false;
            }
            tapListener.onTap(AdvImageView.this);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // reset touch state and notify the listener
            if (feedback != null) {
                // Opens a 333 ms window in which dispatchDraw skips the feedback; the duration
                // only applies when the shared record is first created. The empty state set then
                // clears any pressed look.
                Debounce.debounceById(DEBOUNCE_FEEDBACK, 333);
                feedback.setState(new int[] {});
            }
            if (tapListener == null) {
                return false;
            }
            tapListener.onDoubleTap(AdvImageView.this);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning false leaves the events within the second tap unhandled here.
            return false;
        }
    }

}
