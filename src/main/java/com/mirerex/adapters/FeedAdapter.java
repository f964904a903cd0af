/*
 * Renders a list of ExposureDetailModel items as two kinds of rows: album rows, showing a header
 * and a nested photo grid, and post rows, showing a photo, author, text, tag chips, counters and
 * action icons. getItemViewType picks the row kind from each model's type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it. Taps are forwarded to the
 * ExposurePostCallbackListener as a string key (or hashtag text) plus the adapter position. The
 * host drives like state through isLikeProgress, updateIsLike and failedToLike, which edit the
 * model and call notifyItemChanged so the row is bound again. The card width and the single
 * FourPhotoSpanSizeLookup are computed once in the constructor and shared by every album holder's
 * grid.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.mirerex.activities.MyApplication;
import com.mirerex.activities.UserFeedActivity;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.ExposureDetailModel;
import com.mirerex.models.ExposureImageModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.Fixed;
import com.mirerex.utils.exposuregrid.FourPhotoSpanSizeLookup;
import com.mirerex.utils.exposuregrid.GridSpanSizeLookup;
import com.mirerex.utils.exposuregrid.Tools;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keys passed as the first argument to ExposurePostCallbackListener.Listener so the host can
     * tell which control was tapped.
     */
    public static final String ISFLAG = "Flag";
    public static final String USER_PROFILE = "UserProfile";
    public static final String ISLIKE = "IsLike";
    public static final String ISCOMMENT = "IsComment";
    public static final String ISSHARE = "Share";
    public static final String COMMENTS = "Comments";
    public static final String ENLIGHTS = "Enlights";
    /**
     * Returned as view types and also compared against ExposureDetailModel.type, so a model's type
     * value 2 selects the album layout.
     */
    private static final int TYPE_POST = 1;
    private static final int TYPE_ALBUM = 2;
    /**
     * Public and edited in place by addItems and the update methods; positions handed to the
     * listener index into this list.
     */
    public List<ExposureDetailModel> mFeedList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int mSpaceBetweenCells;
    private ExposurePostCallbackListener mListener;
    private FourPhotoSpanSizeLookup mSpanSizeLookup;
    private int mScreenWidth, mHeaderHeight;
    /**
     * Card width in pixels from getCardWidth, read by the inner AlbumViewHolder when it builds its
     * grid layout manager.
     */
    int width;

    /**
     * mContext must be assigned before getCardWidth runs, because getCardWidth reads display
     * metrics through it.
     */
    public FeedAdapter(Context context, ExposurePostCallbackListener exposurePostCallbackListener, int width, int height) {
        mContext = context;
        mListener = exposurePostCallbackListener;
        mScreenWidth = width;
        mHeaderHeight = height;

        mLayoutInflater = LayoutInflater.from(context);
        mSpaceBetweenCells = mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        this.width = getCardWidth();
        // The second argument is half of (grid_base_height minus 1dp); e.g. a 200px base height
        // with 1dp = 2px gives 0.5 * 198 = 99. The same cell spacing is passed twice, and this one
        // instance is shared by every album grid.
        mSpanSizeLookup = new FourPhotoSpanSizeLookup(
                this.width,
                0.5f * (MyApplication.the().getResources().getDimension(R.dimen.grid_base_height) - Tools.dp2px(1)),
                mSpaceBetweenCells,
                mSpaceBetweenCells
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertView;
        // Any view type other than TYPE_ALBUM falls through to the post layout, matching
        // getItemViewType, which only ever returns the two constants.
        if (viewType == TYPE_ALBUM) {
            convertView = mLayoutInflater.inflate(R.layout.row_feed_album, viewGroup, false);
            // AlbumViewHolder is an inner class, so it is created from this adapter instance and
            // reads its width and span lookup.
            holder = new AlbumViewHolder(mContext, convertView);

        } else {
            convertView = mLayoutInflater.inflate(R.layout.row_feed_post, viewGroup, false);
            holder = new PostViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ExposureDetailModel data = mFeedList.get(position);
        final View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with a hashtag id reports its hashtag name with exactly one leading '#',
                // e.g. "travel" becomes "#travel" and "#travel" stays as is; a row without one
                // reports USER_PROFILE.
                if (!TextUtils.isEmpty(data.hastagId)) {
                    if (data.hastagName.startsWith("#")) {
                        mListener.Listener(data.hastagName, position, v);
                    } else {
                        mListener.Listener("#" + data.hastagName, position, v);
                    }
                } else {
                    mListener.Listener(FeedAdapter.USER_PROFILE, position, v);
                }
            }
        };
        if (holder.getItemViewType() == TYPE_ALBUM) {
            AlbumViewHolder aVh = (AlbumViewHolder) holder;
            // A null hashtag name is shown as an empty string.
            aVh.tvName.setText((data.hastagName != null) ? data.hastagName : "");
            String avatarUrl;
            // The album header avatar is the first photo's thumbnail; with no photos or no thumb,
            // null is passed to the image view.
            if (data.exposurePhotoList != null && data.exposurePhotoList.size() > 0 &&
                    data.exposurePhotoList.get(0).getThumb() != null) {
                avatarUrl = data.exposurePhotoList.get(0).getThumb();
            } else {
                avatarUrl = null;
            }
            aVh.ivPostProfile.setImageURI((avatarUrl != null) ? Uri.parse(avatarUrl) : null);
            aVh.layoutHeader.setOnClickListener(headerClickListener);
        } else {
            PostViewHolder pVh = (PostViewHolder) holder;
            pVh.layoutHeader.setOnClickListener(headerClickListener);
            ExposureImageModel exposureImageModel = null;
            if (data.exposurePhotoList != null && data.exposurePhotoList.size() > 0) {
                exposureImageModel = data.exposurePhotoList.get(0);
            }
            if (exposureImageModel != null) {
                // The placeholder is set again on every bind so a recycled view always has it.
                final GenericDraweeHierarchy hierarchy = pVh.sdvPhoto.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.shape_placeholder_bg);
                pVh.sdvPhoto.setHierarchy(hierarchy);
                // With both thumb and full URL present, only the thumb is loaded here and the view
                // takes the model's aspect ratio; the full URL is used by the zoom view on tap.
                if (exposureImageModel.getThumb() != null && exposureImageModel.getUrl() != null) {
                    pVh.sdvPhoto.setImageURI(exposureImageModel.getThumb());
                    pVh.sdvPhoto.setAspectRatio(exposureImageModel.getAspectRatio());
                } else if( exposureImageModel.getThumb() == null && exposureImageModel.getUrl() == null ) {
                    pVh.sdvPhoto.setImageURI((Uri) null);
                    pVh.sdvPhoto.setAspectRatio(1);
                }
            } else {
                // A post with no photos also gets a cleared, square image.
                pVh.sdvPhoto.setImageURI((Uri) null);
                pVh.sdvPhoto.setAspectRatio(1);
            }
            Uri uri = null;
            if(data.userImage != null) {
                uri = Uri.parse(data.userImage);
            }
            pVh.ivPostProfile.setImageURI(uri);

            pVh.tvName.setText(data.userName);
            pVh.tvTime.setText(data.createdFormatDate);
            pVh.tvDetail.setText(data.description);
            // Clear tags left over from a recycled row
            pVh.hashTagContainer.removeAllViews();
            // Each chip's view id is set to its index in hastagList by hashTagView.
            if (data.hastagList.size() > 0) {
                for (int i = 0; i < data.hastagList.size(); i++) {
                    pVh.hashTagContainer.addView(hashTagView(data.hastagList.get(i).name, i),
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            pVh.tvEnlight.setText(String.valueOf(data.totalLike));
            pVh.tvComment.setText(String.valueOf(data.totalComment));
            // Only the exact string "0" (case-insensitive) shows the inactive icon; any other
            // value, including an empty one, shows the active icon.
            if (data.isLike.equalsIgnoreCase("0")) {
                pVh.ivLike.setImageResource(R.drawable.ic_like_inactive);
            } else {
                pVh.ivLike.setImageResource(R.drawable.ic_like_active);
            }
            // isVisible marks a like request in flight: the spinner replaces the like icon until
            // updateIsLike or failedToLike clears the flag.
            if (data.isVisible) {
                pVh.progressisLike.setVisibility(View.VISIBLE);
                pVh.ivLike.setVisibility(View.GONE);
            } else {
                pVh.progressisLike.setVisibility(View.GONE);
                pVh.ivLike.setVisibility(View.VISIBLE);
            }

            pVh.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(ISLIKE, position, view);
                }
            });
            pVh.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(ISCOMMENT, position, view);
                }
            });
            pVh.layoutEnlights.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(ENLIGHTS, position, view);
                }
            });
            pVh.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(COMMENTS, position, view);
                }
            });
            pVh.ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(ISFLAG, position, view);
                }
            });
            pVh.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.Listener(ISSHARE, position, view);
                }
            });
            // Copied to a final local so the anonymous click handler below can capture it.
            final ExposureImageModel model = exposureImageModel;
            pVh.sdvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A post with a hashtag name opens UserFeedActivity with the hashtag and this
                    // position as extras and logs an analytics event; otherwise, if it has a
                    // photo, the photo opens in a zoom view; with neither, the tap does nothing.
                    if (!TextUtils.isEmpty(data.hastagName)) {
                        Intent intent = new Intent(mContext, UserFeedActivity.class);
                        intent.putExtra("Strhastag", data.hastagName);
                        intent.putExtra("Position", position);
                        Log.e("@@@@@@", "onClick: position" + position);
                        mContext.startActivity(intent);
                        AnalyticsData.analyticsExposureDetail(mContext, data.hastagName, AnalyticsData.EXPOSURE_FRAGMENT);
                    } else if (model != null) {
                        Utility.zoomView(mContext, model.getThumb(), model.getUrl());
                    }

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mFeedList != null ? mFeedList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type value other than TYPE_ALBUM, including unknown ones, is shown as a post.
        return mFeedList.get(position).type == TYPE_ALBUM ? TYPE_ALBUM : TYPE_POST;
    }

    /**
     * Appends in order and ignores a null argument; it does not notify the RecyclerView, so the
     * caller must do that for new rows to appear.
     */
    public void addItems(List<ExposureDetailModel> exposureDetailModelList) {
        if (exposureDetailModelList != null) {
            for (ExposureDetailModel exposureDetailModel : exposureDetailModelList) {
                mFeedList.add(exposureDetailModel);
            }
        }
    }

    /**
     * Non-static so init can use the outer adapter's width and shared mSpanSizeLookup.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivPostProfile;
        public TextView tvName;
        public TextView tvTime;
        public RecyclerView recyclerView;
        public RelativeLayout layoutHeader;
        private ExposurePhotosAdapter exposurePhotosAdapter;
        private GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;
        private Context mContext;

        public AlbumViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            // initViews must run first because init configures the recyclerView it looks up.
            initViews(itemView);
            init();
        }

        private void initViews(View itemView) {
            ivPostProfile = (SimpleDraweeView) itemView.findViewById(R.id.img_exposure_profile);
            tvName = (TextView) itemView.findViewById(R.id.tv_exposure_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_exposure_time);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Nested scrolling is off so the inner grid does not take scroll gestures from the
            // outer feed list.
            recyclerView.setNestedScrollingEnabled(false);
            layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);

        }

        private void init() {
            // Receives the outer adapter's card width as its second argument; the span sizes then
            // come from the shared FourPhotoSpanSizeLookup.
            GridLayoutManager layoutManager = new Fixed.GridLayoutManager(mContext, width);
            layoutManager.setSpanSizeLookup(mSpanSizeLookup);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // Each holder is new when init runs, so a decoration is created here and added once
            // per holder.
            if (itemDecoration == null) {
                itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
            }
            recyclerView.addItemDecoration(itemDecoration);
            exposurePhotosAdapter = new ExposurePhotosAdapter(mContext);
            recyclerView.setAdapter(exposurePhotosAdapter);
        }

    }

    /**
     * Static, so it holds only view references and cannot reach adapter state; all binding happens
     * in onBindViewHolder.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView sdvPhoto;
        public TextView tvName;
        public TextView tvTitle;
        ViewGroup hashTagContainer;
        private SimpleDraweeView ivPostProfile;
        private TextView tvTime;
        private TextView tvEnlight;
        private TextView tvComment;
        private TextView tvDetail;
        private ImageView ivLike;
        private ImageView ivComment;
        private LinearLayout layoutEnlights;
        private LinearLayout layoutComment;
        private ImageView ivShare;
        private ImageView ivFlag;
        private LinearLayout layoutMain;
        private LinearLayout layoutBottom;
        private RelativeLayout layoutHeader;
        private ProgressBar progressisLike;

        public PostViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            ivPostProfile = (SimpleDraweeView) itemView.findViewById(R.id.img_exposure_profile);
            tvName = (TextView) itemView.findViewById(R.id.tv_exposure_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_exposure_time);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_exposure_like);
            ivComment = (ImageView) itemView.findViewById(R.id.iv_exposure_comment);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_exposure_title);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_exposure_detail);
            tvEnlight = (TextView) itemView.findViewById(R.id.tv_exposure_enlights);
            tvComment = (TextView) itemView.findViewById(R.id.tv_exposure_comments);
            layoutEnlights = (LinearLayout) itemView.findViewById(R.id.layout_enlights);
            layoutComment = (LinearLayout) itemView.findViewById(R.id.layout_comments);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_exposure_share);
            ivFlag = (ImageView) itemView.findViewById(R.id.iv_exposure_flag);
            progressisLike = (ProgressBar) itemView.findViewById(R.id.progress_islike);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
            layoutBottom = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
            layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);
            sdvPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdvPhoto);
            hashTagContainer = (ViewGroup) itemView.findViewById(R.id.layout_exposure_tags);
        }

    }

    /**
     * Toggles the like: "0" becomes "1" and adds one to totalLike; any other value becomes "0" and
     * removes one, never going below zero (e.g. 1 gives 0 and 0 stays 0). It also hides the
     * spinner and rebinds the row.
     */
    public void updateIsLike(int position) {
        // Positions at or past the end of the list are ignored, which also covers an empty list.
        if (mFeedList.size() > 0 && position < mFeedList.size() ) {
            ExposureDetailModel exposureDetailModel = mFeedList.get(position);
            if (exposureDetailModel.isLike.equalsIgnoreCase("0")) {
                exposureDetailModel.isLike = "1";
                exposureDetailModel.totalLike++;
            } else {
                exposureDetailModel.isLike = "0";
                exposureDetailModel.totalLike = exposureDetailModel.totalLike > 1 ? (exposureDetailModel.totalLike - 1) : 0;
            }
            exposureDetailModel.isVisible = false;
            notifyItemChanged(position);
        }
    }

    /**
     * Leaves the like flag and count unchanged and only hides the spinner, so the row shows its
     * previous like state again.
     */
    public void failedToLike(int position) {
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            ExposureDetailModel exposureDetailModel = mFeedList.get(position);
            exposureDetailModel.isVisible = false;
            notifyItemChanged(position);
        }
    }

    /**
     * Sets isVisible so the next bind shows the progress bar in place of the like icon.
     */
    public void isLikeProgress(int position) {

        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            ExposureDetailModel exposureDetailModel = mFeedList.get(position);
            exposureDetailModel.isVisible = true;
            notifyItemChanged(position);
        }
    }

    /**
     * Adds exactly one comment to the count and rebinds the row.
     */
    public void updateCommentCount(int position) {
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            ExposureDetailModel exposureDetailModel = mFeedList.get(position);
            exposureDetailModel.totalComment++;
            notifyItemChanged(position);
        }
    }


    /**
     * A single column uses the full screen width. Otherwise it subtracts both outer paddings and
     * the gaps between columns, then divides; e.g. 1080px wide, 3 columns, 16px outer padding and
     * 8px gap gives (1080 - 32 - 16) / 3 = 344.
     */
    public int getCardWidth() {
        float dm = Tools.getDisplayMetrics(mContext).widthPixels;
        int cardColumns = MyApplication.the().getResources().getInteger(R.integer.card_columns);
        if (cardColumns <= 1) {
            return (int) (dm);
        } else {
            return (int) ((dm
                    - (2 * MyApplication.the().getResources().getDimension(R.dimen.card_external_padding))
                    - ((cardColumns - 1) * MyApplication.the().getResources().getDimensionPixelSize(R.dimen.card_padding))) / cardColumns);
        }
    }

    /**
     * Inflates raw_hash_tag without a parent and returns the tv_hashtag view, whose id is set to
     * the loop index passed in as position.
     */
    private View hashTagView(final String text, int position) {
        final View layout = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.raw_hash_tag, null);
        final TextView textView = (TextView) layout.findViewById(R.id.tv_hashtag);
        textView.setText(text);
        textView.setId(position);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped tag's text is sent with position 0, not this row's adapter position.
                mListener.Listener(text, 0, textView);
            }
        });
        return textView;
    }
}
