package com.mirerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.ContestDetailActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.ContestAdapter;
import com.mirerex.callbacklistner.ContestCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.ContestModel;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragments displays the List of Contest, that is fetched from the server.
 */
public class ContestFragment extends BaseFragment {

    /**
     * Shares its log tag text with the gallery fragment, so log filters on this tag match both
     * screens.
     */
    private static final String TAG = "-ContestFragment-";
    ContestCallbackListener eventCallbackListener;
    VolleyNetworkRequest volleyNetworkRequest;
    String volley_req_tag = "contest_req_tag";
    private RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressLoadMore;
    SharedPreferences pref;

    /**
     * Owned by this fragment and handed to the adapter by reference, so it must be mutated in
     * place (clear/addAll), never reassigned, or the adapter keeps showing the old list.
     */
    List<ContestModel.ContestsInfo> contestDetailList = new ArrayList<>();
    /**
     * isLoadMoreTrue gates paging so only one next-page request is in flight; it is reopened by a
     * successful response that still leaves records unfetched, or by a failed next page.
     */
    private boolean isLoadMoreTrue, isPullToRefresh;
    int TOTAL_RECORDS = 0;
    /**
     * One-based page number sent with each request; reset to 1 on refresh, advanced before each
     * load-more request and stepped back when that request fails.
     */
    private int PAGE = 1;
    private ContestAdapter contestAdapter;

    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            // A retry restarts from page 1 as a pull-to-refresh, so the old list is cleared when
            // the new first page arrives.
            if (IsInternetConnected(getActivity())) {
                setDefaultValues();
                contestRequest();
            } else
                setNoInternetView();
        }
    };

    /**
     * Listens for photo count updates and refreshes the contest item at the given position.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to position 0, which updates the first contest's count.
            int position = intent.getIntExtra("Position", 0);
            contestAdapter.updatePhotoCount(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View v = inflater.inflate(R.layout.fragment_contest, container, false);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        eventCallbackListener = new ContestCallbackListener() {
            @Override
            public void Listener(int type, int position) {
                if (type == ContestAdapter.NAME_CLICK) /*Redirect To User PROFILE*/ {
                    // Tapping one's own name as winner opens nothing; the profile screen is only
                    // for other users.
                    if (Utility.fetchIntSharePrefValue(pref, "UserId") != contestDetailList.get(position).getContestWinnerId()) {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("UserId", contestDetailList.get(position).getContestWinnerId());
                        startActivity(intent);
                    }
                } else if (contestDetailList.get(position).getRemainingDay() != -1 && TextUtils.isEmpty(contestDetailList.get(position).getContestWinnerName())) /*Redirect To Contest DETAIL*/ {
                    // Detail opens only for contests whose remaining-day value is not -1 and that
                    // have no winner name yet.
                    Intent intent = new Intent(getActivity(), ContestDetailActivity.class);
                    intent.putExtra("ContestDetail", contestDetailList.get(position));
                    intent.putExtra("Position", position);
                    startActivity(intent);
                    AnimatorClass.appearLeftAnimation(getActivity());
                }
            }
        };
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        progressLoadMore = (ProgressBar) v.findViewById(R.id.progress_load_more);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_universal);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        contestAdapter = new ContestAdapter(getActivity(), eventCallbackListener, contestDetailList);
        // Reads the declared layout width, which is a size constant such as MATCH_PARENT (-1)
        // rather than pixels before layout.
        int width = mRecyclerView.getLayoutParams().width;
        Log.e(TAG, "onCreateView: device recycle width=" + width);
        mRecyclerView.setAdapter(contestAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(getActivity())) {
                    setDefaultValues();
                    contestRequest();
                } else {
                    setNoInternetView();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
                    @Override
                    public void onBottom() {
                        try {
                            if (IsInternetConnected(getActivity())) {
                                if (isLoadMoreTrue) {
                                    Log.d(TAG, "loading old data");
                                    // Cleared before the request so repeated bottom events during
                                    // the same load do not skip pages.
                                    isLoadMoreTrue = false;
                                    ++PAGE;
                                    Log.e(TAG, "onScrolled: perPage=" + PAGE);
                                    progressLoadMore.setVisibility(View.VISIBLE);
                                    contestRequest();
                                }
                            } else {
                                showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, swipeRefreshLayout)

        );
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateContestPhotoCount");
        // Registered on the activity here and unregistered in onDestroy, so every created view
        // must be matched by a destroy or the receiver leaks.
        getActivity().registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e(TAG,"onViewCreated: Contest Fragment");
        super.onViewCreated(view, savedInstanceState);

        // Skips the initial fetch when the list survived a view recreation, since the field
        // outlives the view.
        if (contestDetailList == null || contestDetailList.size() <= 0) {
            if (IsInternetConnected(getActivity())) {
                isPullToRefresh = false;
                showProgressbar(getActivity());
                contestRequest();
            } else {
                setNoInternetView();
            }
        }
    }

    private void setNoInternetView() {
        // With data already shown, the error is a retry snackbar that keeps the list visible; with
        // nothing shown, the full error view replaces it.
        if (contestDetailList != null && contestDetailList.size() > 0) {
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    public void contestRequest() {
        // Tagged with volley_req_tag so onDestroy can cancel it; a cancelled request calls neither
        // listener.
        volleyNetworkRequest = NetWorkCallRequest.contestRequest(getActivity(), successListener, errorListener, pref, PAGE);
        com.mirerex.volley.Volley.getInstance(getActivity()).
                addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    private void setDefaultValues() {
        hideProgressbar();
        // Marks the load as a refresh so the success handler skips hiding the full-screen loader;
        // the first page it brings replaces the list.
        isPullToRefresh = true;
        PAGE = 1;
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof ContestModel) {
                ContestModel contestModel = (ContestModel) response;
                int STATUS = contestModel.getStatus();
                String MESSAGE = contestModel.getMessage();
                if (STATUS == 200) {
                    hideErrorMessage();
                    if (PAGE == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing on the first page is what makes a refresh or retry replace the
                        // list, while load-more pages append.
                        contestDetailList.clear();
                    }
                    TOTAL_RECORDS = contestModel.getData().getTotalRecords();
                    contestDetailList.addAll(contestModel.getData().getContestsInfo());
                    contestAdapter.notifyDataSetChanged();
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // For example, with 25 total records and 10 per page, the third page brings
                    // the size to 25 and paging stops; an empty page that leaves size below the
                    // total keeps paging open.
                    if (contestDetailList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else if (STATUS == 401) {
                    // A 401 leaves paging closed and the load-more spinner untouched.
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                } else {
                    progressLoadMore.setVisibility(View.GONE);
                    showErrorMessage(getResources().getString(R.string.str_msg_no_challenges));
                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            // The full screen loader is only used when not pulling to refresh
            if (!isPullToRefresh) {
                hideProgressbar();
            }
        }
    };


    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: ContestFragment=" + error.toString());
                // A failed load-more hides its spinner, steps PAGE back and reopens paging, so
                // the next bottom asks for the same page again.
                progressLoadMore.setVisibility(View.GONE);
                if (PAGE > 1) {
                    --PAGE;
                    isLoadMoreTrue = true;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                hideProgressbar();
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy:contestFragment ");
        super.onDestroy();
        // Uses the view that may already be detached; this assumes the activity is still attached
        // at this point.
        getActivity().unregisterReceiver(receiver);
        progressLoadMore.setVisibility(View.GONE);
        // Cancels pending requests so their callbacks do not run after the fragment is gone.
        com.mirerex.volley.Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: contestFragment");
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop: contestFragment");
        super.onStop();
    }
}
