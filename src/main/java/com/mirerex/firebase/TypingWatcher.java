package com.mirerex.firebase;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports once when the user starts typing, and once when the text is cleared or has not changed
 * for STOP_DELAY_MS.
 */
public abstract class TypingWatcher implements TextWatcher {
    private static final long STOP_DELAY_MS = 2000;

    /**
     * Main looper, so onTypingStop runs on the UI thread like the text callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isTyping;

    private final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            isTyping = false;
            onTypingStop();
        }
    };

    public abstract void onTypingStart();

    public abstract void onTypingStop();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit cancels the pending stop, so the stop comes STOP_DELAY_MS after the last
        // edit, not the first.
        handler.removeCallbacks(stopTyping);
        if (s.length() == 0) {
            // Cleared, e.g. after sending: typing ends at once.
            if (isTyping) {
                // Run directly rather than posted, so the stop is reported before this returns and
                // before any later start.
                stopTyping.run();
            }
            return;
        }
        if (!isTyping) {
            isTyping = true;
            onTypingStart();
        }
        handler.postDelayed(stopTyping, STOP_DELAY_MS);
    }
}
