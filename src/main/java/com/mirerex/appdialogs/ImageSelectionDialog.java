/*
 * Offers camera and gallery choices from dialog_camera_gallery, with each tap going to its own
 * listener supplied by the caller. The shown code neither dismisses the dialog on these taps nor
 * starts any capture, leaving both to those listeners.
 */
package com.mirerex.appdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerex.R;

// this dialog is used for selecting image from camera or gallery
public class ImageSelectionDialog extends CustomDialog {

    public ImageSelectionDialog(Context context, View.OnClickListener clickListenerCamera,
                                View.OnClickListener clickListnerGallery) {
        super(context);
        setContentView(R.layout.dialog_camera_gallery);
        TextView cameraButton = (TextView) findViewById(R.id.tv_dialog_camera);
        TextView galleryButton = (TextView) findViewById(R.id.tv_dialog_gallery);
        ImageView cancelButton = (ImageView) findViewById(R.id.iv_close);
        // Only the close icon is handled by the base class, through setCancelBtnClick.
        setCancelBtnClick(cancelButton);

        cameraButton.setOnClickListener(clickListenerCamera);
        galleryButton.setOnClickListener(clickListnerGallery);
    }
}
