/*
 * Feeds a list of media items into a RecyclerView as image tiles and gives the Greedo size
 * calculator each tile's width-to-height ratio through the delegate interface. Callers must run
 * calculateImageAspectRatios after construction and before the layout asks for ratios, because the
 * ratio array starts unset. Binding loads each item's image into a Fresco view and reports taps
 * back to the click listener by position.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.greedolayout.GreedoLayoutSizeCalculator;
import com.mirerex.models.CollectionMediaModel;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.PhotoViewHolder>
        implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImageView;

        public PhotoViewHolder(SimpleDraweeView imageView) {
            super(imageView);
            mImageView = imageView;
        }
    }

    /**
     * Filled by calculateImageAspectRatios with one ratio per image at the same index; it is not
     * rebuilt when the list changes.
     */
    private double[] mImageAspectRatios;

    @Override
    public double aspectRatioForIndex(int index) {
        // Any index past the last image gets a square ratio of 1 instead of reading beyond the
        // array.
        if (index >= getItemCount())
            return 1;
        else
            return mImageAspectRatios[getLoopedIndex(index)];
    }

    public void calculateImageAspectRatios() {
        mImageAspectRatios = new double[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            // Casting the width to double makes the division floating-point, so a 1200 by 800
            // image gives 1.5 rather than 1.
            mImageAspectRatios[i] = (double) imageList.get(i).getWidth() / imageList.get(i).getHeight();
        }
    }

    private int getLoopedIndex(int index) {
        // Wraps an index into the list's range; for example, index 7 over 5 images maps to 2.
        return index % imageList.size();
    }

    Context mContext;
    private String hashTag;
    ArrayList<CollectionMediaModel.Media> imageList;
    ClickEventCallbackListener callbackListener;

    public AlbumAdapter(Context mContext, ArrayList<CollectionMediaModel.Media> imageList, ClickEventCallbackListener callbackListener) {
        this.mContext = mContext;
        this.imageList = imageList;
        this.callbackListener = callbackListener;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {

        GenericDraweeHierarchy hierarchy = holder.mImageView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.shape_placeholder_bg);
        // FIT_XY stretches the image to the view bounds, so the picture fills whatever tile size
        // the layout assigns.
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        holder.mImageView.setHierarchy(hierarchy);

        holder.mImageView.setImageURI(imageList.get(position).getImage());
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, so the callback reports the
                // index from that bind.
                callbackListener.ClickEvent(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
