package com.mirerex.customviews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the space on every side of each item, so neighbours are a full space apart whatever
 * the layout manager.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: a space of 5 gives 2 per side, so neighbours end 4 apart. Outer edges
        // get only the half.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
