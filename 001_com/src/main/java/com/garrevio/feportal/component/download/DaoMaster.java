package com.garrevio.feportal.component.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database and creates its tables.
 */
public class DaoMaster extends SQLiteOpenHelper {
    public static final String DB_NAME = "download.db";

    public DaoMaster(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadInfoDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadInfoDao.dropTable(db, true);
        onCreate(db);
    }

    public DaoSession newSession() {
        return new DaoSession(getWritableDatabase());
    }
}
