package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Users who liked a post: one page of them and the total count.
 */
public class AllLikesModel {

    /**
     * Defaults to 0 when the key is absent.
     */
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
     * One page of likers, in the follower list's user shape.
     */
    public static class Data {

        /**
         * Counts all likers, not only the ones on this page.
         */
        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * A reply without likes_info keeps this empty list, but an explicit JSON null still sets
         * it to null.
         */
        @Expose
        @SerializedName("likes_info")
        private List<FollowerModel.FollowingInfo> likesInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<FollowerModel.FollowingInfo> getLikesInfo() {
            return likesInfo;
        }
    }
}
