/*
 * Lists photographers from a search, each row with an avatar, a name, an optional location and a
 * follow or unfollow button. Binding fills the row from a PhotographerDetailModel and hides the
 * button on the row whose user id matches the userId given to the four-argument constructor.
 * Avatar and button taps go to one callback, tagged USER_PROFILE or FOLLOW_USER, with the bound
 * position and the tapped view. The list is held by reference and changed through addAll,
 * removeItem and the follow toggles, each followed by a full refresh.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.PhotographerDetailModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchPhotographerAdapter extends RecyclerView.Adapter<SearchPhotographerAdapter.ViewHolder> {
    public final String USER_PROFILE = "userProfile";
    public final String FOLLOW_USER = "FollowUser";
    private static final String TAG = "MyFavoritesAdapter";
    private Context mContext;
    ExposurePostCallbackListener eventCallbackListener;
    List<PhotographerDetailModel> photographerList;
    /**
     * Id compared against each row's user. With the three-argument constructor it stays null, and
     * equalsIgnoreCase(null) returns false, so the button shows on every row.
     */
    private String userId;

    public SearchPhotographerAdapter(Context mContext, List<PhotographerDetailModel> photographerList, ExposurePostCallbackListener eventCallbackListener) {
        this.mContext = mContext;
        this.eventCallbackListener = eventCallbackListener;
        this.photographerList = photographerList;
    }

    public SearchPhotographerAdapter(Context mContext, List<PhotographerDetailModel> photographerList, ExposurePostCallbackListener eventCallbackListener, String userId) {
        this.mContext = mContext;
        this.eventCallbackListener = eventCallbackListener;
        this.photographerList = photographerList;
        this.userId = userId;
    }


    public void addAll(List<PhotographerDetailModel> photographerList) {
        this.photographerList.addAll(photographerList);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so position must be within 0 to size minus 1 or List.remove throws
     * IndexOutOfBoundsException; the full refresh rebinds the remaining rows, so their captured
     * positions shift down by one.
     */
    public void removeItem(int position) {
        this.photographerList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Flips isFollowing so that 0 becomes 1 and any other value becomes 0, then rebinds so the
     * button icon follows.
     */
    public void isFollow(int position) {
        if (photographerList.get(position).isFollowing == 0) {
            photographerList.get(position).isFollowing = 1;
        } else {
            photographerList.get(position).isFollowing =0;
        }
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_enlights, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchPhotographerAdapter.ViewHolder holder, final int position) {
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

        public ViewHolder(View v) {
            super(v);
            ivProfile = (SimpleDraweeView) v.findViewById(R.id.iv_enlights_profile);
            ivRequest = (ImageView) v.findViewById(R.id.iv_enlights_request);
            tvName = (TextView) v.findViewById(R.id.tv_enlights_name);
            tvLocation = (TextView) v.findViewById(R.id.tv_enlights_location);
        }

        public void bind(PhotographerDetailModel detailModel) {
            Uri uri = Uri.parse(detailModel.pnUserimage);
            ivProfile.setImageURI(uri);
            tvName.setText(detailModel.pnUserName);
            // An empty or null location hides the label with GONE so it takes no space; visibility
            // is set in both branches because holders are reused.
            if (!TextUtils.isEmpty(detailModel.pnLocation)) {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(detailModel.pnLocation);
            } else {
                tvLocation.setVisibility(View.GONE);
            }

            // The user's own row gets INVISIBLE, which keeps the button's space so the layout does
            // not shift. Otherwise isFollowing 1 shows the remove icon and any other value shows
            // the request icon.
            if (detailModel.pnUserid.equalsIgnoreCase(userId)) {
                ivRequest.setVisibility(View.INVISIBLE);
            } else {
                ivRequest.setVisibility(View.VISIBLE);
                if (detailModel.isFollowing == 1) {
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_remove);
                } else {
                    ivRequest.setBackgroundResource(R.drawable.ic_friend_request);
                }
            }
        }
    }

    /**
     * Same toggle as isFollow: 0 goes to 1 and other values go to 0, then every row is rebound.
     */
    public void updateFollowStatus(int position) {
        if (photographerList.get(position).isFollowing == 0) {
            photographerList.get(position).isFollowing = 1;
        } else {
            photographerList.get(position).isFollowing = 0;
        }
        notifyDataSetChanged();
    }
}
