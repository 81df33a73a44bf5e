/*
 * Keeps download task records in an in-memory SQLite table and, when the shared-download
 * preference is on, merges them with a SQLite file on external storage that other processes can
 * also open. DownloadDBHelper is the singleton entry point: its constructor prepares the lock
 * file, builds the memory database through DatabaseHelper and DownloadDbOpenHelper, copies file
 * rows in under a file lock, then starts a background handler thread. Adds, updates and deletes
 * hit the memory table first and then call update on the download service; a delete is also queued
 * to the handler thread, which removes the matching row from the file by URL. Per-task speed
 * samples live apart from any database, in a static map inside DownloadSpeedDataSource.
 */
package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evlabex.tencent.common.utils.DBUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadSpeedData;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts only as a container: every member is a static constant or a static nested class, so callers
 * reach the pieces as QBDownloadProvider.DownloadDBHelper and so on.
 */
public final class QBDownloadProvider {

    /**
     * Selection templates with one placeholder each; the value is bound through the matching
     * selectionArgs array, so callers never splice text into the SQL. Matching on url is how the
     * memory table and the external file recognise the same task.
     */
    public final static String WHERE_URL = "url=?";

    public final static String WHERE_ID = "id=?";

    public final static String WHERE_PATH = "filefolderpath=?";

    public final static String WHERE_NAME = "filename=?";

    public final static String WHERE_PKG_NAME = "extend_1=?";

    public final static String WHERE_BT_NAME = "extend_6=?";

    public final static String WHERE_SKIN_ANME = "annotation=?";

    /** 通知Download Service刷新下载列表 */
    public static final String NOTIFY = "notify";

    /** 用于查询的速度 */
    public static final String DOWNLOAD_SPEED = "downloadspeed";


    /**
     * Holds a short, rolling history of downloaded-size samples per task id and exposes it as a
     * one-row cursor. The map is static, so the samples are shared process-wide and survive any
     * DownloadDBHelper rebuild.
     */
    public static class DownloadSpeedDataSource {

        /**
         * Column names of the cursor returned by getSpeedData; the suffix 1, 2 or 3 is the
         * position of the sample in the task's list, oldest first.
         */
        public static final String TASK_ID = "taskid";
        public static final String DATA_SIZE_1 = "datasize1";
        public static final String RECEIVE_TIME_1 = "receivetime1";
        public static final String DATA_SIZE_2 = "datasize2";
        public static final String RECEIVE_TIME_2 = "receivetime2";
        public static final String DATA_SIZE_3 = "datasize3";
        public static final String RECEIVE_TIME_3 = "receivetime3";

        /**
         * The concurrent map guards only the key set; each per-task LinkedList is guarded by
         * synchronizing on the list itself, which every reader and writer below does before
         * touching it.
         */
        static ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>> mSpeedDataList =
            new ConcurrentHashMap<Integer, LinkedList<DownloadSpeedData>>();

        /**
         * Creates an empty sample list for a task that has none yet and leaves an existing list
         * untouched.
         */
        static void insertSpeedData(int taskid) {
            if (!mSpeedDataList.containsKey(taskid)) {
                LinkedList<DownloadSpeedData> list = new LinkedList<DownloadSpeedData>();
                // putIfAbsent rather than put, because two threads can both pass the containsKey
                // test; the loser's new list is discarded instead of replacing a list that may
                // already hold samples.
                mSpeedDataList.putIfAbsent(taskid, list);
            }
        }

        /**
         * Empties the list but keeps the map entry, so a later getSpeedData still returns a row,
         * carrying only the task id with every sample column null.
         */
        public static void clearSpeedData(int taskId) {
            List<DownloadSpeedData> list = mSpeedDataList.get(taskId);
            if (list != null) {
                synchronized (list) {
                    if (list != null) {
                        list.clear();
                    }
                }
            }
        }

        /**
         * Removes the entry entirely; after this getSpeedData returns a cursor with zero rows for
         * the task until accumulateSpeedData runs again.
         */
        static void deleteSpeedData(int taskid) {
            mSpeedDataList.remove(taskid);
        }

