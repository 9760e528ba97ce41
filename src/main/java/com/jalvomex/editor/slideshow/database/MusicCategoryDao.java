/*
 * Tracks a version code per music category id in the music_category table. saveCategory writes a
 * category's current ver_code and returns the one that was stored before, so a caller can compare
 * old and new. loadVerCode reads the stored code without changing it. Both go through
 * toContentValues and readCategory for the _id and ver_code columns, and each call gets its own
 * database handle and closes it in a finally block.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class MusicCategoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public MusicCategoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the ver_code stored before this write, and 0 when the category is inserted for the
     * first time or an exception occurs. Example: the stored code is 3 and the category carries 5,
     * so the row becomes 5 and 3 is returned.
     */
    public int saveCategory(MaterialCategory category) {
        int ver_code = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "music_category", category.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("music_category"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(category);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reading the row before the update keeps the previous code, which the update then
                // replaces.
                MaterialCategory c = readCategory(cursor);
                db.update("music_category", values, " _id = ? ",
                        new String[]{"" + category.getId()});
                ver_code = c.getVer_code();
            } else {
                db.insert("music_category", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return ver_code;
    }

    /**
     * Returns 0 both when no row exists and when the stored code is 0, so these two cases look the
     * same to a caller.
     */
    public int loadVerCode(int id) {
        int code = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", "music_category", id), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                code = readCategory(cursor).getVer_code();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return code;
    }

    private ContentValues toContentValues(MaterialCategory category) {
        final ContentValues values = new ContentValues();
        values.put("_id", category.getId());
        values.put("ver_code", category.getVer_code());
        return values;
    }

    private MaterialCategory readCategory(final Cursor cursor) {
        final MaterialCategory track = new MaterialCategory();
        track.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        track.setVer_code(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return track;
    }
}
