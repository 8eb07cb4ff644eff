/*
 * Models a chat head, one conversation's summary row in Firebase, under two-letter keys: the
 * sender's and receiver's names and ids, the last message and its type, sent time, seen flag,
 * unread count, sent flag and two block flags. Firebase maps the public annotated fields, while
 * the @Exclude accessors stay out of its mapping; toMap returns the same thirteen keys for
 * updates. Both argument constructors stamp sentTime with ServerValue.TIMESTAMP, so
 * getCreationTime, getFormattedTime and compareTo only see a real time once the stored long is
 * read back.
 */
package com.dravivo.carrefour.models;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.dravivo.carrefour.chat.ChatConstants;
import com.dravivo.carrefour.util.DateUtil;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatHead implements Serializable, Comparable<ChatHead>, ChatConstants {

    @PropertyName("sn")
    public String senderName;

    @PropertyName("pp")
    public String profilePicPath;

    @PropertyName("si")
    public String senderId;

    @PropertyName("rn")
    public String receiverName;

    @PropertyName("ri")
    public String receiverId;

    @PropertyName("ms")
    public String message;

    @PropertyName("mt")
    public Integer messageType;

    @PropertyName("st")
    public Object sentTime;

    /**
     * Here "is" holds the seen flag, unlike in Chat, where it holds the sent flag.
     */
    @PropertyName("is")
    public Integer isSeen;

    @PropertyName("uc")
    public Integer messageCount;

    /**
     * The sent flag lives under "sm" in this class.
     */
    @PropertyName("sm")
    public Integer isSent;

    @PropertyName("mb")
    public Integer myBlockStatus;

    @PropertyName("rb")
    public Integer receiverBlockStatus;

    @Keep
    public ChatHead() {
    }

    public ChatHead(String senderId, String senderName, String receiverId, String receiverName, String message, Integer messageType, Integer isSent) {
        this.senderName = senderName;
        this.senderId = senderId;
        this.receiverName = receiverName;
        this.receiverId = receiverId;
        this.message = message;
        this.messageType = messageType;
        this.isSent = isSent;
        this.sentTime = ServerValue.TIMESTAMP;
    }

    /**
     * Leaves message, type, sent flag, counts and block flags null, so getMessageType and
     * getMessageCount read 0 until they are set.
     */
    public ChatHead(String senderId, String senderName, String receiverId, String receiverName) {
        this.senderName = senderName;
        this.senderId = senderId;
        this.receiverName = receiverName;
        this.receiverId = receiverId;
        this.sentTime = ServerValue.TIMESTAMP;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("pp", profilePicPath);
        result.put("sn", senderName);
        result.put("rn", receiverName);
        result.put("si", senderId);
        result.put("ri", receiverId);
        result.put("ms", message);
        result.put("mt", messageType);
        result.put("st", sentTime);
        result.put("is", isSeen);
        result.put("uc", messageCount);
        result.put("sm", isSent);
        result.put("mb", myBlockStatus);
        result.put("rb", receiverBlockStatus);

        return result;
    }

    @Exclude
    public String getProfilePicPath() {
        return profilePicPath;
    }

    /**
     * Takes a user id, not a path: for id "u1" it stores "profile-pics/u1.jpg".
     */
    @Exclude
    public void setProfilePicPath(String userId) {
        this.profilePicPath = "profile-pics/" + userId + ".jpg";
    }

    @Exclude
    public String getSenderName() {
        return senderName;
    }

    @Exclude
    public String getSenderId() {
        return senderId;
    }

    @Exclude
    public String getReceiverId() {
        return receiverId;
    }

    @Exclude
    public String getMessage() {
        return message;
    }

    @Exclude
    public Integer getMessageCount() {
        // A missing unread count reads as 0.
        return messageCount == null ? 0 : messageCount;
    }

    @Exclude
    public String getReceiverName() {
        return receiverName;
    }

    @Exclude
    public boolean isSeen() {
        // Counts as seen only when the flag equals READ; a null flag or any other value counts as
        // unseen.
        return isSeen != null && isSeen == READ;
    }

    @Exclude
    public void setSeen(Integer isSeen) {
        this.isSeen = isSeen;
    }

    @Exclude
    public void setMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
    }

    @Exclude
    public Integer getMessageType() {
        return messageType == null ? 0 : messageType;
    }

    @Exclude
    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    @Exclude
    public Long getCreationTime() {
        return (sentTime instanceof Long) ? (Long) sentTime : null;
    }

    @Exclude
    public String getFormattedTime() {
        // getCreationTime may be null here while sentTime still holds the server placeholder.
        return DateUtil.convertTime(getCreationTime(), true);
    }

    @Exclude
    public boolean isSent() {
        return isSent != null && isSent == MT_SENT;
    }

    @Exclude
    public void setIsSent(Integer isSent) {
        this.isSent = isSent;
    }

    @Exclude
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Accepts Object so callers can store either a long time or ServerValue.TIMESTAMP again.
     */
    @Exclude
    public void setSentTime(Object sentTime) {
        this.sentTime = sentTime;
    }

    @Exclude
    public boolean isMeBlocked() {
        // A null status counts as not blocked; the null check comes before the unboxing
        // comparison.
        return this.myBlockStatus != null && this.myBlockStatus == BLOCKED;
    }

    @Exclude
    public boolean isReceiverBlocked() {
        return this.receiverBlockStatus != null && this.receiverBlockStatus == BLOCKED;
    }

    @Exclude
    public void setMyBlockStatus(Integer myBlockStatus) {
        this.myBlockStatus = myBlockStatus;
    }

    @Exclude
    public void setReceiverBlockStatus(Integer receiverBlockStatus) {
        this.receiverBlockStatus = receiverBlockStatus;
    }

    /**
     * Sorts newest first: the other head's time is compared against this one's, so a head sent at
     * 2000 comes before one sent at 1000. Both heads must hold Long times, because a null from
     * getCreationTime on either side ends in a NullPointerException.
     */
    @Override
    public int compareTo(@NonNull ChatHead o) {
        return o.getCreationTime().compareTo(getCreationTime());
    }
}
