/*
 * Stores one row per material category in the fx_category table, holding only its id and ver_code,
 * through the database helpers inherited from DatabaseHelper. saveCategory inserts or overwrites
 * the row and reports the ver_code that was stored before. getCategoryVersion reads the stored
 * ver_code. Both methods close their database and cursor when done.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

public class CategoryDao extends DatabaseHelper {

    public CategoryDao(Context context) {
        super(context);
    }

    /**
     * 保存
     */
    public int saveCategory(MaterialCategory category) {
        int verId = 0;
        SQLiteDatabase database = getReadDatabase();
        String sql = String.format("select * from %s where _id='%s'", "fx_category", category.getId());
        Cursor cursor = null;
        ContentValues cv = null;
        try {
            try {
                cursor = database.rawQuery(sql, null);
            } catch (SQLiteException e) {
                database.execSQL(AppPrefs.getProperty("fx_category"));
                cursor = database.rawQuery(sql, null);
            }
            cv = toContentValues(category);
            // For an existing row, the old ver_code is read before the update and returned: stored
            // 3 with new 5 leaves 5 in the table and returns 3. A new row returns 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MaterialCategory category1 = cursorToCategory(cursor);
                database.update("fx_category", cv, " _id = ? ", new String[]{category.getId() + ""});
                verId = category1.getVer_code();
            } else {
                database.insert("fx_category", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(database, cursor);
        }
        return verId;
    }

    /**
     * 取ver_code
     */
    public int getCategoryVersion(int categoryId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Returns 0 both when the row is missing and when the query fails, the same value as a
        // stored ver_code of 0.
        int verId = 0;
        try {
            database = getWriteDatabase();
            String sql = String.format("select * from %s where _id='%s'", "fx_category", categoryId);
            cursor = database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MaterialCategory category = cursorToCategory(cursor);
                verId = category.getVer_code();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(database, cursor);
        }
        return verId;
    }

    /**
     * 对象转换为ContentValues
     */
    private ContentValues toContentValues(MaterialCategory category) {
        ContentValues cv = new ContentValues();
        cv.put("_id", category.getId());
        cv.put("ver_code", category.getVer_code());
        return cv;
    }

    private MaterialCategory cursorToCategory(Cursor cursor) {
        MaterialCategory category = new MaterialCategory();
        // Columns are found by name, so the column order of select * does not matter.
        category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        category.setVer_code(cursor.getInt(cursor.getColumnIndex("ver_code")));

        return category;
    }
}
