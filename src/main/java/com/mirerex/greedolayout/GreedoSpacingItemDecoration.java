package com.mirerex.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Half the spacing on every side of a photo, so neighbouring photos and rows are a full spacing
 * apart. GreedoLayoutManager shrinks each photo inside its cell by these offsets.
 */
public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GreedoSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An odd spacing loses a pixel to integer halving: 7 gives 3 per side and 6 between
        // photos. The outer edges of the list get only the half.
        int half = mSpacing / 2;
        outRect.set(half, half, half, half);
    }
}
