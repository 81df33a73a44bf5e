/*
 * Data-access contract in which each single-row operation takes a ContentValues, plus deleteAll
 * and selectAll, which returns all rows as a list.
 */
package com.tencent.mtt.miniqb.database;

import android.content.ContentValues;

import java.util.ArrayList;

public interface dbDaoInterface {
	/*
	 * 增
	 */
	void insert(ContentValues cv);

	/*
	 * 删
	 */
	void delete(ContentValues cv);
	
	void deleteAll();

	/*
	 * 改
	 */
	void update(ContentValues cv);

	/*
	 * 查
	 */
	void select(ContentValues cv); 

	/*
	 * 查所有
	 */
	ArrayList<ContentValues> selectAll();
}
