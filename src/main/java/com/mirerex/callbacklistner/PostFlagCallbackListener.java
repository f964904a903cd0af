/*
 * Receives a flag reason text and the post position from the caller.
 */
package com.mirerex.callbacklistner;

public interface PostFlagCallbackListener {
    void postFlagListener(String reason, int flagPosition);
}
