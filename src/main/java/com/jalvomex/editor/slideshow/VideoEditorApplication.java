package com.jalvomex.editor.slideshow;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The application that the manifest names: keeps the process-wide values that the screens read
 * (screen size, version, language, package) and the app's instance.
 */
public class VideoEditorApplication extends Application {

    public static VideoEditorApplication instance;
    public static Context appContext;

    public static int screenWidth;
    public static int screenHeight;
    public static String versionName = "";
    public static int versionCode;
    public static String packageName = "";
    public static String language = "";

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        getScreenWidth(this, true);
    }

    /** Reads the display size into screenWidth/screenHeight; returns the width. */
    public static int getScreenWidth(Context context, boolean refresh) {
        if (refresh || screenWidth == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenWidth;
    }

    // ---- members of the data-model part ----

    // ---- members of the engine part ----

    // ---- members of the SDK part ----

    // ---- members of the helpers part ----

    // ---- members of the start and home part ----

    // ---- members of the editor part ----

    // ---- members of the tools, export and share part ----
    /** Store link prefix that the share screens append "apps/details?id=..." to. */
    public static String playStoreUrlPrefix = "https://play.google.com/store/";
    /** This app's own store page. */
    public static String playStoreWebUrl = playStoreUrlPrefix + "apps/details?id=com.jalvomex.editor.slideshow";
    /** True while exports go to the second storage volume (the SD card) instead of the primary one. */
    private static boolean secondStorageUsed;
    /** True when the device has a second storage volume; set by refreshStoragePath(). */
    public static boolean hasSecondSdCard;
    /** Set by the export screens when they start or finish an export (0 = idle). */
    public static int exportState;
    public static int exportResultCode;
    /** Non-zero once the app is exiting: screens opened after that close at once. */
    public static int exitFlag;
    /** Set to 1 when the share screen exported without asking (quick export). */
    public static int directExportFlag;
    public static int shareFlag;
    public static int shareStartMode;
    /** Set by a screen that opens the share page without the WeChat-moments offer. */
    public static boolean skipWeixinCircle;
    /** When true the share screen picks the export quality itself instead of asking. */
    public static boolean randomExportQuality;
    /** Automated test run: the share screen saves to My Studio on its own. */
    public static boolean isAutoTest;
    public static int sharePageShownCount;

    public static boolean isSecondStorageUsed() {
        return secondStorageUsed;
    }

    public static void setSecondStorageUsed(boolean used) {
        secondStorageUsed = used;
    }

    /** Looks again at the mounted volumes, after the export storage was switched. */
    public void refreshStoragePath() {
        java.io.File[] dirs = getExternalFilesDirs(null);
        hasSecondSdCard = dirs != null && dirs.length > 1 && dirs[1] != null;
        if (!hasSecondSdCard) {
            secondStorageUsed = false;
        }
    }

    /** Leaves a screen that an outside app or a failed check brought up. */
    public static void exitActivity(android.app.Activity activity) {
        activity.finish();
    }

    /** Back to the home screen, closing the screens above it. */
    public static void goHome(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.jalvomex.editor.slideshow.activity.MainActivity");
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void onSharePageShown() {
        sharePageShownCount++;
    }

    /** 1080p export is offered on devices with at least four cores. */
    public static boolean isHighPerformanceDevice() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    // ---- members of the material store part ----
}
