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

    // ---- members of the material store part ----
}
