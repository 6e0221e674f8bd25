/*
 * Stores entries for local videos and their thumbnails in the hair show table and returns them as
 * HairShowData objects, newest insert first. The connection is opened in the constructor and
 * closed by cleanup.
 */
package com.fenvolio.myzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.myzx.db.SQLiteHelper.HairShowColumns;
import com.fenvolio.myzx.hairshow.HairShowData;

import java.util.ArrayList;
import java.util.List;

public class DBHairShowHelper {
	private SQLiteDatabase db;

	public DBHairShowHelper(Context context) {
		db = new SQLiteHelper(context).getDB();
	}

	/**
	 * Returns the generated _id, which queryAll's descending order uses to list this entry first,
	 * or -1 when the db is closed.
	 */
	public long insert(HairShowData data) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HairShowColumns.localPath, data.localPath);
			cv.put(HairShowColumns.localImagePath, data.localImagePath);
			cv.put(HairShowColumns.width, data.width);
			cv.put(HairShowColumns.height, data.height);
			cv.put(HairShowColumns.length, data.length);
			cv.put(HairShowColumns.isCamera, data.isCamera);
			row = db.insert(SQLiteHelper.HS_TABLE_NAME, null, cv);
		}
		return row;
	}

	/**
	 * Removes every row with that thumbnail path and returns how many were removed.
	 */
	public long delete(String localImagePath) {
		int row = db.delete(SQLiteHelper.HS_TABLE_NAME, "localImagePath=?",
				new String[] { localImagePath });// 删除
		return row;
	}
	
	public long deleteAll(){
		int row = db.delete(SQLiteHelper.HS_TABLE_NAME, null, null);// 删除
		return row;
	}

	/**
	 * Returns an empty list when the table is empty but null when the db is closed, so callers
	 * must tell the two apart. The loop reads exactly getCount rows, moving the cursor after each
	 * one, and isCamera is true only for a stored 1.
	 */
	public List<HairShowData> queryAll() {
		if (db != null) {
			Cursor c = db.query(SQLiteHelper.HS_TABLE_NAME, null, null, null, null,
					null, "_id desc");// 查回结果集
			int count = c.getCount();
			List<HairShowData> list = new ArrayList<HairShowData>();
			if (count > 0) {
				c.moveToFirst();
				for (int i = 0; i < count; i++) {
					String localPath = c.getString(c
							.getColumnIndex(HairShowColumns.localPath));
					String localImagePath = c.getString(c
							.getColumnIndex(HairShowColumns.localImagePath));
					int width = c.getInt(c
							.getColumnIndex(HairShowColumns.width));
					int height = c.getInt(c
							.getColumnIndex(HairShowColumns.height));
					int length = c.getInt(c
							.getColumnIndex(HairShowColumns.length));
					boolean isCamera = c.getInt(c
							.getColumnIndex(HairShowColumns.isCamera))==1?true:false;
					
					HairShowData data = new HairShowData(localPath,localImagePath,width,height,length,isCamera);
					list.add(data);
					c.moveToNext();
				}

				c.close();
				return list;
			} else {
				c.close();
				return list;
			}

		} else {
			return null;
		}
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}

	}
}
