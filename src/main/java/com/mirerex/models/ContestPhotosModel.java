/*
 * Gson fills it from JSON, and Parcelable moves it between components through writeToParcel and
 * CREATOR. The parcel layout is image, thumb, width, height, in that order. Parcel values carry no
 * names, so the reading constructor must follow exactly that order, or a string read would land at
 * an int position.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Photo entered in a contest. Parcelable for the gallery pager, and Serializable because
 * ContestModel.ContestsInfo carries a list of them when it travels in an Intent.
 */
public class ContestPhotosModel implements Parcelable, Serializable {

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("thumb")
    private String thumb;

    @Expose
    @SerializedName("width")
    private int width;

    @Expose
    @SerializedName("height")
    private int height;

    /**
     * Must mirror writeToParcel field for field; a new field has to be added in both places, at
     * the same position.
     */
    protected ContestPhotosModel(Parcel in) {
        image = in.readString();
        thumb = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(thumb);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<ContestPhotosModel> CREATOR = new Creator<ContestPhotosModel>() {
        @Override
        public ContestPhotosModel createFromParcel(Parcel in) {
            return new ContestPhotosModel(in);
        }

        @Override
        public ContestPhotosModel[] newArray(int size) {
            // Used by Parcel to size the array when an array of photos is read back.
            return new ContestPhotosModel[size];
        }
    };

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
