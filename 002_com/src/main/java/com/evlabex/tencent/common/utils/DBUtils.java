package com.evlabex.tencent.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Thin SQLite helpers: statements, CRUD, transactions, table checks. */
public class DBUtils {
    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /** The new row id, -1 on failure. */
    public static int insert(SQLiteDatabase db, String table, ContentValues values) {
        return (int) db.insert(table, null, values);
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public static Cursor query(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
                               String[] selectionArgs, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public static Cursor query(SQLiteDatabase db, String table, String selection, String orderBy) {
        return db.query(table, null, selection, null, null, null, orderBy);
    }

    public static void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }

    /** Commits the open transaction. */
    public static void endTransaction(SQLiteDatabase db) {
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static boolean existTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static boolean exist(SQLiteDatabase db, String table) {
        return existTable(db, table);
    }

    public static void clearTable(SQLiteDatabase db, String table) {
        db.delete(table, null, null);
    }
}
