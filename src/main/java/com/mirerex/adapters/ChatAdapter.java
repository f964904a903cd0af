/*
 * Renders a conversation as a RecyclerView of chat bubbles and picks a "mine" or "other" row
 * layout by comparing each message's sender id with the current user's id. Messages live in an
 * internal list that grows through addItems and appendNewChatModel and is patched in place by
 * updateChatModel. Every change is followed by a full refresh. Binding fills in the text and a
 * formatted timestamp, and sets a delivery status icon when the layout has one.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.firebase.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private static final int SENT_TEXT = 1;
    private static final int RECEIVED_TEXT = 2;

    private ArrayList<Message> messageList = new ArrayList<>();
    private Context context;
    /**
     * Compared with each message's senderUserId to decide whether the row is the user's own
     * message.
     */
    private long myUserId;

    public ChatAdapter(Context context, long currentUserID) {
        this.context = context;
        this.myUserId = currentUserID;
    }

    public void addItems(ArrayList<Message> _chatList) {
        messageList.addAll(_chatList);
        notifyDataSetChanged();
    }

    public void appendNewChatModel(Message messageModel) {
        messageList.add(messageModel);
        notifyDataSetChanged();
    }

    /**
     * Finds entries whose non-empty _messageId equals the incoming one and replaces them in place.
     * Messages with an empty id never match, and when nothing matches the list is left unchanged.
     */
    public void updateChatModel(Message mMessage) {
        int i = 0;
        for (Message message : messageList) {
            if (!TextUtils.isEmpty(message._messageId) && message._messageId.equals(mMessage._messageId)) {
                messageList.set(i, mMessage);
                notifyDataSetChanged();
            }
            i++;
        }
    }

    private String getDate(long timestamp) {

        // The pattern gives the month abbreviation, the day and a 12-hour time with an AM/PM
        // marker, using the device's default locale and the time zone from Calendar.getInstance.
        DateFormat formatter = new SimpleDateFormat("MMM dd, hh:mm a");
        System.out.println(timestamp);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timestamp);

        return formatter.format(calendar.getTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;
        Log.d("MASONRY", "onCreateViewHolder " + viewType + " rendering");
        // Only the two type constants returned by getItemViewType reach this switch, and each one
        // inflates its own bubble layout into a holder.
        switch (viewType) {

            case SENT_TEXT:
                Log.d("MASONRY", "onCreateViewHolder " + viewType + " TILE_TYPE_ONE_COLUMN__TILE");
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_chat_mine, parent, false);
                viewHolder = new ViewHolder(layoutView, viewType);
                break;
            case RECEIVED_TEXT:
                Log.d("MASONRY", "onCreateViewHolder " + viewType + " TILE_TYPE_FOOTER");
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_chat_other, parent, false);
                viewHolder = new ViewHolder(layoutView, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);

        holder.tvChatMsg.setText(messageList.get(position).message);
        holder.tvDateTime.setText(getDate(messageList.get(position).timestamp));

        // findViewById returns null when the inflated layout has no status view, so the icon is
        // set only on layouts that include one.
        if (holder.ivMsgStatus != null) {
            // The checks run from the furthest state down: read, then delivered, then sent,
            // otherwise waiting. A message flagged both read and delivered therefore shows the
            // read icon.
            if (messageList.get(position).isReadByTarget) {
                holder.ivMsgStatus.setImageResource(R.drawable.message_got_read_receipt_from_target);
            } else if (messageList.get(position).isDelivered) {
                holder.ivMsgStatus.setImageResource(R.drawable.msg_status_client_received);
            } else if (messageList.get(position).isSent) {
                holder.ivMsgStatus.setImageResource(R.drawable.msg_status_server_receive);
            } else {
                holder.ivMsgStatus.setImageResource(R.drawable.msg_status_gray_waiting);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messageList.get(position).senderUserId == myUserId ? SENT_TEXT : RECEIVED_TEXT;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvChatMsg;
        TextView tvDateTime;
        ImageView ivMsgStatus;

        public ViewHolder(View v, int viewType) {
            super(v);

            tvChatMsg = (TextView) itemView.findViewById(R.id.tv_chat_message);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_chat_time);
            ivMsgStatus = (ImageView) itemView.findViewById(R.id.tv_chat_status);
        }
    }
}
