package com.mirerex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirerex.activeandroid.query.Select;
import com.mirerex.firebase.Message;
import com.mirerex.firebase.RecentMessage;
import com.mirerex.firebase.UserInfoModel;

import java.util.ArrayList;

/**
 * Reads of the local chat store that the chat screens and ChatService share.
 */
public class dbHelper {
    private final SharedPreferences pref;

    public dbHelper(Context context) {
        pref = context.getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user's conversations, newest first, each with the other user's id, name and
     * picture filled in. A conversation deleted after its last message is left out.
     */
    public ArrayList<RecentMessage> fetchRecentMessages() {
        // A missing UserId reads as 0.
        long loggedInUserId = Utility.fetchIntSharePrefValue(pref, "UserId");
        // Only conversations with a message after their delete time are kept; equal timestamps
        // count as deleted.
        ArrayList<RecentMessage> list = new Select().from(RecentMessage.class)
                .where("(senderUserId=? OR receiverUserId=?) AND convdelete_timestamp<timestamp",
                        loggedInUserId, loggedInUserId)
                .orderBy("timestamp DESC")
                .execute();
        for (RecentMessage recentMessage : list) {
            boolean sentByMe = recentMessage.senderUserId == loggedInUserId;
            // userId and name are set to the other side of the conversation, whoever sent the last
            // message.
            recentMessage.userId = sentByMe ? recentMessage.receiverUserId : recentMessage.senderUserId;
            recentMessage.name = sentByMe ? recentMessage.receiverName : recentMessage.senderName;
            // One lookup per conversation; a stored profile overrides the name taken from the
            // message and supplies the picture.
            UserInfoModel userInfo = new Select().from(UserInfoModel.class)
                    .where("userId=?", recentMessage.userId)
                    .executeSingle();
            if (userInfo != null) {
                recentMessage.name = userInfo.name;
                recentMessage.url = userInfo.url;
            }
        }
        return list;
    }

    /**
     * Messages from senderUserId to receiverUserId, oldest first, whose read flag (isReadByTarget,
     * "0" or "1") is isRead.
     */
    public ArrayList<Message> unReadMessageList(String isRead, long receiverUserId, long senderUserId) {
        // isRead is compared as given, so it must be in the same form as the stored flag.
        return new Select().from(Message.class)
                .where("isReadByTarget=? AND receiverUserId=? AND senderUserId=?", isRead, receiverUserId,
                        senderUserId)
                .orderBy("timestamp ASC")
                .execute();
    }
}
