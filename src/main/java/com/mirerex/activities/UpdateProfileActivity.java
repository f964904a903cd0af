package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.models.UserDetailModel;
import com.mirerex.models.UserModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in user's profile that MyProfileFragment passes as "userProfile". A saved
 * profile goes back under the same extra with RESULT_OK, so the fragment redraws its header.
 */
public class UpdateProfileActivity extends ExtendedToolbarActivity implements View.OnClickListener {
    private static final String TAG = "-UpdateProfileActivity-";
    private static final String update_req_tag = "update_profile_req_tag";
    private EditText etFullname, etUsername, etAbout, etPhone, etLocation;
    SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp();
        setTitle(getResources().getString(R.string.str_update_profile_title));

        etFullname = (EditText) findViewById(R.id.et_fullname);
        etUsername = (EditText) findViewById(R.id.et_username);
        etAbout = (EditText) findViewById(R.id.et_about);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etLocation = (EditText) findViewById(R.id.et_location);
        findViewById(R.id.tv_save).setOnClickListener(this);

        UserDetailModel profile = getIntent().getParcelableExtra("userProfile");
        if (profile != null) {
            etFullname.setText(profile.pnFullname);
            etUsername.setText(profile.pnUserName);
            etAbout.setText(profile.pn_aboutme);
            etPhone.setText(profile.pnMobileno);
            etLocation.setText(profile.pnLocation);
        }
    }

    @Override
    public void onClick(View v) {
        Utility.hideSoftKeyboard(this);
        if (TextUtils.isEmpty(etFullname.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_fullname));
        } else if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_username));
        } else if (IsInternetConnected(this)) {
            updateProfileRequest();
        } else {
            showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
        }
    }

    private void updateProfileRequest() {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("fullname", etFullname.getText().toString().trim());
        stringParam.put("username", etUsername.getText().toString().trim());
        stringParam.put("about_me", etAbout.getText().toString().trim());
        stringParam.put("phone", etPhone.getText().toString().trim());
        stringParam.put("location", etLocation.getText().toString().trim());

        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.updateUserProfileRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, update_req_tag);
    }

    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            hideProgressDialog();
            if (response instanceof UserModel) {
                UserModel userModel = (UserModel) response;
                if (userModel.STATUS == 200) {
                    UserDetailModel updated = userModel.UserDetailModel;
                    // The stored name is what chat and analytics show for this user.
                    Utility.storeValueSharePref(pref, "UserName", updated.pnUserName);
                    AnalyticsData.analyticsUpdateProfile("" + updated.pnUserid, updated.pnUserName);
                    Intent intent = new Intent();
                    intent.putExtra("userProfile", updated);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (userModel.STATUS == 401) {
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
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(UpdateProfileActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
}
