/*
 * Reads and writes app settings and session data in one private SharedPreferences file named by
 * PREFS_NAME. The typed save overloads and get readers are the base the named helpers build on.
 * Objects such as Employee, ReviewTracker and the abusive-word list are stored as Gson JSON
 * strings and parsed back on read. Writes through save use apply, while clear uses commit.
 * Logout-style helpers remove groups of keys one at a time.
 */
package com.dravivo.carrefour.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.ReviewTracker;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppData {
    /**
     * Each constant names one entry in the PREFS_NAME file, so changing a value leaves data stored
     * under the old key unreachable.
     */
    public static final String SUBSCRIBED_TO_NOTIFICATION = "SUBSCRIBED_TO_NOTIFICATION";
    private static final String REMEMBER_NAME = "REMEMBER_NAME";
    private static final String REMEMBER_PASS = "REMEMBER_PASS";
    private static final String REMEMBER_FLAG = "REMEMBER_FLAG";
    public static final String PREFS_NAME = "SAADA";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static final String X_AUTH_TOKEN = "X_AUTH_TOKEN";
    public static final String AUTHORIZATION_CRED = "AUTHORIZATION_CRED";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String ABUSIVE_WORDS = "ABUSIVE_WORDS";
    public static final String MARK_CHAT_WINDOW_AS_CLICKED = "MARK_CHAT_WINDOW_AS_CLICKED";
    public static final String ConSENT = "Consent";
    public static final String HAPPYNESS_METER = "HAPPYNESS_METER";
    public static final String HAPPYNESS_METER_DAY = "HAPPYNESS_METER_DAY";
    public static final String NOTIFICATION_FETCH_DATE_TIME = "NOTIFICATION_FETCH_DATE_TIME";
    public static final String BM_FETCH_DATE_TIME = "BM_FETCH_DATE_TIME";
    public static final String FETCH_NEW_BROADCASTS = "FETCH_NEW_BROADCASTS";
    public static final String FETCH_NEW_NOTIFICATIONS = "FETCH_NEW_NOTIFICATIONS";
    public static final String SYSTEM_ROLE = "systemRole";
    public static final String REVIEW_TRACKER = "REVIEW_TRACKER";


    /**
     * apply returns before the disk write, but later reads in this process already see the new
     * value.
     */
    public static void save(Context c, String key, String data) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.apply();
    }

    public static void save(Context c, String key, boolean data) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    public static void save(Context c, String key, int data) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public static void save(Context c, String key, float data) {
        SharedPreferences.Editor editor = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, data);
        editor.apply();
    }

    /**
     * An absent key reads as the empty string rather than null; the JSON helpers below treat that
     * as no stored object.
     */
    public static String get(Context c, String key) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * These readers return boxed types built from primitive reads, so the result is never null;
     * missing keys give false, 0 or 0f. Reading a key that was stored as another type throws
     * ClassCastException from SharedPreferences.
     */
    public static Boolean getBoolean(Context c, String key) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static Integer getInt(Context c, String key) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static Float getFloat(Context c, String key) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat(key, 0);
    }

    /**
     * Uses commit, so each removal is written before the method returns; clearing five keys means
     * five separate synchronous writes.
     */
    public static void clear(Context c, String key) {
        c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static void setLoggedIn(Context activity, boolean isLoggedIn) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_LOGGED_IN, false);
    }

    /**
     * The employee is serialised with Gson under the fixed EMPLOYEE key, and getEmployee reverses
     * this.
     */
    public static void storeEmployee(Context c, Employee employee) {
        save(c, "EMPLOYEE", new Gson().toJson(employee));
    }

    /**
     * Removes the stored employee and the session keys but keeps AUTHORIZATION_CRED, so
     * isCredentialSet can still return true afterwards.
     */
    public static void clearLoginDetails(Context c) {
        clear(c, "EMPLOYEE");
        clear(c, X_AUTH_TOKEN);
        clear(c, IS_LOGGED_IN);
        clear(c, FIREBASE_TOKEN);
        clear(c, DEVICE_ID);

    }
    /**
     * Removes the credential and the session keys but keeps the stored EMPLOYEE object, the
     * reverse of clearLoginDetails for those two keys.
     */
    public static void clearAuthDetails(Context c) {
        clear(c, X_AUTH_TOKEN);
        clear(c, IS_LOGGED_IN);
        clear(c, AUTHORIZATION_CRED);
        clear(c, FIREBASE_TOKEN);
        clear(c, DEVICE_ID);

    }

    public static Employee getEmployee(Context c) {
        String json = get(c, "EMPLOYEE");
        // Missing or whitespace-only data yields null, so callers must handle the case where no
        // employee is stored.
        if (json == null || "".equals(json.trim())) {
            return null;
        }
        return new Gson().fromJson(json, Employee.class);
    }

    public static String getAuthorization(Context c) {
        return get(c, AUTHORIZATION_CRED);
    }

    /**
     * Returns false when no credential is stored or it is only whitespace, for example "  "; any
     * other text counts as set.
     */
    public static boolean isCredentialSet(Context c) {
        String cred = getAuthorization(c);
        if (cred == null || "".equals(cred.trim())) {
            return false;
        }
        return true;
    }

    public static void saveAbusiveWords(Context c, List<String> words) {
        save(c, ABUSIVE_WORDS, new Gson().toJson(words));
    }

    public static List<String> getAbusiveWords(Context c) {
        String json = get(c, ABUSIVE_WORDS);
        if (json == null || "".equals(json.trim())) {
            // Collections.emptyList is immutable and Arrays.asList is fixed-size, so callers
            // cannot add to either result. A stored ["a","b"] gives a two-element list.
            return Collections.emptyList();
        }
        return Arrays.asList(new Gson().fromJson(json, String[].class));
    }

    public static boolean isChatSeen(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(MARK_CHAT_WINDOW_AS_CLICKED, false);
    }

    public static void markChatASSeen(Context c, boolean seen) {
        save(c, MARK_CHAT_WINDOW_AS_CLICKED, seen);
    }

    /**
     * Defaults to false until setConSENT stores a value.
     */
    public static boolean isConsent(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(ConSENT, false);
    }

    public static void setConSENT(Context c, boolean isChecked) {
        save(c, ConSENT, isChecked);
    }

    /**
     * These flags read false until a setter stores true, and they stay true until a setter stores
     * false again.
     */
    public static boolean hasNewBroadcasts(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FETCH_NEW_BROADCASTS, false);
    }

    public static void setFetchNewBroadcasts(Context c, boolean fetch) {
        save(c, FETCH_NEW_BROADCASTS, fetch);
    }

    public static boolean hasNewNotifications(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FETCH_NEW_NOTIFICATIONS, false);
    }

    public static void setFetchNewNotifications(Context c, boolean fetch) {
        save(c, FETCH_NEW_NOTIFICATIONS, fetch);
    }

    /**
     * Only ever stores true; this class offers no method that stores false under this key.
     */
    public static void setSubscribedToNotification(Context c) {
        AppData.save(c ,SUBSCRIBED_TO_NOTIFICATION, true);
    }

    public static boolean isSubscribed(Context c) {
        return AppData.getBoolean(c, SUBSCRIBED_TO_NOTIFICATION);
    }

    public static void saveFirebaseToken(Context c, String firebaseToken) {
        save(c, FIREBASE_TOKEN, firebaseToken);
    }

    public static String getFirebaseToken(Context c) {
        return get(c, FIREBASE_TOKEN);
    }

    /**
     * Stored under HAPPYNESS_METER, not REVIEW_TRACKER; getHappinessResponse returns null when
     * nothing is stored there.
     */
    public static void saveHappinessResponse(Context c, ReviewTracker tracker) {
        save(c, HAPPYNESS_METER, new Gson().toJson(tracker));
    }

    public static ReviewTracker getHappinessResponse(Context c) {
        String json = get(c, HAPPYNESS_METER);
        if (json == null || "".equals(json.trim())) {
            return null;
        } else {
            return new Gson().fromJson(json, ReviewTracker.class);
        }
    }

    /**
     * Name, password and flag are written as three separate apply calls under their own keys.
     */
    public static void setRemember(Context activity, String name, String password, boolean flag) {
        save(activity, REMEMBER_NAME, name);
        save(activity, REMEMBER_PASS, password);
        save(activity, REMEMBER_FLAG, flag);
    }

    public static String getRememberName(Context activity) {
        return get(activity, REMEMBER_NAME);
    }

    public static String getRememberPass(Context activity) {
        return get(activity, REMEMBER_PASS);
    }

    public static boolean getRememberFlag(Context activity) {
        return getBoolean(activity, REMEMBER_FLAG);
    }

    /**
     * Looks up a key equal to videoId and, unlike get, returns null when that key is absent.
     */
    public static String getVideoURL(Context activity, String videoId) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(videoId, null);


    }
}
