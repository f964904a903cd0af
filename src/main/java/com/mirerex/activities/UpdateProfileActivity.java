/*
 * Fills the form from the profile passed in, lets the user pick a new avatar, and saves the edits
 * with one update request. Tapping the avatar opens a dialog whose camera and gallery rows hand
 * off to MediaHelper. Results come back through onActivityResult and photoPicked, which records
 * photoPath and previews the photo. Saving checks the two required names and connectivity, then
 * either sends the request at once or, when photoPath is set, compresses the photo on a background
 * task, uploads it, and sends the request once the upload completes. One progress dialog spans
 * that whole chain and is closed by the reply or by a failure along the way.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirerex.R;
import com.mirerex.appdialogs.ImageSelectionDialog;
import com.mirerex.models.UserDetailModel;
import com.mirerex.models.UserModel;
import com.mirerex.s3.AmazonUtil;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.ImageLoadingUtils;
import com.mirerex.utils.MediaCallback;
import com.mirerex.utils.MediaHelper;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in user's profile that MyProfileFragment passes as "userProfile". A saved
 * profile goes back under the same extra with RESULT_OK, so the fragment redraws its header.
 * A photo picked by tapping the avatar is compressed and uploaded to S3 under Profile/ first; the
 * update then names the uploaded file as user_image.
 */
public class UpdateProfileActivity extends ExtendedToolbarActivity implements View.OnClickListener {
    private static final String TAG = "-UpdateProfileActivity-";
    private static final String update_req_tag = "update_profile_req_tag";
    private EditText etFullname, etUsername, etAbout, etPhone, etLocation;
    private SimpleDraweeView ivProfile;
    /**
     * Kept so that the row listener can dismiss the dialog it belongs to.
     */
    private ImageSelectionDialog photoDialog;
    private MediaHelper mediaHelper;
    /**
     * Holds the transfer of the latest upload; its listener drives the rest of the save.
     */
    private TransferObserver observer;
    /**
     * Null until a photo is picked; once set, every save goes through compression and upload
     * instead of straight to the request.
     */
    private String photoPath;
    SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        mediaHelper = new MediaHelper(this);
        setNavigationHomeAsUp();
        setTitle(getResources().getString(R.string.str_update_profile_title));

