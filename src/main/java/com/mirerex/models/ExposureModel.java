/*
 * Gson target for a response with lower-case "status" and "message", an upper-case "TOTAL_RECORD"
 * count, and a "data" array of ExposureDetailModel that starts empty.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExposureModel {

    @Expose
    @SerializedName("status")
    public int STATUS;

    @Expose
    @SerializedName("message")
    public String MESSAGE;

    @Expose
    @SerializedName("TOTAL_RECORD")
    public int TOTAL_RECORD;

    @Expose
    @SerializedName("data")
    public List<ExposureDetailModel> exposureDetailModelList = new ArrayList<>();

}
