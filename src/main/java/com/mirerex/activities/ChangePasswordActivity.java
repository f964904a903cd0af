/*
 * A screen that collects the old, new and confirmation passwords, checks them on the device, and
 * posts a change-password request signed with auth values from shared preferences. onCreate sets
 * the title and calls Initialization, which loads the "Mirerex" preferences, binds the three
 * fields and routes the submit view to onClick. onClick stops at the first failed rule with a
 * snack bar, and only when every rule passes and the network is up does it call
 * webCallChangePassword. That method shows a progress dialog and queues a Volley request. On
 * status 200 the server message goes back to the caller and the screen finishes; otherwise the
 * message is shown here.
 */
package com.mirerex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirerex.R;
import com.mirerex.utils.Utility;
import com.mirerex.volley.Volley;
import com.mirerex.volley.VolleyNetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends ExtendedToolbarActivity implements View.OnClickListener {

    private static final String TAG = "-ChangepasswordAct-";
    /**
     * Bound in Initialization and read without null checks by onClick and webCallChangePassword,
     * so Initialization must run first.
     */
    EditText etOld,etNew,etConfirm;
    SharedPreferences pref;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationHomeAsUp(false);
        setTitle(getResources().getString(R.string.str_cp_tittle));
        Initialization();

    }

    private void Initialization() {
        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);

        etOld = (EditText) findViewById(R.id.et_old_pass);
        etNew = (EditText) findViewById(R.id.et_new_pass);
        etConfirm = (EditText) findViewById(R.id.et_confirm_pass);

        // Only this view gets the listener, so the tv_login case is the only path that can submit.
        findViewById(R.id.tv_login).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Utility.hideSoftKeyboard(this);
        switch (v.getId()) {
            case R.id.tv_login:
                // The rules run in a fixed order: old, new, confirm, length, match, and each break
                // leaves the switch. For example, an empty old field with a four-character new
                // password shows only the old-password message.
                if (TextUtils.isEmpty(etOld.getText().toString())) {
                    showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_old_password));
                    break;
                }
                else if (TextUtils.isEmpty(etNew.getText().toString())) {
                    showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_new_password));
                    break;
                }
                else if (TextUtils.isEmpty(etConfirm.getText().toString())) {
                    showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_confirm_password));
                    break;
                }

                else if (etNew.getText().toString().length() < 6) {
                    showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_password_content));
                    etNew.requestFocus();
                    etConfirm.setText("");
                    break;
                }
                else if (!etNew.getText().toString().equals(etConfirm.getText().toString())) {
                    showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_password_mismatch));
                    break;
                }
                else {

                    if(IsInternetConnected(ChangePasswordActivity.this)){
                        webCallChangePassword();
                    }else{
                        showSnackBar(ChangePasswordActivity.this, getResources().getString(R.string.str_msg_internet_error));
                    }

                }
                break;
            default:
                break;
        }
    }

    public void webCallChangePassword(){

        // The base URL comes from the "mirerex.base.url" system property, with a built-in default
        // when it is unset, and the endpoint path is appended.
        String url = System.getProperty("mirerex.base.url", "https://203.0.113.10/") + "mirerex/v1/change-password.json";
        String tag_img_req = "tag_img_req";

        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // Only String responses are parsed; any other type goes straight to hiding the
                // dialog.
                if (response instanceof String) {
                    Log.e(TAG, "onResponse: response String=" + response);
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        // getInt and getString throw when "status" or "message" is missing; the
                        // catch below absorbs that and the screen stays open.
                        int STATUS = obj.getInt("status");
                        String MESSAGE = obj.getString("message");

                        // On 200 the server message goes back to the caller in the
                        // "SnackBarMessage" extra with RESULT_OK; any other status shows the
                        // message here.
                        if (STATUS == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("SnackBarMessage", MESSAGE);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showSnackBar(ChangePasswordActivity.this, MESSAGE);
                        }

                    }  catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Runs after a parse success, a parse failure or a non-String response, so the
                // dialog shown before queueing is closed on each of these paths.
                hideProgressDialog();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged and the dialog hidden only when a non-null error arrives.
                if(error!=null){
                    Log.e(TAG, "onErrorResponse: error=" + error.toString());
                    hideProgressDialog();
                }
            }
        };

        // Only the old and new passwords are sent; the confirmation is used only for the local
        // match check.
        Map<String, String> stringParam = new HashMap<>();

        stringParam.put("old_password", etOld.getText().toString());
        stringParam.put("new_password", etNew.getText().toString());


        showProgressDialog(ChangePasswordActivity.this);

        Map<String, String> headers = new HashMap<>();
        // Auth headers come from the "Mirerex" preferences loaded in Initialization, so pref must
        // be set before this is called.
        headers.put("X-Api-Key", Utility.fetchSharePrefValue(pref, "KEY"));
        // UserId is stored as an int and is turned into a header string by concatenation.
        headers.put("User-Id", "" + Utility.fetchIntSharePrefValue(pref, "UserId"));
        headers.put("Access-Token", Utility.fetchSharePrefValue(pref, "ACCESS_TOKEN"));

        VolleyNetworkRequest networkRequest = new VolleyNetworkRequest<>(this,url,errorListener,
                listener,stringParam,null, null, headers, false);
        // The request goes onto the application-wide queue under the tag set above.
        Volley.getInstance(getApplicationContext()).addToRequestQueue(networkRequest, tag_img_req);
    }


}
