/*
 * Shows a paged feed of posts in a RecyclerView. The feed supports pull-to-refresh, loading more
 * on scroll, and per-post actions: likes, comments, sharing, flagging, and opening profiles or
 * hashtags. A floating button starts a new post from the camera or the gallery. onActivityCreated
 * sends the first page request, and exposureListener appends each answered page to the adapter.
 * onBottom, the swipe listener, the retry snackbar and a returned post advance or reset PAGE and
 * then call ExposureRequest again. PAGE, TOTAL_RECORDS, isLoadMoreTrue and isPullToRefresh are
 * shared state read and written by the scroll listener, the refresh paths and the request
 * callbacks. Likes and flags go out as separately tagged Volley requests with their own listeners.
 */
package com.mirerex.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.AlbumActivity;
import com.mirerex.activities.CommentActivity;
import com.mirerex.activities.CreatePostActivity;
import com.mirerex.activities.EnlightsActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.FeedAdapter;
import com.mirerex.appdialogs.ImageSelectionDialog;
import com.mirerex.appdialogs.PermissionDialog;
import com.mirerex.appdialogs.PostFlagDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.PostFlagCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.callbacklistner.SocialSharingCallBackListener;
import com.mirerex.callbacklistner.TabCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.ExposureModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.MediaCallback;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.ExposureContstant;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Paged feed of posts, optionally scoped by the "UserId" argument. Pages are requested by PAGE,
 * starting at 0. Paging stops once the list holds at least TOTAL_RECORDS items, which is set from
 * TOTAL_RECORD.
 */
public class ExposureFragment extends BaseFragment {

