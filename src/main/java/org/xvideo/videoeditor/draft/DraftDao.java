package org.xvideo.videoeditor.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.DatabaseHelper;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The drafts, newest first: a row of drafbox_prj each, and the project itself as JSON in a file of
 * the draft folder.
 */
public class DraftDao extends DatabaseHelper {
    private static final String TABLE = "drafbox_prj";
    private static final Gson GSON = new Gson();

    /** A clip of the opened draft was missing and taken out of it. */
    public static boolean isClipDel;

    /** The project the next {@link #createDraft()} makes a draft of. */
    private MediaDatabase pendingProject;

    public DraftDao(Context context) {
        super(context);
    }

    public static String getDraftDir() {
        String dir = FileManager.getAppDir() + "draftbox" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    // ---- the project files ----

    /** Reads a draft's project (JSON, or an older draft kept as a serialized object); null on failure. */
    public static MediaDatabase readProject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
            if (bytes.length > 1 && (bytes[0] & 0xff) == 0xac && (bytes[1] & 0xff) == 0xed) {
                ObjectInputStream ois = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
                try {
                    return (MediaDatabase) ois.readObject();
                } finally {
                    ois.close();
                }
            }
            return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), MediaDatabase.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeProject(MediaDatabase project, String path) {
        File tmp = new File(path + ".tmp");
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8);
            try {
                GSON.toJson(project, w);
            } finally {
                w.close();
            }
            if (!tmp.renameTo(new File(path))) {
                tmp.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }

    // ---- rows ----

    /** count drafts after the first offset ones, newest first. */
    public List<DraftBoxEntity> queryDrafts(int offset, int count) {
        return query(null, null, "show_time desc, draf_id desc limit " + Math.max(count, 0) + " offset " + Math.max(offset, 0));
    }

