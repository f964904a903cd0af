/*
 * Shows a hashtag's media in a justified grid, with pull-to-refresh, load-more at the bottom of
 * the list and a follow button. Initialization wires up the views and listeners and sends the
 * first request. hasTagRequest queues a request for the current page, and its result reaches
 * successListener or errorListener, which update imageList, PAGE, isLoadMoreTrue and the progress
 * views. The follow button calls isFollowRequest; isFollowListener then flips isFollow, redraws
 * the button and broadcasts the change. Every request shares one Volley tag, so leaving the screen
 * cancels them together.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.mirerex.adapters.AlbumAdapter;
import com.mirerex.callbacklistner.ClickEventCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.greedolayout.GreedoLayoutManager;
import com.mirerex.greedolayout.GreedoSpacingItemDecoration;
import com.mirerex.models.CollectionMediaModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlbumActivity extends ExtendedToolbarActivity implements AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = "-AlbumActivity-";
    /**
     * Hashtag text from the launching intent; responses whose hashtag name differs from it,
     * ignoring case, add nothing, and setData replaces it with the server's spelling.
     */
    private String _strHastag;
    AlbumAdapter albumAdapter;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Numeric id from the intent, 0 when absent; it is sent with every media request and in the
     * follow broadcast.
     */
    private int hashTagId;
    private String hashTagName;
    /**
     * String form of the server's hashtag id, set only from a matching response and null until one
     * arrives; the follow request sends this value.
     */
    private String hastagId;
    /**
     * 1 means followed; isFollow() and the click handler treat any other value as not followed.
     */
    private int isFollow;
    /**
     * Gate for load-more: it is cleared when a page request starts and when every record is
     * loaded, and set again after a successful page or a failed load-more.
     */
    private boolean isLoadMoreTrue;
    private boolean isPullToRefresh;
    private SimpleDraweeView ivCover;
    private RecyclerView mRecyclerView;
    /**
     * List position passed by the launching screen, echoed back in the follow broadcast.
     */
    private int position;
    private SharedPreferences pref;
    ProgressBar progressLoadMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvFollow;
    private String userId;
    private String userName;
    String volley_req_tag = "album_hastag_req_tag";
    ArrayList<CollectionMediaModel.Media> imageList = new ArrayList<>();
    /**
     * Total reported by the server; load-more stops once imageList reaches it.
     */
    private int TOTAL_RECORDS = 0;
    /**
     * 1-based page number: onBottom raises it before a load-more, errorListener lowers it after a
     * failed load-more, and refresh and retry reset it to 1.
     */
    private int PAGE = 1;
    /**
     * Opens the feed screen at the tapped item and passes the hashtag, its id and the current
     * PAGE.
     */
    ClickEventCallbackListener callbackListener = new ClickEventCallbackListener() {
        @Override
        public void ClickEvent(int position) {
            Intent intent = new Intent(AlbumActivity.this, UserFeedActivity.class);
            intent.putExtra("Strhastag", AlbumActivity.this.hashTagName);
            intent.putExtra("extra_hashtag_id", AlbumActivity.this.hashTagId);
            intent.putExtra("Position", position);
            intent.putExtra("PageCount", AlbumActivity.this.PAGE);
            intent.putExtra("IsAlbum", true);
            Log.e("@@@@@@", "onClick: position" + position);
            AlbumActivity.this.startActivity(intent);
            AnalyticsData.analyticsExposureDetail(AlbumActivity.this, AlbumActivity.this._strHastag, AnalyticsData.ALBUM_SCREEN);
        }
    };
    /**
     * Action on the offline snackbar: with a connection it reloads from page 1 behind the
     * full-screen progress bar; without one it shows the same snackbar again, so the user can
     * retry as often as needed.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (AlbumActivity.this.IsInternetConnected(AlbumActivity.this)) {
                AlbumActivity.this.setDefaultValues();
                AlbumActivity.this.showProgressbar();
                // Clears the flag that setDefaultValues just set, so the success handler hides the
                // full-screen bar this time.
                AlbumActivity.this.isPullToRefresh = false;
                AlbumActivity.this.hasTagRequest();
                return;
            }
            AlbumActivity.this.showActionSnackBar(AlbumActivity.this, AlbumActivity.this.getResources().getString(R.string.str_msg_internet_error), AlbumActivity.this.retryCallbackListener);
        }
    };
    /**
     * Handles a media page; any response that is not a CollectionMediaModel is ignored.
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof CollectionMediaModel) {
                CollectionMediaModel hasTagModel = (CollectionMediaModel) response;
                int STATUS = hasTagModel.getStatus();
                String MESSAGE = hasTagModel.getMessage();
                // Read from every response before its status is checked.
                AlbumActivity.this.TOTAL_RECORDS = hasTagModel.getData().getTotalRecords();
                if (STATUS == 200) {
                    // A refresh clears the old items only when its response arrives, so they stay
                    // visible until then; a load-more response is appended to the list instead.
                    if (AlbumActivity.this.swipeRefreshLayout.isRefreshing()) {
                        AlbumActivity.this.swipeRefreshLayout.setRefreshing(false);
                        AlbumActivity.this.imageList.clear();
                    }
                    if (hasTagModel.getData().getMediaInfo() != null) {
                        AlbumActivity.this.hashTagName = hasTagModel.getData().getMediaInfo().getHastagName();
                        // A page whose hashtag name differs, ignoring case, adds no items and does
                        // not change the cover or the follow state.
                        if (AlbumActivity.this._strHastag.equalsIgnoreCase(hasTagModel.getData().getMediaInfo().getHastagName())) {
                            AlbumActivity.this.imageList.addAll(hasTagModel.getData().getMediaInfo().getMedia());
                            AlbumActivity.this.hastagId = "" + hasTagModel.getData().getMediaInfo().getHashtagId();
                            AlbumActivity.this.isFollow = hasTagModel.getData().getMediaInfo().getIsFollow();
                            Log.e(AlbumActivity.TAG, "onResponse: hastagId=" + AlbumActivity.this.hastagId);
                            // Uses the first item's thumb as the cover, when there is one.
                            if (!AlbumActivity.this.imageList.isEmpty()) {
                                AlbumActivity.this.setData(hasTagModel, AlbumActivity.this.imageList.get(0).getThumb());
                            }
                        }
                    }
                    AlbumActivity.this.isLoadMoreTrue = true;
                    AlbumActivity.this.progressLoadMore.setVisibility(View.GONE);
                    // Example: with 45 records in total, once the pages bring the list to 45, 45
                    // >= 45 turns load-more off.
                    if (AlbumActivity.this.imageList.size() >= AlbumActivity.this.TOTAL_RECORDS) {
                        AlbumActivity.this.isLoadMoreTrue = false;
                    }
                    AlbumActivity.this.albumAdapter.notifyDataSetChanged();
                    AlbumActivity.this.albumAdapter.calculateImageAspectRatios();
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(AlbumActivity.this, MESSAGE);
                } else if (AlbumActivity.this.imageList.size() > 0) {
                    AlbumActivity.this.progressLoadMore.setVisibility(View.GONE);
                    AlbumActivity.this.showSnackBar(AlbumActivity.this, MESSAGE);
                }
                if (AlbumActivity.this.swipeRefreshLayout.isRefreshing()) {
                    AlbumActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
                // After a refresh isPullToRefresh stays true, so this hide is skipped;
                // setDefaultValues has already hidden it. A retry shows the bar again and clears
                // the flag.
                if (!AlbumActivity.this.isPullToRefresh) {
                    AlbumActivity.this.hideProgressbar();
                }
            }
        }
    };
    /**
     * Shared by media and follow requests, so it hides both the full-screen bar and the follow
     * dialog.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(AlbumActivity.TAG, "onErrorResponse: error=" + error.toString());
                if (AlbumActivity.this.swipeRefreshLayout.isRefreshing()) {
                    AlbumActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
                // A failed load-more hides its footer, steps PAGE back and re-arms load-more.
                if (AlbumActivity.this.progressLoadMore.getVisibility() == View.VISIBLE) {
                    AlbumActivity.this.progressLoadMore.setVisibility(View.GONE);
                    AlbumActivity.this.PAGE--;
                    AlbumActivity.this.isLoadMoreTrue = true;
                }
                AlbumActivity.this.hideProgressbar();
                AlbumActivity.this.hideProgressDialog();
                AlbumActivity.this.showSnackBar(AlbumActivity.this, AlbumActivity.this.getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
    /**
     * Parses the follow reply as JSON with status and message fields; the dialog is hidden first,
     * so a parse error, which is only printed, still leaves it hidden.
     */
    Response.Listener isFollowListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                AlbumActivity.this.hideProgressDialog();
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == 200) {
                    // The state is flipped locally rather than read from the reply, and only once
                    // items are loaded: for example isFollow 1 becomes 0 and the button shows
                    // Follow.
                    if (AlbumActivity.this.imageList.size() > 0) {
                        if (AlbumActivity.this.isFollow == 1) {
                            AlbumActivity.this.isFollow = 0;
                        } else {
                            AlbumActivity.this.isFollow = 1;
                        }
                        AlbumActivity.this.isFollow(AlbumActivity.this.isFollow);
                        // Tells other screens that the item at the launch position, and which
                        // hashtag, changed its follow state.
                        Intent intent = new Intent("UpdateCollectionStatus");
                        intent.putExtra("Position", AlbumActivity.this.position);
                        intent.putExtra("extra_hashtag_id", AlbumActivity.this.hashTagId);
                        AlbumActivity.this.sendBroadcast(intent);
                    }
                    AlbumActivity.this.showSnackBar(AlbumActivity.this, MESSAGE);
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(AlbumActivity.this, MESSAGE);
                } else {
                    AlbumActivity.this.showSnackBar(AlbumActivity.this, MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is added to the window, so it comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(new ChangeBounds());
            getWindow().setSharedElementExitTransition(new ChangeBounds());
        }
        super.onCreate(savedInstanceState);
        Initialization();
    }

    /**
     * Runs after super.onCreate, so the layout's views can be found.
     */
    private void Initialization() {
        setNavigationHomeAsUp(false);
        this.pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        this.userId = "" + Utility.fetchIntSharePrefValue(this.pref, "UserId");
        this.userName = Utility.fetchSharePrefValue(this.pref, "UserName");
        this.mRecyclerView = (RecyclerView) findViewById(R.id.rc_universal);
        this.ivCover = (SimpleDraweeView) findViewById(R.id.iv_album_cover);
        this.tvFollow = (TextView) findViewById(R.id.tv_album_follow);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_album_toolbar);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        this.progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        int top_to_padding = (int) getResources().getDimension(R.dimen.pull_to_refresh_top_margine);
        this.swipeRefreshLayout.setProgressViewOffset(false, 0, top_to_padding);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/HELVETICA_MEDIUM.TTF");
        this.collapsingToolbar.setCollapsedTitleTypeface(tf);
        this.collapsingToolbar.setExpandedTitleTypeface(tf);
        // The adapter receives imageList itself; the listeners change that list in place and then
        // notify the adapter.
        this.albumAdapter = new AlbumAdapter(this, this.imageList, this.callbackListener);
        this.mRecyclerView.setAdapter(this.albumAdapter);
        GreedoLayoutManager layoutManager = new GreedoLayoutManager(this.albumAdapter);
        this.mRecyclerView.setLayoutManager(layoutManager);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // Caps row height at a third of the screen, for example 640 px on a 1920 px tall display.
        layoutManager.setMaxRowHeight(screenHeight / 3);
        int spacing = Utility.dpToPx(4.0f, this);
        this.mRecyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));
        this.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the opposite of the current state: 1 becomes 0, and any other value
                // becomes 1.
                AlbumActivity.this.isFollowRequest(AlbumActivity.this.hastagId, AlbumActivity.this.isFollow != 1 ? 1 : 0);
            }
        });
        // With no extras or an empty hashtag no request is sent and the grid stays empty; the
        // analytics call below still runs, possibly with a null hashtag.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.position = extras.getInt("Position", 0);
            this.hashTagId = extras.getInt("extra_hashtag_id", 0);
            this._strHastag = extras.getString("Strhastag");
            if (!TextUtils.isEmpty(this._strHastag)) {
                this.collapsingToolbar.setTitle(this._strHastag);
                if (IsInternetConnected(this)) {
                    showProgressbar();
                    hasTagRequest();
                } else {
                    showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), this.retryCallbackListener);
                }
            }
        }
        AnalyticsData.analyticsAlbum(this.userId, this.userName, this._strHastag);
        // A refresh restarts at page 1 but keeps the items until the response clears them;
        // offline, the spinner is stopped at once.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AlbumActivity.this.IsInternetConnected(AlbumActivity.this)) {
                    AlbumActivity.this.setDefaultValues();
                    AlbumActivity.this.hasTagRequest();
                    return;
                }
                AlbumActivity.this.showSnackBar(AlbumActivity.this, AlbumActivity.this.getResources().getString(R.string.str_msg_internet_error));
                AlbumActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
        this.mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                try {
                    if (AlbumActivity.this.IsInternetConnected(AlbumActivity.this)) {
                        if (AlbumActivity.this.isLoadMoreTrue) {
                            Log.d(AlbumActivity.TAG, "loading old data");
                            // Cleared before the request, so repeated bottom events send only one
                            // page request at a time.
                            AlbumActivity.this.isLoadMoreTrue = false;
                            // Advanced before the request; errorListener steps it back if the
                            // request fails.
                            AlbumActivity.this.PAGE++;
                            Log.e(AlbumActivity.TAG, "onScrolled: perPage=" + AlbumActivity.this.PAGE);
                            AlbumActivity.this.progressLoadMore.setVisibility(View.VISIBLE);
                            AlbumActivity.this.hasTagRequest();
                        }
                    } else {
                        AlbumActivity.this.showSnackBar(AlbumActivity.this, AlbumActivity.this.getResources().getString(R.string.str_msg_internet_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only while the app bar is fully expanded, that is at offset 0.
        this.swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    /**
     * Replaces the expected hashtag with the server's spelling, sets the title and the cover from
     * url, and stores any isFollow value other than 1 as 0 before redrawing the button.
     */
    private void setData(CollectionMediaModel tagDetailModel, String url) {
        this._strHastag = tagDetailModel.getData().getMediaInfo().getHastagName();
        this.collapsingToolbar.setTitle(tagDetailModel.getData().getMediaInfo().getHastagName());
        Uri uri = Uri.parse(url);
        this.ivCover.setImageURI(uri);
        if (tagDetailModel.getData().getMediaInfo().getIsFollow() == 1) {
            this.isFollow = 1;
        } else {
            this.isFollow = 0;
        }
        isFollow(this.isFollow);
    }

    /**
     * Shared by refresh and retry; it leaves imageList as it is, and the next successful response
     * clears the list only if the refresh spinner is still showing.
     */
    private void setDefaultValues() {
        this.PAGE = 1;
        hideProgressbar();
        this.isPullToRefresh = true;
    }

    private void hasTagRequest() {
        // Sends the current PAGE and hashTagId, plus the user id read fresh from preferences on
        // each call.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.hasTagMedia(this, this.successListener, this.errorListener, this.pref, this.PAGE, this.hashTagId, Utility.fetchIntSharePrefValue(this.pref, "UserId"));
        // Every request uses this tag so onDestroy and onBackPressed can cancel them together.
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, this.volley_req_tag);
    }

    private void isFollowRequest(String hastagId, int isFollow) {
        // The blocking dialog stays up until isFollowListener or errorListener hides it.
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isFollowHasTagRequest(this, this.isFollowListener, this.errorListener, this.pref, hastagId, isFollow);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, this.volley_req_tag);
    }

    /**
     * Makes the button visible and styles it: 1 shows Unfollow on the accent colour and logs a
     * follow event, so that event fires on every load of a followed tag as well as after a follow
     * tap; any other value shows Follow on green.
     */
    public void isFollow(int isFollow) {
        this.tvFollow.setVisibility(View.VISIBLE);
        if (isFollow == 1) {
            this.tvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_unfollow, 0, 0, 0);
            this.tvFollow.setText(getResources().getString(R.string.str_unfollow));
            this.tvFollow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            AnalyticsData.analyticsAlbumFollow(this.userId, this.userName, this._strHastag);
            return;
        }
        this.tvFollow.setBackgroundColor(ContextCompat.getColor(this, R.color.color_green));
        this.tvFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_follow, 0, 0, 0);
        this.tvFollow.setText(getResources().getString(R.string.str_follow));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimatorClass.disappearLeftAnimation(this);
        // Cancels every pending media and follow request through their shared tag.
        Volley.getInstance(this).getRequestQueue().cancelAll(this.volley_req_tag);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: MyProfileFragment");
        super.onPause();
        // Detached here and reattached in onResume, so offset changes are handled only while the
        // screen is in the foreground.
        this.appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled only here, so a load still pending when the screen pauses arrives after it, and
        // a refresh still spinning then replaces the list.
        Volley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this.volley_req_tag);
        // Stops a spinner that is still running when the screen is destroyed.
        if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
