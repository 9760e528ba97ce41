/*
 * Builds the label shown for an ad. Outside debug mode with UserInfoPrefs.isAdUrl set, it returns
 * the ad's own title; otherwise it returns a "platform==name" string.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.xvideostudio.videoeditor.activity.Tools;

public class AdUtil {

    private static final boolean isShowAdName = false;

    /**
     * 显示广告渠道配置
     */
    public static String showAdNametitle(Context context, String title, String adPlatform, String adName) {
        // In that case a null or empty title becomes "".
        if (!Tools.isDebugMode(context) && UserInfoPrefs.isAdUrl(context)) {
            if (title != null && !title.equals("")) {
                return title;
            }
            return "";
        }
        String retVale = "";
        retVale = adPlatform + "==";
        if (adPlatform.equals("facebook")) {
            // For "facebook" only the text after the last underscore is kept, so "x_y_123" gives
            // "facebook==123". With no underscore, lastIndexOf returns -1 and the whole name is
            // kept.
            String adkey = adName.substring(adName.lastIndexOf("_") + 1, adName.length());
            retVale += adkey;
        } else {
            retVale += adName;
        }
        return retVale;
    }
}
