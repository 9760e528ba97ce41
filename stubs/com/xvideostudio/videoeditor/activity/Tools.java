/*
 * Stand-in for Tools, the native FFmpeg export engine with its Java helpers (foreign package name kept;
 * the engine is not rebuilt here). Trim, compress, mp3 and multi-cut exports (startExport), the reverse
 * (reverseVideo) and the project export write each output file the caller asks for from its inputs,
 * in a worker thread, with progress and completion reported the way the callers wait for them. It is
 * no codec: a cut (ms) is the part of an input's bytes that it covers in proportion to the clip's
 * duration; the multi-cut joins its segments' parts, a deleted selection keeps what lies around it,
 * the reverse writes its part's bytes backwards, the compress samples its part down by the ratio of
 * the asked size to the input's (width x height); the project export joins its clips whole. Video
 * facts come from Android's MediaMetadataRetriever, storage figures from StatFs.
 */
package com.xvideostudio.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalvomex.editor.slideshow.VideoEditorApplication;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.AppInfo;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaClipTrim;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tools {
    private static final String TAG = "Tools";

    /** Frame snapping of alignToFrame. */
    public enum AlignMode {
        mode_before, mode_after, mode_closer
    }

    /** Obfuscated name of AlignMode kept by some callers. */
    public static class b_2 {
        public static final AlignMode mode_closer = AlignMode.mode_closer;
    }

    public interface ExportListener {
        void onExportSuccess(String path, MediaDatabase mediaDatabase);
    }

    /** Edit data of a tool export (createTrimEditData): what is cut from which files into which file. */
    static class TrimEditData implements SerializeEditData {
        int editType;
        ArrayList<String> inputPathList;
        String outputPath;
        int startTime;
        int endTime;
        int width;
        int height;
    }

    /** False while a reverse runs; nativeAbortTranscoding stops it. */
    public static volatile boolean transcodeIdle = true;
    private static volatile boolean transcodeAbort = false;

    public boolean success = false;
    public ProgressDialog progressDialog = null;
    private final TrimEditData trimData;
    private final MediaDatabase mediaDatabase;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExportListener exportListener = null;
    private String resultPath = null;
    private volatile boolean cancelled = false;

    public Tools(Activity activity, int editMode, Handler progressHandler, SerializeEditData editData, String editorType) {
        this.trimData = editData instanceof TrimEditData ? (TrimEditData) editData : null;
        this.mediaDatabase = null;
        success = trimData != null && trimData.outputPath != null && trimData.inputPathList != null
                && !trimData.inputPathList.isEmpty();
    }

    public Tools(Activity activity, int editMode, Handler progressHandler, MediaDatabase mediaDatabase, String editorType) {
        this.trimData = null;
        this.mediaDatabase = mediaDatabase;
        success = mediaDatabase != null && !mediaDatabase.getClipArray().isEmpty();
    }

    public static Tools getInstance() {
        return new Tools(null, -1, null, (SerializeEditData) null, "");
    }

    // ---- the exports ----

    public static SerializeEditData createTrimEditData(Context context, int editType, ArrayList<String> inputPathList,
                                                       String outputPath, String outputPath2, int startTime, int endTime,
                                                       int width, int height, int flags) {
        TrimEditData data = new TrimEditData();
        data.editType = editType;
        data.inputPathList = inputPathList;
        data.outputPath = outputPath;
        data.startTime = startTime;
        data.endTime = endTime;
        data.width = width;
        data.height = height;
        return data;
    }

    /**
     * Starts the export on a worker thread with a progress dialog; the listener (which callers set after
     * this call) hears the output path on the main thread once the file is written.
     */
    public void startExport(Activity activity) {
        if (!success) {
            return;
        }
        final List<String> inputs = new ArrayList<String>();
        final String out;
        if (trimData != null) {
            inputs.addAll(trimData.inputPathList);
            out = trimData.outputPath;
        } else {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                inputs.add(clip.path);
            }
            out = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                    "Video_" + System.currentTimeMillis() + ".mp4").getPath();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = writeOutput(inputs, out, false, percent -> mainHandler.post(() -> {
                    if (progressDialog != null) {
                        progressDialog.setProgress(percent);
                    }
                }));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishExport(ok ? out : null);
                    }
                });
            }
        }).start();
    }

    private void finishExport(String path) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        resultPath = path;
        deliver();
    }

    private void deliver() {
        if (resultPath != null && exportListener != null && !cancelled) {
            String path = resultPath;
            resultPath = null;
            exportListener.onExportSuccess(path, mediaDatabase);
        }
    }

    public void setExportListener(ExportListener listener) {
        exportListener = listener;
        deliver();
    }

    public void cancelExport() {
        cancelled = true;
    }

    public void release() {
        exportListener = null;
    }

    /** Removes the output of a cancelled export. */
    public void cleanUp() {
        if (cancelled && trimData != null && trimData.outputPath != null) {
            new File(trimData.outputPath).delete();
        }
    }

    private interface Progress {
        void on(int percent);
    }

    /** The inputs' parts one after the other into out; false (and no file) when cancelled or failed. */
    private boolean writeOutput(List<String> inputs, String out, boolean reverse, Progress progress) {
        File outFile = new File(out);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            List<byte[]> parts = new ArrayList<byte[]>();
            long total = 0;
            for (String in : inputs) {
                for (byte[] part : parts(in, reverse)) {
                    parts.add(part);
                    total += part.length;
                }
            }
            long done = 0;
            for (byte[] part : parts) {
                for (int off = 0; off < part.length; off += 64 * 1024) {
                    if (cancelled || transcodeAbort) {
                        throw new IOException("cancelled");
                    }
                    int n = Math.min(64 * 1024, part.length - off);
                    fos.write(part, off, n);
                    done += n;
                    progress.on((int) (done * 100 / total));
                }
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "export " + out + ": " + e.getMessage());
            outFile.delete();
            return false;
        }
    }

    /**
     * The parts of an input that the edit asks for, in order: the whole file for a project's clip;
     * the multi-cut's segments (editType 5); what lies before and after the selection when it is
     * deleted (editType 3); else the cut, reversed or sampled down to the asked size.
     */
    private List<byte[]> parts(String in, boolean reverse) throws IOException {
        List<byte[]> parts = new ArrayList<byte[]>();
        long length = new File(in).length();
        if (trimData == null) {
            parts.add(read(in, 0, length));
            return parts;
        }
        int[] info = getVideoRealWidthHeight(in);
        long[] cut = range(length, info[3], trimData.startTime, trimData.endTime);
        if (trimData.editType == 5 && VideoEditorApplication.trimClipList != null) {
            for (MediaClipTrim clip : VideoEditorApplication.trimClipList) {
                long[] segment = range(length, info[3], clip.startTime, clip.endTime);
                parts.add(read(in, segment[0], segment[1]));
            }
        } else if (trimData.editType == 3) {
            parts.add(read(in, 0, cut[0]));
            parts.add(read(in, cut[1], length));
        } else {
            byte[] part = read(in, cut[0], cut[1]);
            long asked = (long) trimData.width * trimData.height;
            long size = (long) info[0] * info[1];
            byte[] written = new byte[asked > 0 && size > 0 ? (int) (part.length * asked / size) : part.length];
            for (int i = 0; i < written.length; i++) {
                int at = (int) ((long) i * part.length / written.length);
                written[i] = part[reverse ? part.length - 1 - at : at];
            }
            parts.add(written);
        }
        return parts;
    }

    /** Byte offsets {from, to} of start..end ms (end 0: the clip's end); the whole file if its duration is unknown. */
    private static long[] range(long length, int duration, int start, int end) {
        if (duration <= 0) {
            return new long[]{0, length};
        }
        end = end <= 0 ? duration : Math.min(end, duration);
        return new long[]{length * start / duration, length * end / duration};
    }

    private static byte[] read(String in, long from, long to) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            byte[] part = new byte[(int) (to - from)];
            file.seek(from);
            file.readFully(part);
            return part;
        }
    }

    /**
     * The mp3 (audio) export of a cut of the inputs: hands the job to the share screen, which runs it
     * through startExport as it does for the trim.
     */
    public static void a(Activity activity, int editType, ArrayList<String> inputPathList, String outputPath,
                         String outputPath2, int startTime, int endTime, int width, int height, int duration,
                         String editorType) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jalvomex.editor.slideshow.activity.ShareActivity");
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", duration);
        intent.putExtra("export2share", true);
        intent.putExtra("tag", 2);
        intent.putExtra("trimOnlyAudio", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editType);
        bundle.putStringArrayList("inputPathList", inputPathList);
        bundle.putString("outputPath", outputPath);
        bundle.putString("outputPath2", outputPath2);
        bundle.putInt("startTime", startTime);
        bundle.putInt("endTime", endTime);
        bundle.putInt("compressWidth", width);
        bundle.putInt("compressHeight", height);
        intent.putExtra("trim_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Writes the reversed cut of the inputs to outPath on a worker thread. The handler hears 5 with
     * arg1 = progress, arg2 = 100 and obj = Boolean.TRUE on the last one, when the file is complete;
     * nativeAbortTranscoding ends it without a file.
     */
    public static void reverseVideo(Activity activity, final Handler handler, final ArrayList<String> inputPathList,
                                    final String outPath, int startTime, int endTime, int quality, int longSide,
                                    int shortSide, String tempDir, boolean keepAudio) {
        transcodeIdle = false;
        transcodeAbort = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tools tools = new Tools(activity, -1, null, createTrimEditData(activity, 0, inputPathList, outPath, "",
                        startTime, endTime, 0, 0, 0), "");
                final int[] last = {-1};
                boolean ok = tools.writeOutput(inputPathList, outPath, true, percent -> {
                    if (percent != last[0] && percent < 100) {
                        last[0] = percent;
                        send(handler, percent, false);
                    }
                });
                transcodeIdle = true;
                if (ok) {
                    send(handler, 100, true);
                }
            }
        }).start();
    }

    private static void send(Handler handler, int progress, boolean done) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 5, progress, 100, done));
        }
    }

    public static void nativeAbortTranscoding() {
        transcodeAbort = true;
    }

    // ---- video facts ----

    /**
     * {width, height, rotation, duration ms, 1 if it has sound, the sound's codec (0x15001 mp3, 0x15002 aac,
     * told by the file's type)} of a video or audio file; zeros when it can't be read.
     */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[6];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
            String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            info[5] = "audio/mpeg".equals(type) ? 0x15001 : "audio/mp4".equals(type) || "audio/aac".equals(type) ? 0x15002 : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "video info " + path + ": " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A file the decoders can't take: neither a picture nor a video container they open. */
    public static boolean isUnsupportedFormat(String path) {
        return !isImageFile(path) && !SystemUtility.isSupVideoFormatPont(path);
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0) {
            return true;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".bmp") || lower.endsWith(".gif") || lower.endsWith(".webp");
    }

    /** 0 for a video file, 1 otherwise (audio). */
    public static int getFileType(String path) {
        return SystemUtility.isSupVideoFormatPont(path) ? 0 : 1;
    }

    public static int getMediaType(String path) {
        return getFileType(path);
    }

    /** 1 when the file holds audio the players can open, 0 when not. */
    public static int AudioIsValidOrNot(String path, String tempDir) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** ms snapped to the video's frames (25 fps unless the file says otherwise). */
    public static int alignToFrame(String path, int ms, AlignMode mode) {
        double frameMs = 40.0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int fps = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
            if (fps > 0) {
                frameMs = 1000.0 / fps;
            }
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        double frames = ms / frameMs;
        double snapped = mode == AlignMode.mode_before ? Math.floor(frames)
                : mode == AlignMode.mode_after ? Math.ceil(frames) : Math.rint(frames);
        return (int) Math.round(snapped * frameMs);
    }

    public static int a(String path, int ms, AlignMode mode) {
        return alignToFrame(path, ms, mode);
    }

    /** Font size after the text was scaled by scale. */
    public static float scaleFontSize(float size, float scale) {
        return size * scale;
    }

    // ---- storage ----

    /** Root of storage 1 (the primary external storage) or 2 (the removable card, if any). */
    public static String getStoragePath(int storageType) {
        if (storageType == 2) {
            String sd = getExternalSdCardPath();
            if (sd != null) {
                return sd;
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The removable card's root, or null. */
    public static String getExternalSdCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(":")) {
                if (new File(path).isDirectory()) {
                    return path;
                }
            }
        }
        return null;
    }

    /** Free space of the storage, in KB. */
    public static long getFreeSpaceKb(int storageType) {
        try {
            StatFs stat = new StatFs(getStoragePath(storageType));
            return stat.getAvailableBytes() / 1024;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Size of the storage, in bytes. */
    public static long getTotalStorage(int storageType) {
        try {
            return new StatFs(getStoragePath(storageType)).getTotalBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long c(int storageType) {
        return getFreeSpaceKb(storageType);
    }

    public static long getSdFreeSizeKb(int storageType) {
        return getFreeSpaceKb(storageType);
    }

    public static long getFreeStorage(int storageType) {
        return getFreeSpaceKb(storageType);
    }

    public static long getAvailableSpace(int storageType) {
        return getFreeSpaceKb(storageType);
    }

    public static long getAvailableSize(int storageType) {
        return getFreeSpaceKb(storageType);
    }

    public static long getStorageSize(int storageType) {
        return getTotalStorage(storageType);
    }

    /** Logs the space check of an export (KB free, KB needed, output size, input KB). */
    public static void logSpaceInfo(long freeKb, long needKb, int width, int height, long inputKb) {
        Log.i(TAG, "space free=" + freeKb + "KB need=" + needKb + "KB out=" + width + "x" + height + " in=" + inputKb + "KB");
    }

    public static void a(long freeKb, long needKb, int width, int height, long inputKb) {
        logSpaceInfo(freeKb, needKb, width, height, inputKb);
    }

    // ---- engine set-up: the stand-in has no native state to set up ----

    public static void init() {
    }

    public static void b() {
        init();
    }

    public static void initialize() {
        init();
    }

    public static void prepareVideoInfo() {
        init();
    }

    public static void prepareExport() {
        init();
    }

    public static void resetState() {
        transcodeIdle = true;
        transcodeAbort = false;
    }

    public static void reloadNativeLibs() {
    }

    /** ARM architecture version of the CPU (7 for armeabi-v7a and later, 6 for armeabi). */
    public static int getCpuArmVersion() {
        for (String abi : android.os.Build.SUPPORTED_ABIS) {
            if (abi.startsWith("armeabi-v7") || abi.startsWith("arm64")) {
                return 7;
            }
        }
        return 6;
    }

    // ---- app facts ----

    /** Whether the app runs as a debuggable build: debug logs, tips and dev switches are on. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDebugEnabled(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDevMode(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDebugBuild(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDebugTipEnabled(Context context) {
        return isDebugMode(context);
    }

    /** The developer switches (export mode row, export details) are offered only in debug builds. */
    public static boolean isAllowed(Context context) {
        return isDebugMode(context);
    }

    /** The ad-control test switch is a debug-build feature. */
    public static boolean isAdControlEnabled(Context context) {
        return isDebugMode(context);
    }

    /** The app's version name. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** {width, height} of the screen in pixels. */
    public static float[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels};
    }

    // ---- changelog (assets/changelog/) ----

    /** The changelog for the device's language, or (alternate) the English one. */
    public static String getChangelogPath(Context context, boolean alternate) {
        String lang = alternate ? "en" : Locale.getDefault().getLanguage();
        return "changelog/changelog_" + lang + ".txt";
    }

    /** The asset's text, "" when it is missing. */
    public static String readChangelog(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    /** Entries separated by blank lines: the first line is the title (version), the rest its text. */
    public static ArrayList<AppInfo> parseChangelog(String content) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        if (content == null) {
            return list;
        }
        for (String block : content.trim().split("\\n\\s*\\n")) {
            if (block.trim().isEmpty()) {
                continue;
            }
            int nl = block.indexOf('\n');
            AppInfo info = new AppInfo();
            info.title = (nl < 0 ? block : block.substring(0, nl)).trim();
            info.info = nl < 0 ? "" : block.substring(nl + 1).trim();
            list.add(info);
        }
        return list;
    }
}
