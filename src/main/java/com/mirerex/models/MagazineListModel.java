/*
 * Maps the magazine list reply through Gson: status and message, then a Data page whose
 * magazinesInfo holds one MagazinesInfo per listed magazine. magazine_id is the same key
 * MagazineDetailModel carries, which ties a list entry to its article. Keys come from
 * @SerializedName, so the Java names can change but the key strings cannot.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Magazine list response: one page of magazines and the total count.
 */
public class MagazineListModel {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * One page of magazines.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Starts empty, so a page with the key left out reads as zero magazines; totalRecords is
         * read separately and need not equal this list's size.
         */
        @Expose
        @SerializedName("magazines_info")
        private List<MagazinesInfo> magazinesInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<MagazinesInfo> getMagazinesInfo() {
            return magazinesInfo;
        }
    }

    /**
     * A magazine as listed: cover image with its size, zone label and colour, title.
     */
    public static class MagazinesInfo {

        @Expose
        @SerializedName("magazine_id")
        private int magazineId;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("cover_image")
        private String coverImage;

        /**
         * Cover width and height arrive as ints, and a missing key reads as 0, so a ratio such as
         * coverHeight / coverWidth must guard against dividing by zero.
         */
        @Expose
        @SerializedName("cover_width")
        private int coverWidth;

        @Expose
        @SerializedName("cover_height")
        private int coverHeight;

        @Expose
        @SerializedName("zone")
        private String zone;

        @Expose
        @SerializedName("zone_color")
        private String zoneColor;

        public int getMagazineId() {
            return magazineId;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public int getCoverWidth() {
            return coverWidth;
        }

        public int getCoverHeight() {
            return coverHeight;
        }

        public String getZone() {
            return zone;
        }

        public String getZoneColor() {
            return zoneColor;
        }
    }
}
