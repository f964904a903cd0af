/*
 * Maps the lightbox list reply through Gson: status, message, and a Data page whose postInfo holds
 * WatchOtherPostInfo entries. That post type is Parcelable, so a loaded page's items can be passed
 * on to another screen unchanged.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Lightbox list response: one page of posts and the total count.
 */
public class WatchListModel {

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
     * One page of lightbox posts.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Starts empty, so a reply without post_info gives zero posts rather than null.
         */
        @Expose
        @SerializedName("post_info")
        private List<WatchOtherPostInfo> postInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<WatchOtherPostInfo> getPostInfo() {
            return postInfo;
        }
    }
}
