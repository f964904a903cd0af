// Stand-in for the Twitter Kit sign-in client (not served here): authorize signs in at once and
// hands the callback a session on the main thread, so the sharing code runs on.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds; Twitter Kit first starts a sign-in screen.
                callback.success(new Result<>(new TwitterSession()));
            }
        });
    }

    /** No sign-in screen is started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
