/*
 * Wraps one server response that lists photos: a message, a status code, a total record count and
 * the USERDATA array as TotalPhotoDetailModel entries. Gson fills it, and it can be parcelled
 * whole.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for Photos list
 * <p>
 */

public class TotalPhotosModel implements Parcelable {

    @Expose
    @SerializedName("MESSAGE")
    public String MESSAGE;
    @Expose
    @SerializedName("STATUS")
    public int STATUS;
    /**
     * Taken from the response as sent, not counted from totalPhotosList, so the two can differ.
     */
    @Expose
    @SerializedName("TOTAL_RECORD")
    public int TOTAL_RECORD;
    @Expose
    @SerializedName("USERDATA")
    public List<TotalPhotoDetailModel> totalPhotosList = new ArrayList<TotalPhotoDetailModel>();

    protected TotalPhotosModel(Parcel in) {
        MESSAGE = in.readString();
        STATUS = in.readInt();
        TOTAL_RECORD = in.readInt();
        // Reads the list that writeTypedList wrote, rebuilding each entry with
        // TotalPhotoDetailModel.CREATOR; a list written as null comes back null.
        totalPhotosList = in.createTypedArrayList(TotalPhotoDetailModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MESSAGE);
        dest.writeInt(STATUS);
        dest.writeInt(TOTAL_RECORD);
        dest.writeTypedList(totalPhotosList);
    }

    public static final Creator<TotalPhotosModel> CREATOR = new Creator<TotalPhotosModel>() {
        @Override
        public TotalPhotosModel createFromParcel(Parcel in) {
            return new TotalPhotosModel(in);
        }

        @Override
        public TotalPhotosModel[] newArray(int size) {
            return new TotalPhotosModel[size];
        }
    };
}
