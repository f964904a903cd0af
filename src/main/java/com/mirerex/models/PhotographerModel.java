package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Photographer (user) search response; read through its public fields.
 */
public class PhotographerModel {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * One page of users and the total count.
     */
    public static class Data {

        /**
         * The key is singular here, unlike total_records in the other list responses. It must
         * match the server key.
         */
        @Expose
        @SerializedName("total_record")
        public int total_record;

        /**
         * Empty when the key is absent.
         */
        @Expose
        @SerializedName("photographer_list")
        public List<PhotographerDetailModel> photographerList = new ArrayList<>();
    }
}
