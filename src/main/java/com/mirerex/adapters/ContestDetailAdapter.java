/*
 * Backs a staggered-grid contest screen with three kinds of rows, chosen by position: a full-width
 * header with the contest subtitle, description and photo count, a photo tile for each middle
 * entry of photoList, and a full-width submit row at the end. getItemViewType picks the type and
 * onCreateViewHolder inflates the matching layout. The ViewHolder looks up only that layout's
 * views, so binding must follow the same type. Photo and submit taps go to the shared
 * ExposurePostCallbackListener with an action string and the row position. updatePhotoCount
 * rebinds at once, while buttonVisibility only shows on the next bind.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.ContestModel;
import com.mirerex.models.ContestPhotosModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ContestDetailAdapter extends RecyclerView.Adapter<ContestDetailAdapter.ViewHolder> {

    private static final String DEBUG_TAG = "MASONRY";
    /**
     * View type codes returned by getItemViewType and switched on during creation, binding and
     * view lookup. Going by the layouts they select, the footer code is the photo tile and the
     * slideshow code is the submit row.
     */
    private static final int TILE_TYPE_ONE_COLUMN__TILE = 0;
    private static final int TILE_TYPE_FOOTER = 1;
    private static final int TILE_TYPE_SLIDESHOW = 2;

    /**
     * Action strings passed as the first argument of callbackListener.Listener, which let the
     * receiver tell a photo tap from a submit tap.
     */
    public static String ZOOM_VIEW = "ZoomView", POST_IMAGE = "PostImage";
    private Context mContext;
    ContestModel.ContestsInfo contestDetail;
    List<ContestPhotosModel> photoList;
    ExposurePostCallbackListener callbackListener;
    /**
     * Set through buttonVisibility. When true, the submit row's button is made invisible but still
     * takes up its space.
     */
    private boolean isContestResult;

    public ContestDetailAdapter(Context mContext, ContestModel.ContestsInfo contestDetail, List<ContestPhotosModel> photoList,
                                ExposurePostCallbackListener callBackListener) {
        this.mContext = mContext;
        this.contestDetail = contestDetail;
        this.photoList = photoList;
        this.callbackListener = callBackListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        Log.d(DEBUG_TAG, "onCreateViewHolder " + viewType +" rendering");
        switch (viewType){
            case TILE_TYPE_ONE_COLUMN__TILE :
                Log.d(DEBUG_TAG, "onCreateViewHolder " + viewType +" TILE_TYPE_ONE_COLUMN__TILE");
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_contest_detail_bottom_top, parent, false);
                viewHolder = new ViewHolder(layoutView, viewType);
                break;

            case TILE_TYPE_FOOTER :
                Log.d(DEBUG_TAG, "onCreateViewHolder " + viewType +" TILE_TYPE_FOOTER");
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_contest_detail_bottom_middle, parent, false);
                viewHolder = new ViewHolder(layoutView, viewType);
                break;

            case TILE_TYPE_SLIDESHOW :
                Log.d(DEBUG_TAG, "onCreateViewHolder " + viewType +" TILE_TYPE_SLIDESHOW");
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_contest_detail_bottom_bottom, parent, false);
                viewHolder = new ViewHolder(layoutView, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            case TILE_TYPE_ONE_COLUMN__TILE:
                // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. Full
                // span stretches the header across every column.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);

                holder.layoutDetail.setVisibility(View.VISIBLE);
                holder.tvSubTitle.setText(contestDetail.getSubTitle().toUpperCase());
                holder.tvDescription.setText(contestDetail.getDescription());

                // The shown count is the total capped at 20, so 35 shows "20 photos" and 1 shows
                // "1 photo". A total of 0 or less falls back to getDefaultCount.
                if(contestDetail.getTotalPhoto() > 0)
                {
                    if(contestDetail.getTotalPhoto() > 20)
                        holder.setPhotos(20);
                    else
                        holder.setPhotos(contestDetail.getTotalPhoto() );
                }
                else
                    holder.setPhotos(contestDetail.getDefaultCount() );
                break;

            case TILE_TYPE_FOOTER:

                    // Rows map one-to-one onto photoList, so the entry at the same position is
                    // read. The entries at the first and last positions feed the header and submit
                    // rows and are never drawn as tiles.
                    if (photoList.get(position) != null) {
                        if(!TextUtils.isEmpty(photoList.get(position).getThumb()))
                        {
                            holder.ivPhoto.setImageURI(photoList.get(position).getThumb());
                            // The ratio is width over height as a float, e.g. 1080 by 720 gives
                            // 1.5. A zero height is skipped to keep the ratio finite, and the
                            // drawee then keeps whatever ratio it already had.
                            if (photoList.get(position).getHeight() != 0)
                                holder.ivPhoto.setAspectRatio((float) photoList.get(position).getWidth() / photoList.get(position).getHeight());
                        }

                        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // position is the bind-time value captured by the final parameter,
                                // not a position looked up at tap time.
                                callbackListener.Listener(ZOOM_VIEW, position, view);
                            }
                        });
                    }

                break;
            case TILE_TYPE_SLIDESHOW:
                // Same full-span rule as the header, so the submit row also covers every column.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);

                if(isContestResult)
                    holder.tvSubmit.setVisibility(View.INVISIBLE);
                else
                    holder.tvSubmit.setVisibility(View.VISIBLE);

                holder.tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackListener.Listener(POST_IMAGE, position, v);
                    }
                });

                break;
            default:
        }
    }

    /**
     * Adds one to the stored total with a ceiling of 20: 5 becomes 6, 19 becomes 20, and anything
     * above 19 becomes 20. The full rebind then refreshes the header text.
     */
    public void updatePhotoCount(boolean isUpdate) {
        if(contestDetail.getTotalPhoto() > 19)
            contestDetail.setTotalPhoto(20);
        else
            contestDetail.setTotalPhoto(contestDetail.getTotalPhoto()+1);
        notifyDataSetChanged();
    }

    public void buttonVisibility(boolean isvisible) {
        this.isContestResult=isvisible;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-entry list yields only a header. With n entries,
        // position n-1 is the submit row and positions 1 to n-2 are photo tiles.
        return  position == 0 ? TILE_TYPE_ONE_COLUMN__TILE
                : position == photoList.size()- 1 ? TILE_TYPE_SLIDESHOW
                : TILE_TYPE_FOOTER;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutDetail;
        private TextView tvSubTitle, tvDescription, tvPhotoCount, tvSubmit;
        SimpleDraweeView ivPhoto;

        public ViewHolder(View itemView, int itemViewType) {
            super(itemView);

            // Only the views of this type's layout are looked up, and the other fields stay null.
            switch (itemViewType){
                case TILE_TYPE_ONE_COLUMN__TILE :
                    layoutDetail = itemView.findViewById(R.id.layout_contest_detail);
                    tvSubTitle = itemView.findViewById(R.id.tv_challenge_detail_title);
                    tvDescription =  itemView.findViewById(R.id.tv_challenge_detail);
                    tvPhotoCount = itemView.findViewById(R.id.tv_challenge_detail_count);
                    break;

                case TILE_TYPE_FOOTER :
                    ivPhoto =  itemView.findViewById(R.id.iv_challenge_detail_photos);
                    break;

                case TILE_TYPE_SLIDESHOW :
                    tvSubmit =itemView.findViewById(R.id.tv_submit);
                    break;
            }
        }

        private void setPhotos(int totalPhoto)
        {
            // Uses the singular string for 0 and 1, so 0 reads as "0 photo", and the plural string
            // for every other count.
            if(totalPhoto == 0 || totalPhoto == 1)
                tvPhotoCount.setText(totalPhoto + " " + mContext.getString(R.string.str_photo));
            else
                tvPhotoCount.setText(totalPhoto + " " + mContext.getString(R.string.str_photos));
        }
    }
}
