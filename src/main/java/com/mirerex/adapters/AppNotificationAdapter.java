/*
 * Shows in-app notification messages as text rows in a RecyclerView, inflating one row layout for
 * each item. Each holder sends a tap on its inner item layout and a long press on the whole row to
 * the chat list callback, passing a type constant from InAppNotificationActivity and the row's
 * current adapter position. The list given to the constructor is kept by reference, so addAll
 * grows the caller's list as well.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.activities.InAppNotificationActivity;
import com.mirerex.callbacklistner.ChatListCallbackListener;
import com.mirerex.models.AppNotificationDetailModel;

import java.util.List;

public class AppNotificationAdapter extends RecyclerView.Adapter<AppNotificationAdapter.ViewHolder> {
    private static final String TAG = "MyFavoritesAdapter";

    public final String USER_PROFILE = "userProfile";
    public final String FOLLOW_USER = "FollowUser";

    private Context mContext;
    ChatListCallbackListener eventCallbackListener;
    List<AppNotificationDetailModel> notificationList;

    public AppNotificationAdapter(Context mContext,
                                  List<AppNotificationDetailModel> notificationList,
                                  ChatListCallbackListener eventCallbackListener) {
        this.mContext = mContext;
        this.eventCallbackListener = eventCallbackListener;
        this.notificationList = notificationList;
    }

    public void addAll(List<AppNotificationDetailModel> notificationList) {
        // Appends to the same list instance that was passed in, then refreshes every row because
        // the inserted range is not reported.
        this.notificationList.addAll(notificationList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.raw_inpp_notification, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvNotification.setText(notificationList.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNotification;
        private LinearLayout layoutItem;

        public ViewHolder(View view) {
            super(view);

            tvNotification = (TextView) view.findViewById(R.id.tv_notification);
            layoutItem = (LinearLayout) view.findViewById(R.id.layout_notification_item);

            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time so the index follows the row after
                    // items move; it can be NO_POSITION while the holder is not bound to an item.
                    eventCallbackListener.Listener(InAppNotificationActivity.TYPE_CLICK, getAdapterPosition());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    eventCallbackListener.Listener(InAppNotificationActivity.TYPE_LONGPRESS, getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so other handlers on the
                    // row can still react to it.
                    return false;
                }
            });
        }
    }
}
