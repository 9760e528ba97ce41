/*
 * Stand-in for the BatMobi SDK's internal logger (bundled renamed as com.welriren): logs to
 * logcat and reads the stored app key.
 */
package com.welriren.impl;

import android.content.Context;
import android.util.Log;

import com.welriren.AdUtil;

public class SdkLogger {
    public static void log(String message) {
        Log.d("Sdk_Log", message);
    }

    public static String getAppKey(Context context) {
        return AdUtil.getSettingsSharedPreferences(context).getString("mnt_api_param_appkey", null);
    }
}
