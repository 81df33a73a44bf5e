/*
 * Opens the report database named TMF_REPORT at schema version 1 and hands out one writable handle
 * that is created lazily and shared across the process. onCreate makes ReportRecordTable with an
 * autoincrement id, record text and timeStamp text.
 */
package com.tencent.tmf.base.store.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReportDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "TMF_REPORT";

    private static SQLiteDatabase database;
    private static ReportDbHelper instance;

    private ReportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private synchronized static ReportDbHelper getInstance(Context context) {
        // Only the application context is kept, so the long-lived singleton never refers to a
        // shorter-lived context. Once instance exists, the context passed on later calls is
        // ignored.
        Context context2 = context.getApplicationContext();
        if (instance == null) {
            instance =  new ReportDbHelper(context2, "TMF_REPORT", null, 1);
        }
        return instance;
    }

    public synchronized static SQLiteDatabase getWritableDatabase2(Context context) {
        // Both accessors are static synchronized on the class, so concurrent first calls still
        // open the database only once.
        if (database == null) {
            database = getInstance(context).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String str_create$table =
                "create table if not exists ReportRecordTable(" +
                        "id integer primary key autoincrement, " +
                        "record text, " +
                        "timeStamp text)";
        db.execSQL(str_create$table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 2) {
            Log.i(TAG, "DB upgrade : oldVersion = " + oldVersion + "| newVersion = " + newVersion);
        }
    }

}
