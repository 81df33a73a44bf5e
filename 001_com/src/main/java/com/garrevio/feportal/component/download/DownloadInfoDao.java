/*
 * Maps DownloadInfo objects to DOWNLOAD_INFO rows with hand-built SQL on the database DaoManager
 * opens. Every call fetches the database through the manager's session, so the first call opens it
 * and a closed connection is reopened. Writes use ContentValues built from all fields. update and
 * delete share one id-or-key WHERE rule. Reads name each column explicitly, so cursor positions
 * follow COLUMNS.
 */
package com.garrevio.feportal.component.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DownloadInfo rows in DOWNLOAD_INFO. Rows are matched by _id, else by KEY.
 */
public class DownloadInfoDao {
    public static final String TABLENAME = "DOWNLOAD_INFO";
    /**
     * The order matters: queryByNativeSql reads cursor columns by index in this order, and the
     * DownloadInfo constructor takes them in the same order.
     */
    private static final String[] COLUMNS = {"_id", "URL", "KEY", "FILE_PATH", "FILE_NAME", "PARENT_PATH", "CATEGORY",
            "START_TIME", "FILE_SIZE", "STATUS"};

    private final DaoManager manager;

    DownloadInfoDao(DaoManager manager) {
        this.manager = manager;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"URL\" TEXT, \"KEY\" TEXT, \"FILE_PATH\" TEXT, "
                + "\"FILE_NAME\" TEXT, \"PARENT_PATH\" TEXT, \"CATEGORY\" TEXT, \"START_TIME\" TEXT, "
                + "\"FILE_SIZE\" TEXT, \"STATUS\" TEXT)");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    private SQLiteDatabase db() {
        return manager.getDaoSession().getDatabase();
    }

    public boolean insert(DownloadInfo info) {
        long id = db().insert(TABLENAME, null, values(info));
        // SQLiteDatabase.insert returns -1 on failure; in that case the object keeps its null id
        // and false is returned.
        if (id >= 0) {
            info.id = id;
        }
        return id >= 0;
    }

    public boolean update(DownloadInfo info) {
        // Returns false when no row matched.
        return db().update(TABLENAME, values(info), match(info), matchArgs(info)) > 0;
    }

    public boolean delete(DownloadInfo info) {
        return db().delete(TABLENAME, match(info), matchArgs(info)) > 0;
    }

    public boolean deleteAll() {
        // The deleted count is ignored, so this reports true even for an empty table.
        db().delete(TABLENAME, null, null);
        return true;
    }

    public List<DownloadInfo> queryAll() {
        // An empty where reads every row with no ORDER BY, so the order is whatever SQLite
        // returns.
        return queryByNativeSql("", new String[0]);
    }

    /** where: the text after "SELECT ... FROM DOWNLOAD_INFO T", e.g. WHERE T."KEY" = ?; args fill its ?s. */
    public List<DownloadInfo> queryByNativeSql(String where, String[] args) {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < COLUMNS.length; i++) {
            // Builds T."_id",T."URL",... with a comma before every name except the first.
            sql.append(i == 0 ? "" : ",").append("T.\"").append(COLUMNS[i]).append('"');
        }
        sql.append(" FROM \"").append(TABLENAME).append("\" T ").append(where);
        List<DownloadInfo> list = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql.toString(), args)) {
            while (c.moveToNext()) {
                // _id goes through isNull so that a missing id stays null instead of becoming 0;
                // the text columns come back as null as they are.
                list.add(new DownloadInfo(c.isNull(0) ? null : c.getLong(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                        c.getString(8), c.getString(9)));
            }
        }
        return list;
    }

    private static String match(DownloadInfo info) {
        return info.id != null ? "_id = ?" : "KEY = ?";
    }

    private static String[] matchArgs(DownloadInfo info) {
        // String.valueOf keeps a null key from throwing by turning it into the text "null", which
        // matches no row whose KEY is null.
        return new String[]{info.id != null ? String.valueOf(info.id) : String.valueOf(info.key)};
    }

    private static ContentValues values(DownloadInfo info) {
        ContentValues v = new ContentValues();
        // _id is put only when it is known, so inserting a new object lets AUTOINCREMENT assign
        // it, and an update with an id writes back the same value.
        if (info.id != null) {
            v.put("_id", info.id);
        }
        v.put("URL", info.url);
        v.put("KEY", info.key);
        v.put("FILE_PATH", info.filePath);
        v.put("FILE_NAME", info.fileName);
        v.put("PARENT_PATH", info.parentPath);
        v.put("CATEGORY", info.category);
        v.put("START_TIME", info.startTime);
        v.put("FILE_SIZE", info.fileSize);
        v.put("STATUS", info.status);
        return v;
    }
}
