/*
 * Shows recommended users in a three-column grid for the user id passed in the arguments. It loads
 * them page by page over Volley and appends each page to recommendedList, which the adapter reads
 * directly. onCreateView builds the grid and then takes one of three paths: it refreshes items
 * already held, resets paging and requests page 1, or shows an error when offline with nothing
 * loaded. The bottom-of-list listener asks for the next page only while isLoadMoreTrue is set. The
 * success callback re-arms that flag while fewer users are held than the server total, and the
 * error callback steps the page back. Tapping a user opens either the viewer's own profile or
 * another user's profile.
 */
package com.mirerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import com.mirerex.adapters.RecommendedAdapter;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.customviews.GridSpacingItemDecoration;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.RecommandedModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class RecommendedFragment extends BaseFragment {

    private static final String TAG = "-RecommendedFragment-";

    String volley_req_tag = "recommended_req_tag";
    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    List<RecommandedModel.RecommandedUsersUserInfo> recommendedList = new ArrayList<>();
    ProgressBar progressLoadMore;

    /**
     * Total number of users the server reports across all pages; it is compared with the list size
     * to decide whether paging continues.
     */
    int TOTAL_RECORDS = 0;
    /**
     * One-based number of the page sent with the next request; it is read when the request is
     * built.
     */
    private int PAGE = 1;
    private RecommendedAdapter recommendedAdapter;
    private SharedPreferences pref;
    private String userId;

    /**
     * isLoadMoreTrue starts false, so bottom events do nothing until a successful response arms
     * paging.
     */
    private boolean isLoadMoreTrue, isPullRefresh;

    VolleyNetworkRequest volleyNetworkRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: called");
        View v = inflater.inflate(R.layout.fragment_photos, container, false);

        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int itemWidth = displayMetrics.widthPixels;
        int itemHeight = displayMetrics.heightPixels;

        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_universal);
        progressLoadMore = v.findViewById(R.id.progress_load_more);

        // The column count of 3 must match the width division in the adapter argument and the
        // column count passed to the spacing decoration.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given a third of the screen width as its item size, e.g. 1080 px wide
        // gives 360 px per item.
        recommendedAdapter = new RecommendedAdapter(getActivity(), recommendedList, eventCallbackListener, (itemWidth / 3));
        mRecyclerView.setAdapter(recommendedAdapter);

        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                getResources().getDimensionPixelSize(R.dimen.item_space_photo_tab), true));

        userId = getArguments().getString("UserId");
        isPullRefresh = getArguments().getBoolean("PullToRefresh");

        /*check internet*/
        if (IsInternetConnected(getActivity())) {

            // recommendedList belongs to the fragment instance rather than the view. If the view
            // is rebuilt while the instance survives, loaded users are shown again without a new
            // request.
            if (recommendedList.size() > 0) {
                /*Remove simple progress bar*/
                hideSimpleProgressbar();

                recommendedAdapter.notifyDataSetChanged();

            } else {
                /*reset default value paging process*/
                setDefaultValue();

                /*Show progress bar*/
                showSimpleProgressbar();

                /*call network request*/
                recommendedRequest(userId);
            }

        } else {

            if (recommendedList.size() <= 0) {
                showErrorMessage(true);
            }

        }

        /*From Bottom of list*/
        OnRcvScrollListener onRcvScrollListener = new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {

                try {

                    // When offline, the gate and PAGE are left untouched, so a later bottom event
                    // with a connection still loads the next page.
                    if (IsInternetConnected(getActivity())) {
                        if (isLoadMoreTrue) {
                            Log.d(TAG, "loading old data");
                            // Clearing the gate before the request means scroll events that arrive
                            // while the page is loading cannot send another request.
                            isLoadMoreTrue = false;
                            // PAGE is incremented before the request; a failed request steps it
                            // back.
                            PAGE++;
                            Log.e(TAG, "onScrolled: perPage=" + PAGE);
                            progressLoadMore.setVisibility(View.VISIBLE);
                            recommendedRequest(userId);
                        }
                    } else {

                        showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, null);

        mRecyclerView.addOnScrollListener(onRcvScrollListener);

        return v;
    }

    /**
     * set default value for paging
     */
    private void setDefaultValue() {
        // Resets paging to the first page and empties the list; it is called only before the
        // initial request.
        PAGE = 1;
        recommendedList.clear();
    }

    /**
     * network call
     */
    private void recommendedRequest(String userId) {

        // The built request is kept in a field and carries the current PAGE, so PAGE must already
        // be advanced when this runs.
        volleyNetworkRequest = NetWorkCallRequest.recommendedRequest(getActivity(), successListener, errorListener, pref, PAGE, userId);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);

    }

    /**
     * onSucess listener(Callback)
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            if (response instanceof RecommandedModel) {

                RecommandedModel recommendedModel = (RecommandedModel) response;
                int STATUS = recommendedModel.getStatus();

                // The total is taken before the status is checked, so it is updated even when the
                // status is not 200.
                TOTAL_RECORDS = recommendedModel.getData().getTotalRecords();

                /*Remove simple progress bar*/
                hideSimpleProgressbar();

                if (STATUS == 200) {

                    if (isPullRefresh) {
                        isPullRefresh = false;
                    }

                    recommendedList.addAll(recommendedModel.getData().getRecommandedUsersUserInfo());
                    recommendedAdapter.notifyDataSetChanged();

                    // Paging is closed first and reopened only if more users remain. For example,
                    // with a total of 25, a list of 20 reopens it, while a list of 25 leaves it
                    // closed for good.
                    isLoadMoreTrue = false;
                    progressLoadMore.setVisibility(View.GONE);


                    if (recommendedList.size() < TOTAL_RECORDS) {
                        isLoadMoreTrue = true;

                    }

                }

                // This check runs whatever the status was, so an empty first response or a refused
                // first page both end in the no-data message.
                if (recommendedAdapter == null || recommendedAdapter.getItemCount() <= 0) {

                    /*if no data found*/

                    String noDataFound = getActivity().getResources().getString(R.string.str_msg_no_recommend_found);

                    showErrorMessage(noDataFound);
                }
            }
        }
    };

    /**
     * onError listener(Callback)
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {

                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideSimpleProgressbar();

                // A failed next page hides the footer, steps PAGE back and re-arms paging, so the
                // next scroll to the bottom asks for the same page again.
                if (PAGE > 1) {
                    PAGE--;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                }

                // The snackbar appears only while the fragment is visible, that is, added, not
                // hidden and with its view attached to a window.
                if (isVisible()) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
                }
            }
        }
    };
    /**
     * The position indexes recommendedList, the same list the adapter shows, so a tap maps to the
     * user drawn at that position.
     */
    ClickEventCallbackListener eventCallbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            Intent intent;
            // The tapped user's id is compared with the "UserId" stored in preferences. A match
            // opens MyProfileActivity and any other id opens UserProfileActivity; both receive the
            // id as the "UserId" extra.
            if (recommendedList.get(position).getUserId() == Utility.fetchIntSharePrefValue(pref, "UserId")) {
                intent = new Intent(getActivity(), MyProfileActivity.class);
                intent.putExtra("UserId", recommendedList.get(position).getUserId());
            } else {
                intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("UserId", recommendedList.get(position).getUserId());
            }
            startActivity(intent);
            // The transition animation is applied after startActivity so that it governs the
            // switch to the new screen.
            AnimatorClass.appearLeftAnimation(getActivity());
        }
    };

    @Override
    public void onPause() {

        Log.e(TAG, "onPause: RecommendedFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel all pending request when this fragment is destroyed; a pause lets them finish
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }

}
