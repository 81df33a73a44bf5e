/*
 * Stores report rows in ReportRecordTable through the shared writable database from
 * ReportDbHelper. Records are stored as text next to a timestamp and loaded back by decoding the
 * record column from hex into ItemListStruct through JceStructUtil.
 */
package com.tencent.tmf.base.internal.store.report.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.tmf.conch.api.ConvertUtil;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.base.store.report.ReportDbHelper;
import com.tencent.tmf.base.protocol.ItemListStruct;

import java.util.ArrayList;

public class ReportRecordDao {

    private SQLiteDatabase database;

    public ReportRecordDao(Context context) {
        // Every instance shares the single cached database handle kept by ReportDbHelper.
        database = ReportDbHelper.getWritableDatabase2(context);
    }

    /**
     * @return true if insert succeed, false if insert fail
     */
    public boolean insertRecord(String tableName, String record, String timeStamp) {
        ContentValues values = new ContentValues();
        values.put("record", record);
        values.put("timeStamp", timeStamp);
        // insert returns the new row id, or -1 on failure, so the result is compared with -1.
        return database.insert("ReportRecordTable", null, values) != -1;
    }

    public ArrayList<ItemListStruct> loadRecords() {
        Cursor cursor = database.query("ReportRecordTable", null, null, null, null, null, null);
        ArrayList<ItemListStruct> result = new ArrayList<>();
        try {
            // Column 1 is record, following the id, record, timeStamp order of the helper's create
            // statement. If a NumberFormatException is thrown, the loop stops, and the rows
            // decoded before it are still returned.
            while (cursor.moveToNext()) {
                result.add(JceStructUtil.getJceStruct(
                        ConvertUtil.hexStringToByte(cursor.getString(1)), new ItemListStruct(), false));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return result;
    }

    public boolean deleteAllRecords() {
        return database.delete("ReportRecordTable", null, null) != -1;
    }

}
