/*
 * Opens a database file by the given name and version and, on first creation, adds a table with an
 * autoincrement id and a companyCode text column; it can also delete that database file.
 */
package com.garrevio.feportal.tools.sql;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

import shark.DatabaseOpenHelper;

public class DBHelper extends DatabaseOpenHelper {

	private static String DEFAULT_NAME = "garrevio.db";
	private static int DEFAULT_VERSION = 1;
	private String TABLE_NAME = "garrevio";
	private Context mContext;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version, null);
		// The name is static, so it is shared by all helpers, and onDelete removes the file named
		// by the most recently constructed helper.
		DEFAULT_NAME = name;
		DEFAULT_VERSION = version;
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		sqLiteDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " +

								" companyCode TEXT)"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	public boolean onDelete() {
		return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(DEFAULT_NAME));
	}
}
