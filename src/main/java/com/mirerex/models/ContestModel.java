/*
 * Gson model for the contest endpoints. The envelope's Data carries both the list fields and the
 * detail field, so whichever one an endpoint leaves out stays at its default: an empty
 * contestsInfo list or a null contestsDetail. ContestsInfo and its Media are Serializable, so a
 * contest can be written into an Intent together with its cover and photo list. setTotalPhoto is
 * the only mutator, so the photo count can be changed in place.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contest response: the list endpoint fills total_records and contests_info, the detail endpoint
 * fills contests_detail.
 */
public class ContestModel {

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

    public static class Data {

        @Expose
        @SerializedName("total_records")
        private int totalRecords;

        /**
         * Empty list by default, so a detail reply leaves it empty rather than null.
         */
        @Expose
        @SerializedName("contests_info")
        private List<ContestsInfo> contestsInfo = new ArrayList<>();

        /**
         * No initializer, so it stays null on list replies.
         */
        @Expose
        @SerializedName("contests_detail")
        private ContestsInfo contestsDetail;

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<ContestsInfo> getContestsInfo() {
            return contestsInfo;
        }

        public ContestsInfo getContestsDetail() {
            return contestsDetail;
        }
    }

    /**
     * A contest; Serializable because the list screen passes it to the detail screen in an
     * Intent. remaining_day is -1 once the contest has expired; contestPhotoList stays null when
     * the reply has no photos.
     */
    public static class ContestsInfo implements Serializable {

        @Expose
        @SerializedName("contest_id")
        private int contestId;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("sub_title")
        private String subTitle;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("featured_by")
        private String featuredBy;

        @Expose
        @SerializedName("contest_prize")
        private String contestPrize;

        /**
         * The count as sent by the server; setTotalPhoto can overwrite it later.
         */
        @Expose
        @SerializedName("total_photo")
        private int totalPhoto;

        @Expose
        @SerializedName("default_count")
        private int defaultCount;

        @Expose
        @SerializedName("remaining_day")
        private int remainingDay;

        /**
         * Stays 0 if the key is absent, as Gson leaves a missing int at its default.
         */
        @Expose
        @SerializedName("contest_winner_id")
        private int contestWinnerId;

        @Expose
        @SerializedName("contest_winner_name")
        private String contestWinnerName;

        /**
         * The cover image; null when the reply has no media object.
         */
        @Expose
        @SerializedName("media")
        private Media media;

        /**
         * Exposed as a public field, without a getter; its elements are ContestPhotosModel, which
         * is itself Serializable, so the whole contest can go into an Intent.
         */
        @Expose
        @SerializedName("user_data")
        public List<ContestPhotosModel> contestPhotoList;

        public int getContestId() {
            return contestId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getDescription() {
            return description;
        }

        public String getFeaturedBy() {
            return featuredBy;
        }

        public String getContestPrize() {
            return contestPrize;
        }

        public int getTotalPhoto() {
            return totalPhoto;
        }

        /**
         * The only setter here; it lets the in-memory contest reflect a changed photo count
         * without a new request.
         */
        public void setTotalPhoto(int totalPhoto) {
            this.totalPhoto = totalPhoto;
        }

        public int getDefaultCount() {
            return defaultCount;
        }

        public int getRemainingDay() {
            return remainingDay;
        }

        public int getContestWinnerId() {
            return contestWinnerId;
        }

        public String getContestWinnerName() {
            return contestWinnerName;
        }

        public Media getMedia() {
            return media;
        }
    }

    /**
     * Cover image of a contest.
     */
    public static class Media implements Serializable {

        @Expose
        @SerializedName("image")
        private String image;

        public String getImage() {
            return image;
        }
    }
}
