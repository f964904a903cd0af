/*
 * Gson model for the feed and single-post replies. The envelope holds Data, which is a page of
 * PostInfo items plus a next_page flag. Each PostInfo nests its author as User, its images as
 * Media and its hashtags as ExposureHastagModel. User and Media are reused by CommentDetailModel
 * and CollectionMediaModel, and CollectionPostModel reuses Data. The counters and the like and
 * lightbox flags have setters, so an item can be updated in place after an action.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed or single post response: status, message and a page of posts with a next-page flag.
 */
public class ExposureListModel {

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
     * One page of posts; CollectionPostModel carries the same shape.
     */
    public static class Data {

        /**
         * False when the key is absent, since Gson leaves a missing primitive at its default.
         */
        @Expose
        @SerializedName("next_page")
        private boolean nextPage;

        /**
         * Empty by default, so a reply without post_info gives no items instead of null.
         */
        @Expose
        @SerializedName("post_info")
        private List<PostInfo> postInfo = new ArrayList<>();

        public boolean isNextPage() {
            return nextPage;
        }

        public List<PostInfo> getPostInfo() {
            return postInfo;
        }
    }

    /**
     * A post or, with type album, a hashtag album; isVisible is screen state, not a JSON field.
     */
    public static class PostInfo {

        @Expose
        @SerializedName("post_id")
        private int postId;

        @Expose
        @SerializedName("user_id")
        private int userId;

        /**
         * Tells a post from a hashtag album; for an album, hashtagId and hastagName identify it.
         */
        @Expose
        @SerializedName("type")
        private int type;

        @Expose
        @SerializedName("hashtag_id")
        private int hashtagId;

        @Expose
        @SerializedName("hastag_name")
        private String hastagName;

        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("created_date")
        private String createdDate;

        @Expose
        @SerializedName("total_likes")
        private int totalLikes;

        @Expose
        @SerializedName("total_comments")
        private int totalComments;

        /**
         * An int flag as sent; with setIsLike and setTotalLikes the item can change in place
         * without fetching the page again, for example a like taking totalLikes from 4 to 5.
         */
        @Expose
        @SerializedName("is_like")
        private int isLike;

        /**
         * The field name keeps the underscore of its JSON key, so its accessors are getIs_lightbox
         * and setIs_lightbox.
         */
        @Expose
        @SerializedName("is_lightbox")
        private int is_lightbox;

        /**
         * No default object is created, so this stays null if the reply omits user.
         */
        @Expose
        @SerializedName("user")
        private User user;

        /**
         * Empty list by default; a post may carry several images, each with its own pixel size.
         */
        @Expose
        @SerializedName("media")
        private List<Media> media = new ArrayList<>();

        /**
         * Empty by default; each entry is Parcelable, so a hashtag can be passed on by itself.
         */
        @Expose
        @SerializedName("hashtags")
        private List<ExposureHastagModel> hashtags = new ArrayList<>();

        public boolean isVisible;

        public int getPostId() {
            return postId;
        }

        public int getUserId() {
            return userId;
        }

        public int getType() {
            return type;
        }

        public int getHashtagId() {
            return hashtagId;
        }

        public String getHastagName() {
            return hastagName;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedDate() {
            return createdDate;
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
         * Lets the comment count change in place, for example from 2 to 3 after a comment is
         * added, without reloading the post.
         */
        public void setTotalComments(int totalComments) {
            this.totalComments = totalComments;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public int getIs_lightbox() {
            return is_lightbox;
        }

        public void setIs_lightbox(int is_lightbox) {
            this.is_lightbox = is_lightbox;
        }

        public User getUser() {
            return user;
        }

        public List<Media> getMedia() {
            return media;
        }

        public List<ExposureHastagModel> getHashtags() {
            return hashtags;
        }
    }

    /**
     * Author of a post; CommentDetailModel uses it for the commenter too.
     */
    public static class User {

        @Expose
        @SerializedName("user_id")
        private int userId;

        @Expose
        @SerializedName("username")
        private String username;

        @Expose
        @SerializedName("fullname")
        private String fullname;

        @Expose
        @SerializedName("user_image")
        private String userImage;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullname;
        }

        public String getUserImage() {
            return userImage;
        }
    }

    /**
     * Image of a post with its pixel size.
     */
    public static class Media {

        @Expose
        @SerializedName("image")
        private String image;

        @Expose
        @SerializedName("thumb")
        private String thumb;

        /**
         * Pixel size as sent; getAspectRatio divides width by height.
         */
        @Expose
        @SerializedName("width")
        private int width;

        @Expose
        @SerializedName("height")
        private int height;

        public String getImage() {
            return image;
        }

        public String getThumb() {
            return thumb;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Width over height, e.g. 1200 by 800 gives 1.5; a zero height gives Infinity or NaN.
         */
        public float getAspectRatio() {
            // The cast to float happens before the division, so 1200 / 800 gives 1.5 and not the
            // integer 1.
            return (float) width / height;
        }
    }
}
