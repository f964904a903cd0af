/*
 * Shows recent chat conversations, one row per RecentMessage with avatar, name, last message,
 * unread badge and a relative timestamp. The adapter reads from a list it holds by reference;
 * addItem swaps in new contents and clearItem empties it, and each is followed by a full refresh.
 * Row taps, avatar taps and long presses all go through one chat callback as a type constant plus
 * the adapter position, so the listener tells them apart by type. A separate position slot lets
 * the caller remember which row a delete acts on.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ChatListCallbackListener;
import com.mirerex.firebase.RecentMessage;
import com.mirerex.fragments.ChatListFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RecentChatAdapter extends RecyclerView.Adapter<RecentChatAdapter.ViewHolder> {
    private static final String TAG = "MyFavoritesAdapter";
    private Context mContext;
    /**
     * Row position kept only for the caller through setPosition and getPosition; nothing in this
     * adapter reads it or keeps it in step with list changes.
     */
    private int deletePosition;
    ArrayList<RecentMessage> lastMessageList;
    ChatListCallbackListener chatCallbackListener;
    public RecentChatAdapter(Context mContext, ArrayList<RecentMessage> lastMessageList, ChatListCallbackListener chatCallbackListener) {
        this.mContext = mContext;
        this.lastMessageList = lastMessageList;
        this.chatCallbackListener = chatCallbackListener;
    }

    /**
     * Replaces the whole content rather than appending: the list is cleared and then refilled from
     * the argument, so the adapter keeps the same list object it was given.
     */
    public void addItem(ArrayList<RecentMessage> list){
        lastMessageList.clear();
        lastMessageList.addAll(list);
        notifyDataSetChanged();
    }
    public void clearItem(){
        lastMessageList.clear();
        notifyDataSetChanged();
    }

    public int getPosition() {
        return deletePosition;
    }

    public void setPosition(int position) {
        this.deletePosition = position;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_comment, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An empty or null URL falls back to a bundled placeholder: a res-scheme URI whose path is
        // the drawable's resource id, which the Fresco view loads from app resources.
        if (!TextUtils.isEmpty(lastMessageList.get(position).url)) {
            Uri uri = Uri.parse(lastMessageList.get(position).url);
            holder.ivProfile.setImageURI(uri);
        } else {
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.ic_placeholder)).build();
            holder.ivProfile.setImageURI(uri);
        }
        holder.tvName.setText(lastMessageList.get(position).name);
        holder.tvMessage.setMaxLines(2);
        holder.tvMessage.setText(lastMessageList.get(position).message);
        // A non-zero count shows the number on the badge shape; zero clears both the text and the
        // background so a recycled row does not keep a previous badge. The empty-string
        // concatenation turns the int into text, since setText(int) would treat it as a string
        // resource id.
        if (lastMessageList.get(position).unreadCount != 0) {
            holder.tvCount.setText("" + lastMessageList.get(position).unreadCount);
            holder.tvCount.setBackgroundResource(R.drawable.shape_chat_counter);
        } else {
            holder.tvCount.setText("");
            holder.tvCount.setBackground(null);
        }
        // Builds text relative to now with minute resolution; for example, a timestamp 90 seconds
        // old gives "1 minute ago" and one 3 hours old gives "3 hours ago".
        CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(
                lastMessageList.get(position).timestamp,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);

        holder.tvTime.setText(relativeTimeSpanString);
    }

    @Override
    public int getItemCount() {
        return lastMessageList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView ivProfile;
        private TextView tvName;
        private TextView tvMessage;
        private TextView tvTime;
        private TextView tvCount;

        public ViewHolder(View view) {
            super(view);
            ivProfile = (SimpleDraweeView) view.findViewById(R.id.iv_comment_profile);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            tvTime = (TextView) view.findViewById(R.id.tv_min_ago);
            tvCount = (TextView) view.findViewById(R.id.tv_count);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatCallbackListener.Listener(ChatListFragment.TYPE_VIEWCLICK, getAdapterPosition());
                    Log.d(TAG, "Element " + getAdapterPosition() + " clicked.");
                }
            });

            // Avatar taps get their own listener, so they report TYPE_PROFILECLICK instead of the
            // row's TYPE_VIEWCLICK.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatCallbackListener.Listener(ChatListFragment.TYPE_PROFILECLICK, getAdapterPosition());
                    Log.d(TAG, "Element " + getAdapterPosition() + " clicked.");
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    chatCallbackListener.Listener(ChatListFragment.TYPE_LONGPRESS, getAdapterPosition());
                    // Consumed, so the release that ends the long press does not open the chat.
                    return true;
                }
            });
        }
    }
}
