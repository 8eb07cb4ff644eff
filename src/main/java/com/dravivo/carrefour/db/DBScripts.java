/*
 * Supplies the SQL that builds the database schema, keyed by the version being moved to.
 * getUpgradeScripts switches on oldVersion+1 and returns the statements for that one step. So
 * oldVersion 0 yields the CREATE TABLE statements for notification and broadcast_messages, and any
 * other value yields an empty list. getDowngradeScripts always returns an empty list.
 */
package com.dravivo.carrefour.db;

import java.util.ArrayList;
import java.util.List;

public class DBScripts {

    public static List<String> getUpgradeScripts(int oldVersion) {
        List<String> scripts = new ArrayList<>();
        // oldVersion 0 maps to case 1. Both is_read columns default to 0, so a row inserted
        // without is_read counts as unread.
        switch (oldVersion + 1) {
            case 1:
                //create notification table
                scripts.add("CREATE TABLE `notification` (" +
                        " `not_rid` INTEGER," +
                        " `raw_text` TEXT," +
                        " `image_path` TEXT," +
                        " `context_type` INTEGER," +
                        " `context_rid` INTEGER," +
                        " `adminAnonymous` INTEGER," +
                        " `participator_emp_rid` INTEGER," +
                        " `userDisplayName` TEXT," +
                        " `participator_name` TEXT," +
                        " `datetime` DATETIME," +
                        " `is_read` INTEGER DEFAULT 0," +
                        " PRIMARY KEY(`not_rid`)" +
                        ")");

                // create broadcast message table
                scripts.add("CREATE TABLE `broadcast_messages` (" +
                        " `bm_rid` INTEGER, " +
                        " `message` TEXT, " +
                        " `created_datetime` DATETIME, " +
                        " `is_read` INTEGER DEFAULT 0," +
                        " `mediaLocations` TEXT, " +
                        " PRIMARY KEY(`bm_rid`)" +
                        ")");
                break;
        }
        return scripts;
    }

    public static List<String> getDowngradeScripts(int currentVersion, int newVersion) {
        List<String> scripts = new ArrayList<>();
        return scripts;
    }
}
