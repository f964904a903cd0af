/*
 * Fills a Greedo-layout grid with post images from WatchOtherPostInfo items and gives the size
 * calculator each cell's aspect ratio. calculateImageAspectRatios has to run after the list is set
 * and whenever its size changes; until the first call, every index reports a ratio of 1. Cells are
 * SimpleDraweeViews built in code. A tap opens GalleryViewActivity with the list under two keys
 * and the tapped position.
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
import com.mirerex.models.WatchOtherPostInfo;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class WatchOtherAdapter extends RecyclerView.Adapter<WatchOtherAdapter.PhotoViewHolder> implements GreedoLayoutSizeCalculator
        .SizeCalculatorDelegate {


    private Context mContext;
    ArrayList<WatchOtherPostInfo> totalPhotosList;
    private double[] mImageAspectRatios;

    public WatchOtherAdapter(Context mContext, ArrayList<WatchOtherPostInfo> totalPhotosList) {
        this.mContext = mContext;
        this.totalPhotosList = totalPhotosList;
    }

    public void calculateImageAspectRatios() {
        mImageAspectRatios = new double[totalPhotosList.size()];
        for (int i = 0; i < totalPhotosList.size(); i++) {
            // Width and height come as text and are parsed before dividing, so "1080" and "720"
            // give 1.5. Text that is not a number makes parseDouble throw NumberFormatException.
            mImageAspectRatios[i] = (Double.parseDouble(totalPhotosList.get(i).getWidth())) / Double.parseDouble(totalPhotosList.get(i)
                    .getHeight());
        }
    }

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
        // The placeholder shows while the post image loads, and FIT_XY stretches the image to the
        // cell size the layout chose from the ratio above.
        final GenericDraweeHierarchy hierarchy = holder.mImageView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.shape_placeholder_bg);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        holder.mImageView.setHierarchy(hierarchy);
        holder.mImageView.setImageURI(totalPhotosList.get(getLoopedIndex(position)).getPostImage());

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(mContext, GalleryViewActivity.class);
                myIntent.putParcelableArrayListExtra("ZoomPagerImageList", totalPhotosList);
                // The same list is also stored under "my_list". This overload takes it as a
                // Serializable, since ArrayList implements that interface.
                myIntent.putExtra("my_list", totalPhotosList);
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
