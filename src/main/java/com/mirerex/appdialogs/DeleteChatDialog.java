/*
 * Builds a confirmation dialog from dialog_delete_chat. It shows the given message and passes the
 * ok and cancel taps straight to listeners supplied by the caller, so the dialog itself never
 * decides what a delete does or whether the dialog closes.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;

/**
 * Dialog class for Delete chat
 *
 */

public class DeleteChatDialog extends CustomDialog {

    /**
     *
     * @param context context
     * @param msg message shown in the dialog
     * @param okOnClickListener Listeners
     * @param cancelOnClickListener Listner
     */
    public DeleteChatDialog(Context context, String msg,
                            View.OnClickListener okOnClickListener, View.OnClickListener cancelOnClickListener) {
        super(context);

        setContentView(R.layout.dialog_delete_chat);
        TextView tvOk = (TextView) findViewById(R.id.tv_dialog_ok);
        TextView tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvMsg.setText(msg);

        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        // The close icon is wired through the base class's setCancelBtnClick, not through a
        // listener from the caller.
        setCancelBtnClick(cancelButton);

        tvOk.setOnClickListener(okOnClickListener);
        tvCancel.setOnClickListener(cancelOnClickListener);
    }
}
