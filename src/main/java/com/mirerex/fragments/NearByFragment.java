/*
 * Loads nearby users into a grid, page by page, after first telling the server where the device
 * is. When the view is created with a connection, it resets to page one, shows a progress bar and
 * calls locationRequest; both the location reply and its error go on to nearbyRequest, so the
 * first page follows either way. Each successful page reply appends to nearbyList, refreshes the
 * adapter and re-arms isLoadMoreTrue, which the scroll listener's onBottom clears before asking
 * for the next page, so scrolling starts no second page request while one is pending. All requests
 * share volley_req_tag, by which onPause cancels them.
 */
package com.mirerex.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.MyProfileActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.NearByAdapter;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.customviews.GridSpacingItemDecoration;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.NearByModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-column grid of the users near the signed-in one, paged by PAGE. The device's last known
 * location is sent first, so the server measures from where the user is now.
 */
public class NearByFragment extends BaseFragment {

    private static final String TAG = "-NearByFragment-";

    /**
     * Every request of this screen, location and pages alike, is queued under this tag so onPause
     * can cancel them together.
     */
    String volley_req_tag = "nearby_req_tag";
    RecyclerView mRecyclerView;
    ProgressBar progressLoadMore;
    List<NearByModel.NearByUserInfo> nearbyList = new ArrayList<>();
    private NearByAdapter nearByAdapter;
    private SharedPreferences pref;

    /**
     * Server total from the latest successful reply; compared with the list size to decide whether
     * another page exists.
     */
    int TOTAL_RECORDS = 0;
    private int PAGE = 1;
    /**
     * False until the first successful reply, so onBottom requests nothing before page one has
     * arrived.
     */
    private boolean isLoadMoreTrue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photos, container, false);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        // A third of the screen width is passed to the adapter as the cell size, e.g. a 1080 px
        // screen gives 360 px per column.
        int itemWidth = getResources().getDisplayMetrics().widthPixels;
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_universal);
        progressLoadMore = v.findViewById(R.id.progress_load_more);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        nearByAdapter = new NearByAdapter(getActivity(), nearbyList, eventCallbackListener, (itemWidth / 3));
        mRecyclerView.setAdapter(nearByAdapter);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                getResources().getDimensionPixelSize(R.dimen.item_space_photo_tab), true));

        // The null swipe refresh layout means the listener toggles nothing here and only reports
        // reaching the bottom.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                // onBottom can fire on many scroll events in a row; without a connection each one
                // shows the snackbar again.
                if (IsInternetConnected(getActivity())) {
                    if (isLoadMoreTrue) {
                        isLoadMoreTrue = false;
                        // PAGE is raised before the call because nearbyRequest reads the field to
                        // build the request.
                        PAGE++;
                        Log.e(TAG, "onScrolled: perPage=" + PAGE);
                        progressLoadMore.setVisibility(View.VISIBLE);
                        nearbyRequest();
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            }
        }, null));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (IsInternetConnected(getActivity())) {
            // nearbyList is a fragment field and outlives a rebuilt view, so it is emptied here to
            // avoid appending page one to old rows.
            PAGE = 1;
            nearbyList.clear();
            showSimpleProgressbar();
            locationRequest();
        } else {
            showErrorMessage(true);
        }
    }

    /**
     * Sends the last known location, then loads the first page whatever the reply. Without a
     * location (none known, or no location permission) the page loads at once.
     */
    private void locationRequest() {
        Location location = lastKnownLocation();
        if (location == null) {
            nearbyRequest();
            return;
        }
        AnalyticsData.analyticsUserCurrentLocation(getActivity(), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));
        // The location reply is not used by this screen; its only job is to let the page request
        // follow it.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.locationRequest(getActivity(), locationListener, locationErrorListener, pref, location);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    private Location lastKnownLocation() {
        // Without the permission no location is sent; permission is not requested from here.
        if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, and the first one holding a cached fix wins, not the
        // most recent fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    Response.Listener locationListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            Log.e(TAG, "onResponse: location=" + response);
            nearbyRequest();
        }
    };

    /**
     * Failing to send the location still loads the grid, just measured from whatever location the
     * server already has.
     */
    Response.ErrorListener locationErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "onErrorResponse: location error=" + error);
            nearbyRequest();
        }
    };

    private void nearbyRequest() {
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.nearbyRequest(getActivity(), successListener, errorListener, pref, PAGE);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Replies of any other type are ignored.
            if (response instanceof NearByModel) {
                NearByModel nearByModel = (NearByModel) response;
                int STATUS = nearByModel.getStatus();
                // Both progress indicators are hidden whatever the status, covering the first load
                // and a load-more alike.
                hideSimpleProgressbar();
                progressLoadMore.setVisibility(View.GONE);
                // Example: with TOTAL_RECORDS 45 and 40 users shown, the flag stays true; once the
                // list reaches 45, 45 < 45 is false and paging stops.
                if (STATUS == 200) {
                    TOTAL_RECORDS = nearByModel.getData().getTotalRecords();
                    nearbyList.addAll(nearByModel.getData().getNearByUserInfo());
                    nearByAdapter.notifyDataSetChanged();
                    // Paging stays armed while fewer users than the server total are shown.
                    isLoadMoreTrue = nearbyList.size() < TOTAL_RECORDS;
                } else if (STATUS == 401) {
                    // Returning here keeps the empty-list message from appearing behind the auth
                    // dialog.
                    Utility.showAuthDialog(getActivity(), nearByModel.getMessage());
                    return;
                }
                // Reached for any status other than 401, including an empty 200 reply, whenever
                // the list is still empty.
                if (nearByAdapter.getItemCount() <= 0) {
                    showErrorMessage(false);
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored, leaving the progress indicators as they were.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideSimpleProgressbar();
                progressLoadMore.setVisibility(View.GONE);
                // The snackbar is shown only while the fragment is visible, since getActivity may
                // be gone otherwise.
                if (isVisible()) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
                }
            }
        }
    };

    ClickEventCallbackListener eventCallbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            // NO_POSITION while a layout pass is pending.
            if (position < 0) {
                return;
            }
            Intent intent;
            // Tapping the signed-in user's own cell opens their own profile screen instead of the
            // public one.
            if (nearbyList.get(position).getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                intent = new Intent(getActivity(), MyProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), UserProfileActivity.class);
            }
            // Both profile screens receive the tapped user's id under the same key.
            intent.putExtra("UserId", nearbyList.get(position).getUserId());
            startActivity(intent);
            AnimatorClass.appearLeftAnimation(getActivity());
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // cancel all pending request when this fragment is paused
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }
}
