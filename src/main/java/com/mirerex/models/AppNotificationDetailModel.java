/*
 * Gson data holder for a single notification entry: each @Expose field is filled from the JSON key
 * in its @SerializedName. Only getters are offered, so the object is read-only after parsing. Any
 * id the server leaves out stays at the int default 0, so a caller should choose the id by type
 * rather than by which one is non-zero.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One in-app notification. The type says which id is set and which screen opens: 1 like
 * (post_id), 2 comment (post_id, user_id), 3 follow (follower_id), 4 nearby user
 * (nearby_user_id), 5 recommended user (recommanded_user_id), 6 magazine (magazine_id), 7 contest
 * and 8 contest result (contest_id).
 */
public class AppNotificationDetailModel {

    @Expose
    @SerializedName("notification_id")
    private int notificationId;

    /**
     * Selects which id field below is meaningful; a value outside 1 to 8 points to none of them.
     */
    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("post_id")
    private int postId;

    @Expose
    @SerializedName("follower_id")
    private int followerId;

    @Expose
    @SerializedName("nearby_user_id")
    private int nearbyUserId;

    /**
     * The key keeps the server's spelling; changing the string would stop Gson filling this field.
     */
    @Expose
    @SerializedName("recommanded_user_id")
    private int recommandedUserId;

    @Expose
    @SerializedName("contest_id")
    private int contestId;

    @Expose
    @SerializedName("magazine_id")
    private int magazineId;

    public int getNotificationId() {
        return notificationId;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public int getPostId() {
        return postId;
    }

    public int getFollowerId() {
        return followerId;
    }

    public int getNearbyUserId() {
        return nearbyUserId;
    }

    public int getRecommandedUserId() {
        return recommandedUserId;
    }

    public int getContestId() {
        return contestId;
    }

    public int getMagazineId() {
        return magazineId;
    }
}
