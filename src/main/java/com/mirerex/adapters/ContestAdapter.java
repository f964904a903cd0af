/*
 * Displays contests as RecyclerView cards with a cover image, title, sponsor line, photo count,
 * prize and a time or status label. Binding branches on whether a winner name is set: finished
 * contests show a winner row with a tappable name, and open ones show the days remaining or an
 * expired label. Row taps send type 0 and winner-name taps send NAME_CLICK to the contest
 * callback, both with the row's adapter position. updatePhotoCount increments one contest's stored
 * total and redraws the list.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ContestCallbackListener;
import com.mirerex.models.ContestModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ViewHolder> {
    Context mContext;
    int[] StaticImages;
    ContestCallbackListener eventCallbackListener;
    /**
     * Type code sent with winner-name taps; plain row taps send 0, so listeners tell the two apart
     * by this value.
     */
    public static int NAME_CLICK = 1;

    List<ContestModel.ContestsInfo> contestDetailList;
    public ContestAdapter(Context ctx,
                          ContestCallbackListener eventCallbackListener,
                          List<ContestModel.ContestsInfo> contestDetailList) {
        mContext = ctx;
        this.eventCallbackListener = eventCallbackListener;
        this.contestDetailList = contestDetailList;
    }

    @Override
    public ContestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_contest, parent, false);
        ContestAdapter.ViewHolder vh = new ContestAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ContestAdapter.ViewHolder holder, int position) {
        holder.bind(contestDetailList.get(position));
    }

    @Override
    public int getItemCount() {
        return contestDetailList.size();
    }

    public void updatePhotoCount(int position) {
        // Adds one to the stored total at that position. Because bind prefers a positive total
        // over the default count, a contest that was at 0 shows 1 after this call.
        contestDetailList.get(position).setTotalPhoto(contestDetailList.get(position).getTotalPhoto() + 1);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvFeatured;
        private TextView tvPhotoCount;
        private TextView tvPrize;
        private TextView tvLeft;
        public SimpleDraweeView ivChallenges;
        private ImageView ivExpire;
        private LinearLayout layoutWinner;
        private TextView tvWinnerName;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventCallbackListener.Listener(0, getAdapterPosition());
                }
            });

            tvTitle = (TextView) view.findViewById(R.id.tv_challenges_title);
            tvFeatured = (TextView) view.findViewById(R.id.tv_challenges_featured);
            tvPhotoCount = (TextView) view.findViewById(R.id.tv_challenges_photo);
            tvPrize = (TextView) view.findViewById(R.id.tv_challenges_prize);
            tvLeft = (TextView) view.findViewById(R.id.tv_challenges_detail_left);
            ivChallenges = (SimpleDraweeView) view.findViewById(R.id.iv_challenges_cover);
            ivExpire = (ImageView) view.findViewById(R.id.iv_expire);
            layoutWinner = (LinearLayout) view.findViewById(R.id.layout_winner);
            tvWinnerName = (TextView) view.findViewById(R.id.tv_winner_name);
        }

        /**
         * Chooses the label by count: 0 or 1 uses the singular string, 2 to 20 the plural, and
         * anything above 20 is shown as 20 with the singular string, so 35 shows "20" followed by
         * the str_photo text. Negative values fall into the plural branch.
         */
        private void setPhotos(int tPhoto) {
            if(tPhoto == 0 || tPhoto == 1) {
                tvPhotoCount.setText(tPhoto + " " + mContext.getString(R.string.str_photo));
            } else if(tPhoto > 20) {
                tvPhotoCount.setText("20" + " " + mContext.getString(R.string.str_photo));
            }else {
                tvPhotoCount.setText(tPhoto + " " + mContext.getString(R.string.str_photos));
            }
        }

        public void bind(ContestModel.ContestsInfo detailModel) {
            // The same URI is used for both the low-res and the full request. Passing the old
            // controller lets Fresco reuse it when the holder is recycled.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(detailModel.getMedia().getImage()))
                    .setImageRequest(ImageRequest.fromUri(detailModel.getMedia().getImage()))
                    .setOldController(ivChallenges.getController())
                    .build();
            ivChallenges.setController(controller);

            tvTitle.setText(detailModel.getTitle().toUpperCase());
            tvFeatured.setText(mContext.getString(R.string.str_featured_by) + " " + detailModel.getFeaturedBy());

            // A total of 0 or less falls back to the contest's default count, so a new contest
            // shows that count instead of zero.
            if(detailModel.getTotalPhoto() > 0) {
                setPhotos(detailModel.getTotalPhoto());
            } else {
                setPhotos(detailModel.getDefaultCount());
            }

            // A non-empty winner name marks the contest as finished. A remaining-day value of -1
            // then reads as expired, and any other value reads as closed.
            if(!TextUtils.isEmpty(detailModel.getContestWinnerName())) {
                if(detailModel.getRemainingDay() == -1) {
                    tvLeft.setText(mContext.getString(R.string.str_expired));
                } else {
                    tvLeft.setText(mContext.getString(R.string.str_closed));
                }

                ivExpire.setVisibility(View.VISIBLE);
                layoutWinner.setVisibility(View.VISIBLE);
                tvWinnerName.setText(detailModel.getContestWinnerName());

                // Set on every bind of a finished contest, replacing any listener left by earlier
                // binds of this holder.
                tvWinnerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventCallbackListener.Listener(NAME_CLICK, getAdapterPosition());
                    }
                });
            } else {
                layoutWinner.setVisibility(View.GONE);

                // Every branch sets ivExpire's visibility and the label, because holders are
                // reused and would otherwise keep the previous contest's state.
                if (detailModel.getRemainingDay() == -1) {
                    ivExpire.setVisibility(View.VISIBLE);
                    tvLeft.setText(mContext.getString(R.string.str_expired));
                } else if(detailModel.getRemainingDay() == 1) {
                    ivExpire.setVisibility(View.GONE);
                    tvLeft.setText(detailModel.getRemainingDay()
                            + " " + mContext.getString(R.string.str_day_left));
                } else {
                    ivExpire.setVisibility(View.GONE);
                    tvLeft.setText(detailModel.getRemainingDay()
                            + " " + mContext.getString(R.string.str_days_left));
                }
            }

            tvPrize.setText(detailModel.getContestPrize());
        }
    }
}
