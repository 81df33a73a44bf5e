/*
 * Runs reads and writes of the security table for SecurityController. Inserts, updates and deletes
 * are queued as Messages to a background HandlerThread and return at once. selectAll posts a query
 * to the same thread and blocks its caller until the rows arrive or two seconds pass, while
 * isColumenExit queries on the calling thread. mDbLock keeps handler work and isColumenExit from
 * running at the same time.
 */
package com.tencent.mtt.miniqb.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.DBUtils;
import com.tencent.mtt.miniqb.database.dbDaoInterface;

import java.util.ArrayList;

public class SecurityInfoDBDao implements dbDaoInterface {
String mTableName = null;

public static final  int OP_DB_INSERT = 101 ;
public static final  int OP_DB_UPDATE = 102 ;
public static final  int OP_DB_DElETE = 103 ;
public static final  int OP_DB_QUERY = 104 ;
public static final  int OP_DB_DELETE_ALL = 105 ;
public static final  int OP_DB_QUERY_ALL = 106 ;

/**
 * Rows are keyed by the url column, with the url passed as a bound argument.
 */
public static final String WHERE_KEY = SecurityInfo.KEY_URL + "=?";
private String RW_CACHED_DB_THREAD_NAME = "rwSecurityInfoDbThread";

SecurityInfoDBHelper mInfoDBHelper;
private Handler mOpDbHandler = null;
private final Object mDbLock = new Object();

public SecurityInfoDBDao(SecurityInfoDBHelper helper) {
	mInfoDBHelper = helper;	 
	mTableName = helper.getTableName();
	
	// One thread per DAO; queued operations run on it in the order they are sent.
	HandlerThread rwDbThread = new HandlerThread(RW_CACHED_DB_THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
	rwDbThread.start();
	mOpDbHandler = new Handler(rwDbThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each operation closes the helper in finally, so the next one reopens the database
			// through securityGetWritableDatabase, which also recreates the table if it is
			// missing.
			synchronized (mDbLock) {
			try {
				switch (msg.what) {
					case OP_DB_INSERT: {
						if(msg.obj != null) {
							DBUtils.insert(mInfoDBHelper.securityGetWritableDatabase(), mTableName, (ContentValues) msg.obj);
						}
						break;
					}
					case OP_DB_UPDATE: {
						if(msg.obj != null) {
							// The row to update is found by the url value inside the payload
							// itself.
							String key = ((ContentValues)msg.obj).getAsString(SecurityInfo.KEY_URL);
							String whereArgs[] = new String[]{key};
							DBUtils.update(mInfoDBHelper.securityGetWritableDatabase(), mTableName,(ContentValues) msg.obj, WHERE_KEY, whereArgs);
						}
						break;
					}
					case OP_DB_DElETE: {
						if(msg.obj != null) {
							String key = ((ContentValues)msg.obj).getAsString(SecurityInfo.KEY_URL);
							String whereArgs[] = new String[]{key};
							DBUtils.delete(mInfoDBHelper.securityGetWritableDatabase(), mTableName, WHERE_KEY, whereArgs);
						}
						break;
					}
					case  OP_DB_DELETE_ALL: {
						DBUtils.clearTable(mInfoDBHelper.securityGetWritableDatabase(), mTableName);
						break;
					}
					default:
						break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mInfoDBHelper.close();
			}
			}
			
		}
		
	};
	
	
}
/**
 * Returns before the row is written; a null info is ignored on the DB thread.
 */
@Override
public void insert(ContentValues info) {
	Log.e("MFLOG-security", "securityInfoDBDao:insert:" + info);
	Message msg = Message.obtain(mOpDbHandler, OP_DB_INSERT);
	msg.obj = info;
	msg.sendToTarget();
}
@Override
public void delete(ContentValues info) {
	 Message msg = Message.obtain(mOpDbHandler, OP_DB_DElETE);
	msg.obj = info;			
	msg.sendToTarget();
}
@Override
public void update(ContentValues info) {
	Log.e("MFLOG-security", "securityInfoDBDao:update:" + info);
	Message msg = Message.obtain(mOpDbHandler, OP_DB_UPDATE);
	msg.obj = info;
	msg.sendToTarget();
}

@Override
public void select(ContentValues info) {
	 Message msg = Message.obtain(mOpDbHandler, OP_DB_QUERY);
	msg.obj = info;			
	msg.sendToTarget();
}

@Override
public ArrayList<ContentValues> selectAll() {
	// The caller holds the DAO monitor; wait() below releases it so the posted runnable can enter,
	// fill retArrayList and call notifyAll.
	synchronized (this) {
	final boolean[] cancelled = new boolean[] {false};
	final ArrayList<ContentValues> retArrayList = new ArrayList<ContentValues>();			
	mOpDbHandler.post(new Runnable() {
		
		@Override
		public void run() {
			synchronized (SecurityInfoDBDao.this) {
			// After a timeout the caller sets cancelled while still holding the monitor, so a late
			// runnable sees it and leaves the returned list untouched; the caller then gets an
			// empty list.
			if (cancelled[0]) {
				return;
			}
			Cursor retCursor = null;
			
				try {
					retCursor = DBUtils.query(mInfoDBHelper.securityGetWritableDatabase(), mTableName, null, null, null, null);
					  if (retCursor != null) {
	           while (retCursor.moveToNext()) {
			ContentValues cv = new ContentValues();
	    int nPos = retCursor.getColumnIndex(SecurityInfoDBHelper.TABLE_KEY_URL);
		int cPos = retCursor.getColumnIndex(SecurityInfoDBHelper.TABLE_KEY_EXTEND);
				String url = retCursor.getString(nPos);
			String extend = retCursor.getString(cPos);
		// Rows with an empty url or extend are skipped.
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(extend)) {
			cv.put(SecurityController.KEY_URL, url);
		   cv.put(SecurityController.KEY_EXTEND, extend);
		   retArrayList.add(cv);			
			}
		  }
	    }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (retCursor != null) {
				retCursor.close();
			}
		}
		SecurityInfoDBDao.this.notifyAll();
}
}
});
		// wait for the DB thread to fill the list, at most 2 seconds
		try { 
			wait(2000); 
			    }
			catch (Exception e) {
		    }
		cancelled[0] = true;
	 Log.e("MFLOG-security", "securityInfoDBDao:selectall:" + retArrayList);
		   return retArrayList;
	
}

}

public  boolean isColumenExit (String url) {
boolean ret = false;
   String selectionArgs[] = new String[] {url};
   Cursor cr = null;
   // Shares mDbLock with the handler so this query does not overlap a running write; true when at
   // least one row has this url.
   synchronized (mDbLock) {
   try {
	cr = DBUtils.query(mInfoDBHelper.securityGetWritableDatabase(), mTableName, new String[]{"*"}, WHERE_KEY, selectionArgs, null);
    if(cr != null && cr.moveToNext()) {
   	ret =true;
    }
   } catch (Exception e) {
	e.printStackTrace();
   } finally {
	if (cr != null) {
		cr.close();
	}
   }
   }
return ret;
}

/**
 * Closes the database opened through the helper; any Throwable is swallowed.
 */
public void closeDB() {
	try {
		SQLiteDatabase db =  mInfoDBHelper.getWritableDatabase();
		if (db != null)
		{
			db.close();
		}
	} catch (Throwable th) {}
}
/**
 * Empties the table on the DB thread, asynchronously.
 */
@Override
public void deleteAll() {
	Message msg = Message.obtain(mOpDbHandler, OP_DB_DELETE_ALL);
	msg.sendToTarget();
}
}
