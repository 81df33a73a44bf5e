/*
 * Stores pending events in a SQLite database through one lazily created helper: insert adds a row
 * with the type and content, queryAllIds lists ids in ascending order, queryByIds loads the rows
 * for chosen ids, and the two delete methods remove rows by id. Every call opens the writable
 * database through db(), so StatisticsFacade.context must be set before the first use.
 */
package com.tencent.tmf.statistics.impl.storage.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.storage.db.impl.bean.EventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The events not yet sent, in tmf_statistics.db, table events(id, et, content).
 */
public class EventDao {
    private static SQLiteOpenHelper helper;

    /**
     * Synchronized so that concurrent first calls create only one helper; the table is created
     * when version 1 is first opened.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(StatisticsFacade.context, "tmf_statistics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, et INTEGER, content TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The new row's id, -1 on failure. */
    public static long insert(int et, String content) {
        ContentValues values = new ContentValues();
        values.put("et", et);
        values.put("content", content);
        return db().insert("events", null, values);
    }

    public static List<Long> queryAllIds() {
        List<Long> ids = new ArrayList<Long>();
        // Ordered by id, and AUTOINCREMENT ids only grow, so the list runs from the oldest insert
        // to the newest.
        Cursor c = db().query("events", new String[] {"id"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public static List<EventBean> queryByIds(List<Long> ids) {
        List<EventBean> beans = new ArrayList<EventBean>();
        for (Long id : ids) {
            // One query per id; an id with no row is skipped, so the result can be shorter than
            // ids while keeping their order.
            Cursor c = db().query("events", new String[] {"id", "et", "content"}, "id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    beans.add(new EventBean(c.getLong(0), c.getInt(1), c.getString(2)));
                }
            } finally {
                c.close();
            }
        }
        return beans;
    }

    public static void deleteIds(List<Long> ids) {
        for (Long id : ids) {
            // Each delete is its own statement with no shared transaction, so an error partway
            // through leaves the earlier rows already deleted.
            db().delete("events", "id = ?", new String[] {String.valueOf(id)});
        }
    }

    public static void deleteBeans(List<EventBean> beans) {
        for (EventBean bean : beans) {
            db().delete("events", "id = ?", new String[] {String.valueOf(bean.getId())});
        }
    }
}
