/*
 * Describes one post: its author, like and comment state and counts, category ids, hashtag fields,
 * a media list and a hashtag list, as Gson decodes them from the JSON keys in each
 * @SerializedName. The class is Parcelable, so it can be passed between Android components. The
 * Parcel constructor reads every field in the exact order and type that writeToParcel writes it,
 * ending with the two typed lists and the isVisible flag. The two plain fields at the bottom carry
 * no Gson annotations and hold extra per-instance state.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExposureDetailModel implements Parcelable {

    @Expose
    @SerializedName("hastag_id")
    public String hastagId;

    @Expose
    @SerializedName("hastag_name")
    public String hastagName;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("created_date")
    public String createdDate;

    @Expose
    @SerializedName("created_format_date")
    public String createdFormatDate;


    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("user_name")
    public String userName;

    @Expose
    @SerializedName("user_image")
    public String userImage;

    /**
     * The like and comment flags are strings here, while the follow flag below is an int. Each
     * keeps its own type in the parcel.
     */
    @Expose
    @SerializedName("is_like")
    public String isLike;

    @Expose
    @SerializedName("is_comment")
    public String isComment;

    @Expose
    @SerializedName("total_like")
    public int totalLike;

    @Expose
    @SerializedName("total_comment")
    public int totalComment;

    @Expose
    @SerializedName("post_id")
    public String postId;

    @Expose
    @SerializedName("category_id")
    public String categoryId;

    @Expose
    @SerializedName("sub_category_id")
    public String subCategoryId;

    @Expose
    @SerializedName("hastag_image")
    public String hastag_image;

    @Expose
    @SerializedName("hastag_image_thumb")
    public String hastag_image_thumb;

    @Expose
    @SerializedName("is_follow")
    public int is_follow;

    @Expose
    @SerializedName("total_follow")
    public int total_follow;

    @Expose
    @SerializedName("total_photos")
    public int total_photos;


    @Expose
    @SerializedName("type")
    public int type;

    /**
     * Both lists start empty, so JSON without "media" or "hashtags" still gives usable lists. This
     * also lets the Parcel constructor read into them with readTypedList.
     */
    @Expose
    @SerializedName("media")
    public List<ExposureImageModel> exposurePhotoList = new ArrayList<>();

    @Expose
    @SerializedName("hashtags")
    public List<ExposureHastagModel> hastagList = new ArrayList<>();

    /**
     * Lets Gson or callers create an empty instance, with strings null, numbers zero and both
     * lists empty.
     */
    public ExposureDetailModel() {
    }



    /**
     * The sequence below mirrors writeToParcel field for field. Changing the order or read type of
     * one value misaligns every value after it.
     */
    public ExposureDetailModel(Parcel in) {
        hastagId = in.readString();
        hastagName = in.readString();
        title = in.readString();
        description = in.readString();
        status = in.readString();
        createdDate = in.readString();
        createdFormatDate = in.readString();
        userId = in.readString();
        userName = in.readString();
        userImage = in.readString();
        isLike = in.readString();
        isComment = in.readString();
        totalLike = in.readInt();
        totalComment = in.readInt();
        postId = in.readString();
        categoryId = in.readString();
        subCategoryId = in.readString();
        hastag_image = in.readString();
        hastag_image_thumb = in.readString();
        is_follow = in.readInt();
        total_follow = in.readInt();
        total_photos = in.readInt();
        type = in.readInt();
        in.readTypedList(exposurePhotoList, ExposureImageModel.CREATOR);
        in.readTypedList(hastagList, ExposureHastagModel.CREATOR);
        // The flag travels as one byte, 1 for true and 0 for false, matching the encoding in
        // writeToParcel.
        isVisible = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hastagId);
        dest.writeString(hastagName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(createdDate);
        dest.writeString(createdFormatDate);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userImage);
        dest.writeString(isLike);
        dest.writeString(isComment);
        dest.writeInt(totalLike);
        dest.writeInt(totalComment);
        dest.writeString(postId);
        dest.writeString(categoryId);
        dest.writeString(subCategoryId);
        dest.writeString(hastag_image);
        dest.writeString(hastag_image_thumb);
        dest.writeInt(is_follow);
        dest.writeInt(total_follow);
        dest.writeInt(total_photos);
        dest.writeInt(type);
        dest.writeTypedList(exposurePhotoList);
        dest.writeTypedList(hastagList);
        dest.writeByte((byte) (isVisible ? 1 : 0));
    }

    public static final Creator<ExposureDetailModel> CREATOR = new Creator<ExposureDetailModel>() {
        @Override
        public ExposureDetailModel createFromParcel(Parcel source) {
            return new ExposureDetailModel(source);
        }

        @Override
        public ExposureDetailModel[] newArray(int size) {
            return new ExposureDetailModel[size];
        }
    };
    public boolean isVisible;
    /**
     * Not written to the parcel, so an instance rebuilt by CREATOR has it at zero.
     */
    public int rowHeight;
}
