/*
 * Carries the values for one upload, the string fields xml through folder plus msgId and the
 * isAlbum flag, as a Parcelable with no Gson mapping. writeToParcel and the Parcel constructor
 * handle nine values in the same order, with isAlbum as a single byte.
 */
package com.mirerex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageUploadModel implements Parcelable {

    public String xml;
    public String token;
    public String message;
    public String userId;
    public String groupId;
    public String path;
    public String folder;
    public boolean isAlbum;
    /**
     * filePath, s3path and fileName are package-private and are not written to the parcel, so a
     * copy rebuilt by CREATOR has them null.
     */
    String filePath;
    String s3path;
    String fileName;
    public String msgId;

    public ImageUploadModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImageUploadModel(Parcel read) {

        xml = read.readString();
        token = read.readString();
        message = read.readString();
        userId = read.readString();
        groupId = read.readString();
        path = read.readString();
        folder = read.readString();
        // The flag travels as one byte, where any nonzero value reads as true.
        isAlbum = read.readByte() != 0;
        msgId = read.readString();
    }

    @Override
    public void writeToParcel(Parcel write, int i) {
        write.writeString(xml);
        write.writeString(token);
        write.writeString(message);
        write.writeString(userId);
        write.writeString(groupId);
        write.writeString(path);
        write.writeString(folder);
        write.writeByte((byte) (isAlbum ? 1 : 0));
        write.writeString(msgId);
    }

    public static final Creator<ImageUploadModel> CREATOR = new Creator<ImageUploadModel>() {

        @Override
        public ImageUploadModel createFromParcel(Parcel read) {
            return new ImageUploadModel(read);
        }

        @Override
        public ImageUploadModel[] newArray(int i) {
            return new ImageUploadModel[i];
        }
    };
}
