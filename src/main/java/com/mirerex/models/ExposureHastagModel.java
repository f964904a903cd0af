package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Hashtag of a post, one entry of the "hashtags" list; ExposureDetailModel reads the name field,
 * ExposureListModel.PostInfo the getters.
 */
public class ExposureHastagModel implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Public because ExposureDetailModel reads it directly. It may be null if the key is absent.
     */
    @Expose
    @SerializedName("name")
    public String name;

    /**
     * Reads in the same order as writeToParcel: id, then name.
     */
    protected ExposureHastagModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * The write order must match the Parcel constructor: id, then name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks this up by the name CREATOR, so it must stay public static final.
     */
    public static final Creator<ExposureHastagModel> CREATOR = new Creator<ExposureHastagModel>() {
        @Override
        public ExposureHastagModel createFromParcel(Parcel in) {
            return new ExposureHastagModel(in);
        }

        @Override
        public ExposureHastagModel[] newArray(int size) {
            return new ExposureHastagModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
