/*
 * Shows one image full-size in a zoomable view, taking the image from a Parcelable stored in the
 * fragment arguments under "ZoomPagerImageList". The code checks which of four model types that
 * object is and builds a Fresco controller that requests the thumbnail as a low-resolution image
 * and the full image as the main request; for ExposureImageModel the full image comes from getUrl
 * rather than getImage. Whenever arguments are present, a display hierarchy with fit-centre
 * scaling, a placeholder, a failure image and a spinning progress image is then applied, whichever
 * type matched. Without arguments the inflated view is returned with no image set up.
 */
package com.mirerex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirerex.R;
import com.mirerex.models.ContestPhotosModel;
import com.mirerex.models.ExposureImageModel;
import com.mirerex.models.MagazineImageModel;
import com.mirerex.models.PhotosDetailModel;
import com.mirerex.zoomview.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * This Fragments displays the full view of the Selected Image from ZoomPager
 */
public class GalleryPagerFragment extends BaseFragment {

    /**
     * This is the same tag string ContestFragment uses, so both fragments' log lines appear under
     * one tag.
     */
    private static final String TAG = "-ContestFragment-";
    SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View v = inflater.inflate(R.layout.zoomview, container, false);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        ZoomableDraweeView ivPager = (ZoomableDraweeView) v.findViewById(R.id.iv_zoomview);

        if (getArguments() != null) {
            // If the key is absent or the object matches none of the four types, no controller is
            // set and no image is requested, though the hierarchy below is still applied.
            Parcelable object = getArguments().getParcelable("ZoomPagerImageList");
            if (object instanceof MagazineImageModel) {
                MagazineImageModel imageModel = (MagazineImageModel) object;
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                // Fresco shows the low-resolution thumbnail result while the main request is
                // loading, then swaps in the full image once it arrives.
                controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
                controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
                // Passing the view's current controller lets the builder reuse it instead of
                // creating a fresh one; the same three steps repeat in each branch below.
                controllerBuilder.setOldController(ivPager.getController());
                ivPager.setController(controllerBuilder.build());
            } else if (object instanceof ContestPhotosModel) {
                ContestPhotosModel imageModel = (ContestPhotosModel) object;
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
                controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
                controllerBuilder.setOldController(ivPager.getController());
                ivPager.setController(controllerBuilder.build());
            } else if (object instanceof PhotosDetailModel) {
                PhotosDetailModel imageModel = (PhotosDetailModel) object;
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
                controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getImage())).build());
                controllerBuilder.setOldController(ivPager.getController());
                ivPager.setController(controllerBuilder.build());
            } else if (object instanceof ExposureImageModel) {
                ExposureImageModel imageModel = (ExposureImageModel) object;
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getThumb())).build());
                // This model exposes its full-size address through getUrl, unlike the other three
                // types, which use getImage.
                controllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageModel.getUrl())).build());
                controllerBuilder.setOldController(ivPager.getController());
                ivPager.setController(controllerBuilder.build());
            }

            // The hierarchy is built and set after the controller. FIT_CENTER keeps the whole
            // image visible inside the view, and the failure image replaces the picture if the
            // main request fails.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getActivity().getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(ContextCompat.getDrawable(getActivity(), R.drawable.shape_placeholder_bg), ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage(ContextCompat.getDrawable(getActivity(), R.drawable.shape_placeholder_bg))
                    .setProgressBarImage(new AutoRotateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_placeholder), 1000))
                    .build();
            ivPager.setHierarchy(hierarchy);
        }
        return v;
    }
}
