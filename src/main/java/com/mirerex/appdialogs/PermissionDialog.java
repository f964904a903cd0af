/*
 * Shows a message with ok and cancel actions from dialog_permission, letting the caller set the ok
 * label and both click handlers. Nothing here dismisses the dialog on those taps, so closing is
 * left to the listeners.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;

// this dialog shows a message with ok and cancel actions
public class PermissionDialog extends CustomDialog {

    public PermissionDialog(Context context, View.OnClickListener OkOnClickListener,
                            View.OnClickListener CancelOnClickListener, String msg, String label) {
        super(context);

        setContentView(R.layout.dialog_permission);
        TextView tvMsg = (TextView) findViewById(R.id.tv_error_msg);
        TextView tvOk = (TextView) findViewById(R.id.tv_dialog_ok);
        TextView tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        setCancelBtnClick(cancelButton);

        // The label replaces the layout's ok text, so one layout can carry different confirm
        // wordings.
        tvOk.setText(label);
        tvOk.setOnClickListener(OkOnClickListener);
        tvCancel.setOnClickListener(CancelOnClickListener);
        tvMsg.setText(msg);
    }
}
