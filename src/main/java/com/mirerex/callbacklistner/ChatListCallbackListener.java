package com.mirerex.callbacklistner;

// this interface is used for getting chat
public interface ChatListCallbackListener {
    /**
     * Reports a tapped chat row position and its tap type.
     */
    public void Listener(int type, int position);
}
