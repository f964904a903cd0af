/*
 * Collects an email address and checks it on submit, then passes the trimmed address to the
 * caller's ExposurePostCallbackListener. Empty or malformed input leaves the dialog open and sets
 * an error on the field.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.ExposurePostCallbackListener;

// this dialog is used for user forgot password
public class ForgotPasswordDialog extends CustomDialog {

    public ForgotPasswordDialog(final Context context, final ExposurePostCallbackListener callbackListener) {
        super(context);
        setContentView(R.layout.dialog_forgot_password);
        // Declared final so the anonymous submit listener can read it.
        final EditText etEmail = (EditText) findViewById(R.id.et_dialog_email);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_dialog_sumbit);
        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        setCancelBtnClick(cancelButton);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check uses the untrimmed text while the pattern check trims it. So
                // input of only spaces, say three blanks, passes this test, trims to an empty
                // string, fails the pattern and gets the invalid-email message instead.
                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    etEmail.setError(context.getResources().getString(R.string.str_msg_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(
                        etEmail.getText().toString().trim()).matches()) {
                    etEmail.setError(context.getResources().getString(R.string.str_msg_invalid_email));
                } else {
                    // The position argument is always 0 here, and the dialog closes only after the
                    // callback has been given the email.
                    callbackListener.Listener(etEmail.getText().toString().trim(),0,view);
                    dismiss();
                }
            }
        });
    }
}
