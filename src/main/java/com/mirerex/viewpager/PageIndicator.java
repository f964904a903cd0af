/*
 * Declares the contract for a page indicator that listens for ViewPager page changes and can be
 * bound, moved and refreshed.
 */
package com.mirerex.viewpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);
}
