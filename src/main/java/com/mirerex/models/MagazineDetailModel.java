/*
 * Holds one magazine article as Gson reads it from the detail reply that MagazineModel wraps. The
 * like and comment counts have setters so a screen can update them in place after the user acts,
 * while the other fields are read-only. media starts as an empty list, so an article without
 * images gives size 0 rather than null; DownloadFile checks that size before taking the first
 * image.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A magazine article: zone label and colour, titles, HTML description, images and the like and
 * comment state of the signed-in user.
 */
public class MagazineDetailModel {

    @Expose
    @SerializedName("magazine_id")
    private int magazineId;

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
    @SerializedName("zone")
    private String zone;

    @Expose
    @SerializedName("zone_color")
    private String zoneColor;

    @Expose
    @SerializedName("is_like")
    private int isLike;

    @Expose
    @SerializedName("total_likes")
    private int totalLikes;

    @Expose
    @SerializedName("total_comments")
    private int totalComments;

    @Expose
    @SerializedName("media")
    private List<MagazineImageModel> media = new ArrayList<>();

    public int getMagazineId() {
        return magazineId;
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

    public String getZone() {
        return zone;
    }

    public String getZoneColor() {
        return zoneColor;
    }

    public int getIsLike() {
        return isLike;
    }

    /**
     * isLike and totalLikes are separate fields, so a toggle has to change both, e.g. 0 and 12
     * become 1 and 13.
     */
    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    /**
     * Nothing here counts comments; the value only changes when a caller sets it.
     */
    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public List<MagazineImageModel> getMedia() {
        return media;
    }
}
