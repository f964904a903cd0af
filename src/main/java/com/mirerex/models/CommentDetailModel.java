/*
 * Gson model for one comment entry. The author reuses ExposureListModel.User, so commenters and
 * post authors share one shape.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on a post or magazine, with its author.
 */
public class CommentDetailModel {

    @Expose
    @SerializedName("comment")
    private String comment;

    /**
     * Kept as the raw server string; no date parsing happens here.
     */
    @Expose
    @SerializedName("created_date")
    private String createdDate;

    @Expose
    @SerializedName("user")
    private ExposureListModel.User user;

    public String getComment() {
        return comment;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public ExposureListModel.User getUser() {
        return user;
    }
}
