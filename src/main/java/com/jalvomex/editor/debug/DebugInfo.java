package com.jalvomex.editor.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The debug mode: on for a debuggable build or when the debug flag file exists in the app's
 * folder. In debug mode the app's log is written to a file that can be zipped for a report.
 */
public class DebugInfo {

    private static final String FLAG_FILE = "debug.flag";
    private static LogcatHelper logcatHelper;

    public static boolean isDebugEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return new File(FileUtil.getBaseDir(), FLAG_FILE).exists();
    }

    public static String getLogPath(Context context) {
        return getLogDir() + "log.txt";
    }

    public static String getLogZipPath(Context context) {
        return getLogDir() + "log.zip";
    }

    private static String getLogDir() {
        String dir = FileUtil.getBaseDir() + File.separator + "log" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    /** Deletes the log files written so far. */
    public static void clearLogs() {
        File[] files = new File(getLogDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** The device facts a crash report starts with. */
    public static String getCrashHeader(Context context) {
        return "device:" + DeviceInfo.getInfo() + "\nappVersion:" + DeviceInfo.getAppVersion(context)
                + "\ncpu:" + DeviceInfo.getCpuName() + "\nabi:" + DeviceInfo.getCpuAbi();
    }

    public static String getInfo(Context context) {
        return "\ndebug:" + isDebugEnabled(context) + "\nlog:" + getLogPath(context);
    }

    /** No licence is held by this build: the check refuses. */
    public static boolean isLicensed(Context context) {
        return false;
    }

    /** True when the folder holds files to zip. */
    public static boolean isLogZipReady(String folder) {
        File[] files = folder == null ? null : new File(folder).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Sends a zipped log with the export progress at the crash to the zone API's report host (under
     * ConfigServer's base URL) on a worker thread. Once the server took it the handler gets message 8
     * with the log's path, so that the caller deletes it; otherwise the log stays for a later try.
     */
    public static void uploadLog(final Handler handler, final String logPath, final String exportProgress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(logPath);
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("progress", exportProgress == null ? "" : exportProgress)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/zip"), file))
                        .build();
                Request request = new Request.Builder().url(ConfigServer.getZoneUrl(true) + "/logClient/uploadLog.htm")
                        .post(body).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful() && handler != null) {
                        handler.sendMessage(handler.obtainMessage(8, logPath));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static synchronized LogcatHelper getLogcatHelper(Context context) {
        if (logcatHelper == null) {
            logcatHelper = new LogcatHelper(getLogPath(context));
        }
        return logcatHelper;
    }

    /** Writes the process's logcat to the log file while started. */
    public static class LogcatHelper {
        private final String path;
        private Process process;

        LogcatHelper(String path) {
            this.path = path;
        }

        public synchronized void startLogcat() {
            if (process != null) {
                return;
            }
            try {
                process = new ProcessBuilder("logcat", "-f", path).redirectErrorStream(true).start();
            } catch (Exception e) {
                process = null;
            }
        }

        public synchronized void stopLogcat() {
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
    }
}
