/*
 * Feeds a RecyclerView with two kinds of rows built from one list of posts: single posts with
 * image, author, hashtags and action buttons, and album rows whose nested grid lays out several
 * photos. getItemViewType picks the row from the model's type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it and sends every click to the one callback
 * listener, tagged with an action string or a hashtag. Album rows size their nested grid from a
 * span lookup computed on a background thread and applied back on the UI thread. The public update
 * methods change the list item in place and rebind that row through notifyItemChanged.
 */
package com.mirerex.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.Fixed;
import com.mirerex.utils.exposuregrid.FourPhotoSpanSizeLookup;
import com.mirerex.utils.exposuregrid.GridSpanSizeLookup;
import com.mirerex.utils.exposuregrid.Tools;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Compared with each post's getType in getItemViewType; a type of 2 gives an album row and any
     * other value gives a post row.
     */
    private static final int TYPE_POST = 1;
    private static final int TYPE_ALBUM = 2;

    /**
     * Action tags passed as the first argument of Listener so the receiver can tell which control
     * was tapped; hashtag clicks pass the tag text in that slot instead, with the hashtag id in
     * place of the position.
     */
    public static final String USER_PROFILE = "UserProfile";
    public static final String ENLIGHTS = "Enlights";
    public static final String ISLIKE = "IsLike";
    public static final String COMMENTS = "Comments";
    public static final String ISCOMMENT = "IsComment";
    public static final String ISFLAG = "Flag";
    public static final String ISSHARE = "Share";
    public static final String IS_NOTI = "notification";

    /**
     * Backing list read by every bind and count call; the positions handed to the listener and to
     * the update methods index into it.
     */
    public List<ExposureListModel.PostInfo> mFeedList = new ArrayList<>();
    private Context mContext;
    /**
     * Lookup installed on each album grid when its holder is created; bindPhotos swaps in a fresh
     * one per bound post.
     */
    private FourPhotoSpanSizeLookup mSpanSizeLookup;
    private LayoutInflater mLayoutInflater;
    /**
     * Grid padding in pixels, used both as the cell gap inside the photo lookup and as the per-row
     * padding added to the album grid height.
     */
    private int mSpaceBetweenCells;
    private ExposurePostCallbackListener exposurePostCallbackListener;
    /**
     * Card width in pixels from getCardWidth, computed once in the constructor; it sizes the photo
     * lookup and is the span count of each album grid.
     */
    int width;

    public HomeAdapter(Context context, ExposurePostCallbackListener callbackListener) {
        this.mContext = context;
        this.exposurePostCallbackListener = callbackListener;
        mLayoutInflater = LayoutInflater.from(context);
        width = getCardWidth();
        mSpaceBetweenCells = mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding);
        // The lookup takes the card width and the spacing, so both must be set before this line
        // runs. Album rows start with this empty lookup; each bindPhotos makes its own.
        mSpanSizeLookup = newSpanSizeLookup();
    }

    /**
     * The photo cell height is half of grid_base_height minus 1dp. For example, a 200px base height
     * with 1dp = 2px gives (200 - 2) * 0.5 = 99px.
     */
    private FourPhotoSpanSizeLookup newSpanSizeLookup() {
        return new FourPhotoSpanSizeLookup(
                width,
                (MyApplication.the().getResources().getDimension(R.dimen.grid_base_height) - Tools.dp2px(1)) * .5f,
                mSpaceBetweenCells,
                mSpaceBetweenCells);
    }

    /**
     * Appends without notifying the RecyclerView, so new rows appear only after the caller
     * notifies it; a null list is ignored.
     */
    public void addItems(List<ExposureListModel.PostInfo> exposureDetailModelList) {
        if (exposureDetailModelList != null) {
            mFeedList.addAll(exposureDetailModelList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ALBUM) {
            final View convertView = mLayoutInflater.inflate(R.layout.row_feed_album, parent, false);
            holder = new AlbumViewHolder(mContext, convertView);
        } else {
            final View convertView = mLayoutInflater.inflate(R.layout.row_feed_post, parent, false);
            holder = new PostViewHolder(convertView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The listeners below capture this bind-time position and report it, and the update
        // methods take that same value as an index into mFeedList.
        final ExposureListModel.PostInfo data = mFeedList.get(position);
        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero hashtag id routes the header tap to the hashtag with a leading #
                // ensured: a name of travel is sent as #travel, while #travel is sent unchanged.
                // Otherwise the tap reports USER_PROFILE with the row position.
                if (data.getHashtagId() != 0) {
                    if (data.getHastagName().startsWith("#")) {
                        exposurePostCallbackListener.Listener(data.getHastagName(), data.getHashtagId(), v);
                    } else {
                        exposurePostCallbackListener.Listener("#" + data.getHastagName(), data.getHashtagId(), v);
                    }
                } else {
                    exposurePostCallbackListener.Listener(USER_PROFILE, position, v);
                }
            }
        };

        if (holder.getItemViewType() == TYPE_ALBUM) {
            final AlbumViewHolder aVh = (AlbumViewHolder) holder;
            // The photo grid is filled later by the background work in bindPhotos; the header name
            // and avatar below are set right away.
            aVh.bindPhotos(data, data.getHastagName());
            aVh.tvName.setText(data.getHastagName() != null ? data.getHastagName() : "");
            // The album avatar comes from the first media image, not from the user; with no media
            // or no image the view's URI is set to null.
            String avatarUrl = null;
            if (data.getMedia() != null && data.getMedia().size() > 0 && data.getMedia().get(0).getImage() != null) {
                avatarUrl = data.getMedia().get(0).getImage();
            }
            aVh.ivPostProfile.setImageURI(avatarUrl != null ? Uri.parse(avatarUrl) : null);
            aVh.layoutHeader.setOnClickListener(headerClickListener);
        } else {
            final PostViewHolder pVh = (PostViewHolder) holder;
            pVh.layoutHeader.setOnClickListener(headerClickListener);
            ExposureListModel.Media imageData;
            //Check Media Is Available Or Not
            if (data.getMedia() != null && data.getMedia().size() > 0) {
                imageData = data.getMedia().get(0);
            } else {
                imageData = null;
            }

            if (imageData != null && imageData.getImage() != null && imageData.getImage() != null) {
                ImageRequest imageRequest = ImageRequest.fromUri(imageData.getImage());
                // The thumbnail loads as the low-resolution image while the full image arrives;
                // passing the old controller lets Fresco reuse it when the holder is rebound.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(imageData.getThumb()))
                        .setImageRequest(imageRequest)
                        .setOldController(pVh.sdvPhoto.getController())
                        .build();
                pVh.sdvPhoto.setController(controller);
                // Also stores the full image in the disk cache, so later requests for the same
                // URI, such as a rebind, can be served from disk.
                Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, this);
                // Sizes the view from the media's aspect ratio so the row takes its final height
                // before the image loads.
                pVh.sdvPhoto.setAspectRatio(imageData.getAspectRatio());
            }
            Uri uri = null;
            // A missing user image sets the avatar URI to null, so a reused holder doesn't keep
            // another user's picture.
            if (data.getUser().getUserImage() != null) {
                uri = Uri.parse(data.getUser().getUserImage());
            }
            pVh.ivPostProfile.setImageURI(uri);
            pVh.tvName.setText(data.getUser().getFullname());
            pVh.tvTime.setText(data.getCreatedDate());
            pVh.tvDetail.setText(data.getDescription());
            // Cleared first because holders are reused; without this, tags from the previous post
            // would stay and the new ones would be appended after them.
            pVh.hashTagContainer.removeAllViews();
            if (data.getHashtags().size() > 0) {
                for (int i = 0; i < data.getHashtags().size(); i++) {
                    // Each tag view gets its index in the list as its view id; see hashTagView.
                    pVh.hashTagContainer.addView(hashTagView(data.getHashtags().get(i).getName(), data.getHashtags().get(i).getId(), i), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            pVh.tvEnlight.setText(String.valueOf(data.getTotalLikes()));
            pVh.tvComment.setText(String.valueOf(data.getTotalComments()));

            //Lightbox selected Info
            if (data.getIs_lightbox() == 1) {
                pVh.tvLightBox.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_yello));
                pVh.tvLightBox.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            } else {
                pVh.tvLightBox.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_transparent));
                pVh.tvLightBox.setTextColor(mContext.getResources().getColor(R.color.color_grey));
            }
            // An isLike of 0 means unliked; any other value shows the active icon.
            if (data.getIsLike() == 0) {
                pVh.ivLike.setImageResource(R.drawable.ic_like_inactive);
            } else {
                pVh.ivLike.setImageResource(R.drawable.ic_like_active);
            }
            // isVisible marks a like request in progress: the spinner replaces the like icon, so
            // it can't be tapped again until updateIsLike or failedToLike resets the flag and
            // rebinds.
            if (data.isVisible) {
                pVh.progressisLike.setVisibility(View.VISIBLE);
                pVh.ivLike.setVisibility(View.GONE);
            } else {
                pVh.progressisLike.setVisibility(View.GONE);
                pVh.ivLike.setVisibility(View.VISIBLE);
            }

            pVh.ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(ISFLAG, position, view);
                }
            });
            pVh.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(ISSHARE, position, view);
                }
            });

            pVh.layoutEnlights.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(ENLIGHTS, position, view);
                }
            });

            pVh.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(ISLIKE, position, view);
                }
            });
            // The lightbox badge reports IS_NOTI rather than a tag of its own.
            pVh.tvLightBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(IS_NOTI, position, view);
                }
            });
            pVh.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exposurePostCallbackListener.Listener(ISCOMMENT, position, view);
                }
            });
            // Copied to a final local so the click listener can capture it; a post without media
            // gives null and a tap on the photo does nothing.
            final ExposureListModel.Media finalImageData = imageData;
            pVh.sdvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalImageData != null) {
                        Utility.zoomView(mContext,finalImageData.getImage(),finalImageData.getImage());
                    }
                }
            });

        }
    }

    /**
     * Clears image URIs when a row is recycled, so the holder drops its images before it is bound
     * to another post; album rows clear only the avatar.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                albumViewHolder.ivPostProfile.setImageURI((Uri) null);
            } else {
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.sdvPhoto.setImageURI((Uri) null);
                postViewHolder.ivPostProfile.setImageURI((Uri) null);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Inner rather than static because it reads the outer card width, spacing, span lookup and
     * newSpanSizeLookup.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivPostProfile;
        public TextView tvName;
        public TextView tvTime;
        public RecyclerView recyclerView;
        private ExposurePhotosAdapter exposurePhotosAdapter;
        private GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;
        private Context mContext;
        public RelativeLayout layoutHeader;
        /**
         * Last post passed to bindPhotos; the UI-thread callback compares against it and drops
         * results for a post this holder no longer shows.
         */
        private ExposureListModel.PostInfo boundPost;

        public AlbumViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            initViews(itemView);
            init();
        }

        private void initViews(View itemView) {
            ivPostProfile = (SimpleDraweeView) itemView.findViewById(R.id.img_exposure_profile);
            tvName = (TextView) itemView.findViewById(R.id.tv_exposure_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_exposure_time);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // The nested grid doesn't scroll by itself; bindPhotos sets its height explicitly so
            // the outer list scrolls it along with the row.
            recyclerView.setNestedScrollingEnabled(false);
            layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);
        }

        private void init() {
            GridLayoutManager layoutManager;
            // The span count is the card width in pixels, so each span is one pixel. The lookup
            // hands out span sizes in pixels; bindPhotos gives each bound post its own.
            layoutManager = new Fixed.GridLayoutManager(mContext, width);
            layoutManager.setSpanSizeLookup(HomeAdapter.this.mSpanSizeLookup);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            if (itemDecoration == null) {
                itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
            }
            recyclerView.addItemDecoration(itemDecoration);
            exposurePhotosAdapter = new ExposurePhotosAdapter(mContext);
            recyclerView.setAdapter(exposurePhotosAdapter);
        }

        public void bindPhotos(final ExposureListModel.PostInfo photos, final String hashTagName) {
            final int maxColumn = 2;
            // A fresh lookup per call means a slower earlier bind never writes into the lookup the
            // current post uses; with boundPost, only the post last bound gets its result applied.
            final FourPhotoSpanSizeLookup spanSizeLookup = newSpanSizeLookup();
            boundPost = photos;
            // recalculate runs off the main thread on this bind's own lookup. Only the finished
            // lists are handed to the UI thread, because layout params and the adapter may only be
            // touched there. mContext must be an Activity, or the cast below throws
            // ClassCastException.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ExposureListModel.Media> targetPhotos = new ArrayList<>();
                    // targetPhotos starts empty here and is the list later handed to the photos
                    // adapter together with this lookup.
                    final ArrayList<Float> heights = spanSizeLookup.recalculate(photos.getMedia(), targetPhotos, maxColumn);
                    // Only the first maxColumn heights count, with one gap between them. Example:
                    // heights 99, 120 and 80 with 4px spacing give n = 2 and totalHeight = 1 * 4 +
                    // 99 + 120 = 223, and the grid height below becomes 223 + 4 * 2 = 231px.
                    float totalHeight = (Math.min(heights.size(), maxColumn) - 1) * mSpaceBetweenCells;
                    final int n = Math.min(maxColumn, heights.size());
                    for (int i = 0; i < n; i++) {
                        totalHeight += heights.get(i);
                    }
                    final float height = totalHeight;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A holder bound to another post since then keeps that post's result.
                            if (boundPost != photos) return;
                            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                            // One extra spacing per counted row is added on top of the measured
                            // heights before truncating to whole pixels.
                            recyclerView.getLayoutParams().height = (int) (height + mSpaceBetweenCells * n);
                            exposurePhotosAdapter.setItems(targetPhotos, spanSizeLookup, hashTagName, photos.getPostId(), photos.getHashtagId());
                        }
                    });
                }
            }).start();
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return mFeedList != null ? mFeedList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (mFeedList.get(position).getType() == TYPE_ALBUM) ? TYPE_ALBUM : TYPE_POST;
    }

    /**
     * Static because it only holds view references, looked up once in initViews so a bind doesn't
     * repeat findViewById.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView ivPostProfile;
        private TextView tvName;
        private TextView tvTime;
        private ImageView ivLike;
        private ImageView ivComment;
        public TextView tvTitle;
        public TextView tvLightBox;
        private TextView tvDetail;
        private TextView tvEnlight;
        private TextView tvComment;
        private LinearLayout layoutEnlights;
        private LinearLayout layoutComment;
        private ImageView ivShare;
        private ImageView ivFlag;
        private LinearLayout layoutMain;
        private ProgressBar progressisLike;
        private LinearLayout layoutBottom;
        public SimpleDraweeView sdvPhoto;
        //Hash Tag View
        ViewGroup hashTagContainer;
        private RelativeLayout layoutHeader;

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
            tvLightBox = (TextView) itemView.findViewById(R.id.tv_light_box);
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
     * Adds one to the stored comment count and rebinds the row; positions at or beyond the list
     * size are ignored.
     */
    public void updateCommentCount(int position) {
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            mFeedList.get(position).setTotalComments(mFeedList.get(position).getTotalComments() + 1);
            notifyItemChanged(position);
        }
    }

    /**
     * Toggles the like state locally and adjusts the count, never below 0: 5 becomes 4 on unlike,
     * while 1 or 0 becomes 0. Resetting isVisible also swaps the spinner back for the like icon.
     */
    public void updateIsLike(int position) {
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            ExposureListModel.PostInfo data = mFeedList.get(position);
            if (data.getIsLike() == 0) {
                data.setIsLike(1);
                data.setTotalLikes(data.getTotalLikes() + 1);
            } else {
                data.setIsLike(0);
                data.setTotalLikes(data.getTotalLikes() > 1 ? data.getTotalLikes() - 1 : 0);
            }
            data.isVisible = false;
            notifyItemChanged(position);
        }
    }

    /**
     * @param position CurrentItem
     */
    public void failedToLike(int position) {
        // Leaves the like state and count untouched and only hides the spinner, so the icon shows
        // the state it had before the tap.
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            mFeedList.get(position).isVisible = false;
            notifyItemChanged(position);
        }
    }

    /**
     * @param position CurrentItem
     */
    public void isLikeProgress(int position) {
        // Called before a like request so the rebound row shows the spinner instead of the like
        // icon.
        if (mFeedList.size() > 0 && position < mFeedList.size()) {
            mFeedList.get(position).isVisible = true;
            notifyItemChanged(position);
        }
    }

    /**
     * Splits the screen width among card_columns after removing the outer padding on both sides
     * and one gap between each pair of cards. Example: a 1080px screen, 16px external padding, 2
     * columns and 8px card padding give (1080 - 32 - 8) / 2 = 520. With one column or fewer, the
     * whole screen width is returned.
     */
    public int getCardWidth() {
        final float screenWidth = Tools.getDisplayMetrics(mContext).widthPixels;
        int columnsCount = MyApplication.the().getResources().getInteger(R.integer.card_columns);
        if (columnsCount > 1) {
            return (int) ((screenWidth
                    - MyApplication.the().getResources().getDimension(R.dimen.card_external_padding) * 2
                    - (columnsCount - 1) * MyApplication.the().getResources().getDimensionPixelSize(R.dimen.card_padding))
                    / columnsCount
            );
        }
        return (int) screenWidth;
    }


    /**
     * Inflates one tag without a parent and returns the inner TextView, which the caller adds to
     * the tag container. Its text goes to the listener as given, without the # handling the header
     * applies, with the tag id in the position slot.
     */
    private View hashTagView(final String text, final int hashTagId, int position) {
        View convertView = null;
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = li.inflate(R.layout.raw_hash_tag, null);

        final TextView textView = (TextView) convertView
                .findViewById(R.id.tv_hashtag);
        textView.setText(text);
        textView.setId(position);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               exposurePostCallbackListener.Listener(text, hashTagId, textView);
            }
        });
        return textView;
    }

}
