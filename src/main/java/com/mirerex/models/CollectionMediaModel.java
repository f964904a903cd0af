package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Media of one collection (hashtag album): the collection and one page of its images.
 */
public class CollectionMediaModel {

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
     * The total image count and the collection with this page of images.
     */
    public static class Data {

        /**
         * Counts every image of the collection, not only this page.
         */
        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Null when the reply has no media_info.
         */
        @Expose
        @SerializedName("media_info")
        private MediaInfo mediaInfo;

        public int getTotalRecords() {
            return totalRecords;
        }

        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }
    }

    /**
     * The collection: its hashtag, whether the signed-in user follows it, and its images.
     */
    public static class MediaInfo {

        @Expose
        @SerializedName("hashtag_id")
        private int hashtagId;

        /**
         * The key is spelled "hastag_name" by the server, so the SerializedName must match it
         * exactly.
         */
        @Expose
        @SerializedName("hastag_name")
        private String hastagName;

        /**
         * An int flag that is 0 when the key is absent.
         */
        @Expose
        @SerializedName("is_follow")
        private int isFollow;

        /**
         * An absent key keeps this empty list.
         */
        @Expose
        @SerializedName("media")
        private List<Media> media = new ArrayList<>();

        public int getHashtagId() {
            return hashtagId;
        }

        public String getHastagName() {
            return hastagName;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public List<Media> getMedia() {
            return media;
        }
    }

    /**
     * An image with its pixel size, as a post's; CollectionsModel uses it for a collection's cover too.
     */
    public static class Media extends ExposureListModel.Media {
    }
}
