/*
 * Opens the app's user SQLite database and makes sure its tables exist at schema version 15 before
 * handing it out. Every open goes through prepareSchema. Once per database path and process,
 * prepareSchema either builds all tables with onCreate or replays the missing steps with
 * onUpgrade. It picks between them using a number read from the .ver file beside DB_FILE_PATH, and
 * both paths close their handle and pass the version to FileUtil.writeDbVersion. Table SQL comes
 * partly from inline strings and partly from AppPrefs properties; subclasses open a handle per
 * operation and release it with closeQuietly.
 */
package com.jalvomex.editor.slideshow.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.File;

public class DatabaseHelper {
	private Context context;
	/**
	 * Base path for the version file (read as DB_FILE_PATH + ".ver") and for writeDbVersion; the
	 * database itself is opened in the same directory under the .db name, not at this path.
	 */
	public static final String DB_FILE_PATH = FileManager.getDatabasesDir() + "VideoShowUserDB.dat";
	/**
	 * Last handle returned by openDatabase; each call replaces it, and callers close the handle
	 * they got.
	 */
	private SQLiteDatabase database;
    /**
     * Returns a new handle after the schema check, or null if either the check or the open throws,
     * so callers must cope with null. getReadDatabase and getWriteDatabase both land here and get
     * the same kind of read-write handle.
     */
    public SQLiteDatabase openDatabase() {
    	SQLiteDatabase db = null;
    	try {
    		// Runs first so the tables exist before the handle is used; the handle it opens is
    		// closed inside onCreate, onUpgrade or the up-to-date branch.
    		prepareSchema();
    		database = SQLiteDatabase.openOrCreateDatabase(FileManager.getDatabasesDir() + "VideoShowUserDB.db", null);
    		db = database;
    	} catch (Exception e) {
    		e.printStackTrace(); 
    	}      	  		
		return db;
    }

    /** Schema version that onCreate builds and onUpgrade reaches. */
    public static final int DB_VERSION = 15;
    /** The database file whose tables are known to be there in this run. */
    private static String preparedDbPath;

    /**
     * Builds the tables of a new database file (onCreate), or upgrades an older one (onUpgrade) as
     * the version file says; done once per database file and run.
     */
    private void prepareSchema() {
        String dbPath = FileManager.getDatabasesDir() + "VideoShowUserDB.db";
        // The class lock and the static path keep two helper instances from building or upgrading
        // the same file at the same time.
        synchronized (DatabaseHelper.class) {
            // Skips only when this path was prepared earlier in the process and the file still
            // exists; a file deleted since then is rebuilt on the next open.
            if (dbPath.equals(preparedDbPath) && new File(dbPath).exists()) {
                return;
            }
            // Must be checked before openOrCreateDatabase, which creates the file and would make
            // every file look existing.
            boolean isNew = !new File(dbPath).exists();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            int version = FileUtil.readIntFromFile(DB_FILE_PATH + ".ver");
            // A version of 0 or below is handled like a new file: version 0 runs onCreate even if
            // the file already holds tables, where the IF NOT EXISTS statements do nothing.
            if (isNew || version <= 0) {
                onCreate(db);
            } else if (version < DB_VERSION) {
                onUpgrade(db, version, DB_VERSION);
            } else {
                // Current or newer version: nothing to change, so only the handle is released.
                db.close();
            }
            // Set only after a branch finishes; if one throws, the exception reaches openDatabase
            // and the next open tries again.
            preparedDbPath = dbPath;
        }
    }

    public SQLiteDatabase getReadDatabase() {    	
		return openDatabase();
    }

    public SQLiteDatabase getWriteDatabase() {
    	return openDatabase();
    }

    public DatabaseHelper(Context context) {
    	this.context = context;
    }
    
