/*
 * Shows one image per page, building a fresh ImageView for each page as the pager asks and
 * discarding it when the page is destroyed. instantiateItem loads the image with Glide behind a
 * placeholder, adds the view to the container and returns the view itself as the page's key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirerex.R;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.models.MagazineImageModel;

import java.util.List;

/**
 * Pager of a magazine's images. Tapping a page reports its index to the listener.
 */
public class FeaturePagerAdapter extends PagerAdapter {

    Context mContext;
    List<MagazineImageModel> imageList;
    ClickEventCallbackListener clickEventCallbackListener;

    public FeaturePagerAdapter(Context context, List<MagazineImageModel> imageList,
                               ClickEventCallbackListener clickEventCallbackListener) {
        mContext = context;
        this.imageList = imageList;
        this.clickEventCallbackListener = clickEventCallbackListener;
    }

    @Override
    public int getCount() {
        // Read from the list as given; the adapter keeps a reference to it, not a copy.
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView ivPage = new ImageView(mContext);
        ivPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(imageList.get(position).getImage())
                .placeholder(R.drawable.shape_placeholder_bg).into(ivPage);
        ivPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured when the page was built, which is an index into imageList.
                clickEventCallbackListener.ClickEvent(position);
            }
        });
        container.addView(ivPage);
        return ivPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
