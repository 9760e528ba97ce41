package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ExportCrashData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the state of the running export in the app's preferences, so that an export that the
 * app did not finish (it crashed) can be found and reported on the next start: whether an export
 * runs ("idle" when none), its log folder and data file, the clip it was reading and how far it got.
 */
public class ExportCrashUtil {

    private static final String PREFS = "export_crash";
    private static final String[] KEYS = {"export_state", "debug_log_path", "crash_data_path",
            "current_exporting_clip_path", "current_exporting_clip_type", "exporting_progress",
            "exporting_running_on_background", "exporting_with_hwencoding", "export_info"};
    private static final ExportCrashUtil instance = new ExportCrashUtil();

    public static ExportCrashUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return VideoEditorApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An export of the given kind starts; info describes it for a report. */
    public void startExportFromProject(String info, int exportType) {
        String folder = FileUtil.getBaseDir() + File.separator + "log" + File.separator + "export_"
                + System.currentTimeMillis() + File.separator;
        FileUtil.makeDirs(folder);
        prefs().edit().putString("export_state", "exporting_" + exportType).putString("debug_log_path", folder)
                .putString("crash_data_path", folder + "crash.dat").putString("export_info", info)
                .putString("exporting_progress", "0").remove("current_exporting_clip_path")
                .remove("current_exporting_clip_type").apply();
    }

    /** The clip the export reads now ("clip_image" or "clip_video"). */
    public void saveExportingClip(String path, String type) {
        prefs().edit().putString("current_exporting_clip_path", path)
                .putString("current_exporting_clip_type", type).apply();
    }

    public void saveExportProgress(String progress) {
        prefs().edit().putString("exporting_progress", progress).apply();
    }

    /** The export ended (done or cancelled): nothing is left to report. */
    public void markExportIdle() {
        prefs().edit().putString("export_state", "idle").apply();
    }

    /** The recorded state; export_state is "idle" when no export was left unfinished. */
    public Map<String, String> getExportState() {
        Map<String, String> state = new HashMap<String, String>();
        SharedPreferences p = prefs();
        for (String key : KEYS) {
            state.put(key, p.getString(key, null));
        }
        if (state.get("export_state") == null) {
            state.put("export_state", "idle");
        }
        return state;
    }

    /** The export's data saved in the file, or null when there is none. */
    public ExportCrashData readCrashDataFile(String path) {
        if (!FileUtil.isFileExist(path)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAllowedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "class not allowed in crash data");
                }
                return super.resolveClass(desc);
            }
        }) {
            return (ExportCrashData) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Only the app's entity classes, the clip's MediaType, java.lang/java.util types and arrays of them or of primitives. */
    private static boolean isAllowedClass(String name) {
        if (name.startsWith("[")) {
            String element = name.replaceFirst("^\\[+", "");
            if (element.length() == 1) {
                return "BCDFIJSZ".contains(element);
            }
            if (!element.startsWith("L") || !element.endsWith(";")) {
                return false;
            }
            name = element.substring(1, element.length() - 1);
        }
        return name.startsWith("com.jalvomex.editor.slideshow.entity.") || name.equals("hl.productor.fxlib.MediaType")
                || name.startsWith("java.lang.") || name.startsWith("java.util.");
    }
}
