package com.mirerex.greedolayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits photos into rows that keep each photo's aspect ratio. Photos are added to a row until,
 * scaled to fill the content width, the row is no taller than the max row height; the last row,
 * if it cannot fill the width that low, keeps the max row height and stays short of the width.
 */
public class GreedoLayoutSizeCalculator {

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate mDelegate;
    private int mContentWidth;
    private int mMaxRowHeight = 600;

    private int[] mWidths;
    private int[] mHeights;
    private int[] mRows;
    // First position of each row, then the item count; the top of each row, then the total height.
    private final List<Integer> mRowStarts = new ArrayList<>();
    private final List<Integer> mRowTops = new ArrayList<>();

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        mDelegate = delegate;
        // Gives the row lists their end entries before the first layout: zero rows, with row 0 at
        // top 0.
        calculate(0);
    }

    public void setContentWidth(int contentWidth) {
        mContentWidth = contentWidth;
    }

    public void setMaxRowHeight(int maxRowHeight) {
        mMaxRowHeight = maxRowHeight;
    }

    public void calculate(int itemCount) {
        mWidths = new int[itemCount];
        mHeights = new int[itemCount];
        mRows = new int[itemCount];
        mRowStarts.clear();
        mRowTops.clear();
        mRowTops.add(0);
        int first = 0;
        double ratioSum = 0;
        for (int i = 0; i < itemCount; i++) {
            ratioSum += mDelegate.aspectRatioForIndex(i);
            // The height at which the photos so far fill the width. With width 1080 and ratios 1.5
            // then 1.0, 720 is over 600, so the second photo joins and the row is 1080 / 2.5 = 432
            // high. A content width of 0 puts every photo in a row of its own, 0 high.
            double height = mContentWidth / ratioSum;
            if (height <= mMaxRowHeight) {
                addRow(first, i, height, true);
                first = i + 1;
                ratioSum = 0;
            } else if (i == itemCount - 1) {
                // Leftover photos that cannot reach the width at max height form a short last row.
                addRow(first, i, mMaxRowHeight, false);
            }
        }
        // The end entry that getRowCount and getFirstPositionOfRow(row count) rely on.
        mRowStarts.add(itemCount);
    }

    /**
     * Widths are rounded from the running sum of ratios, so each is within a pixel of its ratio
     * times the height and a filled row ends exactly at the content width.
     */
    private void addRow(int first, int last, double height, boolean fill) {
        int row = mRowStarts.size();
        mRowStarts.add(first);
        int rowHeight = (int) Math.round(height);
        double ratioSum = 0;
        int left = 0;
        for (int i = first; i <= last; i++) {
            ratioSum += mDelegate.aspectRatioForIndex(i);
            // In the example, the first photo ends at round(1.5 × 432) = 648 and the last at 1080,
            // giving widths 648 and 432.
            int right = fill && i == last ? mContentWidth : (int) Math.round(ratioSum * height);
            mWidths[i] = right - left;
            mHeights[i] = rowHeight;
            mRows[i] = row;
            left = right;
        }
        // Tops add up the rounded heights, so each row starts exactly where the one above ends.
        mRowTops.add(mRowTops.get(row) + rowHeight);
    }

    public int getRowCount() {
        return mRowStarts.size() - 1;
    }

    public int getRowForPosition(int position) {
        return mRows[position];
    }

    /**
     * With row equal to the row count this gives the item count.
     */
    public int getFirstPositionOfRow(int row) {
        return mRowStarts.get(row);
    }

    /**
     * With row equal to the row count this gives the height of all rows.
     */
    public int getRowTop(int row) {
        return mRowTops.get(row);
    }

    public int getWidth(int position) {
        return mWidths[position];
    }

    public int getHeight(int position) {
        return mHeights[position];
    }
}
