package com.mirerex.utils;

import android.app.Activity;

/**
 * Screen transitions: call right after startActivity (appear) or finish (disappear).
 */
public class AnimatorClass {

    public static void appearLeftAnimation(Activity activity) {
        // The new screen slides in from the left while the old one fades out.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void disappearLeftAnimation(Activity activity) {
        // The reverse of appearLeftAnimation.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
