/*
 * Gives the app one shared view of the ad settings the SDK stores, keeping only the three
 * SharedPreferences handles and reading every value afresh on each call. Each placement has a pair
 * of methods: an isEnable method reads the placement key with LIVE appended, and a getter reads
 * the unit id stored under the bare key, returning an empty string when none is stored. The splash
 * interstitial appears in both groups under the same key.
 */
package com.norverex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.norviren.android.NorvirenProperties;

/**
 * The remote ad settings, as in valrodor's SDKConfig: unit ids and their "_live" switches from the
 * AdMob (GAD) and Audience Network (FAN) preference groups, the splash type and daily caps from the
 * extra group. AdMob units are live unless switched off, FAN units only when switched on.
 */
public class AppConfig {
    /**
     * Each key names a unit id, and the same key plus LIVE names its switch; for example,
     * "it_splash" holds the id and "it_splash_live" holds the switch.
     */
    public static final String NT_SPLASH_ICON = "nt_splash_icon";
    public static final String NT_SPLASH_TEXT = "nt_splash_text";
    public static final String IT_SPLASH = "it_splash";
    public static final String IT_HOME_COMPRESS = "it_home_compress";
    public static final String IT_HOME_TRIM = "it_home_trim";
    public static final String IT_HOME_MY_STUDIO = "it_home_my_studio";
    public static final String IT_HOME_VIDEO_EDIT = "it_home_video_edit";
    public static final String IT_HOME_SLIDE = "it_home_slide";
    private static final String LIVE = "_live";

    /**
     * Made on the first getInstance call and kept for the process, so the context passed on that
     * first call decides which properties are read.
     */
    private static AppConfig instance;
    private final SharedPreferences extraPref;
    private final SharedPreferences amPref;
    private final SharedPreferences fbPref;

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * The three preference groups are fetched once here, and later getInstance calls reuse them.
     */
    private AppConfig(Context context) {
        NorvirenProperties properties = NorvirenProperties.with(context);
        extraPref = properties.getExtraPreferences();
        amPref = properties.getGADPreferences();
        fbPref = properties.getFANPreferences();
    }

    public String getTypeShow() {
        // IAdConfig.SplashType.getType maps any stored value it doesn't know to TEXT, and a
        // missing setting gives "text" here, so both cases end up as TEXT.
        return extraPref.getString("ad_splash_type", IAdConfig.SplashType.TEXT.getValue());
    }

    public int getMaxShowOfDayAdmob() {
        // 99 is returned when no cap is stored.
        return extraPref.getInt("max_show_of_day_admob", 99);
    }

    public int getMaxShowOfDayFan() {
        return extraPref.getInt("max_show_of_day_fan", 99);
    }

    private boolean isLiveAdMob(String key) {
        // For example, the key "it_home_slide" reads the switch "it_home_slide_live".
        return amPref.getBoolean(key + LIVE, true);
    }

    private boolean isLiveFan(String key) {
        return fbPref.getBoolean(key + LIVE, false);
    }

    public boolean isEnableSplashIconId() {
        return isLiveFan(NT_SPLASH_ICON);
    }

    public String getSplashIconId() {
        // An empty result means no unit id is stored; AdmobInterManager.preload loads nothing for
        // an empty id.
        return fbPref.getString(NT_SPLASH_ICON, "");
    }

    public boolean isEnableSplashTextId() {
        return isLiveFan(NT_SPLASH_TEXT);
    }

    public String getSplashTextId() {
        return fbPref.getString(NT_SPLASH_TEXT, "");
    }

    public boolean isEnableAMSplashInterId() {
        return isLiveAdMob(IT_SPLASH);
    }

    public String getAMSplashInterId() {
        return amPref.getString(IT_SPLASH, "");
    }

    public boolean isEnableFBSplashInterId() {
        return isLiveFan(IT_SPLASH);
    }

    public String getFBSplashInterId() {
        return fbPref.getString(IT_SPLASH, "");
    }

    public boolean isEnableAMItCompress() {
        return isLiveAdMob(IT_HOME_COMPRESS);
    }

    public String getAMItCompress() {
        return amPref.getString(IT_HOME_COMPRESS, "");
    }

    public boolean isEnableFBItTrim() {
        return isLiveFan(IT_HOME_TRIM);
    }

    public String getAMItTrim() {
        return amPref.getString(IT_HOME_TRIM, "");
    }

    public boolean isEnableAMItMyStudio() {
        return isLiveAdMob(IT_HOME_MY_STUDIO);
    }

    public String getAMItMyStudio() {
        return amPref.getString(IT_HOME_MY_STUDIO, "");
    }

    public boolean isEnableAMItEdit() {
        return isLiveAdMob(IT_HOME_VIDEO_EDIT);
    }

    public String getAMItEdit() {
        return amPref.getString(IT_HOME_VIDEO_EDIT, "");
    }

    public boolean isEnableAMItSlide() {
        return isLiveAdMob(IT_HOME_SLIDE);
    }

    public String getAMItSlide() {
        return amPref.getString(IT_HOME_SLIDE, "");
    }
}