        etFullname = (EditText) findViewById(R.id.et_fullname);
        etUsername = (EditText) findViewById(R.id.et_username);
        etAbout = (EditText) findViewById(R.id.et_about);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etLocation = (EditText) findViewById(R.id.et_location);
        ivProfile = (SimpleDraweeView) findViewById(R.id.iv_update_profile);
        ivProfile.setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        // Without the extra the form starts empty and the avatar keeps the layout's image.
        UserDetailModel profile = getIntent().getParcelableExtra("userProfile");
        if (profile != null) {
            etFullname.setText(profile.pnFullname);
            etUsername.setText(profile.pnUserName);
            etAbout.setText(profile.pn_aboutme);
            etPhone.setText(profile.pnMobileno);
            etLocation.setText(profile.pnLocation);
            if (!TextUtils.isEmpty(profile.pnUserimage)) {
                ivProfile.setImageURI(Uri.parse(profile.pnUserimage));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An avatar tap only opens the picker and returns before the keyboard is hidden or any
        // field is checked.
        if (v.getId() == R.id.iv_update_profile) {
            photoDialog = new ImageSelectionDialog(this, photoClickListener, photoClickListener);
            photoDialog.show();
            return;
        }
        Utility.hideSoftKeyboard(this);
        // Only full name and username are required; about, phone and location may be empty and are
        // then sent as empty strings.
        if (TextUtils.isEmpty(etFullname.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_fullname));
        } else if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_username));
        } else if (IsInternetConnected(this)) {
            if (photoPath != null) {
                // Opened here rather than in updateProfileRequest so that it also covers
                // compression and upload.
                showProgressDialog(this);
                new ImageCompressionAsyncTask().execute(photoPath);
            } else {
                // No photo was picked, so the request goes out at once.
                updateProfileRequest(null);
            }
        } else {
            showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
        }
    }

    /** The dialog's camera and gallery rows both end in photoPicked. */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_dialog_camera) {
                // Each camera shot gets its own file, named from the current time in milliseconds.
                File file = new File(MediaHelper.IMAGE_STORAGE_DIR, "Mirerex" + System.currentTimeMillis() + ".jpg");
                mediaHelper.takePictureFromCamera(file, null, photoPicked);
            } else {
                mediaHelper.takePictureFromGallery(null, photoPicked);
            }
            // Dismissed after the picker is started; the pick itself arrives later through
            // photoPicked.
            photoDialog.dismiss();
        }
    };

    MediaCallback photoPicked = new MediaCallback() {
        @Override
        public void onResult(boolean success, File file, MediaHelper.Media media, Object container) {
            // A failed or cancelled pick leaves any earlier photoPath and preview in place.
            if (success) {
                photoPath = file.getAbsolutePath();
                ivProfile.setImageURI(Uri.fromFile(file));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera and gallery results to MediaHelper so it can finish the pick it started
        // and report it to photoPicked.
        mediaHelper.onActivityResult(requestCode, resultCode, data);
    }

    /** userImage is the uploaded photo's file name, or null to keep the current photo. */
    private void updateProfileRequest(String userImage) {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("fullname", etFullname.getText().toString().trim());
        stringParam.put("username", etUsername.getText().toString().trim());
        stringParam.put("about_me", etAbout.getText().toString().trim());
        stringParam.put("phone", etPhone.getText().toString().trim());
        stringParam.put("location", etLocation.getText().toString().trim());
        // Left out, rather than sent empty, when no photo was uploaded.
        if (userImage != null) {
            stringParam.put("user_image", userImage);
        }

        // After an upload the dialog is already showing.
        if (!isProgressDialogVisible()) {
            showProgressDialog(this);
        }
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.updateUserProfileRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, update_req_tag);
    }

    /** An avatar needs no more than 480 by 480; the compressed copy keeps the picked file's name. */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Returns the compressed file's path, or null. A pick at .../Mirerex123.jpg becomes
            // IMAGE_STORAGE_DIR_THUMB/Mirerex123.jpg, is uploaded as Profile/Mirerex123.jpg, and
            // is sent as user_image "Mirerex123.jpg".
            return Utility.compressImage(params[0], new ImageLoadingUtils(UpdateProfileActivity.this),
                    MediaHelper.IMAGE_STORAGE_DIR_THUMB, new File(params[0]).getName(), 480, 480);
        }

        @Override
        protected void onPostExecute(String path) {
            // With no compressed file, the dialog closes, a toast explains, and nothing is
            // uploaded or sent.
            if (path == null) {
                hideProgressDialog();
                Toast.makeText(UpdateProfileActivity.this, "Could not find the filepath of the selected file",
                        Toast.LENGTH_LONG).show();
                return;
            }
            final File file = new File(path);
            // Goes to the "mirerex" bucket under the Profile/ prefix, keyed by the compressed
            // file's name.
            observer = AmazonUtil.getTransferUtility(UpdateProfileActivity.this).upload("mirerex", "Profile/" + file.getName(), file);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only a completed upload sends the request, with the dialog still open. A
                    // failed or cancelled upload closes the dialog without a message, and other
                    // states are ignored.
                    if (state == TransferState.COMPLETED) {
                        updateProfileRequest(file.getName());
                    } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                        hideProgressDialog();
                    }
                }

                // Upload progress is ignored.
                @Override
                public void onProgressChanged(int id, long current, long total) {
                }

                @Override
                public void onError(int id, Exception e) {
                    // Errors are only logged; the dialog is closed by the FAILED or CANCELED
                    // state, not here.
                    AppLog.e(TAG, "onError: " + e);
                }
            });
        }
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Closed for every reply, ending the dialog whether it was opened before compression
            // or by updateProfileRequest.
            hideProgressDialog();
            if (response instanceof UserModel) {
                UserModel userModel = (UserModel) response;
                if (userModel.STATUS == 200) {
                    UserDetailModel updated = userModel.UserDetailModel;
                    // The stored name is what chat and analytics show for this user.
                    Utility.storeValueSharePref(pref, "UserName", updated.pnUserName);
                    AnalyticsData.analyticsUpdateProfile("" + updated.pnUserid, updated.pnUserName);
                    Intent intent = new Intent();
                    // The caller gets the server's copy of the profile, not the form's values.
                    intent.putExtra("userProfile", updated);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (userModel.STATUS == 401) {
                    // A 401 shows the auth dialog with the server's message and keeps this screen
                    // open.
                    Utility.showAuthDialog(UpdateProfileActivity.this, userModel.MESSAGE);
                } else {
                    showSnackBar(UpdateProfileActivity.this, userModel.MESSAGE);
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only a non-null error closes the dialog and shows the generic server-error message;
            // the form stays filled for another try.
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(UpdateProfileActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
}
