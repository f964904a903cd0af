/*
 * A chat screen for one conversation with the ChatUser passed as "ToUser" in the intent.
 * Initialization clears the shared ChatUtils message caches and cancels the chat notification. It
 * reads the conversation's delete timestamp from a stored RecentMessage row and the last timestamp
 * from preferences, then binds ChatService. Once the service connects, it gets chatCallback, the
 * receiver id and a message listener starting from those timestamps, and stored unread messages
 * are reported as read. chatCallback drives the adapter and toolbar subtitle from service events,
 * while onClick hands new messages to the service. onDestroy removes the listeners and unbinds.
 */
package com.mirerex.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mirerex.R;
import com.mirerex.activeandroid.query.Select;
import com.mirerex.activeandroid.util.Log;
import com.mirerex.adapters.ChatAdapter;
import com.mirerex.firebase.ChatCallback;
import com.mirerex.firebase.ChatService;
import com.mirerex.firebase.ChatUser;
import com.mirerex.firebase.ChatUtils;
import com.mirerex.firebase.FriendlyService;
import com.mirerex.firebase.Message;
import com.mirerex.firebase.RecentMessage;
import com.mirerex.firebase.TypingWatcher;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.Utility;
import com.mirerex.utils.dbHelper;

import java.util.ArrayList;

public class ChatActivity extends ExtendedToolbarActivity implements View.OnClickListener {

    private static final String TAG = "--ChatActivity--";
    EditText etMessage;
    /**
     * A static flag that other code can read: true from onResume until onStop.
     */
    public static boolean ISVISIBLE = false;
    SharedPreferences pref;
    /**
     * The receiver's last reported presence and typing state, stored by chatCallback and read by
     * updateSubtitle.
     */
    boolean receiverOnlineStatus,receiverTypingStatus;

    /**
     * Both stay 0 when no stored value exists, and both are passed to setUpMessagesListener once
     * the service connects.
     */
    Long lastTimeStamp = 0L;
    long deleteTimeStamp = 0L;

