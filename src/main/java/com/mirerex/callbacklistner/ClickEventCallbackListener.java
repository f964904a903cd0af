package com.mirerex.callbacklistner;

// this clicklistener is used for different click event
public interface ClickEventCallbackListener {
    /**
     * Reports a click at a list position.
     */
    public void ClickEvent(int position);
}
