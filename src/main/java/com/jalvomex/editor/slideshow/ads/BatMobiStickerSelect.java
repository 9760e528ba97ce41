/*
 * Loads a batch of native ads with 320x200 creatives through MntLib for the sticker list into one
 * shared instance, and hands them out one at a time through getNextNativeAd, which reloads when
 * the batch is used up. Unlike the power ad loader, it preloads no images and has no load listener
 * to notify. An empty batch or a load error hands over to StickerAdHandle.initAd, and loads and
 * clicks are recorded as analytics events.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.StickerAdHandle;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

/**
 * Lazily created single instance without synchronization.
 */
public class BatMobiStickerSelect {
    private Context mContext;
    public static final String ID_LITE = "BATMOBI_STICKER_LITE_ID";
    public static final String ID_NORMAL = "BATMOBI_STICKER_NORMAL_ID";
    private static BatMobiStickerSelect mBatMobiAdMaterialList;
    public MntNative mBatNativeAd;
    private Ad mAd;
    private MntBuild.Builder mBatMobiBuilder;
    public String mBatMobiID = "";
    private static final String TAG = "MaterialStore";
    private boolean isLoaded = false;
    /**
     * Ads left to hand out from the current batch; set to the batch size on each good load.
     */
    private int ad_number = 0;

    public static BatMobiStickerSelect getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiStickerSelect();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(Context mContext, String facebookId) {
        try {
            this.mContext = mContext;
            String id = "";
            if (VideoEditorApplication.isDefaultBuild()) {
                id = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteBuild()) {
                id = ID_LITE;
            }
            Logger.logInfo("video_show_ad_log", "batMobi主编辑Sticker广告初始化并加载物料");
            // Resolved only on the first call; a null or "" facebookId falls back to the build's
            // id, which is "" when the build is neither default nor lite.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(facebookId, id) : mBatMobiID;
            Logger.logDebug(TAG, facebookId + "== BatMobi init = " + mBatMobiID);
            mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object data) {
                    // Non-MntNative data is ignored and leaves the earlier batch and count in
                    // place.
                    if (data == null || !(data instanceof MntNative)) {
                        return;
                    }
                    mBatNativeAd = (MntNative) data;
                    if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                        ad_number = mBatNativeAd.getAds().size();
                        setIsLoaded(true);
                        Logger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                        Logger.logInfo("video_show_ad_log", "batMobi主编辑Sticker广告加载成功");
                        MobclickAgent.onEvent(BatMobiStickerSelect.this.mContext, "ADS_STICKER_LIST_INIT_BATMOBI_SUCCESS", DeviceInfo.getInfo());

                    } else {
                        setIsLoaded(false);
                        Logger.logInfo("video_show_ad_log", "batMobi主编辑Sticker获取的物料为零");
                        Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                        // An empty batch hands over to the sticker ad handler.
                        StickerAdHandle.getInstance().initAd();
                        MobclickAgent.onEvent(BatMobiStickerSelect.this.mContext, "ADS_STICKER_LIST_INIT_BATMOBI_FAILED_ZERO");
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    setIsLoaded(false);
                    Logger.logInfo("video_show_ad_log", "batMobi主编辑Sticker广告加载失败==" + adError.getMsg());
                    Logger.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                    MobclickAgent.onEvent(BatMobiStickerSelect.this.mContext, "ADS_STICKER_LIST_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceInfo.getInfo() + ")");
                    // After a load error, sticker ads are left to the sticker ad handler.
                    StickerAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    Logger.logInfo("video_show_ad_log", "batMobi主编辑Sticker广告点击");
                    // Clicks are only logged and counted; no ad state changes.
                    MobclickAgent.onEvent(BatMobiStickerSelect.this.mContext, "ADS_STICKER_LIST_ONCLICK_BATMOBI", DeviceInfo.getInfo());
                }
            }).setAdsNum(10).setCreatives("320x200");
            // The builder is kept so later reloads in getNextNativeAd reuse the same request.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hands out the loaded ads in order and reloads once they are used up
    public Ad getNextNativeAd() {
        // Each call uses one slot and picks the ad by counting down from the batch size.
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                // With 2 ads, the first call gets index 2-1-1=0 and the second gets index 1, which
                // also starts a reload.
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                return mAd;
            } else {
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // Once the batch is used up, every call returns null and starts another load, if a
            // batch has ever arrived.
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns defaultId when id is null or "", and id otherwise.
     */
    private String getAdId(String id, String defaultId) {
        if (id == null || id.equals("")) {
            return defaultId;
        }
        return id;
    }
}
