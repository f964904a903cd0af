/*
 * Shows up to four media images of a post in a grid whose tile sizes come from a
 * FourPhotoSpanSizeLookup. setItems supplies the list, the lookup, the hashtag name and the post
 * and hashtag ids, then rebinds. The lookup is set nowhere else, so binding relies on setItems
 * having run. Each bind sizes the tile, loads the image through Fresco and sets a click handler
 * that either opens UserFeedActivity for the hashtag or zooms the image.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.activities.UserFeedActivity;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.FourPhotoSpanSizeLookup;
import com.mirerex.utils.exposuregrid.GridSpanSizeLookup;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ExposurePhotosAdapter extends RecyclerView.Adapter<ExposurePhotosAdapter.PhotoViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private FourPhotoSpanSizeLookup mSpanSizeLookup;

    private String hashTagName;
    private int postId, hashtagId;
    private List<ExposureListModel.Media> exposurePhotoList;

    /**
     * Leaves the list null, so getItemCount reports 0 until setItems is called.
     */
    public ExposurePhotosAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public ExposurePhotosAdapter(Context context, List<ExposureListModel.Media> exposurePhotoList, String hashTagName) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.hashTagName = hashTagName;
        this.exposurePhotoList = exposurePhotoList;

    }

    public void setItems(ArrayList<ExposureListModel.Media> items, FourPhotoSpanSizeLookup spanSizeLookup, String hashTagName, int postId, int hashtagId) {
        this.exposurePhotoList = items;
        this.mSpanSizeLookup = spanSizeLookup;
        this.hashTagName = hashTagName;
        this.postId = postId;
        this.hashtagId = hashtagId;
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PhotoViewHolder(mInflater.inflate(R.layout.raw_exposure_photos, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        final ExposureListModel.Media data = exposurePhotoList.get(position);

        // The lookup sizes the tile for this position. The result is stored as the view's tag and
        // copied into the layout params, so the row takes that width and height.
        GridSpanSizeLookup.GridData gridData = mSpanSizeLookup.setLayoutParams(holder.itemView, position);
        holder.itemView.setTag(gridData);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        lp.width =gridData.width;
        lp.height= gridData.height;

        if(gridData.height>0)
        {
            int expectedH = gridData.height;
        }

        if(gridData.width>0)
        {
            int expectedW = gridData.width;
        }

        // The placeholder is applied on every bind, so a tile shows the placeholder background
        // while its image loads.
        GenericDraweeHierarchy hierarchy = holder.mImageView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.shape_placeholder_bg);
        holder.mImageView.setHierarchy(hierarchy);

        if(data.getImage()!=null) {
            Uri uri = Uri.parse(data.getImage());
            // Local thumbnail previews let a local file show a quick preview before the full
            // decode. Passing the old controller lets Fresco reuse it, and animated images do not
            // start on their own.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.mImageView.getController())
                    .setAutoPlayAnimations(false)
                    .build();
            holder.mImageView.setController(controller);
        }
        else
            holder.mImageView.setImageURI((Uri) null);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty hashtag name sends every tap to the hashtag feed with the post and
                // hashtag ids, whichever tile was tapped. Otherwise the tapped image URL is passed
                // to Utility.zoomView as both of its arguments.
                if(!TextUtils.isEmpty(hashTagName))
                {
                    Intent intent = new Intent(mContext, UserFeedActivity.class);
                    intent.putExtra("Strhastag", hashTagName);
                    intent.putExtra("PostId", postId);
                    intent.putExtra("extra_hashtag_id", hashtagId);
                    Log.e("@@@@@@", "onClick: position"+ position);
                    mContext.startActivity(intent);
                }
                else
                    Utility.zoomView(mContext, exposurePhotoList.get(position).getImage(), exposurePhotoList.get(position).getImage());
            }
        });
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        if(null!=holder&& holder instanceof PhotoViewHolder) {
            // Clearing the image on recycle keeps the old picture from showing before the next
            // bind loads a new one.
            holder.mImageView.setImageURI((Uri) null);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Caps the count at four: 7 items give 4 tiles, 3 give 3, and a null list gives 0.
        int count=exposurePhotoList!=null?exposurePhotoList.size():0;
        return count>4?4:count;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_exposure_photos);
        }
    }
}
