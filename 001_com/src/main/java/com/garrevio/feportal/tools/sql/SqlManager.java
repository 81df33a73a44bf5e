/*
 * Wraps a writable database opened through DBHelper at version 1 and runs caller-supplied SQL on
 * it. Statements and table drops run inside a transaction and report success as a boolean instead
 * of throwing. Queries turn each row into a Gson JsonObject.
 */
package com.garrevio.feportal.tools.sql;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import shark.DatabaseCursor;

//WCDB数据库框架
public class SqlManager {

	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;

	public SqlManager(Context context, String dbName) {

		//创建文件
		mDBHelper = new DBHelper(context, dbName, null, 1);
		//创建数据库
		mDB = mDBHelper.getWritableDatabase();
	}

	//用来创建表，也可做清理历史数据使用
	public boolean execSQL(String sql) {
		// Success is marked only after execSQL returns; any Throwable skips that step, so
		// endTransaction rolls the change back and false is returned.
		boolean arg = true;
		try {
			//开启事务
			mDB.beginTransaction(null, true);
			mDB.execSQL(sql);
			mDB.setTransactionSuccessful();
		} catch (Throwable throwable) {
			arg = false;
		} finally {
			mDB.endTransaction();
		}
		return arg;
	}

	//查询
	public List query(String sql) {

		DatabaseCursor cursor = mDB.rawQuery(sql, new Object[]{});
		int columncount = cursor.getColumnCount();
		List jsonarr = new ArrayList();
		while (cursor.moveToNext()) {
			JsonObject jsonobj = new JsonObject();
			for (int i = 0; i < columncount; i++) {
				// Each value is read as a string, so a row with _id 1 and companyCode A becomes
				// {"_id":"1","companyCode":"A"}.
				jsonobj.addProperty(cursor.getColumnName(i), cursor.getString(i));
			}
			jsonarr.add(jsonobj);
		}
		cursor.close();
		return jsonarr;
	}

	//删除
	public boolean delete(String tableName, String whereClause) {
		// True only when at least one row matched and was removed.
		return mDB.delete(tableName, whereClause, null) > 0;
	}

	public boolean drop(String tableName) {
		boolean arg = true;
		try {
			//开启事务
			mDB.beginTransaction(null, true);
			mDB.execSQL("DROP TABLE " + tableName);
			mDB.setTransactionSuccessful();
		} catch (Throwable throwable) {
			arg = false;
		} finally {
			mDB.endTransaction();
		}
		return arg;
	}
}
