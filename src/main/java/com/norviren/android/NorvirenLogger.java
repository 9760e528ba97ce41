package com.norviren.android;

import android.util.Log;

import com.androidnetworking.error.ANError;

/**
 * The SDK's logger, writing to logcat. mode, controlFlag and flagCount are the SDK's own switches
 * read by its tasks and utilities.
 */
public final class NorvirenLogger {
    private static final String TAG = "Norviren";
    public static int mode;
    public static int controlFlag;
    public static int flagCount;

    private NorvirenLogger() {
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void printANError(ANError error) {
        Log.e(TAG, "request failed: " + error.getErrorCode() + " " + error.getErrorDetail(), error);
    }
}
