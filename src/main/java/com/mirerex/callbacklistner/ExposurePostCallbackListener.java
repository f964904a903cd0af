package com.mirerex.callbacklistner;

import android.view.View;

public interface ExposurePostCallbackListener {
    /**
     * ForgotPasswordDialog calls this with the entered email as type and position 0.
     */
    public void Listener(String type, int position, View view);
}
