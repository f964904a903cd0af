/*
 * Serializable holder of a chat participant's numeric id, display name and avatar URL.
 */
package com.mirerex.firebase;

import java.io.Serializable;

public class ChatUser implements Serializable {

    public long id;
    public String name ;
    public String avatarUrl ;
}
