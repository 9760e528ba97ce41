/*
 * Loads a batch of native ads with 320x200 creatives through MntLib into one shared instance,
 * keeps the returned MntNative and counts its ads, and preloads each ad's icon and then its
 * creative image through the application's image loader. Callers take ads one at a time from
 * getNextNativeAd, which walks the batch in order and starts a new load when the batch runs out. A
 * good load calls the PowerAdLoadListener's onFinish, and a click records the current ad's package
 * and calls onSkip. An empty batch or a load error hands over to PowerAdHandle.initAd. Nothing is
 * handed out until initAds has run and its listener has stored a batch.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.IncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.PowerAdHandle;
import com.jalvomex.editor.slideshow.guide.PowerAdLoadListener;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * Lazily created single instance; getInstance has no synchronization, so one instance is only
 * guaranteed when it is first called from one thread.
 */
public class BatMobiPowerNativeAd {
    private Context mContext;
    public static final String ID_LITE = "BATMOBI_POWER_LITE_ID";
    public static final String ID_NORMAL = "BATMOBI_POWER_NORMAL_ID";
    private static BatMobiPowerNativeAd mBatMobiAdMaterialList;
    /**
     * Latest batch from the SDK, replaced on every successful load callback.
     */
    public MntNative mBatNativeAd;
    /**
     * Ad last returned by getNextNativeAd; onAdClicked reads its package name.
     */
    private Ad mAd;
    private MntBuild.Builder mBatMobiBuilder;
    /**
     * Empty until the first initAds; after that, later initAds calls keep the first resolved id.
     */
    public String mBatMobiID = "";
    private static final String TAG = "PowerAd";
    private boolean isLoaded = false;
    /**
     * Ads in the current batch not yet handed out; counts down from the batch size to zero.
     */
    private int ad_number = 0;
    private PowerAdLoadListener mPowerAdclick;
    public boolean isOnClicked = false;

