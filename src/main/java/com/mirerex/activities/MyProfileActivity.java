package com.mirerex.activities;

import android.os.Bundle;

import com.mirerex.R;
import com.mirerex.fragments.MyProfileFragment;
import com.mirerex.utils.AnimatorClass;

/**
 * The signed-in user's profile opened from a list outside the dashboard. Callers pass the user's
 * own "UserId"; MyProfileFragment loads the stored user itself.
 */
public class MyProfileActivity extends ExtendedToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationHomeAsUp();
        setTitle(getResources().getString(R.string.str_tab_profile));
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and replacing it again would create a second one and drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_my_profile, new MyProfileFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing, so this exit animation is the one shown.
        AnimatorClass.disappearLeftAnimation(this);
    }
}