    /**
     * Looks up the table's row in sqlite_master and tests its CREATE text with LIKE %column%, so
     * any substring counts: "id" would match a table that has material_id. Errors are logged and
     * give false.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            result = null != cursor && cursor.moveToFirst() ;
        } catch (Exception e){
            e.printStackTrace();
            Logger.logError("VideoShowDBOpenHelper", "checkColumnExists..." + e.getMessage()) ;
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close() ;
        }

        return result ;
    }

    /**
     * Builds the whole version-15 schema in one pass; the inline CREATE statements already include
     * every column that onUpgrade's ALTERs add. Statements here are not wrapped in try, so the
     * first failure throws before the handle is closed or the version written.
     */
    public void onCreate(SQLiteDatabase db) {
		if(null != db){
			createFiledownlogTable(db);
			createDrafboxPrjTable(db);
			
			// These CREATE statements are stored as AppPrefs properties; onUpgrade runs the same
			// keys at their version steps.
			String music_history = AppPrefs.getProperty("music_history");
			db.execSQL(music_history);
			String music_category = AppPrefs.getProperty("music_category");
			db.execSQL(music_category);
			String sound_category = AppPrefs.getProperty("sound_category");
			db.execSQL(sound_category);
			String sounds_history = AppPrefs.getProperty("sounds_history");
			db.execSQL(sounds_history);
			String music_list = AppPrefs.getProperty("material_music_history");
			db.execSQL(music_list);
			String fx_category = AppPrefs.getProperty("fx_category");
			db.execSQL(fx_category);
			String fx_history = AppPrefs.getProperty("fx_history");
			db.execSQL(fx_history);
			String theme_history = AppPrefs.getProperty("material_theme_history");
			db.execSQL(theme_history);
			String textstyle_history = AppPrefs.getProperty("material_text_style_history");
			db.execSQL(textstyle_history);
			createUserLikeTable(db);
			createMyvideoPrjTable(db);
			// Closed before the version is written; openDatabase then opens its own handle.
			db.close();
			//setDBVersionToFile
			FileUtil.writeDbVersion(DB_FILE_PATH, DB_VERSION);
		}
	}

