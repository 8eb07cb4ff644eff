/*
 * Opens the app's SQLite database file, builds its schema from DBScripts on creation and upgrade,
 * and wraps SQLiteDatabase calls so that failures surface as DBAccessException. The open database
 * sits in a static field shared by every DBHandle instance. openDatabase must run before any
 * insert, update, delete, query, transaction or raw SQL call, and closeDatabase releases the
 * database so that the next openDatabase reopens it. Cursors returned by the query methods belong
 * to the caller, who must close them.
 */
package com.dravivo.carrefour.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBHandle extends SQLiteOpenHelper {

    /**
     * This field is null until openDatabase succeeds and again after closeDatabase. The execute
     * methods use it unchecked, so calling them first raises NullPointerException, which their try
     * blocks wrap as DBAccessException; the transaction methods let it escape unwrapped.
     */
    private static SQLiteDatabase sqLite;
    private final static String DB_NAME = "saada.db";
    private static int DB_VERSION = 1;

    public DBHandle(Context context) {
        // The application context keeps the helper from holding on to whatever Context the caller
        // passed in.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database counts as version 0, so this runs the version 1 scripts that create both
        // tables.
        List<String> scripts = DBScripts.getUpgradeScripts(0);
        for (String script : scripts) {
            db.execSQL(script);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // DBScripts returns only the scripts for the step after oldV; newV is not passed to it.
        List<String> upgradeScripts = DBScripts.getUpgradeScripts(oldV);
        for (String script : upgradeScripts) {
            db.execSQL(script);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade.
        // getDowngradeScripts returns an empty list, so the schema is left unchanged.
        List<String> downgradeScripts = DBScripts.getDowngradeScripts(oldV, newV);
        for (String script : downgradeScripts) {
            db.execSQL(script);
        }
    }

    public SQLiteDatabase getSqLite() {
        return sqLite;
    }

    /**
     * open the database.
     *
     * @throws DBAccessException
     */
    public synchronized void openDatabase() throws DBAccessException {
        try {
            if (sqLite == null) {
                // getWritableDatabase creates or upgrades the file on first open, through onCreate
                // or onUpgrade. The null check makes repeated calls reuse the same connection.
                sqLite = super.getWritableDatabase();
            }
        } catch (SQLException e) {
            throw new DBAccessException("Failed to open Database", e);
        }
    }

    /**
     * Close the database here.
     */
    public synchronized void closeDatabase() {
        if (sqLite != null && sqLite.isOpen()) {
            sqLite.close();
            // Clearing the field lets a later openDatabase reopen the file instead of keeping a
            // closed handle.
            sqLite = null;
        }
    }

    /**
     * execute Insert query
     */
    public long executeInsert(String tableName, ContentValues values)
            throws DBAccessException {
        try {
            // insertOrThrow reports SQL errors by throwing. Any exception in this try, including
            // the one raised for -1, is wrapped in a new DBAccessException that appends the
            // original message and keeps it as the cause.
            long rowId = sqLite.insertOrThrow(tableName, null, values);
            if (rowId == -1) {
                throw new DBAccessException("Error in Insert!!", 0);
            }
            return rowId;
        } catch (Exception e) {
            throw new DBAccessException("Error in insert!!" + e.getMessage(), e);
        }
    }

    public long executeInsertOrReplace(String tableName, ContentValues values)
            throws DBAccessException {
        try {
            // replace runs INSERT OR REPLACE: a row with the same primary key is deleted and the
            // new row is inserted, so columns absent from values take their defaults. It returns
            // -1 on error instead of throwing.
            long rowId = sqLite.replace(tableName, null, values);
            if (rowId == -1) {
                throw new DBAccessException("Error in Insert!!", 0);
            }
            return rowId;
        } catch (Exception e) {
            throw new DBAccessException("Error in insert!!" + e.getMessage(), e);
        }
    }

    /**
     * execute Update query
     */
    public long executeUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs)
            throws DBAccessException {
        try {
            // Returns the number of rows changed; a null whereClause updates every row.
            long rows = sqLite.update(tableName, values, whereClause, whereArgs);
            if (rows == -1) {
                throw new DBAccessException("Error in Update!!", 0);
            }
            return rows;
        } catch (Exception e) {
            throw new DBAccessException("Error in Update!!" + e.getMessage(), e);
        }
    }

    /**
     * execute Delete query
     */
    public long executeDelete(String tableName, String whereClause, String[] whereArgs)
            throws DBAccessException {
        try {
            // A null whereClause deletes every row; the number of deleted rows is returned.
            long rows = sqLite.delete(tableName, whereClause, whereArgs);
            if (rows == -1) {
                throw new DBAccessException("Error in Delete!!", 0);
            }
            return rows;
        } catch (Exception e) {
            throw new DBAccessException("Error in Delete!!" + e.getMessage(), e);

        }
    }

    /**
     * executes select query
     */
    public Cursor executeQuery(String tableName, String[] columns, String selection, String[] selectionArgs)
            throws DBAccessException {
        try {
            return sqLite.query(tableName, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            throw new DBAccessException("Error in sql execute!!"
                    + e.getMessage(), e);
        }
    }

    /**
     * executes select query with ordering
     */
    public Cursor executeQuery(String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy)
            throws DBAccessException {
        try {
            return sqLite.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            throw new DBAccessException("Error in sql execute!!"
                    + e.getMessage(), e);
        }
    }

    /**
     * executes select query with grouping and ordering
     */
    public Cursor executeQuery(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
            throws DBAccessException {
        try {
            return sqLite.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            throw new DBAccessException("Error in sql execute!!"
                    + e.getMessage(), e);
        }
    }

    /**
     * executes select query with grouping, ordering and limit
     */
    public Cursor executeQuery(String tableName, String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy, String limit)
            throws DBAccessException {
        try {
            // limit is passed as SQL text as offset then count; for example "40, 20" skips 40 rows
            // and returns at most 20.
            return sqLite.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            throw new DBAccessException("Error in sql execute!!"
                    + e.getMessage(), e);
        }
    }

    /**
     * executes raw select query
     */
    public Cursor executeRawQuery(String query, String[] selectionArgs)
            throws DBAccessException {
        try {
            // selectionArgs bind to the ? placeholders in query; null is allowed when the query
            // has none.
            return sqLite.rawQuery(query, selectionArgs);
        } catch (Exception e) {
            throw new DBAccessException("Error in raw query execute!!"
                    + e.getMessage(), e);
        }
    }

    public synchronized void beginTransaction() {
        // Each call must be paired with commitTransaction or rollbackTransaction on the same
        // thread.
        sqLite.beginTransaction();
    }

    public synchronized void commitTransaction() {
        sqLite.setTransactionSuccessful();
        // Marking the transaction successful before endTransaction makes the end commit it;
        // without that mark, endTransaction rolls it back.
        sqLite.endTransaction();
    }

    public synchronized void rollbackTransaction() {
        // Ending without setTransactionSuccessful rolls back every change made since
        // beginTransaction.
        sqLite.endTransaction();
    }

    public void executeSQL(String sql)
            throws DBAccessException {
        try {
            sqLite.execSQL(sql);
        } catch (Exception e) {
            throw new DBAccessException("Error in sql execute!!"
                    + e.getMessage(), e);
        }
    }
}
