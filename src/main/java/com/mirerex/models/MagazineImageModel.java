/*
 * Holds one image's "image" and "thumb" strings plus its width and height as floats, as Gson
 * decodes them and as they are passed between components as a Parcelable. The fields are private,
 * behind getters and setters. The parcel carries the two strings and then the two floats, in the
 * order that both the constructor and writeToParcel use.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MagazineImageModel implements Parcelable {

    @Expose
    @SerializedName("image")
    private String Image;
    @Expose
    @SerializedName("thumb")
    private String Thumb;
    /**
     * Width and height are floats, so fractional JSON values are kept, and the parcel uses
     * writeFloat and readFloat to match.
     */
    @Expose
    @SerializedName("width")
    private float Width;
    @Expose
    @SerializedName("height")
    private float Height;

    /**
     * Protected, so outside the package and subclasses, instances come from CREATOR. No other
     * constructor is declared.
     */
    protected MagazineImageModel(Parcel in) {
        Image = in.readString();
        Thumb = in.readString();
        Width = in.readFloat();
        Height = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Image);
        dest.writeString(Thumb);
        dest.writeFloat(Width);
        dest.writeFloat(Height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MagazineImageModel> CREATOR = new Creator<MagazineImageModel>() {
        @Override
        public MagazineImageModel createFromParcel(Parcel in) {
            return new MagazineImageModel(in);
        }

        @Override
        public MagazineImageModel[] newArray(int size) {
            return new MagazineImageModel[size];
        }
    };

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getThumb() {
        return Thumb;
    }

    public void setThumb(String thumb) {
        Thumb = thumb;
    }

    public float getWidth() {
        return Width;
    }

    public void setWidth(float width) {
        Width = width;
    }

    public float getHeight() {
        return Height;
    }

    public void setHeight(float height) {
        Height = height;
    }
}
