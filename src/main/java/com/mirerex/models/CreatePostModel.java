package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to creating a post; like LoginModel its JSON keys are upper case.
 */
public class CreatePostModel {

    /**
     * Gson matches keys case-sensitively, so the upper case STATUS and MESSAGE must match the
     * reply exactly.
     */
    @Expose
    @SerializedName("STATUS")
    private int STATUS;

    @Expose
    @SerializedName("MESSAGE")
    private String MESSAGE;

    public int getSTATUS() {
        return STATUS;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }
}
