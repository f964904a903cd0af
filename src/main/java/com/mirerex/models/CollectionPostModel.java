package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Posts of a user's timeline or of a collection, in the ExposureListModel page shape.
 */
public class CollectionPostModel {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * This is the same shape as ExposureListModel.Data, so paging follows next_page; there is no
     * total count.
     */
    @Expose
    @SerializedName("data")
    private ExposureListModel.Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ExposureListModel.Data getData() {
        return data;
    }
}
