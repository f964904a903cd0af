/*
 * Gson model for the collection search reply. The envelope carries a Data page, and each
 * CollectionInfo describes one hashtag collection with its counts and a cover image. The cover is
 * typed as CollectionMediaModel.Media, the same image shape used in a collection's media list.
 * isFollow is the only field with a setter, so the follow state of a listed collection can change
 * in place without reparsing.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection (hashtag) search response: one page of collections and the total count.
 */
public class CollectionsModel {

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
     * One page of collections.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Defaults to an empty list, so a reply without collection_info gives zero rows rather
         * than null.
         */
        @Expose
        @SerializedName("collection_info")
        private List<CollectionInfo> collectionInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<CollectionInfo> getCollectionInfo() {
            return collectionInfo;
        }
    }

    /**
     * A collection with its cover media, counts and whether the signed-in user follows it.
     */
    public static class CollectionInfo {

        @Expose
        @SerializedName("hashtag_id")
        private int hashtagId;

        /**
         * The key keeps the spelling hastag_name, which the post and media models share.
         */
        @Expose
        @SerializedName("hastag_name")
        private String hastagName;

        @Expose
        @SerializedName("total_media")
        private int totalMedia;

        @Expose
        @SerializedName("total_follower")
        private int totalFollower;

        /**
         * Kept as the server's int flag; setIsFollow is the only mutator in this model.
         */
        @Expose
        @SerializedName("is_follow")
        private int isFollow;

        /**
         * A single cover image, null if the reply omits media; unlike
         * CollectionMediaModel.MediaInfo it is one object, not a list.
         */
        @Expose
        @SerializedName("media")
        private CollectionMediaModel.Media media;

        public int getHashtagId() {
            return hashtagId;
        }

        public String getHastagName() {
            return hastagName;
        }

        public int getTotalMedia() {
            return totalMedia;
        }

        public int getTotalFollower() {
            return totalFollower;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public CollectionMediaModel.Media getMedia() {
            return media;
        }
    }
}
