/*
 * Stand-in for the database library (WCDB) SQLiteDatabase: hands every call to android.database.sqlite.
 */
package com.tencent.wcdb.database;

import android.content.ContentValues;

import java.io.File;

import shark.DatabaseCursor;

public class SQLiteDatabase {
    /** The library's cursor factory; callers only ever pass null. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /** The listener argument is not used by any caller. */
    public void beginTransaction(Object listener, boolean exclusive) {
        if (exclusive) {
            db.beginTransaction();
        } else {
            db.beginTransactionNonExclusive();
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /** rawQuery with arguments bound as strings. */
    public DatabaseCursor rawQuery(String sql, Object[] bindArgs) {
        String[] args = null;
        if (bindArgs != null && bindArgs.length > 0) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                // Each argument is bound as its String.valueOf text, so a non-string value is
                // bound as text, whereas WCDB binds each object by its own type.
                args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
            }
        }
        return new DatabaseCursor(db.rawQuery(sql, args));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public void close() {
        db.close();
    }
}