        /**
         * Builds a fresh MatrixCursor on each call, so the caller gets a snapshot that later
         * samples do not change. With no list for the task the cursor has the columns and no rows;
         * otherwise exactly one row.
         */
        public static Cursor getSpeedData(int taskId) {
            String[] columns =
                {TASK_ID, DATA_SIZE_1, RECEIVE_TIME_1, DATA_SIZE_2, RECEIVE_TIME_2, DATA_SIZE_3,
                    RECEIVE_TIME_3};
            MatrixCursor c = new MatrixCursor(columns);

            LinkedList<DownloadSpeedData> list = mSpeedDataList.get(taskId);
            if (list != null) {
                synchronized (list) {
                    // Unfilled slots stay null. Example: a list holding two samples fills columns
                    // 1 to 4 and leaves datasize3 and receivetime3 null.
                    Object[] columnValues = new Object[7];
                    columnValues[0] = taskId;
                    if (list != null) {
                        // Only the first three list entries are read; list order is insertion
                        // order, so these are the oldest samples still held.
                        if (list.size() > 0 && list.get(0) != null) {
                            columnValues[1] = list.get(0).mDataSize;
                            columnValues[2] = list.get(0).mReceiveTime;
                        }
                        if (list.size() > 1 && list.get(1) != null) {
                            columnValues[3] = list.get(1).mDataSize;
                            columnValues[4] = list.get(1).mReceiveTime;
                        }
                        if (list.size() > 2 && list.get(2) != null) {
                            columnValues[5] = list.get(2).mDataSize;
                            columnValues[6] = list.get(2).mReceiveTime;
                        }
                    }
                    c.addRow(columnValues);
                }
            }
            return c;
        }

        /**
         * Appends one sample stamped with the current wall-clock time, creating the task's list on
         * first use.
         */
        static void accumulateSpeedData(int taskId, long downloadedSize) {
            insertSpeedData(taskId);
            LinkedList<DownloadSpeedData> list = mSpeedDataList.get(taskId);
            if (list != null) {
                synchronized (list) {
                    // Drops the head only when more than three samples are present, so the list
                    // settles at four entries. Trace: calls 1 to 4 give [s1,s2,s3,s4]; call 5 sees
                    // size 4, polls s1 and offers s5, giving [s2,s3,s4,s5]; getSpeedData then
                    // reports s2, s3 and s4.
                    if (list.size() > 3) {
                        list.poll();
                    }
                    list.offer(new DownloadSpeedData(downloadedSize, System
                        .currentTimeMillis()));
                }
            }
        }

    }

    /**
     * Thin wrapper that sends every operation to DBUtils on the writable database of its own
     * DownloadDbOpenHelper. A null name gives the in-memory database and a path gives the file; a
     * helper opened on the file is closed again by each caller once its single operation is done.
     */
    public static class DatabaseHelper {

        DownloadDbOpenHelper mDBOpenHelper = null;

        public DatabaseHelper(String DBName, int dbVersion, boolean isMemory) {
            mDBOpenHelper = new DownloadDbOpenHelper(DBName, null, dbVersion, isMemory);
        }

        /**
         * Every wrapper below goes through this call; SQLiteOpenHelper hands back the same open
         * database until close is called, so repeated calls do not reopen the file.
         */
        public SQLiteDatabase getWritableDatabase() throws Exception {
            return mDBOpenHelper.getWritableDatabase();
        }

        /**
         * After close, a later call here makes SQLiteOpenHelper open the database again; for the
         * in-memory helper that reopen starts from an empty database, so a closed memory helper is
         * not reused.
         */
        public void close() {
            mDBOpenHelper.close();
        }

        public void execSQL(String sql) throws Exception {
            DBUtils.execSQL(getWritableDatabase(), sql);
        }

        public int insert(String tableName, ContentValues values) throws Exception {
            return DBUtils.insert(getWritableDatabase(), tableName, values);
        }

        public int delete(String tableName, String whereClause, String[] whereArgs) throws Exception {
            return DBUtils.delete(getWritableDatabase(), tableName, whereClause, whereArgs);
        }

        public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws Exception {
            return DBUtils.update(getWritableDatabase(), table, values, whereClause, whereArgs);
        }

        public Cursor query(String sql) throws Exception {
            return DBUtils.query(getWritableDatabase(), sql);
        }

        public Cursor query(String table, String[] columns,
                            String selection, String[] selectionArgs,
                            String orderBy) throws Exception {
            return DBUtils.query(getWritableDatabase(), table, columns, selection, selectionArgs, orderBy);
        }

        public Cursor query(String table, String selection,
                            String orderBy) throws Exception {
            return DBUtils.query(getWritableDatabase(), table, selection, orderBy);
        }

        /**
         * The begin and end wrappers only forward to DBUtils; whatever that does about marking the
         * transaction successful is what decides whether work done between the two calls is kept.
         */
        public void beginTransaction() throws Exception {
            DBUtils.beginTransaction(getWritableDatabase());
        }

        public void endTransaction() throws Exception {
            DBUtils.endTransaction(getWritableDatabase());
        }

    }


    /**
     * Declares the single download table and recreates it on upgrade. The same column list appears
     * in three places, and rows are moved between the memory and file databases column for column,
     * so a column added to one copy has to be added to all three.
     */
    public static class DownloadDbOpenHelper extends SQLiteOpenHelper {

        // 是否存储在内存
        boolean mIsMemory = false;

