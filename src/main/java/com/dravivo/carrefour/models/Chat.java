/*
 * Models one chat message stored in Firebase Realtime Database under short keys (ms, mu, mt, is,
 * st). Firebase maps the public annotated fields, while every getter and setter carries @Exclude
 * so it adds no property of its own; toMap builds the same five keys for writes. A new message
 * gets ServerValue.TIMESTAMP as its sent time, and the server replaces that with a long, so
 * getCreationTime returns null until the stored value is read back.
 */
package com.dravivo.carrefour.models;

import android.support.annotation.Keep;

import com.dravivo.carrefour.chat.ChatConstants;
import com.dravivo.carrefour.util.DateUtil;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Chat implements Serializable, ChatConstants {

    @PropertyName("ms")
    public String message;

    @PropertyName("mu")
    public String mediaUrl;

    @PropertyName("mt")
    public Integer type;

    @PropertyName("is")
    public Integer isSent;

    @PropertyName("st")
    public Object sentTime;

    private String videoThumbnailUrl;

    @Keep
    public Chat() {
    }

    public Chat(String message, String mediaUrl, Integer type, Integer isSent) {
        this.message = message;
        this.mediaUrl = mediaUrl;
        this.type = type;
        this.isSent = isSent;
        sentTime = ServerValue.TIMESTAMP;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("ms", message);
        result.put("mu", mediaUrl);
        result.put("mt", type);
        result.put("is", isSent);
        result.put("st", sentTime);
        return result;
    }

    @Exclude
    public void setIsSent(Integer isSent) {
        this.isSent = isSent;
    }

    @Exclude
    public boolean isSent() {
        // The null check must come first, because comparing with MT_SENT unboxes the Integer.
        return (isSent != null && isSent == MT_SENT);
    }

    @Exclude
    public Integer getType() {
        // A missing type reads as 0.
        return type == null ? 0 : type;
    }

    @Exclude
    public String getMediaUrl() {
        return mediaUrl;
    }

    @Exclude
    public String getMessage() {
        return message;
    }

    @Exclude
    public Long getCreationTime() {
        return (sentTime instanceof Long) ? (Long) sentTime : null;
    }

    @Exclude
    public String getFormattedTime() {
        return DateUtil.convertTime(getCreationTime(), false);
    }

    @Exclude
    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    @Exclude
    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }
}
