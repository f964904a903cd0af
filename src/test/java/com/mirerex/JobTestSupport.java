package com.mirerex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.mirerex.firebase.ChatService;

import com.mirerex.server.MirerexServer;
import com.mirerex.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in (started before any app class reads its address),
 * a stored session as LoginActivity leaves it, and waiting for replies that arrive on Volley's threads.
 */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /**
     * Exceptions from starting the shared server become unchecked, so tests need no throws clause.
     */
    public static MirerexServer server() {
        try {
            return MirerexServer.shared();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Store store() {
        return server().store;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
    }

    /** Stores a new session of the user under the keys LoginActivity writes after a good login. */
    public static Store.User signIn(Store.User user) {
        // apply() updates the in-memory prefs at once, so the app sees the session immediately.
        prefs().edit()
                .putString("KEY", store().apiKey)
                .putString("ACCESS_TOKEN", store().newSession(user))
                .putInt("UserId", user.id)
                .putString("UserName", user.username)
                .apply();
        return user;
    }

    /**
     * What a phone does and Robolectric does not: binding ChatService hands back the binder of the
     * process's one service, and the package info carries the signing certificate, whose hash
     * HomeFragment logs. Returns that service.
     */
    public static ChatService asOnAPhone() {
        Application app = RuntimeEnvironment.getApplication();
        ChatService chat = Robolectric.setupService(ChatService.class);
        // Bind requests for ChatService then get this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), chat.onBind(null));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201")};
        return chat;
    }

    /**
     * Runs the main looper until the condition holds, failing after thirty seconds: room for a
     * request that Volley sends again after its timeout.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        // Wall-clock time, because replies come from real threads, not the looper.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                // The condition is checked before each idle, so a condition already true returns
                // without idling.
                if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
                idle();
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait unchecked; the timeout's
            // AssertionError passes through unwrapped.
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run what is due and what the stand-in's replies posted. */
    public static void idle() {
        // Runs the main-looper tasks due within the next 100ms of looper time, then sleeps so that
        // Volley's threads can post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles for about a second so that replies that were asked for can arrive. */
    public static void settle() {
        // 25 rounds give 2.5 seconds of looper time and at least half a second of real sleep.
        for (int i = 0; i < 25; i++) idle();
    }
}