        /**
         * Uses the process-wide context held by MidPageController, which must be set before any
         * helper is built. A null name makes SQLiteOpenHelper keep the database in memory only.
         */
        public DownloadDbOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version, boolean isMemory) {
            super(MidPageController.sContext, name, factory, version);
            LogUtils.d("ZHTAG", "DownloadDbOpenHelper : "+ MidPageController.sContext);
            mIsMemory = isMemory;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An in-memory database is always new when onCreate runs, so the table is created
            // without first checking whether it exists.
            if (mIsMemory) {
                try {
                    // SQLite accepts any declared type name, so LONG and BYTE work as column
                    // types. The start, end and write position columns store offsets for up to
                    // three download blocks.
                    StringBuffer SQL_CREATE_TABLE = new StringBuffer()
                        .append("CREATE TABLE IF NOT EXISTS ").append("download")
                        .append(" (")
                        .append("id").append(" INTEGER PRIMARY KEY, ") // id
                        .append("url").append(" TEXT, ") // 下载地址
                        .append("filename").append(" TEXT, ") // 文件名
                        .append("filefolderpath").append(" TEXT, ") // 路径
                        .append("totalsize").append(" LONG, ") // 文件大小
                        .append("downloadsize").append(" LONG, ") // 已下载大小
                        .append("downloadedsize").append(" LONG, ") // 已下载大小
                        .append("status").append(" BYTE, ") // 状态
                        .append("supportresume").append(" INTEGER, ") // 是否支持断点续传
                        .append("createdate").append(" INTEGER, ") // 创建日期
                        .append("donedate").append(" INTEGER, ") // 下载完成日期
                        .append("referer").append(" TEXT DEFAULT '', ") // Referer
                        .append("flag").append(" INTEGER DEFAULT 0,") // 下载选项
                        .append("costtime").append(" INTEGER, ") // 花费时间
                        .append("etag").append(" TEXT, ") // ETag
                        .append("threadnum").append(" INTEGER DEFAULT 0,") // 下载线程数
                        .append("annotation").append(" TEXT, ") // 下载来源
                        .append("annotationext").append(" TEXT, ") // 下载来源
                        .append("extend_1").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_2").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_3").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_4").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_5").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_6").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("versionname").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_7").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_8").append(" INTEGER DEFAULT 0,  ") // 扩展
                        .append("extend_9").append(" TEXT DEFAULT 0, ") // 扩展
                        .append("startpos1").append(" TEXT DEFAULT 0,  ") // 分块位置
                        .append("endpos1").append(" TEXT DEFAULT -1,  ") // 分块位置
                        .append("writepos1")
                        .append(" TEXT DEFAULT 0,  ") // 分块位置
                        .append("startpos2").append(" TEXT DEFAULT 0,  ") // 分块位置
                        .append("endpos2").append(" TEXT DEFAULT -1,  ") // 分块位置
                        .append("writepos2")
                        .append(" TEXT DEFAULT 0,  ") // 分块位置
                        .append("startpos3")
                        .append(" TEXT DEFAULT 0,  ") // 分块位置
                        .append("endpos3")
                        .append(" TEXT DEFAULT -1,  ") // 分块位置
                        .append("writepos3")
                        .append(" INTEGER DEFAULT 0,  ") // 分块位置
                        .append("second_extend_1")
                        .append(" INTEGER DEFAULT -1,  ") // 扩展
                        .append("second_extend_2")
                        .append(" INTEGER DEFAULT -1,  ") // 扩展
                        .append("second_extend_3")
                        .append(" INTEGER DEFAULT -1,  ") // 扩展
                        .append("second_extend_4")
                        .append(" INTEGER DEFAULT -1,  ") // 扩展
                        .append("second_extend_5")
                        .append(" INTEGER DEFAULT -1, ") // 扩展
                        .append("second_extend_6").append(" TEXT, ") // 扩展
                        .append("second_extend_7").append(" TEXT, ") // 扩展
                        .append("second_extend_8").append(" TEXT, ") // 扩展
                        .append("second_extend_9").append(" TEXT, ") // 扩展
                        .append("second_extend_10").append(" TEXT,") // 扩展
                        .append("ext_flag").append("  LONG DEFAULT 0,")
                        .append("download_operations").append("  TEXT ")
                        .append(");");

