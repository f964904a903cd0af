/*
 * Turns each incoming Firebase Cloud Messaging data payload into a system notification that opens
 * InAppNotificationActivity. onMessageReceived reads the "message" and "type" entries and passes
 * them to sendNotification. sendNotification builds a back stack and PendingIntent, creates the
 * notification channel on Android 8.0 and later, and posts with the platform or compat builder
 * depending on the SDK level. sendNotificationNew builds a similar expandable notification whose
 * id comes from the AutomicIntegerHelper counter instead of the clock.
 */
package com.mirerex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.mirerex.R;
import com.mirerex.activities.InAppNotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private String TYPE_LIKE="like";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * Firebase calls this off the main thread for each data message; getData returns null for a
     * missing key, so a payload without "message" passes null as the body.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data=remoteMessage.getData();
        Log.d(TAG, "Notification Message  "+data.get("message"));

        sendNotification(data.get("message"), data.get("type"));

    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendNotification(String messageBody, String type) {

        Log.e(TAG, "sendNotification: new notification"+ messageBody);

        // Low 32 bits of the clock in milliseconds, used as the PendingIntent request code so
        // notifications built at different moments get separate PendingIntents; the cast may give
        // a negative number, which is still a valid code.
        int requestID = (int) System.currentTimeMillis();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyFirebaseMessagingService.this);
        Intent intent = new Intent(this, InAppNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This must come before addNextIntent: it pushes the manifest-declared parents of
        // InAppNotificationActivity first, so Back from the opened activity goes to its parent
        // instead of leaving the app.
        stackBuilder.addParentStack(InAppNotificationActivity.class);
        stackBuilder.addNextIntent(intent);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and
        // intent keeps its identity but takes this intent's extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestID,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "androidmark_noti_channel" ;

        //We check the current android version of the device and then run the required code
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_LOW;
            //Creating channel for API 26 & Above

            NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Alternating off and on durations in milliseconds, starting with a 100 ms wait before
            // the first 200 ms vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (notificationManager != null)
            {
                // Creating a channel that already exists only updates its name, so this runs on
                // every message but the light and vibration settings apply only when the channel
                // is first made.
                notificationManager.createNotificationChannel(
                        notificationChannel);
            }

        }

        //We check the version of android and then we set the properties for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // On 8.0 and later the channel's settings decide sound and importance; setChannelId
            // ties this notification to the channel created above.
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);

            notificationBuilder.setContentIntent(pendingIntent);
            // The clock serves as the notification id so each message adds a new entry; two posted
            // in the same millisecond share an id and the second replaces the first.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
        else {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }

    }
    /**
     * BigTextStyle shows the whole message when expanded, PRIORITY_MAX asks for top ranking on
     * versions that honour builder priority, and the launcher icon is decoded as the large icon.
     */
    private void sendNotificationNew(String messageBody, String type) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int requestID = (int) System.currentTimeMillis();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent resultIntent = new Intent(this, InAppNotificationActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        stackBuilder.addParentStack(InAppNotificationActivity.class);
        PendingIntent pendingIntent = null;

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody));


        if(resultIntent!=null){
            stackBuilder.addNextIntent(resultIntent);
            pendingIntent = stackBuilder.getPendingIntent(requestID,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationBuilder.setContentIntent(pendingIntent);
        }

        assert mNotificationManager != null;
        // Counter ids (1, 2, 3, ...) keep notifications from replacing each other within one
        // process; a new process restarts at 1 and can reuse an id still on screen.
        mNotificationManager.notify(AutomicIntegerHelper.getID(),
                mNotificationBuilder.build());


    }


}
