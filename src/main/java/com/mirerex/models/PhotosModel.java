/*
 * Maps a user's media grid reply through Gson: status, message and a Data page whose mediaInfo
 * holds PhotosDetailModel entries. The list starts empty, so a page with the key left out gives no
 * photos instead of null.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's media grid response: one page of photos and the total count.
 */
public class PhotosModel {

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
     * One page of photos.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        @Expose
        @SerializedName("media_info")
        private List<PhotosDetailModel> mediaInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        /**
         * Returns the live list, whose items are Parcelable and can be handed on as they are.
         */
        public List<PhotosDetailModel> getMediaInfo() {
            return mediaInfo;
        }
    }
}
