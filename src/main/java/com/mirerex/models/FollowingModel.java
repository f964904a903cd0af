/*
 * Gson target for a response whose keys are all upper case: "STATUS", "MESSAGE", "TOTAL_RECORD",
 * and "USERDATA", which holds PhotographerDetailModel entries in a list that starts empty.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FollowingModel {

    @Expose
    @SerializedName("STATUS")
    public int STATUS;

    @Expose
    @SerializedName("MESSAGE")
    public String MESSAGE;

    @Expose
    @SerializedName("TOTAL_RECORD")
    public int TOTAL_RECORD;

    @Expose
    @SerializedName("USERDATA")
    public List<PhotographerDetailModel> followingDetailList = new ArrayList<>();
}
