/*
 * Displays a list of nearby users in a RecyclerView, each row showing a profile image, a name and
 * a distance label. The adapter inflates one row layout per holder. On every bind it hands the
 * user at that position to the holder and forces the row's container to a width-by-width square. A
 * tap anywhere on a row reports the row's current adapter position through the click callback,
 * leaving the caller to look up the user.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.models.NearByModel;
import com.mirerex.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NearByAdapter extends RecyclerView.Adapter<NearByAdapter.ViewHolder> {

    Context mContext;
    List<NearByModel.NearByUserInfo> nearbyDetailList;
    ClickEventCallbackListener eventCallbackListener;
    /**
     * Side length in pixels applied to both dimensions of every row's container, so each tile is
     * square; for example 300 gives a 300 by 300 container.
     */
    int width;

    public NearByAdapter(Context mContext, List<NearByModel.NearByUserInfo> nearbyDetailList, ClickEventCallbackListener eventCallbackListener, int width) {
        this.mContext = mContext;
        this.nearbyDetailList = nearbyDetailList;
        this.eventCallbackListener = eventCallbackListener;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_myprofile_nearby, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        holder.bind(nearbyDetailList.get(position));
        holder.layoutNearby.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return nearbyDetailList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView ivNearByProfile;
        private TextView tvName;
        private TextView tvTime;
        private LinearLayout layoutNearby;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after inserts or removals; RecyclerView returns NO_POSITION
                    // (-1) if the holder is detached or a layout is pending.
                    eventCallbackListener.ClickEvent(getAdapterPosition());
                }
            });
            ivNearByProfile = (SimpleDraweeView) v.findViewById(R.id.iv_nearby_profile);
            tvName = (TextView) v.findViewById(R.id.tv_nearby_name);
            tvTime = (TextView) v.findViewById(R.id.tv_nearby_km);
            layoutNearby = (LinearLayout) v.findViewById(R.id.layout_nearby);
        }

        public void bind(NearByModel.NearByUserInfo detailModel) {
            Uri uri = Uri.parse(detailModel.getUserImage());
            ivNearByProfile.setImageURI(uri);
            tvName.setText(detailModel.getUsername());
            tvTime.setText(Utility.getTwoDecimalFomate(detailModel.getDistance()) + " Km Away");
        }
    }
}
