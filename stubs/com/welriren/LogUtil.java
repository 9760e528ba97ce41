/*
 * Stand-in for the BatMobi SDK's logger (bundled renamed as com.welriren): writes to logcat, shows
 * no toast.
 */
package com.welriren;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static void out(String tag, String message) {
        Log.d(tag, message);
    }

    public static void out(String tag, String message, int level) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, message);
    }

    public static void showToast(Context context, String message) {
    }
}
