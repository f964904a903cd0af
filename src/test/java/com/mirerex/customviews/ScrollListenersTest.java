/*
 * Checks two RecyclerView scroll listeners on lists that are laid out by hand at a fixed size,
 * because a view never attached to a window gets no layout pass of its own. list and scrollTo
 * build and move a list, and each ends in layout so the visible positions are current before a
 * listener reads them. The bottom tests count how often OnRcvScrollListener reports the end across
 * a fixed run of three scroll callbacks. The endless test records the page numbers
 * EndlessRecyclerOnScrollListener asks for as the adapter grows, and again after reset.
 */
package com.mirerex.customviews;

import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.callbacklistner.OnBottomListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

// A plain Application: these views need none of the app's libraries.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollListenersTest {

    // Rows of 100px in a 1000px list: ten rows show at a time.
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Not final and package-visible so that a test can grow the list, as the endless test does
         * from 30 to 60 rows before it notifies the adapter.
         */
        int count;

        RowAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // ViewHolder is abstract, so an empty anonymous subclass is the smallest holder that
            // works; the rows carry no data, only their 100px height.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private static RecyclerView list(RecyclerView.LayoutManager layoutManager, RowAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layout(recyclerView);
        return recyclerView;
    }

    /**
     * Exact specs of 300 by 1000 fix the height that the row count is measured against: 1000 / 100
     * gives the ten visible rows.
     */
    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 1000);
    }

    private static void scrollTo(RecyclerView recyclerView, int position) {
        // scrollToPosition only requests a new layout, so the layout call after it is what
        // actually moves the rows and updates which positions are visible.
        recyclerView.scrollToPosition(position);
        layout(recyclerView);
    }

    private static int bottomCalls(RecyclerView recyclerView) {
        // A one-element array gives the anonymous listener a counter it can change while the
        // reference itself stays final.
        final int[] calls = {0};
        // Each call builds a new listener, so no state from an earlier count carries into the next
        // one.
        OnRcvScrollListener listener = new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR,
                new OnBottomListener() {
                    @Override
                    public void onBottom() {
                        calls[0]++;
                    }
                }, null);
        listener.onScrolled(recyclerView, 0, 10);
        // The call after a layout, without a scroll, counts too; a scroll back up never does.
        listener.onScrolled(recyclerView, 0, 0);
        listener.onScrolled(recyclerView, 0, -10);
        return calls[0];
    }

    @Test
    public void linearListReachesBottomOnlyNearItsEnd() {
        RecyclerView recyclerView = list(new LinearLayoutManager(RuntimeEnvironment.getApplication()), new RowAdapter(30));
        assertEquals(0, bottomCalls(recyclerView));
        scrollTo(recyclerView, 29);
        // With row 29 in view, the downward callback and the zero-distance callback both report
        // the end, which gives 2.
        assertEquals(2, bottomCalls(recyclerView));
    }

    @Test
    public void gridListPassedAsLinearReachesBottom() {
        // Three columns of 90 items: 30 rows, as RecommendedFragment sets up its grid.
        RecyclerView recyclerView = list(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3), new RowAdapter(90));
        assertEquals(0, bottomCalls(recyclerView));
        scrollTo(recyclerView, 89);
        // GridLayoutManager extends LinearLayoutManager, so the LINEAR type still finds the last
        // item, 89, in view.
        assertEquals(2, bottomCalls(recyclerView));
    }

    @Test
    public void endlessListenerAsksEachPageOnceAndStartsOverAfterReset() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        RowAdapter adapter = new RowAdapter(30);
        RecyclerView recyclerView = list(layoutManager, adapter);
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pages.add(current_page);
            }
        };

        // At the top nothing is asked for. At row 29, page 2 is asked for once, and the repeat at
        // the same spot asks for nothing more.
        listener.onScrolled(recyclerView, 0, 10);
        scrollTo(recyclerView, 29);
        listener.onScrolled(recyclerView, 0, 10);
        // Still at the end, but page 2 has not arrived yet.
        listener.onScrolled(recyclerView, 0, 10);

        adapter.count = 60;
        adapter.notifyDataSetChanged();
        layout(recyclerView);
        // No page is expected from this call: the assertions below take page 3 only from the
        // scroll to row 59.
        listener.onScrolled(recyclerView, 0, 10);
        scrollTo(recyclerView, 59);
        listener.onScrolled(recyclerView, 0, 10);

        // After reset, the same position at row 59 counts from the start again and asks for page
        // 2.
        listener.reset();
        listener.onScrolled(recyclerView, 0, 10);

        assertEquals(3, pages.size());
        assertEquals(2, (int) pages.get(0));
        assertEquals(3, (int) pages.get(1));
        assertEquals(2, (int) pages.get(2));
    }
}
