/*
 * Singleton that loads an ad for the power placement through the com.arrkii.nativesdk classes and
 * reports results to analytics, a PowerAdLoadListener and PowerAdHandle. initAds fixes UNIT_ID
 * once, using the passed id or else a default chosen by build and FeatureGate, and then starts a
 * load. On success the campaign is stored, isLoaded is set and the listener is called. On failure
 * isLoaded is cleared and PowerAdHandle.initAd is called. getNextNativeAd walks mCampaignList
 * while ad_number counts down and reloads when it runs out. isIncebtiveAd picks the analytics
 * event names from the id in UNIT_ID.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.arrkii.nativesdk.a_2;
import com.arrkii.nativesdk.b_2;
import com.arrkii.nativesdk.d_2;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.PowerAdHandle;
import com.jalvomex.editor.slideshow.guide.PowerAdLoadListener;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FeatureGate;

import java.util.List;

public class AppSntAdPower {
    private static final String TAG = "PowerAd";
    private b_2 mCampaign;
    private static AppSntAdPower mAppSntAdPower;
    public List<b_2> mCampaignList;
    private Context mContext;
    /**
     * Notified after a successful load, so setListener must be called before initAds for the
     * callback to reach it.
     */
    private PowerAdLoadListener mPowerAdClickImp;
    private boolean isLoaded = false;
    private String UNIT_ID_MAIN = "389";// 主版adId
    private String UNIT_ID_LITE = "388";// Lite版adId
    public String UNIT_ID = "";// 广告的ID
    /**
     * Count of list entries still to hand out. getNextNativeAd decrements it, and this class never
     * raises it.
     */
    private int ad_number = 0;

    private AppSntAdPower() {
    }

    public static AppSntAdPower getInstance() {
        if (mAppSntAdPower == null) {
            mAppSntAdPower = new AppSntAdPower();
        }
        return mAppSntAdPower;
    }

    public void setListener(PowerAdLoadListener impression) {
        mPowerAdClickImp = impression;
    }


    public void initAds(Context context, String ad_id) {
        mContext = context;
        if (VideoEditorApplication.isDefaultBuild()) {
            String unitId = UNIT_ID_MAIN;
        } else if (VideoEditorApplication.isLiteBuild()) {
            String unitId = UNIT_ID_LITE;
        }
        Logger.logDebug(TAG, "appsnt_init");
        // UNIT_ID is resolved only on the first call. Later calls, including the reloads from
        // getNextNativeAd, keep it and ignore their ad_id argument.
        if (UNIT_ID.equals("")) {
            UNIT_ID = getAdId(ad_id);
        }
        d_2.a(context, "YOUR_APP_ID", UNIT_ID, null);
        d_2.a(context).a("YOUR_APP_ID", UNIT_ID, null, new a_2() {
            @Override
            public void onPreLoadFinish(b_2 campaign) {
                Logger.logInfo("video_show_ad_log", "appsnt=power广告加载成功");
                Logger.logDebug(TAG, "appsnt=power=成功" + DeviceInfo.getDeviceModel() + "="
                        + DeviceInfo.getInfo(context));
                mCampaign = campaign;
                setIsLoaded(true);
                // The event name depends on isIncebtiveAd, which compares the UNIT_ID resolved
                // above.
                if (AppSntAdPower.getInstance().isIncebtiveAd()) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_APPSNT", DeviceInfo.getDeviceModel());
                } else {
                    MobclickAgent.onEvent(context, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_APPSNT", DeviceInfo.getDeviceModel());
                }
                if (mPowerAdClickImp != null) {
                    Logger.logDebug(TAG, "appsnt=power广告加载成功回调");
                    mPowerAdClickImp.onFinish();
                }
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                Logger.logInfo("video_show_ad_log", "appsnt=power广告加载失败");
                Logger.logDebug(TAG, "appsnt_failed=" + DeviceInfo.getDeviceModel() + "=" + errorMessage);
                if (AppSntAdPower.getInstance().isIncebtiveAd()) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_APPSNT", DeviceInfo.getDeviceModel() + "=" + errorMessage);
                } else {
                    MobclickAgent.onEvent(context, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_APPSNT", DeviceInfo.getDeviceModel() + "=" + errorMessage);
                }
                //设置广告加载状态为加载失败
                setIsLoaded(false);

                // Control returns to PowerAdHandle only after isLoaded has been cleared.
                PowerAdHandle.getInstance().initAd();
            }

            public void onLoadFinish(List<b_2> campaignList) {
            }
        });
    }

    /**
     * Decrements ad_number and returns the entry at index size - ad_number - 1. With a list of 3
     * and ad_number 3, successive calls return indices 0, 1 and 2, and the third call also clears
     * isLoaded and reloads. When ad_number is 0 or the list is empty, it returns null and reloads
     * only if mCampaignList is non-null.
     */
    public b_2 getNextNativeAd() {
        b_2 nativeAd = null;
        if (ad_number > 0) {
            ad_number--;
            if (mCampaign != null) {
                // mCampaign is cleared first, so getCampaign returns null afterwards unless a list
                // entry replaces it.
                mCampaign = null;
            }
            if (mCampaignList != null && mCampaignList.size() > 0) {
                mCampaign = mCampaignList.get(mCampaignList.size() - ad_number - 1);
                if (ad_number == 0) {
                    //设置广告加载状态为加载失败
                    setIsLoaded(false);
                    if (mCampaignList != null) {
                        initAds(mContext, UNIT_ID);
                    }
                }
                nativeAd = mCampaign;
            } else if (mCampaignList != null) {
                //设置广告加载状态为加载失败
                setIsLoaded(false);
                initAds(mContext, UNIT_ID);
            }
        } else if (mCampaignList != null) {
            //设置广告加载状态为加载失败
            setIsLoaded(false);
            initAds(mContext, UNIT_ID);
        }

        return nativeAd;
    }

    public b_2 getCampaign() {
        return mCampaign;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String ad_id) {
        // 未传入adId时使用默认值
        String ad_id_is = ad_id;
        // A null or empty ad_id falls back to the build default.
        if (ad_id == null || ad_id.equals("")) {
            ad_id_is = getdefId();
        }
        return ad_id_is;
    }

    /**
     * Reads mContext, which initAds sets before calling getAdId. Every non-default build, labs
     * included, takes the second branch.
     */
    private String getdefId() {
        // 初始化广告版本
        String UNIT_ID = "";
        if (VideoEditorApplication.isDefaultBuild()) {
            // 主版
            if (FeatureGate.canShowAds(mContext)) {
                UNIT_ID = "387";
            } else {
                UNIT_ID = "389";
            }
        } else {
            // LITE版
            if (FeatureGate.canShowAds(mContext)) {
                UNIT_ID = "386";
            } else {
                UNIT_ID = "388";
            }
        }
        return UNIT_ID;
    }

    /**
     * 是否为激励广告
     *
     * @return
     */
    public boolean isIncebtiveAd() {
        // The initial true is always overwritten. The result is true only when UNIT_ID equals the
        // id getdefId picks under FeatureGate.canShowAds for the current build, so it is false
        // before initAds runs, while UNIT_ID is "".
        boolean flag = true;

        if (VideoEditorApplication.isDefaultBuild()) {
            if (UNIT_ID.equals("387")) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (UNIT_ID.equals("386")) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }
}
