/*
 * Shows a paged feed of posts for the user id passed in the fragment arguments and turns taps on
 * its rows into navigation or network actions. Pages come from a Volley request built by
 * NetWorkCallRequest.exposureRequest; the success listener appends each page to HomeAdapter, or
 * replaces the list when PAGE is 1. Scrolling, pull to refresh, retry and a finished new post all
 * drive that same request, coordinated through the shared PAGE, isLoadMoreTrue and isPullToRefresh
 * fields. The adapter reports row taps as tagged callbacks, and exposureCallbackListener routes
 * each tag to an activity, a like or lightbox request, a flag dialog or a share popup. The host
 * activity must implement the tab and sharing callbacks, and the comment-count receiver registered
 * in onCreateView is unregistered in onDestroy.
 */
package com.mirerex.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.mirerex.adapters.HomeAdapter;
import com.mirerex.appdialogs.ImageSelectionDialog;
import com.mirerex.appdialogs.PermissionDialog;
import com.mirerex.appdialogs.PostFlagDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.PostFlagCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.callbacklistner.SocialSharingCallBackListener;
import com.mirerex.callbacklistner.TabCallbackListener;
import com.mirerex.customviews.EndlessRecyclerOnScrollListener;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.MediaCallback;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.ExposureContstant;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Unqualified helpers such as IsInternetConnected, showSnackBar, showProgressbar and
 * showErrorMessage are not declared here, so they come from BaseFragment or its ancestors.
 */
public class HomeFragment extends BaseFragment {
    /**
     * The class name is wrapped in dashes so its log lines stand out.
     */
    private static final String TAG = "---" + HomeFragment.class.getSimpleName() + "---";
    //Widgets
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressLoadMore;
    private FloatingActionButton mFabNewPost;
    private RelativeLayout mFeedItemHeader;
    private FrameLayout flMain;

    // Other
    private HomeAdapter mFeedAdapter;
    /**
     * This is the "Mirerex" private preferences file, opened in onCreateView. It is handed to
     * every request builder and to the Utility checks that compare a post's owner with the
     * logged-in user.
     */
    private SharedPreferences pref;
    /**
     * This listener is the host activity, cast in onAttach. It is used only to switch to tab 5
     * when a tapped profile belongs to the logged-in user.
     */
    private TabCallbackListener tabCallbackListener;
    private PostFlagDialog postFlagDialog;
    /**
     * MediaHelper is built around this fragment, and onActivityResult forwards every result to it
     * so that the camera and gallery callbacks can fire.
     */
    private MediaHelper mediaHelper;
    private ImageSelectionDialog imageSelectionDialog;
    private SocialSharingCallBackListener sharingCallBackListener;
    private PermissionDialog permissionDialog;
    /**
     * A reference is kept so that setDefaultValues and a failed next page can reset the listener's
     * own scroll state.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    //Request tag
    private final String volley_req_tag = "exposure_request_tag";
    /**
     * Like requests and lightbox requests share this tag, while flag requests and feed requests
     * each use their own.
     */
    private String volley_isLike_req_tag = "isLike_tag";
    private String volley_flag_req_tag = "flag_tag";
    /**
     * This is the request code for CreatePostActivity. A RESULT_OK with data for this code reloads
     * the feed from page 1.
     */
    public static final int REQUEST_CODE_POST = 500;

    /**
     * This flag gates load-more. It is cleared as soon as a next-page request starts, so further
     * scroll callbacks do nothing until a reply sets it from the server's next-page flag or a
     * failure re-arms it.
     */
    private boolean isLoadMoreTrue;
    /**
     * The flag is true after setDefaultValues, which has already hidden the full-screen progress
     * bar, so the success listener skips hiding it. The first load and the reload after a new post
     * set it to false.
     */
    private boolean isPullToRefresh;
    /**
     * This is the 1-based page sent with each feed request. Example: with pages 1 and 2 shown,
     * scrolling to the end raises it to 3; if that request fails it drops back to 2, and the next
     * scroll asks for 3 again.
     */
    private int PAGE = 1;
    private int userId;
    /**
     * This single field holds the row of the most recent like or lightbox tap. Replies do not
     * carry a position, so each reply acts on whatever row is stored here when it arrives.
     */
    private int isLikePosition = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity implements
        // TabCallbackListener and SocialSharingCallBackListener.
        tabCallbackListener = (TabCallbackListener) context;
        sharingCallBackListener = (SocialSharingCallBackListener) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mediaHelper = new MediaHelper(this);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        // Log the key hash of the app signature
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.mirerex",
                    PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA and written Base64-encoded to the debug
            // log. If the package lookup or the algorithm fails, the exception is swallowed and
            // view creation carries on without the log line.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
        // The arguments bundle must be present; if it lacks the "UserId" key, getInt yields 0. The
        // value is sent as a string with each feed request.
        userId = getArguments().getInt("UserId");

