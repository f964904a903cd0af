/*
 * Callbacks for chat events: loading of full and recent history, a message moving through sending,
 * sent and delivered, new messages, typing, presence and blocking; each boolean reports
 * availability or the new on/off state.
 */
package com.mirerex.firebase;

public interface ChatCallback {
    void onChatHistory(boolean isBackgroundDataAvailable);

    void onRecentChatHistory(boolean isBackgroundDataAvailable);

    void onUpdateRecentChatMessage(boolean isRecentAvailable);

    void onNewMessage(long timeStamp, Message chatMessage);

    void onMessageDelivered(long chatId,Message chatMessage);

    void onMessageSending(long chatId,Message chatMessage);

    void onMessageSent(long chatId,Message chatMessage);

    void onTyping(long chatId,boolean typingIsOn);

    void onUserPresenceChange(long userId, boolean isOnline);

    void onUserBlocked(long userId, boolean isBlocked);
}
