/*
 * Shows one user's posts in a vertical list, loaded page by page from the server and extended when
 * the user scrolls to the bottom. onCreateView reads the user id, requests the first page when
 * online, adds a bottom-of-list listener that asks for the next page, and registers a receiver
 * that updates comment counts. exposureDetailModelList is the shared data: response listeners
 * append to it, and row callbacks use its indexes. Row taps arrive through
 * exposureCallbackListener, which opens other screens, sends like, lightbox or flag requests, or
 * asks for storage permission before offering sharing.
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
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.activities.AlbumActivity;
import com.mirerex.activities.CommentActivity;
import com.mirerex.activities.EnlightsActivity;
import com.mirerex.activities.UserProfileActivity;
import com.mirerex.adapters.UserFeedAdapter;
import com.mirerex.appdialogs.PermissionDialog;
import com.mirerex.appdialogs.PostFlagDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.OnBottomListener;
import com.mirerex.callbacklistner.PostFlagCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.callbacklistner.SocialSharingCallBackListener;
import com.mirerex.callbacklistner.TabCallbackListener;
import com.mirerex.customviews.OnRcvScrollListener;
import com.mirerex.models.CollectionPostModel;
import com.mirerex.models.ExposureListModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.utils.exposuregrid.ExposureContstant;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The hosting activity must implement both TabCallbackListener and SocialSharingCallBackListener,
 * because onAttach casts the context to each of them.
 */
public class UserTimeLineFragment extends BaseFragment {

