/*
 * Stores and reads notifications and broadcast messages in the two tables created by DBScripts,
 * going through DBHandle. Writers map each model to ContentValues and upsert it by primary key.
 * Readers return newest-first lists, some paged 20 rows at a time. Other helpers mark every row
 * read, count unread rows, or wipe a table together with its saved fetch value. Overloads that
 * take a Context fetch the DBHandle from the application object, which must be an AppInstance, and
 * every call needs the database already opened.
 */
package com.dravivo.carrefour.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.util.AppData;

import java.util.ArrayList;
import java.util.List;

public class SAADADB {

    /**
     * Each notification is written with its own replace call and no transaction, so a failure
     * midway leaves the earlier rows stored and throws DBAccessException for the rest. is_read is
     * not written, and replace deletes the old row before inserting, so a stored notification
     * becomes unread again whenever it is saved anew.
     */
    public static void storeNotifications(Context context, List<Notification> notifications)
            throws DBAccessException {
        if (notifications != null) {
            // Throws ClassCastException if the application object is not an AppInstance.
            DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();

            for (Notification notification : notifications) {
                ContentValues values = new ContentValues();

                values.put("not_rid", notification.getNotRid());
                values.put("raw_text", notification.getRawText());
                values.put("image_path", notification.getImagePath());

                values.put("context_type", notification.getContextType());
                values.put("context_rid", notification.getContextRid());
                values.put("participator_emp_rid", notification.getParticipatorEmpRid());

                values.put("participator_name", notification.getParticipatorName());
                values.put("datetime", notification.getDatetime());
                values.put("userDisplayName", notification.getUserDisplayName());
                // The flag is stored as 1 or 0 because SQLite has no boolean column type.
                if(notification.getAdminAnonymous()){
                    values.put("adminAnonymous", 1);
                }else{
                    if(!notification.getAdminAnonymous()){
                        values.put("adminAnonymous", 0);
                    }
                }


                handler.executeInsertOrReplace("notification", values);
            }
        }
    }

    /**
     * Same column mapping as the Context overload, for callers that already hold a DBHandle; when
     * the columns change, both overloads must change together.
     */
    public static void storeNotifications(DBHandle handler, List<Notification> notifications)
            throws DBAccessException {
        if (notifications != null) {

            for (Notification notification : notifications) {
                ContentValues values = new ContentValues();

                values.put("not_rid", notification.getNotRid());
                values.put("raw_text", notification.getRawText());
                values.put("image_path", notification.getImagePath());

                values.put("context_type", notification.getContextType());
                values.put("context_rid", notification.getContextRid());
                values.put("participator_emp_rid", notification.getParticipatorEmpRid());

                values.put("participator_name", notification.getParticipatorName());
                values.put("datetime", notification.getDatetime());
                values.put("userDisplayName", notification.getUserDisplayName());

                if(notification.getAdminAnonymous()){
                    values.put("adminAnonymous", 1);
                }else{
                    if(!notification.getAdminAnonymous()){
                        values.put("adminAnonymous", 0);
                    }
                }

                handler.executeInsertOrReplace("notification", values);
            }
        }
    }

    /**
     * Upserts one row per message by bm_rid. As with notifications, is_read is omitted, so it
     * resets to 0 each time a message is saved again.
     */
    public static void storeBroadcastMessages(Context context, List<BroadcastMessage> messages)
            throws DBAccessException {
        if (messages != null) {
            DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();

            for (BroadcastMessage message : messages) {
                ContentValues values = new ContentValues();

                values.put("bm_rid", message.getBmRid());
                values.put("message", message.getMessage());
                values.put("created_datetime", message.getCreatedDatetime());
                values.put("mediaLocations", message.getMediaLocations());

                handler.executeInsertOrReplace("broadcast_messages", values);
            }
        }
    }

    /**
     * Handler overload with the same mapping as the Context version above.
     */
    public static void storeBroadcastMessages(DBHandle handler, List<BroadcastMessage> messages)
            throws DBAccessException {
        if (messages != null) {

            for (BroadcastMessage message : messages) {
                ContentValues values = new ContentValues();

                values.put("bm_rid", message.getBmRid());
                values.put("message", message.getMessage());
                values.put("created_datetime", message.getCreatedDatetime());
                values.put("mediaLocations", message.getMediaLocations());

                handler.executeInsertOrReplace("broadcast_messages", values);
            }
        }
    }

    public static List<Notification> getNotifications(Context context, int pageNo)
            throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        String[] columns = new String[]{"not_rid", "raw_text", "image_path", "context_type",
                "context_rid", "participator_emp_rid", "participator_name", "datetime", "is_read", "userDisplayName", "adminAnonymous"};
        Cursor cursor = null;
        List<Notification> notifications = new ArrayList<>();
        try {
            // pageNo is 1-based and the limit text is offset then count, so pageNo 3 gives "40,
            // 20", which returns rows 41 to 60 in descending datetime order.
            cursor = handler.executeQuery("notification", columns, null, null, null, null,
                    "datetime DESC", ((pageNo - 1) * 20) + ", 20");
            // Each column is looked up by name, so the order of the columns array does not matter,
            // but the constructor arguments must follow Notification's parameter order.
            while (cursor.moveToNext()) {
                notifications.add(new Notification(
                        cursor.getInt(cursor.getColumnIndex("not_rid")),
                        cursor.getString(cursor.getColumnIndex("raw_text")),
                        cursor.getString(cursor.getColumnIndex("image_path")),
                        cursor.getInt(cursor.getColumnIndex("context_type")),
                        cursor.getInt(cursor.getColumnIndex("context_rid")),
                        cursor.getInt(cursor.getColumnIndex("participator_emp_rid")),
                        cursor.getString(cursor.getColumnIndex("participator_name")),
                        cursor.getString(cursor.getColumnIndex("datetime")),
                        cursor.getInt(cursor.getColumnIndex("is_read")),
                        cursor.getString(cursor.getColumnIndex("userDisplayName")),
                        cursor.getInt(cursor.getColumnIndex("adminAnonymous"))));
            }
        } finally {
            // Closing in finally releases the cursor even when building a row throws; closeCursor
            // accepts the null left behind when executeQuery throws.
            closeCursor(cursor);
        }

