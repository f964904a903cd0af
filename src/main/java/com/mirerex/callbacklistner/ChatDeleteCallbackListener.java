package com.mirerex.callbacklistner;

// this interface is used for deleting chat
public interface ChatDeleteCallbackListener {
    /**
     * Reports a delete result with the other user's id and the deletion time stamp.
     */
    void delete(boolean isDelete,long receiverId,long deleteTimeStamp);
}
