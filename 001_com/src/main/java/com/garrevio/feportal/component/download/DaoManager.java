/*
 * Keeps one lazily opened SQLite database for the download list behind a process-wide singleton.
 * init must come first, because getDaoMaster throws IllegalStateException while no context is set.
 * getDaoSession builds the master if needed and wraps its writable database. Every accessor is
 * synchronized on the instance, so threads share one master and one session.
 */
package com.garrevio.feportal.component.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download list's database (download.db, table DOWNLOAD_INFO) once init has given it the app's context.
 * The master holds the open database, the session hands it to the DAO; setting either to null makes the next
 * getDaoSession open afresh.
 */
public class DaoManager {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final DaoManager INSTANCE = new DaoManager();

    private Context context;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    public synchronized DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            if (context == null) {
                throw new IllegalStateException("DaoManager.init was not called");
            }
            daoMaster = new DaoMaster(context);
        }
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // getWritableDatabase creates the file and runs onCreate on first use, so the table
            // exists before any DAO query.
            daoSession = new DaoSession(getDaoMaster().helper.getWritableDatabase());
        }
        return daoSession;
    }

    public synchronized void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public synchronized void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public synchronized void deleteTable() {
        // This only drops DOWNLOAD_INFO; onCreate runs just when the file is first created at this
        // version.
        DownloadInfoDao.dropTable(getDaoSession().getDatabase(), true);
    }

    public synchronized void closeConnection() {
        if (daoMaster != null) {
            daoMaster.helper.close();
            daoMaster = null;
        }
        daoSession = null;
    }

    public static class DaoMaster {
        final SQLiteOpenHelper helper;

        DaoMaster(Context context) {
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    DownloadInfoDao.createTable(db, false);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A version change discards all rows: the table is dropped and rebuilt empty,
                    // not migrated.
                    DownloadInfoDao.dropTable(db, true);
                    onCreate(db);
                }
            };
        }
    }

    public static class DaoSession {
        private final SQLiteDatabase database;

        DaoSession(SQLiteDatabase database) {
            this.database = database;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }
    }
}
