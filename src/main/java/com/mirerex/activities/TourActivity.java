package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.mirerex.R;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.viewpager.CirclePageIndicator;
import com.mirerex.viewpager.TourPagerAdapter;

import java.util.Arrays;

/**
 * Launcher: the four tour pages with ways to log in or create an account. A session stored in the
 * "Mirerex" preferences skips the tour and opens the dashboard.
 */
public class TourActivity extends ExtendedToolbarActivity implements View.OnClickListener {

    private SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        // Counted before the session check, so returning users are logged as app opens too.
        AnalyticsData.analyticsAppOpen();

        if (isLoggedIn()) {
            // Finishing keeps the tour off the back stack, and the return skips building the
            // pager.
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            return;
        }
        // First start: the key is asked for here too, as on the login screen, so that signing up
        // straight from the tour sends it.
        if (TextUtils.isEmpty(Utility.fetchSharePrefValue(pref, "KEY"))) {
            Utility.APIkeyRequest(pref, this);
            Utility.storeValueSharePref(pref, "KEY", "YOUR_API_KEY");
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_tour);
        viewPager.setAdapter(new TourPagerAdapter(getSupportFragmentManager(),
                Arrays.asList(getResources().getStringArray(R.array.tour_titles)),
                Arrays.asList(getResources().getStringArray(R.array.tour_details))));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator_tour);
        indicator.setViewPager(viewPager);

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_create_account).setOnClickListener(this);
    }

    /**
     * Any non-empty stored token counts as signed in; it is not checked with the server here.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(Utility.fetchSharePrefValue(pref, "ACCESS_TOKEN"));
    }

    @Override
    public void onClick(View v) {
        // Both are started for a result so the tour can close once they have opened the dashboard.
        if (v.getId() == R.id.tv_login) {
            // Both use request code 0; onActivityResult looks at neither the code nor the result.
            startActivityForResult(new Intent(this, LoginActivity.class), 0);
        } else {
            startActivityForResult(new Intent(this, SignUpActivity.class), 0);
        }
        // The transition applies to the activity just started.
        AnimatorClass.appearLeftAnimation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login finishes without a result after opening the dashboard, so the stored session is
        // what tells a finished login from backing out.
        if (isLoggedIn()) {
            finish();
        }
    }
}
