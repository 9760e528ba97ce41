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

    /** Ads are switched off for this run. */
    public static boolean adsDisabled;
    /** Reward of the incentive ad now on offer: "REMOVE_WATER" (watermark), else pro materials. */
    public static String adMode = "";
    /** From the shuffle config: 0 enables the pro-material incentive ads. */
    public static int materialProStatus = 1;
    /** From the shuffle config: 0 shows featured apps. */
    public static int appFeaturedStatus = 1;
    /** The pro-material incentive ad was opened from the material window (not the material page). */
    public static boolean materialWindowFlag;
    /** An incentive ad was clicked and its app install is awaited. */
    public static boolean appInstallPending;
    /** The awaited install removes the watermark (editor) ... */
    public static boolean removeWaterPending;
    /** ... or unlocks the export quality (share dialog). */
    public static boolean shareAppPending;
    public static boolean isAdClicked;
    public static boolean incentiveAdClicked;
    public static boolean incentiveFromMaterialDialog;
    public static boolean isEditorActivityAd;
    public static boolean isExportQualityAd;

    /** Ads run on this device: not in simplified Chinese (the ad networks don't serve it). */
    public static boolean isAdSupported() {
        Locale locale = appContext.getResources().getConfiguration().locale;
        return !("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry()));
    }

    /** The hourly analytics check of the badge services runs (analytics are a stand-in here). */
    public static boolean isUmengReportEnabled() {
        return false;
    }

    /** The badge services' screen receiver (local statistics) stays off. */
    public static boolean isLocalStatisDisabled() {
        return false;
    }

    // ---- members of the helpers part ----

    // ---- members of the start and home part ----

    // ---- members of the editor part ----

    // ---- members of the tools, export and share part ----

    // ---- members of the material store part ----
}
