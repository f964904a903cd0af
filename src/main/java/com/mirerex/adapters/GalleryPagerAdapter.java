/*
 * Builds ViewPager pages that each hold a zoomable Fresco image for one entry of a mixed list of
 * model objects. instantiateItem inflates a page, picks the thumbnail and full-size URIs by
 * checking the entry's runtime type against five model classes, and gives the view a controller
 * that loads the low-resolution image first and then the full image. It then applies a display
 * hierarchy with placeholder, failure and spinning progress images, adds the page to the container
 * and returns the page view itself as its key. isViewFromObject and destroyItem both rely on that
 * key being the view.
 */
package com.mirerex.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.models.ContestPhotosModel;
import com.mirerex.models.ExposureImageModel;
import com.mirerex.models.MagazineImageModel;
import com.mirerex.models.PhotosDetailModel;
import com.mirerex.models.WatchOtherPostInfo;
import com.mirerex.zoomview.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    Context mContext;
    /**
     * Held by reference with no type check when stored; each entry's type is checked only later,
     * in instantiateItem.
     */
    ArrayList<Object> imageList;

    public GalleryPagerAdapter(Context context,
                               ArrayList<Object> models) {
        mContext = context;
        imageList = models;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison is enough because instantiateItem returns the inflated page view as
        // its key object.
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so that inflate returns the page view itself and not the
        // container; the view is added by hand further down.
        View itemView = inflater.inflate(R.layout.zoomview, container,
                false);
        ZoomableDraweeView ivPager = (ZoomableDraweeView) itemView
                .findViewById(R.id.iv_zoomview);

        // An entry of any class other than the five checked below gets no controller, but its page
        // is still built and shows only the placeholder hierarchy.
        Object object = imageList.get(position);

        if (object instanceof MagazineImageModel) {

            MagazineImageModel imageModel = (MagazineImageModel) imageList.get(position);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            // The thumbnail is requested as the low-resolution image so it can appear while the
            // full image in the next request is still loading.
            controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
            // Passes the view's current controller so the builder can reuse it instead of always
            // making a new one.
            controllerBuilder.setOldController(ivPager.getController());

            ivPager.setController(controllerBuilder.build());

        } else if (object instanceof ContestPhotosModel) {

            ContestPhotosModel imageModel = (ContestPhotosModel) imageList.get(position);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
            controllerBuilder.setOldController(ivPager.getController());

            ivPager.setController(controllerBuilder.build());

        } else if (object instanceof PhotosDetailModel) {

            PhotosDetailModel imageModel = (PhotosDetailModel) imageList.get(position);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
            controllerBuilder.setOldController(ivPager.getController());

            ivPager.setController(controllerBuilder.build());

        } else if (object instanceof WatchOtherPostInfo) {

            WatchOtherPostInfo imageModel = (WatchOtherPostInfo) imageList.get(position);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            // This model has only a single post image, so the same URI serves as both the
            // low-resolution and the full-size request.
            controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getPostImage())).build());
            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getPostImage())).build());
            controllerBuilder.setOldController(ivPager.getController());

            ivPager.setController(controllerBuilder.build());

        } else if (object instanceof ExposureImageModel) {

            ExposureImageModel imageModel = (ExposureImageModel) imageList.get(position);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

            controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
            // Unlike the other image models, the full-size image here comes from getUrl rather
            // than getImage.
            controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getUrl())).build());
            controllerBuilder.setOldController(ivPager.getController());

            ivPager.setController(controllerBuilder.build());

        }

        // Fits the image inside the page without cropping, shows the placeholder shape while
        // loading and on failure, and spins the placeholder icon as a progress indicator, with one
        // turn every 1000 ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFailureImage(ContextCompat.getDrawable(mContext, R.drawable.shape_placeholder_bg), ScalingUtils.ScaleType.FIT_CENTER)
                .setPlaceholderImage(ContextCompat.getDrawable(mContext, R.drawable.shape_placeholder_bg))
                .setProgressBarImage(new AutoRotateDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_placeholder), 1000))
                .build();

        ivPager.setHierarchy(hierarchy);

        // The pager requires the page to be in the container before instantiateItem returns, since
        // it is not added anywhere else.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
