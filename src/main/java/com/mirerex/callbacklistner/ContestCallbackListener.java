package com.mirerex.callbacklistner;

// this interface is used for contest
public interface ContestCallbackListener {
    /**
     * Reports a contest action at a position with its type.
     */
    void Listener(int type, int position);
}
