/*
 * Keeps a per-id record of theme materials in the material_theme_history table, with an _id and an
 * is_new flag per row. saveMaterial inserts or updates a Material's row and returns the flag from
 * before the write, and loadMaterial looks one row up by id. toContentValues and readMaterial are
 * the only places that map between Material and the two columns. Each call gets its own database
 * handle and closes it with the cursor in a finally block, so the calls share no state.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class MaterialThemeHistoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public MaterialThemeHistoryDao(Context context) {
        super(context);
    }
    
    /**
     * Returns the is_new value held before this save, or 0 when the row is new or something
     * throws. Since the written flag is always 0, repeated saves of one id return 0 after the
     * first, unless the flag is changed elsewhere.
     */
    public int saveMaterial(Material material){
        int isNew = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "material_theme_history", material.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("material_theme_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(material);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The old row is captured before the update, which clears its flag.
                Material md = readMaterial(cursor);
                db.update("material_theme_history", values, " _id = ? ",
                        new String[]{"" + material.getId()});
                isNew = md.getIs_new();
            } else {
                db.insert("material_theme_history", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return isNew;
    }
    
    /**
     * Gives null when no row has this id or the query throws.
     */
    public Material loadMaterial(int id) {
        Material material = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", "material_theme_history", id), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                material = readMaterial(cursor);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return material;
    }

    private ContentValues toContentValues(Material material) {
        final ContentValues values = new ContentValues();
        values.put("_id", material.getId());
        values.put("is_new", 0);
        return values;
    }

    private Material readMaterial(final Cursor cursor) {
        final Material material = new Material();
        material.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        material.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));
        return material;
    }
}
