/*
 * Opens the app's SQLite database for writing as soon as it is constructed, and names its three
 * tables and their columns. The private open helper creates all three tables on first open. When
 * the stored version is below DB_VERSION, it drops and rebuilds them. Each table helper builds its
 * own instance, keeps only the returned connection and closes that connection itself.
 */
package com.fenvolio.myzx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SQLiteHelper {
	public static final String DB_NAME = "MYZX.db";
	/**
	 * Raising this makes onUpgrade run on existing databases, which drops the hair show, server and
	 * comments tables and loses their rows.
	 */
	public static final int DB_VERSION = 5;
	public static final String HS_TABLE_NAME = "HairShow_table";
	public static final String SHS_TABLE_NAME = "HS_Server_table";
	public static final String HS_COMMENTS_TABLE_NAME = "HS_Comments_table";
	
	/**
	 * Both objects belong to this instance, and getDB hands out that same connection.
	 */
	private DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;

	/**
	 * Columns of the local hair show table; BaseColumns adds _ID, used as the integer primary key.
	 */
	public static final class HairShowColumns implements BaseColumns {
		public static final String localPath = "localPath";//本地视频
		public static final String localImagePath = "localImagePath";//本地缩略图
		public static final String width = "width";
		public static final String height = "height";
		public static final String length = "length";
		public static final String isCamera = "isCamera";
	}
	
	/**
	 * Columns of cached server records; HS_ID holds the server's id, separate from the local _ID
	 * key.
	 */
	public static final class HS_ServerColumns implements BaseColumns {
		public static final String HS_ID = "HS_ID";
		public static final String UserId = "UserId";
		public static final String UserName = "UserName";
		public static final String Title = "Title";
		public static final String Description = "Description";
		public static final String VideoAddr = "VideoAddr";//服务器视频
		public static final String ThumbUrl = "ThumbUrl";//服务器缩略图
		public static final String VideoWidth = "VideoWidth";
		public static final String VideoHeight = "VideoHeight";
		public static final String VideoSize = "VideoSize";
		public static final String Longitude = "Longitude";
		public static final String Latitude = "Latitude";
		public static final String PointCount = "PointCount";
		public static final String PlayCount = "PlayCount";
		public static final String CommentCount = "CommentCount";
		public static final String CreateTimeStr = "CreateTimeStr";
		public static final String Distance = "Distance";
		public static final String VideoPath = "VideoPath";
		public static final String IsFocus = "isFocus";
		public static final String IsPoint = "isPoint";
	}
	
	/**
	 * Columns of the comments table, one JSON text per HS_ID.
	 */
	public static final class HS_CommentsColumns implements BaseColumns {
		public static final String HS_ID = "HS_ID";
		public static final String JSON = "JSON";
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _ID as integer primary key aliases SQLite's rowid, so insert returns it; boolean
			// columns get numeric affinity and hold 1 or 0, which the readers compare against 1.
			db.execSQL("create table " + HS_TABLE_NAME + " ("
					+ BaseColumns._ID + " integer primary key,"
					+ HairShowColumns.localPath + " text, "
					+ HairShowColumns.localImagePath + " text, "
					+ HairShowColumns.width + " integer, "
					+ HairShowColumns.height + " integer, "
					+ HairShowColumns.length + " integer, "
					+ HairShowColumns.isCamera + " boolean )");
			db.execSQL("create table " + SHS_TABLE_NAME + " ("
					+ BaseColumns._ID + " integer primary key,"
					+ HS_ServerColumns.HS_ID + " integer, "
					+ HS_ServerColumns.UserId + " integer, "
					+ HS_ServerColumns.UserName + " varchar(100), "
					+ HS_ServerColumns.Title + " varchar(100), "
					+ HS_ServerColumns.Description + " varchar(500), "
					+ HS_ServerColumns.VideoAddr + " varchar(500), "
					+ HS_ServerColumns.ThumbUrl + " varchar(500), "
					+ HS_ServerColumns.VideoWidth + " integer, "
					+ HS_ServerColumns.VideoHeight + " integer, "
					+ HS_ServerColumns.VideoSize + " integer, "
					+ HS_ServerColumns.Longitude + " float, "
					+ HS_ServerColumns.Latitude + " float, "
					+ HS_ServerColumns.PointCount + " integer, "
					+ HS_ServerColumns.PlayCount + " integer, "
					+ HS_ServerColumns.CommentCount + " integer, "
					+ HS_ServerColumns.CreateTimeStr + " char(20), "
					+ HS_ServerColumns.Distance + " char(10), "
					+ HS_ServerColumns.VideoPath + " varchar(500), "
					+ HS_ServerColumns.IsFocus + " boolean, "
					+ HS_ServerColumns.IsPoint + " boolean )");
			db.execSQL("create table " + HS_COMMENTS_TABLE_NAME + " ("
					+ BaseColumns._ID + " integer primary key,"
					+ HS_CommentsColumns.HS_ID + " integer, "
					+ HS_CommentsColumns.JSON + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all three tables whatever the old and new versions are, then recreates them
			// empty.
			db.execSQL("DROP TABLE IF EXISTS " + HS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + SHS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + HS_COMMENTS_TABLE_NAME);
			onCreate(db);
		}
	}

	public SQLiteHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}

	/**
	 * getWritableDatabase runs onCreate or onUpgrade when needed, so schema changes take effect
	 * here at construction; the null check keeps one connection per instance.
	 */
	private void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * This also closes the connection that table helpers received from getDB, since it is the same
	 * object.
	 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}

	}
}
