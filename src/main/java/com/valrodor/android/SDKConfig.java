/*
 * Keeps one process-wide instance that wraps three SharedPreferences sources from
 * NorvirenProperties: extra settings, AdMob settings and Facebook settings. Callers pass the key
 * constants below to read per-slot unit ids and on/off switches, and each getter returns a default
 * when the key is absent.
 */
package com.valrodor.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.norverex.app.IAdConfig;
import com.norviren.android.NorvirenProperties;

public class SDKConfig {
    private static SDKConfig instance;
    public static SDKConfig getInstance(Context context) {
        // Creates the instance lazily on the first call; later calls ignore their context
        // argument.
        if (instance == null) {
            instance = new SDKConfig(context);
        }
        return instance;
    }

    private SDKConfig(Context context) {
        NorvirenProperties appalyticProperties =   NorvirenProperties.with(context);
        extraPref = appalyticProperties.getExtraPreferences();
        amPref = appalyticProperties.getGADPreferences();
        fbPref = appalyticProperties.getFANPreferences();
    }

    private SharedPreferences extraPref;
    private SharedPreferences amPref;
    private SharedPreferences fbPref;
    /**
     * Each ad slot has a unit-id key and a matching "_live" switch key.
     */
    public static final String NT_SPLASH_TEXT = "nt_splash_text";
    public static final String NT_SPLASH_TEXT_LIVE = "nt_splash_text_live";
    public static final String IT_SPLASH = "it_splash";
    public static final String IT_SPLASH_LIVE = "it_splash_live";

    public static final String IT_HOME_VIDEO_EDIT = "it_home_video_edit";
    public static final String IT_HOME_VIDEO_EDIT_LIVE = "it_home_video_edit_live";

    public String getTypeShow(){
        // Defaults to the TEXT splash type's value when nothing is stored.
        return extraPref.getString("ad_splash_type", IAdConfig.SplashType.TEXT.getValue());
    }

    public boolean isLiveAdMob(String key) {
        // AdMob switches default to true and Facebook switches to false, so a missing setting
        // favours AdMob.
        return isLiveAdMob(key, true);
    }

    public boolean isLiveAdMob(String key, boolean liveAdmob) {
        return amPref.getBoolean(key, liveAdmob);
    }

    public boolean isLiveFAN(String key) {
        return isLiveFAN(key, false);
    }

    public boolean isLiveFAN(String key, boolean liveFAN) {
        return fbPref.getBoolean(key, liveFAN);
    }

    public String getAdMobUnitId(String key) {
        // The empty-string default lets callers detect a missing id with TextUtils.isEmpty.
        return getAdMobUnitId(key, "");
    }

    public String getAdMobUnitId(String key, String advalue) {
        return amPref.getString(key, advalue);
    }

    public String getFANUnitId(String key) {
        return getFANUnitId(key, "");
    }

    public String getFANUnitId(String key, String fanvalue) {
        return fbPref.getString(key, fanvalue);
    }

    public String getPriority() {
        return extraPref.getString("adn_priority", "");
    }

    public String getExtra(String key, String adPriority) {
        return extraPref.getString(key, adPriority);
    }

    public String getExtra(String key) {
        return getExtra(key, "");
    }

    public boolean getExtraLive(String key, boolean def) {
        return extraPref.getBoolean(key, def);
    }

    public boolean getExtraLive(String key) {
        return getExtraLive(key, false);
    }
}
