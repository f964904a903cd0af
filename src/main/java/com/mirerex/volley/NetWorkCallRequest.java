/*
 * Builds the app's Volley requests, one factory method per server endpoint. Each method joins the
 * configured API root with a fixed path and fills a string parameter map. It then picks a response
 * model class or none, attaches headers, and returns a new VolleyNetworkRequest without sending or
 * queuing it. The login, sign-up and forgot-password methods send only the stored API key header;
 * every other method calls requestHeader, which also reads the stored user id and access token, so
 * those calls depend on those preference entries being present. The class keeps no mutable state;
 * its only fields are constants fixed when the class loads.
 */
package com.mirerex.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.mirerex.models.AllLikesModel;
import com.mirerex.models.AppNotificationModel;
import com.mirerex.models.CollectionMediaModel;
import com.mirerex.models.CollectionPostModel;
import com.mirerex.models.CollectionsModel;
import com.mirerex.models.CommentModel;
import com.mirerex.models.ContestAddPhotoModel;
import com.mirerex.models.ContestModel;
import com.mirerex.models.CreatePostModel;
import com.mirerex.models.ExposureListModel;
import com.mirerex.models.ExposureModel;
import com.mirerex.models.FollowerModel;
import com.mirerex.models.MagazineListModel;
import com.mirerex.models.MagazineModel;
import com.mirerex.models.NearByModel;
import com.mirerex.models.PhotographerModel;
import com.mirerex.models.PhotosModel;
import com.mirerex.models.RecommandedModel;
import com.mirerex.models.UserModel;
import com.mirerex.models.WatchListModel;
import com.mirerex.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Static factory holder. In every call the fifth constructor argument is null. The final boolean
 * is true exactly in the methods that pass a model class and false in those that pass null for it,
 * so a new endpoint should keep that pairing unless VolleyNetworkRequest is checked first.
 */
public class NetWorkCallRequest {

    /**
     * Read once, when the class initializes, from the system property mirerex.base.url, falling
     * back to the built-in address; setting the property later has no effect on this class. The
     * value must end with a slash because every URL here is made by plain concatenation with no
     * separator added.
     */
    private static final String BASE_URL = System.getProperty("mirerex.base.url", "http://203.0.113.10/");
    /**
     * Version prefix between the root and each endpoint path; it ends in a slash and the paths
     * start without one, so "login.json" becomes root + "mirerex/v1/login.json".
     */
    private static final String APPEND_URL = "mirerex/v1/";

    /**
     * The API root, for requests built outside this class (Utility's API key request).
     */
    public static String apiUrl() {
        return BASE_URL + APPEND_URL;
    }

