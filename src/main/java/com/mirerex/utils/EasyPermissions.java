/*
 * Wraps Android runtime permissions around a PermissionCallbacks listener. requestPermissions
 * either answers at once, shows a rationale dialog, or asks the system. onRequestPermissionsResult
 * later sorts the system's answer into granted, denied or permanently declined. The pending
 * activity and callbacks are held in static fields, so only one request is pending at a time and a
 * newer request replaces the older one.
 */
package com.mirerex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests with callbacks. The screen that asked forwards its
 * onRequestPermissionsResult here; the result goes to the callbacks of the last request.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        /**
         * Denied with "never ask again": only the app's settings page can grant them now.
         */
        void onPermissionsPermanentlyDeclined(int requestCode, List<String> perms);
    }

    /**
     * Held weakly so a stored screen can still be freed; it is only needed to check rationale
     * state when the result comes back.
     */
    private static WeakReference<Activity> sActivity;
    private static PermissionCallbacks sCallbacks;

    /**
     * True only when every listed permission is granted; with no permissions given it returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Granted permissions are reported at once. Otherwise the system asks, after the rationale
     * when the user has turned the request down before.
     */
    public static void requestPermissions(final Activity activity, final PermissionCallbacks callbacks, String rationale,
                                          final int requestCode, final String... perms) {
        if (hasPermissions(activity, perms)) {
            callbacks.onPermissionsGranted(requestCode, Arrays.asList(perms));
            return;
        }
        // Stored only when a prompt will follow; the early grant path above leaves any earlier
        // pending request in place.
        sActivity = new WeakReference<>(activity);
        sCallbacks = callbacks;
        boolean showRationale = false;
        for (String perm : perms) {
            // A single permission that needs a rationale is enough to show the dialog for the
            // whole set.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared so a stray later result is ignored, and every requested
                        // permission is reported as denied.
                        sCallbacks = null;
                        callbacks.onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }

    /**
     * requestCode is passed through but never matched, so the result goes to whichever callbacks
     * were stored last.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallbacks callbacks = sCallbacks;
        Activity activity = sActivity != null ? sActivity.get() : null;
        if (callbacks == null) {
            return;
        }
        // Cleared before dispatch so each request is answered once, and a callback that starts a
        // new request does not have its new callbacks wiped.
        sCallbacks = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Once "never ask again" is ticked the system stops asking for a rationale.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanently = true;
                }
            }
        }
        // Example: CAMERA granted and RECORD_AUDIO denied while its rationale is still shown
        // reaches onPermissionsDenied with only RECORD_AUDIO. An empty permissions array, as when
        // the system dialog is interrupted, has nothing granted and goes to onPermissionsDenied
        // with an empty list. If the activity has been collected, permanently is never set.
        if (!granted.isEmpty() && denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        } else if (permanently) {
            callbacks.onPermissionsPermanentlyDeclined(requestCode, denied);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
