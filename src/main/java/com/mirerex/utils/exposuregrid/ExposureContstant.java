/*
 * Groups string constants named for profile, like, comment, share, comments, follow, flag,
 * enlights and notification; some values differ from their names, such as ISSHARE holding "Share".
 */
package com.mirerex.utils.exposuregrid;

public class ExposureContstant {
    public static final String USER_PROFILE = "UserProfile";
    public static final String ISLIKE = "IsLike";
    public static final String ISCOMMENT = "IsComment";
    public static final String ISSHARE = "Share";
    public static final String COMMENTS = "Comments";
    public static final String FOLLOW_UNFOLLOW = "FollowUnfollow";
    public static final String ISFLAG = "Flag";
    public static final String ENLIGHTS = "Enlights";
    public static final String IS_NOTI = "notification";
}
