/*
 * Wraps a record count and a list of ExposureDetailModel entries from a JSON response with the
 * upper-case keys "TOTAL_RECORD" and "DATA", and makes the pair Parcelable. The fields are private
 * and reached through getters and setters. The parcel holds the count first, then the list.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CreatePostSubModel implements Parcelable {

    @Expose
    @SerializedName("TOTAL_RECORD")
    private int TOTALRECORD;

    @Expose
    @SerializedName("DATA")
    private List<ExposureDetailModel> createPostDetail = new ArrayList<>();

    public CreatePostSubModel(Parcel in) {
        TOTALRECORD = in.readInt();
        // readTypedList reads into the list already created by the field initializer rather than
        // allocating a new one.
        in.readTypedList(createPostDetail, ExposureDetailModel.CREATOR);
    }


    public List<ExposureDetailModel> getCreatePostDetail() {
        return createPostDetail;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and in what
     * writeToParcel writes.
     */
    public void setCreatePostDetail(List<ExposureDetailModel> createPostDetail) {
        this.createPostDetail = createPostDetail;
    }

    public int getTOTALRECORD() {
        return TOTALRECORD;
    }

    public void setTOTALRECORD(int TOTALRECORD) {
        this.TOTALRECORD = TOTALRECORD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TOTALRECORD);
        dest.writeTypedList(createPostDetail);
    }

    public static final Creator<CreatePostSubModel> CREATOR = new Creator<CreatePostSubModel>() {
        @Override
        public CreatePostSubModel createFromParcel(Parcel source) {
            return new CreatePostSubModel(source);
        }

        @Override
        public CreatePostSubModel[] newArray(int size) {
            return new CreatePostSubModel[size];
        }
    };
}
