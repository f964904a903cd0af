/*
 * Shows the signed-in user's own profile. It loads the user's details with a Volley request built
 * from the "UserId" stored in shared preferences, fills the header views, and then builds a
 * three-tab pager for that user. A load is started on first creation, by swipe-to-refresh and by
 * the "UpdateFollowerFollowingCOunt" broadcast, and each one calls myProfileRequest, whose result
 * arrives in successListener or errorListener. The fields profileData and isPullToRefresh carry
 * state between those callbacks. The receiver is registered in onCreateView and unregistered in
 * onDestroy, and the app-bar offset listener is added in onResume and removed in onPause.
 */
package com.mirerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.FollowersActivity;
import com.mirerex.activities.FollowingActivity;
import com.mirerex.activities.LoginActivity;
import com.mirerex.activities.SettingsActivity;
import com.mirerex.activities.UpdateProfileActivity;
import com.mirerex.activities.WatchOtherPicsActivity;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.models.UserDetailModel;
import com.mirerex.models.UserModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "-MyProfileFragment-";
    /**
     * Request codes that onActivityResult uses to tell a returning edit-profile screen from a
     * returning settings screen.
     */
    private static int REQUESTCODE_USERDETAIL = 100;
    private static int REQUESTCODE_SETTING = 101;
    private CoordinatorLayout coordinatorLayout;
    private SimpleDraweeView ivCover, ivProfile;
    TabLayout tabLayout;
    ViewPager viewPager;
    private SetFragmentAdapter mAdapter;
    private TextView tvName, tvDetail, tvFollowing, tvFollowers, tv_light_box;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutNoView;
    /**
     * Set to true by setDefaultValues, which has already hidden the progress bar; while it is
     * true, successListener skips its own hideProgressbar call.
     */
    private boolean isPullToRefresh;
    /**
     * Tag that myProfileRequest attaches to each request, so that onDestroy can cancel them by the
     * same tag.
     */
    String volley_req_tag = "myprofile_req_tag";
    /**
     * Stays null until a 200 response or an edit result arrives; successListener uses null to
     * choose between the full-screen error and a snackbar.
     */
    UserDetailModel profileData;
    private SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // This preferences file supplies the user id for the profile request and for the lightbox,
        // following and followers intents.
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_my_profile);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager_my_profile);
        ivCover = (SimpleDraweeView) v.findViewById(R.id.iv_profile_cover);
        ivProfile = (SimpleDraweeView) v.findViewById(R.id.iv_profile_photo);
        tvName = (TextView) v.findViewById(R.id.tv_profile_name);
        tvDetail = (TextView) v.findViewById(R.id.tv_profile_detail);
        tvFollowing = (TextView) v.findViewById(R.id.tv_profile_followings);
        tvFollowers = (TextView) v.findViewById(R.id.tv_profile_followers);
        tv_light_box = (TextView) v.findViewById(R.id.tv_light_box);
        layoutNoView = (LinearLayout) v.findViewById(R.id.layout_no_view);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.cordinateLayout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        v.findViewById(R.id.tv_profile_edit).setOnClickListener(this);
        v.findViewById(R.id.tv_profile_settings).setOnClickListener(this);
        v.findViewById(R.id.layout_following).setOnClickListener(this);
        v.findViewById(R.id.layout_followers).setOnClickListener(this);
        v.findViewById(R.id.tv_light_box).setOnClickListener(this);

        // Pull-to-refresh reloads the profile only when a connection is available; offline it
        // shows a snackbar and leaves the views as they are.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(getActivity())) {
                    setDefaultValues();
                    myProfileRequest();
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            }
        });

        // Lets another screen ask for a reload, for example after follower or following counts
        // change; the matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateFollowerFollowingCOunt");
        getActivity().registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load: the placeholder layout and the progress bar stay visible until
        // setProfileData or one of the listeners replaces them.
        if (IsInternetConnected(getActivity())) {
            layoutNoView.setVisibility(View.VISIBLE);
            showProgressbar(getActivity());
            myProfileRequest();
        } else {
            // With no connection the whole content area is hidden and only the error view is
            // shown.
            coordinatorLayout.setVisibility(View.GONE);
            showErrorMessage(true);
        }
    }

    private void myProfileRequest() {
        // The stored int id is turned into a String by concatenation, so an id of 42 is sent as
        // "42".
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.userDetailRequest(getActivity(), successListener, errorListener, pref,
                ""+Utility.fetchIntSharePrefValue(pref, "UserId"));
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * Called just before a reload that is not the initial one, so the full-screen progress bar is
     * hidden and the swipe spinner is the only loading indicator.
     */
    private void setDefaultValues() {
        hideProgressbar();
        isPullToRefresh = true;
    }

    public void setupViewpager(ViewPager viewPager, String userId) {
        // A fresh adapter is built on every call, so every successful load rebuilds all three
        // child fragments.
        mAdapter = new SetFragmentAdapter(getChildFragmentManager());
        mAdapter.clearPreviousFragments();
        // All three tabs get the same userId and a PullToRefresh flag of true in their arguments.
        RecommendedFragment recommendedFragment = new RecommendedFragment();
        Bundle recommendedBundle = new Bundle();
        recommendedBundle.putString("UserId", userId);
        recommendedBundle.putBoolean("PullToRefresh", true);
        recommendedFragment.setArguments(recommendedBundle);
        mAdapter.addFragment(recommendedFragment, getActivity().getResources().getString(R.string.str_profile_recommended));
        PhotosFragment photosFrag = new PhotosFragment();
        Bundle photosBundle = new Bundle();
        photosBundle.putString("UserId", userId);
        photosBundle.putBoolean("PullToRefresh", true);
        photosFrag.setArguments(photosBundle);
        mAdapter.addFragment(photosFrag, getActivity().getResources().getString(R.string.str_profile_photos));
        NearByFragment nearbyFrag = new NearByFragment();
        Bundle nearbyBundle = new Bundle();
        nearbyBundle.putString("UserId", userId);
        nearbyBundle.putBoolean("PullToRefresh", true);
        nearbyFrag.setArguments(nearbyBundle);
        mAdapter.addFragment(nearbyFrag, getActivity().getResources().getString(R.string.str_profile_nearby));
        viewPager.setAdapter(mAdapter);
        // Index 1 is the second fragment added, so the pager opens on the Photos tab.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_profile_edit :
                Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
                // Passes the current profileData, which is still null if no profile has loaded
                // yet.
                intent.putExtra("userProfile", profileData);
                startActivityForResult(intent, REQUESTCODE_USERDETAIL);
                AnimatorClass.appearLeftAnimation(getActivity());
                break;
            case R.id.tv_profile_settings :
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                // An OK result from settings makes onActivityResult send the user to the login
                // screen.
                startActivityForResult(settingsIntent, REQUESTCODE_SETTING);
                AnimatorClass.appearLeftAnimation(getActivity());
                break;
            case R.id.tv_light_box:
                if(IsInternetConnected(getActivity())) {
                    setDefaultValues();
                    Intent lightboxIntent = new Intent(getActivity(), WatchOtherPicsActivity.class);
                    // The signed-in user's id, so this, following and followers work before the
                    // profile has loaded.
                    lightboxIntent.putExtra("UserId", Utility.fetchIntSharePrefValue(pref, "UserId"));
                    lightboxIntent.putExtra("PullToRefresh", true);
                    startActivity(lightboxIntent);
                    AnimatorClass.appearLeftAnimation(getActivity());
                }else {
                    showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                }
                break;
            case R.id.layout_following :
                Intent followingIntent = new Intent(getActivity(), FollowingActivity.class);
                followingIntent.putExtra("UserId", Utility.fetchIntSharePrefValue(pref, "UserId"));
                startActivity(followingIntent);
                AnimatorClass.appearLeftAnimation(getActivity());
                break;
            case R.id.layout_followers :
                Intent followersIntent = new Intent(getActivity(), FollowersActivity.class);
                followersIntent.putExtra("UserId", Utility.fetchIntSharePrefValue(pref, "UserId"));
                startActivity(followersIntent);
                AnimatorClass.appearLeftAnimation(getActivity());
                break;

            default:
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Swipe-to-refresh is enabled only while the app bar is fully expanded (offset 0);
        // otherwise a pull while scrolling the content would start a reload.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as the user backing out, are ignored for both request codes.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == REQUESTCODE_USERDETAIL && data != null) {
                // The edited profile comes back in the result intent and is redrawn without a new
                // network request.
                profileData = data.getParcelableExtra("userProfile");
                setProfileData(profileData);
            }
            // Any OK result from settings finishes this activity and opens the login screen.
            if (requestCode == REQUESTCODE_SETTING) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    private void setProfileData(UserDetailModel profileData) {
        // A null or empty image URL leaves whatever image the view already shows.
        if(!TextUtils.isEmpty(profileData.pnUserimage)) {
            Uri profile = Uri.parse(profileData.pnUserimage);
            ivProfile.setImageURI(profile);
        }
        if(!TextUtils.isEmpty(profileData.pn_coverimage)) {
            Uri cover = Uri.parse(profileData.pn_coverimage);
            ivCover.setImageURI(cover);
        }
        tvName.setText(profileData.pnUserName);
        tvDetail.setText(profileData.pn_aboutme);
        tvFollowing.setText(String.valueOf(profileData.total_following));
        tvFollowers.setText(String.valueOf(profileData.total_follower));
        // setPagerView reads the profileData field, not this parameter, so callers assign the
        // field first; both shown callers do.
        setPagerView();
        layoutNoView.setVisibility(View.GONE);
    }

    private void setPagerView() {
        setupViewpager(viewPager, String.valueOf(profileData.pnUserid));
        tabLayout.setupWithViewPager(viewPager);
        // Tint the label of the third tab view inside the tab strip
        ViewGroup vgTab = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
        // A color state list is used so that the label's color still follows the tab's selected
        // state.
        for(int i=0; i<vgTab.getChildCount(); i++) {
            View v = vgTab.getChildAt(i);
            if(v instanceof TextView) {
                ((TextView) v).setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.color_nearby_selector));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so offset callbacks stop while the fragment is paused.
        appBarLayout.removeOnOffsetChangedListener(this);
        // Stops a running swipe spinner, so it is not still spinning when the fragment resumes.
        if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same path as pull-to-refresh: hide the progress bar, then request again, or show a
            // snackbar when offline.
            if (IsInternetConnected(getActivity())) {
                setDefaultValues();
                myProfileRequest();
            } else {
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
        // Cancelling by volley_req_tag drops an in-flight profile request, so its listeners do not
        // run once the fragment is gone.
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Only a UserModel response is handled; any other response type is dropped without
            // changing the UI.
            if(response instanceof UserModel) {
                UserModel userModel = (UserModel) response;
                int STATUS = userModel.STATUS;
                String MESSAGE = userModel.MESSAGE;
                // The content is shown and the error view hidden for every status, before the
                // status is checked.
                coordinatorLayout.setVisibility(View.VISIBLE);
                hideErrorMessage();
                // Status 200 carries the profile; 401 opens the auth dialog; any other status is
                // treated as a failure message.
                if (STATUS == 200) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        profileData = null;
                    }
                    profileData = userModel.UserDetailModel;
                    setProfileData(profileData);
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                } else {
                    // With nothing loaded yet, the full-screen error is shown; if an earlier
                    // profile is on screen, it stays and the message appears in a snackbar.
                    if(profileData == null) {
                        layoutNoView.setVisibility(View.VISIBLE);
                        showErrorMessage(false);
                    }else {
                        showSnackBar(getActivity(), MESSAGE);
                    }
                }
                // Stops the spinner on non-200 paths too, since only the 200 branch stops it
                // above.
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                // After a swipe or broadcast refresh the progress bar is already hidden, so this
                // call only matters for the initial load.
                if(!isPullToRefresh) hideProgressbar();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored entirely, so the spinner and progress bar stay as they are.
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                showSnackBar(getActivity(), getResources().getString(R.string.str_msg_server_error));
                // Hides the progress bar whatever started the request, so a failed initial load
                // does not leave it spinning.
                hideProgressbar();
            }
        }
    };
}
