/*
 * Reports a click with both the tapped view and its position.
 */
package com.mirerex.callbacklistner;

import android.view.View;

public interface FeatureCallBackListener {

    void ClickEvent(View view, int position);
}
