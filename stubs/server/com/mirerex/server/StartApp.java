// Stand-in for the app's REST server (the real one can't be had): the start command. It starts the
// stand-in, points the app at it and launches the manifest's LAUNCHER activity under Robolectric
// (with the test application), then prints what each screen shows.
package com.mirerex.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static {
        // Before any app class reads the base URL.
        try {
            MirerexServer.shared();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + MirerexServer.shared().baseUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("The manifest names no LAUNCHER activity.");
            return;
        }
        Intent intent = main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        // The launcher and up to three screens it opens in turn (e.g. a splash handing on to login).
        for (int i = 0; i < 4 && intent != null && intent.getComponent() != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            System.out.println("== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Runs the main looper for a few seconds so the stand-in's replies and delayed tasks arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getText().length() == 0 && text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
