package com.jalvomex.editor.slideshow.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Facts about the device and the installed app: model, OS, CPU, memory, screen, language,
 * versions and ids, plus the video limits that the trim screens check.
 */
public class DeviceInfo {

    /** The longest side of a video that the editor takes. */
    private static final int MAX_VIDEO_SIDE = 4096;
    private static final String PREFS = "device_info";

    private static int screenWidth;
    private static int screenHeight;

    // ---- device ----

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean containsModel(String part) {
        return Build.MODEL != null && part != null
                && Build.MODEL.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** One line naming the device, for reports: model, manufacturer, OS version and sdk. */
    public static String getInfo() {
        return getDeviceModel() + "(" + getManufacturer() + ") " + getOsName() + " "
                + getOsVersion() + "(" + getSdkVersion() + ")";
    }

    public static String getInfo(Context context) {
        return getInfo();
    }

    // ---- cpu and memory ----

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : null;
    }

    /** The ARM architecture version (5, 6, 7 or 8); 0 when it is no ARM cpu. */
    public static int getArmVersion() {
        String abi = getCpuAbi();
        if (abi == null) {
            return 0;
        }
        if (abi.startsWith("arm64")) {
            return 8;
        }
        if (abi.startsWith("armeabi-v7")) {
            return 7;
        }
        if (abi.startsWith("armeabi")) {
            String arch = readCpuInfo("CPU architecture");
            try {
                return arch == null ? 5 : Integer.parseInt(arch.replaceAll("[^0-9].*", ""));
            } catch (NumberFormatException e) {
                return 5;
            }
        }
        return 0;
    }

    /** The cpu's name from /proc/cpuinfo ("Hardware", else "model name"), else the abi. */
    public static String getCpuName() {
        String name = readCpuInfo("Hardware");
        if (name == null) {
            name = readCpuInfo("model name");
        }
        return name != null ? name : getCpuAbi();
    }

    /** The features the cpu reports in /proc/cpuinfo ("Features" or "flags"). */
    public static String getCpuCommand() {
        String features = readCpuInfo("Features");
        return features != null ? features : readCpuInfo("flags");
    }

    private static String readCpuInfo(String key) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // no cpuinfo on this system
        }
        return null;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getMaxCpuFreq() {
        return readCpuFreq("cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readCpuFreq("cpuinfo_min_freq");
    }

    public static String getCurCpuFreq() {
        return readCpuFreq("scaling_cur_freq");
    }

    /** A cpufreq value of cpu0 in kHz, "" when the system does not give it. */
    private static String readCpuFreq(String file) {
        try (BufferedReader r = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + file))) {
            String line = r.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** The memory the system still has free, in bytes. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getTotalMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    /** Free and total space of the external storage, as "free/total" in MB. */
    public static String getStorageInfo(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return (root.getUsableSpace() >> 20) + "/" + (root.getTotalSpace() >> 20);
    }

    // ---- screen ----

    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            initScreenSize(context);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            initScreenSize(context);
        }
        return screenHeight;
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---- language ----

    private static String tag(Locale locale) {
        String country = locale.getCountry();
        return country == null || country.isEmpty() ? locale.getLanguage()
                : locale.getLanguage() + "-" + country;
    }

    /** The app's language and country as "zh-CN", from the context's configuration. */
    public static String getLanguage(Context context) {
        return tag(context.getResources().getConfiguration().locale);
    }

    /** The system's language and country as "zh-CN". */
    public static String getLanguage() {
        return tag(Locale.getDefault());
    }

    /** The system's language alone, "zh". */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    // ---- app ----

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    /** The version code of an installed package, 0 when it is not installed. */
    public static int getPackageVersionCode(Context context, String pkg) {
        PackageInfo info = packageInfo(context, pkg);
        return info == null ? 0 : info.versionCode;
    }

    /** The store channel the build names in its manifest. */
    public static String getChannel(Context context) {
        return FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The phone's device id; "" without the phone-state permission or a phone. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    // ---- exported videos ----

    /** Counts one more exported video. */
    public static void updateVideoCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("video_count", prefs.getInt("video_count", 0) + 1).apply();
    }

    public static int getVideoCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("video_count", 0);
    }

    /**
     * True for a readable, non-empty video file whose longest side the editor takes; a file
     * whose size can't be read passes on its bytes alone.
     */
    public static boolean isSupportVideo(String path) {
        if (path == null || new File(path).length() <= 0) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                return Math.max(Integer.parseInt(w), Integer.parseInt(h)) <= MAX_VIDEO_SIDE;
            }
        } catch (Exception e) {
            // size unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released
            }
        }
        return true;
    }
}
