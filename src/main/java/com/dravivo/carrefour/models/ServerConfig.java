/*
 * Stores server-sent key/value settings in the private SharedPreferences file "SAADA" and reads
 * them back as text, an integer or on/off flags. saveConfigurations writes each received pair.
 * getString, getAbusiveWordDisplayMessage and getPollDuration read the file on every call, while
 * the boolean accessors read it once per key and then answer from the static intConfigMap.
 * saveConfigurations never touches that map, so a flag read before a later save keeps its old
 * value until the process restarts.
 */
package com.dravivo.carrefour.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server configurations
 *
 */

public class ServerConfig {

    /**
     * Each constant is both a key the server may send and the preference key it is stored under;
     * keys with no typed accessor here are read as raw text through getString.
     */
    public static final String DISABLE_COMMENTS_NEWS = "DISABLE_COMMENTS_NEWS";
    public static final String DISABLE_COMMENTS_GENERAL = "DISABLE_COMMENTS_GENERAL";
    public static final String DISABLE_CREATE_POST_GENERAL = "DISABLE_CREATE_POST_GENERAL";
    public static final String GENERAL_IDEAS_STATUS = "GENERAL_IDEAS_STATUS";
    public static final String APP_POLL_DURATION = "APP_POLL_DURATION";
    public static final String MESSAGE_ON_ABUSIVE_WORDS = "MESSAGE_ON_ABUSIVE_WORDS";
    public static final String ENABLE_IMAGE_IN_CHAT = "ENABLE_IMAGE_IN_CHAT";
    public static final String ENABLE_CHAT_VIDEO = "ENABLE_CHAT_VIDEO";
    public static final String VIDEO_SIZE_LIMIT_CHAT = "VIDEO_SIZE_LIMIT_CHAT";
    public static final String VIDEO_LIMIT_GENERAL_IDEA = "VIDEO_LIMIT_GENERAL_IDEA";
    public static final String VIDEO_LIMIT_SPECIAL_IDEA = "VIDEO_LIMIT_SPECIAL_IDEA";
    public static final String VIDEO_SIZE_LIMIT_IDEA = "VIDEO_SIZE_LIMIT_IDEA";
    public static final String LIKE_PUSH_NOTIF_ENABLED = "LIKE_PUSH_NOTIF_ENABLED";
    public static final String COMMENT_PUSH_NOTIF_ENABLED = "COMMENT_PUSH_NOTIF_ENABLED";
    public static final String CHAT_PUSH_NOTIF_ENABLED = "CHAT_PUSH_NOTIF_ENABLED";

