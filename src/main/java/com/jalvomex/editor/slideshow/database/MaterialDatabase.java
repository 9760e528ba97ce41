/*
 * Stores the download records of store materials and Giphy GIFs in the filedownlog table and turns
 * them back into SiteInfoBean and Material objects. Writes go through toValues, which folds the
 * material id or GIF id into the integer material_id column, and are inserted with
 * CONFLICT_REPLACE. Reads go through query, which rebuilds each bean and decides its category from
 * whether material_giphy is non-empty. Each method opens its own database handle and closes it,
 * with its cursor, in finally via closeQuietly. Failures are printed and become -1, 0, 1 or an
 * empty list instead of being thrown.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The downloaded materials and the downloads under way: a row of filedownlog each, keyed by the
 * material id (a Giphy GIF by its GIF id), with where the files are and the store data.
 */
public class MaterialDatabase extends DatabaseHelper {
    private static final String TABLE = "filedownlog";

    public MaterialDatabase(Context context) {
        super(context);
    }

    /** Keeps the download's record, replacing the record of the same material. */
    public long insertSiteInfo(SiteInfoBean bean) {
        SQLiteDatabase db = getWriteDatabase();
        try {
            // On a clash with an existing row, CONFLICT_REPLACE deletes that row and inserts the
            // new one, and the result is the new row id.
            return db.insertWithOnConflict(TABLE, null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            closeQuietly(db, null);
        }
    }

    /** Same as {@link #insertSiteInfo(SiteInfoBean)}: the record of the material becomes this one. */
    public long updateSiteInfo(SiteInfoBean bean) {
        // Every column is rewritten from the bean, not just the changed ones, so the caller must
        // pass a fully filled bean.
        return insertSiteInfo(bean);
    }

    /** The record of the material (or GIF) id, or null. */
    public SiteInfoBean getSiteInfoById(int materialId) {
        // A GIF row is matched too when materialId equals the integer that toValues stored for its
        // GIF id.
        List<SiteInfoBean> list = query("material_id = ?", new String[]{String.valueOf(materialId)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Removes the material's record and its files. */
    public int deleteById(int materialId) {
        // Read before the delete, because once the row is gone nothing gives the saved path and
        // name.
        SiteInfoBean bean = getSiteInfoById(materialId);
        SQLiteDatabase db = getWriteDatabase();
        int rows = 0;
        try {
            rows = db.delete(TABLE, "material_id = ?", new String[]{String.valueOf(materialId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, null);
        }
        if (bean != null) {
            deleteFiles(new File(bean.sFilePath, bean.sFileName));
            // Besides the saved file or folder itself, a sibling whose name carries the "material"
            // suffix is removed; deleteFiles descends into folders.
            deleteFiles(new File(bean.sFilePath, bean.sFileName + "material"));
        }
        return rows;
    }

    /** Removes the records of a Giphy GIF (keyed by its GIF id) and their files. */
    public int deleteByGiphyId(String giphyId) {
        // Matching rows are collected before the delete so their files can be removed afterwards.
        // Unlike deleteById, only the saved name itself is removed here, not the "material"
        // sibling.
        List<SiteInfoBean> beans = query("material_giphy = ?", new String[]{giphyId}, null);
        SQLiteDatabase db = getWriteDatabase();
        int rows = 0;
        try {
            rows = db.delete(TABLE, "material_giphy = ?", new String[]{giphyId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, null);
        }
        for (SiteInfoBean bean : beans) {
            deleteFiles(new File(bean.sFilePath, bean.sFileName));
        }
        return rows;
    }

    /** The records of the downloaded Giphy GIFs, in their sort order. */
    public List<SiteInfoBean> getGiphySites() {
        // A non-empty material_giphy marks a GIF row; toValues writes "" there for store
        // materials, and a NULL value also fails this test.
        return query("material_giphy <> ''", null, "material_sort asc");
    }

    /**
     * Works depth-first because File.delete does not remove a non-empty folder. listFiles gives
     * null for a plain file or a missing path, which ends the recursion, and the result of each
     * delete is not checked.
     */
    private static void deleteFiles(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFiles(c);
            }
        }
        f.delete();
    }

    /** Every record, keyed by material id (a GIF by its GIF id). */
    public Hashtable<String, SiteInfoBean> getSiteInfoMap() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<String, SiteInfoBean>();
        for (SiteInfoBean bean : query(null, null, null)) {
            // Store materials are keyed by their id string and GIFs by their GIF id, so both kinds
            // share one map. A later row with the same key overwrites an earlier one.
            map.put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
        }
        return map;
    }

    /** Every record, in the order of their sort position. */
    public List<SiteInfoBean> queryAllMaterials() {
        return query(null, null, "material_sort asc");
    }

    /** The sort position for the next downloaded material of the type: after all others. */
    public int getCustomSortPosition(int materialType) {
        SQLiteDatabase db = getReadDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(material_sort) from " + TABLE + " where material_type = ?",
                    new String[]{String.valueOf(materialType)});
            // Starts after the highest sort position of the type: positions 1, 2 and 5 give 6.
            // When no row comes back, or the query fails, the result is 1.
            return cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            closeQuietly(db, cursor);
        }
    }

    /** The downloaded (finished) materials of a type, in their sort order, as store materials. */
    public List<Material> getMaterialsByType(int materialType) {
        List<Material> list = new ArrayList<Material>();
        // Only rows of the type whose downstate is 3 are returned, which the method's comment
        // calls finished downloads.
        for (SiteInfoBean bean : query("material_type = ? and downstate = 3", new String[]{String.valueOf(materialType)},
                "material_sort asc")) {
            Material m = new Material();
            // parseId turns an empty or non-numeric id into 0, including the "" that query sets
            // for GIF rows.
            m.setId(parseId(bean.materialID));
            m.setMaterial_type(bean.materialType);
            m.setMaterial_name(bean.materialName);
            m.setMaterial_icon(bean.materialIcon);
            m.setMaterial_pic(bean.materialPic);
            m.setMaterial_paper(bean.materialPaper);
            m.setMaterial_detail(bean.materialDetail);
            m.setMaterial_sort(bean.materialSort);
            m.setMusic_id(bean.musicID);
            m.setVer_code(bean.materialVerCode);
            m.setPrice(bean.materialPrice);
            m.setPub_time(bean.materialPubTime);
            m.setIs_new(bean.materialIsNew);
            m.setFile_size(bean.fileSize);
            m.setItemlist_str(bean.itemList);
            m.setSave_path(bean.getMaterialDir());
            list.add(m);
        }
        return list;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads every column of the matching rows in the given order. On any failure it prints the
     * stack and returns the rows read so far, possibly none. Columns are found by name, so a
     * missing column gives index -1 and an exception that ends the read.
     */
    private List<SiteInfoBean> query(String where, String[] args, String order) {
        List<SiteInfoBean> list = new ArrayList<SiteInfoBean>();
        SQLiteDatabase db = getReadDatabase();
        Cursor c = null;
        try {
            c = db.query(TABLE, null, where, args, null, null, order);
            while (c.moveToNext()) {
                SiteInfoBean b = new SiteInfoBean();
                String id = c.getString(c.getColumnIndex("material_id"));
                b.materialGiphyId = c.getString(c.getColumnIndex("material_giphy"));
                // The category comes only from material_giphy. For a GIF row, the stored
                // material_id (its parsed or hashed GIF id) is dropped and materialID becomes "".
                b.materialCategory = (b.materialGiphyId != null && b.materialGiphyId.length() > 0) ? 1 : 0;
                b.materialID = b.materialCategory == 0 ? id : "";
                b.musicID = c.getInt(c.getColumnIndex("music_id"));
                b.zipUrl = c.getString(c.getColumnIndex("downpath"));
                b.sFilePath = c.getString(c.getColumnIndex("savepath"));
                b.logId = c.getString(c.getColumnIndex("log_id"));
                b.materialIcon = c.getString(c.getColumnIndex("icon"));
                b.sFileName = c.getString(c.getColumnIndex("savename"));
                b.materialName = c.getString(c.getColumnIndex("material_name"));
                b.materialType = c.getInt(c.getColumnIndex("material_type"));
                b.materialVerCode = c.getInt(c.getColumnIndex("material_vercode"));
                b.materialPrice = c.getDouble(c.getColumnIndex("material_price"));
                b.materialPaper = c.getString(c.getColumnIndex("material_paper"));
                b.materialDetail = c.getString(c.getColumnIndex("material_detail"));
                b.materialPubTime = c.getString(c.getColumnIndex("material_pub_time"));
                b.materialIsNew = c.getInt(c.getColumnIndex("material_is_new"));
                b.materialPic = c.getString(c.getColumnIndex("material_pic"));
                b.materialSort = c.getInt(c.getColumnIndex("material_sort"));
                b.itemList = c.getString(c.getColumnIndex("item_list"));
                b.isFirstUrl = c.getInt(c.getColumnIndex("is_first_url"));
                b.fileSize = c.getInt(c.getColumnIndex("filesize"));
                b.downloadLength = c.getInt(c.getColumnIndex("downlength"));
                b.state = c.getInt(c.getColumnIndex("downstate"));
                b.downloadstateHeader = c.getInt(c.getColumnIndex("downstateheader"));
                list.add(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, c);
        }
        return list;
    }

    /** The row of a download; a GIF is keyed by its numeric GIF id hash when it has no number. */
    private static ContentValues toValues(SiteInfoBean b) {
        ContentValues cv = new ContentValues();
        String key = b.materialCategory == 0 ? b.materialID : b.materialGiphyId;
        int id;
        try {
            // A numeric key is stored as its value, for example "42" as 42. Any other key is
            // stored as its String.hashCode, and a null key as 0, so different GIF ids can end up
            // on the same integer.
            id = Integer.parseInt(key);
        } catch (Exception e) {
            id = key == null ? 0 : key.hashCode();
        }
        cv.put("material_id", id);
        cv.put("music_id", b.musicID);
        cv.put("downpath", b.zipUrl);
        cv.put("savepath", b.sFilePath);
        cv.put("log_id", b.logId);
        cv.put("icon", b.materialIcon);
        cv.put("savename", b.sFileName);
        cv.put("material_name", b.materialName);
        cv.put("material_type", b.materialType);
        cv.put("material_vercode", b.materialVerCode);
        cv.put("material_price", b.materialPrice);
        cv.put("material_paper", b.materialPaper);
        cv.put("material_detail", b.materialDetail);
        cv.put("material_pub_time", b.materialPubTime);
        cv.put("material_is_new", b.materialIsNew);
        cv.put("material_pic", b.materialPic);
        cv.put("material_sort", b.materialSort);
        cv.put("item_list", b.itemList);
        cv.put("is_first_url", b.isFirstUrl);
        cv.put("filesize", b.fileSize);
        cv.put("downlength", b.downloadLength);
        // Store materials get "" here, which is what query and getGiphySites read as "not a GIF".
        cv.put("material_giphy", b.materialCategory == 0 ? "" : b.materialGiphyId);
        cv.put("downstate", b.state);
        cv.put("downstateheader", b.downloadstateHeader);
        return cv;
    }
}
