/*
 * Shows collection search results, each row with a cover image, a name, media and follower counts,
 * and a follow toggle. Binding reads each CollectionInfo, loads the cover with Glide and styles
 * the follow button from the isFollow flag. Taps on the row container and on the follow button go
 * to one callback, tagged ALBUM_CLICKEVENT or ALBUM_ISFOLLOW, along with the position and the
 * tapped view. isFollow(position) flips the stored flag and rebinds, which restyles the button.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.models.CollectionsModel;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchCollectionAdapter extends RecyclerView.Adapter<SearchCollectionAdapter.ViewHolder> {
    /**
     * Event tags passed as the first callback argument so the listener can tell a row open from a
     * follow toggle.
     */
    public static final String ALBUM_CLICKEVENT = "ClickEvent";
    public static final String ALBUM_ISFOLLOW = "Isfollow";
    private static final String TAG = "MyFavoritesAdapter";
    private Context mContext;
    List<CollectionsModel.CollectionInfo> hasTagList;
    ExposurePostCallbackListener callbackListener;

    public SearchCollectionAdapter(Context mContext, ExposurePostCallbackListener callbackListener, List<CollectionsModel.CollectionInfo> hasTagList) {
        this.mContext = mContext;
        this.callbackListener = callbackListener;
        this.hasTagList = hasTagList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_search_collection, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchCollectionAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(hasTagList.get(position).getHastagName());
        // Concatenation with an empty string turns each count into text before it is shown.
        holder.tvPhotoCount.setText(hasTagList.get(position).getTotalMedia() + "");
        holder.tvUserCount.setText(hasTagList.get(position).getTotalFollower() + "");
        Uri uri = Uri.parse(hasTagList.get(position).getMedia().getImage());
        Glide.with(mContext).load(uri).into(holder.ivProfile);
        // Only 1 means following: the button then offers unfollow in the accent color, while any
        // other value shows follow in green. Both branches set the icon, the text and the color,
        // so recycled rows never keep the previous state.
        if (hasTagList.get(position).getIsFollow() == 1) {

            holder.tvIsFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_unfollow, 0, 0, 0);
            holder.tvIsFollow.setText(mContext.getResources().getString(R.string.str_unfollow));
            holder.tvIsFollow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            holder.tvIsFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_follow, 0, 0, 0);
            holder.tvIsFollow.setText(mContext.getResources().getString(R.string.str_follow));
            holder.tvIsFollow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_green));
        }

        // Listeners are recreated on each bind and capture that bind's position; isFollow and
        // other changes go through notifyDataSetChanged, which rebinds every row and so refreshes
        // the captured positions.
        holder.layoutCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackListener.Listener(ALBUM_CLICKEVENT, position, view);
            }
        });
        holder.tvIsFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackListener.Listener(ALBUM_ISFOLLOW, position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hasTagList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView ivProfile;
        private TextView tvPhotoCount;
        private TextView tvUserCount;
        private TextView tvName;
        private TextView tvIsFollow;
        private LinearLayout layoutCollection;

        public ViewHolder(View v) {
            super(v);
            ivProfile = (SimpleDraweeView) v.findViewById(R.id.iv_coll_profile);
            tvPhotoCount = (TextView) v.findViewById(R.id.tv_coll_photo_count);
            tvUserCount = (TextView) v.findViewById(R.id.tv_coll_user_count);
            tvName = (TextView) v.findViewById(R.id.tv_coll_name);
            tvIsFollow = (TextView) v.findViewById(R.id.tv_coll_follow);
            layoutCollection = (LinearLayout) v.findViewById(R.id.layout_collection);
        }
    }

    /**
     * Toggles the follow flag in the model: 1 becomes 0 and any other value becomes 1, so a row at
     * 0 or 2 turns to following. The full refresh then restyles the button through
     * onBindViewHolder.
     */
    public void isFollow(int position) {
        if (hasTagList.get(position).getIsFollow() == 1) {
            hasTagList.get(position).setIsFollow(0);
        } else {
            hasTagList.get(position).setIsFollow(1);
        }
        notifyDataSetChanged();
    }
}
