/*
 * Stand-in for the BatMobi SDK's preference helpers (bundled renamed as com.welriren).
 */
package com.welriren;

import android.content.Context;
import android.content.SharedPreferences;

public class AdUtil {
    public static SharedPreferences getSharedPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettingsSharedPreferences(Context context) {
        return getSharedPreferences("sharedpreferences_mnt_settings", context);
    }
}
