/*
 * Gson target for a response with "status", "message" and a "data" array of CommentDetailModel.
 * Status is a boxed Integer, so it stays null when absent.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentModel {

    @Expose
    @SerializedName("status")
    public Integer STATUS;

    @Expose
    @SerializedName("message")
    public String MESSAGE;

    @Expose
    @SerializedName("data")
    public List<CommentDetailModel> commentDetailList = new ArrayList<>();
}
