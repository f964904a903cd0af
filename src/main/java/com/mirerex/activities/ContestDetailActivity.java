/*
 * Shows one contest (cover, title, photo count, sponsor, days left, prize, winner and a
 * three-column staggered photo grid) and lets the user add their own photo to it. The contest
 * arrives either as a serialized extra, or only as an id when opened from an in-app notification,
 * in which case the detail request's reply supplies it; setData fills the header and builds the
 * grid, and the detail reply then fills in the photos. A new photo moves from the selection dialog
 * through compression to 1080, an S3 upload under Participant/, a 480 thumbnail upload under
 * Participant/thumb/, and finally the add-photo request, whose reply inserts it at the top of the
 * grid. photoList (grid rows wrapped in null markers), zoomList (the same photos without markers)
 * and mOutputFilePath (the current picture) are shared by all of these steps.
 */
package com.mirerex.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.adapters.ContestDetailAdapter;
import com.mirerex.appdialogs.ImageSelectionDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.callbacklistner.RetryCallbackListener;
import com.mirerex.customviews.SpacesItemDecoration;
import com.mirerex.models.ContestAddPhotoModel;
import com.mirerex.models.ContestModel;
import com.mirerex.models.ContestPhotosModel;
import com.mirerex.s3.AmazonUtil;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.MirerexConstant;
import com.mirerex.utils.AviaryUtility;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.ImageLoadingUtils;
import com.mirerex.utils.MediaCallback;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results come back through the Volley listener fields and upload results through
 * UploadListener, all on this activity's state, so the header, adapter and lists must be set up by
 * setData before any reply touches them.
 */
public class ContestDetailActivity extends ExtendedToolbarActivity {

    private static final String TAG = "-ChallengeDetail-";
    //RecyclerView
    RecyclerView recyclerView;
    private ContestDetailAdapter contestDetailAdapter;
    /**
     * Backs the grid adapter: index 0 and the last index hold null markers and real photos sit
     * between them, which is why photos are always inserted at index 1 and trimmed at size minus
     * 2.
     */
    private ArrayList<ContestPhotosModel> photoList = new ArrayList<>();
    /**
     * Holds the same photos as photoList without the markers, so grid position p maps to zoomList
     * index p minus 1; it is the list handed to the full-screen gallery.
     */
    private ArrayList<ContestPhotosModel> zoomList = new ArrayList<>();

    //Request Tag
    String contestDetail_req_tag = "contestDetail_req_tag";
    String contestPhoto_req_tag = "contestPhoto_req_tag";

    //Shared Preference
    SharedPreferences pref;

    //Intent Value
    private boolean isInAppNotification, isContestResult;

    /**
     * The contest being shown, either from the intent or from the first detail reply; setData and
     * the reply listeners read its winner and remaining-day fields.
     */
    private ContestModel.ContestsInfo detailModel;

    //Screen Widget
    private TextView tvTitle, tvPhotoCount, tvFeatured, tvPrize, tvDaysLeft, tvWinnerName;
    private LinearLayout layoutWinner;
    /**
     * contestId is the id sent with both the detail and add-photo requests; compressedImagePath is
     * not read anywhere in this class.
     */
    private String contestId, compressedImagePath;
    /**
     * Index of this contest in the screen that opened it, sent back in the UpdateContestPhotoCount
     * broadcast after a successful upload.
     */
    private int position;

    SimpleDraweeView ivCover;
    private ImageSelectionDialog photoDialog;
    private TransferObserver observer;
    private TransferUtility transferUtility;
    /**
     * Set in setData, so beginUpload builds S3 keys only after a contest has been shown; both
     * folders receive the same file name, giving matching full and thumbnail keys.
     */
    private String FOLDER_NAME_THUMB, FOLDER_NAME;

    private ImageLoadingUtils imageLoadingUtils;
    private MediaHelper mediaHelper;
    /**
     * Path of the picture currently being worked on: the picked or captured file, then the
     * compressed full-size file once compression finishes.
     */
    private String mOutputFilePath;

    /**
     * Set true whenever an upload completes; nothing in this class reads it.
     */
    private boolean isUpload;

