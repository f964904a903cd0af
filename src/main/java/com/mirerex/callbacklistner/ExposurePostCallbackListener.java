package com.mirerex.callbacklistner;

import android.view.View;

public interface ExposurePostCallbackListener {
    /**
     * ForgotPasswordDialog calls this with the entered email and postId 0.
     */
    public void Listener(String email, int postId, View view);
}
