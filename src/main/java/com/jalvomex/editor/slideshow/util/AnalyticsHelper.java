package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.tool.Logger;

import org.json.JSONObject;

/**
 * The app's event log for the analytics service. The service is not part of this build, so an
 * event goes to the debug log only and is recorded nowhere.
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    public static void logEventWithParams(String event, JSONObject params) {
        Logger.logDebug(TAG, event + " " + (params == null ? "{}" : params.toString()));
    }

    public static void onResume() {
        Logger.logDebug(TAG, "session resumed");
    }

    public static void onPause() {
        Logger.logDebug(TAG, "session paused");
    }
}
