package com.mirerex.activities;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirerex.activeandroid.ActiveAndroid;

/**
 * The application: starts the image pipeline, the Facebook SDK (its app id is the manifest's
 * meta-data) and the local database before any screen, and gives static access to itself and to
 * analytics.
 */
public class MyApplication extends Application {

    // Tag of every Picasso request of the photo grids, so they can be handled together.
    public static final String PICASSO_TAG = "picasso";
    // Low-res grid images are decoded without alpha to halve their memory.
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private static MyApplication instance;
    private static FirebaseAnalytics firebaseAnalytics;

    public static MyApplication the() {
        return instance;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDKs start, so the() returns this object from here on. Before this point
        // it returns null.
        instance = this;
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
        ActiveAndroid.initialize(this);
        // getFirebaseAnalytics() returns null until this line has run.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
