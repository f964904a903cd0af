package com.mirerex.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the launcher icon through the badge broadcast that launchers listen
 * for; launchers without badge support ignore it.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class name to put in the broadcast, so nothing
        // is sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher matches this class to the icon that shows the count.
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
