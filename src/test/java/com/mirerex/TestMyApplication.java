package com.mirerex;

import com.facebook.FacebookSdk;
import com.mirerex.activities.MyApplication;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * The host's part under Robolectric: a phone sets nativeLibraryDir, which Fresco's SoLoader reads
 * when MyApplication starts it. The Facebook SDK's background jobs (settings and event uploads to
 * its servers, which can't be had here) get an executor that drops them.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        super.onCreate();
        FacebookSdk.setCacheDir(getCacheDir());
    }
}
