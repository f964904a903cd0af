package com.mirerex.appdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mirerex.R;

// base of the app's dialogs: the CustomDialog style and a close icon that dismisses
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The style gives no title and a transparent window, so each layout draws its own card.
        super(context, R.style.CustomDialog);
    }

    /**
     * Subclasses pass their layout's close icon; tapping it dismisses the dialog.
     */
    protected void setCancelBtnClick(ImageView cancelButton) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
