package com.mirerex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.mirerex.activities.MyApplication;
import com.mirerex.volley.Volley;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * The host's part under Robolectric: a phone sets nativeLibraryDir, which Fresco's SoLoader reads
 * when MyApplication starts it. The Facebook SDK's background jobs (settings and event uploads to
 * its servers, which can't be had here) get an executor that drops them. Each test starts a new
 * application on a reset main looper, so the support library's snackbar queue, a process-wide
 * singleton whose timeouts that reset drops, starts anew with it. Requests still pending for the
 * last test's screens are cancelled, so that no late reply shows a snackbar on a screen that no
 * longer lays out and holds this test's snackbars back.
 */
public class TestMyApplication extends MyApplication {

    static {
        // The app reads its server address once: whichever test runs first, it points at the stand-in by then.
        JobTestSupport.server();
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate(), which starts SoLoader and reads this directory; an empty
        // folder under the cache is enough.
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        // Installed before super.onCreate() so jobs queued while the SDK starts reach this
        // executor too; every job is dropped unrun.
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        super.onCreate();
        FacebookSdk.setCacheDir(getCacheDir());
        try {
            // A renamed class or field fails every test at startup instead of letting snackbars go
            // quiet.
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The filter matches every request, whatever its tag or screen.
        Volley.getInstance(this).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
