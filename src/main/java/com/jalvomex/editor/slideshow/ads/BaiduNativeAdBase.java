package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MathUtil;

/**
 * One Baidu (DU) native placement, like the other Baidu classes: it keeps the unit id that the
 * shuffle config gives. The Baidu SDK's load is not part of this app, so the placement never
 * fills (isLoaded stays false).
 */
public abstract class BaiduNativeAdBase {
    public int mBaiduAdPid = -1;
    public boolean isOnClicked = false;
    private boolean isLoaded = false;

    public void initAds(Context context, String idUnit) {
        // Resolved only while still -1, as in BaiDuAdMaterialDialog.
        if (mBaiduAdPid == -1 && idUnit != null && MathUtil.isInteger(idUnit)) {
            try {
                mBaiduAdPid = Integer.valueOf(idUnit);
            } catch (NumberFormatException e) {
                mBaiduAdPid = -1;
            }
        }
        Logger.logDebug(getClass().getSimpleName(), "baidu id=" + mBaiduAdPid);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
