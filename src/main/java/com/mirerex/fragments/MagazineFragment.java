/*
 * Shows a paged list of magazines in a two-column staggered grid and fills it from a Volley
 * request whose parsed result goes to successListener or errorListener. The first page is
 * requested when the activity is created and the list is still empty. Pull-to-refresh and the
 * retry snackbar call setDefaultValues and then request page 1 again, and reaching the bottom of
 * the grid requests the next page. PAGE, TOTAL_RECORDS, isLoadMoreTrue, isPullToRefresh and
 * magazineDetailList are shared by these paths. The list object handed to the adapter is only
 * cleared and appended, never reassigned, so each change must be followed by notifyDataSetChanged.
 */
package com.mirerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.FeatureActivity;
import com.mirerex.adapters.MagazineAdapter;
import com.mirerex.callbacklistner.ContestCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.customviews.SpacesItemDecoration;
import com.mirerex.models.MagazineListModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagazineFragment extends BaseFragment
{
    private static final String TAG="--MagazineFragment--";
    /**
     * Every request this fragment queues carries this tag, which is what onDestroy cancels by.
     */
    String volley_req_tag = "magazine";
    /**
     * This is the same list object given to MagazineAdapter, and the click callback indexes into
     * it.
     */
    List<MagazineListModel.MagazinesInfo> magazineDetailList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences pref;
    StaggeredGridLayoutManager staggeredLayoutManager;
    MagazineAdapter magazineAdapter;
    /**
     * This is true while another page may be requested. It is cleared when a page request starts
     * and when the list has reached TOTAL_RECORDS.
     */
    private boolean isLoadMoreTrue;
    /**
     * PAGE is the 1-based page number sent as "page". TOTAL_RECORDS holds the total from the last
     * status-200 response.
     */
    private int TOTAL_RECORDS = 0, PAGE = 1;
    ProgressBar progressLoadMore;
    /**
     * This is true from a refresh or retry until its response or error arrives, and while it
     * holds, bottom-of-list loads are skipped.
     */
    private boolean isPullToRefresh;
    private TextView tvZone, tvTitle;
    private SimpleDraweeView ivMagazine;
    ContestCallbackListener eventCallbackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e(TAG, "onCreateView: Magazine Fragment");
        View v = inflater.inflate(R.layout.fragment_magazine, container, false);
        // These preferences are passed to the request builder and give the user id and name for
        // analytics on item clicks.
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_magazine);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        progressLoadMore = (ProgressBar) v.findViewById(R.id.progress_load_more);
        tvZone=(TextView)v.findViewById(R.id.tv_magazine_zone);
        tvTitle=(TextView)v.findViewById(R.id.tv_magazine_title);
        ivMagazine=(SimpleDraweeView)v.findViewById(R.id.iv_magazine);
        // The adapter reports a click with its item position, which is used as an index into
        // magazineDetailList; type is not read. Offline, only a snackbar is shown.
        eventCallbackListener = new ContestCallbackListener() {
            @Override
            public void Listener(int type, int position) {
                if (IsInternetConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(), FeatureActivity.class);
                    intent.putExtra("MagazineId", "" + magazineDetailList.get(position).getMagazineId());
                    startActivity(intent);
                    AnimatorClass.appearLeftAnimation(getActivity());
                    AnalyticsData.analyticsSelectedMagazine("" + Utility.fetchIntSharePrefValue(pref, "UserId"),
                            Utility.fetchSharePrefValue(pref, "UserName"), magazineDetailList.get(position).getTitle());
                } else
                    showSnackBar(getActivity(),getActivity().getResources().getString(R.string.str_msg_internet_error));
            }
        };

        // The click callback is created first so that the adapter receives it at construction
        // rather than a null.
        fillAdapter();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Offline, no request is made and setNoInternetView stops the refresh spinner.
                if (IsInternetConnected(getActivity()))
                {
                    // Resetting PAGE to 1 makes the success handler replace the list instead of
                    // appending to it.
                    setDefaultValues();
                    magazineRequest();
                }
                else
                    setNoInternetView();
            }
        });
        // OnBottomListener.onBottom is called by OnRcvScrollListener, which is also given the
        // refresh layout.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.STAGGERED_GRID,
                new OnBottomListener(){
                    @Override
                    public void onBottom()
                    {
                        try
                        {
                            //load the next page only when no pull-to-refresh is running
                            if (!isPullToRefresh)
                            {
                                //check internet connectivity
                                if (IsInternetConnected(getActivity()))
                                {
                                    //call web service for loading new list
                                    if (isLoadMoreTrue)
                                    {
                                        Log.d(TAG, "loading old data");
                                        // Closing the gate before the request keeps repeated
                                        // bottom events from asking for the same page while one is
                                        // in flight; success or error opens it again.
                                        isLoadMoreTrue = false;
                                        // PAGE moves forward before the request, and
                                        // magazineRequest sends whatever PAGE holds. A failed page
                                        // moves it back and reopens load-more.
                                        PAGE++;
                                        Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                        //show progress bar at bottom of the recycler view
                                        progressLoadMore.setVisibility(View.VISIBLE);
                                        magazineRequest();
                                    }
                                }
                                else
                                    showSnackBar(getActivity(),getResources().getString(R.string.str_msg_internet_error));
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception here is only logged, and scrolling goes on.
                            e.printStackTrace();
                        }
                    }
                },swipeRefreshLayout));

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // When the fragment keeps its list across a new view, no request is made and fillAdapter
        // rebinds the existing items.
        if (magazineDetailList == null || magazineDetailList.size() <= 0)
        {
            if (IsInternetConnected(getActivity()))
            {
                // The first load uses the full-screen progress bar rather than the swipe spinner,
                // so isPullToRefresh is false here.
                isPullToRefresh = false;
                showProgressbar(getActivity());
                magazineRequest();
            } else
                setNoInternetView();
        }
    }

    private void setDefaultValues()
    {
        isLoadMoreTrue = true;
        PAGE = 1;
        isPullToRefresh = true;
    }

    /**
     * A request always sends the current PAGE; for example, after two bottom loads from page 1,
     * "page" is "3".
     */
    private void magazineRequest()
    {
        //create map object for sending params
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("page", String.valueOf(PAGE));
        //build the network request for the magazine list
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.MagazineRequest(getActivity(),
                successListener, errorListener, pref, stringParam);
        //add request in queue
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    public void fillAdapter()
    {
        // The grid has two vertical columns whose items may differ in height.
        staggeredLayoutManager =new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredLayoutManager);
        magazineAdapter = new MagazineAdapter(getActivity(), magazineDetailList,eventCallbackListener);
        //add item decoration
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_space_magazine)));
        mRecyclerView.setAdapter(magazineAdapter);
        // Up to 20 off-screen item views are kept bound, so scrolling back does not rebind them.
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    //no internet msg
    private void setNoInternetView()
    {
        // With nothing on screen the full error view is shown; otherwise the items stay and a
        // snackbar offers a retry.
        if (magazineDetailList == null || magazineDetailList.size() <= 0)
            showErrorMessage(true);
        else
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        // No request was started, so the spinner is stopped here.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    //retry to get response
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener()
    {
        @Override
        public void Retry(boolean isretry)
        {
            // A retry restarts from page 1, the same as a pull-to-refresh.
            if (IsInternetConnected(getActivity()))
            {
                setDefaultValues();
                magazineRequest();
            } else setNoInternetView();
        }
    };

    //get success response from server of magazine list
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // A response of any other type changes nothing but still reaches the progress-bar
            // check below.
            if (response instanceof MagazineListModel) {
                MagazineListModel magazineModel = (MagazineListModel) response;
                int STATUS = magazineModel.getStatus();
                String MESSAGE = magazineModel.getMessage();
                if (STATUS == 200) {
                    TOTAL_RECORDS = magazineModel.getData().getTotalRecords();
                    hideErrorMessage();
                    // A refresh or retry resets PAGE to 1, so the first page that arrives replaces
                    // the list instead of adding to it; appending would show old items twice.
                    if (PAGE == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        isPullToRefresh = false;
                        magazineDetailList.clear();
                        magazineAdapter.notifyDataSetChanged();
                    }
                    magazineDetailList.addAll(magazineModel.getData().getMagazinesInfo());
                    magazineAdapter.notifyDataSetChanged();
                    //allow loading the next page until all records are loaded
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // For example, with TOTAL_RECORDS 25 and 10 items per page, pages 1 and 2
                    // leave 10 and 20 items and keep loading open; page 3 brings 25, which closes
                    // it.
                    if (magazineDetailList.size() >= TOTAL_RECORDS)
                        isLoadMoreTrue = false;
                } else if (STATUS == 401)
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                else {
                    progressLoadMore.setVisibility(View.GONE);
                    // The no-magazine message is shown only while the fragment is visible; the
                    // list keeps its items.
                    if (isVisible())
                        //show error message
                        showErrorMessage(getResources().getString(R.string.str_msg_no_magazine));
                }
                //hide refresh layout progress bar if visible
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    isPullToRefresh = false;
                }
            }
            //if not refreshing by pull then hide progress bar
            if (!isPullToRefresh)
                hideProgressbar();
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request ends the refresh and the load-more spinner; a failed next page
            // moves PAGE back and reopens load-more.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: MagazineFragment=" + error.toString());
                hideProgressbar();
                progressLoadMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isPullToRefresh = false;
                // For example, if page 3 fails, PAGE returns to 2 and the next bottom event asks
                // for page 3 again. A page-1 failure leaves PAGE and isLoadMoreTrue unchanged.
                if (PAGE > 1) {
                    PAGE--;
                    isLoadMoreTrue = true;
                }
            }
        }
    };

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: MagazineFragment");
        super.onPause();
        // This stops only the spinner; a request already queued can still deliver its result.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //clear all old request if any
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }
}
