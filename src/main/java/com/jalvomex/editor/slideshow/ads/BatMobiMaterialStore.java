/*
 * Loads native ads for the material store and hands them out one at a time from a single lazily
 * created instance. initAds picks an ad unit ID, wraps it in a request builder whose listener
 * records the result, and starts the first load. A successful load sets mBatNativeAd, resets the
 * ad_number countdown and raises isLoaded. getNextNativeAd then consumes that list in order and
 * reissues the same request when it is exhausted. Failed or empty loads clear the flag and defer
 * to MaterialStoreAdHandle.initAd(). getNextNativeAd returns null until initAds has run and its
 * listener has delivered ads.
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
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreAdHandle;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class BatMobiMaterialStore {
    private final static String TAG = "MaterialStore";

    public static final String ID_LITE = "11111_85788";
    public static final String ID_NORMAL = "11112_70100";

    /**
     * Created on the first getInstance() call; every later call returns the same object.
     */
    private static BatMobiMaterialStore mBatMobiAdMaterialList = null;

    private Context mContext;
    /**
     * The first non-empty ID resolved here sticks, so the adId passed to later initAds calls has
     * no effect.
     */
    public String mBatMobiID = "";

    /**
     * Raised only when a load brings back at least one ad; lowered on errors, empty results and
     * whenever a reload is triggered.
     */
    private boolean isLoaded = false;
    private Ad mAd;

    /**
     * Countdown of unused ads in mBatNativeAd, reset to the list size by each successful load.
     */
    private int ad_number = 0;

    public MntNative mBatNativeAd;
    /**
     * Reused by every reload in getNextNativeAd, so the ID and listener chosen in initAds stay in
     * force.
     */
    private MntBuild.Builder mBatMobiBuilder;

    public static BatMobiMaterialStore getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiMaterialStore();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(Context context, String adId) {
        try {
            mContext = context;

            String defaultId = "";
            if (VideoEditorApplication.isLiteBuild()) {
                defaultId = ID_LITE;
            } else if (VideoEditorApplication.isDefaultBuild()) {
                defaultId = ID_NORMAL;
            }

            Logger.logInfo("video_show_ad_log", "batMobi素材商店广告初始化并加载物料");
            // Example: in a default build, a first call with adId null stores ID_NORMAL; any later
            // call keeps ID_NORMAL whatever adId it passes.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adId, defaultId) : mBatMobiID;
            Logger.logDebug(TAG, adId + "== BatMobi init = " + mBatMobiID);

            mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(),
                    new IAdListener() {
                        @Override
                        public void onAdLoadFinish(Object o) {
                            // Anything other than an MntNative result is skipped, and the previous
                            // load state stays as it was.
                            if (o != null && o instanceof MntNative) {
                                mBatNativeAd = (MntNative) o;
                                if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    Logger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                    Logger.logInfo("video_show_ad_log", "batMobi素材商店广告加载成功");
                                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_SUCCESS", DeviceInfo.getInfo());
                                } else {
                                    // Zero ads is handled like an error: the flag is cleared and
                                    // MaterialStoreAdHandle.initAd() is called.
                                    setIsLoaded(false);
                                    Logger.logInfo("video_show_ad_log", "batMobi素材商店获取的物料为零");
                                    Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    MaterialStoreAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError adError) {
                            setIsLoaded(false);
                            Logger.logInfo("video_show_ad_log", "batMobi素材商店广告加载失败==" + adError.getMsg());
                            Logger.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceInfo.getInfo() + ")");
                            MaterialStoreAdHandle.getInstance().initAd();
                        }

                        @Override
                        public void onAdShowed() {

                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {
                            Logger.logInfo("video_show_ad_log", "batMobi素材商店广告点击");
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_ONCLICK_BATMOBI", DeviceInfo.getInfo());
                        }
                    }).setAdsNum(10).setCreatives("320x200");

            // Exceptions thrown while building or loading are printed and swallowed, so no load is
            // in progress afterwards and isLoaded stays as it was.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Ad getNextNativeAd() {
        Ad ad = null;

        // With no ads left, or none loaded yet, no ad is returned and a new load is started when a
        // previous result exists.
        if (ad_number > 0) {
            ad_number--;

            if (mAd != null) {
                mAd = null;
            }

            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                // The index counts forward from the front: with 2 ads, the first call leaves
                // ad_number 1 and reads index 0, the second leaves 0 and reads index 1.
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);

                // The list is now used up: the flag drops and the stored request goes out again,
                // while the ad just taken is still returned.
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }

                ad = mAd;
            } else {
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // mBatNativeAd is non-null only after the listener built in initAds has run, so
            // mBatMobiBuilder exists whenever this call is reached.
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }

        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean b) {
        isLoaded = b;
    }

    private String getAdId(String adId, String defaultId) {
        // The caller's ID wins unless it is null or empty, in which case the build default is
        // used.
        if (adId == null || adId.equals("")) {
            adId = defaultId;
        }
        return adId;
    }
}
