package com.mirerex.callbacklistner;

// this interface is used for deleting chat
public interface ChatDeleteCallbackListener {
    /**
     * Reports a delete result with the stylist and room ids.
     */
    void delete(boolean isDelete,long id_stylist,long room_id);
}
