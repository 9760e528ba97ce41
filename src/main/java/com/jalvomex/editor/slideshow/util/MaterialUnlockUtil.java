/*
 * Checks a stored unlock counter against a stored interval in UserInfoPrefs. When they match, it
 * logs an analytics event with the tag, resets the counter to 0 and the interval to 5, records the
 * current time and returns true. Otherwise nothing changes and it returns false; the counter is
 * never incremented here.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;

public class MaterialUnlockUtil {


    public static boolean unlockMaterial(Context context, String tag) {
        boolean isNeedLoadAd = false;
        int updateTimes = UserInfoPrefs.getMaterialProUnlockNum(context);
        int interval = UserInfoPrefs.getMaterialProUnlockInterval(context);
        if (updateTimes == interval) {
            MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_MATERIAL_SUCCESS", tag);
            isNeedLoadAd = true;
            UserInfoPrefs.setMaterialProUnlockNum(context, 0);
            UserInfoPrefs.setMaterialProUnlockInterval(context, 5);
            UserInfoPrefs.setMaterialProUnlockTime(context, System.currentTimeMillis());
        }
        return isNeedLoadAd;
    }
}
