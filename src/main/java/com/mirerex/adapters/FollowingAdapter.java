/*
 * Shows a list of followed users as RecyclerView rows, each with a profile image, a name and a
 * follow toggle icon. Row clicks are not handled here: the icon and the profile image pass an
 * action tag and the row position to the ExposurePostCallbackListener, and the caller then calls
 * back into addAll, removeItem, isFollow or updateFollowStatus. Each of those changes the shared
 * list and calls notifyDataSetChanged, so every visible row is bound again.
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

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.ViewHolder> {

    private static final String TAG = "MyFavoritesAdapter";
    private Context mContext;

    ExposurePostCallbackListener eventCallbackListener;
    /**
     * Kept by reference, not copied, so addAll and removeItem also change the list the caller
     * passed in.
     */
    List<FollowerModel.FollowingInfo> photographerList;

    /**
     * Sent as the first argument to the listener so the receiver can tell a profile-image tap from
     * a follow-icon tap on the same row.
     */
    public final String USER_PROFILE = "userProfile";
    public final String FOLLOW_USER = "FollowUser";

    /**
     * When false, every row hides the follow icon, so taps on it never reach the listener.
     */
    private boolean isMine;

    public FollowingAdapter(Context context, List<FollowerModel.FollowingInfo> photographerList,
                            ExposurePostCallbackListener eventCallbackListener, boolean isMine) {
        mContext = context;
        this.eventCallbackListener = eventCallbackListener;
        this.photographerList = photographerList;
        this.isMine = isMine;
    }

    /**
     * Appends to the end of the current list, as when a later page of results arrives, then
     * rebinds all rows.
     */
    public void addAll(List<FollowerModel.FollowingInfo> photographerList) {
        this.photographerList.addAll(photographerList);
        notifyDataSetChanged();
    }

    /**
     * A full notifyDataSetChanged here, not a single-item removal, also rebinds the rows below, so
     * the positions their click listeners captured move up by one.
     */
    public void removeItem(int position) {
        photographerList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Any value other than 0 becomes 0, so 0 becomes 1, 1 becomes 0, and an unexpected 2 becomes
     * 0.
     */
    public void isFollow(int position) {
        if (photographerList.get(position).getIsFollowing() == 0)
            photographerList.get(position).setIsFollowing(1);
        else photographerList.get(position).setIsFollowing(0);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_enlights, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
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
        private ImageView ivRequest;
        private TextView tvName;
        private TextView tvLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProfile = (SimpleDraweeView) itemView.findViewById(R.id.iv_enlights_profile);
            ivRequest = (ImageView) itemView.findViewById(R.id.iv_enlights_request);
            tvName = (TextView) itemView.findViewById(R.id.tv_enlights_name);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_enlights_location);
        }

        public void bind(FollowerModel.FollowingInfo followingInfo) {

            Uri uri = Uri.parse(followingInfo.getUserImage());

            ivProfile.setImageURI(uri);
            tvName.setText(followingInfo.getUsername());
            // A value of 1 shows the remove icon and any other value shows the request icon;
            // INVISIBLE keeps the icon's space so row layout does not shift.
            if (isMine) {
                ivRequest.setVisibility(View.VISIBLE);
                if (followingInfo.getIsFollowing() == 1)
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_remove);
                else
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_request_red);

            } else ivRequest.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uses the same 0/1 toggle and rebind as isFollow.
     */
    public void updateFollowStatus(int position) {
        if (photographerList.get(position).getIsFollowing() == 0)
            photographerList.get(position).setIsFollowing(1);
        else photographerList.get(position).setIsFollowing(0);
        notifyDataSetChanged();
    }
}
