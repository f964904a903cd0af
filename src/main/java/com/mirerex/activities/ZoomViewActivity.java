/*
 * Shows one image full screen in a zoomable Fresco view, with a close button that finishes the
 * activity using the slide-out animation. The image address comes from the "ZoomUrl" intent extra;
 * when it is empty, no controller or hierarchy is set. toggleHideBar flips the system bars and the
 * close button together.
 */
package com.mirerex.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mirerex.R;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.zoomview.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

/**
 * Needs the "ZoomUrl" extra in its launching intent to show anything.
 */
public class ZoomViewActivity extends AppCompatActivity {
    private static final String TAG = "-ZoomViewActivity-";
    private ZoomableDraweeView ivPhoto;
    private ImageView ivClose;
    private String url,thumb;
    boolean show = true;
    boolean fullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoomview);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setVisibility(View.VISIBLE);

        ivPhoto = (ZoomableDraweeView) findViewById(R.id.iv_zoomview);
        thumb = getIntent().getStringExtra("ZoomThumbUrl");
        url = getIntent().getStringExtra("ZoomUrl");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (!TextUtils.isEmpty(url)) {
            ivPhoto.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url)).build());

            // Scales the image, placeholder and failure drawable to fit the screen, and shows the
            // placeholder icon rotating once every 2000 ms while the image loads.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(ContextCompat.getDrawable(this, R.drawable.shape_placeholder_bg), ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage(ContextCompat.getDrawable(this, R.drawable.shape_placeholder_bg))
                    .setProgressBarImage(new AutoRotateDrawable(ContextCompat.getDrawable(this, R.drawable.ic_placeholder), 2000))
                    .build();
            ivPhoto.setHierarchy(hierarchy);

        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit animation is applied right after finish so it replaces the default
                // transition.
                finish();
                AnimatorClass.disappearLeftAnimation(ZoomViewActivity.this);
            }
        });
    }

    /**
     * Each call flips the bars and the close button, so two calls restore the starting state.
     */
    public void toggleHideBar(int hideBar) {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // On API 19 and later each flag is XORed, turning immersive fullscreen on if it was off
        // and off if it was on.
        if (Build.VERSION.SDK_INT > 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } else if (Build.VERSION.SDK_INT > 10) {
            if (!fullscreen) {
                fullscreen = true;
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                fullscreen = false;
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        if (ivClose.getVisibility() == View.VISIBLE) {
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the same slide-out animation as the close button.
        AnimatorClass.disappearLeftAnimation(this);
    }
}
