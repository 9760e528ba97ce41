/*
 * Keeps one shared placement id for the power native ad and tells callers whether that id is the
 * rewarded one. initAds stores the context first, then resolves the id once. A numeric idUnit is
 * used as is; otherwise getdefId picks one of four ids from the build flavour and
 * FeatureGate.canShowAds. isIncebtiveAd compares the stored id with the id getdefId returns when
 * ads may be shown. The listener from setListener and the loaded flag are kept for callers.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.guide.PowerAdLoadListener;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.jalvomex.editor.slideshow.util.MathUtil;

public class BaiDuPowerNativeAd {
    private static BaiDuPowerNativeAd sBaiDuAds = new BaiDuPowerNativeAd();
    private Context mContext;
    private boolean isLoaded = false;
    private int UNIT_ID_MAIN = 137549;
    private int UNIT_ID_LITE = 137547;
    public int mBaiduAdPid = -1;
    public boolean isOnClicked = false;
    private static final String TAG = "PowerAd";
    private PowerAdLoadListener mPowerAdclick;

    private BaiDuPowerNativeAd() {
    }

    public static BaiDuPowerNativeAd getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context context, String idUnit) {
        try {
            int unit_id = 0;
            if (VideoEditorApplication.isDefaultBuild()) {
                unit_id = UNIT_ID_MAIN;
            } else {
                if (VideoEditorApplication.isLiteBuild()) {
                    unit_id = UNIT_ID_LITE;
                }
            }
            // This must be set before getAdId runs, because getdefId passes mContext to
            // FeatureGate.canShowAds.
            mContext = context;
            Logger.logInfo("video_show_ad_log", "baidu=power广告初始化并加载物料");
            // The id is resolved only while it is -1, so the canShowAds check inside getdefId runs
            // on the first call only. A later change of that gate leaves the stored id as it is.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(idUnit) : mBaiduAdPid;
            Logger.logDebug(TAG, "baidu id=" + mBaiduAdPid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The Baidu SDK's request is not part of this app, as in the other Baidu classes. */
    public void loadAd() {
    }

    public void setListener(PowerAdLoadListener powerAdListener) {
        mPowerAdclick = powerAdListener;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean is) {
        isLoaded = is;
    }

    /**
     * Falls back to getdefId both when idUnit is not accepted as an integer and when parsing
     * throws.
     */
    private int getAdId(String idUnit) {
        int id;
        try {
            if (MathUtil.isInteger(idUnit)) {
                id = Integer.valueOf(idUnit);
            } else {
                id = getdefId();
            }
        } catch (Exception e) {
            id = getdefId();
        }
        return id;
    }

    /**
     * A default build gets 137549 when canShowAds is false and 137548 when it is true. Any other
     * build gets 137547 or 137546 the same way.
     */
    private int getdefId() {
        if (VideoEditorApplication.isDefaultBuild()) {
            if (!FeatureGate.canShowAds(mContext)) {
                return 137549;
            } else {
                return 137548;
            }
        } else {
            if (!FeatureGate.canShowAds(mContext)) {
                return 137547;
            } else {
                return 137546;
            }
        }
    }

    /**
     * 是否是激励广告id
     */
    public boolean isIncebtiveAd() {
        // True only when the stored id equals the id that getdefId gives for this build with ads
        // allowed. For example, a default build holding 137549 returns false. A numeric idUnit
        // equal to 137548 on a default build also returns true.
        if (VideoEditorApplication.isDefaultBuild()) {
            if (mBaiduAdPid == 137548) {
                return true;
            } else {
                return false;
            }
        } else {
            if (mBaiduAdPid == 137546) {
                return true;
            } else {
                return false;
            }
        }
    }
}
