/*
 * Holds the notification list reply, with status and message at the top and data holding the page.
 * Callers read rows from getData().getNotificationsInfo(). getTotalRecords() can be compared with
 * the rows loaded so far.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app notification list response: one page of notifications and the total count.
 */
public class AppNotificationModel {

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
     * One page of notifications.
     */
    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Initialised empty, so a reply without notifications_info still gives an empty list
         * instead of null.
         */
        @Expose
        @SerializedName("notifications_info")
        private List<AppNotificationDetailModel> notificationsInfo = new ArrayList<>();

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<AppNotificationDetailModel> getNotificationsInfo() {
            return notificationsInfo;
        }
    }
}
