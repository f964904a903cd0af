/*
 * Top-level Gson wrapper for a user response: a message, a numeric status and the user profile
 * under the data key.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for User
 * <p>
 */
public class UserModel {

    @Expose
    @SerializedName("message")
    public String MESSAGE;
    @Expose
    @SerializedName("status")
    public int STATUS;
    @Expose
    @SerializedName("data")
    public UserDetailModel UserDetailModel;
}
