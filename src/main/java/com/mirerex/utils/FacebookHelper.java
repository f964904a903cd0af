/*
 * Drives Facebook login and photo sharing for one screen through the SDK's LoginManager and
 * ShareDialog. Both register on the CallbackManager that is passed in, and that is where their
 * results come in before being reported through FacebookCallbacks. A successful login is followed
 * by a Graph request for the user's own profile, whose JSON and access token arrive later in
 * onFBGetInfo.
 */
package com.mirerex.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login, logout and photo sharing for a screen. The screen passes its CallbackManager,
 * forwards onActivityResult to it, and gets the outcomes through FacebookCallbacks.
 */
public class FacebookHelper {

    public interface FacebookCallbacks {
        void onFBLoginSuccessCalled(LoginResult loginResult);

        void onFBLoginCancelledCalled();

        void onFBLoginonErrorCalled(FacebookException e);

        void onFBGetInfo(String data, String accesstoken);

        void onFBSuccessSharing(boolean isSuccess);
    }

    private final Activity activity;
    private final CallbackManager callbackManager;
    private final FacebookCallbacks callbacks;

    public FacebookHelper(Activity activity, CallbackManager callbackManager, final FacebookCallbacks callbacks) {
        this.activity = activity;
        this.callbackManager = callbackManager;
        this.callbacks = callbacks;
        // Registered once per helper; login results reach it only through the CallbackManager
        // given here.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Login success is reported first; onFBGetInfo comes later, once the asynchronous
                // profile request finishes.
                callbacks.onFBLoginSuccessCalled(loginResult);
                GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // If object is null, String.valueOf passes the text "null" rather than a
                        // null reference.
                        callbacks.onFBGetInfo(String.valueOf(object), loginResult.getAccessToken().getToken());
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                callbacks.onFBLoginCancelledCalled();
            }

            @Override
            public void onError(FacebookException error) {
                callbacks.onFBLoginonErrorCalled(error);
            }
        });
    }

    public void login() {
        // Asks only for the public profile; the outcome comes back through the callback registered
        // in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logout() {
        // Clears the SDK's login; no FacebookCallbacks method is called.
        LoginManager.getInstance().logOut();
    }

    /**
     * Opens Facebook's share dialog with the photo; the outcome goes to onFBSuccessSharing.
     */
    public void sharePhoto(Bitmap bitmap) {
        // Each call makes a new dialog and callback, both registered on the same CallbackManager.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callbacks.onFBSuccessSharing(true);
            }

            @Override
            public void onCancel() {
                // Cancel and error both report false, so callers cannot tell them apart.
                callbacks.onFBSuccessSharing(false);
            }

            @Override
            public void onError(FacebookException error) {
                callbacks.onFBSuccessSharing(false);
            }
        });
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }
}
