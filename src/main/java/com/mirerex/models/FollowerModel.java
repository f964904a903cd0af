/*
 * Maps the JSON of the following and followers list calls through Gson: the top object carries
 * status, message and a Data page, and each FollowingInfo in that page is one listed user. The
 * @SerializedName keys, not the Java field names, bind the JSON, so fields can be renamed but the
 * key strings must match what the server sends. Both lists start empty, so a reply that leaves one
 * out still gives an empty list rather than null.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Following or follower list response; each list endpoint fills its own list.
 */
public class FollowerModel {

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
     * One page of users: following_info for the following list, follower_info for the followers.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        @Expose
        @SerializedName("following_info")
        private List<FollowingInfo> followingInfo = new ArrayList<>();

        @Expose
        @SerializedName("follower_info")
        private List<FollowingInfo> followerInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        /**
         * Returns the live list, so a change made through it, such as setIsFollowing on an item,
         * shows to everyone holding this Data.
         */
        public List<FollowingInfo> getFollowingInfo() {
            return followingInfo;
        }

        public List<FollowingInfo> getFollowerInfo() {
            return followerInfo;
        }
    }

    /**
     * A user in a following, follower or likes list; is_following is 1 when the signed-in user
     * follows them.
     */
    public static class FollowingInfo {

        @Expose
        @SerializedName("user_id")
        private int userId;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("user_image")
        private String userImage;

        @Expose
        @SerializedName("is_following")
        private int isFollowing;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserImage() {
            return userImage;
        }

        public int getIsFollowing() {
            return isFollowing;
        }

        /**
         * Changes the flag on this object only and nothing is sent to the server, so a real follow
         * or unfollow call has to go with it.
         */
        public void setIsFollowing(int isFollowing) {
            this.isFollowing = isFollowing;
        }
    }
}
