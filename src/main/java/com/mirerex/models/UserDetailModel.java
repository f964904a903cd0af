/*
 * Holds a user's profile as the server returns it: ids, names, contact and location strings,
 * tokens, follower counts, cover images and a nested NotificationModel of settings. Gson fills
 * each field from the JSON key in its @SerializedName annotation. The class is Parcelable, so the
 * whole profile, settings included, can be passed between Android components. The Parcel
 * constructor and writeToParcel list the same twenty-two fields in the same order, ending with the
 * nested settings, and CREATOR rebuilds instances through that constructor.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for User detail
 * <p>
 */
public class UserDetailModel implements Parcelable {

    /**
     * An int here, unlike the String user_id in PhotographerDetailModel, so this key must arrive
     * as a JSON number.
     */
    @Expose
    @SerializedName("user_id")
    public int pnUserid;
    @Expose
    @SerializedName("username")
    public String pnUserName;
    @Expose
    @SerializedName("fullname")
    public String pnFullname;
    @Expose
    @SerializedName("email")
    public String pnEmail;
    @Expose
    @SerializedName("user_image")
    public String pnUserimage;
    @Expose
    @SerializedName("phone")
    public String pnMobileno;
    @Expose
    @SerializedName("pn_password")
    public String pnPassword;
    @Expose
    @SerializedName("latitude")
    public String pnLatitude;
    @Expose
    @SerializedName("longitude")
    public String pnLongtitude;
    @Expose
    @SerializedName("location")
    public String pnLocation;
    @Expose
    @SerializedName("device_token")
    public String pnDeviceToken;
    /**
     * Kept as the raw createdAt string; nothing here parses it into a date.
     */
    @Expose
    @SerializedName("createdAt")
    public String pnCreatedDate;
    @Expose
    @SerializedName("access_token")
    public String accesstoken;
    @Expose
    @SerializedName("status")
    public String pnStatus;
    @Expose
    @SerializedName("pn_userimage_thumb")
    public String pnUserimageThumb;

    /**
     * Counts are read as numbers and stay 0 when the key is absent.
     */
    @Expose
    @SerializedName("total_follower")
    public int total_follower;
    @Expose
    @SerializedName("total_following")
    public int total_following;
    @Expose
    @SerializedName("about_me")
    public String pn_aboutme;
    @Expose
    @SerializedName("user_cover")
    public String pn_coverimage;
    @Expose
    @SerializedName("pn_coverimage_thumb")
    public String pn_coverimage_thumb;
    @Expose
    @SerializedName("is_follow")
    public int pn_user_follow;

    /**
     * Gson builds this from the nested user_notification_setting JSON object; it stays null if the
     * key is missing.
     */
    @Expose
    @SerializedName("user_notification_setting")
    public NotificationModel notificationModel;

    /**
     * Reads one int, fourteen strings, two ints, three strings, one int and then the nested
     * settings, the same sequence writeToParcel writes. Reading a String where an int was written
     * misreads everything after it.
     */
    protected UserDetailModel(Parcel in) {
        pnUserid = in.readInt();
        pnUserName = in.readString();
        pnFullname = in.readString();
        pnEmail = in.readString();
        pnUserimage = in.readString();
        pnMobileno = in.readString();
        pnPassword = in.readString();
        pnLatitude = in.readString();
        pnLongtitude = in.readString();
        pnLocation = in.readString();
        pnDeviceToken = in.readString();
        pnCreatedDate = in.readString();
        accesstoken = in.readString();
        pnStatus = in.readString();
        pnUserimageThumb = in.readString();
        total_follower = in.readInt();
        total_following = in.readInt();
        pn_aboutme = in.readString();
        pn_coverimage = in.readString();
        pn_coverimage_thumb = in.readString();
        pn_user_follow = in.readInt();

        // Passing NotificationModel's class loader lets the parcel find that class's CREATOR; a
        // null written by writeParcelable reads back as null.
        notificationModel=in.readParcelable(NotificationModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pnUserid);
        dest.writeString(pnUserName);
        dest.writeString(pnFullname);
        dest.writeString(pnEmail);
        dest.writeString(pnUserimage);
        dest.writeString(pnMobileno);
        dest.writeString(pnPassword);
        dest.writeString(pnLatitude);
        dest.writeString(pnLongtitude);
        dest.writeString(pnLocation);
        dest.writeString(pnDeviceToken);
        dest.writeString(pnCreatedDate);
        dest.writeString(accesstoken);
        dest.writeString(pnStatus);
        dest.writeString(pnUserimageThumb);
        dest.writeInt(total_follower);
        dest.writeInt(total_following);
        dest.writeString(pn_aboutme);
        dest.writeString(pn_coverimage);
        dest.writeString(pn_coverimage_thumb);
        dest.writeInt(pn_user_follow);

        // Written last, so it must also be read last; writeParcelable records the class name ahead
        // of the fields and accepts null.
        dest.writeParcelable(notificationModel,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetailModel> CREATOR = new Creator<UserDetailModel>() {
        @Override
        public UserDetailModel createFromParcel(Parcel in) {
            return new UserDetailModel(in);
        }

        @Override
        public UserDetailModel[] newArray(int size) {
            return new UserDetailModel[size];
        }
    };
}
