/*
 * Local "UserInfo" table of a user's display name and url, one row per userId because a repeated
 * id replaces the old row; the four string fields have no @Column and are not stored.
 */
package com.mirerex.firebase;

import com.mirerex.activeandroid.Model;
import com.mirerex.activeandroid.annotation.Column;
import com.mirerex.activeandroid.annotation.Table;
import com.google.firebase.database.IgnoreExtraProperties;

@Table(name = "UserInfo")
@IgnoreExtraProperties

public class UserInfoModel  extends Model {
    @Column
    public String name;

    @Column
    public String url;


    public String senderUserId;

    public String receiverUserId;

    public String timestamp;

    public String message;

    @Column(name="userId",onUniqueConflict = Column.ConflictAction.REPLACE,unique = true)
    public long userId;
}
