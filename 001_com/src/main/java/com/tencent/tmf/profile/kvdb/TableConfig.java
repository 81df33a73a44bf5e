package com.tencent.tmf.profile.kvdb;

import android.database.sqlite.SQLiteDatabase;

/**
 * Name, version and schema steps of one profile table.
 */
public class TableConfig {
    public final String tableName;
    public final int version;
    public final Callback callback;

    public TableConfig(String tableName, int version, Callback callback) {
        this.tableName = tableName;
        this.version = version;
        this.callback = callback;
    }

    public interface Callback {
        void onCreate(SQLiteDatabase db);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /** A table that also handles downgrades. */
    public interface Callback2 extends Callback {
        void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
