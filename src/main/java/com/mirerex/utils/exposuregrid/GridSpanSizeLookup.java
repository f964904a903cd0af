/*
 * Lays photos out in justified rows for a GridLayoutManager. recalculate() first packs photos
 * greedily into rows at baseHeight. It then scales each row so its cells and gaps fill totalWidth,
 * and stores one GridData per position. getSpanSize(), getData() and setLayoutParams() read that
 * per-position data later, so recalculate() must run first and again whenever the list changes.
 * setLayoutParams() tags each view with its GridData, and GridSpacingItemDecoration reads that tag
 * back to apply the same margins as item offsets.
 */
package com.mirerex.utils.exposuregrid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.models.ExposureListModel;

import java.util.ArrayList;
import java.util.List;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public static final String GRID_LOOKUP_SERVICE = GridSpanSizeLookup.class.getCanonicalName();

    /**
     * Holds one entry per adapter position and is rebuilt from scratch by each recalculate().
     */
    protected final ArrayList<GridData> data = new ArrayList<GridData>();
    protected final int totalWidth;
    protected final float baseHeight;
    protected final int space_row;
    protected final int space_col;

    public static class GridData {
        public boolean isFirstRow;
        public boolean isLastRow;
        public boolean isFirstCol;
        public boolean isLastCol;
        public int width;
        public int height;
        public Rect margins = new Rect(0,0,0,0);
    }

    public GridSpanSizeLookup(int totalWidth, float baseHeight) {
        this(totalWidth, baseHeight, 0, 0);
    }

    public GridSpanSizeLookup(int totalWidth, float baseHeight, int space_row, int space_col) {
        this.totalWidth = totalWidth;
        this.baseHeight = baseHeight;
        this.space_row = space_row;
        this.space_col = space_col;
    }

    @Override
    public int getSpanSize(int position) {
        if (position >= data.size()) return 0;
        GridData d = data.get(position);

        // The span size is the cell's pixel width plus its side margins, so spans are counted in
        // pixels. Capping at totalWidth keeps a single wide cell within one row, and positions
        // past the data get 0.
        return Math.min(d.width + d.margins.left + d.margins.right, totalWidth);
    }

    public GridData getData(int position) {
        // Out-of-range positions get a fresh zero-size GridData that is not stored, so callers
        // never receive null.
        return position < data.size() ? data.get(position) : new GridData();
    }

    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This tag is the one written by setLayoutParams(); views laid out without it get no
            // offsets.
            GridData data = (GridData) view.getTag(R.id.grid_span_size_lookup_tag_id);
            if (data != null) {
                outRect.set(data.margins);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    public GridData setLayoutParams(View view, int position) {
        GridData pd = getData(position);

        // Tagging the view here lets GridSpacingItemDecoration find its margins later.
        view.setTag(R.id.grid_span_size_lookup_tag_id, pd);

        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The size includes the margins, which matches the span size returned by getSpanSize().
        lp.width = pd.width + pd.margins.left + pd.margins.right;
        lp.height = pd.height + pd.margins.top + pd.margins.bottom;

        return pd;
    }

    public ArrayList<Float> recalculate(List<ExposureListModel.Media> list) {
        ArrayList<Float> heights = new ArrayList<Float>();

        data.clear();

        ArrayList<ExposureListModel.Media> row = new ArrayList<ExposureListModel.Media>();
        float currentWidth = 0,
                photoWidth;

        for (final ExposureListModel.Media photo : list) {
            photoWidth = Tools.getPhotoWidth(photo, baseHeight);

            // A photo joins the row while the row stays narrower than totalWidth at baseHeight,
            // and an empty row always takes it, so an over-wide photo gets a row of its own.
            // Example: with totalWidth 1000 and widths 300, 400 and 500, the running totals 300
            // and 700 fit but 1200 does not, so [300, 400] becomes a row and 500 starts the next
            // one.
            if (currentWidth + photoWidth < totalWidth || row.size() == 0) {
                currentWidth += photoWidth;
                row.add(photo);
            } else {
                heights.add(addRow(row, currentWidth));
                // addRow() cleared the row, so this photo starts the new row alone.
                row.add(photo);
                currentWidth = photoWidth;
            }
        }

        // The last row, possibly short, is flushed here and is also scaled to full width.
        if (row.size() > 0) heights.add(addRow(row, currentWidth));

        for (GridData d : data) {
            // Inner edges get half the spacing each and outer grid edges get none. With space_col
            // 10, two neighbours sit 5 + 5 apart; an odd spacing loses a pixel to integer
            // division.
            d.margins.set(d.isFirstCol ? 0 : space_col / 2,
                    d.isFirstRow ? 0 : space_row / 2,
                    d.isLastCol ? 0 : space_col / 2,
                    d.isLastRow ? 0 : space_row / 2);
        }

        return heights;
    }

    private float addRow(ArrayList<ExposureListModel.Media> row, float width) {
        // Walks back from the end, clearing isLastRow until it meets an entry without the flag.
        // Each new row marks all its cells as last, so only the previous row gets unmarked.
        for (int dataPos = data.size() - 1, flag = 1; flag == 1 && dataPos >= 0; dataPos--) {
            if (data.get(dataPos).isLastRow) {
                data.get(dataPos).isLastRow = false;
            } else {
                flag = 0;
            }
        }

        // The row is scaled so the photo widths plus the gaps fill totalWidth. Example: totalWidth
        // 1000, space_col 10, 3 photos summing to 1200 at baseHeight 200 give 200 * 980 / 1200 =
        // 163.3.
        float
                height = baseHeight * (( (float) totalWidth - (space_col * (row.size() - 1)) )/width),
                cellWidth;
        // The first row is whichever row is added while data is still empty.
        boolean isFirstRow = data.size() == 0;

        for (int i = 0; i < row.size(); i++) {
            ExposureListModel.Media photo = row.get(i);

            GridData d = new GridData();
            cellWidth = Tools.getPhotoWidth(photo, height);
            // Widths are truncated to int, so a row may fall a few pixels short of totalWidth.
            d.width = (int) cellWidth;
            d.height = (int) height;
            d.isFirstCol = i == 0;
            d.isFirstRow = isFirstRow;
            d.isLastCol = i == row.size() - 1;
            d.isLastRow = true;

            data.add(d);
        }

        // Clearing the caller's list lets recalculate() reuse it for the next row.
        row.clear();

        return height;
    }

    public int dataCount(){
        return data.size();
    }

}
