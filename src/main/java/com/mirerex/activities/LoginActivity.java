/*
 * Handles sign-in and password reset for the app. onClick checks the email for emptiness and
 * pattern, the password for emptiness, and then connectivity, before LoginRequest queues a Volley
 * request built by NetWorkCallRequest; loginSuccessListener receives the reply. The reset path
 * goes through ForgotPasswordDialog, whose callback passes the entered text to
 * ForgotPasswordRequest. Both requests show a progress dialog first and share errorListener, which
 * hides it. Every request and listener reads or writes the "Mirerex" preferences opened in
 * Initialization, so onCreate must run before any of them.
 */
package com.mirerex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.appdialogs.ForgotPasswordDialog;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;
import com.mirerex.firebase.ChatUtils;
import com.mirerex.models.LoginModel;
import com.mirerex.models.NotificationModel;
import com.mirerex.models.UserModel;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.AnimatorClass;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.EasyPermissions;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login screen. It checks the email and password on the device, sends them with the stored device
 * token, and on success saves the session values to the "Mirerex" preferences before opening the
 * dashboard.
 */
public class LoginActivity extends ExtendedToolbarActivity implements View.OnClickListener {
    private static final String TAG = "--LoginActivity--";
    private EditText etmail;
    private EditText etPassword;
    /**
     * Opened in Initialization and null before it; the listeners and both request builders all use
     * this one instance.
     */
    SharedPreferences pref;
    /**
     * These tags are passed with each queued request so the shared queue can tell login and reset
     * requests apart.
     */
    private String login_req_tag = "login_req_tag";
    private String forgot_pass_req_tag = "forgot_pass_req_tag";
    /**
     * Request code for SignUpActivity; onActivityResult matches on it so that only a successful
     * sign-up closes this screen.
     */
    private final int REQUEST_FINISH = 600;
    /**
     * Holds the most recent dialog; each tap on forgot password builds and shows a new one.
     */
    private ForgotPasswordDialog forgotPasswordDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialization();
    }


    private void Initialization() {
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
		/*----Toolbar setup----*/
        setNavigationHomeAsUp();
        // An empty title leaves the toolbar text blank on this screen.
        setTitle("");

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_create_account).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);

        etmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);

        // A value is stored under KEY straight after the key request is queued, so later launches
        // skip this block even before that request's reply comes back.
        if (TextUtils.isEmpty(Utility.fetchSharePrefValue(pref, "KEY"))) {
            Utility.APIkeyRequest(pref, this);
            Utility.storeValueSharePref(pref, "KEY", "YOUR_API_KEY");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_login:
                // The keyboard is hidden before any check, so it closes whether or not validation
                // passes.
                Utility.hideSoftKeyboard(this);
                // Checks stop at the first failure: empty email, then empty password, then email
                // format. Only the format check trims spaces, and LoginRequest sends the text as
                // typed.
                if (TextUtils.isEmpty(etmail.getText().toString())) {
                    showSnackBar(this, getResources().getString(R.string.str_msg_username));
                } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    showSnackBar(this, getResources().getString(R.string.str_msg_password));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(etmail.getText().toString().trim()).matches()) {
                    showSnackBar(this, getResources().getString(R.string.str_msg_invalid_email));
                } else {
                    // Without connectivity nothing is queued and the progress dialog never
                    // appears.
                    if (IsInternetConnected(LoginActivity.this)) {
                        LoginRequest();
                    } else {
                        showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
                    }
                }
                break;

            case R.id.tv_forgot_password:
                ShowForgotPasswordDialog(this);
                break;

            case R.id.tv_create_account:
                Intent intent = new Intent(this, SignUpActivity.class);
                // Started for a result so that a finished sign-up can close this screen too.
                startActivityForResult(intent, REQUEST_FINISH);
                AnimatorClass.appearLeftAnimation(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-up leaves login open, and RESULT_OK with any other request code is
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FINISH) {
                finish();
            }
        }
    }

    private void ShowForgotPasswordDialog(Context ctx) {
        // The dialog's callback delivers the entered text as its type argument, and the listener
        // below forwards it as the email.
        forgotPasswordDialog = new ForgotPasswordDialog(ctx, callbackListener);
        forgotPasswordDialog.show();
    }

    /**
     * position and view from the callback are not used; only the text is passed on.
     */
    ExposurePostCallbackListener callbackListener = new ExposurePostCallbackListener() {
        @Override
        public void Listener(String type, int position, View view) {
            ForgotPasswordRequest(type);
        }
    };

    /**
     * Shows the server's own message text whatever the status value is.
     */
    Response.Listener forgotPasswordListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Only String replies are handled. The progress dialog is hidden once "status" and
            // "message" both parse, or in the catch, which shows the server error message.
            if (response instanceof String) {
                AppLog.e(TAG, "onResponse: response ForgotPwd=" + response);
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int STATUS = obj.getInt("status");
                    String MESSAGE = obj.getString("message");
                    hideProgressDialog();
                    showSnackBar(LoginActivity.this, MESSAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showSnackBar(LoginActivity.this, getResources().getString(R.string.str_msg_server_error));
                }
            }
        }
    };

    /**
     * Handles the login reply. Only a UserModel with status 200 opens a session, and any other
     * status shows the server message. A LoginModel reply is only logged, and any other type is
     * ignored.
     */
    Response.Listener loginSuccessListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (response instanceof UserModel) {
                UserModel userModel = (UserModel) response;
                int STATUS = userModel.STATUS;
                String MESSAGE = userModel.MESSAGE;
                AppLog.e(TAG, "onResponse: key =" + userModel.MESSAGE);
                AppLog.e(TAG, "onResponse: Status =" + userModel.STATUS);

                // The dialog is hidden first, so if a missing nested model throws below, the
                // dialog is already gone and the screen stays open with nothing shown.
                try {
                    hideProgressDialog();
                    // The session values are written to preferences before the dashboard is
                    // started.
                    if (STATUS == 200 ) {
                        Utility.storeValueSharePref(pref, "ACCESS_TOKEN", userModel.UserDetailModel.accesstoken);
                        Utility.storeValueSharePref(pref, "UserId", userModel.UserDetailModel.pnUserid);
                        Utility.storeValueSharePref(pref, "UserName", userModel.UserDetailModel.pnUserName);
                        Utility.storeValueSharePref(pref, "RadiusValue", userModel.UserDetailModel.notificationModel.pn_range);
                        Utility.storeValueSharePref(pref, "chatNotification", userModel.UserDetailModel.notificationModel.pnMessage);
                        // Store and retrive data of Notification
                        NotificationModel notificationModel = new NotificationModel();
                        notificationModel.pnNotification = userModel.UserDetailModel.notificationModel.pnNotification;
                        notificationModel.pnLike = userModel.UserDetailModel.notificationModel.pnLike;
                        notificationModel.pnComment = userModel.UserDetailModel.notificationModel.pnComment;
                        notificationModel.pnContest = userModel.UserDetailModel.notificationModel.pnContest;
                        notificationModel.pnMagazine = userModel.UserDetailModel.notificationModel.pnMagazine;
                        notificationModel.pnFollow = userModel.UserDetailModel.notificationModel.pnFollow;
                        notificationModel.pn_range = userModel.UserDetailModel.notificationModel.pn_range;
                        notificationModel.pnMessage = userModel.UserDetailModel.notificationModel.pnMessage;
                        ChatUtils.userNotification(notificationModel, pref);

                        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                        // The whole user detail travels as an Intent extra, so UserDetailModel
                        // must be Serializable or Parcelable.
                        intent.putExtra("UserDetail", userModel.UserDetailModel);
                        startActivity(intent);
                        AnimatorClass.appearLeftAnimation(LoginActivity.this);
                        // finish takes login off the back stack but does not end this method, so
                        // the analytics call still runs.
                        finish();
                        AnalyticsData.analyticsCommon("" + userModel.UserDetailModel.pnUserid, userModel.UserDetailModel.pnUserName, "login");
                    } else {
                        showSnackBar(LoginActivity.this, MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response instanceof LoginModel) {
                LoginModel loginModel = (LoginModel) response;
                AppLog.e(TAG, "onResponse: key =" + loginModel.getKEY());
                AppLog.e(TAG, "onResponse: Status =" + loginModel.getSTATUS());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The same listener is used for login and for reset: it hides the dialog and shows no
            // message.
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
            }
        }
    };

    public void LoginRequest() {

        // Email and password are sent as typed, and device_token is read from the preferences
        // without any check.
        Map<String, String> stringParam = new HashMap<>();
        stringParam.put("email", this.etmail.getText().toString());
        stringParam.put("password", this.etPassword.getText().toString());
        stringParam.put("device_token", Utility.fetchSharePrefValue(pref, "DEVICE_TOKEN"));

        // The dialog is shown before queueing, and a listener hides it when the reply comes back.
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.loginRequest(LoginActivity.this, loginSuccessListener,
                errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, login_req_tag);
    }

    /**
     * EmailAddress comes straight from the dialog callback and is not validated here.
     */
    public void ForgotPasswordRequest(String EmailAddress) {
        showProgressDialog(this);
        VolleyNetworkRequest volleyNetworkRequest = NetWorkCallRequest.forgotPasswordRequest(this, forgotPasswordListener,
                errorListener, pref, EmailAddress);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(volleyNetworkRequest, forgot_pass_req_tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are also passed to EasyPermissions so that its own handlers receive them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