                    // Failures are logged and swallowed so that opening the database still
                    // succeeds; later queries on a missing table then raise their own exceptions
                    // in the callers.
                    DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                } catch (Exception e) {
                    LogUtils.d("ZHTAG", "create table error 2, " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    // Set after the table in both branches; a failure here is only logged and does
                    // not undo the table creation.
                    DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
                } catch (Exception e) {
                    LogUtils.d("ZHTAG", "create table error 5, " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // File branch, used for the shared database on external storage, which another
                // process may have created with the table already present.
                LogUtils.d("ZHTAG", "use proxy");
                boolean hasTable = false;
                try {
                    // If the existence check throws, hasTable stays false and creation is
                    // attempted anyway; IF NOT EXISTS keeps that attempt harmless when the table
                    // is in fact there.
                    hasTable = DBUtils.exist(db, "download");
                    LogUtils.d("ZHTAG", "use proxy hasTable : " + hasTable);
                } catch (Exception e) {
                    LogUtils.d("ZHTAG", "create table error 1, " + e.getMessage());
                    e.printStackTrace();
                }

                if (!hasTable) {
                    try {
                        // Same column list as the in-memory branch, so rows read from this file
                        // can be inserted into the memory table without mapping.
                        StringBuffer SQL_CREATE_TABLE = new StringBuffer()
                            .append("CREATE TABLE IF NOT EXISTS ").append("download")
                            .append(" (")
                            .append("id").append(" INTEGER PRIMARY KEY, ") // id
                            .append("url").append(" TEXT, ") // 下载地址
                            .append("filename").append(" TEXT, ") // 文件名
                            .append("filefolderpath").append(" TEXT, ") // 路径
                            .append("totalsize").append(" LONG, ") // 文件大小
                            .append("downloadsize").append(" LONG, ") // 已下载大小
                            .append("downloadedsize").append(" LONG, ") // 已下载大小
                            .append("status").append(" BYTE, ") // 状态
                            .append("supportresume").append(" INTEGER, ") // 是否支持断点续传
                            .append("createdate").append(" INTEGER, ") // 创建日期
                            .append("donedate").append(" INTEGER, ") // 下载完成日期
                            .append("referer").append(" TEXT DEFAULT '', ") // Referer
                            .append("flag").append(" INTEGER DEFAULT 0,") // 下载选项
                            .append("costtime").append(" INTEGER, ") // 花费时间
                            .append("etag").append(" TEXT, ") // ETag
                            .append("threadnum")
                            .append(" INTEGER DEFAULT 0,") // 下载线程数
                            .append("annotation").append(" TEXT, ") // 下载来源
                            .append("annotationext").append(" TEXT, ") // 下载来源
                            .append("extend_1").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_2").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_3").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_4").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_5").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_6").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("versionname").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_7").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_8").append(" INTEGER DEFAULT 0,  ") // 扩展
                            .append("extend_9").append(" TEXT DEFAULT 0, ") // 扩展
                            .append("startpos1").append(" TEXT DEFAULT 0,  ") // 分块位置
                            .append("endpos1").append(" TEXT DEFAULT -1,  ") // 分块位置
                            .append("writepos1")
                            .append(" TEXT DEFAULT 0,  ") // 分块位置
                            .append("startpos2").append(" TEXT DEFAULT 0,  ") // 分块位置
                            .append("endpos2").append(" TEXT DEFAULT -1,  ") // 分块位置
                            .append("writepos2")
                            .append(" TEXT DEFAULT 0,  ") // 分块位置
                            .append("startpos3")
                            .append(" TEXT DEFAULT 0,  ") // 分块位置
                            .append("endpos3")
                            .append(" TEXT DEFAULT -1,  ") // 分块位置
                            .append("writepos3")
                            .append(" INTEGER DEFAULT 0,  ") // 分块位置
                            .append("second_extend_1")
                            .append(" INTEGER DEFAULT -1,  ") // 扩展
                            .append("second_extend_2")
                            .append(" INTEGER DEFAULT -1,  ") // 扩展
                            .append("second_extend_3")
                            .append(" INTEGER DEFAULT -1,  ") // 扩展
                            .append("second_extend_4")
                            .append(" INTEGER DEFAULT -1,  ") // 扩展
                            .append("second_extend_5")
                            .append(" INTEGER DEFAULT -1, ") // 扩展
                            .append("second_extend_6").append(" TEXT, ") // 扩展
                            .append("second_extend_7").append(" TEXT, ") // 扩展
                            .append("second_extend_8").append(" TEXT, ") // 扩展
                            .append("second_extend_9").append(" TEXT, ") // 扩展
                            .append("second_extend_10").append(" TEXT,") // 扩展
                            .append("ext_flag").append("  LONG DEFAULT 0,")
                            .append("download_operations").append("  TEXT ")
                            .append(");");

                        DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                    } catch (Exception e) {
                        LogUtils.d("ZHTAG", "create table error 2, " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                try {
                    DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
                } catch (Exception e) {
                    LogUtils.d("ZHTAG", "create table error 5, " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rebuilds the table by rename, create, copy and drop, so the rows survive while the table
         * definition is replaced by the current column list.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                StringBuffer SQL_CREATE_TABLE = new StringBuffer()
                    .append("CREATE TABLE IF NOT EXISTS ").append("download")
                    .append(" (")
                    .append("id").append(" INTEGER PRIMARY KEY, ") // id
                    .append("url").append(" TEXT, ") // 下载地址
                    .append("filename").append(" TEXT, ") // 文件名
                    .append("filefolderpath").append(" TEXT, ") // 路径
                    .append("totalsize").append(" LONG, ") // 文件大小
                    .append("downloadsize").append(" LONG, ") // 已下载大小
                    .append("downloadedsize").append(" LONG, ") // 已下载大小
                    .append("status").append(" BYTE, ") // 状态
                    .append("supportresume").append(" INTEGER, ") // 是否支持断点续传
                    .append("createdate").append(" INTEGER, ") // 创建日期
                    .append("donedate").append(" INTEGER, ") // 下载完成日期
                    .append("referer").append(" TEXT DEFAULT '', ") // Referer
                    .append("flag").append(" INTEGER DEFAULT 0,") // 下载选项
                    .append("costtime").append(" INTEGER, ") // 花费时间
                    .append("etag").append(" TEXT, ") // ETag
                    .append("threadnum").append(" INTEGER DEFAULT 0,") // 下载线程数
                    .append("annotation").append(" TEXT, ") // 下载来源
                    .append("annotationext").append(" TEXT, ") // 下载来源
                    .append("extend_1").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_2").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_3").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_4").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_5").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_6").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("versionname").append(" INTEGER DEFAULT 0,  ")
                    .append("extend_7").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_8").append(" INTEGER DEFAULT 0,  ") // 扩展
                    .append("extend_9").append(" TEXT DEFAULT 0, ") // 扩展
                    .append("startpos1").append(" TEXT DEFAULT 0,  ") // 分块位置
                    .append("endpos1").append(" TEXT DEFAULT -1,  ") // 分块位置
                    .append("writepos1").append(" TEXT DEFAULT 0,  ") // 分块位置
                    .append("startpos2").append(" TEXT DEFAULT 0,  ") // 分块位置
                    .append("endpos2").append(" TEXT DEFAULT -1,  ") // 分块位置
                    .append("writepos2").append(" TEXT DEFAULT 0,  ") // 分块位置
                    .append("startpos3").append(" TEXT DEFAULT 0,  ") // 分块位置
                    .append("endpos3").append(" TEXT DEFAULT -1,  ") // 分块位置
                    .append("writepos3").append(" INTEGER DEFAULT 0,  ") // 分块位置
                    .append("second_extend_1").append(" INTEGER DEFAULT -1,  ") // 扩展
                    .append("second_extend_2").append(" INTEGER DEFAULT -1,  ") // 扩展
                    .append("second_extend_3").append(" INTEGER DEFAULT -1,  ") // 扩展
                    .append("second_extend_4").append(" INTEGER DEFAULT -1,  ") // 扩展
                    .append("second_extend_5").append(" INTEGER DEFAULT -1, ") // 扩展
                    .append("second_extend_6").append(" TEXT, ") // 扩展
                    .append("second_extend_7").append(" TEXT, ") // 扩展
                    .append("second_extend_8").append(" TEXT, ") // 扩展
                    .append("second_extend_9").append(" TEXT, ") // 扩展
                    .append("second_extend_10").append(" TEXT,") // 扩展
                    .append("ext_flag").append("  LONG DEFAULT 0,")
                    .append("download_operations").append("  TEXT ")
                    .append(");");

                // The rename has to come first to free the name download for the new table; if it
                // throws, the outer catch skips the create, copy and drop.
                DBUtils.execSQL(db, "ALTER TABLE download RENAME TO download_temp;");
                DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
                Cursor c = null;

                try {
                    // Reads every row of the old table; each row is turned into ContentValues by
                    // DLConvertTools and inserted with its id intact.
                    c = DBUtils.query(db, "download_temp", null, null);

                    if (c != null) {
                        DBUtils.beginTransaction(db);
                        while (c.moveToNext()) {
                            ContentValues cv = DLConvertTools.cursor2ContentValues(c);
                            DBUtils.insert(db, "download", cv);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed and the transaction ended even when a row insert
                    // throws, so the database is not left inside an open transaction before the
                    // drop.
                    if (c != null) c.close();
                    try {
                        DBUtils.endTransaction(db);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the copy whether or not the copy finished, as the inner catch absorbs
                // copy errors.
                DBUtils.execSQL(db, "DROP TABLE download_temp;");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DBUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
            } catch (Exception e) {
                LogUtils.d("ZHTAG", "create table error 5, " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so
         * opening with a lower version leaves the existing file and table as they are.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Singleton that owns the in-memory task table and the optional external file. The memory
     * table is what queries read; the file is read once at construction or in synSDCardDB and
     * afterwards touched only by insertToSDCardDB and queued deletes, each under a cross-process
     * file lock.
     */
    public static class DownloadDBHelper {

        /**
         * Message codes for the write thread; only MSG_DELETE_TASK is sent by the shown code and
         * only that case in the callback does any work.
         */
        static final int MSG_ADD_TASK = 0;
        static final int MSG_DELETE_TASK = 1;
        static final int MSG_UPDATE_TASK = 2;
        static final int MSG_BEGIN_TRANSACTION = 3;
        static final int MSG_END_TRANSACTION= 4;

        static final String TAG = "DownloadDBHelper";

        // 内存DB，存放下载任务列表
        public DatabaseHelper mMemoryDBHelper = null;
        /**
         * Path of the external database and of the companion lock file; both are set by
         * initSDCardDB and stay null if the preference was off at construction and synSDCardDB was
         * never called.
         */
        String mSDCardDBPath;
        String mSDCardDBPathLock;

        /**
         * Cache of the highest task id handed out; 0 means not yet read from the table, which
         * makes getNextTaskId query MAX(id).
         */
        int mCurrentMax = 0;

        static DownloadDBHelper mInstance = null;

        Handler mWriteToFileDbHandler;

        /**
         * Order matters: the lock file and path must exist before loadDataFromSDCardDB, and the
         * memory helper must exist before rows can be copied into it. The handler is created last,
         * so deleteTask can only be used on a fully built instance.
         */
        DownloadDBHelper() {
            long startTime = System.currentTimeMillis();
            if (PreferenceManager.getInstance().isMidpageDownloadDataShareEnabled()) {

                initSDCardDB();

            }

            // Version 1 with a null name: a new empty in-memory table on every construction,
            // filled only by the load below and later adds.
            mMemoryDBHelper = new DatabaseHelper(null, 1, true);


            if (PreferenceManager.getInstance().isMidpageDownloadDataShareEnabled()) {
                loadDataFromSDCardDB();
            }

            long endTime = System.currentTimeMillis();
            LogUtils.d("DownloadDBHelper", "DownloadDbInitUseTime=" + (endTime - startTime));
            // 写文件DB线程
            HandlerThread writeToFileDbThread = new HandlerThread("WriteToFileDbThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            writeToFileDbThread.start();
            // The write handler runs on its own background-priority thread, so deletes on the
            // external file never block the caller that removed the task from memory.
            mWriteToFileDbHandler = new Handler(writeToFileDbThread.getLooper(),
                mWriteToFileDbThreadCallback);
        }

        /**
         * Class-level synchronization makes concurrent first calls build only one instance, and
         * with it only one write thread.
         */
        public synchronized static DownloadDBHelper getInstance() {
            if (mInstance == null) {
                mInstance = new DownloadDBHelper();
            }
            return mInstance;
        }

        /**
         * Builds the file paths under the external storage root and makes sure the folder and an
         * empty lock file exist. Errors while creating them are swallowed; the later
         * FileOutputStream on the lock path then fails and is caught there.
         */
        void initSDCardDB() {
            mSDCardDBPath = FileUtils.getSDcardDir().getAbsolutePath()
                    + File.separatorChar + "QQBrowser"
                    + File.separatorChar + ".db"
                    + File.separatorChar + "download_database";

            mSDCardDBPathLock = mSDCardDBPath + ".lock";

            File lockFileFolderPath = new File(FileUtils.getSDcardDir().getAbsolutePath()
                    + File.separatorChar + "QQBrowser"
                    + File.separatorChar + ".db");

            if (!lockFileFolderPath.exists()) {
                try {
                    lockFileFolderPath.mkdirs();
                } catch (Exception e) {

                }
            }

            File lockFile = new File(mSDCardDBPathLock);

            if (!lockFile.exists()) {
                try {
                    lockFile.createNewFile();
                } catch (Exception e) {

                }
            }
        }

        /**
         * Rebuilds the memory table from the external file: a fresh in-memory helper replaces the
         * old one before the old one is closed, so the field never points at a closed helper.
         * Resetting mCurrentMax makes the next id come from MAX(id) of the reloaded rows.
         */
        public void synSDCardDB() {
            initSDCardDB();
            DatabaseHelper oldHelper = mMemoryDBHelper;
            mMemoryDBHelper = new DatabaseHelper(null, 1, true);
            if (oldHelper != null) oldHelper.close();
            loadDataFromSDCardDB();
            mCurrentMax = 0;
        }

        @SuppressWarnings("resource")
        void loadDataFromSDCardDB() {
            LogUtils.d("ZHTAG", "loadDataFromSDCardDB");
            FileLock genLock = null;
            FileOutputStream lockStream = null;
            try {
                lockStream = new FileOutputStream(mSDCardDBPathLock);
                genLock = lockStream.getChannel().tryLock();
                if (genLock != null) {
                    // 持有文件锁时才读取SD卡DB，保证多进程同步
                    Cursor c = null;
                    DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);
                    try {
                        c = sdDCardDBHelper.query("download", null, null);
                        if (c != null) {
                            mMemoryDBHelper.beginTransaction();
                            while (c.moveToNext()) {
                                ContentValues values = DLConvertTools.cursor2ContentValues(c);

                                // The url lookup runs inside the same transaction as the inserts,
                                // so a url repeated within the file is also inserted only once:
                                // the second copy finds the first.
                                Cursor fileCursor = mMemoryDBHelper.query(
                                        "download",
                                        null, QBDownloadProvider.WHERE_URL,
                                        new String[] {values.getAsString("url")}
                                        , null);

                                boolean queryFromFile = false;
                                if (fileCursor != null && fileCursor.moveToFirst()) {
                                    queryFromFile = true;
                                }
                                if (fileCursor != null) fileCursor.close();

                                if (!queryFromFile) {
                                    try {
                                        // The file's id is dropped so the memory table, whose id
                                        // is INTEGER PRIMARY KEY, assigns its own. The two
                                        // databases can therefore disagree on ids, which is why
                                        // the file is matched by url elsewhere. A failing insert
                                        // skips only that row.
                                        values.remove("id");
                                        mMemoryDBHelper.insert("download",
                                                values);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The file helper is closed before the lock is released in the outer
                        // finally, so the read is finished while this process still holds the
                        // lock.
                        sdDCardDBHelper.close();
                        if (c != null) c.close();
                        try {
                            mMemoryDBHelper.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtils.d("ZHTAG", "FileNotFoundException 1, " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Release the lock before closing the stream it came from; both steps run even
                // when the load threw.
                if (genLock != null) {
                    try {
                        genLock.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (lockStream != null) {
                    try {
                        lockStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void endTransaction() {
                try {
                    mMemoryDBHelper.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        public void beginTransaction() {
                try {
                    mMemoryDBHelper.beginTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        /**
         * Puts the row in the memory table under a newly allocated id and notifies the service. If
         * the insert succeeds but the service update throws, inserted is already true, so the id
         * is still returned.
         */
        public int addTask(ContentValues cv) {
            int taskId = -1;
            if (cv != null) {
                // The id is taken before the insert, so an id is used up even when the insert
                // throws. addTask returns -1 for a null cv or when the insert throws.
                taskId = getNextTaskId();
                boolean inserted = false;
                try {
                    cv.put("id", taskId);
                    mMemoryDBHelper.insert("download", cv);
                    inserted = true;
                    QBDownloadService.mQBDownloadService.update();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!inserted) taskId = -1;
                }
            }
            return taskId;
        }

        /**
         * Hands out ids from a counter seeded once from the table. Example: rows with ids 3 and 7
         * give mCurrentMax 7 on the first call, which returns 8, then 9. Access to the counter is
         * not synchronized here, so concurrent callers depend on outside ordering.
         */
        int getNextTaskId() {
                if (mCurrentMax == 0) {
                    Cursor c = null;
                    try {
                        c = mMemoryDBHelper.query("SELECT MAX(id) FROM download;");
                        if (c != null && c.moveToFirst()) {
                            mCurrentMax = c.getInt(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) c.close();
                    }
                }
            mCurrentMax ++;
            return mCurrentMax;
        }

        /**
         * Applies every entry through updateTask inside one transaction, each keyed by its own id
         * value, without notifying the service per row; a null id throws on unboxing, and the
         * finally still ends the transaction.
         */
        void deleteTaskBatch(ArrayList<ContentValues> cvs) {
                beginTransaction();
                try {
                    for (ContentValues cv: cvs) {
                        updateTask(cv, cv.getAsInteger("id"), false);
                    }
                } finally {
                    endTransaction();
                }
        }

        /**
         * Same batching as above: one transaction around all updates, and notify is false so the
         * service is not called for each row.
         */
        void updateTaskBatch(ArrayList<ContentValues> cvs) {
            beginTransaction();
            try {
                for (ContentValues cv: cvs) {
                    updateTask(cv, cv.getAsInteger("id"), false);
                }
            } finally {
                endTransaction();
            }
        }

        /**
         * Returns 0 for a null cv, -1 if the update throws, and otherwise the value DBUtils.update
         * gives for the id match. The service is called only after a successful update and only
         * when notify is true.
         */
        int updateTask(ContentValues cv, int taskId, boolean notify) {
            int result = 0;
            if (cv != null) {
                result = -1;
                try {
                        result = mMemoryDBHelper.update("download", cv, WHERE_ID, new String[] {String.valueOf(taskId)});
                        if (notify) QBDownloadService.mQBDownloadService.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Removes the row from the memory table by id, then queues removal from the external file
         * by url. If the memory delete throws, nothing is queued and -1 is returned; a null task
         * fails the same way.
         */
        public int deleteTask(DownloadTask task) {
            int result = -1;
                try {
                    result = mMemoryDBHelper.delete("download", WHERE_ID, new String[] {String.valueOf(task.getDownloadTaskId())});
                    Message msg = new Message();
                    msg.what = MSG_DELETE_TASK;
                    msg.obj = task;
                    mWriteToFileDbHandler.sendMessage(msg);
                    // Called after queuing, so the service may see the memory table already
                    // updated while the file delete is still pending on the write thread.
                    QBDownloadService.mQBDownloadService.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return result;
        }

        /**
         * Reads only the memory table; rows in the external file that were not loaded are not
         * visible here.
         */
        public Cursor query(String table, String[] columns,
                String selection, String[] selectionArgs,
                String orderBy) throws Exception {
            return mMemoryDBHelper.query(table, columns, selection, selectionArgs, orderBy);
        }

        public Cursor getAllDownloadListFromFileDB() throws Exception {
            return null;
        }

        /**
         * Runs on the write thread, so file work is serialized: queued deletes execute one at a
         * time in send order.
         */
        Handler.Callback mWriteToFileDbThreadCallback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case MSG_ADD_TASK:
                        break;
                    case MSG_DELETE_TASK:
                        try {
                            DownloadTask task = (DownloadTask) msg.obj;
                            // The preference is read again at handling time, so turning sharing
                            // off after a delete was queued skips the file delete.
                            if (PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()) {
                                FileLock genLock = null;
                                FileOutputStream lockStream = null;
                                try {
                                    LogUtils.d("ZHTAG", "delete 1");
                                    lockStream = new FileOutputStream(mSDCardDBPathLock);
                                    // The helper below is built and closed even when tryLock
                                    // returns null; in that case no delete runs and the file keeps
                                    // the row.
                                    genLock = lockStream.getChannel().tryLock();
                                    DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);
                                    try {
                                        LogUtils.d("ZHTAG", "delete 2");
                                        if (genLock != null) {
                                            // 持有文件锁时才写SD卡DB，保证多进程同步
                                            LogUtils.d("ZHTAG", "delete 3 : " + task.getDownloadUrl());
                                            // Matches by url because ids in the memory table are
                                            // not the file's ids; this removes every file row with
                                            // that url.
                                            int rst = sdDCardDBHelper.delete("download", WHERE_URL, new String[] {task.getDownloadUrl()});
                                            LogUtils.d("ZHTAG", "delete 4 : " + rst);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.d("ZHTAG", "delete 5 : " + e.getMessage());
                                        e.printStackTrace();
                                    } finally {
                                        sdDCardDBHelper.close();
                                    }
                                } catch (FileNotFoundException e) {
                                    LogUtils.d("ZHTAG", "delete 6 : " + e.getMessage());
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    LogUtils.d("ZHTAG", "delete 7 : " + e.getMessage());
                                    e.printStackTrace();
                                } finally {
                                    LogUtils.d("ZHTAG", "delete 8");
                                    if (genLock != null) {
                                        LogUtils.d("ZHTAG", "delete 9");
                                        try {
                                            LogUtils.d("ZHTAG", "delete 10");
                                            genLock.release();
                                            LogUtils.d("ZHTAG", "delete 11");
                                        } catch (IOException e) {
                                            LogUtils.d("ZHTAG", "delete 12 : " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                    if (lockStream != null) {
                                        try {
                                            lockStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_UPDATE_TASK:
                        break;
                    case MSG_BEGIN_TRANSACTION:
                        break;
                    case MSG_END_TRANSACTION:
                        break;
                    default:
                        break;
                }
                // Returning true tells the Handler the message was handled for every code,
                // including the ones that do nothing.
                return true;
            }
        };

        @SuppressWarnings("resource")
        public void insertToSDCardDB(String tableName, ContentValues values) {
            FileLock genLock = null;
            FileOutputStream lockStream = null;
            try {
                lockStream = new FileOutputStream(mSDCardDBPathLock);
                genLock = lockStream.getChannel().tryLock();
                DatabaseHelper sdDCardDBHelper = new DatabaseHelper(mSDCardDBPath, 1, false);
                try {
                    if (genLock != null) {
                        // 持有文件锁时才写SD卡DB，保证多进程同步
                        LogUtils.d("ZAYDEBUG", "insertToSDCardDB");
                        Cursor fileCursor = sdDCardDBHelper.query("download",
                                null, QBDownloadProvider.WHERE_URL,
                                new String[] {values.getAsString("url")}
                                , null);
                        LogUtils.d("ZAYDEBUG", "insertToSDCardDB, " + values.getAsString("url"));
                        // A cursor positioned on a first row means the url is already present; an
                        // empty or null cursor leaves the flag false and allows the insert.
                        boolean queryFromFile = false;
                        if (fileCursor != null && fileCursor.moveToFirst()) {
                            queryFromFile = true;
                        }
                        if (fileCursor != null) fileCursor.close();

                        if (!queryFromFile) {
                            try {
                                LogUtils.d("ZAYDEBUG", "insertToSDCardDB, real");
                                // The values are inserted as given, including any id they carry;
                                // an insert failure is swallowed and the lock is still released
                                // below.
                                sdDCardDBHelper.insert(tableName, values);
                            } catch (Exception e) {
                            }
                        }

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Closed here, before the outer finally releases the lock, so the write
                    // completes while the lock is still held.
                    sdDCardDBHelper.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (genLock != null) {
                    try {
                        genLock.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (lockStream != null) {
                    try {
                        lockStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
