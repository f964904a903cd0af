/*
 * Gson fills the four fields from JSON, and the Parcel constructor and writeToParcel carry the
 * same four across screens in the order image, thumb, width, height.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One photo of a user's media grid; Parcelable so the list can be handed to the gallery.
 */
public class PhotosDetailModel implements Parcelable {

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
     * Reads in exactly the order writeToParcel writes; a new field has to go in at the same
     * position in both, or the values after it land in the wrong fields.
     */
    protected PhotosDetailModel(Parcel in) {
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
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Required by Parcelable; Android calls it to rebuild single instances and arrays of them from
     * a Parcel.
     */
    public static final Creator<PhotosDetailModel> CREATOR = new Creator<PhotosDetailModel>() {
        @Override
        public PhotosDetailModel createFromParcel(Parcel in) {
            return new PhotosDetailModel(in);
        }

        @Override
        public PhotosDetailModel[] newArray(int size) {
            return new PhotosDetailModel[size];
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
