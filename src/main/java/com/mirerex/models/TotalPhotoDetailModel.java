/*
 * Describes one photo post: its poster's id, name and image, plus the post image, thumbnail and
 * pixel size. Gson parses it, and it is Parcelable so lists of these can travel inside
 * TotalPhotosModel. Its only constructor takes a Parcel and is protected, so code outside the
 * package and its subclasses gets instances from Gson or CREATOR rather than with new.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for photos detail
 * <p>
 */

public class TotalPhotoDetailModel implements Parcelable {

    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("fullname")
    public String fullname;
    @Expose
    @SerializedName("contest_user_image")
    public String contestUserImage;
    @Expose
    @SerializedName("post_id")
    public String postId;
    @Expose
    @SerializedName("post_image")
    public String postImage;
    @Expose
    @SerializedName("post_image_thumb")
    public String postImageThumb;
    @Expose
    @SerializedName("post_width")
    public int postWidth;
    @Expose
    @SerializedName("post_height")
    public int postHeight;

    /**
     * Reads six strings and then two ints, the order writeToParcel uses; readString gives back
     * null for any string that was written as null.
     */
    protected TotalPhotoDetailModel(Parcel in) {
        userId = in.readString();
        fullname = in.readString();
        contestUserImage = in.readString();
        postId = in.readString();
        postImage = in.readString();
        postImageThumb = in.readString();
        postWidth = in.readInt();
        postHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(fullname);
        dest.writeString(contestUserImage);
        dest.writeString(postId);
        dest.writeString(postImage);
        dest.writeString(postImageThumb);
        dest.writeInt(postWidth);
        dest.writeInt(postHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * TotalPhotosModel passes this CREATOR to createTypedArrayList to rebuild each entry of its
     * list.
     */
    public static final Creator<TotalPhotoDetailModel> CREATOR = new Creator<TotalPhotoDetailModel>() {
        @Override
        public TotalPhotoDetailModel createFromParcel(Parcel in) {
            return new TotalPhotoDetailModel(in);
        }

        @Override
        public TotalPhotoDetailModel[] newArray(int size) {
            return new TotalPhotoDetailModel[size];
        }
    };
}
