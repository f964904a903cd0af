/*
 * Chat message record with three roles: a row in the local "Message" table through Model and its
 * @Column fields, an object the Firebase Realtime Database maps to and from, and a Parcelable for
 * Intents and Bundles. Fields marked @Exclude without @Column live only in memory and in parcels,
 * holding local state such as transfer progress, local file paths and whether the current user has
 * read the message. The creationDate property is written to Firebase as the server-time
 * placeholder and read back as a number through setCreationDate.
 */
package com.mirerex.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirerex.activeandroid.Model;
import com.mirerex.activeandroid.annotation.Column;
import com.mirerex.activeandroid.annotation.Table;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.Map;

@Table(name = "Message")
@IgnoreExtraProperties

public class Message extends Model implements Parcelable {

    @Exclude
    public int observerId;

    @Exclude
    public String progress;

    @Exclude
    public int transferAction ;

    @Exclude
    public String attachmentLocalPath;

    @Exclude
    public boolean isReadByMe;

    /**
     * Saving a message whose _messageId already has a row replaces that row, so the same message
     * received twice keeps one copy.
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
    public long groupId;

    @Column
    public String senderAvatarUrl;

    @Column
    public String message;

    @Column
    public String attachmentServerPath;

    @Column
    public long timestamp;

    @Column
    public String imageThumbBase64;

    @Column
    public boolean isSent;

    @Column
    public boolean isDelivered;

    @Column
    public boolean isBlockedMsg;

    @Column
    public boolean isReadByTarget;

    @Column
    public int chatType;

    @Column
    public String receiverName;

    /**
     * Kept out of both the table and the parcel; Firebase fills it through setCreationDate and
     * getCreationDateLong reads it back.
     */
    private Long creationDate;
    public Message(){}

    @Column
    public long attachmentSize;

    @Column
    public int imageWidth;
    @Column
    public int imageHeight;
    @Exclude
    public String attachmentThumbPath;

    @Exclude
    public String getFormattedDateTime()
    {
        if(timestamp>0)
        {

        }
        return null;
    }

    @Exclude
    public int getMessageStatusIconResId()
    {
        return 0;
    }

    /**
     * Firebase sees a creationDate property through this getter and writes the
     * ServerValue.TIMESTAMP placeholder, which the server replaces with its own time in
     * milliseconds.
     */
    public Map<String, String> getCreationDate() {
        return ServerValue.TIMESTAMP;
    }

    /**
     * Returns the same server-time placeholder, not the value held in the timestamp field.
     */
    public Map<String, String> getTimestamp() {
        return ServerValue.TIMESTAMP;
    }

    @Exclude
    public Long getCreationDateLong() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * True when the chat type matches and the peer is on either side; e.g. a type-1 message from 5
     * to 9 matches (9, 1) and (5, 1) but not (9, 2).
     */
    @Exclude
    public boolean doesBelongToChat(long chatIdPeer, int chatType)
    {
        return this.chatType==chatType && (receiverUserId==chatIdPeer || senderUserId==chatIdPeer);
    }



    /**
     * Android uses this to rebuild messages from a Parcel, such as a Message passed as an Intent
     * extra.
     */
    @SuppressWarnings("unused")
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * The read order must match writeToParcel field for field; creationDate is not parcelled.
     */
    protected Message(Parcel in) {
        _messageId = in.readString();
        receiverUserId = in.readLong();
        senderUserId = in.readLong();
        senderName = in.readString();
        senderAvatarUrl = in.readString();
        message = in.readString();
        attachmentServerPath = in.readString();
        attachmentLocalPath = in.readString();
        imageThumbBase64 = in.readString();
        observerId = in.readInt();
        attachmentSize = in.readLong();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        isSent = in.readByte()!=0;
        isDelivered = in.readByte()!=0;
        isBlockedMsg = in.readByte()!=0;
        isReadByTarget = in.readByte()!=0;
        isReadByMe = in.readByte()!=0;
        chatType = in.readInt();
        transferAction = in.readInt();
        progress = in.readString();
        timestamp = in.readLong();
        groupId = in.readLong();
        receiverName = in.readString();
        attachmentThumbPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0, and comes back true for any non-zero byte; a
        // new field must go at the same position here and in the Parcel constructor.
        dest.writeString(_messageId);
        dest.writeLong(receiverUserId);
        dest.writeLong(senderUserId);
        dest.writeString(senderName);
        dest.writeString(senderAvatarUrl);
        dest.writeString(message);
        dest.writeString(attachmentServerPath);
        dest.writeString(attachmentLocalPath);
        dest.writeString(imageThumbBase64);
        dest.writeInt(observerId);
        dest.writeLong(attachmentSize);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeByte((byte) (isSent ? 1 : 0));
        dest.writeByte((byte) (isDelivered ? 1 : 0));
        dest.writeByte((byte) (isBlockedMsg ? 1 : 0));
        dest.writeByte((byte) (isReadByTarget ? 1 : 0));
        dest.writeByte((byte) (isReadByMe ? 1 : 0));
        dest.writeInt(chatType);
        dest.writeInt(transferAction);
        dest.writeString(progress);
        dest.writeLong(timestamp);
        dest.writeLong(groupId);
        dest.writeString(receiverName);
        dest.writeString(attachmentThumbPath);
    }
}