    /**
     * Screen width and two thirds of the screen height, e.g. a 1080 by 1920 screen gives 1080 by
     * 1280.
     */
    int imageWidth;
    int imageHeight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contest_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate; the ChangeBounds shared-element transitions need API 21, hence the
        // version check.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(new ChangeBounds());
            getWindow().setSharedElementExitTransition(new ChangeBounds());
        }
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        imageWidth = displayMetrics.widthPixels;
        imageHeight = (int) (displayMetrics.heightPixels / 1.5);
        Initialization();
    }

    /**
     * Reads the launch extras and picks one of two paths; with no extras at all, nothing is loaded
     * and the screen stays empty.
     */
    private void Initialization() {
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_contest_detail_title));
        mediaHelper = new MediaHelper(this);
        imageLoadingUtils = new ImageLoadingUtils(this);
        transferUtility = AmazonUtil.getTransferUtility(this);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);

        recyclerView = (RecyclerView) findViewById(R.id.rc_challenge_detail);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_challenge_coverphoto);
        tvTitle = (TextView) findViewById(R.id.tv_challenge_detail_head);
        tvPhotoCount = (TextView) findViewById(R.id.tv_challenge_detail_photo);
        tvFeatured = (TextView) findViewById(R.id.tv_challenge_detail_featured);
        tvDaysLeft = (TextView) findViewById(R.id.tv_challenges_detail_left);
        tvPrize = (TextView) findViewById(R.id.tv_challenge_detail_prize);
        layoutWinner = (LinearLayout) findViewById(R.id.layout_winner);
        tvWinnerName = (TextView) findViewById(R.id.tv_winner_name);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("Position", 0);
            isInAppNotification = bundle.getBoolean("fromInAppNotification");
            isContestResult = bundle.getBoolean("extra_type_contest_result");

            // A notification gives only the id, so the whole contest must be fetched before
            // setData can run; without a connection the snackbar's retry action repeats this same
            // request.
            if (isInAppNotification) {
                contestId = bundle.getString("ContestId");
                if (IsInternetConnected(this)) {
                    contestDetailRequest(contestId);
                } else {
                    showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
                }
            } else {
                // The list screen passes the whole contest, so the header can be drawn at once and
                // setData fires the detail request itself.
                detailModel = (ContestModel.ContestsInfo) bundle.getSerializable("ContestDetail");
                if (detailModel != null) {
                    setData(detailModel);
                }
            }
        }
    }

    /**
     * Fills every header view from the model, builds the grid through setAdapter and, on the
     * non-notification path, starts the detail request that loads the photos.
     */
    private void setData(final ContestModel.ContestsInfo model) {
        AnalyticsData.analyticsChallengesDetail(this, model.getTitle());
        FOLDER_NAME = "Participant/";
        FOLDER_NAME_THUMB = "Participant/thumb/";
        Uri uri = Uri.parse(model.getMedia().getImage());
        ivCover.setImageURI(uri);

        tvTitle.setText(model.getTitle().toUpperCase());

        // A total of zero or less falls back to the model's default count, so the header never
        // depends on the photo list having loaded.
        if (model.getTotalPhoto() > 0) {
            setPhotoCount(model.getTotalPhoto());
        } else {
            setPhotoCount(model.getDefaultCount());
        }

        tvFeatured.setText(getString(R.string.str_featured_by) + " " + model.getFeaturedBy());

        // A named winner means the contest is over: a remaining-day value of -1 reads as expired,
        // any other value as closed, and the winner row is shown.
        if (!TextUtils.isEmpty(model.getContestWinnerName())) {
            if (model.getRemainingDay() == -1) {
                tvDaysLeft.setText(getString(R.string.str_expired));
            } else {
                tvDaysLeft.setText(getString(R.string.str_closed));
            }

            layoutWinner.setVisibility(View.VISIBLE);
            tvWinnerName.setText(model.getContestWinnerName());
            tvWinnerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the winner opens that user's profile, except when the winner id
                    // equals the UserId stored in preferences, i.e. the current user.
                    if (Utility.fetchIntSharePrefValue(pref, "UserId") != model.getContestWinnerId()) {
                        Intent intent = new Intent(ContestDetailActivity.this, UserProfileActivity.class);
                        intent.putExtra("UserId", model.getContestWinnerId());
                        startActivity(intent);
                    }
                }
            });
        } else {

            layoutWinner.setVisibility(View.GONE);
            // With no winner, -1 still means expired; 1 gives the singular day string and any
            // other value the plural, e.g. 3 becomes "3" plus the days-left text.
            if (model.getRemainingDay() == -1) {
                tvDaysLeft.setText(getString(R.string.str_expired));
            } else {
                if (model.getRemainingDay() == 1) {
                    tvDaysLeft.setText(model.getRemainingDay() + " " + getString(R.string.str_day_left));
                } else {
                    tvDaysLeft.setText(model.getRemainingDay() + " " + getString(R.string.str_days_left));
                }
            }
        }

        tvPrize.setText(model.getContestPrize());

        // The adapter is built before the detail request is sent, because the success listener
        // calls methods on contestDetailAdapter.
        setAdapter(model);

        // On the notification path this method is itself called from the detail reply, so the
        // request is sent again only for the non-notification path.
        if (!isInAppNotification) {
            contestId = "" + model.getContestId();
            if (IsInternetConnected(this)) {
                contestDetailRequest(contestId);
            } else {
                showActionSnackBar(this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
            }
        }

    }

    /**
     * 0 and 1 use the singular string and 2 to 20 the plural one; anything over 20 is shown as 20,
     * e.g. 35 is shown as "20".
     */
    private void setPhotoCount(int photocount) {
        if (photocount == 0 || photocount == 1) {
            tvPhotoCount.setText(photocount + " " + getString(R.string.str_photo));
        } else if (photocount > 20) {
            tvPhotoCount.setText("20 " + getString(R.string.str_photo));
        } else {
            tvPhotoCount.setText(photocount + " " + getString(R.string.str_photos));
        }
    }


    /**
     * Receives taps from the adapter: the post-image tile starts the permission and
     * photo-selection flow, and any other tile opens the gallery at that photo.
     */
    ExposurePostCallbackListener callbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int pos, View v) {
            if (IsInternetConnected(ContestDetailActivity.this)) {
                if (type.equalsIgnoreCase(ContestDetailAdapter.POST_IMAGE)) {
                    storagePermission();
                } else {
                    Intent intent = new Intent(ContestDetailActivity.this, GalleryViewActivity.class);
                    intent.putParcelableArrayListExtra("ZoomPagerImageList", zoomList);
                    // The adapter's position 0 is the leading null marker, so position p becomes
                    // zoomList index p minus 1, e.g. the first photo at position 1 opens at index
                    // 0.
                    intent.putExtra("Position", pos - 1);
                    startActivity(intent);
                }
            } else {
                showSnackBar(ContestDetailActivity.this, getResources().getString(R.string.str_msg_internet_error));
            }
        }
    };
    /**
     * Attached as the action of the no-internet snackbar; when still offline it shows the snackbar
     * again with itself, so the user can retry any number of times.
     */
    RetryCallbackListener retryCallbackListener = new RetryCallbackListener() {
        @Override
        public void Retry(boolean isretry) {
            if (IsInternetConnected(ContestDetailActivity.this)) {
                contestDetailRequest(contestId);
            } else {
                showActionSnackBar(ContestDetailActivity.this, getResources().getString(R.string.str_msg_internet_error), retryCallbackListener);
            }
        }
    };

    /**
     * Asks for external-storage write access under request code 100; the outcome comes back
     * through onRequestPermissionsResult into these callbacks.
     */
    private void storagePermission() {
        EasyPermissions.requestPermissions(
                this, new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        Log.d(TAG, "onPermissionsGranted:");
                        ShowPhotoDialog(ContestDetailActivity.this);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        showSnackBar(ContestDetailActivity.this, getString(R.string.str_msg_permission_denied));
                    }

                    @Override
                    public void onPermissionsPermanentlyDeclined(int requestCode, @NonNull List<String> perms) {
                        // When the user has chosen never to be asked again, the only remaining
                        // route is the system app-details screen for this package, opened here.
                        showSnackBar(ContestDetailActivity.this, "Please give us permission from Permission on settings");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, "Please allow to access phone storage and files.", 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Captures a new photo from the camera into MediaHelper's image folder and starts the
     * compress-and-upload chain with the result.
     */
    View.OnClickListener clickListenerCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            // The millisecond timestamp keeps each capture's name distinct, and the compressed and
            // thumbnail files later reuse this name.
            String filename = "Mirerex" + cal.getTimeInMillis() + ".jpg"; // Name should be unique
            String filepath = MediaHelper.IMAGE_STORAGE_DIR + File.separator + filename;
            File file = new File(filepath);

            mediaHelper.takePictureFromCamera(file, null, new MediaCallback() {
                @Override
                public void onResult(boolean Status, File file, MediaHelper.Media from, Object object) {
                    if (Status) {
                        Log.e(TAG, "onResult: Camera file path=" + file.getAbsolutePath());
                        if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                            // The previous working file is deleted before the path is replaced, so
                            // repeated picks do not leave earlier files behind.
                            if (mOutputFilePath != null) {
                                deleteTempFile(mOutputFilePath);
                            }
                            mOutputFilePath = file.getAbsolutePath();
                            new ImageCompressionAsyncTask(mOutputFilePath, false).execute();
                        }
                    }
                }
            });
            // The dialog is dismissed right after the camera is launched; the result arrives later
            // through MediaCallback.
            photoDialog.dismiss();
        }
    };

    View.OnClickListener clickListenerGallery = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the camera listener, but the file comes from the gallery picker instead
            // of a new capture.
            mediaHelper.takePictureFromGallery(null, new MediaCallback() {
                @Override
                public void onResult(boolean Status, File file, MediaHelper.Media from, Object object) {
                    Log.e(TAG, "onResult: =" + Status);
                    if (Status) {
                        Log.e(TAG, "onResult: Gallery file path=" + file.getAbsolutePath());
                        if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                            if (mOutputFilePath != null) {
                                deleteTempFile(mOutputFilePath);
                            }
                            mOutputFilePath = file.getAbsolutePath();
                            new ImageCompressionAsyncTask(mOutputFilePath, false).execute();
                        }
                    }
                }
            });

            photoDialog.dismiss();
        }
    };

    /**
     * Handles the contest detail reply: on status 200 it may first build the screen (notification
     * path), then adds the photos to the grid or shows the empty state; status 401 opens the auth
     * dialog.
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

            if (response instanceof ContestModel) {
                ContestModel contestModel = ((ContestModel) response);
                int STATUS = contestModel.getStatus();
                String MESSAGE = contestModel.getMessage();
                // Other statuses are ignored apart from hiding the progress bar at the end.
                if (STATUS == 200) {
                    hideErrorMessage();

                    if (isInAppNotification && contestModel.getData().getContestsDetail() != null) {
                        detailModel = contestModel.getData().getContestsDetail();

                        // A missing photo list is replaced with an empty one, so the size check
                        // below does not dereference null.
                        if (contestModel.getData().getContestsDetail().contestPhotoList == null) {
                            detailModel.contestPhotoList = new ArrayList<>();
                        }
                        setData(detailModel);
                    }

                    // This also runs on the first in-app response. A detail whose photo list is null
                    // counts as one without photos.
                    if (contestModel.getData().getContestsDetail() != null && contestModel.getData().getContestsDetail().contestPhotoList != null && contestModel.getData().getContestsDetail().contestPhotoList.size() > 0) {

                        // On the notification path setData has already copied these photos into
                        // photoList through setAdapter, so only the non-notification path inserts
                        // them, at index 1 after the leading marker.
                        if (!isInAppNotification) {
                            photoList.addAll(1, (contestModel.getData().getContestsDetail().contestPhotoList));
                        }

                        zoomList.addAll(contestModel.getData().getContestsDetail().contestPhotoList);
                        // The adapter's button flag is false while the contest is still running
                        // (no winner, days not -1) and true once it has ended.
                        if (TextUtils.isEmpty(detailModel.getContestWinnerName()) && detailModel.getRemainingDay() != -1) {
                            contestDetailAdapter.buttonVisibility(false);
                        } else {
                            contestDetailAdapter.buttonVisibility(true);
                        }
                        contestDetailAdapter.notifyDataSetChanged();

                    } else {
                        // With no photos, the flag is false whatever the contest state, and the
                        // empty-state message and snackbar are shown.
                        contestDetailAdapter.buttonVisibility(false);
                        contestDetailAdapter.notifyDataSetChanged();

                        showErrorMessage(false);
                        showSnackBar(ContestDetailActivity.this, getResources().getString(R.string.str_msg_no_photos_found));
                    }
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(ContestDetailActivity.this, MESSAGE);
                }
            }
            hideProgressbar();
        }
    };

    /*  Handles the server response after adding an uploaded photo to the contest   */
    Response.Listener addPhotoListener = new Response.Listener() {
        // On status 200 puts the new photo at the front of both lists, updates the count, and
        // broadcasts the change so the opening screen can update its own count.
        @Override
        public void onResponse(Object response) {
            if (response instanceof ContestAddPhotoModel) {
                ContestAddPhotoModel contestModel = (ContestAddPhotoModel) response;
                int STATUS = contestModel.getStatus();
                String MESSAGE = contestModel.getMessage();
                hideProgressDialog();
                if (STATUS == 200) {

                    // Caps the grid: 17 entries means 15 photos plus the two markers, so the last
                    // photo (just before the trailing marker) and the last zoomList entry are
                    // dropped before the new one is added, keeping 15.
                    if (photoList.size() >= 17) {
                        photoList.remove(photoList.size() - 2);
                        zoomList.remove(zoomList.size() - 1);
                    }


                    // Index 1 in photoList and index 0 in zoomList are the same slot, keeping the
                    // p minus 1 mapping used by the gallery.
                    photoList.add(1, contestModel.getData().getParticipantInfo());
                    zoomList.add(0, contestModel.getData().getParticipantInfo());

                    contestDetailAdapter.updatePhotoCount(true);
                    setPhotoCount(detailModel.getTotalPhoto());

                    // The Position extra received at launch identifies which contest in the
                    // caller's list gained a photo.
                    Intent intent = new Intent("UpdateContestPhotoCount");
                    intent.putExtra("Position", position);
                    sendBroadcast(intent);

                    showSnackBar(ContestDetailActivity.this, getResources().getString(R.string.str_msg_photo_uploaded));
                } else if (STATUS == 401) {
                    Utility.showAuthDialog(ContestDetailActivity.this, MESSAGE);
                } else {
                    showSnackBar(ContestDetailActivity.this, MESSAGE);
                }
            }
            hideProgressDialog();
        }
    };

    /**
     * Shared by both requests, so it hides both the progress dialog (upload) and the progress bar
     * (detail) and shows a generic server error.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            if (error != null) {
                Log.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                hideProgressbar();
                showSnackBar(ContestDetailActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };

    /*API Call to get contest Detail*/
    private void contestDetailRequest(String contestId) {
        // The tag groups these requests in the Volley queue; the reply goes to successListener or
        // errorListener.
        showProgressbar();
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.contestDetailRequest(this, successListener, errorListener, pref, contestId);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, contestDetail_req_tag);
    }

    /*  API Call to upload Photo related to contest */
    public void addContestPhotoRequest() {
        // Last step of the upload chain, called after the thumbnail upload completes;
        // mOutputFilePath is by then the compressed full-size file whose name was used for both S3
        // keys.
        if (mOutputFilePath != null) {
            // Index 0 is the width and index 1 the height, sent as strings in a JSON object passed
            // as the media form field next to contest_id.
            ArrayList<Integer> sizeList = Utility.getImageSize(Uri.parse(mOutputFilePath));

            Map<String, String> stringParam = new HashMap();
            JSONObject media = new JSONObject();
            try {
                stringParam.put("contest_id", contestId);
                media.put("name", new File(mOutputFilePath).getName());
                media.put("width", String.valueOf(sizeList.get(0)));
                media.put("height", String.valueOf(sizeList.get(1)));
                stringParam.put("media", media.toString());

                VolleyNetworkRequest networkRequest = NetWorkCallRequest.addContestPhotoRequest(this, addPhotoListener, errorListener, pref, stringParam);
                Volley.getInstance(getApplicationContext()).addToRequestQueue(networkRequest, contestPhoto_req_tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAdapter(ContestModel.ContestsInfo detailModel) {
        // A contest passed from the list carries no photos; they arrive with the detail reply, so
        // it starts from an empty list (sharing photoList would copy its own marker again).
        if (detailModel.contestPhotoList == null) {
            detailModel.contestPhotoList = new ArrayList<>();
        }
        // The null at each end is the marker pair the adapter and the list updates rely on.
        photoList.add(null);
        photoList.addAll(detailModel.contestPhotoList);
        photoList.add(null);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        contestDetailAdapter = new ContestDetailAdapter(this, detailModel, photoList, callbackListener);
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_space_contest_detail)));
        recyclerView.setAdapter(contestDetailAdapter);
    }

    /**
     * The dialog's two buttons call clickListenerCamera and clickListenerGallery, both of which
     * dismiss it through the photoDialog field.
     */
    private void ShowPhotoDialog(Context ctx) {
        photoDialog = new ImageSelectionDialog(ctx, clickListenerCamera, clickListenerGallery);
        photoDialog.show();
    }

    /**
     * Hands the result to EasyPermissions, which calls the callbacks registered in
     * storagePermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    /**
     * MediaHelper sees every result first so its camera and gallery callbacks can fire; request
     * code 1 is handled here separately.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mediaHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (mOutputFilePath != null) {
                        deleteTempFile(mOutputFilePath);
                    }
                    // The returned content URI string becomes the working path, replacing and
                    // deleting the previous temporary file.
                    mOutputFilePath = data.getData().toString();
                    new ImageCompressionAsyncTask(mOutputFilePath, false).execute();
                    break;
            }
        }
    }

    /**
     * Empty or null paths and files that no longer exist are skipped; after a delete,
     * AviaryUtility.updateMedia is called with the same path.
     */
    private void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                AviaryUtility.updateMedia(this, file.getAbsolutePath());
            }
        }
    }

    /**
     * Uploads one file to the mirerex bucket, under the thumb folder when isThumb is true, and
     * keeps the TransferObserver so onPause and onResume can detach and reattach its listener.
     */
    private void beginUpload(String filePath, boolean isThumb) {

        // The full-size and thumbnail uploads run one after the other, so the dialog is shown only
        // if not already visible and stays up across both steps.
        if (!isProgressDialogVisible()) {
            showProgressDialog(ContestDetailActivity.this);
        }
        if (filePath == null) {
            Toast.makeText(this, "Could not find the filepath of the selected file",
                    Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(filePath);
        if (isThumb) {
            observer = transferUtility.upload(
                    "mirerex",
                    FOLDER_NAME_THUMB + file.getName(),
                    file
            );
        } else {
            observer = transferUtility.upload(
                    "mirerex",
                    FOLDER_NAME + file.getName(),
                    file
            );
        }
        Log.e(TAG, "beginUpload: url=" + MirerexConstant.AMAZON_BASE_URL + FOLDER_NAME + file.getName());
        // The listener carries isThumb so that completion knows whether to compress the thumbnail
        // next or to register the photo.
        observer.setTransferListener(new UploadListener(isThumb));
    }

    /**
     * Drives the upload chain from S3 transfer states; errors and progress are only logged.
     */
    private class UploadListener implements TransferListener {

        boolean isThumb;

        UploadListener(boolean isThumb) {
            this.isThumb = isThumb;
        }

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);

        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));


        }

        // The full-size image is uploaded first, then its thumbnail, then the photo is registered
        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "onStateChanged: " + id + ", " + newState);
            // COMPLETED of the full-size file starts thumbnail compression, and COMPLETED of the
            // thumbnail sends addContestPhotoRequest; FAILED and CANCELED end the chain by hiding
            // the dialog.
            if (newState.equals(TransferState.COMPLETED)) {
                isUpload = true;

                if (isThumb) {
                    addContestPhotoRequest();
                } else {
                    new ImageCompressionAsyncTask(mOutputFilePath, true).execute();
                }


                Log.e(TAG, "onStateChanged: COMPLETED");
            } else if (newState.equals(TransferState.FAILED)) {
                hideProgressDialog();
                Log.e(TAG, "onStateChanged: FAILED");
            } else if (newState.equals(TransferState.CANCELED)) {
                hideProgressDialog();
                Log.e(TAG, "onStateChanged: CANCELED");
            }
        }

    }

    /**
     * onPause removes the listener from the latest observer, and this attaches a new
     * UploadListener with isThumb false to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (observer != null) {
            Log.e(TAG, "onResume: successListener set");
            observer.setTransferListener(new UploadListener(false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (observer != null) {
            observer.cleanTransferListener();
        }
    }


    /**
     * Compresses a picture off the main thread and passes the output to beginUpload, so each run
     * of this task starts one S3 upload.
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        String path;
        boolean isThumb;

        public ImageCompressionAsyncTask(String path, boolean isThumb) {
            this.path = path;
            this.isThumb = isThumb;
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath;
            // The output name is taken from mOutputFilePath; the thumbnail task runs after it has
            // been set to the compressed full file, so both outputs share one name in different
            // folders, with bounds of 480 for the thumbnail and 1080 for the full image.
            if (isThumb) {
                filePath = Utility.compressImage(path, imageLoadingUtils, MediaHelper.IMAGE_STORAGE_DIR_THUMB, new File(mOutputFilePath).getName(), 480.0F, 480.0F);
            } else {
                filePath = Utility.compressImage(path, imageLoadingUtils, MediaHelper.IMAGE_STORAGE_DIR, new File(mOutputFilePath).getName(), 1080.0F, 1080.0F);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "onPostExecute: final file path=" + result);
            // mOutputFilePath is replaced by the compressed full-size output, so later steps, the
            // thumbnail task and addContestPhotoRequest, work on the compressed file and not on
            // the picked source or the thumbnail.
            if (!isThumb) {
                mOutputFilePath = result;
            }
            beginUpload(result, isThumb);
        }
    }
}
