/*
 * Holds one lightbox post image with its size as Gson reads it, and moves between screens as a
 * Parcelable. Width and height stay text the whole way: Gson stores the JSON strings, and the
 * Parcel code writes and reads them as strings too.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Post of another user's lightbox list; width and height come as strings and are parsed by the
 * adapter.
 */
public class WatchOtherPostInfo implements Parcelable {

    @Expose
    @SerializedName("post_image")
    private String postImage;

    @Expose
    @SerializedName("width")
    private String width;

    @Expose
    @SerializedName("height")
    private String height;

    /**
     * Reads in the same order as writeToParcel: image, width, height.
     */
    protected WatchOtherPostInfo(Parcel in) {
        postImage = in.readString();
        width = in.readString();
        height = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes and reads null strings, so a post with no width comes back with null after
        // the round trip, not an empty string.
        dest.writeString(postImage);
        dest.writeString(width);
        dest.writeString(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WatchOtherPostInfo> CREATOR = new Creator<WatchOtherPostInfo>() {
        @Override
        public WatchOtherPostInfo createFromParcel(Parcel in) {
            return new WatchOtherPostInfo(in);
        }

        @Override
        public WatchOtherPostInfo[] newArray(int size) {
            return new WatchOtherPostInfo[size];
        }
    };

    public String getPostImage() {
        return postImage;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
