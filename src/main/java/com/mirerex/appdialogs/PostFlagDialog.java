/*
 * Lets the user pick a reason for flagging a post. Four fixed reasons report their own visible
 * text at once, while the fifth option only reveals a free-text field whose submit button checks
 * and reports the typed reason. Every report goes to the single PostFlagCallbackListener with
 * flagPosition and then dismisses the dialog, and the close icon is handed to setCancelBtnClick.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerex.R;
import com.mirerex.callbacklistner.PostFlagCallbackListener;

// this dialog is used for flag post
public class PostFlagDialog extends CustomDialog {

    public PostFlagDialog(final Context context, final PostFlagCallbackListener flagCallbackListener, final int flagPosition) {
        super(context);
        setContentView(R.layout.dialog_post_flag);
        // Declared final because the anonymous listeners below read their text. The reason sent is
        // whatever text the layout shows, so changing that text changes what the callback
        // receives.
        final TextView tvMessage = (TextView) findViewById(R.id.tv_dialog_reason1);
        final TextView tvPhotos = (TextView) findViewById(R.id.tv_dialog_reason2);
        final TextView tvBehaviour = (TextView) findViewById(R.id.tv_dialog_reason3);
        final TextView tvSpam = (TextView) findViewById(R.id.tv_dialog_reason4);
        final TextView tvOthers = (TextView) findViewById(R.id.tv_dialog_reason5);
        // Holds the free-text reason input; the fifth option shows it and each fixed reason hides
        // it.
        final LinearLayout layoutOther = (LinearLayout) findViewById(R.id.layout_other);
        final EditText etReason = (EditText) findViewById(R.id.et_dialog_reason);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_dialog_sumbit);
        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        setCancelBtnClick(cancelButton);
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutOther.setVisibility(View.GONE);
                // flagPosition is passed on unchanged to the callback.
                flagCallbackListener.postFlagListener(tvMessage.getText().toString(), flagPosition);
                dismiss();
            }
        });
        tvPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutOther.setVisibility(View.GONE);
                flagCallbackListener.postFlagListener(tvPhotos.getText().toString(), flagPosition);
                dismiss();
            }
        });
        tvBehaviour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutOther.setVisibility(View.GONE);
                flagCallbackListener.postFlagListener(tvBehaviour.getText().toString(), flagPosition);
                dismiss();
            }
        });
        tvSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutOther.setVisibility(View.GONE);
                flagCallbackListener.postFlagListener(tvSpam.getText().toString(), flagPosition);
                dismiss();
            }
        });
        tvOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the input; nothing is reported until the submit button is tapped.
                layoutOther.setVisibility(View.VISIBLE);

            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is rejected, so a reason made only of spaces passes and
                // is sent untrimmed.
                if (TextUtils.isEmpty(etReason.getText().toString())) {
                    etReason.setError(context.getResources().getString(R.string.str_msg_reason));
                } else {
                    flagCallbackListener.postFlagListener(etReason.getText().toString(), flagPosition);
                    // The dialog closes only after a non-empty reason is reported; an empty one
                    // leaves it open with the error shown.
                    dismiss();
                }
            }
        });
    }
}
