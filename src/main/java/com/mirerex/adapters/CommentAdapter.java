/*
 * Lists comments in a RecyclerView, with each row showing the commenter's picture, name, creation
 * time and text from a CommentDetailModel. The holder binds a model on each onBindViewHolder call
 * and forwards taps on the profile picture to the click listener with the row's adapter position.
 * New comments go through addItem, which appends to the list shared with the constructor's caller
 * and then refreshes the whole view.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.models.CommentDetailModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private static final String TAG = "MyFavoritesAdapter";

    private Context mContext;
    private List<CommentDetailModel> commentDetailList;
    private ClickEventCallbackListener callbackListener;

    public CommentAdapter(Context mContext,
                          List<CommentDetailModel> commentDetailList,
                          ClickEventCallbackListener callbackListener) {

        this.commentDetailList = commentDetailList;
        this.mContext = mContext;
        this.callbackListener = callbackListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.raw_comment, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(commentDetailList.get(position));
    }

    @Override
    public int getItemCount() {
        return commentDetailList.size();
    }

    public void addItem(CommentDetailModel detailModel) {
        commentDetailList.add(detailModel);
        // Refreshes all rows instead of reporting the single insert at the end.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView ivProfile;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvComment;
        private TextView tvCount;

        public ViewHolder(View view) {
            super(view);

            ivProfile = (SimpleDraweeView) view.findViewById(R.id.iv_comment_profile);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_min_ago);
            tvComment = (TextView) view.findViewById(R.id.tv_message);
            tvCount = (TextView) view.findViewById(R.id.tv_count);

            // Attached once per holder when it is created rather than on each bind. It reads the
            // position at tap time, so the index stays correct when the holder is reused for
            // another row.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbackListener.ClickEvent(getAdapterPosition());
                }
            });
        }

        private void bind(CommentDetailModel detailModel) {
            // The user's image string is parsed into a Uri for the drawee view to load.
            Uri uri = Uri.parse(detailModel.getUser().getUserImage());
            ivProfile.setImageURI(uri);

            tvName.setText(detailModel.getUser().getUsername());
            tvComment.setText(detailModel.getComment());
            tvTime.setText(detailModel.getCreatedDate());
            // The count view is hidden on every bind, so no row in this list shows it.
            tvCount.setVisibility(View.GONE);
        }
    }
}
