package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to entering a photo in a contest; data holds the entered photo.
 */
public class ContestAddPhotoModel {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * The photo as stored for the contest.
     */
    public static class Data {

        /**
         * Fills image, thumb, width and height of ContestPhotosModel. Null when the reply has no
         * participant_info.
         */
        @Expose
        @SerializedName("participant_info")
        private ContestPhotosModel participantInfo;

        public ContestPhotosModel getParticipantInfo() {
            return participantInfo;
        }
    }
}
