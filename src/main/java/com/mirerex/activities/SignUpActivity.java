/*
 * Turns the form into a registration request and the reply into a stored session. onClick runs the
 * checks in order and, when all pass and a connection exists, calls signUpRequest, which puts the
 * five form values in a map, shows the progress dialog and queues the request under
 * signup_req_tag. The reply comes back to successListener or errorListener, and each closes the
 * dialog. The prefs opened in onCreate are shared: signUpRequest reads the device token from them,
 * and the success path writes the session into them.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.firebase.ChatUtils;
import com.mirerex.models.UserModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up screen, started by LoginActivity for a result. A successful registration stores the
 * session as login does, opens the dashboard and returns RESULT_OK so the login screen closes too.
 */
public class SignUpActivity extends ExtendedToolbarActivity implements View.OnClickListener {
    private static final String TAG = "--SignUpActivity--";
    private static final String signup_req_tag = "signup_req_tag";
    private EditText etUsername, etFullname, etEmail, etPassword;
    /**
     * Opened in onCreate, before any click can reach signUpRequest, which reads the device token
     * from it.
     */
    SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp();
        setTitle(getResources().getString(R.string.str_sign_up_title));

        etUsername = (EditText) findViewById(R.id.et_username);
        etFullname = (EditText) findViewById(R.id.et_fullname);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utility.hideSoftKeyboard(this);
        // Same order as the login checks: the first failing one shows its message and nothing is
        // sent.
        if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_username));
        } else if (TextUtils.isEmpty(etFullname.getText().toString().trim())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_enter_fullname));
        } else if (TextUtils.isEmpty(etEmail.getText().toString())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_email));
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            showSnackBar(this, getResources().getString(R.string.str_msg_password));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
            showSnackBar(this, getResources().getString(R.string.str_msg_invalid_email));
        } else if (etPassword.getText().toString().length() < 6) {
            showSnackBar(this, getResources().getString(R.string.str_msg_password_content));
        } else if (IsInternetConnected(this)) {
            signUpRequest();
        } else {
            showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
        }
    }

    private void signUpRequest() {
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("username", etUsername.getText().toString().trim());
        stringParam.put("fullname", etFullname.getText().toString().trim());
        stringParam.put("email", etEmail.getText().toString().trim());
        // Unlike the other fields, the password is sent untrimmed, matching the length check in
        // onClick.
        stringParam.put("password", etPassword.getText().toString());
        stringParam.put("device_token", Utility.fetchSharePrefValue(pref, "DEVICE_TOKEN"));

        // Shown before queueing; the listeners close it when the reply arrives.
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.signUpRequest(this, successListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, signup_req_tag);
    }

    /**
     * A raw listener, so the reply arrives as Object; anything other than a UserModel only closes
     * the dialog.
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            hideProgressDialog();
            if (response instanceof UserModel) {
                UserModel userModel = (UserModel) response;
                if (userModel.STATUS == 200) {
                    // The session values login stores; userNotification also stores the radius
                    // and chat flag.
                    Utility.storeValueSharePref(pref, "ACCESS_TOKEN", userModel.UserDetailModel.accesstoken);
                    Utility.storeValueSharePref(pref, "UserId", userModel.UserDetailModel.pnUserid);
                    Utility.storeValueSharePref(pref, "UserName", userModel.UserDetailModel.pnUserName);
                    ChatUtils.userNotification(userModel.UserDetailModel.notificationModel, pref);

                    // The dashboard gets the full user details as the UserDetail extra and is
                    // started before this screen finishes, so it appears in its place.
                    Intent intent = new Intent(SignUpActivity.this, DashboardActivity.class);
                    intent.putExtra("UserDetail", userModel.UserDetailModel);
                    startActivity(intent);
                    AnimatorClass.appearLeftAnimation(SignUpActivity.this);
                    // The result is set before finish so that the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    // Runs after finish, which only schedules the close, so the sign-up event is
                    // still sent.
                    AnalyticsData.analyticsSignUp("" + userModel.UserDetailModel.pnUserid, userModel.UserDetailModel.pnUserName);
                } else {
                    // Any status other than 200 shows the server's own message and leaves the form
                    // as it was filled.
                    showSnackBar(SignUpActivity.this, userModel.MESSAGE);
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only a non-null error closes the dialog and shows the generic server-error message.
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(SignUpActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
}
