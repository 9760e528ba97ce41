package com.jalvomex.editor.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvomex.editor.slideshow.VideoEditorApplication;

/** The community login values kept between runs (user id, names, login type, login id). */
public class VsCommunityKeySharedPreferences {

    private static final String NAME = "vscommunity_key";

    /** The session may not have been given a context yet: the app's context stands in. */
    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : VideoEditorApplication.appContext;
        return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
