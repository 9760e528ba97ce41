/*
 * Tracks a version code per sound category id in the sound_category table. saveCategory stores a
 * category's current ver_code and returns the one held before, and loadVerCode reads the stored
 * code alone. The _id and ver_code columns are mapped in toContentValues and readCategory. Each
 * call gets its own database handle and closes it with its cursor in a finally block, so the
 * methods share no state and can be called in any order.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class SoundCategoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public SoundCategoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the previously stored ver_code, or 0 for a first insert or after any exception. For
     * example, a stored 7 and an incoming 8 leave the row at 8 and return 7.
     */
    public int saveCategory(MaterialCategory category) {
        int ver_code = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "sound_category", category.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("sound_category"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(category);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The old row is read first because the update overwrites the code that this
                // method returns.
                MaterialCategory md = readCategory(cursor);
                db.update("sound_category", values, " _id = ? ",
                        new String[]{"" + category.getId()});
                ver_code = md.getVer_code();
            } else {
                db.insert("sound_category", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return ver_code;
    }

    /**
     * Returns 0 when the id has no row, the same as a stored code of 0, and also when the query
     * throws.
     */
    public int loadVerCode(int id) {
        int code = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", "sound_category", id), null);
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