    public static BatMobiPowerNativeAd getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiPowerNativeAd();
        }
        return mBatMobiAdMaterialList;
    }

    public void setListener(PowerAdLoadListener mPowerAdclick) {
        this.mPowerAdclick = mPowerAdclick;
    }

    public void initAds(Context mContext, String facebookId) {
        try {
            this.mContext = mContext;
            // Stays empty when the build is neither default nor lite.
            String id = "";
            if (VideoEditorApplication.isDefaultBuild()) {
                id = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteBuild()) {
                id = ID_LITE;
            }
            Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告初始化并加载物料");
            // Resolved only once: with facebookId null or "" on a default build this becomes
            // ID_NORMAL, and any non-empty facebookId wins over the build default.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(facebookId, id) : mBatMobiID;
            Logger.logDebug(TAG, facebookId + "== BatMobi init = " + mBatMobiID);
            // The builder is kept in a field so getNextNativeAd can start reloads with the same id
            // and listener.
            mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object data) {
                    // Callbacks whose data is not an MntNative are ignored and leave the previous
                    // state unchanged.
                    if (data == null || !(data instanceof MntNative)) {
                        return;
                    }
                    mBatNativeAd = (MntNative) data;
                    if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                        ad_number = mBatNativeAd.getAds().size();
                        setIsLoaded(true);
                        Logger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                        Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告加载成功");
                        // getInstance returns this same shared object, so this checks the id
                        // resolved above.
                        if (BatMobiPowerNativeAd.getInstance().isIncebtiveAd()) {
                            MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_BATMOBI", DeviceInfo.getInfo());
                        }else{
                            MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_BATMOBI", DeviceInfo.getInfo());
                        }
                        if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())){
                            EdToastUtil.showToast("开始预加载购买去水印pro batmobi激励广告的图片");
                        }
                        // Preload each ad's icon, then its 320x200 creative
                        for (int i = 0; i < mBatNativeAd.getAds().size(); i++) {
                            // First URL of the 320x200 creative list, captured as final so the
                            // icon listener can start its load later.
                            final String mediaUrl = (String) ((Ad) mBatNativeAd.getAds().get(i)).getCreatives("320x200").get(0);
                            VideoEditorApplication.getInstance().loadImage(
                                    ((Ad) mBatNativeAd.getAds().get(i)).getIcon(),
                                    null,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            Logger.logInfo("video_show_ad_log","batmobi去水印激励广告icon预加载开始");
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view,
                                                                    FailReason failReason) {
                                            Logger.logInfo("video_show_ad_log","batmobi去水印激励广告icon预加载结束");
                                            // The creative is loaded after the icon load ends,
                                            // whether it failed, succeeded or was cancelled, so
                                            // the two images of each ad are fetched one after the
                                            // other.
                                            loadImage(mediaUrl);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      Bitmap loadedImage) {
                                            Logger.logInfo("video_show_ad_log","batmobi去水印激励广告icon预加载成功");
                                            loadImage(mediaUrl);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            Logger.logInfo("video_show_ad_log","batmobi去水印激励广告icon预加载取消");
                                            loadImage(mediaUrl);
                                        }
                                    }
                            );
                        }
                        // onFinish runs once the preloads have been started, without waiting for
                        // any image to finish.
                        if (mPowerAdclick != null){
                            mPowerAdclick.onFinish();
                        }
                    } else {
                        setIsLoaded(false);
                        Logger.logInfo("video_show_ad_log", "batMobi去水印激励获取的物料为零");
                        Logger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                        // An empty batch hands over to the power ad handler.
                        PowerAdHandle.getInstance().initAd();
                        // This event has no device info, unlike the other load-result events.
                        MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_INCENTIVE_SHARE_INIT_BATMOBI_FAILED_ZERO");
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    // A failed load marks the instance as not loaded before falling back to the
                    // power ad handler.
                    setIsLoaded(false);
                    Logger.logInfo("video_show_ad_log", "batMobi去水印激励广告加载失败==" + adError.getMsg());
                    Logger.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                    if (BatMobiPowerNativeAd.getInstance().isIncebtiveAd()){
                        MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_BATMOBI", adError.getMsg() + "=(" + DeviceInfo.getInfo() + ")");
                    } else {
                        MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_BATMOBI", adError.getMsg() + "=(" + DeviceInfo.getInfo() + ")");
                    }
                    PowerAdHandle.getInstance().initAd();

                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    Logger.logInfo("video_show_ad_log","batMobi去水印激励广告点击");
                    // Stores the package of mAd, the ad last returned by getNextNativeAd, under
                    // the tag "batmobi".
                    UserInfoPrefs.setPowerInstall(BatMobiPowerNativeAd.this.mContext, mAd.getPackageName(), "batmobi");
                    VideoEditorApplication.isAdClicked = true;
                    if (BatMobiPowerNativeAd.getInstance().isIncebtiveAd()){
                        MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_INCENTIVE_RW_CHARGE_ONCLICK_SUCCESS_BATMOBI");
                    }else{
                        MobclickAgent.onEvent(BatMobiPowerNativeAd.this.mContext, "ADS_NOINCENTIVE_CHARGE_ONCLICK_SUCCESS_BATMOBI");
                    }
                    if (mPowerAdclick != null){
                        // A click is reported to the registered listener as onSkip.
                        mPowerAdclick.onSkip();
                    }
                }
            }).setAdsNum(10).setCreatives("320x200");
            // Starts the first load; results arrive through the listener above.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads one creative image; every outcome is only logged.
     */
    private void loadImage(String mediaUrl) {
        VideoEditorApplication.getInstance().loadImage(
                mediaUrl,
                null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.logInfo("video_show_ad_log","batmobi去水印激励广告大图预加载开始");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Logger.logInfo("video_show_ad_log","batmobi去水印激励广告大图预加载结束");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Logger.logInfo("video_show_ad_log","batmobi去水印激励广告大图预加载成功");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.logInfo("video_show_ad_log","batmobi去水印激励广告大图预加载取消");
                    }
                }
        );
    }

    // Hands out the loaded ads in order and reloads once they are used up
    public Ad getNextNativeAd() {
        // Each call consumes one slot, and the ad is picked by counting down from the batch size.
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                // With 3 ads: ad_number becomes 2 and the index is 3-2-1=0, then 1, and finally 2
                // when ad_number reaches 0.
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                // Taking the last ad marks the instance not loaded and starts a reload, but the
                // last ad is still returned.
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                return mAd;
            } else {
                // The count is positive but the batch is missing or empty, so a reload starts and
                // null is returned.
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // Nothing is left to hand out. The mBatNativeAd check keeps the builder from being
            // used before any batch has arrived.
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

    /**
     * Picks one of four ids from the build type and FeatureGate.canShowAds, using the incentive id
     * when ads can be shown. It reads mContext, which initAds sets.
     */
    private String getdefId() {
        String id;
        boolean canShowAds = FeatureGate.canShowAds(mContext);
        if (VideoEditorApplication.isDefaultBuild()) {
            if (!canShowAds) {
                id = "BATMOBI_POWER_NORMAL_ID";
            } else {
                id = "BATMOBI_POWER_NORMAL_INCENTIVE_ID";
            }
        } else {
            if (!canShowAds) {
                id = "BATMOBI_POWER_LITE_ID";
            } else {
                id = "BATMOBI_POWER_LITE_INCENTIVE_ID";
            }
        }
        return id;
    }

    /**
     * True only when the resolved id equals the incentive id for the current build; any build that
     * is not default is checked against the lite incentive id.
     */
    public boolean isIncebtiveAd(){
        if (VideoEditorApplication.isDefaultBuild()) {
            if (mBatMobiID.equals("BATMOBI_POWER_NORMAL_INCENTIVE_ID")) {
                return true;
            }
        } else {
            if (mBatMobiID.equals("BATMOBI_POWER_LITE_INCENTIVE_ID")) {
                return true;
            }
        }
        return  false;
    }
}
