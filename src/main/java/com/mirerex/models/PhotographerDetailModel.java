/*
 * Holds one photographer as the server sends it, filled by Gson from the keys in the
 * @SerializedName annotations. It is not Parcelable, so it cannot go into a Bundle or Intent as
 * is. A key missing from the JSON leaves its String null and its int 0.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for Photographer detail
 * <p>
 */

public class PhotographerDetailModel {
    @Expose
    @SerializedName("user_id")
    public String pnUserid;
    @Expose
    @SerializedName("username")
    public String pnUserName;
    @Expose
    @SerializedName("fullname")
    public String pnFullname;
    @Expose
    @SerializedName("pn_email")
    public String pnEmail;
    @Expose
    @SerializedName("user_image")
    public String pnUserimage;
    @Expose
    @SerializedName("pn_mobileno")
    public String pnMobileno;
    @Expose
    @SerializedName("pn_password")
    public String pnPassword;
    @Expose
    @SerializedName("pn_latitude")
    public String pnLatitude;
    /**
     * Gson matches the key verbatim, so its spelling has to stay exactly as the server sends it.
     */
    @Expose
    @SerializedName("pn_longtitude")
    public String pnLongtitude;
    @Expose
    @SerializedName("pn_location")
    public String pnLocation;
    @Expose
    @SerializedName("pn_device_token")
    public String pnDeviceToken;
    @Expose
    @SerializedName("pn_created_date")
    public String pnCreatedDate;
    @Expose
    @SerializedName("pn_status")
    public String pnStatus;
    @Expose
    @SerializedName("pn_userimage_thumb")
    public String pnUserimageThumb;
    @Expose
    @SerializedName("pn_distance")
    public String pn_distance;
    /**
     * Both follow fields are read as JSON numbers, not as booleans.
     */
    @Expose
    @SerializedName("is_following")
    public int isFollowing;
    @Expose
    @SerializedName("is_follower")
    public int isFollower;
}
