package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

/** Row conversions of the {@code download} table. */
public class DLConvertTools {

    /** The cursor's current row, column by column. */
    public static ContentValues cursor2ContentValues(Cursor c) {
        ContentValues cv = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, cv);
        return cv;
    }

    public static ContentValues downloadTast2ContentValues(DownloadTask task) {
        return task.toContentValues();
    }
}
