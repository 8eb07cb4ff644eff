package com.dravivo.carrefour.util;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final String TAG = "SAADA : StringUtil";

    /**
     * A plain Vimeo video link: http(s)://vimeo.com/<digits>, nothing else.
     */
    private static final Pattern VIMEO_URL = Pattern.compile("\\b(https?)://vimeo.com/([0-9]+)");

    /**
     * True when text contains one of the abusive words from the server configuration as a whole
     * word (or phrase), ignoring case. With no stored list nothing is abusive.
     */
    public static boolean hasAbusiveWords(Context context, String text) {
        if (context == null || text == null || text.trim().isEmpty()) {
            return false;
        }
        List<String> words;
        try {
            words = AppData.getAbusiveWords(context);
        } catch (RuntimeException e) {
            // A stored "null" or malformed list counts as no list.
            Log.w(TAG, "hasAbusiveWords: " + e.getMessage());
            return false;
        }
        if (words == null) {
            return false;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (word == null || word.trim().isEmpty()) {
                continue;
            }
            String lowerWord = word.trim().toLowerCase(Locale.ROOT);
            Pattern pattern = Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(lowerWord) + "(?![\\p{L}\\p{N}_])");
            if (pattern.matcher(lowerText).find()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVimeoURL(String url) {
        return url != null && VIMEO_URL.matcher(url).matches();
    }

    /**
     * The numeric id of a plain Vimeo link, or null for any other text.
     */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIMEO_URL.matcher(url);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        return null;
    }

    /**
     * Replaces every character except the last visibleChars with '*', e.g. a mobile number
     * "0501234567" with 4 becomes "******4567". Null gives "", and a text not longer than
     * visibleChars is returned unchanged.
     */
    public static String maskString(String text, int visibleChars) {
        if (text == null) {
            return "";
        }
        int keep = Math.max(0, visibleChars);
        if (text.length() <= keep) {
            return text;
        }
        int masked = text.length() - keep;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < masked; i++) {
            builder.append('*');
        }
        builder.append(text.substring(masked));
        return builder.toString();
    }
}
