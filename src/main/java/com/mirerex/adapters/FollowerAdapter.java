/*
 * Shows a list of FollowerModel.FollowingInfo users in raw_enlights rows with avatar, name and a
 * follow toggle icon that appears only when isMine is true. Taps on the icon and the avatar go to
 * the ExposurePostCallbackListener as FOLLOW_USER or USER_PROFILE with the row position. The
 * constructor keeps the caller's list object itself, so addAll and removeItem change that shared
 * list. isFollow and updateFollowStatus flip a user's isFollowing flag, and every change calls
 * notifyDataSetChanged so all rows are bound again.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.FollowerModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.ViewHolder> {
    private static final String TAG = "MyFavoritesAdapter";
    private Context mContext;
    List<FollowerModel.FollowingInfo> photographerList;
    ExposurePostCallbackListener eventCallbackListener;
    public final String USER_PROFILE = "userProfile";
    public final String FOLLOW_USER = "FollowUser";
    private boolean isMine;

    public FollowerAdapter(Context mContext, List<FollowerModel.FollowingInfo> photographerList, ExposurePostCallbackListener eventCallbackListener, boolean isMine) {
        this.mContext = mContext;
        this.eventCallbackListener = eventCallbackListener;
        this.photographerList = photographerList;
        this.isMine = isMine;
    }

    public void addAll(List<FollowerModel.FollowingInfo> photographerList) {
        // Appends to the caller's list, then refreshes every row.
        this.photographerList.addAll(photographerList);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        photographerList.remove(position);
        // A full refresh rebinds all rows, so the positions captured by click handlers in
        // onBindViewHolder match the shortened list.
        notifyDataSetChanged();
    }

    /**
     * A flag of 0 becomes 1; any other value becomes 0.
     */
    public void isFollow(int position) {
        if (photographerList.get(position).getIsFollowing() == 0) {
            photographerList.get(position).setIsFollowing(1);
        } else {
            photographerList.get(position).setIsFollowing(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_enlights, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listeners set next report the position this row was bound at.
        holder.bind(photographerList.get(position));

        holder.ivRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventCallbackListener.Listener(FOLLOW_USER, position, view);
            }
        });

        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventCallbackListener.Listener(USER_PROFILE, position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photographerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView ivProfile;
        private TextView tvName, tvLocation;
        private ImageView ivRequest;

        public ViewHolder(View v) {
            super(v);
            ivProfile = (SimpleDraweeView) v.findViewById(R.id.iv_enlights_profile);
            ivRequest = (ImageView) v.findViewById(R.id.iv_enlights_request);
            tvName = (TextView) v.findViewById(R.id.tv_enlights_name);
            tvLocation = (TextView) v.findViewById(R.id.tv_enlights_location);

        }

        public void bind(FollowerModel.FollowingInfo detailModel) {
            final Uri uri = Uri.parse(detailModel.getUserImage());
            ivProfile.setImageURI(uri);
            tvName.setText(detailModel.getUsername());
            // Without isMine the icon is INVISIBLE rather than GONE, so it still takes its space
            // in the row layout.
            if (isMine) {
                ivRequest.setVisibility(View.VISIBLE);
                // Only a flag equal to 1 shows the remove icon; any other value shows the request
                // icon.
                if (detailModel.getIsFollowing() == 1) {
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_remove);
                } else {
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_request);
                }
            } else {
                ivRequest.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same flip as isFollow: 0 becomes 1, anything else becomes 0, then all rows are refreshed.
     */
    public void updateFollowStatus(int position) {
        if (photographerList.get(position).getIsFollowing() == 0) {
            photographerList.get(position).setIsFollowing(1);
        } else {
            photographerList.get(position).setIsFollowing(0);
        }

        notifyDataSetChanged();
    }
}
