/*
 * Keeps a per-id record of materials in the material_music_history table, storing only an _id and
 * an is_new flag. saveMaterial inserts or updates the row for a Material's id and reports the flag
 * the row held before the write, and loadMaterial reads one row back. Both go through
 * toContentValues and readMaterial, so the column names sit in one place. Each call gets its own
 * database handle and releases it with closeQuietly in a finally block, so nothing is kept between
 * calls.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class MaterialMusicHistoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public MaterialMusicHistoryDao(Context context) {
        super(context);
    }
    
    /**
     * Returns the is_new value stored before this call, or 0 when the id is inserted fresh or any
     * step throws. Because toContentValues always writes is_new as 0, saving the same id twice
     * returns 0 the second time unless another writer changed the flag in between.
     */
    public int saveMaterial(Material material){
        int isNew = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "material_music_history", material.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("material_music_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(material);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The existing row is read before the update so that its old flag can still be
                // returned after being overwritten.
                Material md = readMaterial(cursor);
                db.update("material_music_history", values, " _id = ? ",
                        new String[]{"" + material.getId()});
                isNew = md.getIs_new();
            } else {
                db.insert("material_music_history", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return isNew;
    }
    
    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public Material loadMaterial(int id) {
        Material material = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", "material_music_history", id), null);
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
