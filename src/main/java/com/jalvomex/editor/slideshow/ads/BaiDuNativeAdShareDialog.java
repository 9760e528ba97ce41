/*
 * Keeps one shared holder for the share-dialog native ad's placement id and its loaded flag.
 * initAds picks a per-build default, then resolves the id once through getAdId, where a numeric
 * idUnit overrides that default.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MathUtil;

public class BaiDuNativeAdShareDialog {
    private static BaiDuNativeAdShareDialog sBaiDuAds = new BaiDuNativeAdShareDialog();
    private Context mContext;
    private boolean isLoaded = false;
    private int UNIT_ID_MAIN = 11446;
    private int UNIT_ID_LITE = 11448;
    public int mBaiduAdPid = -1;
    public boolean isErrorBaidu = false;
    public boolean isOnClicked = false;
    private static final String TAG = "ShareDialog";

    private BaiDuNativeAdShareDialog() {
    }

    public static BaiDuNativeAdShareDialog getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String idUnit) {
        try {
            // Stays 0 for any build that is neither default nor lite.
            int unit_id = 0;
            if (VideoEditorApplication.isDefaultBuild()) {
                unit_id = UNIT_ID_MAIN;
            } else {
                if (VideoEditorApplication.isLiteBuild()) {
                    unit_id = UNIT_ID_LITE;
                }
            }
            mContext = context;
            // 开始加载广告
            Logger.logInfo("video_show_ad_log", "baidu去水印激励广告初始化并加载物料");
            // The id is resolved only while it is -1. Here the fallback is 0 or a fixed id rather
            // than -1, so the first result is normally kept for all later calls. For example, a
            // first result of 0 stays 0 even if a later idUnit is numeric.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(idUnit, unit_id) : mBaiduAdPid;
            Logger.logDebug(TAG, "baidu id=" + mBaiduAdPid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean is) {
        isLoaded = is;
    }


    /**
     * Parses crumb when MathUtil.isInteger accepts it; a rejected value or a parse exception gives
     * def.
     */
    private int getAdId(String crumb, int def) {
        int id = def;
        try {
            if (MathUtil.isInteger(crumb)) {
                id = Integer.valueOf(crumb);
            }
        } catch (Exception e) {
            id = def;
        }
        return id;
    }
}