    /**
     * Request code used to open CreatePostActivity from either media listener. onActivityResult
     * reloads the feed from page 0 when this code comes back with RESULT_OK and non-null data.
     */
    public static final int REQUEST_CODE_POST = 500;
    private static final String TAG = "---ExposureFragment---";
    /**
     * Queue tags keep feed, like and flag requests in separate groups, so the feed group can be
     * cancelled on its own.
     */
    private String volley_req_tag = "exposure_request_tag";
    private String volley_isLike_req_tag = "isLike_tag";
    private String volley_flag_req_tag = "flag_tag";
    MediaHelper mediaHelper;
    SharedPreferences pref;
    SocialSharingCallBackListener sharingCallBackListener;
    TabCallbackListener tabCallbackListener;
    PermissionDialog permissionDialog;
    FloatingActionButton fabNewPost;
    ProgressBar progressLoadMore;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ImageSelectionDialog imageSelectionDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PostFlagDialog postFlagDialog;
    private RelativeLayout mFeedItemHeader;
    private FrameLayout flMain;
    private FeedAdapter mFeedAdapter;
    private int mHeaderHeight;
    private int mScreenWidth;
    /**
     * Set true by setDefaultValues and false after the initial and post-return loads.
     * exposureListener hides the progress bar only while it is false, because a pull already hid
     * it.
     */
    private boolean isPullToRefresh; // when swipe refresh is call
    /**
     * Starts false, so scrolling to the bottom requests nothing until the first page has been
     * answered.
     */
    private boolean isLoadMoreTrue = false;
    /**
     * Zero-based page index sent with every feed request. onBottom increments it, setDefaultValues
     * and onActivityResult reset it to 0, and exposureErrorListener steps it back after a failed
     * later page.
     */
    private int PAGE = 0;
    /**
     * Overwritten from each successful answer and 0 before the first one. It is only compared
     * against the adapter's list size.
     */
    private int TOTAL_RECORDS = 0;
    /**
     * Holds one row index, the most recently tapped like. isLikeListener and isLikeErrorListener
     * read it when the answer arrives, so they act on whichever row was tapped last.
     */
    private int isLikePosition = 0;
    /**
     * Read from the "UserId" argument in onCreateView and passed unchanged with every feed
     * request.
     */
    private String userId;
    /**
     * Gallery choice in the create-post dialog. On a successful pick the chosen file's path goes
     * to CreatePostActivity under "SelectedPhotos". The dialog is dismissed as soon as the pick
     * starts, not when the result returns.
     */
    View.OnClickListener clickListenerPost = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaHelper.takePictureFromGallery(null, new MediaCallback() {
                public void onResult(boolean status, File file, MediaHelper.Media mediaType, Object other) {
                    Log.e("######", "onResult: status=" + status);
                    if (status) {
                        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                        intent.putExtra("SelectedPhotos", file.getAbsolutePath());
                        startActivityForResult(intent, REQUEST_CODE_POST);
                    }
                }
            });
            imageSelectionDialog.dismiss();
        }
    };
    /**
     * Camera choice in the create-post dialog. It captures into a new file and, on success, opens
     * CreatePostActivity with that path just as the gallery choice does.
     */
    View.OnClickListener clickListenerCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            // The timestamp in milliseconds makes each capture's filename unique, for example
            // "Mirerex1700000000000.jpg".
            String filename = "Mirerex" + cal.getTimeInMillis() + ".jpg";
            // The target file lives under MediaHelper.IMAGE_STORAGE_DIR, and the path reported
            // back by the callback is the one passed on.
            String filepath = MediaHelper.IMAGE_STORAGE_DIR + File.separator + filename;
            File file = new File(filepath);
            mediaHelper.takePictureFromCamera(file, null, new MediaCallback() {
                public void onResult(boolean status, File file, MediaHelper.Media mediaType, Object other) {
                    if (status) {
                        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                        intent.putExtra("SelectedPhotos", file.getAbsolutePath());
                        startActivityForResult(intent, REQUEST_CODE_POST);
                    }
                }
            });
            imageSelectionDialog.dismiss();
        }
    };
    /**
     * OK button of the permanently-declined permission dialog. It closes the dialog and then sends
     * the user to this app's system settings page.
     */
    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            permissionDialog.dismiss();
            appDetailIntent();
        }
    };
    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            permissionDialog.dismiss();
        }
    };
    /**
     * Listens for the "CommentsCount" action registered in onCreateView. It reads the int extra of
     * the same name, defaulting to 0 when absent, and hands it to updateCommentCount as a row
     * position.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("CommentsCount", 0);
            mFeedAdapter.updateCommentCount(position);
        }
    };
    /**
     * Dispatches row events by comparing type, case-insensitively, against the ExposureContstant
     * values in order. Any type that matches none of them is treated as hashtag text tapped in a
     * post.
     */
    ExposurePostCallbackListener exposureCallbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int position, View view) {
            if (type.equalsIgnoreCase(ExposureContstant.ENLIGHTS)) {
                // A post with zero likes shows a snackbar instead of opening an empty likes list.
                if (mFeedAdapter.mFeedList.get(position).totalLike == 0) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_no_more_likes));
                } else {
                    Intent intent = new Intent(getActivity(), EnlightsActivity.class);
                    intent.putExtra("PostId", mFeedAdapter.mFeedList.get(position).postId);
                    intent.putExtra("LikesCount", mFeedAdapter.mFeedList.get(position).totalLike);
                    startActivity(intent);
                }
            } else if (type.equalsIgnoreCase(ExposureContstant.COMMENTS)) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("PostId", mFeedAdapter.mFeedList.get(position).postId);
                intent.putExtra("CommentCount", mFeedAdapter.mFeedList.get(position).totalComment);
                intent.putExtra("UserId", mFeedAdapter.mFeedList.get(position).userId);
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase(ExposureContstant.ISCOMMENT)) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("PostId", mFeedAdapter.mFeedList.get(position).postId);
                intent.putExtra("CommentCount", mFeedAdapter.mFeedList.get(position).totalComment);
                intent.putExtra("UserId", mFeedAdapter.mFeedList.get(position).userId);
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase(ExposureContstant.ISLIKE)) {
                // The row is stored before the request is sent, because the like listeners find
                // the row only through isLikePosition.
                isLikePosition = position;
                if (IsInternetConnected(getActivity())) {
                    // The row is put into its in-progress state first. isLikeListener later calls
                    // updateIsLike on success or failedToLike on failure for the same row.
                    mFeedAdapter.isLikeProgress(position);
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.togglePostLikeRequest(getActivity(), isLikeListener, isLikeErrorListener, pref, mFeedAdapter.mFeedList.get(position).postId);
                    Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                    // The analytics event is logged when the request is sent, using the count held
                    // at that moment, before the server confirms the toggle.
                    AnalyticsData.analyticsPostLike(getActivity(), mFeedAdapter.mFeedList.get(position).userId, mFeedAdapter.mFeedList.get(position).totalLike);
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (type.equalsIgnoreCase(ExposureContstant.FOLLOW_UNFOLLOW)) {
                if (TextUtils.isEmpty(mFeedAdapter.mFeedList.get(position).userId)) {

                }
            } else if (type.equalsIgnoreCase(ExposureContstant.ISSHARE)) {
                showPopup(getActivity(), view, position);
            } else if (type.equalsIgnoreCase(ExposureContstant.ISFLAG)) {
                // The post's userId is parsed as an int to compare with the logged-in user. A
                // user's own post gets a snackbar instead of the flag dialog.
                if (Utility.isLoggedUser(pref,Integer.parseInt(mFeedAdapter.mFeedList.get(position).userId))) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_cannot_flag));
                } else {
                    showPostFlagDialog(getActivity(), position);
                }
            } else if (type.equalsIgnoreCase(ExposureContstant.USER_PROFILE)) {
                if (IsInternetConnected(getActivity())) {
                    // The stored "UserId" preference is compared case-insensitively with the post
                    // owner. The user's own profile is reached by switching the host activity to
                    // tab 5 rather than by starting UserProfileActivity.
                    if (Utility.fetchSharePrefValue(pref, "UserId").equalsIgnoreCase(mFeedAdapter.mFeedList.get(position).userId)) {
                        tabCallbackListener.updateTab(5);
                    } else {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("UserId", mFeedAdapter.mFeedList.get(position).userId);
                        startActivity(intent);
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            } else {
                Log.e(TAG, "Listener: tag value=" + type);
                if (IsInternetConnected(getActivity())) {
                    // A row reported as RecyclerView.NO_POSITION (-1) is ignored without any
                    // message.
                    if (position != RecyclerView.NO_POSITION) {
                        // Only one leading '#' is removed. "#travel" becomes "travel", "a#b" is
                        // kept as is, and a lone "#" becomes empty and shows the invalid-hashtag
                        // snackbar.
                        if (type.contains("#")) {
                            if (type.startsWith("#")) {
                                type = type.substring(1);
                            }
                        }
                        if (!TextUtils.isEmpty(type)) {
                            Intent intent = new Intent(getActivity(), AlbumActivity.class);
                            intent.putExtra("Strhastag", type);
                            intent.putExtra("Position", position);
                            startActivity(intent);
                            // Call Analytics Method
                            AnalyticsData.analyticsMostHashTagCliked(getActivity(), type);
                        } else {
                            showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_invalid_hastag));
                        }
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }

            }
        }
    };
    /**
     * Called by PostFlagDialog with the chosen reason and row. The progress dialog shown here is
     * hidden by flagPostListener or flagPosteErrorListener.
     */
    PostFlagCallbackListener flagCallbackListener = new PostFlagCallbackListener() {
        @Override
        public void postFlagListener(String reason, int flagPosition) {
            if (IsInternetConnected(getActivity())) {
                showProgressDialog(getActivity());
                VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.flagPostRequest(getActivity(), flagPostListener, flagPosteErrorListener, pref, mFeedAdapter.mFeedList.get(flagPosition).postId, reason);
                Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_flag_req_tag);
                AnalyticsData.analyticsFlagPost(getActivity(),mFeedAdapter.mFeedList.get(flagPosition).userId,reason);
            } else {
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };
    /**
     * Action of the snackbar that setNoInternetView shows when posts are already listed. The
     * isretry value is not read.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(getActivity())) {
                setDefaultValues();
                // As on a pull, the shown posts are dropped when the fresh first page arrives.
                swipeRefreshLayout.setRefreshing(true);
                ExposureRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    /**
     * Both casts require the host activity to implement TabCallbackListener and
     * SocialSharingCallBackListener. Otherwise attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabCallbackListener = (TabCallbackListener) context;
        sharingCallBackListener = (SocialSharingCallBackListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exposure, container, false);
        Log.e(TAG, "onCreateView: Exposure Fragment ");
        // These preferences are passed to every request builder and are read for the logged-in
        // "UserId".
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        mediaHelper = new MediaHelper(this);
        flMain = (FrameLayout) v.findViewById(R.id.flMain);
        mFeedItemHeader = (RelativeLayout) v.findViewById(R.id.layout_header);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_exposure);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        progressLoadMore = (ProgressBar) v.findViewById(R.id.progress_load_more);
        fabNewPost = (FloatingActionButton) v.findViewById(R.id.fab_new_post);
        // getArguments() must be non-null here. A missing "UserId" key leaves userId null, and
        // that null goes into the requests.
        userId = getArguments().getString("UserId");


        // A pull only resets PAGE and sends page 0. The list is cleared later, in
        // exposureListener, while the spinner is still showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(getActivity())) {
                    setDefaultValues();
                    ExposureRequest();
                } else {
                    // Without a connection the spinner is stopped inside setNoInternetView, so the
                    // pull does not stay stuck.
                    setNoInternetView();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR, new OnBottomListener() {
            @Override
            public void onBottom() {
                // Any exception thrown while handling the bottom event is printed and otherwise
                // ignored.
                try {
                    if (IsInternetConnected(getActivity())) {
                        if (isLoadMoreTrue) {
                            Log.d(TAG, "loading old data");
                            isLoadMoreTrue = false;
                            // PAGE is advanced before the request. exposureErrorListener steps it
                            // back when the request fails.
                            PAGE++;
                            Log.e(TAG, "onScrolled: currentPage=" + PAGE);
                            progressLoadMore.setVisibility(View.VISIBLE);
                            ExposureRequest();
                        }
                    } else {
                        showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null));

        // The receiver is registered on the activity here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentsCount");
        getActivity().registerReceiver(receiver, filter);

        fabNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePermission();
            }
        });

        // On a fresh instance mHeaderHeight and mScreenWidth are 0, so this call waits for layout
        // before building the adapter.
        setupRecyclerView(exposureCallbackListener);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load shows the full progress bar and requests page 0.
        if (IsInternetConnected(getActivity())) {
            showProgressbar(getActivity());
            ExposureRequest();
            // Volley delivers answers on the main thread after this method returns, so
            // exposureListener sees false and hides the progress bar.
            isPullToRefresh = false;
        } else {
            setNoInternetView();
        }
    }

    /**
     * Asks for the storage permission group with request code 100. A grant opens the create-post
     * dialog, a denial shows a snackbar, and a permanent decline offers a dialog linking to app
     * settings.
     */
    private void storagePermission() {
        EasyPermissions.requestPermissions(getActivity(), new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                Log.d(TAG, "onPermissionsGranted:");
                ShowCreatePostDialog(getActivity());

            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                showSnackBar(getActivity(), "Permission denied");
            }

            @Override
            public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) {
                permissionDialog = new PermissionDialog(getActivity(), onOkClickListener, onCancelClickListener, getResources().getString(R.string.str_msg_permanent_location_permission_denied), getResources().getString(R.string.str_setting));
                permissionDialog.show();
            }
        }, getResources().getString(R.string.str_msg_photoes), 100, Manifest.permission_group.STORAGE);
    }

    private void ShowCreatePostDialog(Context ctx) {
        imageSelectionDialog = new ImageSelectionDialog(ctx, clickListenerCamera, clickListenerPost);
        imageSelectionDialog.show();
    }

    /**
     * Builds a "package:" URI from this app's package name, so the settings screen opens on this
     * app's detail page.
     */
    private void appDetailIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shared by the pull and retry paths. The full progress bar is hidden because the swipe
     * spinner shows instead. The list and TOTAL_RECORDS are left as they are until the answer
     * arrives.
     */
    private void setDefaultValues() {
        hideProgressbar();
        isPullToRefresh = true;
        PAGE = 0;
    }

    /**
     * With posts already listed, only a snackbar with a retry action appears. With an empty or
     * missing list, the full error view is shown instead. Either way, a running spinner is
     * stopped.
     */
    private void setNoInternetView() {
        if (mFeedAdapter != null && mFeedAdapter.mFeedList != null && mFeedAdapter.mFeedList.size() > 0) {
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showPostFlagDialog(Context ctx, int flagPosition) {
        postFlagDialog = new PostFlagDialog(ctx, flagCallbackListener, flagPosition);
        postFlagDialog.show();
    }

    /**
     * Offers the sharing menu for a row. Each choice only records an analytics event with the post
     * owner and network, and returning true marks the click as handled.
     */
    private void showPopup(Context context, View view, final int pos) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_facebook:
                        AnalyticsData.analyticsSharePost(getActivity(), mFeedAdapter.mFeedList.get(pos).userId, AnalyticsData.FACEBOOK);
                        break;
                    case R.id.action_twitter:
                        AnalyticsData.analyticsSharePost(getActivity(), mFeedAdapter.mFeedList.get(pos).userId, AnalyticsData.TWITTER);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds the adapter right away when the header height and width are known. Otherwise it waits
     * for a layout pass in which both are nonzero and removes its listener then, so the setup runs
     * once. Only that layout path also sets the item animator and the caches.
     */
    private void setupRecyclerView(ExposurePostCallbackListener exposureCallbackListener) {
        if (mHeaderHeight > 0 && mScreenWidth > 0) {
            mRecyclerView.setHasFixedSize(false);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mFeedAdapter = new FeedAdapter(getActivity(), exposureCallbackListener, mScreenWidth, mHeaderHeight);
            mRecyclerView.setAdapter(mFeedAdapter);
        } else {
            flMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The header height comes from the layout_header view and the width from
                    // flMain. FeedAdapter receives both so it can size its rows.
                    mHeaderHeight = mFeedItemHeader.getHeight();
                    mScreenWidth = flMain.getWidth();
                    if (mHeaderHeight > 0 && mScreenWidth > 0) {
                        Utility.removeOnGlobalLayoutListener(flMain, this);
                        //then setup recyclerview
                        mRecyclerView.setHasFixedSize(false);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mFeedAdapter = new FeedAdapter(getActivity(), exposureCallbackListener, mScreenWidth, mHeaderHeight);
                        mRecyclerView.setAdapter(mFeedAdapter);

                        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                        // Rows changed in place, such as like or comment updates, redraw without
                        // the cross-fade change animation.
                        itemAnimator.setSupportsChangeAnimations(false);
                        mRecyclerView.setItemAnimator(itemAnimator);

                        // Up to 20 off-screen rows are kept bound, so scrolling back does not
                        // rebind them.
                        mRecyclerView.setItemViewCacheSize(20);
                        mRecyclerView.setDrawingCacheEnabled(true);
                        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    }
                }
            });
        }
    }

    /**
     * Reads the current scrollY now and posts the scrollTo to run after pending layout work on the
     * view's queue.
     */
    public void reSetView() {
        final int y = mRecyclerView.getScrollY();
        mRecyclerView.post(new Runnable() {
            public void run() {
                mRecyclerView.scrollTo(0, y);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MediaHelper gets every result first, because camera and gallery results reach its
        // MediaCallback that way, which then starts CreatePostActivity.
        mediaHelper.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the static Activity constant (-1), reached here through the activity
        // instance.
        if (getActivity().RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_POST:
                    if (data != null) {

                        if (IsInternetConnected(getActivity())) {
                            showProgressbar(getActivity());
                            // Unlike a pull, this clears the list at once. setupRecyclerView then
                            // builds a new adapter immediately, since the dimensions are known by
                            // now, before page 0 is requested.
                            PAGE = 0;
                            mFeedAdapter.mFeedList.clear();
                            setupRecyclerView(exposureCallbackListener);
                            ExposureRequest();
                            isPullToRefresh = false;
                        } else {
                            setNoInternetView();
                        }

                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Answers arriving after the fragment is detached are dropped by the isAdded check.
     */
    Response.Listener exposureListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (isAdded()) {
                ExposureModel exposureModel = (ExposureModel) response;
                int STATUS = exposureModel.STATUS;
                String message = exposureModel.MESSAGE;
                // Only status 200 counts as a page. Any other status adds nothing.
                if (STATUS == 200) {
                    TOTAL_RECORDS = exposureModel.TOTAL_RECORD;
                    // A showing spinner is the only sign that this answer replaces the list.
                    // Initial, post-return and load-more answers come without it and are appended.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        mFeedAdapter.mFeedList.clear();
                    }
                    // This covers an answer that arrives before the layout pass built the adapter.
                    // It uses whatever dimensions are stored at that moment.
                    if (mFeedAdapter == null) {
                        mFeedAdapter = new FeedAdapter(getActivity(), exposureCallbackListener, mScreenWidth, mHeaderHeight);
                        mRecyclerView.setAdapter(mFeedAdapter);
                    }

                    // The new page is appended and the whole list is redrawn.
                    mFeedAdapter.addItems(exposureModel.exposureDetailModelList);
                    mFeedAdapter.notifyDataSetChanged();
                    // This re-arms load-more only after a page or a failed one. onBottom clears
                    // the flag before it requests, so one scroll to the bottom sends at most one
                    // request at a time.
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                    hideErrorMessage();
                    // TOTAL_RECORDS holds TOTAL_RECORD, so this compares the item count with the
                    // record total. For example, 40 items loaded against a total of 40 turns
                    // paging off, and onBottom then issues no further requests.
                    if (mFeedAdapter.mFeedList.size() >= TOTAL_RECORDS) {
                        isLoadMoreTrue = false;
                    }
                } else {
                    // After a non-200 answer isLoadMoreTrue stays false, so onBottom sends nothing
                    // until a pull or retry brings a 200. The empty-list message appears only when
                    // no posts are listed.
                    progressLoadMore.setVisibility(View.GONE);
                    if (mFeedAdapter.mFeedList.size() <= 0) {
                        showErrorMessage(getActivity().getResources().getString(R.string.str_msg_no_post_found));
                    }
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // After a pull the progress bar was already hidden by setDefaultValues.
                if (!isPullToRefresh) {
                    hideProgressbar();
                }
            }
        }
    };

    /**
     * Sends one feed request for the current PAGE and userId under volley_req_tag. Answers go to
     * exposureListener, failures to exposureErrorListener.
     */
    public void ExposureRequest() {
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.exposureRequest(getActivity(), exposureListener, exposureErrorListener, pref, PAGE, userId,0);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * A failure on page 0, from the first load or a refresh, leaves the list, PAGE and
     * isLoadMoreTrue unchanged. For example, a failed page 3 sets PAGE to 2, so the next bottom
     * scroll asks for page 3 again.
     */
    Response.ErrorListener exposureErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: ExposureFragment=" + error.toString());
                hideProgressbar();
                // A failed next page hides the footer, steps PAGE back and re-arms paging.
                if (PAGE > 0) {
                    PAGE--;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: ExposureFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(receiver);
        // Only feed requests are cancelled, at destroy, so a page or refresh that is loading while
        // the fragment pauses still comes. Like and flag requests keep running, and their
        // listeners still touch the adapter.
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The answer is read as JSON with "status" and "message" keys. If parsing fails the exception
     * is only printed, and neither adapter update runs.
     */
    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");

                if (STATUS == 200) {
                    mFeedAdapter.updateIsLike(isLikePosition);
                } else {
                    // A non-200 status shows the server's message and calls failedToLike for the
                    // stored row.
                    showSnackBar(getActivity(), MESSAGE);
                    mFeedAdapter.failedToLike(isLikePosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                // The adapter is updated even after detachment. Only the snackbar waits for
                // isAdded.
                mFeedAdapter.failedToLike(isLikePosition);
                if (isAdded())
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    /**
     * The server message is shown whatever the status. The progress dialog is hidden only if the
     * JSON parses, since a parse failure skips hideProgressDialog.
     */
    Response.Listener flagPostListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");

                if (STATUS == 200) {
                    showSnackBar(getActivity(), MESSAGE);
                } else {
                    showSnackBar(getActivity(), MESSAGE);
                }
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A failed flag request hides the progress dialog and shows the server error snackbar only
     * while the fragment is still added.
     */
    Response.ErrorListener flagPosteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                if (isAdded())
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
}
