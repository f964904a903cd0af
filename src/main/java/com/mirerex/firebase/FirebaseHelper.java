/*
 * Builds Firebase Realtime Database and Storage references for chat from fixed node names. Each
 * getter starts from one root reference cached on first use and appends a node name plus a key;
 * for example, getUserInfoRef(42) points at userinfo/42 and getMyBlockedUserRef(42) at
 * users/42/myBlockedUsers. The other string constants name nodes, fields and action keys.
 */
package com.mirerex.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseHelper {

    public static final String NODE_MESSAGES = "messages";

    private static DatabaseReference firebase;

    public static final String PROGRESS_SENDING = "sending";
    public static final String PROGRESS_SENT = "sent";

    public static String ACTION = "ACTION";
    public static String ACTION_MESSAGE = "action_message";
    public static String ACTION_PRESENCE = "action_presence";
    public static String ACTION_TYPING = "action_typing";
    public static String ACTION_BLOCKING = "action_blocking";


    public static final String FIREBASE_URL="https://project-8166295197578019253.firebaseio.com/";
    public static final String STATUS = "status";
    public static final String NODE_TYPING="typing";
    public static final String NODE_USERINFO="userinfo";
    public static final String NODE_RECENT_CHAT="recentChat";

    /**
     * Fetches the default database root on the first call and keeps it in a static field, so later
     * calls reuse it.
     */
    public static DatabaseReference getBaseRef(){
        if( firebase == null )
        firebase = (FirebaseDatabase.getInstance()).getReference();
        return firebase;
    }

    /**
     * The chat id is used as the child key verbatim, so two callers reach the same message list
     * only if they pass identical strings.
     */
    public static DatabaseReference getUserMessageRef(String chatId){
        return getBaseRef().child(NODE_MESSAGES).child(chatId);
    }

    public static DatabaseReference getUserInfoRef(long userId){
        return getBaseRef().child(NODE_USERINFO).child(String.valueOf(userId));
    }

    public static DatabaseReference getrecentChatRef(long userId){
        return getBaseRef().child(NODE_RECENT_CHAT).child(String.valueOf(userId));
    }

    public static DatabaseReference getUserTypingRef(long receiverId){
        return getBaseRef().child(NODE_TYPING).child(String.valueOf(receiverId));
    }

    public static final String I_AM_BLOCKED_BY_USERS = "iAmBlockedByUsers";
    public static final String MY_BLOCKED_USERS = "myBlockedUsers";
    public static final String NODE_USERS = "users";
    public static final String NODE_PRESENCE = "presence";
    public static final String LOGOUT_TIMESTAMP = "logoutTimestamp";
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";


    public static DatabaseReference getMyBlockedUserRef(long userId){
        return getBaseRef().child(NODE_USERS).child(String.valueOf(userId))
                .child(MY_BLOCKED_USERS);
    }

    public static DatabaseReference getUserPresenceRef(){
        return getBaseRef().child(NODE_PRESENCE);
    }

    /**
     * Storage folder named by the decimal user id at the bucket root, e.g. 42 gives path 42; it
     * does not go through the cached database root.
     */
    public static StorageReference getUserStorageRef(long userId){
        return FirebaseStorage.getInstance().getReference().child(""+userId);
    }

}
