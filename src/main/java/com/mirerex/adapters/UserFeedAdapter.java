/*
 * Feeds a RecyclerView with post rows: each row shows the poster's avatar and name, the first
 * media image, time, description, hashtag chips, like and comment counts and a lightbox badge.
 * Every tap goes to the one ExposurePostCallbackListener as an action key plus an int. That int is
 * the row position, except for hashtag taps, where it is the hashtag id. The adapter keeps the
 * caller's list of PostInfo and changes it in place through its update methods, which then rebind
 * the row with notifyItemChanged. A like request is shown by isLikeProgress and ended by
 * updateIsLike or failedisLike, which all share the item's isVisible flag.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class UserFeedAdapter extends RecyclerView.Adapter<UserFeedAdapter.ViewHolder> {

    /**
     * Action keys passed as the first argument to the callback, so the listener can tell which
     * control in a row was tapped. Hashtag taps pass the tag name instead of one of these.
     */
    public static final String USER_PROFILE = "UserProfile";
    public static final String ENLIGHTS = "Enlights";
    public static final String ISLIKE = "IsLike";
    public static final String ISCOMMENT = "IsComment";
    public static final String COMMENTS = "Comments";
    public static final String ISSHARE = "Share";
    public static final String ISFLAG = "Flag";
    public static final String IS_NOTI = "notification";
    private static final String TAG = "ExposureAdapter";
    ExposurePostCallbackListener callbackListener;
    private int maxRowHeight;
    /**
     * Holds the caller's own list, since the constructor assigns the reference; the update methods
     * below change its elements directly.
     */
    private List<ExposureListModel.PostInfo> exposureModelList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private int spacing;

    public UserFeedAdapter(Context context, List<ExposureListModel.PostInfo> exposureModelList, ExposurePostCallbackListener callbackListener) {
        this.mContext = context;
        this.exposureModelList = exposureModelList;
        this.callbackListener = callbackListener;
        mInflater = LayoutInflater.from(mContext);
        this.spacing = Utility.dpToPx(4.0F, mContext);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxRowHeight = metrics.heightPixels / 4;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("MASONRY", "onCreateViewHolder " + viewType + " rendering");
        return new ViewHolder(mInflater.inflate(R.layout.raw_user_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every listener created below captures this item and the position it was bound at.
        final ExposureListModel.PostInfo data = exposureModelList.get(position);

        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero hashtag id makes the header open that hashtag instead of the user
                // profile; the name is sent with exactly one leading "#" whether or not it already
                // had one, and, as for a tag, with the hashtag id in place of the position.
                if (data.getHashtagId() != 0) {
                    if (data.getHastagName().startsWith("#"))
                        callbackListener.Listener(data.getHastagName(), data.getHashtagId(), v);
                    else
                        callbackListener.Listener("#" + data.getHastagName(), data.getHashtagId(), v);
                } else {
                    callbackListener.Listener(USER_PROFILE, position, v);
                }

            }
        };
        Uri uri = Uri.parse(data.getUser().getUserImage());
        holder.ivPostProfile.setImageURI(uri);
        holder.layoutHeader.setOnClickListener(headerClickListener);
        // A row without media gets the placeholder, and its click listener is cleared. A recycled
        // row could otherwise keep a listener that zooms another post's image.
        if (data.getMedia().size() > 0) {
            // Width is cast to float before dividing to avoid integer division: a 1080x720 image
            // gives 1.5 instead of 1, and the view takes its height from its width by this ratio.
            holder.ivPhoto.setAspectRatio(((float) data.getMedia().get(0).getWidth()) / data.getMedia().get(0).getHeight());

            holder.ivPhoto.setImageURI(data.getMedia().get(0).getImage());
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a zoomed view with the thumb and the full image of the first media
                    // item.
                    Utility.zoomView(mContext, data.getMedia().get(0).getThumb(), data.getMedia().get(0).getImage());
                }
            });
        } else {
            // The placeholder is given as a file URI whose path is the drawable's numeric resource
            // id written as text.
            Uri uriPhoto = new Uri.Builder().scheme("file").path(String.valueOf(R.drawable.shape_placeholder_bg)).build();
            holder.ivPhoto.setImageURI(uriPhoto);
            holder.ivPhoto.setOnClickListener(null);
        }
        holder.tvName.setText(data.getUser().getFullname());
        holder.tvTime.setText(data.getCreatedDate());
        holder.tvDetail.setText(data.getDescription());
        // Clear tags left over from a recycled row
        holder.hashTagContainer.removeAllViews();
        // Each hashtag becomes one chip whose view id is its index in the hashtag list.
        if (data.getHashtags().size() > 0) {
            for (int i = 0; i < data.getHashtags().size(); i++) {
                holder.hashTagContainer.addView(hashTagView(data.getHashtags().get(i).getName(), data.getHashtags().get(i).getId(), i), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        holder.tvEnlight.setText(String.valueOf(data.getTotalLikes()));
        holder.tvComment.setText(String.valueOf(data.getTotalComments()));
        // An is_lightbox of 1 draws the yellow rounded badge, and any other value draws grey text
        // on a transparent background. Both branches set both properties, so a recycled row never
        // keeps the old style.
        if (data.getIs_lightbox() == 1) {
            holder.tvLightbox.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_yello));
            holder.tvLightbox.setTextColor(mContext.getResources().getColor(R.color.color_yellow));

        } else {
            holder.tvLightbox.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_transparent));
            holder.tvLightbox.setTextColor(mContext.getResources().getColor(R.color.color_grey));
        }
        // Only 0 counts as not liked; any other value shows the active icon.
        if (data.getIsLike() == 0) {
            holder.ivLike.setImageResource(R.drawable.ic_like_inactive);
        } else {
            holder.ivLike.setImageResource(R.drawable.ic_like_active);
        }
        // isVisible marks a like request in flight. The spinner takes the like icon's place, so
        // the icon cannot be tapped again until updateIsLike or failedisLike clears the flag.
        if (data.isVisible) {
            holder.progressisLike.setVisibility(View.VISIBLE);
            holder.ivLike.setVisibility(View.GONE);
        } else {
            holder.progressisLike.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.VISIBLE);
        }

        // Each control below reports its own action key with the row position; the lightbox badge
        // reports IS_NOTI.
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(ISLIKE, position, v);
            }
        });


        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(ISCOMMENT, position, v);
            }
        });
        holder.layoutEnlights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(ENLIGHTS, position, v);
            }
        });
        holder.layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(COMMENTS, position, v);
            }
        });
        holder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(ISFLAG, position, v);
            }
        });
        holder.tvLightbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callbackListener.Listener(IS_NOTI, position, v);
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(ISSHARE, position, v);
            }
        });


    }

    @Override
    public int getItemCount() {
        return exposureModelList.size();
    }

    /**
     * Flips the like state and moves the count to match: isLike 0 with 7 likes becomes 1 with 8,
     * and 1 with 8 goes back to 0 with 7. It also ends the progress state and rebinds the row. A
     * position outside the list makes List.get throw.
     */
    public void updateIsLike(int position) {
        if (exposureModelList.get(position).getIsLike() == 0) {
            exposureModelList.get(position).setIsLike(1);
            exposureModelList.get(position).setTotalLikes(exposureModelList.get(position).getTotalLikes() + 1);

        } else {
            exposureModelList.get(position).setIsLike(0);
            exposureModelList.get(position).setTotalLikes(exposureModelList.get(position).getTotalLikes() - 1);

        }
        exposureModelList.get(position).isVisible = false;
        notifyItemChanged(position);
    }

    /**
     * Ends the progress state without touching the like flag or count, so the icon returns as it
     * was before the request.
     */
    public void failedisLike(int position) {
        exposureModelList.get(position).isVisible = false;
        notifyItemChanged(position);
    }

    /**
     * Starts the progress state, so the next bind shows the spinner in place of the like icon.
     */
    public void isLikeProgress(int position) {
        exposureModelList.get(position).isVisible = true;
        notifyItemChanged(position);
    }

    /**
     * Adds one to the comment count and rebinds the row. A position at or past the end of the
     * list, and any position when the list is empty, is ignored.
     */
    public void updateCommentCount(int position) {
        if (exposureModelList.size() > 0 && position < exposureModelList.size()) {
            exposureModelList.get(position).setTotalComments(exposureModelList.get(position).getTotalComments() + 1);
            notifyItemChanged(position);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView ivPhoto;
        SimpleDraweeView ivPostProfile;
        TextView tvName;
        TextView tvFollow;
        TextView tvDetail;
        TextView tvTime;
        TextView tvTitle;
        TextView tvLightbox;
        TextView tvEnlight;
        TextView tvComment;
        ImageView ivLike;
        ImageView ivComment;
        ViewGroup hashTagContainer;
        private LinearLayout layoutEnlights;
        private LinearLayout layoutComment;
        private ImageView ivShare;
        private ImageView ivFlag;
        private ProgressBar progressisLike;
        private LinearLayout layoutMain;
        private LinearLayout layoutBottom;
        private RelativeLayout layoutHeader;


        public ViewHolder(View itemView) {
            super(itemView);
            ivPostProfile = (SimpleDraweeView) itemView.findViewById(R.id.img_exposure_profile);
            ivPhoto = (SimpleDraweeView) itemView.findViewById(R.id.iv_multiple_view);
            tvName = (TextView) itemView.findViewById(R.id.tv_exposure_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_exposure_time);
            tvLightbox = (TextView) itemView.findViewById(R.id.tv_light_box);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_exposure_like);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_exposure_comment);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_exposure_title);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_exposure_detail);
            tvEnlight = (TextView) itemView.findViewById(R.id.tv_exposure_enlights);
            tvComment = (TextView) itemView.findViewById(R.id.tv_exposure_comments);
            hashTagContainer = (ViewGroup) itemView.findViewById(R.id.layout_exposure_tags);
            layoutEnlights = (LinearLayout) itemView.findViewById(R.id.layout_enlights);
            layoutComment = (LinearLayout) itemView.findViewById(R.id.layout_comments);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_exposure_share);
            ivFlag = (ImageView) itemView.findViewById(R.id.iv_exposure_flag);
            progressisLike = (ProgressBar) itemView.findViewById(R.id.progress_islike);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
            layoutBottom = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
            layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);
        }

    }


    /**
     * Builds one hashtag chip from the raw_hash_tag layout. It returns the inner TextView, not the
     * inflated root, with its id set to the tag's index. A tap reports the tag text, the hashtag
     * id and the chip itself.
     */
    private View hashTagView(final String text, final int hashtagId, final int position) {

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.raw_hash_tag, null);

        final TextView tvHashTag = (TextView) v.findViewById(R.id.tv_hashtag);
        tvHashTag.setText(text);
        tvHashTag.setId(position);

        // Set Listener
        tvHashTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.Listener(text, hashtagId, tvHashTag);

            }
        });
        return tvHashTag;
    }
}
