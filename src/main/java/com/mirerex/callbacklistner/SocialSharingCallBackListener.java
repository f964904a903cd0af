package com.mirerex.callbacklistner;

import com.mirerex.models.ExposureListModel;

// this listener is used for social sharing
public interface SocialSharingCallBackListener {

    /**
     * Hands a post's info and its list position over for sharing.
     */
    void socialSharing(ExposureListModel.PostInfo postInfo, int pos);
}
