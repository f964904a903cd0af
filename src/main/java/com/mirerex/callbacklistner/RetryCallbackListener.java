/*
 * Single callback that reports a retry decision as a boolean.
 */
package com.mirerex.callbacklistner;

public interface RetryCallbackListener {
    void Retry(boolean retry);
}
