/*
 * A SQLite helper for a database that holds a video info cache, a private video list, a likes
 * table and an installation table; its public methods store and read a single installation id.
 * Save and load each open the shared writable handle, do their work and close it in a finally
 * block, so the handle is null again when they return.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InstallationDbHelper extends SQLiteOpenHelper
{
	public final String likesTableName = "table_likes";
	public final String installationTableName = "installation";
	Context context = null;
	
	public InstallationDbHelper(Context c) {
		// Raising the version number passed here makes SQLite call onUpgrade on existing
		// databases.
		super(c, "uniplayer", null,2);
		context = c;
	}

	public SQLiteDatabase database = null;
	
	/**
	 * Opens only when no handle is held, so a repeated call reuses the same connection.
	 */
	public void openDatabase() {
		if (database == null) {
			database = this.getWritableDatabase();
		}
	}
	
	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// private视频列表缓存
		db.execSQL("CREATE TABLE  IF NOT EXISTS videoInfoCache(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_duration TEXT,video_scale TEXT,thumbnail_url TEXT,video_framerate TEXT,video_bitrate TEXT)");
		// private视频列表
		db.execSQL("CREATE TABLE  IF NOT EXISTS privateList(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,video_namereal TEXT,video_path TEXT,thumbnail_url TEXT,mime_type TEXT)");
		// likes table
		db.execSQL(createLikesTableSql());
		
		// installation table
		db.execSQL(createInstallationTableSql());
	}

	private String dropLikesTableSql() {
		return "drop table if exists " + likesTableName;
	}
	
	private String createLikesTableSql() {
		return "create table "+likesTableName+"(id integer primary key autoincrement,videourl text,likestate integer,userid text,videoowner text)";
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the video cache, private list and likes tables and then creates the
		// installation table.
		db.execSQL("drop table if exists videoInfoCache");
		db.execSQL("drop table if exists privateList");
		db.execSQL(dropLikesTableSql());
		
		db.execSQL(createInstallationTableSql());
	}
	
	private String dropInstallationTableSql() {
		return "drop table if exists " + installationTableName;
	}
	
	private String createInstallationTableSql() {
		return "create table "+installationTableName+"(id integer primary key autoincrement,installation text)";
	}

	public void saveInstallationId(String installationId)
	{
		// A null id is ignored, and the stored id stays as it was.
		if(null == installationId)
			return;
		openDatabase();
		try {
			// Dropping and recreating the table before the insert keeps at most one row, so a
			// later load reads the id that was saved last.
			database.execSQL(dropInstallationTableSql());
			database.execSQL(createInstallationTableSql());
			ContentValues cv = new ContentValues();
			cv.put("installation", installationId);
			database.insert(installationTableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			closeDatabase();
		}

	}
	
	/**获取唯一标识码*/
	public String loadInstallationId()
	{
		openDatabase();
		Cursor cursor = null;
		String installationId = null;
		try {
			cursor = database.query(installationTableName, null, null, null, null, null, null);
			// Only the first row is read. With an empty or missing table, or on any query error,
			// the method returns null.
			if(cursor.moveToNext())
			{
				installationId = cursor.getString(cursor.getColumnIndex("installation"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			if(cursor!=null)
				cursor.close();
			closeDatabase();
		}
		
		return installationId;
	}
}
