package com.mirerex.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mirerex.R;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activities.ChatActivity;
import com.mirerex.models.NotificationModel;
import com.mirerex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat helpers shared by ChatService and the chat screens: the logged-in user, the stored
 * notification settings and the new-message notification.
 */
public class ChatUtils {

    /**
     * One id for every chat notification, so a newer message replaces the shown one and
     * ChatActivity can dismiss it.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 1001;

    /**
     * The user's channel settings are kept under this id; a different id makes a separate channel
     * with default settings.
     */
    private static final String CHANNEL_ID = "chat_messages";

    // Messages of the open conversation, by message id and in arrival order.
    public static HashMap<String, Message> mapMessages = new HashMap<>();
    public static ArrayList<Message> privateMessages = new ArrayList<>();

    /**
     * The user stored at login, or null when nobody is logged in.
     */
    public static ChatUser getLoggedInUser(SharedPreferences pref) {
        // An id of zero or below counts as nobody logged in.
        int userId = Utility.fetchIntSharePrefValue(pref, "UserId");
        if (userId <= 0) {
            return null;
        }
        ChatUser chatUser = new ChatUser();
        chatUser.id = userId;
        chatUser.name = Utility.fetchSharePrefValue(pref, "UserName");
        return chatUser;
    }

    /**
     * Stores each notification setting of the login reply as a 0/1 preference; the chat flag and
     * the range go under the keys the rest of the app reads.
     */
    public static void userNotification(NotificationModel notificationModel, SharedPreferences pref) {
        Utility.storeValueSharePref(pref, "notification", notificationModel.pnNotification);
        Utility.storeValueSharePref(pref, "likeNotification", notificationModel.pnLike);
        Utility.storeValueSharePref(pref, "commentNotification", notificationModel.pnComment);
        Utility.storeValueSharePref(pref, "contestNotification", notificationModel.pnContest);
        Utility.storeValueSharePref(pref, "magazineNotification", notificationModel.pnMagazine);
        Utility.storeValueSharePref(pref, "followNotification", notificationModel.pnFollow);
        Utility.storeValueSharePref(pref, "chatNotification", notificationModel.pnMessage);
        Utility.storeValueSharePref(pref, "RadiusValue", notificationModel.pn_range);
    }

    /**
     * Shows the message as a system notification that opens the chat with its sender, unless a
     * chat screen is open or the user has turned chat notifications off.
     */
    public static void generateNotification(Context context, Message message) {
        SharedPreferences pref = context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        // Only a stored 1 lets the notification through, so a setting never stored counts as off.
        // While a chat screen is visible, that screen shows the message itself.
        if (ChatActivity.ISVISIBLE || Utility.fetchIntSharePrefValue(pref, "chatNotification") != 1) {
            return;
        }
        ChatUser sender = new ChatUser();
        sender.id = message.senderUserId;
        sender.name = message.senderName;
        // The avatar comes from the local user table. Without a row for the sender it stays unset,
        // and the notification is still shown.
        UserInfoModel userInfo = new Select().from(UserInfoModel.class)
                .where("userId=?", message.senderUserId)
                .executeSingle();
        if (userInfo != null) {
            sender.avatarUrl = userInfo.url;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("ToUser", sender);
        intent.putExtra("ChatType", message.chatType);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, whose extras each new
        // message overwrites, so a tap opens the latest sender. Newer platforms require a
        // mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message.senderName)
                .setContentText(message.message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a channel, Android 8 and above does not show the notification. Creating an
        // existing channel again leaves the user's settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This support library predates channels, so the channel is set on a framework copy.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        // The same id every time, so the newest message replaces the one shown.
        notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
    }
}
