/*
 * Fills a Greedo-layout grid with photo thumbnails and gives the size calculator the aspect ratio
 * it uses to size each cell. calculateImageAspectRatios has to run after the list is set and again
 * whenever its size changes; until the first call, every index reports a ratio of 1. Each cell is
 * a SimpleDraweeView built in code. A tap opens GalleryViewActivity with the whole list and the
 * tapped position.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.activities.GalleryViewActivity;
import com.mirerex.greedolayout.GreedoLayoutSizeCalculator;
import com.mirerex.models.PhotosDetailModel;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A simple RecyclerView adapter to populate a GreedoLayoutManager with items and set their
 * aspect ratios according to the corresponding aspect ratios array.
 */
public class UserPhotosAdapter extends RecyclerView.Adapter<UserPhotosAdapter.PhotoViewHolder> implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

    private Context mContext;
    private double[] mImageAspectRatios;
    ArrayList<PhotosDetailModel> totalPhotosList;

    public UserPhotosAdapter(Context mContext, ArrayList<PhotosDetailModel> totalPhotosList) {
        this.mContext = mContext;
        this.totalPhotosList = totalPhotosList;
    }

    /**
     * Divides width by height as doubles for each photo, so 1200x800 gives 1.5. The array is sized
     * to the list at the moment of the call.
     */
    public void calculateImageAspectRatios() {
        mImageAspectRatios = new double[totalPhotosList.size()];
        for (int i = 0; i < totalPhotosList.size(); i++) {
            mImageAspectRatios[i] = ((double) totalPhotosList.get(i).getWidth()) / totalPhotosList.get(i).getHeight();
        }
    }

    /**
     * Wraps an index into the list; any index below the list size comes back unchanged.
     */
    private int getLoopedIndex(int index) {
        return index % totalPhotosList.size();
    }

    @Override
    public double aspectRatioForIndex(int index) {
        // Falls back to a square ratio of 1 when no ratios have been computed or the index is past
        // the end of the list.
        return mImageAspectRatios != null && index < getItemCount() ? mImageAspectRatios[getLoopedIndex(index)] : 1;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // The hierarchy is set again on every bind. The placeholder shows while the thumb loads,
        // and FIT_XY stretches the image to the exact cell size the layout chose.
        GenericDraweeHierarchy hierarchy = holder.mImageView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.shape_placeholder_bg);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        holder.mImageView.setHierarchy(hierarchy);
        holder.mImageView.setImageURI(totalPhotosList.get(getLoopedIndex(position)).getThumb());
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(mContext, GalleryViewActivity.class);
                // The whole list is sent, so the gallery can page through it starting at the
                // tapped position; this call needs the list elements to be Parcelable.
                myIntent.putParcelableArrayListExtra("ZoomPagerImageList", totalPhotosList);
                myIntent.putExtra("Position", position);
                mContext.startActivity(myIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return totalPhotosList.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImageView;

        public PhotoViewHolder(SimpleDraweeView v) {
            super(v);
            mImageView = v;
        }
    }
}
