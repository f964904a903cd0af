/*
 * Loads lightbox posts one page at a time through Volley and shows them in a justified-row grid
 * under a collapsing toolbar. initialization wires the views, starts the first request and
 * installs pull-to-refresh and scroll-to-bottom listeners, and each path ends in lightboxRequest,
 * which sends the shared PAGE counter. successListener appends each returned page to imageList,
 * clearing it first when a refresh spinner is showing, then sets the cover from the first item and
 * reopens paging until imageList holds TOTAL_RECORDS items. errorListener steps PAGE back when the
 * failed request was a next-page load, so scrolling can try it again.
 */
package com.mirerex.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.WatchOtherAdapter;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.greedolayout.GreedoLayoutManager;
import com.mirerex.greedolayout.GreedoSpacingItemDecoration;
import com.mirerex.models.WatchListModel;
import com.mirerex.models.WatchOtherPostInfo;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Shows the lightbox pictures in a paged grid with pull-to-refresh.
 *
 */
public class WatchOtherPicsActivity extends ExtendedToolbarActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Log tag; it is longer than Android's old tag limit, hence the LongLogTag suppressions.
     */
    private static final String TAG = "-WatchOtherPicsActivity-";
    /**
     * Attached to every page request in lightboxRequest and passed to cancelAll in onBackPressed
     * and onDestroy.
     */
    String volley_req_tag = "watchlater_pics";
    private RecyclerView mRecyclerView;

    private SimpleDraweeView ivCover;

    private TextView tvFollow;

    private CollapsingToolbarLayout collapsingToolbar;

    private SwipeRefreshLayout swipeRefreshLayout;

    private AppBarLayout appBarLayout;

    ProgressBar progressLoadMore;

    /**
     * Overwritten by every response; paging stops once imageList.size() reaches it, e.g. 45
     * reported and 45 items held.
     */
    private int TOTAL_RECORDS = 0;
    /**
     * One-based page number, sent as a string; onBottom raises it, setDefaultValues resets it to
     * 1, and a failed load-more lowers it again.
     */
    private int PAGE = 1;
    private String userId;
    private String userName;
    private int hashTagId, isFollow, position;
    private SharedPreferences pref;
    private String hastagId;
    private String hashTagName;
    /**
     * While true, successListener leaves the full-screen progress bar alone; setDefaultValues sets
     * it and Retry clears it.
     */
    private boolean isPullToRefresh;
    /**
     * Gate for onBottom: false until the first successful response, cleared when a page is
     * requested, reopened on success unless every record is loaded.
     */
    private boolean isLoadMoreTrue;
    WatchOtherAdapter albumAdapter;
    /**
     * Handed to the adapter; every change to it is followed by notifyDataSetChanged.
     */
    ArrayList<WatchOtherPostInfo> imageList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_later;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Shared-element transitions exist only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(new ChangeBounds());
            getWindow().setSharedElementExitTransition(new ChangeBounds());
        }
        super.onCreate(savedInstanceState);
        initialization();
    }

    private void initialization() {
        setNavigationHomeAsUp(false);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        userId = Utility.fetchIntSharePrefValue(pref, "UserId") + "";
        userName = Utility.fetchSharePrefValue(pref, "UserName");

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_universal);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_album_cover);
        tvFollow = (TextView) findViewById(R.id.tv_album_follow);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_album_toolbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);

        // Moves the refresh spinner's end position to this dimension, in pixels, instead of the
        // default.
        int top_to_padding = (int) (getResources().getDimension(R.dimen.pull_to_refresh_top_margine));
        swipeRefreshLayout.setProgressViewOffset(false, 0, top_to_padding);


        // set custom fonts
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/HelveticaNeueLTStd-BdCn.otf");
        collapsingToolbar.setCollapsedTitleTypeface(tf);
        collapsingToolbar.setExpandedTitleTypeface(tf);
        collapsingToolbar.setTitle("LIGHTBOX");

        albumAdapter = new WatchOtherAdapter(this, imageList);
        mRecyclerView.setAdapter(albumAdapter);

        // The layout manager is built from the adapter so it can size rows from the images;
        // calculateImageAspectRatios runs after each data change.
        GreedoLayoutManager layoutManager = new GreedoLayoutManager(albumAdapter);
        mRecyclerView.setLayoutManager(layoutManager);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Caps each row at a third of the screen height, e.g. 640 px on a 1920 px tall display.
        int maxRowHeight = metrics.heightPixels / 3;
        layoutManager.setMaxRowHeight(maxRowHeight);

        // A 4 dp gap, converted to pixels for the item decoration.
        int spacing = Utility.dpToPx(4, this);
        mRecyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));

        // When offline nothing is requested; the snackbar's action calls retryCallbackListener.
        if (IsInternetConnected(this)) {
            showProgressbar();
            lightboxRequest();
        } else {
            showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(WatchOtherPicsActivity.this)) {
                    // Resets to page 1; the spinner keeps turning until the response, and
                    // successListener uses that to clear the old list.
                    setDefaultValues();
                    lightboxRequest();
                } else {
                    showSnackBar(WatchOtherPicsActivity.this, getResources().getString(R.string
                            .str_msg_internet_error));
                    // No request was started, so the spinner is stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onBottom() {
                try {
                    if (IsInternetConnected(WatchOtherPicsActivity.this)) {
                        // Repeated onBottom calls while a page is loading fall through here, so
                        // the same page is not requested twice.
                        if (isLoadMoreTrue) {
                            Log.d(TAG, "loading old data");
                            isLoadMoreTrue = false;
                            // After the first page PAGE becomes 2, and so on.
                            PAGE = PAGE + 1;
                            Log.e(TAG, "onScrolled: perPage=" + PAGE);
                            // A visible load-more bar marks a next-page request in flight;
                            // errorListener checks it to decide whether to roll PAGE back.
                            progressLoadMore.setVisibility(View.VISIBLE);
                            lightboxRequest();
                        }
                    } else {
                        showSnackBar(WatchOtherPicsActivity.this, getResources().getString(R.string
                                .str_msg_internet_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null));

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Refresh is allowed only while the app bar is fully expanded (offset 0).
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    /*
    * show the given image url as the cover
    * */
    private void setData(WatchListModel watchListModel, String url) {
        Uri uri = Uri.parse(url);
        ivCover.setImageURI(uri);
    }


    /**
     * Snackbar action for offline failures; it resets paging, shows the full progress bar and
     * clears isPullToRefresh so the response hides that bar again.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(WatchOtherPicsActivity.this)) {
                setDefaultValues();
                showProgressbar();
                isPullToRefresh = false;
                lightboxRequest();
            } else {
                showActionSnackBar(WatchOtherPicsActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
            }
        }
    };

    /**
     * Resets paging for a full reload; isPullToRefresh stays true until a retry shows the progress
     * bar again.
     */
    private void setDefaultValues() {
        PAGE = 1;
        hideProgressbar();
        isPullToRefresh = true;
    }
    private void lightboxRequest() {
        // Requests are tagged so onDestroy and onBackPressed can cancel every pending page load in
        // one call.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.getListboxList(this, successListener, errorListener,pref,String.valueOf(PAGE));
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onResponse(Object response) {
            // Responses of any other type are ignored.
            if (response instanceof WatchListModel) {
                WatchListModel watchListModel = (WatchListModel) response;
                int STATUS = watchListModel.getStatus();
                String MESSAGE = watchListModel.getMessage();
                TOTAL_RECORDS = watchListModel.getData().getTotalRecords();
                if (STATUS == 200) {
                    // A spinning refresh means page 1 was asked for again, so the old items are
                    // dropped before appending; a load-more response appends without clearing.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        imageList.clear();
                    }
                    if(watchListModel.getData().getPostInfo() != null)
                    {
                        for (int i = 0; i < watchListModel.getData().getPostInfo().size(); i++) {
                            imageList.add(watchListModel.getData().getPostInfo().get(i));
                        }
                        if (!imageList.isEmpty()) {
                            // The cover is always the list's first item, so it changes only when
                            // page 1 is reloaded.
                            setData(watchListModel,imageList.get(0).getPostImage());
                        }
                    }

                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    // E.g. if 40 items are held and 45 are reported, paging stays open; at 45 it
                    // closes.
                    if (imageList.size() >= TOTAL_RECORDS)
                        isLoadMoreTrue = false;

                    albumAdapter.notifyDataSetChanged();
                    // Aspect ratios are recalculated after the notify so the layout manager sees
                    // the new items.
                    albumAdapter.calculateImageAspectRatios();

                } else if (STATUS == 401) {
                    // Status 401 opens the authentication dialog with the server's message.
                    Utility.showAuthDialog(WatchOtherPicsActivity.this, MESSAGE);
                } else {
                    // Other statuses show the server message only when items are already on
                    // screen; an empty list shows nothing.
                    if (imageList.size() > 0) {
                        progressLoadMore.setVisibility(View.GONE);
                        showSnackBar(WatchOtherPicsActivity.this, MESSAGE);
                    }
                }
                // Runs for every status, so no response leaves the spinner turning.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // The full-screen bar is hidden unless this load came from pull-to-refresh.
                if (!isPullToRefresh)
                    hideProgressbar();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // A failed next-page load rolls back, e.g. PAGE 3 to 2, and reopens the gate so
                // the next scroll to the bottom asks for the same page.
                if (progressLoadMore.getVisibility() == View.VISIBLE) {
                    progressLoadMore.setVisibility(View.GONE);
                    PAGE--;
                    isLoadMoreTrue = true;
                }
                hideProgressbar();
                hideProgressDialog();
                showSnackBar(WatchOtherPicsActivity.this, getResources().getString(R.string
                        .str_msg_server_error));

            }
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimatorClass.disappearLeftAnimation(this);
        // Drops any pending page requests when leaving by Back.
        Volley.getInstance(this).getRequestQueue().cancelAll(volley_req_tag);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onPause() {
        Log.e(TAG, "onPause: MyProfileFragment");
        super.onPause();
        // The offset listener is registered only while the activity is resumed; onResume adds it
        // back.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled only here, so a page asked for before a pause still arrives after it, and a
        // refresh still spinning then replaces the list.
        Volley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(volley_req_tag);
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }


}
