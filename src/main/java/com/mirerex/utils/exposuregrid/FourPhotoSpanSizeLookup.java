/*
 * Lays out photos in justified rows of at most two: it sorts them by aspect ratio, starts each row
 * with the highest remaining ratio and fills with the lowest. A closed row is scaled so that its
 * widths plus column spacing fill totalWidth. It fills the inherited data list with one GridData
 * per photo and returns each row's height.
 */
package com.mirerex.utils.exposuregrid;

import com.mirerex.models.ExposureListModel.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FourPhotoSpanSizeLookup extends GridSpanSizeLookup {

    private Comparator<Media> ratioComparator = new RatioComparator();


    public FourPhotoSpanSizeLookup(int totalWidth, float baseHeight) {
        super(totalWidth, baseHeight);
    }

    public FourPhotoSpanSizeLookup(int totalWidth, float baseHeight, int space_row, int space_col) {
        super(totalWidth, baseHeight, space_row, space_col);
    }

    /**
     * targetOrder is only appended to, receiving photos in placement order; data is rebuilt on
     * every call. At most maxRowCount rows are produced.
     */
    public ArrayList<Float> recalculate(List<Media> photoList, ArrayList<Media> targetOrder, int maxRowCount) {
        ArrayList<Float> rowHeightList = new ArrayList<>();
        data.clear();

        ArrayList<Media> tempList = new ArrayList<>();
        ArrayList<Media> ratioList = new ArrayList<>(photoList);
        Collections.sort(ratioList, ratioComparator);

        float tempW = 0;
        float photoWidth;
        while (ratioList.size() > 0 && rowHeightList.size() < maxRowCount) {
            Media photo;

            if (tempList.size() == 0) {
                // An empty row takes the photo with the highest ratio from the end of the sorted
                // list; a partly filled row takes the lowest from the front.
                photo = ratioList.remove(ratioList.size() - 1);
            } else {
                photo = ratioList.remove(0);
            }

            //----------------------------------------------设置排序
            targetOrder.add(photo);
            //----------------------------------------------基于baseHeight获取相应的width
            photoWidth = Tools.getPhotoWidth(photo, baseHeight);
            //----------------------------------------------如果长度溢出就添加入一行
            if ((tempW + photoWidth < totalWidth || tempList.size() == 0) && tempList.size() < 2) {
                tempW += photoWidth;
                tempList.add(photo);
                continue;
            }
            //----------------------------------------------添加入一行
            rowHeightList.add(addRow(tempList, tempW));
            // addRow cleared tempList, so the overflowing photo starts the next row.
            tempList.add(photo);

            tempW = photoWidth;
        }

        // A partly filled last row is still emitted unless the row limit has been reached; then
        // the photo that overflowed the last row gets no cell and leaves targetOrder.
        if (tempList.size() > 0 && rowHeightList.size() < maxRowCount) {
            rowHeightList.add(addRow(tempList, tempW));
        } else {
            targetOrder.removeAll(tempList);
        }

        for (GridData data : this.data) {
            // Inner edges get half the spacing and outer edges none; with space_col 20, two
            // neighbours each get 10, making a 20 px gap.
            data.margins.set(data.isFirstCol ? 0 : space_col / 2,
                    data.isFirstRow ? 0 : space_row / 2,
                    data.isLastCol ? 0 : space_col / 2,
                    data.isLastRow ? 0 : space_row / 2);
        }

        return rowHeightList;

    }

    /**
     * Takes the last-row flag off the previous row's cells, scales the row, then adds cells marked
     * as the last row. Height = baseHeight × (totalWidth − space_col × (n−1)) / tempW; for
     * baseHeight 300, totalWidth 1000, space_col 20 and two photos summing to 950, it is 300 × 980
     * / 950 ≈ 309.5.
     */
    private float addRow(ArrayList<Media> tempList, float tempW) {
        int dataPos = data.size() - 1;
        boolean flag = true;
        while (flag && dataPos >= 0) {
            if (data.get(dataPos).isLastRow) {
                data.get(dataPos).isLastRow = false;
                dataPos--;
            } else {
                flag = false;
            }
        }

        boolean isFirstRow;
        float realHeight = (this.baseHeight * (((float) this.totalWidth - this.space_col * (tempList.size() - 1)) / tempW));

        if (data.size() == 0) {
            isFirstRow = true;
        } else {
            isFirstRow = false;
        }

        for (int i = 0; i < tempList.size(); i++) {
            Media photo = tempList.get(i);
            GridData d = new GridData();
            // Widths and heights are truncated to int, so a row can fall a few pixels short of
            // totalWidth.
            d.width = (int) (Tools.getPhotoWidth(photo, realHeight));
            d.height = (int) realHeight;
            d.isFirstCol = (i == 0);
            d.isFirstRow = isFirstRow;
            d.isLastCol = (i == tempList.size() - 1);
            d.isLastRow = true;
            data.add(d);
        }
        // Clearing the caller's list is what lets recalculate begin the next row in the same list.
        tempList.clear();
        return realHeight;
    }

    /**
     * Orders by ascending aspect ratio.
     */
    class RatioComparator implements Comparator<Media> {

        @Override
        public int compare(Media lhs, Media rhs) {
            return Float.compare(lhs.getAspectRatio(), rhs.getAspectRatio());
        }
    }
}
