/*
 * Keeps one JSON string per HS_ID in the comments table through a database opened at construction.
 * insertOrUpdate picks insert or update by first querying the id. cleanup closes the connection,
 * after which insert and update return -1 and query returns null.
 */
package com.fenvolio.myzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.myzx.db.SQLiteHelper.HS_CommentsColumns;
import com.fenvolio.myzx.util.StringUtils;

public class DBHS_CommentsHelper {
	private SQLiteDatabase db;

	public DBHS_CommentsHelper(Context context) {
		db = new SQLiteHelper(context).getDB();
	}
	
	/**
	 * A stored null or empty JSON counts as absent, so that case inserts rather than updates.
	 */
	public void insertOrUpdate(int HS_ID,String json){
		String jsonTemp = query(String.valueOf(HS_ID));//查找是否存在json
		if(StringUtils.isNotEmpty(jsonTemp)){//有则更新
			update(String.valueOf(HS_ID), json);
		}else{//无则插入
			insert(HS_ID, json);
		}
	}

	public long insert(int HS_ID, String JSON) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_CommentsColumns.HS_ID, HS_ID);
			cv.put(HS_CommentsColumns.JSON, JSON);
			row = db.insert(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null, cv);
		}
		return row;
	}
	
	public long deleteAll(){
		int row = db.delete(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null, null);// 删除
		return row;
	}

	/**
	 * Reads only the first matching row, and the cursor is closed on both paths before returning.
	 */
	public String query(String HS_ID) {
		if (db != null) {
			Cursor c = db.query(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null,
					HS_CommentsColumns.HS_ID + "=?", new String[] { HS_ID },
					null, null, null);// 查回结果集
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();
				String json = c.getString(c
						.getColumnIndex(HS_CommentsColumns.JSON));
				c.close();
				return json;

			} else {
				c.close();
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Returns the number of rows changed, or 0 when no row has that id.
	 */
	public long update(String HS_ID, String JSON) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_CommentsColumns.JSON, JSON);
			row = db.update(SQLiteHelper.HS_COMMENTS_TABLE_NAME, cv,
					HS_CommentsColumns.HS_ID + "=?", new String[] { HS_ID });
		}

		return row;
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}

	}
}