    public int countDrafts() {
        SQLiteDatabase db = getReadDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + TABLE, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(db, cursor);
        }
    }

    /** The draft with this id, or null. */
    public DraftBoxEntity queryById(int id) {
        List<DraftBoxEntity> list = query("draf_id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The id of the draft kept in filePath, -1 when there is none. */
    public int findIdByPath(String filePath) {
        List<DraftBoxEntity> list = query("file_path = ?", new String[]{filePath}, null);
        return list.isEmpty() ? -1 : list.get(0).id;
    }

    /** The draft named name, or null. */
    public DraftBoxEntity findDraftByName(String name) {
        List<DraftBoxEntity> list = query("draf_name = ?", new String[]{name}, "draf_id desc limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The latest copy of the draft named name (the draft itself or a copy numbered from it), or null. */
    public DraftBoxEntity queryByName(String name) {
        List<DraftBoxEntity> list = query("draf_name = ? or ordinal_name = ?", new String[]{name, name},
                "ordinal desc, draf_id desc limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Starts a copy: forgets a project handed to saveProject before. */
    public void syncTransaction() {
        pendingProject = null;
    }

    /** Hands over the project that the next createDraft makes a draft of. */
    public void saveProject(MediaDatabase project) {
        pendingProject = project;
    }

    /** A new draft of the project handed to saveProject (its own file), or null when there is none. */
    public DraftBoxEntity createDraft() {
        if (pendingProject == null) {
            return null;
        }
        DraftBoxEntity entity = insertDraft(pendingProject);
        pendingProject = null;
        return entity;
    }

    /** Keeps the project as a new draft named AutoDraft and the time; null when it can't be stored. */
    public DraftBoxEntity insertDraft(MediaDatabase project) {
        long now = System.currentTimeMillis();
        DraftBoxEntity entity = new DraftBoxEntity();
        entity.filePath = getDraftDir() + now + "_" + System.nanoTime() % 100000 + ".json";
        entity.drafName = "AutoDraft" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now));
        describe(entity, project, now);
        if (!writeProject(project, entity.filePath)) {
            return null;
        }
        SQLiteDatabase db = getWriteDatabase();
        try {
            entity.id = (int) db.insert(TABLE, null, toValues(entity));
        } catch (Exception e) {
            e.printStackTrace();
            entity.id = -1;
        } finally {
            closeQuietly(db, null);
        }
        if (entity.id < 0) {
            new File(entity.filePath).delete();
            return null;
        }
        entity.previewProjectDatabase = project;
        return entity;
    }

    /** Writes the project into the draft's file and the draft's row (saved now). */
    public boolean saveDraftProject(DraftBoxEntity entity, MediaDatabase project) {
        describe(entity, project, System.currentTimeMillis());
        entity.previewProjectDatabase = project;
        return writeProject(project, entity.filePath) && updateDraft(entity) > 0;
    }

    private static void describe(DraftBoxEntity entity, MediaDatabase project, long now) {
        entity.editorTime = now;
        entity.showTime = now;
        entity.drafDuration = project.getTotalDuration();
        MediaClip first = project.getClip(0);
        entity.showPicPath = first == null ? null : first.path;
    }

    /** Writes the draft's name, numbering, picture, length and time into its row. */
    public int updateDraft(DraftBoxEntity entity) {
        SQLiteDatabase db = getWriteDatabase();
        try {
            return db.update(TABLE, toValues(entity), "draf_id = ?", new String[]{String.valueOf(entity.id)});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeQuietly(db, null);
        }
    }

    /** Lets go of the project read for the draft, so that it is read from its file again. */
    public void deleteDraft(DraftBoxEntity entity) {
        if (entity != null) {
            entity.previewProjectDatabase = null;
        }
    }

    /** Removes the draft: its row and its file. */
    public boolean removeDraftEntry(DraftBoxEntity entity) {
        if (entity == null) {
            return false;
        }
        SQLiteDatabase db = getWriteDatabase();
        int rows = 0;
        try {
            rows = db.delete(TABLE, "draf_id = ? or file_path = ?",
                    new String[]{String.valueOf(entity.id), String.valueOf(entity.filePath)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, null);
        }
        if (entity.filePath != null) {
            new File(entity.filePath).delete();
        }
        return rows > 0;
    }

    public void deleteDrafts(List<DraftBoxEntity> entities) {
        for (DraftBoxEntity entity : entities) {
            removeDraftEntry(entity);
        }
    }

    /** Rewrites every draft kept as a serialized object as JSON. */
    public void convertSerialDrafts() {
        for (DraftBoxEntity entity : query(null, null, null)) {
            MediaDatabase project = readProject(entity.filePath);
            if (project != null) {
                writeProject(project, entity.filePath);
            }
        }
    }

    private List<DraftBoxEntity> query(String where, String[] args, String order) {
        List<DraftBoxEntity> list = new ArrayList<DraftBoxEntity>();
        SQLiteDatabase db = getReadDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, where, args, null, null, order);
            while (cursor.moveToNext()) {
                DraftBoxEntity e = new DraftBoxEntity();
                e.id = cursor.getInt(cursor.getColumnIndex("draf_id"));
                e.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                e.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
                e.editorTime = cursor.getLong(cursor.getColumnIndex("editor_time"));
                e.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
                e.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                e.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
                e.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
                e.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
                e.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
                list.add(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return list;
    }

    private static ContentValues toValues(DraftBoxEntity e) {
        ContentValues cv = new ContentValues();
        cv.put("file_path", e.filePath);
        cv.put("draf_name", e.drafName);
        cv.put("editor_time", e.editorTime);
        cv.put("show_pic_path", e.showPicPath);
        cv.put("show_time", e.showTime);
        cv.put("show_duration", e.drafDuration);
        cv.put("is_show_name", e.isShowName);
        cv.put("ordinal", e.ordinal);
        cv.put("ordinal_name", e.ordinalName);
        return cv;
    }
}
