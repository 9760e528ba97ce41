/*
 * Keeps a per-id record of text style materials in the material_text_style_history table, holding
 * an _id and an is_new flag for each. saveMaterial inserts or updates the row for a Material's id
 * and returns the flag it held before, while loadMaterial fetches a single row. The row shape is
 * defined once, in toContentValues for writes and readMaterial for reads. Each call gets its own
 * database handle and closes it, together with its cursor, in a finally block, so no state carries
 * over between calls.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class MaterialTextStyleHistoryDao extends com.jalvomex.editor.slideshow.database.DatabaseHelper {

    public MaterialTextStyleHistoryDao(Context context) {
        super(context);
    }

    /**
     * The result is the stored is_new from before the write, and 0 on a first insert or on any
     * exception. Every write sets is_new to 0, so for example a flag of 1 set elsewhere is
     * returned once and then reads as 0 from then on.
     */
    public int saveMaterial(Material material) {
        int isNew = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "material_text_style_history", material.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(AppPrefs.getProperty("material_text_style_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(material);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The old row has to be read before the update runs, because the update replaces
                // its flag with 0.
                Material md = readMaterial(cursor);
                db.update("material_text_style_history", values, " _id = ? ",
                        new String[]{"" + material.getId()});
                isNew = md.getIs_new();
            } else {
                db.insert("material_text_style_history", null, values);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return isNew;
    }

    /**
     * Returns null when the id has no row or the query fails.
     */
    public Material loadMaterial(int id) {
        Material material = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", "material_text_style_history", id), null);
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
