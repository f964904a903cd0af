/*
 * Lists magazine images, loading each URL with Glide into the row's image view and forwarding row
 * taps to a FeatureCallBackListener with the tapped view and its position. The constructor takes a
 * FeatureActivity and stores it as that listener, so FeatureActivity has to implement the
 * interface.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirerex.R;
import com.mirerex.activities.FeatureActivity;
import com.mirerex.callbacklistner.FeatureCallBackListener;
import com.mirerex.models.MagazineImageModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.ViewHolder> {

    private Context mContext;
    List<MagazineImageModel> imageList;

    private FeatureCallBackListener itemListener;

    public FeatureAdapter(Context mContext, List<MagazineImageModel> imageList, FeatureActivity callBackListener) {
        this.mContext = mContext;
        this.imageList = imageList;
        this.itemListener = callBackListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_feature_recycle, null);
        ViewHolder rcv = new ViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Glide.with(mContext).load(imageList.get(position).getImage()).into(holder.ivFeature);
        // Stores the bound position for the click listener. That listener is attached once when
        // the holder is created, so it must read the latest value from here.
        holder.mPosition = position;

    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until the holder's first bind, then updated on every rebind.
         */
        private Integer mPosition;
        private ImageView ivFeature;

        public ViewHolder(final View view) {
            super(view);

            ivFeature = view.findViewById(R.id.iv_feature_image);
            // The whole row, not only the image, takes the click.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.ClickEvent(view, mPosition);
                }
            });
        }
    }
}