    /**
     * Builds a fresh HashMap on each call, so a caller that adds headers to the result does not
     * touch any other request. The three preference values are read now, when the request is
     * built, not when it is later sent. Prepending "" turns the stored int into decimal text, so a
     * stored id of 42 is sent as "42".
     */
    public static Map<String, String> requestHeader(SharedPreferences pref) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", Utility.fetchSharePrefValue(pref, "KEY"));
        headers.put("User-Id", "" + Utility.fetchIntSharePrefValue(pref, "UserId"));
        headers.put("Access-Token", Utility.fetchSharePrefValue(pref, "ACCESS_TOKEN"));
        return headers;
    }

    /**
     * Sends only the API key header, with no user id or token, and passes the caller's map through
     * as the parameters without adding keys; the reply is parsed as UserModel, the same model used
     * by sign-up and profile calls.
     */
    public static VolleyNetworkRequest loginRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "login.json";
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", Utility.fetchSharePrefValue(pref, "KEY"));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, UserModel.class, headers, true);
        return networkRequest;
    }

    /**
     * Same header and model handling as loginRequest, differing only in the path; the caller
     * builds the whole registration parameter map.
     */
    public static VolleyNetworkRequest signUpRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "register.json";
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", Utility.fetchSharePrefValue(pref, "KEY"));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, UserModel.class, headers, true);
        return networkRequest;
    }

    /**
     * Wraps the single address under the "email" key; with no model class and the flag false, the
     * listener gets whatever VolleyNetworkRequest delivers for an untyped reply.
     */
    public static VolleyNetworkRequest forgotPasswordRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String EmailAddress) {
        String url = BASE_URL + APPEND_URL + "forgot-password.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("email", EmailAddress);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", Utility.fetchSharePrefValue(pref, "KEY"));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, headers, false);
        return networkRequest;
    }

    /**
     * Converts the page number to decimal text, e.g. 2 becomes "2", under the "page" key; this and
     * the methods below it use the full user header set.
     */
    public static VolleyNetworkRequest contestRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE) {
        String url = BASE_URL + APPEND_URL + "contests/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ContestModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The contest id is sent as given under "contest_id"; the reply uses ContestModel, the same
     * class as the contest list.
     */
    public static VolleyNetworkRequest contestDetailRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String contestId) {
        String url = BASE_URL + APPEND_URL + "contests/view.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("contest_id", contestId);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ContestModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Caller supplies every parameter; the method adds only the URL, the ContestAddPhotoModel
     * reply class and the user headers.
     */
    public static VolleyNetworkRequest addContestPhotoRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String,String> stringParam) {
        String url = BASE_URL + APPEND_URL + "contests/participate.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ContestAddPhotoModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Note the plural "magazines" in this path, while the detail, like and comment endpoints below
     * use the singular "magazine"; the paths are literal and must match exactly.
     */
    public static VolleyNetworkRequest MagazineRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String,String> stringParam) {
        String url = BASE_URL + APPEND_URL + "magazines/list.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, MagazineListModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Caller builds the parameter map; the reply is parsed as MagazineModel rather than the list
     * model used above.
     */
    public static VolleyNetworkRequest MagazineDetailRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String,String> stringParam) {
        String url = BASE_URL + APPEND_URL + "magazine/view.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, MagazineModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Sends the search text under "query" and the page as text; a null query is stored in the map
     * as null and is not replaced here.
     */
    public static VolleyNetworkRequest PhotographerRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, String query) {
        String url = BASE_URL + APPEND_URL + "search/users.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("query", query);
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, PhotographerModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The path has no ".json" suffix, unlike most endpoints here, and the keys are spelled as they
     * stand ("hastag_name", "pageid"); renaming either changes what is sent. The int type goes out
     * as decimal text, e.g. 1 becomes "1".
     */
    public static VolleyNetworkRequest hasTagRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, String strHastag, int type) {
        String url = BASE_URL + APPEND_URL + "feed/hastag";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("hastag_name", strHastag);
        stringParam.put("pageid", String.valueOf(PAGE));
        stringParam.put("type", String.valueOf(type));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ExposureModel.class, requestHeader(pref), true);
        return networkRequest;
    }
    /**
     * All three ints become decimal text. This endpoint spells the key "hashtag_id" and uses
     * "page", unlike hasTagRequest's "pageid", so the two cannot share a parameter builder.
     */
    public static VolleyNetworkRequest hasTagMedia(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, int hashtagID,int userId) {
        String url = BASE_URL + APPEND_URL + "collection/media.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("hashtag_id", String.valueOf(hashtagID));
        stringParam.put("page", String.valueOf(PAGE));
        stringParam.put("user_id", String.valueOf(userId));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CollectionMediaModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Like hasTagRequest, no ".json" suffix and the page goes under "pageid"; the reply also uses
     * ExposureModel.
     */
    public static VolleyNetworkRequest topHastagRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE) {
        String url = BASE_URL + APPEND_URL + "feed/hastaglisting";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("pageid", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ExposureModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The user id arrives as an int and is sent as text alongside the query and page; the reply is
     * parsed as CollectionsModel.
     */
    public static VolleyNetworkRequest searchCollectionRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, String query, int userid) {
        String url = BASE_URL + APPEND_URL + "search/collections.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("query", query);
        stringParam.put("page", String.valueOf(PAGE));
        stringParam.put("user_id", String.valueOf(userid));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CollectionsModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The id is passed as a String but the follow state is an int converted to text, e.g. 0
     * becomes "0".
     */
    public static VolleyNetworkRequest isFollowHasTagRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String hastagId, int isFollow) {
        String url = BASE_URL + APPEND_URL + "collection/follow.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("hashtag_id", hastagId);
        stringParam.put("is_follow", String.valueOf(isFollow));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Hits the same "post/like.json" path as isPostLikeRequest but sends "pn_userid", read from
     * preferences, instead of an "is_like" value. The user id therefore goes out both here and in
     * the User-Id header.
     */
    public static VolleyNetworkRequest togglePostLikeRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String postId) {
        String url = BASE_URL + APPEND_URL + "post/like.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("pn_userid", "" + Utility.fetchIntSharePrefValue(pref, "UserId"));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Sends the explicit like state as text under "is_like"; compare togglePostLikeRequest, which
     * shares this path but sends no like state.
     */
    public static VolleyNetworkRequest isPostLikeRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String postId, int isLike) {
        String url = BASE_URL + APPEND_URL + "post/like.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("is_like", String.valueOf(isLike));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Post id and reason text are sent as given; the reply is untyped, matching the false flag.
     */
    public static VolleyNetworkRequest flagPostRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, String postId, String reason) {
        String url = BASE_URL + APPEND_URL + "post/report-abuse.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("reason", reason);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Caller assembles all post fields; the reply is parsed as CreatePostModel.
     */
    public static VolleyNetworkRequest createPostRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "post/create.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CreatePostModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Passes null instead of a parameter map, so the request carries only the user headers.
     */
    public static VolleyNetworkRequest logoutRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref) {
        String url = BASE_URL + APPEND_URL + "logout.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, null, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * The user id is already a String and is sent unchanged; the int timeline flag becomes
     * "is_timeline", e.g. 1 becomes "1". The reply uses ExposureListModel, which postDetailRequest
     * also uses.
     */
    public static VolleyNetworkRequest exposureRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, String userId, int timeline) {
        String url = BASE_URL + APPEND_URL + "post/home/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("is_timeline", String.valueOf(timeline));
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ExposureListModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Sends the user id and page; the reply shares CollectionPostModel with userFeedRequest.
     */
    public static VolleyNetworkRequest timeLineRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, int PAGE, String userId) {
        String url = BASE_URL + APPEND_URL + "user/timeline.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CollectionPostModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Single "user_id" parameter; reuses UserModel, so profile and login replies parse to the same
     * type.
     */
    public static VolleyNetworkRequest userDetailRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String userid) {
        String url = BASE_URL + APPEND_URL + "profile.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userid);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, UserModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Caller builds the full update map; the reply is parsed as UserModel, like userDetailRequest.
     */
    public static VolleyNetworkRequest updateUserProfileRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "user/profile/update.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, UserModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The path segment is spelled "recommanded" and must stay as written; the reply class is
     * RecommandedModel.
     */
    public static VolleyNetworkRequest recommendedRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, int PAGE, String userId) {
        String url = BASE_URL + APPEND_URL + "user/recommanded/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("page", String.valueOf(PAGE));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, RecommandedModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Unlike most methods here, the arguments come as user id then page; callers must keep that
     * order because both end up as text in the map.
     */
    public static VolleyNetworkRequest totalPhotosRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String userId, int currentPage) {
        String url = BASE_URL + APPEND_URL + "user/media.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("page", String.valueOf(currentPage));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, PhotosModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Post id plus page number; the reply lists likers as AllLikesModel.
     */
    public static VolleyNetworkRequest allPostLikesRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String postId, int Page) {
        String url = BASE_URL + APPEND_URL + "post/like/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("page", String.valueOf(Page));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, AllLikesModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Targets "post/litebox.json" with an int state under "is_like"; the reply is untyped.
     */
    public static VolleyNetworkRequest addPostLight(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String postId, int isLike) {
        String url = BASE_URL + APPEND_URL + "post/litebox.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("is_like", String.valueOf(isLike));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * The page is already a String and is sent unchanged; the user id comes from preferences, not
     * from an argument, so this always lists the stored user's items.
     */
    public static VolleyNetworkRequest getListboxList(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String page) {
        String url = BASE_URL + APPEND_URL + "post/litebox/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", page);
        stringParam.put("user_id", String.valueOf(Utility.fetchIntSharePrefValue(pref, "UserId")));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, WatchListModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The id argument is sent under "following_id", not "user_id"; the follow state is converted
     * to text.
     */
    public static VolleyNetworkRequest addFollowingRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String userId, int isFollow) {
        String url = BASE_URL + APPEND_URL + "user/follow.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("following_id", userId);
        stringParam.put("is_follow", String.valueOf(isFollow));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Fetches the comment list for one post, with no page parameter; the reply is parsed as
     * CommentModel.
     */
    public static VolleyNetworkRequest postCommentRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String postId) {
        String url = BASE_URL + APPEND_URL + "post/comment/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CommentModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Posting a comment also parses the reply as CommentModel, the same type as the list call
     * above.
     */
    public static VolleyNetworkRequest addPostCommentRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String postId, String comment) {
        String url = BASE_URL + APPEND_URL + "post/comment.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("post_id", postId);
        stringParam.put("comment", comment);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CommentModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Sends only the page; no coordinates go with it, and the user's position is sent separately
     * through locationRequest.
     */
    public static VolleyNetworkRequest nearbyRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, int page) {
        String url = BASE_URL + APPEND_URL + "user/nearby/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", String.valueOf(page));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, NearByModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Same keys and reply class as userFollowerList; only the path differs, so the two are easy to
     * swap by mistake.
     */
    public static VolleyNetworkRequest userFollowingList(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String userId, int page) {
        String url = BASE_URL + APPEND_URL + "user/following/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("page", String.valueOf(page));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, FollowerModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Mirror of userFollowingList on the follower path.
     */
    public static VolleyNetworkRequest userFollowerList(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String userId, int page) {
        String url = BASE_URL + APPEND_URL + "user/follower/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("user_id", userId);
        stringParam.put("page", String.valueOf(page));
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, FollowerModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * The argument is sent under the key "name"; the reply is untyped.
     */
    public static VolleyNetworkRequest settingContentRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String pageId) {
        String url = BASE_URL + APPEND_URL + "content-pages.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("name", pageId);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Caller supplies the setting fields; the reply is untyped.
     */
    public static VolleyNetworkRequest radiusNotificationRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "user/notification/setting.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Log tag used only by locationRequest below.
     */
    private static final String TAG = "-NetWorkCallRequest-";

    /**
     * A null location throws NullPointerException at the first getLatitude call. Coordinates use
     * Java's double formatting, so 12.5 becomes "12.5" and a very small value such as 0.0001
     * becomes "1.0E-4".
     */
    public static VolleyNetworkRequest locationRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Location location) {
        String url = BASE_URL + APPEND_URL + "user/location/update.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("latitude", String.valueOf(location.getLatitude()));
        stringParam.put("longitude", String.valueOf(location.getLongitude()));
        // Both coordinates are logged at error level on every call, before the request is built.
        Log.e(TAG, "locationRequest: Latitude=" + location.getLatitude());
        Log.e(TAG, "locationRequest: Longitude=" + location.getLongitude());
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Unlike the post like calls, the like state arrives as a String and is sent unchanged.
     */
    public static VolleyNetworkRequest isMagazineLikeRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String magazineId, String isLike) {
        String url = BASE_URL + APPEND_URL + "magazine/like.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("magazine_id", magazineId);
        stringParam.put("is_like", isLike);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * Lists a magazine's comments under "magazine_id", with no page parameter; the reply is
     * CommentModel, like the post comment list.
     */
    public static VolleyNetworkRequest magazineCommentRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String magazineId) {
        String url = BASE_URL + APPEND_URL + "magazine/comment/list.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("magazine_id", magazineId);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CommentModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Posting a magazine comment parses the reply as CommentModel, the same as
     * addPostCommentRequest.
     */
    public static VolleyNetworkRequest addMagazineCommentRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, String magazineId, String comment) {
        String url = BASE_URL + APPEND_URL + "magazine/comment.json";
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("magazine_id", magazineId);
        stringParam.put("comment", comment);
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CommentModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Caller builds the parameter map; the reply is CollectionPostModel, shared with
     * timeLineRequest.
     */
    public static VolleyNetworkRequest userFeedRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "collection/posts.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, CollectionPostModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Caller supplies the paging or filter parameters; the reply is parsed as
     * AppNotificationModel.
     */
    public static VolleyNetworkRequest inAppNotificationRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "notifications/list.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, AppNotificationModel.class, requestHeader(pref), true);
        return networkRequest;
    }

    /**
     * Note the singular "notification" in this path against the plural list path above; the reply
     * is untyped.
     */
    public static VolleyNetworkRequest deleteNotificationRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences
            pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "notification/delete.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, null, requestHeader(pref), false);
        return networkRequest;
    }

    /**
     * A single post is parsed as ExposureListModel, the same class as the home feed list, so both
     * screens can handle the reply with the same model.
     */
    public static VolleyNetworkRequest postDetailRequest(Context mContext, Response.Listener listener, Response.ErrorListener errorListener, SharedPreferences pref, Map<String, String> stringParam) {
        String url = BASE_URL + APPEND_URL + "post/view.json";
        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(mContext, url, errorListener, listener, stringParam, null, ExposureListModel.class, requestHeader(pref), true);
        return networkRequest;
    }


}
