/*
 * Entry point for ad setup. When ads are enabled and the build is not the Chinese version, it
 * checks the device language. For any language other than "zh-CN" it requests the global ad
 * configuration through AdTrafficControl; for "zh-CN" it only sets materialProStatus to 0.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.os.Handler;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class AdsInitUtil {

    // 是否初始化了
    public static Boolean is_ads_init = false;

    // normal
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;
    // labs
    public static final int PLACEMENT_ID_VERSION_LABS = 2;
    // lite
    public static final int PLACEMENT_ID_VERSION_LITE = 3;

    public static int placement_id_version = PLACEMENT_ID_VERSION_NORMAL;

    /**
     * 初始化广告
     */
    public static void initAllAds(Context context, Handler handler) {
        // Both flags must pass. Otherwise nothing here runs, and materialProStatus is left
        // unchanged as well.
        if (!VideoEditorApplication.adsDisabled && !VideoEditorApplication.isChineseVersion()) {
            // 1 先获取广告渠道
            // 2 fb广告的初始化

            String currentLanguage = DeviceInfo.getLanguage(context);
            // The comparison is exact, so a value such as "zh-TW" takes the request path.
            if (!currentLanguage.equals("zh-CN")) {
                AdTrafficControl.getInstace().getShuffleAdType(context, handler);
                initFacebookAd(context, handler);
            }

            // 中国区时pro素材状态设为0
            if (currentLanguage.equals("zh-CN")) {
                VideoEditorApplication.materialProStatus = 0;
            }
        }
    }

    /**
     * fb广告的初始化
     */
    private static void initFacebookAd(final Context context, Handler handler) {
    }

}