    long groupId;
    String _StrUserId;
    RecyclerView recyclerView;
    ChatAdapter chatAdapter;
    ChatService chatService;
    ServiceConnection serviceConnection;
    /**
     * Set only in onServiceConnected; onDestroy uses it to skip cleanup when chatService and
     * serviceConnection were never assigned.
     */
    boolean isServiceConnected = false;
    ChatUser chatUserTo,chatUserFrom;
    boolean isGroupChat;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initialization();
    }

    private void Initialization() {
        // These static collections are shared through ChatUtils, so they are emptied before this
        // conversation's messages are loaded.
        ChatUtils.mapMessages.clear();
        ChatUtils.privateMessages.clear();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ChatUtils.MESSAGE_NOTIFICATION_ID);

        pref = getSharedPreferences("Mirerex", MODE_PRIVATE);
        setNavigationHomeAsUp(false);
        recyclerView = (RecyclerView) findViewById(R.id.rc_chat);
        etMessage = (EditText) findViewById(R.id.edit_chat_msg);

        findViewById(R.id.iv_chat_send).setOnClickListener(this);


        // chat type 1 is a private chat, anything else a group chat
        if(getIntent().getIntExtra("ChatType",1)==1){
            // Both branches read the same "ToUser" extra and differ only in isGroupChat; the extra
            // must be present because setTitle below reads its name.
            chatUserTo = (ChatUser) getIntent().getSerializableExtra("ToUser");
            isGroupChat = false;
        }else{
            chatUserTo = (ChatUser) getIntent().getSerializableExtra("ToUser");
            isGroupChat = true;

        }

        chatUserFrom = ChatUtils.getLoggedInUser(pref);

        setTitle(chatUserTo.name);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the logged-in user's id.
        chatAdapter = new ChatAdapter(getApplicationContext(), ChatUtils.getLoggedInUser(pref).id);
        recyclerView.setAdapter(chatAdapter);

        AnalyticsData.analyticsChatDetail(this,chatUserTo.name);

        // chatService stays null until the bind callback runs, so typing before that point is not
        // reported.
        etMessage.addTextChangedListener(new TypingWatcher(){
            @Override
            public void onTypingStart() {
                Log.d("ChatActivity", "onTypingStart() called with: starts");
                if(chatService!=null) chatService.updateTypingStatus(true);
            }

            @Override
            public void onTypingStop() {
                Log.d("ChatActivity", "onTypingStart() called with: ends");
               if(chatService!=null) chatService.updateTypingStatus(false);
            }
        });

        // Matches the stored summary row in either direction between the two users; executeSingle
        // yields one row or null.
        RecentMessage recentMessage = new Select().from(RecentMessage.class)
                .where("(senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND receiverUserId=?)",
                        chatUserFrom.id,chatUserTo.id,chatUserTo.id,chatUserFrom.id ).executeSingle();

        if(recentMessage!=null){
            deleteTimeStamp = recentMessage.convdelete_timestamp;
        }

        lastTimeStamp = pref.getLong("LastTimeStamp",0L);

        // Binding comes last because onServiceConnected passes deleteTimeStamp and lastTimeStamp,
        // read above, into setUpMessagesListener.
        bindChatService();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_chat_send:
                // Whitespace-only input counts as empty and shows the prompt; the trimmed text is
                // what gets sent.
                if(!TextUtils.isEmpty(etMessage.getText().toString().trim())){
                    Message message = new Message();
                    message.message = etMessage.getText().toString().trim();
                    message.senderUserId  = chatUserFrom.id;
                    message.senderName  = chatUserFrom.name;
                    message.receiverName  = chatUserTo.name;
                    message.chatType  = 1;
                    message.isSent  = false;
                    message.isDelivered  = false;
                    message.receiverUserId  = chatUserTo.id;
                    message.senderAvatarUrl  = chatUserTo.avatarUrl;

                    // The timestamp is the device clock in milliseconds.
                    message.timestamp = System.currentTimeMillis();
                    if(IsInternetConnected(this)){
                        // chatService is null until binding finishes, so a send tapped before that
                        // does nothing and the text stays in the field.
                        if(chatService==null) break;
                        chatService.sendMessage(message);
                        // The field is cleared only after the message has been handed to the
                        // service.
                        etMessage.setText("");
                    }else{
                        showSnackBar(this, getResources().getString(R.string.str_msg_internet_error));
                    }

                }else{
                    showSnackBar(this, getResources().getString(R.string.str_msg_enter_chat_msg));
                }
                break;
            default:
                break;
        }
    }

    private void bindChatService() {
        ChatService.startOrBindService(this, ChatService.class, new FriendlyService.OnServiceConnectedCallback<ChatService>() {
                    @Override
                    public void onServiceConnected(ChatService service, ServiceConnection serviceConnection) {
                        isServiceConnected = true;
                        chatService = service;
                        ChatActivity.this.serviceConnection = serviceConnection;
                        chatService.addChatCallback(chatCallback);
                        // chatCallback is added before setUpMessagesListener, so it is already
                        // registered when that listener starts.
                        chatService.setReceiverId(chatUserTo.id);
                        chatService.setUpMessagesListener(chatUserTo.id,deleteTimeStamp,lastTimeStamp);
                        dbHelper dbHelper = new dbHelper(ChatActivity.this);
                        // Each unread message for this pair is marked sent and delivered, then
                        // reported as read through sendReadbyMeReport.
                        ArrayList<Message> unReadMessageList = dbHelper.unReadMessageList("0",Utility.fetchIntSharePrefValue(pref,"UserId"),chatUserTo.id);
                        Log.e(TAG, "onServiceConnected:  unReadMessageList="+unReadMessageList.size() );
                        if(unReadMessageList.size()>0){
                            for (Message message:unReadMessageList) {
                                message.isSent = true;
                                message.isDelivered = true;
                                chatService.sendReadbyMeReport(message);
                            }
                        }
                    }
                });
    }

    ChatCallback chatCallback = new ChatCallback() {
        @Override
        public void onMessageSending(long fromId, Message chat) {
            // The outgoing message is added at once and the list scrolls to the last item.
            // onMessageSent later updates that entry and broadcasts "UpdateRecentMessage".
            chatAdapter.appendNewChatModel(chat);
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        @Override
        public void onMessageSent(long fromId, Message chat) {
            chatAdapter.updateChatModel(chat);
            Intent intent = new Intent("UpdateRecentMessage");
            sendBroadcast(intent);
        }
        @Override
        public void onMessageDelivered(long fromId, Message chat) {
            chatAdapter.updateChatModel(chat);
        }
        @Override
        public void onNewMessage(long fromId, Message chat) {
            // Messages from any other user are ignored here, so only this conversation's list
            // grows.
            if(fromId == chatUserTo.id) {
                chatAdapter.appendNewChatModel(chat);
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
        @Override
        public void onTyping(long fromId, boolean isTyping) {
            if(fromId == chatUserTo.id) {
                receiverTypingStatus = isTyping;
                // Typing shows " typing..."; when typing stops the subtitle falls back to the
                // stored online or offline text.
                if(receiverTypingStatus){
                    updateSubtitle(false);
                }else{
                    updateSubtitle(true);
                }
            }
        }

        @Override
        public void onUserBlocked(long fromId, boolean isBlocked) {
            if(fromId == chatUserTo.id) {

            }
        }

        @Override
        public void onUserPresenceChange(long fromId, boolean isOnline) {
            // A presence change always writes the presence text, even while a typing indicator is
            // shown.
            if(fromId == chatUserTo.id) {
                receiverOnlineStatus = isOnline;
                updateSubtitle(true);
            }
        }

        @Override
        public void onChatHistory(boolean isExist) {
            // true shows the progress bar. false hides it and loads every stored message between
            // the two users, with chat type 1 for private or 2 for group, in ascending timestamp
            // order.
            if(isExist){
                showProgressbar();
            }else{
                hideProgressbar();
                ChatUser chatUser = ChatUtils.getLoggedInUser(pref);
                // chat type 1 = private, 2 = group
                ArrayList<Message> list = new Select()
                        .from(Message.class)
                        .where("((senderUserId = ? AND receiverUserId=?) OR (senderUserId = ? AND receiverUserId=?))  AND chatType=?",
                                chatUser.id,chatUserTo.id,chatUserTo.id,chatUser.id,!isGroupChat?1:2)
                        .orderBy("timestamp ASC")
                        .execute();
                if(chatAdapter!=null){
                    chatAdapter.addItems(list);
                    recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        }

        @Override
        public void onRecentChatHistory(boolean update) {

        }

        @Override
        public void onUpdateRecentChatMessage(boolean update) {

        }

        // With true it shows "online" or "offline" from receiverOnlineStatus; with false it shows
        // " typing..." or an empty subtitle from receiverTypingStatus.
        private void updateSubtitle(boolean isPresence){
            if(isPresence){
                setsubTitle(receiverOnlineStatus?"online":"offline");
            }else{
                setsubTitle(receiverTypingStatus?" typing...":"");
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ISVISIBLE = true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        ISVISIBLE = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners were set up once, on connection, so this cleanup runs only when binding
        // actually completed.
        if(isServiceConnected){
            // The presence and message listeners are set up only once, on connection, so they stay
            // on while the screen is hidden and are removed here.
            chatService.removePresenceListener(chatUserTo.id);
            chatService.removeMessageListener();
            // Clears the unread count for this pair before the callback is detached.
            chatService.clearUnReadCount(chatUserFrom.id,chatUserTo.id);
            chatService.removeChatCallback(chatCallback);
            // Unbinding comes after every listener and callback is removed, while chatService is
            // still reachable through the connection.
            unbindService(serviceConnection);
        }
    }
}
