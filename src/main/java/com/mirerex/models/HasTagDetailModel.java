/*
 * Holds one hashtag, as Gson decodes it and as it is passed between components as a Parcelable:
 * its id, name, image, follow flag, follower and photo counts, and an "image" list of
 * ExposureImageModel. The Parcel constructor reads the seven values in the same order that
 * writeToParcel writes them.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HasTagDetailModel implements Parcelable {

    @Expose
    @SerializedName("hastag_id")
    public String hastagId;

    @Expose
    @SerializedName("hastag_name")
    public String hastagName;

    @Expose
    @SerializedName("hastag_image")
    public String hastag_image;

    @Expose
    @SerializedName("is_follow")
    public int is_follow;

    /**
     * Both counts are strings in this model and are parceled with writeString, unlike the int
     * counts in ExposureDetailModel.
     */
    @Expose
    @SerializedName("total_follow")
    public String total_follow;

    @Expose
    @SerializedName("total_photos")
    public String total_photos;


    @Expose
    @SerializedName("image")
    public List<ExposureImageModel> imageModelList = new ArrayList<ExposureImageModel>();

    /**
     * Sets only hastagName. Every other field keeps its default, and the image list starts empty.
     */
    public HasTagDetailModel(String name, String e) {
        hastagName = name;
    }

    protected HasTagDetailModel(Parcel in) {
        hastagId = in.readString();
        hastagName = in.readString();
        hastag_image = in.readString();
        is_follow = in.readInt();
        total_follow = in.readString();
        total_photos = in.readString();
        // createTypedArrayList returns a new list, which replaces the empty one from the field
        // initializer.
        imageModelList = in.createTypedArrayList(ExposureImageModel.CREATOR);
    }

    /**
     * Empty constructor for Gson and for plain creation.
     */
    public HasTagDetailModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hastagId);
        parcel.writeString(hastagName);
        parcel.writeString(hastag_image);
        parcel.writeInt(is_follow);
        parcel.writeString(total_follow);
        parcel.writeString(total_photos);
        parcel.writeTypedList(imageModelList);
    }

    public static final Creator<HasTagDetailModel> CREATOR = new Creator<HasTagDetailModel>() {
        @Override
        public HasTagDetailModel createFromParcel(Parcel in) {
            return new HasTagDetailModel(in);
        }

        @Override
        public HasTagDetailModel[] newArray(int size) {
            return new HasTagDetailModel[size];
        }
    };


}
