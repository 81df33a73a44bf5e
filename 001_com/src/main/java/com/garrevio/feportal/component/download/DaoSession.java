package com.garrevio.feportal.component.download;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the download database.
 */
public class DaoSession {
    private final SQLiteDatabase database;

    public DaoSession(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
