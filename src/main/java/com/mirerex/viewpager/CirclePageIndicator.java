/*
 * Draws the page dots for a ViewPager and passes the pager's page events on. setViewPager
 * registers this view as the pager's listener, takes the current page and asks for a new layout.
 * onPageSelected then moves the filled dot, and all three page events are forwarded to the
 * listener given through setOnPageChangeListener. The page count is read from the adapter on every
 * measure and draw, so notifyDataSetChanged must be called when the count changes for the width to
 * follow.
 */
package com.mirerex.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the ViewPager, centred; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Every page gets an outline dot; the fill paint is drawn over the current page's dot.
     */
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 3 dp and the stroke 1 dp in pixels; at density 2, that is a 6 px radius
        // and a 2 px stroke.
        mRadius = 3 * density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(density);
        mPaintPage.setColor(Color.WHITE);
        mPaintFill.setColor(Color.WHITE);
    }

    private int getCount() {
        // No pager, or no adapter, counts as zero pages: the measured size is then just the
        // padding, and onDraw draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page takes three radii of width; 4 pages at a 6 px radius need 72 px plus padding.
        // resolveSize lets the parent's spec cap or override this.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        // Centres are three radii apart, e.g. 4 pages span 9 radii between the outer centres.
        float gap = 3 * mRadius;
        // Centres the row: at width 100 with 4 pages and an 18 px gap, (100 - 54) / 2 = 23, so the
        // centres fall at 23, 41, 59 and 77.
        float firstX = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * gap, y, mRadius, mPaintPage);
        }
        // Drawn after the outlines so the filled dot sits on top of its outline.
        canvas.drawCircle(firstX + mCurrentPage * gap, y, mRadius, mPaintFill);
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set here as well so the filled dot moves at once, without waiting for a page event.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mListener = onPageChangeListener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Removed first so setting the same pager again (with a new adapter) listens only once.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Taken from the pager so the dot starts on the right page before any selection event
        // arrives.
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only forwarded: the dot moves on selection, not while the pages are sliding.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
