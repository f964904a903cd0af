/*
 * Places adapter items in rows sized by GreedoLayoutSizeCalculator and scrolls them by one pixel
 * offset, mScrollY. onLayoutChildren recomputes the row table for the current width and item
 * count, clamps the offset to the new content height and calls fill; scrollVerticallyBy moves the
 * offset within bounds and calls fill again. fill detaches every view and re-adds each item of
 * every row that crosses the viewport, so each pass rebuilds the screen from the offset alone. The
 * scroll offset, extent and range overrides report that same offset and the row table's total
 * height.
 */
package com.mirerex.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Vertical list of photo rows sized by GreedoLayoutSizeCalculator: every row fills the content
 * width and keeps each photo's aspect ratio. Only the rows on screen hold views.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {

    private final GreedoLayoutSizeCalculator mSizeCalculator;
    /**
     * Pixels scrolled past the top of the first row, kept between zero and getMaxScrollY.
     */
    private int mScrollY;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        mSizeCalculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        mSizeCalculator.setMaxRowHeight(maxRowHeight);
        // Sizes are computed only in onLayoutChildren, so a new layout pass is needed for the new
        // height to take effect.
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Sizes are worked out again on every layout, since the adapter's aspect ratios may
        // have changed with its data.
        mSizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        mSizeCalculator.calculate(state.getItemCount());
        // Example: if rows total 3000 px and 2000 px are visible, the maximum is 1000, so an
        // offset of 1500 left from a longer list becomes 1000.
        mScrollY = Math.max(0, Math.min(mScrollY, getMaxScrollY()));
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: at offset 900 with a maximum of 1000, dy 300 scrolls only 100; returning the
        // shorter amount tells RecyclerView the end was reached.
        int scrolled = Math.max(-mScrollY, Math.min(dy, getMaxScrollY() - mScrollY));
        mScrollY += scrolled;
        fill(recycler);
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        // getFirstPositionOfRow at the row count is the item count, so positions past the end are
        // ignored.
        if (position < mSizeCalculator.getFirstPositionOfRow(mSizeCalculator.getRowCount())) {
            // The row top may exceed the maximum offset near the end; the clamp in
            // onLayoutChildren corrects it.
            mScrollY = mSizeCalculator.getRowTop(mSizeCalculator.getRowForPosition(position));
            requestLayout();
        }
    }

    // The three below let the list (and a swipe refresh around it) tell whether it can scroll.
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVisibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mSizeCalculator.getRowTop(mSizeCalculator.getRowCount());
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxScrollY() {
        // Zero when all rows fit in the visible height, which disables scrolling in both
        // directions.
        return Math.max(0, mSizeCalculator.getRowTop(mSizeCalculator.getRowCount()) - getVisibleHeight());
    }

    /**
     * Lays out the rows that overlap the visible area; views of rows scrolled away are recycled.
     */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        Rect insets = new Rect();
        // Rows are stacked top to bottom, so the loop stops at the first row starting below the
        // visible area.
        for (int row = 0; row < mSizeCalculator.getRowCount() && mSizeCalculator.getRowTop(row) < mScrollY + getVisibleHeight(); row++) {
            // Skips rows whose bottom is at or above the scroll offset, i.e. rows scrolled off the
            // top.
            if (mSizeCalculator.getRowTop(row + 1) <= mScrollY) continue;
            int top = getPaddingTop() + mSizeCalculator.getRowTop(row) - mScrollY;
            int left = getPaddingLeft();
            for (int position = mSizeCalculator.getFirstPositionOfRow(row); position < mSizeCalculator.getFirstPositionOfRow(row + 1); position++) {
                int width = mSizeCalculator.getWidth(position);
                int height = mSizeCalculator.getHeight(position);
                View view = recycler.getViewForPosition(position);
                addView(view);
                calculateItemDecorationsForChild(view, insets);
                // The view is measured smaller by its decoration insets, e.g. a 300 px cell with 5
                // px on each side gives a 290 px view, while layoutDecorated places it across the
                // full cell.
                view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                layoutDecorated(view, left, top, left + width, top + height);
                left += width;
            }
        }
        // Views still in scrap were not re-added, so they belong to rows now off screen and are
        // recycled.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }
}
