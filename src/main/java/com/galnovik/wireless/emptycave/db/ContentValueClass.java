/*
 * Converts a DataCollection into ContentValues keyed by DBConst's data_collection column names,
 * ready for a database insert.
 */
package com.galnovik.wireless.emptycave.db;

import android.content.ContentValues;

import com.galnovik.wireless.emptycave.entity.DataCollection;

public class ContentValueClass {
	public static ContentValues setDataCollection(DataCollection dc) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBConst.COLUMN_OPERATORTYPE, dc.getType());
		contentValues.put(DBConst.COLUMN_CREATETIME, dc.getTime());
		contentValues.put(DBConst.COLUMN_ARG_1, dc.getArg1());
		// Only arg_1 and arg_4 are filled; arg_2 and arg_3 are left out of the values.
		contentValues.put(DBConst.COLUMN_ARG_4, dc.getArg4());
		return contentValues;
	}
	
}
