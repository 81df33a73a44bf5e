package com.garrevio.feportal.component.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The DOWNLOAD_INFO table: its schema and the mapping between rows and {@link DownloadInfo}.
 */
public class DownloadInfoDao {
    public static final String TABLENAME = "DOWNLOAD_INFO";

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + "\"URL\" TEXT," + "\"KEY\" TEXT,"
                + "\"FILE_PATH\" TEXT," + "\"FILE_NAME\" TEXT," + "\"PARENT_PATH\" TEXT," + "\"CATEGORY\" TEXT,"
                + "\"START_TIME\" TEXT," + "\"FILE_SIZE\" TEXT," + "\"STATUS\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("URL", info.url);
        values.put("KEY", info.key);
        values.put("FILE_PATH", info.filePath);
        values.put("FILE_NAME", info.fileName);
        values.put("PARENT_PATH", info.parentPath);
        values.put("CATEGORY", info.category);
        values.put("START_TIME", info.startTime);
        values.put("FILE_SIZE", info.fileSize);
        values.put("STATUS", info.status);
        return values;
    }

    static DownloadInfo fromCursor(Cursor c) {
        return new DownloadInfo(c.getLong(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("URL")),
                c.getString(c.getColumnIndexOrThrow("KEY")), c.getString(c.getColumnIndexOrThrow("FILE_PATH")),
                c.getString(c.getColumnIndexOrThrow("FILE_NAME")), c.getString(c.getColumnIndexOrThrow("PARENT_PATH")),
                c.getString(c.getColumnIndexOrThrow("CATEGORY")), c.getString(c.getColumnIndexOrThrow("START_TIME")),
                c.getString(c.getColumnIndexOrThrow("FILE_SIZE")), c.getString(c.getColumnIndexOrThrow("STATUS")));
    }
}
