/*
 * Maps the nearby users reply through Gson into status, message and a Data page of NearByUserInfo
 * entries, each a user with a distance. Keys are bound by @SerializedName, so the strings, not the
 * Java names, must match the server. The list starts empty, so a reply without it yields an empty
 * list rather than null.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby users response: one page of users and the total count.
 */
public class NearByModel {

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
     * One page of nearby users.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        @Expose
        @SerializedName("near_by_user_info")
        private List<NearByUserInfo> nearByUserInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<NearByUserInfo> getNearByUserInfo() {
            return nearByUserInfo;
        }
    }

    /**
     * A user near the signed-in one; distance is in kilometres.
     */
    public static class NearByUserInfo {

        @Expose
        @SerializedName("user_id")
        private int userId;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("user_image")
        private String userImage;

        /**
         * Parsed as a double, so a JSON number like 2.75 keeps its fraction; a missing key reads
         * as 0.0, which looks the same as a user at the same spot.
         */
        @Expose
        @SerializedName("distance")
        private double distance;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserImage() {
            return userImage;
        }

        public double getDistance() {
            return distance;
        }
    }
}
