/*
 * Loads a batch of up to ten native ads with 320x200 creatives from the ad SDK, preloads each ad's
 * icon and then its large image, and hands the ads out one at a time through one shared instance.
 * initAds must run first: it picks the placement id, keeps the request builder and registers the
 * listener that stores results, sends analytics events and, on an empty or failed load, asks
 * IncentiveAdHandle to set up the next ad channel. getNextNativeAd walks the batch with a
 * countdown and requests a new batch when it runs out. A click records the ad's package name and,
 * below API 23, starts AdsService.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.IncentiveAdHandle;
import com.jalvomex.editor.slideshow.service.AdsService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

public class BatMobiNativeAdShareDialog {
    private MntBuild.Builder mBatMobiBuilder;
    public MntNative mBatNativeAd;
    /**
     * Holds the one shared instance; getInstance creates it on first use.
     */
    private static BatMobiNativeAdShareDialog mBatMobiAdMaterialList;
    private static final String TAG = "ShareDialog";
    /**
     * Set true only when a load returns at least one ad; cleared on errors, on empty loads, and
     * when getNextNativeAd uses up the batch or finds none.
     */
    private boolean isLoaded = false;
    /**
     * Count of loaded ads not yet handed out, reset to the batch size on each successful load and
     * counted down by getNextNativeAd.
     */
    private int ad_number = 0;

    /**
     * 正式版的batmobi的id
     */
    public static final String ID_NORMAL = "11112_19193";
    /**
     * 轻简版的batmobi的id
     */
    public static final String ID_LITE = "11111_79371";

    /**
     * Empty until the first initAds; after that later calls keep this id and ignore a new
     * buyProId.
     */
    public String mBatMobiID = "";
    /**
     * The ad most recently handed out by getNextNativeAd; the click handler reads its package
     * name.
     */
    private Ad mAd;
    private Context mContext;
    /**
     * Set on click and never cleared here, so it stays true for the life of the instance.
     */
    public boolean isOnClicked = false;

    public static BatMobiNativeAdShareDialog getInstance() {
        if (null == mBatMobiAdMaterialList) {
            mBatMobiAdMaterialList = new BatMobiNativeAdShareDialog();
        }
        return mBatMobiAdMaterialList;
    }

    /**
     * 提前请求batmobi的广告物料
     */
    public void initAds(final Context context, String buyProId) {
        try {
            this.mContext = context;
            String defaultId = "";
            if (VideoEditorApplication.isDefaultBuild()) {
                defaultId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteBuild()) {
                defaultId = ID_LITE;
            }
            Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告初始化并加载物料");
            // The id is only resolved once. On a default build with buyProId null or empty it
            // becomes ID_NORMAL; with buyProId "abc" it becomes "abc" on any build.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(buyProId, defaultId) : mBatMobiID;
            Logger.logDebug(TAG, buyProId + "== BatMobi init = " + mBatMobiID);
            // The builder is kept so getNextNativeAd can rebuild and reload with the same id,
            // listener, count and creative size.
            mBatMobiBuilder = new MntBuild.Builder(context, mBatMobiID + "",
                    MntAdType.NATIVE.getType(), new IAdListener() {

                @Override
                public void onAdLoadFinish(Object obj) {
                    // A null result or one of another type is ignored, with no change to isLoaded
                    // and no fallback to the next channel.
                    if (obj != null && obj instanceof MntNative) {
                        mBatNativeAd = (MntNative) obj;
                        if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                            // Resetting the count to the batch size makes getNextNativeAd start
                            // again from the first ad of the new batch.
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            Logger.logDebug(TAG, "BatMobi onAdLoadFinish:"
                                    + mBatNativeAd.getAds().size());
                            Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告加载成功");
                            MobclickAgent.onEvent(mContext,
                                    "ADS_INCENTIVE_SHARE_INIT_BATMOBI_SUCCESS", DeviceInfo.getInfo());

                            if (Tools.isDebugMode(mContext)) {
                                EdToastUtil.showToast("开始预加载购买去水印pro batmobi激励广告的图片");
                            }
                            // For each ad the icon is requested first, and whether it completes,
                            // fails or is cancelled, the 320x200 image is requested next, so an
                            // ad's two images are fetched one after the other.
                            for (int i = 0; i < mBatNativeAd.getAds().size(); i++) {
                                // The large-image URL is captured before the icon request so the
                                // icon callbacks can chain to it.
                                final String imageUrl = mBatNativeAd
                                        .getAds()
                                        .get(i)
                                        .getCreatives(
                                                "320x200").get(0);
                                VideoEditorApplication.getInstance().loadImage(mBatNativeAd.getAds().get(i).getIcon(), null, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载开始");
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载结束");
                                        loadImage(imageUrl);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载成功");
                                        loadImage(imageUrl);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载取消");
                                        loadImage(imageUrl);
                                    }
                                });
                            }
                        } else {
                            setIsLoaded(false);
                            Logger.logInfo("video_show_ad_log", "batMobi去水印激励获取的物料为零");
                            Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                            //初始化下一个广告渠道
                            IncentiveAdHandle.getInstance().initAd();
                            MobclickAgent.onEvent(mContext,
                                    "ADS_INCENTIVE_SHARE_INIT_BATMOBI_FAILED_ZERO");
                        }
                    }
                }

                @Override
                public void onAdError(AdError arg0) {
                    // Same outcome as an empty load: the flag is cleared, the error message and
                    // device info are reported, and the next channel is set up.
                    setIsLoaded(false);
                    Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告加载失败==" + arg0.getMsg());
                    Logger.logDebug(TAG, "BatMobi onAdError:" + arg0.getMsg());
                    MobclickAgent.onEvent(mContext,
                            "ADS_INCENTIVE_SHARE_INIT_BATMOBI_FAILED", arg0.getMsg() + "=(" + DeviceInfo.getInfo() + ")");
                    //初始化下一个广告渠道
                    IncentiveAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告点击");
                    isOnClicked = true;
                    VideoEditorApplication.isAdClicked = true;
                    //如果是在EditorActivity点击去水印按钮时
                    if (VideoEditorApplication.isEditorActivityAd) {
                        VideoEditorApplication.isEditorActivityAd = false;
                        MobclickAgent.onEvent(mContext,
                                "INCENTIVE_AD_SHARE_CLICK_BATMOBI_IN_EDITORACTIVITY", DeviceInfo.getInfo());
                    }
                    //如果是在导出高画质保存的时候点击激励广告时
                    else if (VideoEditorApplication.isExportQualityAd) {
                        VideoEditorApplication.isExportQualityAd = false;
                        MobclickAgent.onEvent(mContext,
                                "INCENTIVE_AD_SHARE_CLICK_BATMOBI_IN_EXPORT_QUALITY_DIALOG", DeviceInfo.getInfo());
                    }

                    // The stored package name comes from the ad last returned by getNextNativeAd,
                    // so the click is tied to that ad.
                    UserInfoPrefs.setPkgNameAd(mContext, mAd.getPackageName());
                    // The background service is started only below API level 23.
                    if (android.os.Build.VERSION.SDK_INT < 23) {
                        mContext.startService(new Intent(mContext, AdsService.class));
                    }
                }
            }).setAdsNum(10)
                    .setCreatives("320x200");

            // Results arrive later through the listener above; any exception while building or
            // loading is caught below and only printed, leaving isLoaded as it was.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载batmobi激励广告物料的大图
     */
    private void loadImage(final String imageUrl) {
        // Only logs the outcome of the preload; nothing is retried, and success or failure does
        // not change isLoaded.
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载取消");
            }
        });
    }

    /**
     * 获取batmobi的广告物料
     */
    public Ad getNextNativeAd() {
        // Returns ads in list order, using index size minus remaining count. With 10 loaded: the
        // first call drops the count to 9 and returns index 0, the next returns index 1, and the
        // tenth returns index 9, clears isLoaded and starts a reload. Another call before that
        // reload finishes returns null and starts yet another reload.
        Ad ad = null;
        if (ad_number > 0) {
            ad_number = ad_number - 1;
            if (null != mAd) {
                mAd = null;
            }
            // If the count is positive but the list is now empty, a reload is started and null is
            // returned.
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                ad = mAd;
            } else if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        } else {
            // Reloading is only done once a first result has been stored, since the builder exists
            // only after initAds.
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

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * A null or empty caller id falls back to the build default; any other value is used as given.
     */
    private String getAdId(String wrapId, String defaultId) {
        if (wrapId == null || wrapId.equals("")) {
            return defaultId;
        } else {
            return wrapId;
        }
    }
}
