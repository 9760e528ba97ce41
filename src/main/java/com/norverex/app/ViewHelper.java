package com.norverex.app;

import android.content.Context;
import android.util.Log;

/**
 * Looks the splash and ad views up by name, since this code ships without an R of its own.
 */
public class ViewHelper {
    private static final String TAG = "norverex";

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
