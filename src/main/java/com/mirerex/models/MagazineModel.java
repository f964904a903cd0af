/*
 * Wraps the magazine detail reply for Gson: status and message sit beside data, which is read
 * straight into a MagazineDetailModel.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Magazine detail response; data is the magazine itself.
 */
public class MagazineModel {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private MagazineDetailModel data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no data key.
     */
    public MagazineDetailModel getData() {
        return data;
    }
}
