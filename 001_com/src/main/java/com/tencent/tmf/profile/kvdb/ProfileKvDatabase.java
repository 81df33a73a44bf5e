/*
 * Stores profile key-value data in one SQLite table reached through a DatabaseHelper, with two
 * kinds of row told apart by column l: integer-keyed KvItem entries, written with l = 1, and
 * ProfileStringItem records keyed by the text column k, whose l comes from the item's opType.
 * Callers reach the single instance through getInstance. Each save method builds one batch that
 * first deletes every row sharing a key with a list item, then inserts each item, and hands the
 * batch to applyBatch. Reads query the table, walk the cursor and rebuild items, using the value
 * type in column c to pick which of columns d to i holds the value.
 */
package com.tencent.tmf.profile.kvdb;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Iterator;

import Protocol.profile.KvItem;

import com.tencent.tmf.profile.kvdb.storage.DatabaseHelper;
import com.tencent.tmf.profile.kvdb.storage.SqliteDatabaseHelper;

import shark.Logger2;

public class ProfileKvDatabase
{
	private static final String TABLE_NAME = "pf_key_value_profile_db_table_name";
	/**
	 * Passed to TableConfig with the callback below; a stored version of 1 takes the ALTER path in
	 * onUpgrade, and a stored version above this one takes onDowngrade.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Schema: a is the row id and is never set by the insert code, b the integer key, k the text
	 * key, l the row kind, c the value type, d to i one column per value type, j the timestamp and
	 * m the sequence.
	 */
	private DatabaseHelper db = new SqliteDatabaseHelper(new TableConfig(TABLE_NAME,DB_VERSION,new TableConfig.Callback2() {
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Same statement as in onDowngrade, so the two must change together; IF NOT EXISTS
			// leaves an existing table untouched.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + "a INTEGER PRIMARY KEY," + "b INTEGER," + "k TEXT," + "l INTEGER," + "c INTEGER," + "d INTEGER," + "e LONG," + "f TEXT," + "h INTEGER," + "i INTEGER," + "g BLOB" + "," + "j LONG," + "m INTEGER" + ")";
			db.execSQL(sql);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 tables lack k, l and m, so only those three columns are added and existing
			// rows keep their data.
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD k TEXT");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD l INTEGER");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD m INTEGER");
			}
			Logger2.log("onUpgrade");
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates the table, so every stored row is lost when the database version
			// goes down.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + "a INTEGER PRIMARY KEY," + "b INTEGER," + "k TEXT," + "l INTEGER," + "c INTEGER," + "d INTEGER," + "e LONG," + "f TEXT," + "h INTEGER," + "i INTEGER," + "g BLOB" + "," + "j LONG," + "m INTEGER" + ")";
			db.execSQL(sql);
		}
	}));
	
	/**
	 * The instance is built once, on the first getInstance call, when the JVM initialises this
	 * holder class.
	 */
	private static class InstanceHolder {
		private static ProfileKvDatabase instance = new ProfileKvDatabase();
	}
	
	public static ProfileKvDatabase getInstance(){
		return InstanceHolder.instance;
	}
	
	private ProfileKvDatabase(){}
	
	/**
	 * Returns the first entry whose b equals id, or null when no row with l = 1 matches; rows from
	 * saveRecords with the same b are filtered out by queryEntries.
	 */
	public KvItem getById(int id){
		String whereClause = "b = " + id;
		ArrayList<KvItem> list = queryEntries(whereClause);
		if (list != null && list.size() > 0 && list.get(0) != null){
			return list.get(0);
		}
		return null;
	}
	
	public ProfileStringItem getByName(String keyName){
		// String.valueOf turns a null name into the text "null", so a null argument matches rows
		// whose k is that text; sqlEscapeString quotes the value before it is joined into the
		// clause.
		String whereClause = "k = " + DatabaseUtils.sqlEscapeString(String.valueOf(keyName));
		ArrayList<ProfileStringItem> list = queryRecords(whereClause);
		if (list != null && list.size() > 0 && list.get(0) != null){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Reads every row of either kind, unfiltered by l, as ProfileStringItem objects.
	 */
	public ArrayList<ProfileStringItem> getAll(){
		return queryAllRecords(null);
	}
	
	/**
	 * Returns only rows with l = 1, as JceStruct; the list is never null and is empty when nothing
	 * is stored or the query fails.
	 */
	public ArrayList<JceStruct> getAllStructs(){
		ArrayList<JceStruct> list = new ArrayList<JceStruct>();
		ArrayList<KvItem> entryList = queryEntries(null);
		if (entryList != null && entryList.size() > 0) {
			list.addAll(entryList);
			return list;
		}
		return list;
	}
	
	/**
	 * Returns the count reported by db.delete for rows whose k equals the escaped key.
	 */
	public int deleteByKey(String keyString) {
		String whereClause = "k = " + DatabaseUtils.sqlEscapeString(String.valueOf(keyString));
		return db.delete(TABLE_NAME, whereClause,null);
	}
	
	/**
	 * An empty or null list counts as success without touching the database; items that are null
	 * or whose data is not a KvItem are skipped in both passes.
	 */
	public boolean saveEntries(ArrayList<TagReportConfig.ReportParams> list) {
		if (list == null || list.size() <= 0) {
			return true;
		}
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// existing rows with the same key are deleted first, then all items are inserted
		Iterator<TagReportConfig.ReportParams> iterator1 = list.iterator();
		while (iterator1.hasNext()) {
			// The key is bound as a string argument, so for key 7 the delete runs with b=? and
			// "7".
			String whereClause = "b=?";
			TagReportConfig.ReportParams batchItem = iterator1.next();
			if (batchItem == null || !(batchItem.data instanceof KvItem)) {
				continue;
			}
			KvItem entryItem = (KvItem) batchItem.data;
			operationList.add(ContentProviderOperation.newDelete(db.getDeleteUri(TABLE_NAME))
				    .withSelection(whereClause, new String[] {String.valueOf(entryItem.key)})
				    .build());
		}
		// All deletes are queued before any insert, so two items with the same key both survive as
		// separate rows rather than the second replacing the first.
		Iterator<TagReportConfig.ReportParams> iterator2 = list.iterator();
		while (iterator2.hasNext()) {
			TagReportConfig.ReportParams batchItem = iterator2.next();
			if (batchItem == null || !(batchItem.data instanceof KvItem)) {
				continue;
			}
			KvItem entryItem = (KvItem) batchItem.data;
			ContentValues contentValues = toEntryValues(entryItem);
			operationList.add(ContentProviderOperation.newInsert(db.getInsertUri(TABLE_NAME))
					.withValues(contentValues).build());
		}
		if (operationList.size() > 0) {
			ContentProviderResult[] result = db.applyBatch(operationList);
			// Only the first batch result is checked; a null or empty result array gives false.
			if (result == null || result.length <= 0 || result[0] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same delete-then-insert batch as saveEntries, but rows are matched on the text key k, so
	 * rows of any kind with that tagKey are removed.
	 */
	public boolean saveRecords(ArrayList<ProfileStringItem> list) {
		if (list == null || list.size() <= 0) {
			return true;
		}
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		// existing rows with the same key name are deleted first, then all items are inserted
		Iterator<ProfileStringItem> iterator1 = list.iterator();
		while (iterator1.hasNext()) {
			String whereClause = "k=?";
			ProfileStringItem recordItem = iterator1.next();
			if (recordItem == null) {
				continue;
			}
			operationList.add(ContentProviderOperation.newDelete(db.getDeleteUri(TABLE_NAME))
				    .withSelection(whereClause, new String[] {recordItem.tagKey})
				    .build());
		}
		Iterator<ProfileStringItem> iterator2 = list.iterator();
		while (iterator2.hasNext()) {
			ProfileStringItem recordItem = iterator2.next();
			if (recordItem == null) {
				continue;
			}
			ContentValues contentValues = toRecordValues(recordItem);
			operationList.add(ContentProviderOperation.newInsert(db.getInsertUri(TABLE_NAME))
					.withValues(contentValues).build());
		}
		if (operationList.size() > 0) {
			ContentProviderResult[] result = db.applyBatch(operationList);
			if (result == null || result.length <= 0 || result[0] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * On an empty cursor moveToFirst leaves isAfterLast true and the loop does not run; an
	 * exception ends the walk, is logged, and the items read so far are returned.
	 */
	private ArrayList<KvItem> queryEntries(String selection) {
		ArrayList<KvItem> list = new ArrayList<KvItem>();
		Cursor cursor = null;
		try {
			final String orderBy = null;
			cursor = db.query(TABLE_NAME, null, selection,null, orderBy);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// column "l" holds the row kind; 1 marks rows written by toEntryValues
					int tagId  = cursor.getColumnIndex("l");
					int tagType = cursor.getInt(tagId);
					if (tagType == 1){
						KvItem entryItem = new KvItem();
						int valueTypeId  = cursor.getColumnIndex("c");
						entryItem.valueType = cursor.getInt(valueTypeId);
						int keyId  = cursor.getColumnIndex("b");
						entryItem.key = cursor.getInt(keyId);
						int tsId  = cursor.getColumnIndex("j");
						entryItem.timestamp = cursor.getLong(tsId);
						int idId  = cursor.getColumnIndex("a");
						cursor.getInt(idId);
						// Only the column for the stored type is read, so the other value fields
						// keep their defaults; a type outside 1 to 6 yields an item with no value
						// set.
						switch (entryItem.valueType) {
						case 1:
							int intValueId  = cursor.getColumnIndex("d");
							entryItem.intValue = cursor.getInt(intValueId);
							break;
						case 2:
							int longValueId  = cursor.getColumnIndex("e");
							entryItem.longValue = cursor.getLong(longValueId);
							break;
						case 3:
							int strValueId  = cursor.getColumnIndex("f");
							entryItem.stringValue = cursor.getString(strValueId);
							break;
						case 4:
							int bytesValueId  = cursor.getColumnIndex("g");
							entryItem.bytesValue = cursor.getBlob(bytesValueId);
							break;
						case 5:
							int boolValueId  = cursor.getColumnIndex("h");
							// Any stored number other than 1, including 0 or null, reads back as
							// false.
							entryItem.boolValue = cursor.getInt(boolValueId) == 1;
							break;
						case 6:
							int shortValueId  = cursor.getColumnIndex("i");
							// The int is narrowed back to short, matching the widening done when
							// saving.
							entryItem.shortValue = (short) cursor.getInt(shortValueId);
							break;
						default:
							break;
						}
						list.add(entryItem);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("TMF_ProfileKVDB", e.toString());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e2.toString());
				}
			}
		}
		return list;
	}
	
	/**
	 * Reads only the text key, the string value in f, type, timestamp and sequence; the integer
	 * key b and the other value columns are not read, and opType is always 3 here.
	 */
	private ArrayList<ProfileStringItem> queryRecords(String selection) {
		ArrayList<ProfileStringItem> list = new ArrayList<ProfileStringItem>();
		Cursor cursor = null;
		try {
			final String orderBy = null;
			cursor = db.query(TABLE_NAME, null, selection,null, orderBy);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// only rows of kind 3 are read back as string records
					int tagId  = cursor.getColumnIndex("l");
					int tagType = cursor.getInt(tagId);
					if (tagType == 3){
						ProfileStringItem recordItem = new ProfileStringItem();
						recordItem.opType = tagType;
						int keyNameId  = cursor.getColumnIndex("k");
						recordItem.tagKey = cursor.getString(keyNameId);
						int valueTypeId  = cursor.getColumnIndex("c");
						recordItem.valueType = cursor.getInt(valueTypeId);
						int valueId  = cursor.getColumnIndex("f");
						recordItem.stringValue = cursor.getString(valueId);
						int tsId  = cursor.getColumnIndex("j");
						recordItem.timestamp = cursor.getLong(tsId);
						int orderId  = cursor.getColumnIndex("m");
						recordItem.sequence = cursor.getInt(orderId);
						int idId  = cursor.getColumnIndex("a");
						cursor.getInt(idId);
						list.add(recordItem);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("TMF_ProfileKVDB", e.toString());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e2.toString());
				}
			}
		}
		return list;
	}
	
	/**
	 * Unlike queryRecords, every row is kept whatever its l, and the value is read through the
	 * same type switch used for KvItem entries.
	 */
	private ArrayList<ProfileStringItem> queryAllRecords(String selection) {
		ArrayList<ProfileStringItem> list = new ArrayList<ProfileStringItem>();
		Cursor cursor = null;
		try {
			final String orderBy = null;
			cursor = db.query(TABLE_NAME, null, selection,null, orderBy);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ProfileStringItem recordItem = new ProfileStringItem();
					int keyId  = cursor.getColumnIndex("b");
					recordItem.key = cursor.getInt(keyId);
					int keyNameId  = cursor.getColumnIndex("k");
					recordItem.tagKey = cursor.getString(keyNameId);
					int opTypeId  = cursor.getColumnIndex("l");
					recordItem.opType = cursor.getInt(opTypeId);
					int valueTypeId  = cursor.getColumnIndex("c");
					recordItem.valueType = cursor.getInt(valueTypeId);
					switch (recordItem.valueType) {
					case 1:
						int intValueId  = cursor.getColumnIndex("d");
						recordItem.intValue = cursor.getInt(intValueId);
						break;
					case 2:
						int longValueId  = cursor.getColumnIndex("e");
						recordItem.longValue = cursor.getLong(longValueId);
						break;
					case 3:
						int strValueId  = cursor.getColumnIndex("f");
						recordItem.stringValue = cursor.getString(strValueId);
						break;
					case 4:
						int bytesValueId  = cursor.getColumnIndex("g");
						recordItem.bytesValue = cursor.getBlob(bytesValueId);
						break;
					case 5:
						int boolValueId  = cursor.getColumnIndex("h");
						recordItem.boolValue = cursor.getInt(boolValueId) == 1;
						break;
					case 6:
						int shortValueId  = cursor.getColumnIndex("i");
						recordItem.shortValue = (short) cursor.getInt(shortValueId);
						break;
					default:
						break;
					}
					int tsId  = cursor.getColumnIndex("j");
					recordItem.timestamp = cursor.getLong(tsId);
					int orderId  = cursor.getColumnIndex("m");
					recordItem.sequence = cursor.getInt(orderId);
					int idId  = cursor.getColumnIndex("a");
					cursor.getInt(idId);
					list.add(recordItem);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("TMF_ProfileKVDB", e.toString());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					Log.e("TMF_ProfileKVDB", "cursor.close() crash : " + e2.toString());
				}
			}
		}
		return list;
	}
	
	/**
	 * A null item gives empty ContentValues, which the batch still inserts as a row with only its
	 * id set.
	 */
	private ContentValues toEntryValues(KvItem kvItem) {
		ContentValues values = new ContentValues();
		if (kvItem == null) {
			return values;
		}
		values.put("b", kvItem.key);
		// Marks the row as an entry, which is the only kind queryEntries reads back; k and m are
		// not written for entries.
		values.put("l", 1);
		values.put("c", kvItem.valueType);
		values.put("j", kvItem.timestamp);
		switch (kvItem.valueType) {
		case 1:
			values.put("d", kvItem.intValue);
			break;
		case 2:
			values.put("e", kvItem.longValue);
			break;
		case 3:
			values.put("f", kvItem.stringValue);
			break;
		case 4:
			values.put("g", kvItem.bytesValue);
			break;
		case 5:
			// Booleans are stored as 1 or 0, for example true becomes h = 1 and reads back as
			// true.
			values.put("h", kvItem.boolValue ? 1 : 0);
			break;
		case 6:
			values.put("i", (int) kvItem.shortValue);
			break;
		default:
			break;
		}
		return values;
	}
	
	/**
	 * Writes the same typed value columns as toEntryValues plus k, l and m; l takes opType, so a
	 * record is visible to getByName only when opType is 3 and to getById only when opType is 1.
	 */
	private ContentValues toRecordValues(ProfileStringItem recordItem) {
		ContentValues values = new ContentValues();
		if (recordItem == null) {
			return values;
		}
		values.put("b", recordItem.key);
		values.put("c", recordItem.valueType);
		values.put("j", recordItem.timestamp);
		switch (recordItem.valueType) {
		case 1:
			values.put("d", recordItem.intValue);
			break;
		case 2:
			values.put("e", recordItem.longValue);
			break;
		case 3:
			values.put("f", recordItem.stringValue);
			break;
		case 4:
			values.put("g", recordItem.bytesValue);
			break;
		case 5:
			values.put("h", recordItem.boolValue ? 1 : 0);
			break;
		case 6:
			values.put("i", (int) recordItem.shortValue);
			break;
		default:
			break;
		}
		values.put("k", recordItem.tagKey);
		values.put("l", recordItem.opType);
		values.put("m", recordItem.sequence);
		return values;
	}
}
