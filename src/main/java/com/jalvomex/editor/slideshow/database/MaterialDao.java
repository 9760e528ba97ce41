/*
 * Records material ids in the fx_history table next to a ver_code column, through the helpers
 * inherited from DatabaseHelper. saveMaterial inserts or overwrites a material's row and returns
 * the ver_code it replaced. getMaterial reads one row back as a Material. Each method closes its
 * database and cursor before returning.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class MaterialDao extends DatabaseHelper {

    public MaterialDao(Context context) {
        super(context);
    }

    /**
     * 保存
     */
    public int saveMaterial(Material material) {
        int verId = 0;
        SQLiteDatabase database = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'", "fx_history", material.getId());
        Cursor cursor = null;
        ContentValues cv = null;
        try {
            try {
                cursor = database.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // If the lookup throws SQLiteException, the SQL stored under the fx_history
                // property is run and the query is retried once.
                database.execSQL(AppPrefs.getProperty("fx_history"));
                cursor = database.rawQuery(sql, null);
            }
            cv = toContentValues(material);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Material material1 = cursorToMaterial(cursor);
                database.update("fx_history", cv, " _id = ? ", new String[]{material.getId() + ""});
                // Because toContentValues always writes ver_code 0, saving resets the stored value
                // to 0 and returns the previous one: stored 4 returns 4 and leaves 0.
                verId = material1.getVer_code();
            } else {
                database.insert("fx_history", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(database, cursor);
        }
        return verId;
    }

    /**
     * 按id查询素材
     */
    public Material getMaterial(int materialId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Stays null when no row matches or the query throws.
        Material result = null;
        try {
            database = getWriteDatabase();
            String sql = String.format("select * from %s where _id='%s'", "fx_history", materialId);
            cursor = database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursorToMaterial(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(database, cursor);
        }
        return result;
    }

    /**
     * 对象转换为ContentValues
     */
    private ContentValues toContentValues(Material material) {
        ContentValues cv = new ContentValues();
        cv.put("_id", material.getId());
        // The material's own ver_code is not written; every saved row gets 0.
        cv.put("ver_code", 0);
        return cv;
    }

    private Material cursorToMaterial(Cursor cursor) {
        Material material = new Material();
        // Only id and ver_code are filled; the other Material fields keep their defaults.
        material.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        material.setVer_code(cursor.getInt(cursor.getColumnIndex("ver_code")));

        return material;
    }
}
