package com.mirerex.callbacklistner;

import com.mirerex.models.ExposureListModel;

// this listener is used for social sharing
public interface SocialSharingCallBackListener {

    /**
     * Hands a post's info and the share type (1 Facebook, 2 Twitter) over for sharing.
     */
    void socialSharing(ExposureListModel.PostInfo postInfo, int type);
}
