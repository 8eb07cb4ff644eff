/*
 * Node and field names of the chat database. SENT_TIME and IS_SEEN are short keys of fields inside
 * a chat head.
 */
package com.dravivo.carrefour.chat;

public final class FirebaseConstants {
    public static final String SAADA_ROOT = "saada_chat";
    public static final String USERS = "users";
    public static final String USERS_STATUS = "users_status";
    public static final String CHAT_ROOMS = "chat_rooms";
    public static final String LAST_MESSAGES = "last_sent_messages";
    public static final String BLOCKED_USERS = "blocked_users";
    public static final String SENT_TIME = "st";
    public static final String IS_SEEN = "is";
}