    private static final String TAG = "-UserTimeLineFragment-";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement these interfaces, the casts throw
        // ClassCastException when the fragment attaches.
        tabCallbackListener = (TabCallbackListener) context;
        sharingCallBackListener = (SocialSharingCallBackListener) context;
    }

    SharedPreferences pref;
    MediaHelper mediaHelper;
    private String userId;
    /**
     * Volley tags group requests so they can be cancelled together; like and lightbox requests
     * share volley_isLike_req_tag.
     */
    private String volley_req_tag = "exposure_request_tag";
    private String volley_isLike_req_tag = "isLike_tag";
    private String volley_flag_req_tag = "flag_tag";
    /**
     * One-based number of the page most recently requested; it is sent with every timeline request
     * and stepped back when a later page fails.
     */
    private int PAGE = 1;
    private int TotalPages = 0;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    UserFeedAdapter userFeedAdapter;
    /**
     * Backing data for the adapter and the source of every position used by the row callbacks;
     * pages are appended in exposureListener and the list is cleared only in onActivityResult.
     */
    List<ExposureListModel.PostInfo> exposureDetailModelList = new ArrayList<>();
    TabCallbackListener tabCallbackListener;
    ProgressBar progressLoadMore;
    /**
     * isLoadMoreTrue starts false, so no next page is requested until a first page arrives that
     * reports a following page.
     */
    private boolean isLoadMoreTrue, isVisibleToUser;
    /**
     * Holds the row of the most recent like or lightbox tap. Both response listeners apply their
     * result to whichever row this holds when the reply arrives.
     */
    private int isLikePosition = 0;

    private PostFlagDialog postFlagDialog;

    private PermissionDialog permissionDialog;

    public UserTimeLineFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_exposure, container, false);

        Log.e(TAG, "onCreateView: UserTimeLineFragment ");

        // This preferences object is passed to every request builder and is also read for the
        // logged-in user id.
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);

        mediaHelper = new MediaHelper(this);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.rc_exposure);
        progressLoadMore = (ProgressBar) v.findViewById(R.id.progress_load_more);

        // The fragment must be created with an arguments bundle; with no bundle this throws
        // NullPointerException, and with no "UserId" key userId stays null and is sent as such.
        userId = getArguments().getString("UserId");

        // If the list already holds posts, as it does when this same instance rebuilds its view,
        // only the spinner is hidden and nothing is fetched again; otherwise paging restarts at
        // page 1.
        if (IsInternetConnected(getActivity())) {
            if (exposureDetailModelList.size() > 0) {
                hideSimpleProgressbar();
            } else {
                //show progressbar
                setDefaultValues();
                showSimpleProgressbar();
                ExposureRequest();

            }

        } else {
            // When offline, the full error view appears only if there is nothing to show; posts
            // already loaded stay visible.
            if (exposureDetailModelList.size() <= 0)
                showErrorMessage(true);
        }

        // The LINEAR type matches the LinearLayoutManager that setupRecyclerView installs;
        // onBottom fires when the list reaches its end.
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(OnRcvScrollListener.LAYOUT_MANAGER_TYPE.LINEAR,
                new OnBottomListener() {
                    @Override
                    public void onBottom() {
                        // Exceptions thrown here, for example by resource lookups after the
                        // fragment has detached, are caught and printed, so scrolling never
                        // crashes.
                        try {

                            if (IsInternetConnected(getActivity())) {
                                if (isLoadMoreTrue) {
                                    Log.d(TAG, "loading old data");
                                    // Cleared before PAGE is incremented so that further onBottom
                                    // calls while this request is in flight are ignored; a reply or
                                    // a failure sets it back to true.
                                    isLoadMoreTrue = false;
                                    PAGE++;
                                    Log.e(TAG, "onScrolled: currentPage=" + PAGE);
                                    progressLoadMore.setVisibility(View.VISIBLE);

                                    ExposureRequest();
                                }
                            } else {

                                // Offline at the bottom, neither PAGE nor the load-more flag
                                // changes, so the next bottom event after reconnecting asks for
                                // the same page.
                                showSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null));


        // The receiver is registered on the activity here and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CommentsCount");
        getActivity().registerReceiver(receiver, filter);


        // Each time the view is built, a new layout manager and adapter are created over the same
        // shared list.
        setupRecyclerView(exposureDetailModelList, exposureCallbackListener);
        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated: UsecrExposureFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: UserTimeLineFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: UserTimeLineFragment");
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra carries a row position and defaults to 0 when it is missing, so in that
            // case the first row is updated.
            int position = intent.getIntExtra("CommentsCount", 0);
            userFeedAdapter.updateCommentCount(position);
        }
    };


    /**
     * Restarts paging at page 1 before a fresh request. The list itself is left unchanged.
     */
    private void setDefaultValues() {
        hideProgressbar();
        PAGE = 1;
    }

    /**
     * set no internet view
     */

    private void setNoInternetView() {
        // If posts are already shown, a snack bar with a retry action appears and keeps them; if
        // there are none, the full error view appears.
        if (exposureDetailModelList != null && exposureDetailModelList.size() > 0) {
            showActionSnackBar(getActivity(), getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
        } else {
            showErrorMessage(true);
        }

    }

    /**
     * Flag post listener
     */

    PostFlagCallbackListener flagCallbackListener = new PostFlagCallbackListener() {
        @Override
        public void postFlagListener(String reason, int flagPosition) {

            if (IsInternetConnected(getActivity())) {
                showProgressDialog(getActivity());
                // The post id is read from the list at the moment the reason is chosen. The
                // progress dialog opened above is closed by flagPostListener or
                // flagPostErrorListener.
                VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.flagPostRequest(getActivity(), flagPostListener, flagPostErrorListener, pref, String.valueOf(exposureDetailModelList.get(flagPosition).getPostId()), reason);
                Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_flag_req_tag);


                // The analytics event records the post owner's id and the reason as soon as the
                // request is queued, not when the server confirms it.
                AnalyticsData.analyticsFlagPost(getActivity(), String.valueOf(exposureDetailModelList.get(flagPosition).getUserId()), reason);
            } else {
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };


    /**
     * Flag post dialog
     */
    private void showPostFlagDialog(Context ctx, int flagPosition) {
        // The dialog is given the row position and hands it back to flagCallbackListener together
        // with the chosen reason.
        postFlagDialog = new PostFlagDialog(ctx, flagCallbackListener, flagPosition);
        postFlagDialog.show();
    }


    private void showPopup(Context context, View view, final int pos) {
        PopupMenu popup = new PopupMenu(context, view);

        popup.getMenuInflater().inflate(R.menu.menu_sharing_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_facebook:

                        // The host activity receives the post and a share type: 1 for the Facebook
                        // item, 2 for the Twitter item.
                        sharingCallBackListener.socialSharing(exposureDetailModelList.get(pos), 1);

                        AnalyticsData.analyticsSharePost(getActivity(), String.valueOf(exposureDetailModelList.get(pos).getUserId()), AnalyticsData.FACEBOOK);

                        break;
                    case R.id.action_twitter:

                        sharingCallBackListener.socialSharing(exposureDetailModelList.get(pos), 2);

                        AnalyticsData.analyticsSharePost(getActivity(), String.valueOf(exposureDetailModelList.get(pos).getUserId()), AnalyticsData.TWITTER);

                        break;
                    default:
                        break;
                }
                // Returns true for every item, including ones not matched above, so the menu
                // treats each click as handled.
                return true;
            }
        });

        popup.show();
    }

    /**
     * setup exposure posts RecyclerView
     *
     * @param exposureModelList contains collection data
     */
    private void setupRecyclerView(List<ExposureListModel.PostInfo> exposureModelList, ExposurePostCallbackListener exposureCallbackListener) {
        // Calling this again after the list has been cleared binds a new adapter and layout
        // manager to the emptied data, which resets the scroll position.
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        userFeedAdapter = new UserFeedAdapter(getActivity(), exposureModelList, exposureCallbackListener);
        mRecyclerView.setAdapter(userFeedAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media helper receives every result first, whatever the request or result code.
        this.mediaHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // A successful post result that carries data reloads the timeline from page 1: the
                // list is cleared, the adapter is rebuilt, and the first page is requested again.
                case ExposureFragment.REQUEST_CODE_POST:
                    if (data != null) {
                        if (IsInternetConnected(getActivity())) {
                            showProgressbar(getActivity());
                            PAGE = 1;
                            exposureDetailModelList.clear();
                            setupRecyclerView(exposureDetailModelList, exposureCallbackListener);
                            ExposureRequest();
                        } else {
                            // In this offline path the list has not been cleared, so if posts are
                            // present setNoInternetView shows the retry snack bar rather than the
                            // empty error view.
                            setNoInternetView();
                        }

                    }
                    break;
            }
        }
    }

    /**
     * ExposureRequest request
     */
    public void ExposureRequest() {

        // Sends the current PAGE and the profile's userId. The parsed reply goes to
        // exposureListener and failures go to exposureErrorListener.
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.timeLineRequest(getActivity(), exposureListener, exposureErrorListener, pref, PAGE, userId);

        Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_req_tag);
    }

    /**
     * Retry click
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            // Retry starts again from page 1 through setDefaultValues, then sends the request.
            if (IsInternetConnected(getActivity())) {
                setDefaultValues();
                ExposureRequest();
            } else {
                setNoInternetView();
            }
        }
    };

    /**
     * after like post response listener
     */
    Response.Listener isLikeListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                // The reply is read as JSON text with "status" and "message" fields.
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");


                // Status 200 confirms the toggle for the stored row; any other status shows the
                // server message and tells the adapter the like failed for that row.
                if (STATUS == 200) {
                    userFeedAdapter.updateIsLike(isLikePosition);
                } else {
                    showSnackBar(getActivity(), MESSAGE);
                    userFeedAdapter.failedisLike(isLikePosition);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * after lightbox post response listener
     */
    Response.Listener lightboxListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                // Only non-200 replies produce a message.
                if (obj.getInt("status") != 200) {
                    showSnackBar(getActivity(), obj.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs outside the try block, so the row is updated even when the reply cannot be
            // parsed.
            userFeedAdapter.failedisLike(isLikePosition);
        }
    };

    /**
     * like post error listener
     */
    Response.ErrorListener isLikeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                // The adapter is updated even when the fragment has detached; isAdded only decides
                // whether the snack bar is shown, since getActivity is needed to build it.
                userFeedAdapter.failedisLike(isLikePosition);
                if (isAdded())
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }

        }
    };

    /**
     * flag post response listener
     */
    Response.Listener flagPostListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            try {
                JSONObject obj = new JSONObject(response.toString());
                int STATUS = obj.getInt("status");
                String MESSAGE = obj.getString("message");


                // Both branches show the server's message, so the user sees the outcome whether or
                // not the flag was accepted.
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
     * flag post error listener
     */
    Response.ErrorListener flagPostErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                // The dialog is closed before the isAdded check, so it is dismissed even when the
                // snack bar is skipped.
                hideProgressDialog();
                if (isAdded())
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }

        }
    };

    /**
     * Exposure RecyclerView item clicks listener
     */
    ExposurePostCallbackListener exposureCallbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int position, View view) {

            // The type string selects the action; any value that matches none of the constants
            // reaches the final branch and is treated as hashtag text.
            if (type.equalsIgnoreCase(ExposureContstant.ENLIGHTS)) {
                // When a post has zero likes, a message appears instead of the likers screen. The
                // post id is passed as a string here, but as its raw value to the comment screen.
                if (exposureDetailModelList.get(position).getTotalLikes() == 0) {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_no_more_likes));
                } else {
                    Intent intent = new Intent(getActivity(), EnlightsActivity.class);
                    intent.putExtra("PostId", "" + exposureDetailModelList.get(position).getPostId());
                    intent.putExtra("LikesCount", exposureDetailModelList.get(position).getTotalLikes());
                    startActivity(intent);
                }

            } else if (type.equalsIgnoreCase(ExposureContstant.COMMENTS)) {
                // Both comment types open the same screen with the post id, comment count, owner
                // id and row position.
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("PostId", exposureDetailModelList.get(position).getPostId());
                intent.putExtra("CommentCount", exposureDetailModelList.get(position).getTotalComments());
                intent.putExtra("UserId", exposureDetailModelList.get(position).getUserId());
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase(ExposureContstant.ISCOMMENT)) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("PostId", exposureDetailModelList.get(position).getPostId());
                intent.putExtra("CommentCount", exposureDetailModelList.get(position).getTotalComments());
                intent.putExtra("UserId", exposureDetailModelList.get(position).getUserId());
                intent.putExtra("Position", position);
                startActivity(intent);
            } else if (type.equalsIgnoreCase(ExposureContstant.ISLIKE)) {

                // The row is recorded before the connectivity check, so an offline tap still
                // replaces the stored position.
                isLikePosition = position;

                if (IsInternetConnected(getActivity())) {
                    // The row shows progress until isLikeListener or isLikeErrorListener reports
                    // back for the stored position.
                    userFeedAdapter.isLikeProgress(position);

                    // Sends the opposite of the current state: isLike 1 sends 0, and any other
                    // value sends 1.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.isPostLikeRequest(getActivity(), isLikeListener, isLikeErrorListener, pref, String.valueOf(exposureDetailModelList.get(position).getPostId()), exposureDetailModelList.get(position).getIsLike() == 1 ? 0 : 1);
                    Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);

                    AnalyticsData.analyticsPostLike(getActivity(), String.valueOf(exposureDetailModelList.get(position).getUserId()), exposureDetailModelList.get(position).getTotalLikes());
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }

            } else if (type.equalsIgnoreCase(ExposureContstant.FOLLOW_UNFOLLOW)) {
                // follow / unfollow is not handled on this screen

            } else if (type.equalsIgnoreCase(ExposureContstant.ISSHARE)) {
                // Sharing waits for storage permission; the share menu opens only from the
                // permission-granted callback.
                storagePermission(view, position);

            } else if (type.equalsIgnoreCase(ExposureContstant.ISFLAG)) {
                // Owners may not flag their own posts; Utility.isLoggedUser compares the stored
                // user with the post's owner.
                if (Utility.isLoggedUser(pref, exposureDetailModelList.get(position).getUserId()))
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_cannot_flag));
                else
                    showPostFlagDialog(getActivity(), position);
            } else if (type.equalsIgnoreCase(ExposureContstant.IS_NOTI)) {
                // Shares isLikePosition with the like action; the lightbox response only clears
                // the row's progress.
                isLikePosition = position;

                if (IsInternetConnected(getActivity())) {


                    // The adapter is notified of the whole data set here, which redraws every row
                    // with the progress state.
                    userFeedAdapter.isLikeProgress(position);
                    userFeedAdapter.notifyDataSetChanged();


                    // Requests the opposite lightbox state: 0 sends 1, and any other value sends
                    // 0. Failures reuse isLikeErrorListener.
                    VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.addPostLight(getActivity(), lightboxListener, isLikeErrorListener, pref, "" + exposureDetailModelList.get(position).getPostId(), exposureDetailModelList.get(position).getIs_lightbox() == 0 ? 1 : 0);
                    Volley.getInstance(getActivity()).addToRequestQueue(volleyNetworkRequest, volley_isLike_req_tag);

                    AnalyticsData.analyticsPostLike(getActivity(), "" + exposureDetailModelList.get(position).getUserId(), exposureDetailModelList.get(position).getTotalLikes());

                    // The local flag is flipped right after the request is queued, before any
                    // reply, so the model already holds the new state while the request is in
                    // flight.
                    if (exposureDetailModelList.get(position).getIs_lightbox() == 0) {
                        exposureDetailModelList.get(position).setIs_lightbox(1);
                    } else {
                        exposureDetailModelList.get(position).setIs_lightbox(0);
                    }

                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            } else if (type.equalsIgnoreCase(ExposureContstant.USER_PROFILE)) {

                if (IsInternetConnected(getActivity())) {


                    // When the post owner is the logged-in user, the host switches to tab 5
                    // instead of opening a separate profile screen.
                    if (Utility.fetchIntSharePrefValue(pref, "UserId") == exposureDetailModelList.get(position).getUserId()) {
                        tabCallbackListener.updateTab(5);
                    } else {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("UserId", exposureDetailModelList.get(position).getUserId());
                        startActivity(intent);
                    }
                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }


            } else {


                Log.e(TAG, "Listener: tag value=" + type);


                if (IsInternetConnected(getActivity())) {
                    // A position of -1 marks the tapped tag as invalid.
                    if (position != -1) {
                        // A single leading "#" is removed: "#travel" becomes "travel", "##travel"
                        // becomes "#travel", and "#" alone becomes empty and shows the
                        // invalid-hashtag message.
                        if (type.contains("#")) {
                            if (type.startsWith("#")) {
                                type = type.substring(1);
                            }
                        }
                        if (TextUtils.isEmpty(type)) {
                            showSnackBar(getActivity(), getString(R.string.str_msg_invalid_hastag));
                        } else {
                            Intent intent = new Intent(getActivity(), AlbumActivity.class);
                            intent.putExtra("Strhastag", type);
                            // The same position value is sent both as the hashtag id and as the
                            // row position.
                            intent.putExtra("extra_hashtag_id", position);
                            intent.putExtra("Position", position);
                            startActivity(intent);

                            AnalyticsData.analyticsMostHashTagCliked(getActivity(), type);
                        }

                    } else {
                        showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_invalid_hastag));
                    }

                } else {
                    showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_internet_error));
                }
            }
        }
    };


    /**
     * exposure request response listener
     */
    Response.Listener exposureListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            // The request builder delivers an already parsed CollectionPostModel; any other
            // response type would throw ClassCastException here.
            CollectionPostModel exposureModel = (CollectionPostModel) response;
            int STATUS = exposureModel.getStatus();
            String MESSAGE = exposureModel.getMessage();

            if (STATUS == 200) {

                // Each page's posts are appended after those already loaded, so order follows the
                // order in which pages arrived.
                exposureDetailModelList.addAll(exposureModel.getData().getPostInfo());

                userFeedAdapter.notifyDataSetChanged();
                // Load-more is re-armed only once a page has come or failed, so a burst of bottom
                // events during one request cannot queue several pages; onBottom clears the flag
                // before it increments PAGE.
                isLoadMoreTrue = true;
                progressLoadMore.setVisibility(View.GONE);
                //hide message error
                hideErrorMessage();
                // Load-more is switched off again once the server says there is no next page.
                if (!exposureModel.getData().isNextPage()) {
                    isLoadMoreTrue = false;
                }

            } else {
                progressLoadMore.setVisibility(View.GONE);
                // On a non-200 status, the "no post found" message appears only when nothing is
                // loaded; earlier pages stay visible and load-more stays off.
                if (exposureDetailModelList.size() <= 0)
                    showErrorMessage(getActivity().getResources().getString(R.string.str_msg_no_post_found));

            }
            // The first-page spinner is hidden whether the status succeeded or not.
            hideSimpleProgressbar();
        }
    };

    /**
     * exposure request error listener
     */
    Response.ErrorListener exposureErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // For a first-page failure PAGE stays 1 and the load-more flag is left as it was.
            if (error != null) {
                Log.e(TAG, "onErrorResponse: ExposureFragment=" + error.toString());
                // A failed next page hides the footer, steps PAGE back and re-arms paging.
                if (PAGE > 1) {
                    // Example: if page 3 fails, PAGE goes back to 2, so the next bottom event
                    // increments it and asks for page 3 again.
                    PAGE--;
                    isLoadMoreTrue = true;
                    progressLoadMore.setVisibility(View.GONE);
                }
                hideSimpleProgressbar();
                // A snack bar is shown instead of the error view, so an initial load that fails
                // leaves the list empty and shows no empty-state message.
                showSnackBar(getActivity(), getActivity().getResources().getString(R.string.str_msg_server_error));
            }

        }
    };

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: SearchCollectionFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onCreateView registered on the activity.
        getActivity().unregisterReceiver(receiver);
        // Only the timeline request is cancelled, when the fragment is destroyed, so a page that
        // is loading while it pauses still comes. Pending like and flag requests still run, and
        // their error listeners show nothing once the fragment is detached.
        Volley.getInstance(getActivity()).getRequestQueue().cancelAll(volley_req_tag);
    }


    SocialSharingCallBackListener sharingCallBackListener;

    /**
     * Asks for storage permission, then shows the sharing options for the post
     */
    private void storagePermission(final View view,final int position) {


        // Asks for both storage permissions with request code 100 and the share rationale text. If
        // granted, the share menu opens; if denied, a snack bar appears; if permanently declined,
        // a dialog offers to open settings.
        EasyPermissions.requestPermissions(getActivity(), new EasyPermissions.PermissionCallbacks() {

            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                AppLog.d(TAG, "onPermissionsGranted:");

                // The view and position were captured as final parameters, so the menu anchors to
                // the tapped view even though the result arrives later.
                showPopup(getActivity(), view, position);


            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                showSnackBar(getActivity(), "Permission denied");
            }

            @Override
            public void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms) {

                // Kept in a field so that onOkClickListener and onCancelClickListener can dismiss
                // the same dialog.
                permissionDialog = new PermissionDialog(getActivity(), onOkClickListener, onCancelClickListener, getResources().getString(R.string.str_msg_permanent_denied_storage), getResources().getString(R.string.str_setting));
                permissionDialog.show();
            }
        }, getResources().getString(R.string.str_msg_share), 100,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            // After the dialog closes, the app's system settings page opens, where storage
            // permission can be granted by hand.
            appDetailIntent();

        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
        }
    };


    /**
     * Open application detail setting view
     */
    private void appDetailIntent() {
        final Intent intent = new Intent();

        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // Builds a "package" scheme URI for this app, which ACTION_APPLICATION_DETAILS_SETTINGS
        // needs in order to open this app's own details page.
        final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);

        intent.setData(uri);

        startActivity(intent);
    }


}
