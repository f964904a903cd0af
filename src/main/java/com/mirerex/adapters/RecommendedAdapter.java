/*
 * Lists recommended users as fixed-size square tiles, each with a profile image and a name. The
 * adapter binds directly from its list in onBindViewHolder and resizes each tile's container to
 * width by width. addList appends further users and then refreshes the whole list. A click on any
 * tile reports the current adapter position through the click callback.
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
import com.mirerex.models.RecommandedModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.ViewHolder> {

    Context mContext;
    List<RecommandedModel.RecommandedUsersUserInfo> recommendedList;
    ClickEventCallbackListener eventCallbackListener;
    int[] StaticImage;
    /**
     * Pixel size used for both the width and the height of each tile's container; 250 yields a 250
     * by 250 square.
     */
    int width;

    public RecommendedAdapter(Context mContext, List<RecommandedModel.RecommandedUsersUserInfo> recommendedList, ClickEventCallbackListener eventCallbackListener, int width) {
        this.mContext = mContext;
        this.recommendedList = recommendedList;
        this.eventCallbackListener = eventCallbackListener;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_myprofile_recom, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri uri = Uri.parse(recommendedList.get(position).getUserImage());
        holder.ivProfile.setImageURI(uri);
        holder.tvName.setText(recommendedList.get(position).getUsername());
        // Set on every bind, so all tiles share the current width even when rows are recycled.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        holder.layoutRecommended.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return recommendedList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivProfile;
        public TextView tvName;
        private LinearLayout layoutRecommended;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when tapped, so the callback gets the row's index in the
                    // current list, or NO_POSITION (-1) while a layout update is pending.
                    eventCallbackListener.ClickEvent(getAdapterPosition());
                }
            });
            ivProfile = (SimpleDraweeView) v.findViewById(R.id.iv_recomm_profile);
            tvName = (TextView) v.findViewById(R.id.tv_recomm_name);
            layoutRecommended = (LinearLayout) v.findViewById(R.id.layout_recommended);
        }
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too;
     * notifyDataSetChanged rebinds every row rather than only the new range.
     */
    public void addList(List<RecommandedModel.RecommandedUsersUserInfo> recommendedList){
        this.recommendedList.addAll(recommendedList);
        notifyDataSetChanged();
    }
}
