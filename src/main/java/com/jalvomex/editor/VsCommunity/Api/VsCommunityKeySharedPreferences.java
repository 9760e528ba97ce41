package com.jalvomex.editor.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

/** The community login values kept between runs (user id, names, login type, login id). */
public class VsCommunityKeySharedPreferences {

    private static final String NAME = "vscommunity_key";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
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
