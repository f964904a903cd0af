/*
 * Logs app events to Firebase Analytics through the shared FirebaseAnalytics instance from
 * MyApplication. Each method builds a fresh Bundle of string parameters under the key constants
 * below, then logs it under one of the event-name constants or a Firebase standard event. Methods
 * that take a Context look up the current user id and name with getUserDetail from the "Mirerex"
 * preferences; the others take them from the caller. The same constants serve as Bundle keys and
 * event names, and USER_ID and USER_NAME also serve as SharedPreferences keys.
 */
package com.mirerex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mirerex.activities.MyApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics Data
 * <p>
 */

public class AnalyticsData {

    /**
     * Sent as a parameter value, not a key: analyticsAppOpen puts it under USER_NAME.
     */
    public static String APP_NAME = "Mirerex";
    public static String MAGAZINE_NAME = "magazineName";
    public static String ALBUM_NAME = "album_name";
    public static String HASH_TAG = "hashTag";
    public static String OPEN_FROM = "OpenFrom";
    public static String ALBUM_SCREEN = "AlbumScreen";
    /**
     * USER_ID and USER_NAME are both Bundle keys and the SharedPreferences keys that getUserDetail
     * reads, so renaming either also changes which stored value is found.
     */
    public static String USER_ID = "UserId";
    public static String USER_NAME = "UserName";

    public static String CHALLENGE_NAME = "ChallengeName";
    public static String CHAT_WITH = "ChatWith";

    public static String SEARCH_TAB = "SearchTab";
    public static String SEARCH_QUERY = "SearchText";

    public static String FACEBOOK = "Facebook";
    public static String TWITTER = "Twitter";
    public static String POST_OWNER  = "PostOwner";
    public static String SHARE_TYPE = "ShareType";
    public static String TOTAL_POST_LIKES = "TotalLikes";
    public static String TOTAL_POST_COMMENT = "TotalComment";
    public static String HASH_TAG_USED = "HashTagUsed";
    public static String FLAG_REASON = "FlagReason";


    /**
     * Lower-case keys for the coordinates sent by analyticsUserCurrentLocation.
     */
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String FOLLOWED_BY = "FollowedBy";

    /**
     * The screen and action strings from here down act as event names in Firebase reports, so
     * changing a value logs under a new name. Firebase takes event names made of letters, digits
     * and underscores, starting with a letter and at most 40 characters long.
     */
    public static String EXPOSURE_FRAGMENT = "EXPOSURE";
    public static String EXPOSURE_POST_LIST = "EXPOSURE_POST_LIST";

    public static String MAGAZINE_FRAGMENT = "MAGAZINE";
    public static String SELECTED_MAGAZINE = "MAGAZINE_DETAIL_VIEW";

    public static String CHALLENGES_FRAGMENT = "CHALLENGES";
    public static String CHALLENGES_DETAIL_FRAGMENT = "CHALLENGES_DETAIL_VIEW";

    public static String CHAT_FRAGMENT = "CHAT";
    public static String CHAT_DETAIL_FRAGMENT = "CHAT_DETAIL_VIEW";

    public static String PROFILE_FRAGMENT = "PROFILE";
    public static String UPDATE_PROFILE = "UPDATE_PROFILE";

    public static String SEARCH_PHOTOGRAPHER = "SEARCH_PHOTOGRAPHER_SCREEN";
    public static String SEARCH_COLLECTION = "SEARCH_COLLECTION_SCREEN";
    public static String SEARCH_QUERY_DETAIL = "SEARCH_QUERY_DETAIL";


    public static String ALBUM_ACTIVITY = "ALBUM";
    public static String ALBUM_FOLLOW = "ALBUM_FOLLOW";

    public static String CREATE_POST = "CREATE_POST";
    public static String SHARE_POST = "SHARE_POST";
    public static String LIKE_POST = "LIKE_POST";
    public static String COMMENT_POST = "COMMENT_POST";
    public static String MOST_HASH_TAG_CLICKED = "MOST_HASH_TAG_CLICKED";
    public static String FLAG_POST = "FLAG_POST";

