/*
 * Builds the file-system paths the editor uses and creates many of them on demand. Most paths
 * start from getStorageRootDir, which picks primary external storage or a secondary SD card, and
 * then add either the visible app folder named by appName or its hidden dot-prefixed twin. appName
 * is shared mutable state: getAppRootDir may rename it after a failed directory creation, and
 * later calls such as getFontsDir and getFFVideoDir then use the new name. The hidden names and
 * DCIM names were fixed when the class loaded. When the application holds a thirdPartEditBundle,
 * its temp dir, output dir and output file name override the computed ones.
 */
package com.jalvomex.editor.slideshow.audio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileMd5Util;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.StorageUtils;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManager {
    /**
     * Mutable: getAppRootDir may replace it with a numbered variant, and every method that reads
     * it afterwards builds paths under that new name.
     */
    private static String appName = "DetlyVideo";
    /**
     * Fixed at class load from the initial appName, so the hidden paths keep the unnumbered name
     * even after appName changes. getAppRootDir strips its leading dot to rebuild the base name.
     */
    public static final String hiddenAppDirName = "." + appName;
    public static final String appDirWithSeparator = File.separator + appName + File.separator;
    public static final String hiddenAppPath = File.separator + "." + appName;
    public static final String hiddenAppDirPath = File.separator + "." + appName + File.separator;
    public static final String dcimAppDir = "DCIM" + File.separator + appName;
    public static final String dcimAppDirWithSeparator = "DCIM" + File.separator + appName + File.separator;
    public static final String dcimCameraDir = "DCIM" + File.separator + "DetlyCamera" + File.separator;
    public static final String tmpDirName = "tmp" + File.separator;
    /**
     * Filled on the first getSdCardPath call and never refreshed, so a card that is mounted later
     * is not seen through this map.
     */
    static Map<String, File> storageRoots = null;
    public static final String textPicDirName = "textPic" + File.separator;
    /**
     * Reassigned by each listFileNamesContaining call and filled by its file filter; that method
     * returns this field itself.
     */
    private static List<String> matchedFileNames = new ArrayList();
    /**
     * Evaluated once at class load. getPreloadMusicDir builds a similar path with File.separator
     * at each call.
     */
    public static final String preloadMusicDir = (FileUtil.getBaseDir() + "/music/preload/");

    /**
     * Falls back in this order: the cached "externalSdCard" entry, then
     * Tools.getExternalSdCardPath, then the primary external storage path.
     */
    public static String getSdCardPath() {
        if (storageRoots == null) {
            storageRoots = StorageUtils.getAllStorageLocations();
        }
        File f = storageRoots.get("externalSdCard");
        String path = null;
        if (f == null) {
            path = Tools.getExternalSdCardPath();
            if (path == null) {
                path = getExternalStoragePath();
            }
        } else {
            path = f.getAbsolutePath();
        }

        return path;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Both "mounted" and "mounted_ro" count as available, so a read-only volume still selects the
     * primary path in getStorageRootDir.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

    /**
     * Built under the visible app folder from getAppRootDir, which may have been renamed, and
     * created before it is returned.
     */
    public static String getImageCacheDir() {
        String appRoot = getAppRootDir();
        if (appRoot == null) {
            return null;
        }
        String path = appRoot + "imagecache" + File.separator;
        FileUtil.makeDirs(path);
        return path;
    }

    public static String getWorkspaceDir() {
        String appRoot = getAppRootDir();
        if (appRoot == null) {
            return null;
        }
        String path = appRoot + "workspace" + File.separator;
        FileUtil.makeDirs(path);
        return path;
    }

    /**
     * Unlike getWorkspaceDir, this folder sits under the hidden app folder from getAppDir.
     */
    public static String getAppWorkspaceDir() {
        String appRoot = getAppDir();
        if (appRoot == null) {
            return null;
        }
        String path = appRoot + "workspace" + File.separator;
        FileUtil.makeDirs(path);
        return path;
    }

    /**
     * Returns null only when the public DCIM folder is missing and mkdirs fails. A folder that
     * already exists is returned without any write check.
     */
    public static File getDcimDir() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dcimDir.exists() && !dcimDir.mkdirs()) {
            return null;
        }
        return dcimDir;
    }

    /**
     * A path supplied in the bundle wins and is returned without being created. A trailing
     * separator is added so callers can append file names, so "/x/tmp" becomes "/x/tmp/".
     * Otherwise the tmp folder under the app root is created.
     */
    public static String getTempDir() {
        String path;
        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
            path = VideoEditorApplication.getInstance().thirdPartEditBundle.getString("com.jalvomex.editor.slideshow.param.temp_dir_path");
            if (path != null) {
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                return path;
            }
        }
        String appRoot = getAppRootDir();
        if (appRoot == null) {
            return null;
        }
        path = appRoot + tmpDirName;
        FileUtil.makeDirs(path);
        return path;
    }

    public static String getDcimCameraDir() {
        String root = getStorageRootDir();
        if (root == null) {
            return null;
        }
        // dcimCameraDir already ends with a separator, so this gives <root>/DCIM/DetlyCamera/.
        String dir = root + File.separator + dcimCameraDir;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getCameraDir() {
        return getDcimCameraDir();
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * Tries at most three directory names and reports each failed makeDirs to analytics. Each
     * retry sets appName to the original name plus a suffix, so the names run "DetlyVideo",
     * "DetlyVideo_2", "DetlyVideo_3". The loop stops once count reaches 3, so the third name is returned without
     * a makeDirs check. The result is never null.
     */
    public static String getAppRootDir() {
        // count starts at 1, so the first retry uses the suffix _2.
        int count = 1;
        String dir = getStorageRootDir() + File.separator + appName + File.separator;
        while (!FileUtil.makeDirs(dir)) {
            count++;
            // The renamed value stays in the static field, so later calls to this and other
            // methods start from it rather than from the original name.
            appName = hiddenAppDirName.substring(1) + "_" + count;
            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MAKE_APP_ROOT_DIR_FAILED");
            dir = getStorageRootDir() + File.separator + appName + File.separator;
            if (count >= 3) {
                break;
            }
        }
        return dir;
    }

    /**
     * Returns the primary storage path only when external storage is mounted and the app is not
     * set to use a second SD card. Every other case goes through getSdCardPath, whose own fallback
     * may still end at primary storage.
     */
    public static String getStorageRootDir() {
        return isExternalStorageAvailable() ? (!VideoEditorApplication.isSecondSdCard()) ? getExternalStoragePath() : getSdCardPath() : getSdCardPath();
    }

    public static String getDumpDir() {
        String dir = getAppRootDir() + "dump" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * Precedence: a name from the bundle plus ext; an empty string when context is null; a
     * caller-supplied fileName with ".mp4" appended, ignoring ext; otherwise a generated name plus
     * ext. DeviceInfo.updateVideoCount runs on every call with a non-null context before the count
     * is read, including when fileName is given.
     */
    public static String getOutputFileName(Context context, String ext, String fileName) {
        String path;
        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
            path = VideoEditorApplication.getInstance().thirdPartEditBundle.getString("com.jalvomex.editor.slideshow.param.output_file_name");
            if (path != null) {
                return path + ext;
            }
        }
        String outputFileName = null;

        if (context == null) {
            outputFileName = "";
        } else {
            DeviceInfo.updateVideoCount(context);
            int version = DeviceInfo.getVideoCount(context);
            if (TextUtils.isEmpty(fileName)) {
                if (DeviceInfo.getLanguage(context).equals("zh-CN")) {
                    // The two Chinese-locale forms embed the video count and a timestamp; the
                    // default form uses only the timestamp.
                    outputFileName = String.format("乐秀视频第%d部_%s", version, TimeUtil.formatTimestamp(TimeUtil.currentTime(), false));
                } else if (DeviceInfo.getLanguage(context).equals("zh-TW")) {
                    outputFileName = String.format("樂秀視頻第%d部_%s", version, TimeUtil.formatTimestamp(TimeUtil.currentTime(), false));
                } else {
                    outputFileName = String.format("Video_%s_by_videoshow", TimeUtil.formatTimestamp(TimeUtil.currentTime(), false));
                }
                outputFileName = outputFileName + ext;
                Logger.logInfo("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + outputFileName);
            } else {
                outputFileName = fileName + ".mp4";
            }
        }
        return outputFileName;
    }


    /**
     * Strips the last extension from fileName and appends a label: "_s" for type 0, "_a" for type
     * 1, none otherwise. It then uses one more than the highest number already taken by matching
     * files in the default output dir. Example: "clip.mp4" with type 0 and an existing
     * "clip_s03.mp4" gives "clip_s04" plus ext.
     */
    public static String getTrimFileName(Context context, String ext, String fileName, int trimSourceType) {
        String outputFileName;

        if (context == null) {
            outputFileName = "";
        } else {
            String str = "";
            if (fileName != null) {
                int prefixIndex;
                // A name with no dot, or one ending in a dot, leaves str empty, so the search term
                // is just the label.
                if (fileName.length() > 0 && (prefixIndex = fileName.lastIndexOf('.')) > -1 && prefixIndex < fileName.length() - 1) {
                    str = fileName.substring(0, prefixIndex);
                }
            }
            String label = "";
            if (trimSourceType == 0) {
                label = "_s";
            } else if (trimSourceType == 1) {
                label = "_a";
            }
            int index = nextTrimIndex(listFileNamesContaining(str + label), trimSourceType);

            // Indices 1 to 9 get a leading zero; 10 and above are written as they are.
            if (index < 10) {
                outputFileName = str + label + "0" + index + ext;
            } else {
                outputFileName = str + label + index + ext;
            }
            Logger.logInfo("FileManager", "getTrimFileName = " + outputFileName);
        }
        return outputFileName;
    }

    /**
     * The filter is used only to collect names, and the array from listFiles is discarded. Only
     * names that contain a dot and contain str are kept, so an empty str matches every dotted
     * file. The test is a plain substring match, so "clip_s" also matches "myclip_s01.mp4".
     */
    public static List<String> listFileNamesContaining(final String str) {
        matchedFileNames = new ArrayList();
        File fl = new File(getOutputDir(3));
        fl.listFiles(new FileFilter() {
            public boolean accept(File paramFile) {
                String fileName = paramFile.getName();
                boolean b = false;
                if (fileName.indexOf('.') != -1 && fileName.contains(str)) {
                    FileManager.matchedFileNames.add(fileName);
                    b = true;
                }
                return b;
            }
        });

        return matchedFileNames;
    }

    /**
     * Returns 1 for a null or empty list, otherwise the largest id found plus one. An id that
     * fails to parse counts as 0, and so does a name with nothing between the label and the last
     * dot. For an sType other than 0 or 1, suffixIndex stays 0, so the id is read from index 2 up
     * to the dot.
     */
    public static int nextTrimIndex(List<String> fileNames, int sType) {
        int index;
        if (fileNames == null || fileNames.size() == 0) {
            index = 1;
        } else {
            int maxId = 0;
            int pos = 0;
            while (pos < fileNames.size()) {
                String name = (String) fileNames.get(pos);
                int suffixIndex = 0;
                if (sType == 0) {
                    suffixIndex = name.lastIndexOf("_s");
                } else if (sType == 1) {
                    suffixIndex = name.lastIndexOf("_a");
                }
                int dotIndex = name.lastIndexOf(".");
                if (suffixIndex >= 0) {
                    if (dotIndex > suffixIndex + 2) {
                        String idStr = name.substring(suffixIndex + 2, dotIndex);
                        int id = 0;
                        try {
                            id = Integer.valueOf(idStr).intValue();
                        } catch (Exception e) {
                        }
                        if (maxId < id) {
                            maxId = id;
                        }
                    }
                }
                pos++;
            }
            index = maxId + 1;
        }
        return index;
    }

    public static String getEncodeFilePath() {
        return getTempDir() + "encode.m4v";
    }

    public static String getBlankAudioPath() {
        return getAppRootDir() + "blank.aac";
    }

    public static String getVideoCapturePath() {
        return getAppRootDir() + "videoCapture.jpg";
    }

    /**
     * Runs all the deletes on a new thread and returns at once, so callers get no signal when it
     * finishes. If the bundle sets a temp dir, that folder is deleted too.
     */
    public static void clearTempDirsAsync() {
        new Thread(new Runnable() {
            public void run() {
                FileUtil.deleteDir(FileManager.getTempDir());
                FileManager.clearPreviewAndTmpDirs();
                FileManager.clearReverseTmpDir();
            }
        }).start();
    }

    /**
     * Storage type 3 falls to getStorageRootDir, as any value other than 1 or 2 does.
     */
    public static void clearReverseTmpDir() {
        FileUtil.deleteDir(getReverseTmpDir(3));
    }

    public static void clearPreviewAndTmpDirs() {
        FileUtil.deleteDir(getPreviewDir(3));
        FileUtil.deleteDir(getTmpDir(3));
    }

    /**
     * Only deletes the folder; nothing here creates it again.
     */
    public static void recreatePreviewDir(int intStorageType) {
        FileUtil.deleteDir(getPreviewDir(intStorageType));
    }

    /**
     * The FFVideo and ReverseVideo subfolder getters only build paths and never create folders.
     */
    public static String getPreviewDir(int intStorageType) {
        return getFFVideoDir(intStorageType) + "Preview" + File.separator;
    }

    public static String getTmpDir(int intStorageType) {
        return getFFVideoDir(intStorageType) + "Tmp" + File.separator;
    }

    /**
     * Passing true puts reverse temp files under the hidden app folder; reverse exports pass false
     * and go under the visible one.
     */
    public static String getReverseTmpDir(int intStorageType) {
        return getReverseVideoDir(intStorageType, true) + "Tmp" + File.separator;
    }

    public static String getExportDir(int intStorageType) {
        return getFFVideoDir(intStorageType) + "Export" + File.separator;
    }

    public static String getReverseExportDir(int intStorageType) {
        return getReverseVideoDir(intStorageType, false) + "Export" + File.separator;
    }

    /**
     * Type 1 means primary external storage, type 2 the SD card path, and any other value
     * getStorageRootDir. The result follows the current appName, for example
     * <root>/DetlyVideo/FFVideo/ while no rename has happened.
     */
    public static String getFFVideoDir(int intStorageType) {
        String dir = null;
        if (1 == intStorageType) {
            dir = getExternalStoragePath();
        } else if (2 == intStorageType) {
            dir = getSdCardPath();
        } else {
            dir = getStorageRootDir();
        }
        return dir + File.separator + appName + File.separator + "FFVideo" + File.separator;
    }

    public static String getReverseVideoDir(int intStorageType, boolean forTempDir) {
        String dir = null;
        if (1 == intStorageType) {
            dir = getExternalStoragePath();
        } else if (2 == intStorageType) {
            dir = getSdCardPath();
        } else {
            dir = getStorageRootDir();
        }
        return dir + File.separator + (forTempDir ? hiddenAppDirName : appName) + File.separator + "ReverseVideo" + File.separator;
    }

    public static String getDefaultOutputDir() {
        return getOutputDir(3);
    }

    /**
     * An output path from the bundle takes precedence and is not created. Otherwise
     * <root>/DCIM/<name>/ is created, where the name is the one fixed at class load, even after
     * getAppRootDir renames appName.
     */
    public static String getOutputDir(int intStorageType) {
        String path;
        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
            path = VideoEditorApplication.getInstance().thirdPartEditBundle.getString("com.jalvomex.editor.slideshow.param.output_dir_path");
            if (path != null) {
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                return path;
            }
        }
        if (1 == intStorageType) {
            path = getExternalStoragePath();
        } else if (2 == intStorageType) {
            path = getSdCardPath();
        } else {
            path = getStorageRootDir();
        }
        path = path + File.separator + dcimAppDirWithSeparator;
        FileUtil.makeDirs(path);
        return path;
    }

    /**
     * Uses the same root selection as getOutputDir but ignores the bundle override and creates
     * nothing.
     */
    public static String getOutputDirPath(int intStorageType) {
        if (1 == intStorageType) {
            return getExternalStoragePath() + File.separator + dcimAppDirWithSeparator;
        }
        if (2 == intStorageType) {
            return getSdCardPath() + File.separator + dcimAppDirWithSeparator;
        }
        return getStorageRootDir() + File.separator + dcimAppDirWithSeparator;
    }

    /**
     * A relative path that follows the current appName.
     */
    public static String getRelativeCacheDir() {
        return appName + File.separator + "cache";
    }

    public static Bitmap loadBitmapResource(int res) {
        return FileUtil.decodeResource(VideoEditorApplication.getInstance().getApplicationContext(), res);
    }

    public static Bitmap loadBitmap(String pathname) {
        return FileUtil.decodeFile(pathname, (BitmapFactory.Options) null);
    }

    public static Bitmap decodeBitmap(String pathName, BitmapFactory.Options options) {
        return FileUtil.decodeFile(pathName, options);
    }

    /**
     * Sits in the hidden workspace and is created on each call.
     */
    public static String getVoiceDir() {
        String dir = getStorageRootDir() + File.separator + hiddenAppDirName + File.separator + "workspace" + File.separator + "voice" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getAudioDir() {
        // getAudioDir, getMaterialDir and getMusicDownloadDir always use primary external storage,
        // even when getStorageRootDir would pick the SD card. Their results have no trailing
        // separator.
        String dir = getExternalStoragePath() + hiddenAppDirPath + "audio";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getMaterialDir() {
        String dir = getExternalStoragePath() + hiddenAppDirPath + "material";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getMusicDownloadDir() {
        String dir = getExternalStoragePath() + hiddenAppDirPath + "music" + "/download";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getSubtitleDownloadDir() {
        // getSubtitleStyleDir ends with a separator, so this gives .../subtitle-style/download
        // with no separator at the end.
        String dir = getSubtitleStyleDir() + "download";
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * Resolves the app's private data dir plus "files". Version 1 selects libffmpegv6.so and any
     * other value selects libffmpegx86.so.
     */
    public static String getFfmpegLibPath(int toolboxVersion) {
        String path = null;
        PackageManager pm = VideoEditorApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0);
            path = info.dataDir + File.separator + "files";
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (toolboxVersion == 1) {
            return path + File.separator + "libffmpegv6.so";
        }
        return path + File.separator + "libffmpegx86.so";
    }

    /**
     * These getters read FileUtil.getBaseDir at call time. Apart from getGiphyDir, the base-dir
     * getters here do not create the folder.
     */
    public static String getPreloadMusicDir() {
        return FileUtil.getBaseDir() + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    public static String getThemeDir() {
        return FileUtil.getBaseDir() + File.separator + "theme" + File.separator;
    }

    public static String getThemeNewDir() {
        return FileUtil.getBaseDir() + File.separator + "theme_new" + File.separator;
    }

    public static String getGiphyDir() {
        String dir = FileUtil.getBaseDir() + File.separator + "giphy" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getTransNewDir() {
        return FileUtil.getBaseDir() + File.separator + "trans_new" + File.separator;
    }

    public static String getSubtitleStyleDir() {
        return FileUtil.getBaseDir() + File.separator + "subtitle-style" + File.separator;
    }

    public static String getSubtitleTextPicDir() {
        return FileUtil.getBaseDir() + File.separator + "subtitle-style" + File.separator + textPicDirName;
    }

    public static String getFxSoundDir() {
        return FileUtil.getBaseDir() + File.separator + "fx-sound" + File.separator;
    }

    public static String getDatabasesDir() {
        String dir = getStorageRootDir() + File.separator + hiddenAppDirName + File.separator + "workspace" + File.separator + "databases" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * Resolved through the context's database location rather than the storage root used elsewhere
     * in this class.
     */
    public static File getUserDbFile(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * The hidden app folder, returned without being created; isNewUser relies on checking whether
     * it exists.
     */
    public static String getAppDir() {
        return getStorageRootDir() + File.separator + hiddenAppDirName + File.separator;
    }

    /**
     * Sits under the visible folder for the current appName and is created on each call.
     */
    public static String getFontsDir() {
        String dir = getStorageRootDir() + File.separator + appName + File.separator + "fonts" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getSelfExportDir() {
        String dir = getStorageRootDir() + File.separator + hiddenAppDirName + File.separator + "selfexport" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * The cache name joins the file's MD5, FxConfig's default cache size and the original
     * extension, so <md5>.<size>.<ext>. The same image under a different cache size therefore maps
     * to a different file. Only the folder is created, and the MD5 step is timed and logged.
     */
    public static String getImageCachePath(String imagePath) {
        String dir = getStorageRootDir() + File.separator + hiddenAppDirName + File.separator + "imagecache" + File.separator;
        FileUtil.makeDirs(dir);
        TimeUtil.markStart();
        int cacheSize = FxConfig.getDefaultCacheSize(true);
        String md5 = FileMd5Util.getFileMd5(imagePath, null);
        String f = FileUtil.getExtension(imagePath);
        String name = md5 + "." + cacheSize + "." + f;
        Logger.logInfo(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.elapsedSinceStart());
        return dir + name;
    }

    /**
     * A user counts as new when the prefs flag is set, when the hidden app folder is missing (it
     * is then created), or when newuser.bin already exists there. A new user also gets newuser.bin
     * written if it is absent, so once this returns true, later calls keep returning true through
     * the marker file.
     */
    public static boolean isNewUser(Context context) {
        boolean newUser = false;
        String appDir = getAppDir();
        boolean prefs = UserInfoPrefs.isNewUser(context);
        if (prefs) {
            newUser = true;
            Logger.logInfo("FileManager", "isNewUser-1:" + prefs);
        } else if (!FileUtil.isFileExist(appDir)) {
            FileUtil.makeDirs(appDir);
            Logger.logInfo("FileManager", "isNewUser-2:" + true);
            newUser = true;
        } else if (FileUtil.isFileExist(appDir + "newuser.bin")) {
            Logger.logInfo("FileManager", "isNewUser-3:" + true);
            newUser = true;
        }

        // From here on prefs holds the combined result, not the preference value.
        prefs = newUser;
        Logger.logInfo("FileManager", "isNewUser-4:" + prefs);
        if (prefs) {
            int i;
            if (FileUtil.isFileExist(appDir + "newuser.bin")) {
                i = 1;
            } else {
                i = 0;
            }
            if (i == 0) {
                Logger.logInfo("FileManager", "isNewUser ret:" + FileUtil.createNewFile(appDir + "newuser.bin"));
            }
        }
        Logger.logInfo("FileManager", "isNewUser-5:" + prefs);
        return prefs;
    }

    public static String getWriteFilesDir() {
        // Sits under the hidden app folder and is created on each call.
        String dir = getStorageRootDir() + File.separator + hiddenAppDirName + File.separator + "writefiles" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }
}
