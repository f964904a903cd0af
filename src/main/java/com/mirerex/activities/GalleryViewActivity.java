/*
 * Shows a full-screen swipeable pager of images passed in the "ZoomPagerImageList" extra, opening
 * at the "Position" extra. The close button and the back key both finish the activity with a
 * left-disappearing animation. toggleHideBar switches between immersive and normal system UI, and
 * hides or shows the close button along with it; fullscreen records the state only on API levels
 * 11 to 18.
 */
package com.mirerex.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mirerex.R;
import com.mirerex.adapters.GalleryPagerAdapter;
import com.mirerex.utils.AnimatorClass;

import java.util.ArrayList;

public class GalleryViewActivity extends AppCompatActivity {
    private static final String TAG = "GalleryViewActivity";
    private ViewPager vPager;
    private ImageView ivClose;
    private int selectedPosition;
    boolean fullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galleryview);
        Initialization();
    }

    private void Initialization() {
        vPager = (ViewPager) findViewById(R.id.vp_galleryview);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the list is null or empty, setData is skipped and the pager gets no adapter.
            ArrayList fullImagesDetailList = extras.getParcelableArrayList("ZoomPagerImageList");
            selectedPosition = extras.getInt("Position", 0);
            if (fullImagesDetailList != null && fullImagesDetailList.size() > 0) {
                setData(fullImagesDetailList);
            }
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryViewActivity.this.finish();
                AnimatorClass.disappearLeftAnimation(GalleryViewActivity.this);
            }
        });
    }

    private void setData(ArrayList<Object> fullImagesDetailList) {
        GalleryPagerAdapter mImageAdapter = new GalleryPagerAdapter(this,
                fullImagesDetailList);
        vPager.setAdapter(mImageAdapter);
        // Called after setAdapter so the index refers to the adapter's pages; the page listener
        // below only logs.
        vPager.setCurrentItem(selectedPosition);

        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "onPageScrolled: ");

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: ");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                Log.e(TAG, "onPageScrollStateChanged: ");
            }
        });
    }

    /**
     * Above API 18, each call XORs the immersive-sticky, fullscreen and hide-navigation bits, so
     * two calls restore the original flags. From API 11 to 18, fullscreen switches between
     * low-profile and visible. The close button is toggled on every API level.
     */
    public void toggleHideBar(int flags) {

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Sticky immersive mode, navigation bar and status bar are toggled together.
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
        // Runs after the default back handling so the exit animation replaces the default
        // transition.
        AnimatorClass.disappearLeftAnimation(GalleryViewActivity.this);
    }
}
