/*
 * Maps the recommended users reply through Gson into status, message and a Data page of
 * RecommandedUsersUserInfo entries, each holding a user id, name and image. The JSON keys,
 * including recommanded_users_user_info, are bound by @SerializedName, so their spelling must stay
 * as the server sends it even if the Java names change. The list starts empty, so an omitted key
 * gives no users rather than null.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended users response: one page of users and the total count.
 */
public class RecommandedModel {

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
     * One page of recommended users.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        @Expose
        @SerializedName("recommanded_users_user_info")
        private List<RecommandedUsersUserInfo> recommandedUsersUserInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<RecommandedUsersUserInfo> getRecommandedUsersUserInfo() {
            return recommandedUsersUserInfo;
        }
    }

    /**
     * A recommended user.
     */
    public static class RecommandedUsersUserInfo {

        /**
         * A missing user_id reads as 0, the int default.
         */
        @Expose
        @SerializedName("user_id")
        private int userId;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("user_image")
        private String userImage;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserImage() {
            return userImage;
        }
    }
}
