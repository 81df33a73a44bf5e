/*
 * Stores upload tasks in an SQLite table, one row per task with its profile id, data type, retry
 * count and encoded payload. Tasks are added at the end and read oldest first by ascending row id,
 * so peekFirst followed by remove(taskId) consumes a profile's tasks in order. The retry count
 * lives in its own column and is copied into the decoded ProfileRequest, because updateTryCount
 * changes only that column and not the stored bytes. The database is opened lazily on first use.
 */
package com.tencent.tmf.profile.kvdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.tmf.profile.cache.AppContextHolder;

/**
 * Persistent queue of profile upload tasks (encoded requests), first in first out per profile id.
 * dataType 0 holds a ProfileRequest, 1 a CustomTagRequest.
 */
public class ProfileQueue {
    private static final String TABLE = "profile_upload_queue";
    private static final ProfileQueue INSTANCE = new ProfileQueue();
    private SQLiteOpenHelper helper;

    public static ProfileQueue getInstance() {
        return INSTANCE;
    }

    public static class Task {
        public long taskId;
        public int profileId;
        public int dataType;
        public int tryCount;
        public byte[] data;

        /**
         * Returns null for a tag task. For a profile task, the column's retry count overrides
         * whatever the encoded bytes held.
         */
        public Protocol.profile.ProfileRequest getProfileRequest() {
            if (dataType != 0) {
                return null;
            }
            Protocol.profile.ProfileRequest request = ProfileCodec.decodeProfileRequest(data);
            if (request != null) {
                request.tryCount = tryCount;
            }
            return request;
        }

        public Protocol.customtag.CustomTagRequest getCustomTagRequest() {
            return dataType != 1 ? null
                    : (Protocol.customtag.CustomTagRequest) ProfileCodec.decodeStruct(data, new Protocol.customtag.CustomTagRequest());
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. The table is created
     * when the file is first made at version 1, and onUpgrade does nothing.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(AppContextHolder.getAppContext(), "tmf_profile_queue.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " profileId INTEGER, dataType INTEGER, tryCount INTEGER, data BLOB)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public long pushLast(byte[] data, int profileId) {
        return pushLastOfType(data, 0, profileId);
    }

    /** The new task's id, or -1 when it cannot be stored. */
    public long pushLastOfType(byte[] data, int dataType, int profileId) {
        ContentValues values = new ContentValues();
        values.put("profileId", profileId);
        values.put("dataType", dataType);
        values.put("tryCount", 0);
        values.put("data", data);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. tryCount always starts
        // at 0.
        return db().insert(TABLE, null, values);
    }

    public Task peekFirst(int profileId) {
        return queryOne("profileId = ?", String.valueOf(profileId));
    }

    public Task get(long taskId) {
        return queryOne("id = ?", String.valueOf(taskId));
    }

    /** The removed task, or null when there was none. */
    public synchronized Task remove(long taskId) {
        // Reading before deleting lets the caller receive the removed task. A failed delete
        // returns null rather than a task that is still queued.
        Task task = get(taskId);
        if (task != null && db().delete(TABLE, "id = ?", new String[] {String.valueOf(taskId)}) <= 0) {
            return null;
        }
        return task;
    }

    public void updateTryCount(long taskId, int tryCount) {
        ContentValues values = new ContentValues();
        values.put("tryCount", tryCount);
        db().update(TABLE, values, "id = ?", new String[] {String.valueOf(taskId)});
    }

    private Task queryOne(String selection, String arg) {
        // Ordering by id ascending with a limit of 1 picks the oldest matching row, for example a
        // profile's first-pushed task.
        Cursor c = db().query(TABLE, null, selection, new String[] {arg}, null, null, "id ASC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Task task = new Task();
            task.taskId = c.getLong(c.getColumnIndex("id"));
            task.profileId = c.getInt(c.getColumnIndex("profileId"));
            task.dataType = c.getInt(c.getColumnIndex("dataType"));
            task.tryCount = c.getInt(c.getColumnIndex("tryCount"));
            task.data = c.getBlob(c.getColumnIndex("data"));
            return task;
        } finally {
            // The cursor is closed on every path, including the early null return.
            c.close();
        }
    }
}
