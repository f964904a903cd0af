package com.mirerex.utils.exposuregrid;

import android.content.Context;

/**
 * Layout managers for the justified photo grids.
 */
public class Fixed {

    /**
     * A grid with one span per pixel. Its span sizes come from a lookup that all album rows share
     * and that is recalculated as rows are bound, so a pre-layout would read sizes meant for another
     * row: predictive item animations are therefore off.
     */
    public static class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

        /**
         * spanCount is the grid's width in pixels, because one span is one pixel.
         */
        public GridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // False makes the RecyclerView skip the pre-layout pass, so span sizes are read only
            // for the rows being laid out.
            return false;
        }
    }
}