	/**
	 * Applies, in ascending order, every step whose target is above oldVersion; nowversion never
	 * advances, so each test compares against the starting version. Each step catches its own
	 * failure so later steps still run, and newVersion is written even if a step failed.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(null != db && oldVersion < newVersion){
			int nowversion = oldVersion;

			if(nowversion <= 0){
				try {
					createFiledownlogTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本一
			if(nowversion < 1){
				try {
					createDrafboxPrjTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本二
			if(nowversion < 2){
				try {
					String music_history = AppPrefs.getProperty("music_history");
					db.execSQL(music_history);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//版本三
			if(nowversion < 3){
				// An ALTER on a column that already exists throws and is caught inside the helper;
				// e.g. filedownlog created at the first step already has log_id.
				alterFiledownlogAddLogId(db);
			}
			
			//版本四
			if(nowversion < 4){
				try {
					String music_category = AppPrefs.getProperty("music_category");
					db.execSQL(music_category);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本五
			if(nowversion < 5){
				alterFiledownlogAddMusicId(db);
			}
			
			//版本六
			if(nowversion < 6){
				try {
					createUserLikeTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本七
			if(nowversion < 7){
				try {
					String soundCategory = AppPrefs.getProperty("sound_category");
					db.execSQL(soundCategory);
					String sounds_history = AppPrefs.getProperty("sounds_history");
					db.execSQL(sounds_history);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本八
			if(nowversion < 8){
				alterDrafboxPrjAddDrafName(db);
			}
			
			//版本九
			if(nowversion < 9){
				try {
					String sounds_history = AppPrefs.getProperty("material_music_history");
					db.execSQL(sounds_history);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本十
			if(nowversion < 10){
				// alterDrafboxPrjAddDuration catches its own errors, so createMyvideoPrjTable
				// still runs. A freshly created myvideo_prj already has video_new_name and
				// video_ordinal, so step 12's ALTERs then throw and are caught.
				try {
					alterDrafboxPrjAddDuration(db);
					createMyvideoPrjTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//版本十一
			if(nowversion < 11){
				try {
					String fx_category = AppPrefs.getProperty("fx_category");
					db.execSQL(fx_category);
					String fx_history = AppPrefs.getProperty("fx_history");
					db.execSQL(fx_history);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(nowversion < 12){
				alterMyvideoPrjAddColumns(db);
			}
			if(nowversion < 13){
				try {
					String theme_history = AppPrefs.getProperty("material_theme_history");
					db.execSQL(theme_history);
					String textstyle_history = AppPrefs.getProperty("material_text_style_history");
					db.execSQL(textstyle_history);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(nowversion < 14){
				alterDrafboxPrjAddOrdinal(db);
			}
			//15
			if(nowversion < 15){
				alterFiledownlogAddMaterialGiphy(db);
			}
			// Mirrors onCreate: the handle is closed, then the target version is recorded.
			db.close();
			//setDBVersionToFile
			FileUtil.writeDbVersion(DB_FILE_PATH, newVersion);
		}
	}

	/**
	 * Each alter helper catches its own exception, so an existing column only leaves a stack
	 * trace.
	 */
	public void alterFiledownlogAddLogId(SQLiteDatabase db){
		try {
			db.execSQL("alter table filedownlog add log_id varchar(50)" + " default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void alterFiledownlogAddMusicId(SQLiteDatabase db){
		try {
			db.execSQL("alter table filedownlog add music_id integer" + " default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void alterFiledownlogAddMaterialGiphy(SQLiteDatabase db){
		try {
			db.execSQL("alter table filedownlog add material_giphy VARCHAR(256)" + " default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void alterDrafboxPrjAddDrafName(SQLiteDatabase db){
		try {
			db.execSQL("alter table drafbox_prj add draf_name VARCHAR(256)" + " default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both ALTERs share one try: if show_duration fails, is_show_name is not attempted.
	 */
	public void alterDrafboxPrjAddDuration(SQLiteDatabase db){
		try {
			db.execSQL("alter table drafbox_prj add show_duration INTEGER" + " default '0'");
			db.execSQL("alter table drafbox_prj add is_show_name INTEGER" + " default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shared try as above: a failure on ordinal skips ordinal_name.
	 */
	public void alterDrafboxPrjAddOrdinal(SQLiteDatabase db){
		try {
			db.execSQL("alter table drafbox_prj add ordinal INTEGER" + " default '0'");
			db.execSQL("alter table drafbox_prj add ordinal_name VARCHAR(256)" + " default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * IF NOT EXISTS makes this a no-op when the table is there; material_id is the primary key.
	 */
	public void createFiledownlogTable(SQLiteDatabase db) {
		if(null != db) {
			String sql = "CREATE TABLE IF NOT EXISTS filedownlog (material_id INTEGER PRIMARY KEY not null, music_id INTEGER," +
					"downpath VARCHAR(256), savepath VARCHAR(256), log_id VARCHAR(50), " +
					"icon VARCHAR(256),savename VARCHAR(256), material_name VARCHAR(256), " +
					"material_type INTEGER,material_vercode INTEGER,material_price DOUBLE," +
					"material_paper VARCHAR(256),material_detail VARCHAR(2000)," +
					"material_pub_time VARCHAR(100),material_is_new INTEGER," +
					"material_pic VARCHAR(256),material_sort INTEGER,item_list VARCHAR(3000)," +
					"is_first_url INTEGER,filesize INTEGER, downlength INTEGER, " +
					"material_giphy VARCHAR(256) default '', " +
					"downstate INTEGER,downstateheader INTEGER)";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Creates the table and an index on show_time, both guarded by IF NOT EXISTS.
	 */
	public void createDrafboxPrjTable(SQLiteDatabase db) {
		if(null != db){
			String create_drafbox_prj = "CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER primary key autoincrement, " +
										"file_path VARCHAR(256), draf_name VARCHAR(256), editor_time BIGINT(30)," +
										"show_pic_path VARCHAR(256), show_time BIGINT(30), " +
										"show_duration INTEGER, is_show_name INTEGER, ordinal INTEGER," +
										"ordinal_name VARCHAR(256))";
			db.execSQL(create_drafbox_prj);
			String create_index_drafboxprj_showtime = "CREATE INDEX IF NOT EXISTS " +
										"index_drafboxprj_showtime on drafbox_prj (show_time)";
			db.execSQL(create_index_drafboxprj_showtime);
		}
	}
	
	public void createMyvideoPrjTable(SQLiteDatabase db) {
		if(null != db) {
			String create_myvideo_prj = "CREATE TABLE IF NOT EXISTS myvideo_prj (video_id INTEGER primary key autoincrement, " +
										"file_path VARCHAR(256), file_size VARCHAR(256)," +
										" video_name VARCHAR(256), show_time BIGINT(30)," +
										"video_duration VARCHAR(256), is_show_name INTEGER, " +
										"video_new_name VARCHAR(50), " +
										"video_ordinal INTEGER) ";
			db.execSQL(create_myvideo_prj);
			
			String create_index_myvideoprj_showtime = "CREATE INDEX IF NOT EXISTS " +
					"index_myvideo_prj_showtime on myvideo_prj (show_time)";
			db.execSQL(create_index_myvideoprj_showtime);
		}
	}
	
	public void alterMyvideoPrjAddColumns(SQLiteDatabase db){
		try {
			db.execSQL("alter table myvideo_prj add video_new_name VARCHAR(20)" + " default ''");
			db.execSQL("alter table myvideo_prj add video_ordinal INTEGER" + " default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keyed by video_id; guarded by IF NOT EXISTS like the other create helpers.
	 */
	public void createUserLikeTable(SQLiteDatabase db) {
		if(null != db){
			String create_drafbox_prj = "CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null," +
					" youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))";
			db.execSQL(create_drafbox_prj);
		}
	}
	/**
	 * Ends a transaction, ignoring the error raised when none is active, then closes the database
	 * and the cursor. If db.close throws, it returns before the cursor is closed. Synchronized on
	 * the instance, so threads sharing one DAO release one after another.
	 */
	protected synchronized void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		if (db != null) {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
