package com.mirerex.callbacklistner;

// this interface is used for getting chat count
public interface ChatCountCallbackListener {
    /**
     * Delivers a chat count to the listener.
     */
    public void chatCount(int count);
}
