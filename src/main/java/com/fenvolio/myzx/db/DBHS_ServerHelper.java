/*
 * Caches HS_Server records in the server table, keyed by the HS_ID column, through a database
 * opened at construction. insertOrUpdate queries by id and then inserts or updates, and query maps
 * a row back into a new HS_Server. VideoPath is kept apart: insert and update never write it, so
 * only updateVideoPath sets it and a server refresh leaves a stored path in place. After cleanup,
 * the methods that check db for null return -1 or null.
 */
package com.fenvolio.myzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.myzx.db.SQLiteHelper.HS_ServerColumns;
import com.fenvolio.myzx.hairshow.HS_Server;

public class DBHS_ServerHelper {
	private SQLiteDatabase db;

	public DBHS_ServerHelper(Context context) {
		db = new SQLiteHelper(context).getDB();
	}
	
	/**
	 * The existing row is found by data.ID, the same value update matches on, so this never adds a
	 * second row for an id it can already find.
	 */
	public void insertOrUpdate(HS_Server data){
		HS_Server hsTemp = query(String.valueOf(data.ID));
		if(hsTemp!=null){//有则更新
			update(data, String.valueOf(data.ID));
		}else{//无则插入
			insert(data);
		}
	}

	/**
	 * Returns the new row id, or -1 when the db is closed or the insert fails; Distance,
	 * VideoPath, Title, Longitude and Latitude stay null.
	 */
	public long insert(HS_Server data) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_ServerColumns.HS_ID, data.ID);
			cv.put(HS_ServerColumns.UserId, data.UserId);
			cv.put(HS_ServerColumns.UserName, data.UserName);
			cv.put(HS_ServerColumns.CommentCount, data.CommentCount);
			cv.put(HS_ServerColumns.CreateTimeStr, data.CreateTimeStr);
			cv.put(HS_ServerColumns.Description, data.Description);
			cv.put(HS_ServerColumns.VideoHeight, data.VideoHeight);
			cv.put(HS_ServerColumns.VideoWidth, data.VideoWidth);
			cv.put(HS_ServerColumns.VideoSize, data.VideoSize);
			cv.put(HS_ServerColumns.VideoAddr, data.VideoAddr);
			cv.put(HS_ServerColumns.PlayCount, data.PlayCount);
			cv.put(HS_ServerColumns.PointCount, data.PointCount);
			cv.put(HS_ServerColumns.ThumbUrl, data.ThumbUrl);
			// The booleans are stored as 1 or 0, and query turns back into true only a stored 1.
			cv.put(HS_ServerColumns.IsFocus, data.IsFocus);
			cv.put(HS_ServerColumns.IsPoint, data.IsPoint);
			row = db.insert(SQLiteHelper.SHS_TABLE_NAME, null, cv);
		}
		return row;
	}
	
	public long deleteAll(){
		int row = db.delete(SQLiteHelper.SHS_TABLE_NAME, null, null);// 删除
		return row;
	}

	/**
	 * Builds a new HS_Server from the first row whose HS_ID matches, or returns null when none
	 * matches or the db is closed; Distance and VideoPath come back null unless something such as
	 * updateVideoPath wrote them.
	 */
	public HS_Server query(String HS_ID) {
		if (db != null) {
			Cursor c = db.query(SQLiteHelper.SHS_TABLE_NAME, null,
					HS_ServerColumns.HS_ID + "=?", new String[] { HS_ID },
					null, null, null);// 查回结果集
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();
				HS_Server data = new HS_Server();
				data.ID = c.getInt(c
						.getColumnIndex(HS_ServerColumns.HS_ID));
				data.UserId = c.getInt(c
						.getColumnIndex(HS_ServerColumns.UserId));
				data.UserName = c.getString(c
						.getColumnIndex(HS_ServerColumns.UserName));
				data.Description = c.getString(c
						.getColumnIndex(HS_ServerColumns.Description));
				data.PlayCount = c.getInt(c
						.getColumnIndex(HS_ServerColumns.PlayCount));
				data.CommentCount = c.getInt(c
						.getColumnIndex(HS_ServerColumns.CommentCount));
				data.PointCount = c.getInt(c
						.getColumnIndex(HS_ServerColumns.PointCount));
				data.CreateTimeStr = c.getString(c
						.getColumnIndex(HS_ServerColumns.CreateTimeStr));
				data.ThumbUrl = c.getString(c
						.getColumnIndex(HS_ServerColumns.ThumbUrl));
				data.Description = c.getString(c
						.getColumnIndex(HS_ServerColumns.Description));
				data.Distance = c.getString(c
						.getColumnIndex(HS_ServerColumns.Distance));
				data.VideoAddr = c.getString(c
						.getColumnIndex(HS_ServerColumns.VideoAddr));
				data.VideoHeight = c.getInt(c
						.getColumnIndex(HS_ServerColumns.VideoHeight));
				data.VideoWidth = c.getInt(c
						.getColumnIndex(HS_ServerColumns.VideoWidth));
				data.VideoSize = c.getInt(c
						.getColumnIndex(HS_ServerColumns.VideoSize));
				data.VideoPath = c.getString(c
						.getColumnIndex(HS_ServerColumns.VideoPath));
				data.IsFocus = c.getInt(c
						.getColumnIndex(HS_ServerColumns.IsFocus))==1?true:false;
				data.IsPoint = c.getInt(c
						.getColumnIndex(HS_ServerColumns.IsPoint))==1?true:false;
				
				c.close();
				return data;

			} else {
				c.close();
				return null;
			}

		} else {
			return null;
		}

	}
	
	/**
	 * Fetches every column but returns only VideoPath; null means no matching row, a closed db, or
	 * a path that was never set.
	 */
	public String queryVideoPath(String HS_ID) {
		if (db != null) {
			Cursor c = db.query(SQLiteHelper.SHS_TABLE_NAME, null,
					HS_ServerColumns.HS_ID + "=?", new String[] { HS_ID },
					null, null, null);// 查回结果集
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();

				String path = c.getString(c
						.getColumnIndex(HS_ServerColumns.VideoPath));
				c.close();
				return path;

			} else {
				c.close();
				return null;
			}

		} else {
			return null;
		}

	}
	
	/**
	 * Only changes an existing row and returns how many matched, so it returns 0 unless insert or
	 * insertOrUpdate has already run for that id.
	 */
	public long updateVideoPath(String VideoPath,String HS_ID) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_ServerColumns.VideoPath, VideoPath);
			row = db.update(SQLiteHelper.SHS_TABLE_NAME, cv,
					HS_ServerColumns.HS_ID + "=?", new String[] { HS_ID });
		}

		return row;
	}

	/**
	 * The HS_ID passed in selects the rows and is not itself rewritten.
	 */
	public long update(HS_Server data, String HS_ID) {
		long row = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_ServerColumns.UserId, data.UserId);
			cv.put(HS_ServerColumns.UserName, data.UserName);
			cv.put(HS_ServerColumns.CommentCount, data.CommentCount);
			cv.put(HS_ServerColumns.CreateTimeStr, data.CreateTimeStr);
			cv.put(HS_ServerColumns.Description, data.Description);
			cv.put(HS_ServerColumns.VideoHeight, data.VideoHeight);
			cv.put(HS_ServerColumns.VideoWidth, data.VideoWidth);
			cv.put(HS_ServerColumns.VideoSize, data.VideoSize);
			cv.put(HS_ServerColumns.VideoAddr, data.VideoAddr);
			cv.put(HS_ServerColumns.PlayCount, data.PlayCount);
			cv.put(HS_ServerColumns.PointCount, data.PointCount);
			cv.put(HS_ServerColumns.ThumbUrl, data.ThumbUrl);
			cv.put(HS_ServerColumns.IsFocus, data.IsFocus);
			cv.put(HS_ServerColumns.IsPoint, data.IsPoint);
			row = db.update(SQLiteHelper.SHS_TABLE_NAME, cv,
					HS_ServerColumns.HS_ID + "=?", new String[] { HS_ID });
		}

		return row;
	}

	/**
	 * The connection is opened only in the constructor, so once closed this instance stays
	 * unusable and a new one is needed.
	 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}

	}
}