        return notifications;
    }

    public static List<BroadcastMessage> getMessages(Context context)
            throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        String[] columns = new String[]{"bm_rid", "message", "created_datetime", "is_read", "mediaLocations"};
        Cursor cursor = null;
        List<BroadcastMessage> messages = new ArrayList<>();
        try {
            // Unlike the paged overload, this returns every stored message.
            cursor = handler.executeQuery("broadcast_messages", columns, null, null, "created_datetime DESC");
            while (cursor.moveToNext()) {
                messages.add(new BroadcastMessage(cursor.getInt(cursor.getColumnIndex("bm_rid")),
                        cursor.getString(cursor.getColumnIndex("message")),
                        cursor.getString(cursor.getColumnIndex("created_datetime")),
                        cursor.getInt(cursor.getColumnIndex("is_read")),
                        cursor.getString(cursor.getColumnIndex("mediaLocations"))));
            }
        } finally {
            closeCursor(cursor);
        }

        return messages;
    }

    public static List<BroadcastMessage> getMessages(Context context, int pageNo)
            throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        String[] columns = new String[]{"bm_rid", "message", "created_datetime", "is_read", "mediaLocations"};
        Cursor cursor = null;
        List<BroadcastMessage> messages = new ArrayList<>();
        try {
            // Pages the same way as getNotifications: pageNo 2 gives "20, 20", that is offset 20
            // and count 20.
            cursor = handler.executeQuery("broadcast_messages", columns, null, null, null, null,
                    "created_datetime DESC", ((pageNo - 1) * 20) + ", 20");
            while (cursor.moveToNext()) {
                messages.add(new BroadcastMessage(cursor.getInt(cursor.getColumnIndex("bm_rid")),
                        cursor.getString(cursor.getColumnIndex("message")),
                        cursor.getString(cursor.getColumnIndex("created_datetime")),
                        cursor.getInt(cursor.getColumnIndex("is_read")),
                        cursor.getString(cursor.getColumnIndex("mediaLocations"))));
            }
        } finally {
            closeCursor(cursor);
        }

        return messages;
    }

    public static void markMessagesAsRead(Context context) throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // The null where clause marks every broadcast message as read, not only the ones that have
        // been loaded.
        handler.executeUpdate("broadcast_messages", values, null, null);
    }

    public static void markNotificationAsRead(Context context) throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        ContentValues values = new ContentValues();
        values.put("is_read", Notification.NOTIFICATION_READ);
        // Marks every notification row; hasNewNotifications counts the rows whose is_read is 0.
        handler.executeUpdate("notification", values, null, null);
    }

    public static boolean hasNewNotifications(Context context) throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        // count(1) always returns exactly one row, so moveToFirst succeeds and the result is
        // whether that count is above 0.
        Cursor cursor = handler.executeRawQuery("select count(1) as unread from notification where is_read=0", null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("unread")) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public static boolean hasNewMessages(Context context) throws DBAccessException {
        // True when at least one broadcast message still has is_read 0.
        return getUnreadCount(context) > 0;
    }

    public static int getUnreadCount(Context context) throws DBAccessException {
        DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
        // The raw query has no placeholders, so null is passed for the arguments.
        Cursor cursor = handler.executeRawQuery("select count(1) as unread from broadcast_messages where is_read=0", null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("unread"));
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Deletes every broadcast message and overwrites the value saved under BM_FETCH_DATE_TIME. Any
     * Throwable, including DBAccessException or a missing database, is swallowed, so the caller
     * receives no error.
     */
    public static void clearBroadcast(Context context) {
        try {
            DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
            handler.executeSQL("delete from broadcast_messages");
            AppData.save(context, "BM_FETCH_DATE_TIME", "");
        } catch (Throwable ignored) {

        }
    }

    /**
     * Notification counterpart of clearBroadcast: it empties the table and overwrites
     * NOTIFICATION_FETCH_DATE_TIME, and it swallows errors the same way.
     */
    public static void clearNotification(Context context) {
        try {
            DBHandle handler = ((AppInstance) context.getApplicationContext()).getDBHandler();
            handler.executeSQL("delete from notification");
            AppData.save(context, "NOTIFICATION_FETCH_DATE_TIME", "");
        } catch (Throwable ignored) {

        }
    }

    private static void closeCursor(Cursor cursor) {
        // The null check covers a query that threw before the cursor was assigned; isClosed
        // prevents a second close.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
