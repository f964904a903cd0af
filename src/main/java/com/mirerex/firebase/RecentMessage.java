/*
 * One entry of the recent-chats list, stored in the local "recentMessage" table, mapped by
 * Firebase from its public fields and passed between components as a Parcelable. The last message,
 * its time, an unread count and deletion markers are persisted as columns. userId, name and url
 * have no @Column, so they live only in memory, in Firebase data and in parcels.
 */
package com.mirerex.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirerex.activeandroid.Model;
import com.mirerex.activeandroid.annotation.Column;
import com.mirerex.activeandroid.annotation.Table;
import com.google.firebase.database.IgnoreExtraProperties;

@Table(name = "recentMessage")
@IgnoreExtraProperties


public class RecentMessage extends Model implements Parcelable {

    /**
     * Saving an entry whose _messageId is already in the table replaces the existing row rather
     * than adding another.
     */
    @Column(name="_messageId",onUniqueConflict = Column.ConflictAction.REPLACE,unique = true)
    public String _messageId;

    @Column
    public long receiverUserId;

    @Column
    public long senderUserId;

    @Column
    public String senderName;

    @Column
    public String receiverName;

    @Column
    public String message;

    @Column
    public long timestamp;

    @Column
    public int unreadCount;

    @Column
    public long convdelete_timestamp;

    @Column
    public int isDelete;

    public long userId;

    public String name;

    public String url;

    public static final Creator<RecentMessage> CREATOR = new Creator<RecentMessage>() {
        @Override
        public RecentMessage createFromParcel(Parcel in) {
            return new RecentMessage(in);
        }

        @Override
        public RecentMessage[] newArray(int size) {
            return new RecentMessage[size];
        }
    };

    public RecentMessage() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value into the wrong field.
     */
    protected RecentMessage(Parcel in) {
        _messageId = in.readString();
        receiverUserId = in.readLong();
        senderUserId = in.readLong();
        senderName = in.readString();
        receiverName = in.readString();
        message = in.readString();
        timestamp = in.readLong();
        unreadCount = in.readInt();
        convdelete_timestamp = in.readLong();
        isDelete = in.readInt();
        userId = in.readLong();
        name = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_messageId);
        dest.writeLong(receiverUserId);
        dest.writeLong(senderUserId);
        dest.writeString(senderName);
        dest.writeString(receiverName);
        dest.writeString(message);
        dest.writeLong(timestamp);
        dest.writeInt(unreadCount);
        dest.writeLong(convdelete_timestamp);
        dest.writeInt(isDelete);
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeString(url);
    }
}
