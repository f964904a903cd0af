/*
 * Shows an error message from dialog_error. The caller's listener is attached to the message text
 * itself, so tapping the text triggers it, while the close icon goes through setCancelBtnClick.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;

// This dialog is used when error is occurred
public class ErrorDialog extends CustomDialog {

    public ErrorDialog(Context context, View.OnClickListener clickListener, String msg) {
        super(context);
        setContentView(R.layout.dialog_error);
        TextView tvMsg = (TextView) findViewById(R.id.tv_error_msg);
        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        setCancelBtnClick(cancelButton);

        tvMsg.setOnClickListener(clickListener);
        tvMsg.setText(msg);
    }
}
