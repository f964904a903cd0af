/*
 * Parcelable holder for an image, parsed by Gson from url, thumb and aspect_ratio. The ratio
 * arrives precomputed from the server as a float, unlike ExposureListModel.Media, which derives it
 * from width and height.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image of a feed or hashtag item: full-size url, thumbnail and the width-to-height ratio.
 */
public class ExposureImageModel implements Parcelable {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("thumb")
    private String thumb;

    /**
     * Stored as sent; for example, 1.5 means the image is one and a half times as wide as it is
     * tall.
     */
    @Expose
    @SerializedName("aspect_ratio")
    private float aspectRatio;

    /**
     * Reads in the same order as writeToParcel: url, thumb, aspect ratio.
     */
    protected ExposureImageModel(Parcel in) {
        url = in.readString();
        thumb = in.readString();
        aspectRatio = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumb);
        // The float is written last, so readFloat in the constructor must stay last as well.
        dest.writeFloat(aspectRatio);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ExposureImageModel> CREATOR = new Creator<ExposureImageModel>() {
        @Override
        public ExposureImageModel createFromParcel(Parcel in) {
            return new ExposureImageModel(in);
        }

        @Override
        public ExposureImageModel[] newArray(int size) {
            return new ExposureImageModel[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
