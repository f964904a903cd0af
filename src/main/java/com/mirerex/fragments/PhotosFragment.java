package com.mirerex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.mirerex.adapters.UserPhotosAdapter;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.greedolayout.GreedoLayoutManager;
import com.mirerex.greedolayout.GreedoSpacingItemDecoration;
import com.mirerex.models.PhotosDetailModel;
import com.mirerex.models.PhotosModel;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;

/**
 * Paged grid of a user's photos. Pages are fetched one at a time as the list reaches its bottom,
 * and each successful page is appended to totalPhotosList.
 */
public class PhotosFragment extends BaseFragment {

    private static final String TAG = "---PhotosFragment---";

    String volley_req_tag = "totalphtos_req_tag";

    /**
     * The adapter holds a reference to this list, so it is cleared and appended to in place and
     * never reassigned after the adapter is built.
     */
    ArrayList<PhotosDetailModel> totalPhotosList = new ArrayList<>();

    private UserPhotosAdapter photosAdapter;
    private SharedPreferences pref;
    private String userId;
    private RecyclerView mRecyclerView;
    ProgressBar progressLoadMore;

    /**
     * isLoadMoreTrue is a one-shot gate. onBottom clears it before requesting, and only the
     * response sets it again, so repeated bottom events cannot queue duplicate page requests.
     */
    private boolean isLoadMoreTrue, isPullRefresh;
    private int pageLimit = 10, currentPage = 1, perPage = pageLimit, totalRecords = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_photos, container, false);

        Log.e(TAG, "onCreateView: called");

        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        mRecyclerView = v.findViewById(R.id.rc_universal);
        progressLoadMore = v.findViewById(R.id.progress_load_more);

        // A fresh list on every view creation means the size check below is always zero here, so
        // each new view starts from page one.
        totalPhotosList = new ArrayList<>();
        photosAdapter = new UserPhotosAdapter(getActivity(), totalPhotosList);
        mRecyclerView.setAdapter(photosAdapter);

        GreedoLayoutManager layoutManager = new GreedoLayoutManager(photosAdapter);
        mRecyclerView.setLayoutManager(layoutManager);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Caps each justified row at one third of the screen height, e.g. 1920 px tall gives rows
        // of at most 640 px.
        layoutManager.setMaxRowHeight(metrics.heightPixels / 3);

        int spacing = Utility.dpToPx(4.0F, getActivity());

        mRecyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));

        userId = getArguments().getString("UserId");
        isPullRefresh = getArguments().getBoolean("PullToRefresh");

        /*From Bottom of list*/
        OnRcvScrollListener onRcvScrollListener = new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {

                try {
                    // If a request fails, the gate opens again with the page stepped back, so
                    // further scrolling retries the page.
                    if (isLoadMoreTrue) {
                        Log.d(TAG, "loading old data");
                        isLoadMoreTrue = false;
                        // The page number is incremented before the request and rolled back on
                        // error.
                        currentPage = currentPage + 1;
                        Log.e(TAG, "onScrolled: currentPage=" + currentPage);
                        Log.e(TAG, "onScrolled: perPage=" + perPage);
                        progressLoadMore.setVisibility(View.VISIBLE);

                        totalPhotosRequest(userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, null);

        mRecyclerView.addOnScrollListener(onRcvScrollListener);

        /*internet connection check*/
        if (IsInternetConnected(getActivity())) {
            if (totalPhotosList.size() > 0) {
                /*Remove simple progress bar*/
                hideSimpleProgressbar();

                photosAdapter.notifyDataSetChanged();

            } else {
                /*reset default value paging process*/
                setDefaultValue();

                /*Show progress bar*/
                showSimpleProgressbar();

                /*call network request*/
                totalPhotosRequest(userId);
            }

        } else {

            if (totalPhotosList.size() <= 0) {
                showErrorMessage(true);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated() called: ");


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: called");
    }

    /**
     * set default value for paging
     */
    private void setDefaultValue() {
        pageLimit = 10;
        currentPage = 1;
        totalPhotosList.clear();
    }

    /**
     * network call
     */
    private void totalPhotosRequest(String userId) {

        // Sends whatever currentPage holds at call time, so the page must be advanced before this
        // call.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.totalPhotosRequest(getActivity(), successListener, errorListener, pref, userId, currentPage);
        // Tagging with volley_req_tag lets onDestroy cancel every request this fragment has in
        // flight.
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * onSucess listener(Callback)
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            if (response instanceof PhotosModel) {

                PhotosModel photosModel = (PhotosModel) response;
                int STATUS = photosModel.getStatus();

                /*Remove simple progress bar*/
                hideSimpleProgressbar();

                if (STATUS == 200) {
                    // totalRecords holds the total record count from the server, not a page count.
                    totalRecords = photosModel.getData().getTotalRecords();

                    // On a pull-to-refresh, existing items are cleared on the first successful
                    // response only, and the flag is then turned off.
                    if (isPullRefresh) {
                        totalPhotosList.clear();
                        isPullRefresh = false;
                    }

                    totalPhotosList.addAll(photosModel.getData().getMediaInfo());

                    // Aspect ratios must be recomputed for the new items before notifying, because
                    // the Greedo layout sizes rows from them.
                    photosAdapter.calculateImageAspectRatios();
                    photosAdapter.notifyDataSetChanged();

                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);

                    // Stops paging once the item count reaches the total.
                    if (totalPhotosList.size() >= totalRecords) {
                        isLoadMoreTrue = false;
                    }

                } else if (currentPage > 1) {
                    // A refused next page is undone as a failed one is.
                    currentPage--;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                }

                // This runs whatever the status, so a non-200 reply with an empty list also shows
                // the no-photos message.
                if (photosAdapter == null || photosAdapter.getItemCount() <= 0) {

                    /*if no data found*/

                    String noDataFound = getActivity().getResources().getString(R.string.str_msg_no_photos_found);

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
                hideSimpleProgressbar();

                // A failed next page hides the footer, steps the page back and opens the gate, so
                // the next bottom event asks for that page again.
                if (currentPage > 1) {
                    currentPage--;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                }

                Log.e(TAG, "onErrorResponse: error=" + error.toString());


                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public void onPause() {

        Log.e(TAG, "onPause: PhotosFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel all pending request when this fragment is destroyed
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }
}
