package com.mirerex.callbacklistner;

// this interface is implement for endless list
public interface OnBottomListener {
    /**
     * Called when the list reaches its bottom.
     */
    void onBottom();
}
