/*
 * Represents one recorded like or favourite action, and reads the latest such action back from the
 * local SQLite table. The static lookup builds an instance from the newest row of one operation
 * type; otherwise instances never change after construction and are only read.
 */
package com.galnovik.wireless.emptycave.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovik.wireless.emptycave.db.DBConst;

/**
 * 采集数据（data_collection 表的一行）。上报时由 fastjson 按 getter 序列化为
 * {"arg1":..,"arg4":..,"time":..,"type":..}
 */
public class DataCollection {
	// 操作类型：1 赞，2 收藏（心）
	private int mType;
	// 操作时间
	private String mTime;
	// 1 打开，0 取消
	private String mArg1;
	// 景区id
	private String mArg4;

	public DataCollection(int type, String time, String arg1, String arg4) {
		mType = type;
		mTime = time;
		mArg1 = arg1;
		mArg4 = arg4;
	}

	/**
	 * 某类操作的汇总：该类型最后一次记录的操作（即当前的打开/取消状态），没有记录时返回 null
	 */
	public static DataCollection getDataCollectionByType(SQLiteDatabase db, int type) {
		DataCollection data = null;
		// Sorting by rowid descending with limit "1" returns the most recently inserted row, so
		// the result reflects the last toggle; e.g. rows with arg1 1, 0, 1 in insert order give
		// arg1 "1".
		Cursor cursor = db.query(DBConst.TABLE_DATA_COLLECTION, null,
				DBConst.COLUMN_OPERATORTYPE + " = ?",
				new String[] { String.valueOf(type) }, null, null,
				"rowid desc", "1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = new DataCollection(type,
						cursor.getString(cursor.getColumnIndex(DBConst.COLUMN_CREATETIME)),
						cursor.getString(cursor.getColumnIndex(DBConst.COLUMN_ARG_1)),
						cursor.getString(cursor.getColumnIndex(DBConst.COLUMN_ARG_4)));
			}
			// Only the cursor is closed here; the caller owns db and it stays open.
			cursor.close();
		}
		return data;
	}

	public int getType() {
		return mType;
	}

	public String getTime() {
		return mTime;
	}

	public String getArg1() {
		return mArg1;
	}

	public String getArg4() {
		return mArg4;
	}
}