    public static String USER_CURRENT_LOCATION = "USER_CURRENT_LOCATION";

    /**
     * Mixed case, unlike the other event names; analyticsForgotPassword logs it as the event name.
     */
    public static String SELECTED_FORGOT_PASSWORD = "ForgotPassword";


    /**
     * No user details are read; the USER_NAME parameter carries APP_NAME, and the event is
     * Firebase's standard app_open.
     */
    public static void analyticsAppOpen() {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_NAME, AnalyticsData.APP_NAME);
        MyApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    /**
     * The caller chooses the event name, so any of the constants above, or another string, can be
     * logged with just the user id and name.
     */
    public static void analyticsCommon(String userId, String userName, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        MyApplication.getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    /**
     * Uses Firebase's standard sign_up event, with the id and name passed in rather than read from
     * preferences.
     */
    public static void analyticsSignUp(String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        MyApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * Logged under SELECTED_MAGAZINE, whose value is MAGAZINE_DETAIL_VIEW.
     */
    public static void analyticsSelectedMagazine(String userId, String userName, String magazineName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        bundle.putString(AnalyticsData.MAGAZINE_NAME, magazineName);
        MyApplication.getFirebaseAnalytics().logEvent(SELECTED_MAGAZINE, bundle);
    }

    /**
     * getUserDetail is called twice, once with key 0 for the id and once with key 1 for the name,
     * so preferences are read for each.
     */
    public static void analyticsExposureDetail(Context mContext, String hashTagName, String comeFrom) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(AnalyticsData.HASH_TAG, hashTagName);
        bundle.putString(AnalyticsData.OPEN_FROM, comeFrom);
        MyApplication.getFirebaseAnalytics().logEvent(EXPOSURE_POST_LIST, bundle);
    }

    /**
     * Takes the same stored user parameters as analyticsExposureDetail, but logs
     * MOST_HASH_TAG_CLICKED with only the hashtag.
     */
    public static void analyticsMostHashTagCliked(Context mContext, String hashTagName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(AnalyticsData.HASH_TAG, hashTagName);
        MyApplication.getFirebaseAnalytics().logEvent(MOST_HASH_TAG_CLICKED, bundle);
    }

    /**
     * Logs CREATE_POST with the stored user and the hashtag text the caller gives.
     */
    public static void analyticsCreatePost(Context mContext, String hashTagUsed) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(HASH_TAG_USED, hashTagUsed);
        MyApplication.getFirebaseAnalytics().logEvent(CREATE_POST, bundle);
    }

