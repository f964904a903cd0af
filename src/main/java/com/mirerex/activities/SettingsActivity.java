/*
 * Shows the signed-in user's notification switches and search radius from shared preferences. Any
 * change sends the whole set to the server, and the preferences are written back only when the
 * reply's status is 200. The content rows fetch a page and show it in a dialog, and the logout row
 * ends the session. Every reply passes through okReply, which hides the progress dialog and
 * handles non-200 statuses, while errorListener serves every request.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.firebase.ChatService;
import com.mirerex.utils.AppLog;
import com.mirerex.utils.Utility;
import com.mirerex.volley.NetWorkCallRequest;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings of the signed-in user: the notification flags and radius that login stores, the
 * content pages, change password and logout. Logout returns RESULT_OK, on which MyProfileFragment
 * opens the login screen.
 */
public class SettingsActivity extends ExtendedToolbarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "-SettingsActivity-";
    private static final String volley_req_tag = "settings_req_tag";
    /**
     * Request code of the change-password screen, matched in onActivityResult.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 102;
    /**
     * The switches, the preference keys ChatUtils.userNotification stores them under and the
     * request fields they are sent as, in the same order.
     */
    private static final int[] SWITCH_IDS = {R.id.sw_notification, R.id.sw_like, R.id.sw_comment, R.id.sw_contest,
            R.id.sw_magazine, R.id.sw_follow, R.id.sw_message};
    private static final String[] PREF_KEYS = {"notification", "likeNotification", "commentNotification",
            "contestNotification", "magazineNotification", "followNotification", "chatNotification"};
    private static final String[] PARAMS = {"is_notification", "is_like", "is_comment", "is_contest",
            "is_magazine", "is_follow", "is_message"};

    /**
     * Filled in onCreate in SWITCH_IDS order, so switches[i] pairs with PREF_KEYS[i] and
     * PARAMS[i].
     */
    private SwitchCompat[] switches = new SwitchCompat[SWITCH_IDS.length];
    private SeekBar sbRadius;
    private TextView tvRadius;
    /**
     * Label of the content row tapped last, used as the dialog title when its page arrives.
     */
    private String contentTitle;
    SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp();
        setTitle(getResources().getString(R.string.str_setting));

        for (int i = 0; i < SWITCH_IDS.length; i++) {
            switches[i] = (SwitchCompat) findViewById(SWITCH_IDS[i]);
            // A stored 1 checks the switch and any other value leaves it off; the state is set
            // before the listener is attached, so loading sends no request.
            switches[i].setChecked(Utility.fetchIntSharePrefValue(pref, PREF_KEYS[i]) == 1);
            switches[i].setOnCheckedChangeListener(this);
        }
        tvRadius = (TextView) findViewById(R.id.tv_radius);
        sbRadius = (SeekBar) findViewById(R.id.sb_radius);
        // The radius is restored before its listener is attached too, and the label shows the
        // stored value.
        sbRadius.setProgress(Utility.fetchIntSharePrefValue(pref, "RadiusValue"));
        tvRadius.setText(getString(R.string.str_radius, sbRadius.getProgress()));
        sbRadius.setOnSeekBarChangeListener(this);

        findViewById(R.id.tv_change_password).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Change password needs no connection and is handled before the internet check.
        if (v.getId() == R.id.tv_change_password) {
            startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CHANGE_PASSWORD);
            return;
        }
        if (!IsInternetConnected(this)) {
            showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
            return;
        }
        // Every path below queues a request whose reply or error hides this dialog.
        showProgressDialog(this);
        // The tapped row's text becomes the title of the content dialog.
        contentTitle = ((TextView) v).getText().toString();
        VolleyNetworkRequest request;
        switch (v.getId()) {
            case R.id.tv_about:
                request = NetWorkCallRequest.settingContentRequest(this, contentListener, errorListener, pref, "about");
                break;
            case R.id.tv_terms:
                request = NetWorkCallRequest.settingContentRequest(this, contentListener, errorListener, pref, "terms");
                break;
            case R.id.tv_privacy:
                request = NetWorkCallRequest.settingContentRequest(this, contentListener, errorListener, pref, "privacy");
                break;
            // Among the views wired in onCreate, only the logout row reaches the default branch.
            default:
                request = NetWorkCallRequest.logoutRequest(this, logoutListener, errorListener, pref);
                break;
        }
        Volley.getInstance(getApplicationContext()).addToRequestQueue(request, volley_req_tag);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle sends every flag, not just the one that changed.
        notificationRequest();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dragging only updates the label; the request waits until the thumb is released.
        tvRadius.setText(getString(R.string.str_radius, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        notificationRequest();
    }

    /**
     * Sends every flag and the radius at once; the preferences change only when the server
     * accepts them.
     */
    private void notificationRequest() {
        // Offline, nothing is sent and nothing is stored.
        if (!IsInternetConnected(this)) {
            showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
            return;
        }
        Map<String, String> stringParam = new HashMap<>();
        // Each switch becomes "1" or "0" under its field, so with all switches on and the bar at
        // 25 the form holds seven "1" fields plus is_range "25".
        for (int i = 0; i < PARAMS.length; i++) {
            stringParam.put(PARAMS[i], switches[i].isChecked() ? "1" : "0");
        }
        stringParam.put("is_range", String.valueOf(sbRadius.getProgress()));
        showProgressDialog(this);
        VolleyNetworkRequest request = NetWorkCallRequest.radiusNotificationRequest(this, notificationListener, errorListener, pref, stringParam);
        Volley.getInstance(getApplicationContext()).addToRequestQueue(request, volley_req_tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The change-password screen returns its message under SnackBarMessage together with
        // RESULT_OK.
        if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == RESULT_OK && data != null) {
            showSnackBar(this, data.getStringExtra("SnackBarMessage"));
        }
    }

    /**
     * Parses the status reply; a 401 opens the auth dialog and any other failure shows the server
     * message. Returns the reply only for status 200.
     */
    private JSONObject okReply(Object response) {
        // Hidden first, so every reply ends the dialog whatever its status or parse result.
        hideProgressDialog();
        try {
            JSONObject obj = new JSONObject(response.toString());
            int STATUS = obj.getInt("status");
            // optString gives an empty message when the key is absent, but a missing status throws
            // into the catch and null is returned.
            String MESSAGE = obj.optString("message");
            if (STATUS == 200) {
                return obj;
            } else if (STATUS == 401) {
                Utility.showAuthDialog(this, MESSAGE);
            } else {
                showSnackBar(this, MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    Response.Listener notificationListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (okReply(response) != null) {
                // Stores the switch and radius state as read when the reply arrives, under the
                // same keys onCreate loads.
                for (int i = 0; i < PREF_KEYS.length; i++) {
                    Utility.storeValueSharePref(pref, PREF_KEYS[i], switches[i].isChecked() ? 1 : 0);
                }
                Utility.storeValueSharePref(pref, "RadiusValue", sbRadius.getProgress());
            }
        }
    };

    /**
     * The page arrives as HTML under data.content and is shown read-only under the tapped row's
     * label.
     */
    Response.Listener contentListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            JSONObject obj = okReply(response);
            if (obj != null) {
                // A missing data object leaves the dialog body empty.
                JSONObject data = obj.optJSONObject("data");
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(contentTitle)
                        .setMessage(Html.fromHtml(data != null ? data.optString("content") : ""))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    };

    /**
     * Stops the chat service's listeners, drops the session values that login stored and hands
     * RESULT_OK back to the profile screen.
     */
    Response.Listener logoutListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            if (okReply(response) != null) {
                startService(new Intent(SettingsActivity.this, ChatService.class).setAction("ACTION_LOGOUT"));
                // apply writes to disk in the background, but the keys are already gone from pref
                // in memory when finish runs.
                pref.edit().remove("ACCESS_TOKEN").remove("UserId").remove("UserName").apply();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Shared by the content, logout and notification requests; after a failed notification request
     * the stored preferences stay unchanged.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                AppLog.e(TAG, "onErrorResponse: error=" + error.toString());
                hideProgressDialog();
                showSnackBar(SettingsActivity.this, getResources().getString(R.string.str_msg_server_error));
            }
        }
    };
}
