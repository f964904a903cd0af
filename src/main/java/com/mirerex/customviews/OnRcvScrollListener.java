package com.mirerex.customviews;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.mirerex.callbacklistner.OnBottomListener;

/**
 * Calls onBottom while the list scrolls towards its end, or is laid out, and one of its last few
 * items is visible. Callers keep their own loading flag, so repeated calls are expected. A given
 * SwipeRefreshLayout is enabled only while the list is at its top, so pulling mid-list scrolls
 * instead of refreshing; screens whose app bar decides that pass null.
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    // onBottom fires once the last visible item is this close to the end of the list.
    private static final int VISIBLE_THRESHOLD = 2;

    private final OnBottomListener onBottomListener;
    /**
     * May be null; the list then leaves refresh enabling to others.
     */
    private final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The type names the caller's layout manager, but callers pass LINEAR for grid and Greedo
     * managers too, so the manager actually set decides how the last position is found.
     */
    public OnRcvScrollListener(LAYOUT_MANAGER_TYPE layoutManagerType, OnBottomListener onBottomListener,
                               SwipeRefreshLayout swipeRefreshLayout) {
        this.onBottomListener = onBottomListener;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (swipeRefreshLayout != null) {
            // canScrollVertically(-1) is false only at the top, so refresh is enabled there and
            // disabled everywhere else.
            swipeRefreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
        }
        // A scroll back towards the start never counts; the zero call after each layout does, so a
        // page that fits on the screen still brings the next one.
        if (dx < 0 || dy < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // With 20 items and VISIBLE_THRESHOLD 2, this fires once position 17 or later is visible.
        // The itemCount check keeps an empty list, whose last position is NO_POSITION, from
        // firing.
        if (itemCount > 0 && lastVisiblePosition(layoutManager) >= itemCount - 1 - VISIBLE_THRESHOLD) {
            onBottomListener.onBottom();
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            // A null array lets the manager allocate one. Spans with no visible item report
            // NO_POSITION, which the max passes over.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // GridLayoutManager extends LinearLayoutManager, so this covers grids as well.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Any other manager: the last child laid out.
        View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        return lastChild == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(lastChild);
    }
}
