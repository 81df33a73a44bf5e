/*
 * Opens the SQLite database for security verdicts and creates its single table, named the same as
 * the database, with columns id (integer primary key), url and extend. Creation goes through
 * doUpgrade, which acts only for version 1, and errors during creation are logged and swallowed.
 * securityGetWritableDatabase checks for the table on every open and runs onCreate again when it
 * is absent, which CREATE TABLE IF NOT EXISTS makes harmless.
 */
package com.tencent.mtt.miniqb.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlabex.tencent.common.utils.DBUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class SecurityInfoDBHelper extends SQLiteOpenHelper{
public static int SECURITY_INFO_DB_VERSION = 0x01;
public static String SECURITY_INFO_DB_NAME = "miniqb_security_info_db";
public static String TABLE_KEY_URL = "url"; 
public static String TABLE_KEY_EXTEND = "extend"; 
private String TAG = "SecurityInfoDBHelper";
private String mTableName = null;
private String TABLE_KEY_ID = "id";
public SecurityInfoDBHelper(Context context,
		SQLiteDatabase.CursorFactory factory) {
	super(context, SECURITY_INFO_DB_NAME, factory, SECURITY_INFO_DB_VERSION);
	// The table name equals the database name; SecurityInfoDBDao reads it through getTableName.
	mTableName = SECURITY_INFO_DB_NAME;
}

@Override
public void onCreate(SQLiteDatabase db) {
	doUpgrade(db, SECURITY_INFO_DB_VERSION);
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	for (int i = oldVersion + 1; i <= newVersion; i++)
	{
		doUpgrade(db, newVersion);
	}
}

public String getTableName() {
	
	return mTableName;
}

private void doUpgrade(SQLiteDatabase db, int version) {
	switch(version)
	{
	case 0x01:
		createNewSecurityInfoDB(db);
		break;
	default:
		break;
	}		
}
private void createNewSecurityInfoDB(SQLiteDatabase db) {
	try {
		StringBuffer SQL_CREATE_TABLE = new StringBuffer();
		SQL_CREATE_TABLE.append("CREATE TABLE IF NOT EXISTS ").append(SECURITY_INFO_DB_NAME).append(" (").append(
               TABLE_KEY_ID).append(" INTEGER PRIMARY KEY, ").append(TABLE_KEY_URL).append(" TEXT, ").append(
                     TABLE_KEY_EXTEND).append(" TEXT").append(");");
		DBUtils.execSQL(db, SQL_CREATE_TABLE.toString());
	} catch (Exception e) {		
		LogUtils.d(TAG, "create securityinfo table error, " + e.getMessage());
		e.printStackTrace();
	}
}
public SQLiteDatabase securityGetWritableDatabase() {
	SQLiteDatabase db = getWritableDatabase();
	if(!DBUtils.existTable(db, SECURITY_INFO_DB_NAME)) {
		onCreate(db);
	}	
	return db;
}

}
