/*
 * Shows a list of magazines in a staggered grid where every fifth item, starting with the first,
 * spans the full width and the rest share columns. Each bind sizes the item, loads the cover with
 * Fresco, paints the zone label in the zone's color and sets the title, and cover taps report the
 * position to the contest callback listener. The list passed to the constructor is kept by
 * reference and read on every bind and count.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ContestCallbackListener;
import com.mirerex.models.MagazineListModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.PhotoViewHolder> {

    private static final String TAG = "-MagazineAdapter-";
    List<MagazineListModel.MagazinesInfo> magazineDetailList;
    ContestCallbackListener callbackListener;
    private Context mContext;

    public MagazineAdapter(Context mContext, List<MagazineListModel.MagazinesInfo> magazineDetailList, ContestCallbackListener callbackListener) {
        this.magazineDetailList = magazineDetailList;
        this.callbackListener = callbackListener;
        this.mContext = mContext;
    }

    @Override
    public MagazineAdapter.PhotoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_magazine, parent, false);
        MagazineAdapter.PhotoViewHolder vh = new MagazineAdapter.PhotoViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final MagazineAdapter.PhotoViewHolder holder, final int position) {
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Positions 0, 5, 10 and so on take the full width at the cover's layout height; the
        // others wrap their content within one column. Both branches set the height and the span,
        // so a recycled item never keeps the other layout.
        if (position % 5 == 0 || position == 0) {
            layoutParams.height = holder.ivMagazine.getLayoutParams().height;
            layoutParams.setFullSpan(true);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.setFullSpan(false);
        }
        holder.itemView.setLayoutParams(layoutParams);
        bindValue(holder, position);
        holder.ivMagazine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the bind-time position; the first argument is 0 for every cover tap.
                callbackListener.Listener(0, position);
            }
        });
    }

    private void bindValue(MagazineAdapter.PhotoViewHolder holder, int position) {

        // The same cover URI serves as both the low-resolution and the full request.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(magazineDetailList.get(position).getCoverImage()))
                .setImageRequest(ImageRequest.fromUri(magazineDetailList.get(position).getCoverImage()))
                .setOldController(holder.ivMagazine.getController())
                .build();
        holder.ivMagazine.setController(controller);
        // A cover height of 0 skips the aspect ratio and so avoids dividing by zero; a 600 by 800
        // cover gives 0.75.
        if (magazineDetailList.get(position).getCoverHeight() != 0) {
            holder.ivMagazine.setAspectRatio((float) magazineDetailList.get(position).getCoverWidth() / magazineDetailList.get(position).getCoverHeight());
        }
        holder.tvZone.setText(magazineDetailList.get(position).getZone().toUpperCase());
        // Color.parseColor throws IllegalArgumentException for a string it can't read; the error
        // is logged and the label keeps whatever background it already had.
        try {
            holder.tvZone.setBackgroundColor(Color.parseColor(magazineDetailList.get(position).getZoneColor()));
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "onBindViewHolder: InValid color");
        }
        holder.tvTitle.setText(magazineDetailList.get(position).getTitle());
    }


    /**
     * Reads the list directly, so the list given to the constructor must not be null.
     */
    @Override
    public int getItemCount() {
        return magazineDetailList.size();
    }


    public class PhotoViewHolder extends RecyclerView.ViewHolder {


        private TextView tvZone;
        private TextView tvTitle;
        private SimpleDraweeView ivMagazine;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            tvZone = (TextView) itemView.findViewById(R.id.tv_magazine_zone);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_magazine_title);
            ivMagazine = (SimpleDraweeView) itemView.findViewById(R.id.iv_magazine);
        }

    }
}
