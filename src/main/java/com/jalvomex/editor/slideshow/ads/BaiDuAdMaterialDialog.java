/*
 * Keeps one shared holder for the material reward ad's placement id and its loaded flag. initAds
 * chooses a fallback id from the build flavour, then resolves the id once through getAdId, where a
 * numeric idUnit wins over the fallback. Callers read and write the loaded flag through isLoaded
 * and setIsLoaded.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MathUtil;

public class BaiDuAdMaterialDialog {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static BaiDuAdMaterialDialog sBaiDuAds = new BaiDuAdMaterialDialog();
    private Context mContext;
    private boolean isLoaded = false;
    public static final int ID_NORMAL = 13802;
    public static final int ID_LITE = 13816;

    /**
     * -1 means not yet resolved, and initAds computes an id only while this still holds -1.
     */
    public int mBaiduAdPid = -1;
    public boolean isOnClicked = false;
    private static final String TAG = "MaterialDialog";

    private BaiDuAdMaterialDialog() {
    }

    public static BaiDuAdMaterialDialog getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String idUnit) {
        try {
            Logger.logDebug(TAG, "baidu=" + mBaiduAdPid + "==" + idUnit);
            mContext = context;
            int unit_id = -1;
            if (VideoEditorApplication.isDefaultBuild()
                    || VideoEditorApplication.isLabsBuild()) {
                unit_id = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteBuild()) {
                unit_id = ID_LITE;
            }
            Logger.logInfo("video_show_ad_log", "baidu素材激励广告初始化并加载物料");
            // Example: a first call with idUnit "20001" stores 20001, and a later call with
            // "30002" keeps 20001. If no build flag matched and idUnit is not numeric, -1 is
            // stored again, so the next call tries again.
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
     * Returns crumb as an int when MathUtil.isInteger accepts it, otherwise def. A parse
     * exception, such as for a number too large for int, also yields def.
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
