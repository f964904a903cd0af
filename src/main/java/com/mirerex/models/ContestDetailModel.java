/*
 * Holds one contest, together with the photos under "user_data", as Gson decodes it from the JSON
 * keys in each @SerializedName, and lets it travel between Android components as a Parcelable. A
 * Parcel carries no field names, so the Parcel constructor and writeToParcel must handle the same
 * fields in the same order with matching read and write types. The framework rebuilds instances
 * through CREATOR.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContestDetailModel implements Parcelable {

    @Expose
    @SerializedName("contest_id")
    public String contestId;

    @Expose
    @SerializedName("contest_title")
    public String contestTitle;

    @Expose
    @SerializedName("contest_description")
    public String contestDescription;

    @Expose
    @SerializedName("contest_image")
    public String contestImage;

    @Expose
    @SerializedName("created_date")
    public String createdDate;


    @Expose
    @SerializedName("modified_date")
    public String modifiedDate;

    /**
     * Decoded and parceled as an int, not as a string like the other date fields.
     */
    @Expose
    @SerializedName("contest_end_date")
    public int contestEndDate;

    @Expose
    @SerializedName("status")
    public String status;


    @Expose
    @SerializedName("total_photo")
    public int totalPhoto;

    @Expose
    @SerializedName("featured_by")
    public String featuredBy;

    @Expose
    @SerializedName("contest_prize")
    public String contestPrize;

    @Expose
    @SerializedName("contest_sub_title")
    public String contest_sub_title;

    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("height")
    public int height;

    @Expose
    @SerializedName("contest_winner")
    public String contestWinner;

    @Expose
    @SerializedName("contest_winner_id")
    public String contestWinnerId;

    @Expose
    @SerializedName("default_count")
    public int defaultCount;

    /**
     * Starts empty, so a response without "user_data" still yields a usable list. Its elements are
     * parceled through ContestPhotosModel.CREATOR.
     */
    @Expose
    @SerializedName("user_data")
    public List<ContestPhotosModel> contestPhotoList = new ArrayList<>();

    /**
     * Reads the values back in exactly the order writeToParcel wrote them: strings and ints at
     * their matching positions, with the photo list last. Inserting or moving a field in one
     * method but not the other shifts every later value.
     */
    protected ContestDetailModel(Parcel in) {
        contestId = in.readString();
        contestTitle = in.readString();
        contestDescription = in.readString();
        contestImage = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        contestEndDate = in.readInt();
        status = in.readString();
        totalPhoto = in.readInt();
        featuredBy = in.readString();
        contestPrize = in.readString();
        contest_sub_title = in.readString();
        width = in.readInt();
        height = in.readInt();
        contestWinner = in.readString();
        contestWinnerId = in.readString();
        defaultCount = in.readInt();
        // createTypedArrayList builds a fresh list, which replaces the empty one from the field
        // initializer.
        contestPhotoList = in.createTypedArrayList(ContestPhotosModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contestId);
        dest.writeString(contestTitle);
        dest.writeString(contestDescription);
        dest.writeString(contestImage);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeInt(contestEndDate);
        dest.writeString(status);
        dest.writeInt(totalPhoto);
        dest.writeString(featuredBy);
        dest.writeString(contestPrize);
        dest.writeString(contest_sub_title);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(contestWinner);
        dest.writeString(contestWinnerId);
        dest.writeInt(defaultCount);
        dest.writeTypedList(contestPhotoList);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this when unparcelling. newArray only allocates the array and leaves
     * every slot null.
     */
    public static final Creator<ContestDetailModel> CREATOR = new Creator<ContestDetailModel>() {
        @Override
        public ContestDetailModel createFromParcel(Parcel in) {
            return new ContestDetailModel(in);
        }

        @Override
        public ContestDetailModel[] newArray(int size) {
            return new ContestDetailModel[size];
        }
    };
}
