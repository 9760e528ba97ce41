/*
 * Keeps one sounds_history row per material id together with a ver_code, using DatabaseHelper's
 * open and close cycle. Each call opens its own handle, queries by id, and then passes the handle
 * and cursor to closeQuietly. Saving resets the stored ver_code to 0 and returns the previous
 * value.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class SoundHistoryDao extends DatabaseHelper{

	public SoundHistoryDao(Context context) {
		super(context);
	}

	/**
	 * Returns the ver_code stored before this save, or 0 for a new row or any error; e.g. a row
	 * holding ver_code 3 is updated to 0 and 3 is returned.
	 */
	public int saveMaterial(Material material) {
		Cursor cursor = null;
		int verCode = 0;
		SQLiteDatabase db = getReadDatabase();
		String queryStr = String.format("select * from %s where _id='%s'", 
				"sounds_history", material.getId());
		try {
			try {
				// A SQLiteException here, such as a missing table, runs the sounds_history CREATE
				// from AppPrefs and retries once.
				cursor = db.rawQuery(queryStr, null);
			} catch (SQLiteException e) {
				db.execSQL(AppPrefs.getProperty("sounds_history"));
				cursor = db.rawQuery(queryStr, null);
			}
			
			ContentValues values = toContentValues(material);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Material m = cursorToMaterial(cursor);
				db.update("sounds_history", values, " _id = ? ", 
						new String[]{material.getId() + ""});
				verCode = m.getVer_code();
			} else {
				db.insert("sounds_history", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(db, cursor);
		}
		return verCode;
	}

	/**
	 * Returns null when no row matches or the lookup throws, including when openDatabase returned
	 * null.
	 */
	public Material findMaterial(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Material material = null;
		try {
			db = getWriteDatabase();
			String queryStr = String.format("select * from %s where _id='%s'", 
					"sounds_history", id);
			cursor = db.rawQuery(queryStr, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				material = cursorToMaterial(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(db, cursor);
		}
		return material;
	}
	
	/**
	 * Writes only _id and a ver_code of 0, whatever version the material carries.
	 */
	private ContentValues toContentValues(Material material) {
		ContentValues values = new ContentValues();
		values.put("_id", material.getId());
		values.put("ver_code", 0);
		return values;
	}
	
	private Material cursorToMaterial(Cursor cursor) {
		Material material = new Material();
		material.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		material.setVer_code(cursor.getInt(cursor.getColumnIndex("ver_code")));
		return material;
	}
}
