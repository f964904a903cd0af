/*
 * Carries a user's notification settings as eight int flags that Gson fills from the JSON keys in
 * the @SerializedName annotations. The class is Parcelable, so Android can pass the settings
 * between components. The Parcel constructor reads the ints in the order writeToParcel writes
 * them, and CREATOR builds instances through that constructor. UserDetailModel nests one of these
 * and parcels it after its own fields.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for push notification
 * <p>
 */
public class NotificationModel implements Parcelable {

    @Expose
    @SerializedName("is_notification")
    public int pnNotification;
    @Expose
    @SerializedName("is_like")
    public int pnLike;
    @Expose
    @SerializedName("is_comment")
    public int pnComment;
    @Expose
    @SerializedName("is_contest")
    public int pnContest;
    @Expose
    @SerializedName("is_magazine")
    public int pnMagazine;
    @Expose
    @SerializedName("is_follow")
    public int pnFollow;
    @Expose
    @SerializedName("is_message")
    public int pnMessage;
    @Expose
    @SerializedName("is_range")
    public int pn_range;


    /**
     * Empty so an instance can be made without a Parcel; each flag then starts at 0 until set.
     */
    public NotificationModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field on one side
     * only shifts every later value into the wrong flag.
     */
    protected NotificationModel(Parcel in) {
        pnNotification = in.readInt();
        pnLike = in.readInt();
        pnComment = in.readInt();
        pnContest = in.readInt();
        pnMagazine = in.readInt();
        pnFollow = in.readInt();
        pnMessage = in.readInt();
        pn_range = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pnNotification);
        dest.writeInt(pnLike);
        dest.writeInt(pnComment);
        dest.writeInt(pnContest);
        dest.writeInt(pnMagazine);
        dest.writeInt(pnFollow);
        dest.writeInt(pnMessage);
        dest.writeInt(pn_range);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            return new NotificationModel(in);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