    /**
     * Adds the post owner and share type to the stored user parameters before logging SHARE_POST.
     */
    public static void analyticsSharePost(Context mContext, String postOwner, String shareType) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(POST_OWNER, postOwner);
        bundle.putString(SHARE_TYPE, shareType);
        MyApplication.getFirebaseAnalytics().logEvent(SHARE_POST, bundle);
    }

    /**
     * The like count goes in as a string, e.g. 12 becomes "12", so every parameter in this class
     * is a string.
     */
    public static void analyticsPostLike(Context mContext, String postOwner, int totalLikes) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(POST_OWNER, postOwner);
        bundle.putString(TOTAL_POST_LIKES, String.valueOf(totalLikes));
        MyApplication.getFirebaseAnalytics().logEvent(LIKE_POST, bundle);
    }

    /**
     * Same layout as analyticsPostLike, with the comment count converted to a string.
     */
    public static void analyticsPostComment(Context mContext, String postOwner, int totalComment) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(POST_OWNER, postOwner);
        bundle.putString(TOTAL_POST_COMMENT, String.valueOf(totalComment));
        MyApplication.getFirebaseAnalytics().logEvent(COMMENT_POST, bundle);
    }

    /**
     * Logs FLAG_POST with the post owner and the reason text as the caller passes it.
     */
    public static void analyticsFlagPost(Context mContext, String postOwner, String flagReason) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(POST_OWNER, postOwner);
        bundle.putString(FLAG_REASON, flagReason);
        MyApplication.getFirebaseAnalytics().logEvent(FLAG_POST, bundle);
    }


    /**
     * Takes the user id and name as arguments and logs ALBUM; analyticsAlbumFollow sends the same
     * three parameters under ALBUM_FOLLOW.
     */
    public static void analyticsAlbum(String userId, String userName, String albumName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        bundle.putString(AnalyticsData.ALBUM_NAME, albumName);
        MyApplication.getFirebaseAnalytics().logEvent(ALBUM_ACTIVITY, bundle);
    }

    public static void analyticsAlbumFollow(String userId, String userName, String albumName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        bundle.putString(AnalyticsData.ALBUM_NAME, albumName);
        MyApplication.getFirebaseAnalytics().logEvent(ALBUM_FOLLOW, bundle);
    }


    /**
     * Logs CHALLENGES_DETAIL_VIEW with the stored user and the challenge name.
     */
    public static void analyticsChallengesDetail(Context mContext, String challengeName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(AnalyticsData.CHALLENGE_NAME, challengeName);
        MyApplication.getFirebaseAnalytics().logEvent(AnalyticsData.CHALLENGES_DETAIL_FRAGMENT, bundle);
    }


    /**
     * Logs CHAT_DETAIL_VIEW with the stored user and the CHAT_WITH value.
     */
    public static void analyticsChatDetail(Context mContext, String chatWith) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(AnalyticsData.CHAT_WITH, chatWith);
        MyApplication.getFirebaseAnalytics().logEvent(AnalyticsData.CHAT_DETAIL_FRAGMENT, bundle);
    }

    /**
     * Sends the tab and the query text under SearchTab and SearchText, the values of SEARCH_TAB
     * and SEARCH_QUERY.
     */
    public static void analyticsSearchQuery(String userId, String userName, String searchTab, String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        bundle.putString(AnalyticsData.SEARCH_TAB, searchTab);
        bundle.putString(AnalyticsData.SEARCH_QUERY, searchQuery);
        MyApplication.getFirebaseAnalytics().logEvent(SEARCH_QUERY_DETAIL, bundle);
    }


    /**
     * Coordinates arrive as strings and are sent unchanged under latitude and longitude.
     */
    public static void analyticsUserCurrentLocation(Context mContext, String latitude, String longitude) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, getUserDetail(mContext, 0));
        bundle.putString(AnalyticsData.USER_NAME, getUserDetail(mContext, 1));
        bundle.putString(AnalyticsData.LATITUDE, latitude);
        bundle.putString(AnalyticsData.LONGITUDE, longitude);
        MyApplication.getFirebaseAnalytics().logEvent(USER_CURRENT_LOCATION, bundle);
    }


    /**
     * This profile event and the forgot-password event below both take the user from the caller
     * rather than from preferences.
     */
    public static void analyticsUpdateProfile(String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        MyApplication.getFirebaseAnalytics().logEvent(UPDATE_PROFILE, bundle);
    }
    public static void analyticsForgotPassword(String userId, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsData.USER_ID, userId);
        bundle.putString(AnalyticsData.USER_NAME, userName);
        MyApplication.getFirebaseAnalytics().logEvent(SELECTED_FORGOT_PASSWORD, bundle);
    }

    /**
     *
     * @param context current context
     * @param key 0 for the user id, anything else for the user name
     * @return UserId or UserName
     */
    public static String getUserDetail(Context context, int key) {
        int userId;
        String userName;
        String value = "";
        // Reads the private "Mirerex" preferences file, which has to be the same file the login
        // flow writes to.
        SharedPreferences pref = context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        // Key 0 selects the stored int id; any other key, e.g. 1 or 7, selects the stored name.
        if (key == 0) {
            userId = Utility.fetchIntSharePrefValue(pref, AnalyticsData.USER_ID);
            // Concatenation turns the int into text, e.g. 42 becomes "42", so both branches return
            // a String.
            value = value + userId;
        } else {
            userName = Utility.fetchSharePrefValue(pref, AnalyticsData.USER_NAME);
            // Returns the stored name just as fetchSharePrefValue gives it.
            value = userName;
        }
        return value;
    }

}