        //Initialize view references
        init(v);

        //Register the comment count receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentsCount");
        // Registration comes after init because onReceive uses mFeedAdapter, which init creates.
        // The receiver is registered on the activity and is removed in onDestroy.
        getActivity().registerReceiver(receiver, filter);

        //Reload the feed from the first page on pull to refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (IsInternetConnected(getActivity())) {
                    // setDefaultValues resets PAGE to 1, so the reply clears the old list and
                    // replaces it instead of appending to it.
                    setDefaultValues();
                    webCallExposureRequest();
                } else {
                    // Without a connection, setNoInternetView also stops the refresh spinner that
                    // the swipe started.
                    setNoInternetView();
                }
            }
        });
        mFabNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if we have read or write permission
                storagePermission(false, null, 0);
            }
        });

        return v;
    }

    //init
    private void init(View v) {
        flMain = (FrameLayout) v.findViewById(R.id.flMain);
        mFeedItemHeader = (RelativeLayout) v.findViewById(R.id.layout_header);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_exposure);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mProgressLoadMore = (ProgressBar) v.findViewById(R.id.progress_load_more);
        mFabNewPost = (FloatingActionButton) v.findViewById(R.id.fab_new_post);
        // The same layout manager is given to the endless scroll listener below, which reads it to
        // detect when the list nears its end.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        //set adapter
        mFeedAdapter = new HomeAdapter(getActivity(), exposureCallbackListener);
        mRecyclerView.setAdapter(mFeedAdapter);
        //Scroll listner
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The page to fetch comes from PAGE, not from current_page.
                if (IsInternetConnected(getActivity())) {
                    if (isLoadMoreTrue) {
                        Log.d(TAG, "loading old data");
                        // The gate is cleared before PAGE is raised, so repeated scroll events
                        // during the request cannot queue a second page or skip one.
                        isLoadMoreTrue = false;
                        PAGE++;
                        Log.e(TAG, "onScrolled: currentPage=" + PAGE);
                        // The bottom spinner is hidden again by the success listener and by the
                        // error listener.
                        mProgressLoadMore.setVisibility(View.VISIBLE);
                        webCallExposureRequest();
                    }
                } else {
                    // When offline, PAGE and the gate are left unchanged, so a later scroll with a
                    // connection can still load the next page.
                    showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                }
            }
        };
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Asks for both storage permissions through EasyPermissions with request code 100, using a
     * rationale string chosen by isShare. On a grant it opens either the share popup for the given
     * row or the image selection dialog. A denial shows a snackbar, and a permanent decline offers
     * a dialog that leads to the app's settings.
     */
    private void storagePermission(final boolean isShare, final View view, final int position) {
        String[] permission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        EasyPermissions.requestPermissions(getActivity(), new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                AppLog.d(TAG, "onPermissionsGranted:");
                if (isShare) {
                    showSharePopup(view, position);
                } else {
                    ShowCreatePostDialog(getActivity());
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                showSnackBar(getActivity(), "Permission denied");
            }

            @Override
            public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) {
                // The dialog is stored in a field because onOkClickListener and
                // onCancelClickListener dismiss it by that reference.
                permissionDialog = new PermissionDialog(getActivity(), onOkClickListener, onCancelClickListener,
                        getResources().getString(R.string.str_msg_permanent_denied_storage),
                        getResources().getString(R.string.str_setting));
                permissionDialog.show();
            }
        }, getResources().getString(isShare ? R.string.str_msg_share : R.string.str_msg_photoes), 100, permission);
    }

    //ShowDialog
    private void showSharePopup(View view, final int pos) {
        // The popup is anchored to the tapped view, and pos indexes the adapter's list. Returning
        // true marks the click as handled for either menu item.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_facebook:
                        // The second argument picks the network for the host: 1 for Facebook here
                        // and 2 for Twitter below. The analytics event records the post owner's
                        // id.
                        sharingCallBackListener.socialSharing(mFeedAdapter.mFeedList.get(pos), 1);
                        AnalyticsData.analyticsSharePost(getActivity(), mFeedAdapter.mFeedList.get(pos).getUserId() + "", AnalyticsData.FACEBOOK);
                        break;
                    case R.id.action_twitter:
                        sharingCallBackListener.socialSharing(mFeedAdapter.mFeedList.get(pos), 2);
                        AnalyticsData.analyticsSharePost(getActivity(), mFeedAdapter.mFeedList.get(pos).getUserId() + "", AnalyticsData.TWITTER);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void showPostFlagDialog(Context ctx, int flagPosition) {
        // The dialog passes flagPosition back, together with the chosen reason, through
        // flagCallbackListener.
        postFlagDialog = new PostFlagDialog(ctx, flagCallbackListener, flagPosition);
        postFlagDialog.show();
    }

    private void ShowCreatePostDialog(Context ctx) {
        // The dialog is stored so that the camera and gallery listeners can dismiss it once a
        // choice is made.
        imageSelectionDialog = new ImageSelectionDialog(ctx, clickListenerCamera, clickListenerPost);
        imageSelectionDialog.show();
    }

    // Comment count broadcast
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "CommentsCount" extra is read as a row position, defaulting to 0, and the
            // adapter updates that row's comment count.
            int position = intent.getIntExtra("CommentsCount", 0);
            mFeedAdapter.updateCommentCount(position);
        }
    };

    PostFlagCallbackListener flagCallbackListener = new PostFlagCallbackListener() {
        @Override
        public void postFlagListener(String reason, int flagPosition) {
            if (IsInternetConnected(getActivity())) {
                // The blocking progress dialog stays up until flagPostListener or
                // flagPosteErrorListener hides it.
                showProgressDialog(getActivity());
                // The post id is sent as a string, along with the reason the user picked in the
                // dialog.
                VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.flagPostRequest(getActivity(), flagPostListener, flagPosteErrorListener, pref, mFeedAdapter.mFeedList.get(flagPosition).getPostId() + "", reason);
                Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_flag_req_tag);
                AnalyticsData.analyticsFlagPost(getActivity(), mFeedAdapter.mFeedList.get(flagPosition).getUserId() + "", reason);
            } else {
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };

    ExposurePostCallbackListener exposureCallbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String tag, int position, View view) {
            // Tags are compared without regard to case against ExposureContstant values, in order.
            // Any tag that matches none of them falls through to the hashtag branch at the end.
            if (tag.equalsIgnoreCase(ExposureContstant.ENLIGHTS)) {
                // A post with zero likes shows a message instead of opening an empty likers
                // screen.
                if (mFeedAdapter.mFeedList.get(position).getTotalLikes() == 0) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_no_more_likes));
                } else {
                    //Navigate to Lights activity
                    Intent intent = new Intent(getActivity(), EnlightsActivity.class);
                    // PostId is sent as a String here but as the raw getPostId value to
                    // CommentActivity, so each receiver must read the matching type.
                    intent.putExtra("PostId", mFeedAdapter.mFeedList.get(position).getPostId() + "");
                    intent.putExtra("LikesCount", mFeedAdapter.mFeedList.get(position).getTotalLikes());
                    startActivity(intent);
                }
            } else if (tag.equalsIgnoreCase(ExposureContstant.COMMENTS)) {
                // The COMMENTS and ISCOMMENT tags open CommentActivity with the same four extras.
                Intent i = new Intent(getActivity(), CommentActivity.class);
                i.putExtra("PostId", mFeedAdapter.mFeedList.get(position).getPostId());
                i.putExtra("CommentCount", mFeedAdapter.mFeedList.get(position).getTotalComments());
                i.putExtra("UserId", mFeedAdapter.mFeedList.get(position).getUserId());
                i.putExtra("Position", position);
                startActivity(i);
            } else if (tag.equalsIgnoreCase(ExposureContstant.ISCOMMENT)) {
                Intent i = new Intent(getActivity(), CommentActivity.class);
                i.putExtra("PostId", mFeedAdapter.mFeedList.get(position).getPostId());
                i.putExtra("CommentCount", mFeedAdapter.mFeedList.get(position).getTotalComments());
                i.putExtra("UserId", mFeedAdapter.mFeedList.get(position).getUserId());
                i.putExtra("Position", position);
                startActivity(i);
            } else if (tag.equalsIgnoreCase(ExposureContstant.ISLIKE)) {
                // The position is stored before the connectivity check, so it is recorded even
                // when no request is sent.
                isLikePosition = position;
                if (IsInternetConnected(getActivity())) {
                    // The row is marked busy until isLikeListener or isLikeErrorListener settles
                    // it through isLikePosition.
                    mFeedAdapter.isLikeProgress(position);
                    // The requested state is the opposite of the current one: a liked post (1)
                    // sends 0 and an unliked post (0) sends 1. The local like state is changed
                    // only by updateIsLike on an OK reply.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isPostLikeRequest(getActivity(), isLikeListener, isLikeErrorListener, pref, mFeedAdapter.mFeedList.get(position).getPostId() + "", mFeedAdapter.mFeedList.get(position).getIsLike() == 0 ? 1 : 0);
                    Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                    // The like count is read before any reply arrives, so the analytics event gets
                    // the count from before the toggle.
                    AnalyticsData.analyticsPostLike(getActivity(), mFeedAdapter.mFeedList.get(position).getUserId() + "", mFeedAdapter.mFeedList.get(position).getTotalLikes());
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (tag.equalsIgnoreCase(ExposureContstant.FOLLOW_UNFOLLOW)) {
            } else if (tag.equalsIgnoreCase(ExposureContstant.ISSHARE)) {
                // Sharing goes through the storage permission request first, and the popup appears
                // only after a grant.
                storagePermission(true, view, position);

            } else if (tag.equalsIgnoreCase(ExposureContstant.ISFLAG)) {
                // A post owned by the logged-in user cannot be flagged, so a message is shown
                // instead of the dialog.
                if (Utility.isLoggedUser(pref, mFeedAdapter.mFeedList.get(position).getUserId()))
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_cannot_flag));
                else
                    showPostFlagDialog(getActivity(), position);
            } else if (tag.equalsIgnoreCase(ExposureContstant.IS_NOTI)) {
                // Shares isLikePosition with the like action; the reply only ends the row's
                // spinner and leaves the like state alone.
                isLikePosition = position;
                if (IsInternetConnected(getActivity())) {
                    mFeedAdapter.isLikeProgress(position);
                    mFeedAdapter.notifyDataSetChanged();
                    // The request sends the opposite of the current mark, read before the flip
                    // just below. Example: an is_lightbox value of 0 sends 1 and then sets the
                    // mark to 1.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addPostLight(getActivity(), lightboxListener, isLikeErrorListener, pref, mFeedAdapter.mFeedList.get(position).getPostId() + "", mFeedAdapter.mFeedList.get(position).getIs_lightbox() == 0 ? 1 : 0);
                    Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);
                    // This records the same like analytics event, with the post owner and the like
                    // count, as the like branch does.
                    AnalyticsData.analyticsPostLike(getActivity(), mFeedAdapter.mFeedList.get(position).getUserId() + "", mFeedAdapter.mFeedList.get(position).getTotalLikes());
                    if(mFeedAdapter.mFeedList.get(position).getIs_lightbox()==0){
                        mFeedAdapter.mFeedList.get(position).setIs_lightbox(1);
                    }else{
                        mFeedAdapter.mFeedList.get(position).setIs_lightbox(0);
                    }

                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (tag.equalsIgnoreCase(ExposureContstant.USER_PROFILE)) {
                if (IsInternetConnected(getActivity())) {
                    // The logged-in user's id is read from preferences. A tap on one's own post
                    // switches the host to tab 5 instead of opening another profile screen, and a
                    // connection is required in both cases.
                    if (Utility.fetchIntSharePrefValue(pref, "UserId") == mFeedAdapter.mFeedList.get(position).getUserId()) {
                        tabCallbackListener.updateTab(5);
                    } else {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("UserId", mFeedAdapter.mFeedList.get(position).getUserId());
                        startActivity(intent);
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }

            } else {
                // Any unmatched tag is treated as hashtag text and opens the album screen for it.
                AppLog.e(TAG, "Listener: tag value=" + tag);
                if (IsInternetConnected(getActivity())) {
                    // A position of -1 does nothing here.
                    if (position != -1) {
                        // Only a single leading '#' is removed: "#sunset" becomes "sunset", "a#b"
                        // stays as it is, and "#" becomes empty, which leads to the
                        // invalid-hashtag message.
                        if (tag.contains("#")) {
                            if (tag.startsWith("#")) {
                                tag = tag.substring(1);
                            }
                        }
                        if (!TextUtils.isEmpty(tag)) {
                            Intent intent = new Intent(getActivity(), AlbumActivity.class);
                            intent.putExtra("Strhastag", tag);
                            intent.putExtra("Position", position);
                            // For hashtag taps the adapter passes the hashtag's id as position, so
                            // this extra and the Position extra both carry that id.
                            intent.putExtra("extra_hashtag_id", position);
                            startActivity(intent);
                            // The analytics event gets the tag after the '#' has been stripped.
                            AnalyticsData.analyticsMostHashTagCliked(getActivity(), tag);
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

    //Volley Request
    Response.Listener flagPostListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // The reply is parsed as JSON with "status" and "message" fields, and the server's
                // message is shown whatever the status. A parse failure only prints the stack
                // trace.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == HttpURLConnection.HTTP_OK) {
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

    Response.ErrorListener flagPosteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A null error is ignored; otherwise the progress dialog from the flag request is
            // hidden and a generic server error is shown.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses the dialog, then opens this app's settings page so the user can grant
            // storage access by hand.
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

    private void appDetailIntent() {
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // This builds a "package:<this app's package>" URI, which the details-settings action uses
        // to pick the app.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    View.OnClickListener clickListenerCamera = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar cal = Calendar.getInstance();
            // The file name uses the current time in milliseconds; for example, 12345 gives
            // "Mirerex12345.jpg" under MediaHelper.IMAGE_STORAGE_DIR.
            String filename = "Mirerex" + cal.getTimeInMillis() + ".jpg";
            String filepath = MediaHelper.IMAGE_STORAGE_DIR + File.separator + filename;
            File file = new File(filepath);
            mediaHelper.takePictureFromCamera(file, null, new MediaCallback() {
                @Override
                public void onResult(boolean status, File file, MediaHelper.Media mediaType, Object object) {
                    // Only a successful capture opens CreatePostActivity with the photo path; its
                    // result returns under REQUEST_CODE_POST.
                    if (status) {
                        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                        intent.putExtra("SelectedPhotos", file.getAbsolutePath());
                        startActivityForResult(intent, REQUEST_CODE_POST);
                    }
                }
            });
            // The dialog is dismissed as soon as the capture starts, without waiting for the
            // callback.
            imageSelectionDialog.dismiss();
        }
    };

    View.OnClickListener clickListenerPost = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mediaHelper.takePictureFromGallery(null, new MediaCallback() {
                @Override
                public void onResult(boolean status, File file, MediaHelper.Media mediaType, Object object) {
                    // The gallery flow is handled the same way as the camera: a successful pick
                    // passes the chosen file's path to CreatePostActivity for a result.
                    AppLog.e("######", "onResult: status=" + status);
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (IsInternetConnected(getActivity())) {
            // The first load shows the full-screen progress bar. isPullToRefresh is set to false
            // after the request is queued but before the reply can run on the main thread, so the
            // success listener hides the bar.
            showProgressbar(getActivity());
            webCallExposureRequest();
            isPullToRefresh = false;
        } else {
            // When offline with an empty feed, this shows the full error view instead of a retry
            // snackbar.
            setNoInternetView();
        }
    }

    private void setNoInternetView() {
        // With posts already on screen, only a snackbar with a retry action appears, and the
        // existing feed stays visible.
        if (mFeedAdapter != null && mFeedAdapter.mFeedList != null && mFeedAdapter.mFeedList.size() > 0)
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        else
            showErrorMessage(true);
        // The refresh spinner is stopped here because no request will finish to stop it.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            // A retry repeats the pull-to-refresh path: reset to page 1, then request.
            if (IsInternetConnected(getActivity())) {
                setDefaultValues();
                webCallExposureRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    private void setDefaultValues() {
        // The list is not cleared here; the first-page reply clears it, so the old posts stay
        // visible until new ones arrive.
        endlessRecyclerOnScrollListener.reset();
        hideProgressbar();
        isPullToRefresh = true;
        PAGE = 1;
    }

    //Volley Request
    public void webCallExposureRequest() {
        // The request carries the current PAGE and userId as a string. Its reply reaches
        // exposureSuccessListener as an ExposureListModel, which that listener casts to.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.exposureRequest(getActivity(), exposureSuccessListener, exposureErrorListener, pref, PAGE, String.valueOf(userId), 0);
        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    Response.Listener exposureSuccessListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // A reply after the fragment is detached is dropped, since getActivity and the views
            // would no longer be usable.
            if (isAdded()) {
                ExposureListModel exposureModel = (ExposureListModel) response;
                int STATUS = exposureModel.getStatus();
                String MESSAGE = exposureModel.getMessage();
                if (STATUS == HttpURLConnection.HTTP_OK) {
                    // The server's next-page flag re-arms paging; a failed page re-arms it in the
                    // error listener, while a reply that never arrives leaves it false until a
                    // refresh.
                    isLoadMoreTrue = exposureModel.getData().isNextPage();
                    if (PAGE == 1) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A first-page reply (a refresh or a retry) replaces the list rather than
                        // appending, so the old items are cleared before the new page is added;
                        // without this the first page would be duplicated below the existing feed.
                        mFeedAdapter.mFeedList.clear();
                    }
                    if (mFeedAdapter == null) {
                        mFeedAdapter = new HomeAdapter(getActivity(), exposureCallbackListener);
                        mRecyclerView.setAdapter(mFeedAdapter);
                    }
                    // addItems receives only the posts from this reply; for PAGE above 1 they are
                    // appended after the existing posts.
                    mFeedAdapter.addItems(exposureModel.getData().getPostInfo());
                    mFeedAdapter.notifyDataSetChanged();
                    mProgressLoadMore.setVisibility(View.GONE);
                    hideErrorMessage();
                } else if (STATUS == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    mProgressLoadMore.setVisibility(View.GONE);
                    // A 401 status opens the auth dialog with the server's message.
                    Utility.showAuthDialog(getActivity(), MESSAGE);
                } else {
                    // For any other status only the spinner is hidden. The gate was cleared when
                    // the page was requested, so load-more stays off until a refresh, a retry or a
                    // new post resets things.
                    mProgressLoadMore.setVisibility(View.GONE);
                }
                // Any reply that leaves the list empty shows the no-posts message, including a
                // non-OK reply on an empty feed.
                if (mFeedAdapter.mFeedList == null || mFeedAdapter.mFeedList.size() <= 0) {
                    showErrorMessage(getActivity().getResources().getString(R.string.str_msg_no_post_found));
                }
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                // Loads started through setDefaultValues skip this, because the full-screen bar
                // was already hidden before their request.
                if (!isPullToRefresh)
                    hideProgressbar();
            }
        }
    };

    Response.ErrorListener exposureErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // As with a reply, a failure can arrive after the fragment is detached.
            if (error != null && isAdded()) {
                hideProgressbar();
                // A failed next page steps PAGE back and re-arms paging and the scroll listener,
                // so the next scroll to the end asks for it again.
                mProgressLoadMore.setVisibility(View.GONE);
                // Example: if page 3 fails, PAGE returns to 2 and the next load-more asks for page
                // 3 again. A failed first page leaves PAGE at 1.
                if (PAGE > 1) {
                    PAGE--;
                    isLoadMoreTrue = true;
                    endlessRecyclerOnScrollListener.reset();
                }
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                // The server-error snackbar appears for every failure, whether or not it was a
                // first page.
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };


    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // An OK reply applies the toggle to the stored row. Any other status shows the
                // server's message and has failedToLike clear the row's busy state.
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");
                if (STATUS == HttpURLConnection.HTTP_OK) {
                    mFeedAdapter.updateIsLike(isLikePosition);
                } else {
                    showSnackBar(getActivity(), MESSAGE);
                    mFeedAdapter.failedToLike(isLikePosition);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };
    Response.Listener lightboxListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Only ends the spinner; the lightbox mark was flipped when the request was queued.
            mFeedAdapter.failedToLike(isLikePosition);
        }
    };
    /**
     * This listener is shared by like and lightbox requests, so either failure clears the busy
     * state of the row stored in isLikePosition.
     */
    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && isAdded()) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                mFeedAdapter.failedToLike(isLikePosition);
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to MediaHelper first, so camera and gallery results reach their
        // callbacks before the create-post request code is checked.
        mediaHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_POST:
                    // A finished post reloads the feed from page 1 with the full-screen bar. The
                    // list is cleared up front, so the feed shows empty until the reply arrives.
                    if (data != null) {
                        if (IsInternetConnected(getActivity())) {
                            showProgressbar(getActivity());
                            PAGE = 1;
                            mFeedAdapter.mFeedList.clear();
                            webCallExposureRequest();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the receiver registered on the activity in onCreateView, so the activity
        // does not keep calling into this fragment.
        getActivity().unregisterReceiver(receiver);
    }
}