    public static final String IMAGE_LIMIT_GENERAL_IDEA = "IMAGE_LIMIT_GENERAL_IDEA";
    public static final String IMAGE_LIMIT_SPECIAL_IDEA = "IMAGE_LIMIT_SPECIAL_IDEA";
    /**
     * key and value have no setters or constructor, so this class itself never assigns them.
     */
    private String key;
    private String value;
    /**
     * Per-process cache of parsed flags, keyed by the constants above; an entry is added the first
     * time an is...Enabled method reads its key and is never removed.
     */
    private static Map<String, Integer> intConfigMap = new HashMap<>();

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stages every pair and commits with apply, which updates the in-memory preferences at once
     * and writes to disk in the background. A null list still calls apply with nothing staged,
     * keys absent from the list keep their old values, and a key repeated in the list ends with
     * its last value.
     */
    public static void saveConfigurations(final Context context, final List<ServerConfig> serverConfigs) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SAADA", Context.MODE_PRIVATE).edit();
        if (serverConfigs != null) {
            for (ServerConfig config : serverConfigs) {
                editor.putString(config.getKey(), config.getValue());
            }
        }
        editor.apply();
    }

    /**
     * Returns the stored text, or "" when the key was never saved.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("SAADA", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getAbusiveWordDisplayMessage(Context context) {
        return context.getSharedPreferences("SAADA", Context.MODE_PRIVATE).getString(
                MESSAGE_ON_ABUSIVE_WORDS, "Your update will appear shortly!");
    }

    /**
     * Parsed on each call: a missing key parses its default "5", and text that is not a plain
     * integer, such as "5 " or "abc", also yields 5.
     */
    public static int getPollDuration(Context context) {
        try {
            return Integer.parseInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(APP_POLL_DURATION, "5"));
        } catch (Exception e) {
            // default
            return 5;
        }
    }

    /**
     * Unlike the other flags this one defaults to "0", so video in chat stays off until the server
     * sends exactly "1"; any other number or unparsable text caches 0 and returns false.
     */
    public static boolean isVideoInChatEnabled(Context context) {

        if (intConfigMap.get(ServerConfig.ENABLE_CHAT_VIDEO) != null)
            return intConfigMap.get(ServerConfig.ENABLE_CHAT_VIDEO) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(ENABLE_CHAT_VIDEO, "0"), 0);
            intConfigMap.put(ServerConfig.ENABLE_CHAT_VIDEO, isEnabled);
            return isEnabled == 1 ? true : false;
        }

    }

    /**
     * A missing key reads "1" and returns true, but a stored value that does not parse, for
     * example "yes", takes convertToInt's fallback 0 and returns false.
     */
    public static boolean isImageInChatEnabled(Context context) {

        if (intConfigMap.get(ServerConfig.ENABLE_IMAGE_IN_CHAT) != null)
            return intConfigMap.get(ServerConfig.ENABLE_IMAGE_IN_CHAT) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(ENABLE_IMAGE_IN_CHAT, "1"), 0);
            intConfigMap.put(ServerConfig.ENABLE_IMAGE_IN_CHAT, isEnabled);
            return isEnabled == 1 ? true : false;
        }

    }

    /**
     * Same lookup as isImageInChatEnabled: the cached value first, else the stored text with
     * default "1", so an unset key means enabled.
     */
    public static boolean isGeneralIdeasEnabled(Context context) {
        if (intConfigMap.get(ServerConfig.GENERAL_IDEAS_STATUS) != null)
            return intConfigMap.get(ServerConfig.GENERAL_IDEAS_STATUS) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(GENERAL_IDEAS_STATUS, "1"), 0);
            intConfigMap.put(ServerConfig.GENERAL_IDEAS_STATUS, isEnabled);
            return isEnabled == 1 ? true : false;
        }
    }


    /**
     * Only the integer 1 means enabled; a stored "2" parses to 2, is cached, and returns false.
     */
    public static boolean isLikePushEnabled(Context context) {

        if (intConfigMap.get(ServerConfig.LIKE_PUSH_NOTIF_ENABLED) != null)
            return intConfigMap.get(ServerConfig.LIKE_PUSH_NOTIF_ENABLED) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(LIKE_PUSH_NOTIF_ENABLED, "1"), 0);
            intConfigMap.put(ServerConfig.LIKE_PUSH_NOTIF_ENABLED, isEnabled);
            return isEnabled == 1 ? true : false;
        }

    }

    public static boolean isCommentPushEnabled(Context context) {
        if (intConfigMap.get(ServerConfig.COMMENT_PUSH_NOTIF_ENABLED) != null)
            return intConfigMap.get(ServerConfig.COMMENT_PUSH_NOTIF_ENABLED) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(COMMENT_PUSH_NOTIF_ENABLED, "1"), 0);
            intConfigMap.put(ServerConfig.COMMENT_PUSH_NOTIF_ENABLED, isEnabled);
            return isEnabled == 1 ? true : false;
        }
    }

    /**
     * Defaults to enabled when the key is absent; unparsable text falls back to 0 and disables it.
     */
    public static boolean isChatPushEnabled(Context context) {
        if (intConfigMap.get(ServerConfig.CHAT_PUSH_NOTIF_ENABLED) != null)
            return intConfigMap.get(ServerConfig.CHAT_PUSH_NOTIF_ENABLED) == 1 ? true : false;
        else {
            int isEnabled = convertToInt(context.getSharedPreferences("SAADA",
                    Context.MODE_PRIVATE).getString(CHAT_PUSH_NOTIF_ENABLED, "1"), 0);
            intConfigMap.put(ServerConfig.CHAT_PUSH_NOTIF_ENABLED, isEnabled);
            return isEnabled == 1 ? true : false;
        }
    }


    /**
     * Returns the parsed value, or defaultInt when value is null or not an integer; the parameter
     * doubles as the result, so the catch block needs no return.
     */
    private static int convertToInt(String value, int defaultInt) {
        try {
            defaultInt = Integer.parseInt(value);
        } catch (Exception e) {
            // keep the given default
        }
        return defaultInt;
    }
}
