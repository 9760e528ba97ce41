/*
 * Fetches the global ad configuration from the server and uses it to configure and start every ad
 * placement handler. getShuffleAdType builds one request that lists, for each placement, the
 * comma-joined supported channels from AdConfig, along with the app version, channel and package
 * name, and then sends it. The callback saves a successful response in UserInfoPrefs or falls back
 * to the last saved one, and both paths pass the text to onInitAd. onInitAd parses it into
 * mShuffleAdResponse, gives each handler its channel list before calling initAd, and starts the
 * handlers with their own defaults when parsing yields null. The handler given to getShuffleAdType
 * is also kept in myHandler, which onInitAd posts through, so a config request must come first.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.ExitAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.IncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MyStudioAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.PowerAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.ShareAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.StickerAdHandle;
import com.jalvomex.editor.slideshow.bean.ShuffleAdResponse;
import com.jalvomex.editor.slideshow.bean.ShuffleAdsRequestParam;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

/*
 * getShuffleAdType() 获取全局广告配置，并按配置初始化各类广告
 */
public class AdTrafficControl {
    /**
     * Set by getShuffleAdType; onInitAd posts the app-wall setup through it, so it stays null
     * until a config request has been made.
     */
    private Handler myHandler;
    /**
     * Starts as an empty response and is replaced on every onInitAd, possibly with null when
     * parsing fails, so callers of getmShuffleAdResponse may receive null.
     */
    private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();
    private static AdTrafficControl adTrafficControl;
    private VSCommunityRequest mCommunityRequest;

    private int MaterialTime = 0;

    public int getMaterialTime() {
        return MaterialTime;
    }

    public void setMaterialTime(int materialTime) {
        MaterialTime = materialTime;
    }

    /**
     * Returns the shared instance, creating it on the first call and reusing it afterwards.
     */
    public static AdTrafficControl getInstace() {
        if (adTrafficControl == null) {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    /**
     * 请求全局广告配置
     *
     * @param mContext
     * @param handler
     */
    public void getShuffleAdType(final Context mContext, Handler handler) {
        // Nothing is configured when this method returns; the result is handled in the
        // VSApiInterFace callback registered below.
        Logger.logInfo("video_show_ad_log", "获取全局广告配置开始");
        myHandler = handler;
        ShuffleAdsRequestParam param = new ShuffleAdsRequestParam();

        // The action id set here is the same path later passed to sendRequest.
        param.setActionId("/shuffleClient/getShuffleInfo.htm");
        String stringTempSticker = "";
        // 将广告渠道贴图页转换成转成字符串
        for (int i = 0; i < AdConfig.APPSTICKER_ADS.length; i++) {
            stringTempSticker += AdConfig.APPSTICKER_ADS[i];
            // The comma is skipped after the last element, so {"a","b","c"} joins to "a,b,c" and
            // an empty array gives "". Every loop below joins its AdConfig array the same way.
            if (i != AdConfig.APPSTICKER_ADS.length - 1) {
                stringTempSticker += ",";
            }
        }
        param.setStickerSelectSupportedChannels(stringTempSticker);

        String stringTempExit = "";
        // 将退出广告转换成字符串
        for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++) {
            stringTempExit += AdConfig.EXITAPP_ADS[i];
            if (i != AdConfig.EXITAPP_ADS.length - 1) {
                stringTempExit += ",";
            }
        }
        param.setExitappSuportedChannels(stringTempExit);

        String stringTempShare = "";
        // 将分享广告转换成字符串
        for (int i = 0; i < AdConfig.SHARE_ADS.length; i++) {
            stringTempShare += AdConfig.SHARE_ADS[i];
            if (i != AdConfig.SHARE_ADS.length - 1) {
                stringTempShare += ",";
            }
        }
        param.setShareSuportedChannels(stringTempShare);

        String stringTempMaterial = "";
        // 将素材商店广告转换成渠道
        for (int i = 0; i < AdConfig.MATERIAL_ADS.length; i++) {
            stringTempMaterial += AdConfig.MATERIAL_ADS[i];
            if (i != AdConfig.MATERIAL_ADS.length - 1) {
                stringTempMaterial += ",";
            }
        }
        param.setMaterialSuportedChannels(stringTempMaterial);

        String stringTempIncentive = "";
        // 将去水印激励广告channel转换成渠道
        for (int i = 0; i < AdConfig.INCENTIVE_CHANNEL_ADS.length; i++) {
            stringTempIncentive += AdConfig.INCENTIVE_CHANNEL_ADS[i];
            if (i != AdConfig.INCENTIVE_CHANNEL_ADS.length - 1) {
                stringTempIncentive += ",";
            }
        }
        param.setIncentiveSupportedChannels(stringTempIncentive);

        String stringTempMaterialList = "";
        // 将素材商店列表广告转换成渠道
        for (int i = 0; i < AdConfig.MATERIAL_LIST_ADS.length; i++) {
            stringTempMaterialList += AdConfig.MATERIAL_LIST_ADS[i];
            if (i != AdConfig.MATERIAL_LIST_ADS.length - 1) {
                stringTempMaterialList += ",";
            }
        }
        param.setMateriallistSupportedChannels(stringTempMaterialList);

        String stringTempIncentiveMaterial = "";
        // 将素材商店去水印激励广告channel转换成渠道
        for (int i = 0; i < AdConfig.INCENTIVE_MATERIAL_ADS.length; i++) {
            stringTempIncentiveMaterial += AdConfig.INCENTIVE_MATERIAL_ADS[i];
            if (i != AdConfig.INCENTIVE_MATERIAL_ADS.length - 1) {
                stringTempIncentiveMaterial += ",";
            }
        }
        param.setMaterialincentiveSupportedChannels(stringTempIncentiveMaterial);

        String stringTempStudio = "";
        // 将工作室广告转换成渠道
        for (int i = 0; i < AdConfig.MySTUDIO_ADS.length; i++) {
            stringTempStudio += AdConfig.MySTUDIO_ADS[i];
            if (i != AdConfig.MySTUDIO_ADS.length - 1) {
                stringTempStudio += ",";
            }
        }
        param.setMystudioSupportedChannels(stringTempStudio);

        String stringTempPower = "";
        // 将充电屏保转换成渠道
        for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
            stringTempPower += AdConfig.POWER_ADS[i];
            if (i != AdConfig.POWER_ADS.length - 1) {
                stringTempPower += ",";
            }
        }
        param.setChargLockSuportAdChannels(stringTempPower);
        param.setIsNeedZonecode(0);
        param.setIsNotShuffle(0);
        param.setAppVerName(DeviceInfo.getAppVersion(VideoEditorApplication.instance));
        param.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.instance));
        // The third argument is the fallback value passed to getMetaData for the UMENG_CHANNEL
        // meta-data key.
        String umentChannle = FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY");
        Logger.logDebug("AdTrafficControl", "umentChannle" + umentChannle);

        param.setUmengChannel(umentChannle);
        String packageName = DeviceInfo.getPackageName(mContext);
        Logger.logDebug("AdTrafficControl", "packageName" + packageName);
        param.setPkgName(packageName);
        param.setModule("1");
        // putParam registers the parameters and callback on the shared request object; sendRequest
        // at the end of this method then fires it.
        mCommunityRequest = VSCommunityRequest.getInstance();
        mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int code, String msg) {
                // Code 1 is the success path. The raw msg is the config text, and it is saved so
                // that a later failed request can reuse it.
                if (code == 1) {
                    Logger.logInfo("video_show_ad_log", "获取全局广告配置成功");
                    Logger.logDebug("AdTrafficControl", String.format("actionID=%s,code =%d,msg = %s",
                            actionID, code, msg));
                    UserInfoPrefs.setAppAdChannel(mContext, msg);
                    MobclickAgent.onEvent(mContext, "ADS_REQUEST_DATA_SUCCESS");
                    onInitAd(mContext, msg, handler);
                    // In debug mode the toast is posted to the handler, so it runs on that
                    // handler's thread rather than the callback's.
                    if (Tools.isDebugMode(VideoEditorApplication.appContext)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EdToastUtil.showToast("全局广告配置加载成功");
                            }
                        });
                    }
                } else {
                    Logger.logInfo("video_show_ad_log", "获取全局广告配置失败");
                    MobclickAgent.onEvent(mContext, "ADS_REQUEST_DATA_FAILED");

                    // 请求失败时使用本地保存的配置
                    String shuffleData = UserInfoPrefs.getAppAdChannel(mContext);
                    onInitAd(mContext, shuffleData, handler);
                }
            }
        });
        mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
    }

    /**
     * Starts at 1 and keeps it when the build is none of default, labs or lite. A default build
     * gives PLACEMENT_ID_VERSION_NORMAL (1), labs gives 2 and lite gives 3.
     */
    public int getPlacementIdVersion() {
        int version = 1;
        if (VideoEditorApplication.isDefaultBuild()) {
            // normal
            version = AdsInitUtil.PLACEMENT_ID_VERSION_NORMAL;
        } else {
            if (VideoEditorApplication.isLabsBuild()) {
                // labs
                version = AdsInitUtil.PLACEMENT_ID_VERSION_LABS;
            } else if (VideoEditorApplication.isLiteBuild()) {
                // lite
                version = AdsInitUtil.PLACEMENT_ID_VERSION_LITE;
            }
        }
        return version;
    }

    public ShuffleAdResponse getmShuffleAdResponse() {
        return mShuffleAdResponse;
    }

    /**
     * 初始化广告
     *
     * @param context
     * @param shuffleData
     * @param handler
     */
    private void onInitAd(final Context context, String shuffleData, final Handler handler) {
        // A null parse result selects the default branch below.
        mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(shuffleData);
        if (mShuffleAdResponse != null) {
            //=======激励广告==========
            Logger.logInfo("video_show_ad_log", "获取去水印激励广告物料");
            // Each handler receives its channel list before initAd, so initAd works from the
            // channels the server chose.
            IncentiveAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getIncentiveAdList());
            IncentiveAdHandle.getInstance().initAd();

            Logger.logInfo("video_show_ad_log", "获取pro素材激励广告物料");
            // Integer.parseInt throws on a null or non-numeric status string, and that would stop
            // the rest of onInitAd from running.
            VideoEditorApplication.materialProStatus = Integer.parseInt(getmShuffleAdResponse().getMaterialpro_status());
            // Only status 0 starts the material incentive handler. In this branch any other value
            // leaves it unstarted.
            if (VideoEditorApplication.materialProStatus == 0) {
                MaterialStoreIncentiveAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialIncentiveStoreAdList());
                MaterialStoreIncentiveAdHandle.getInstance().initAd();
            }

            //=======自家广告==========
            Logger.logInfo("video_show_ad_log", "获取自家广告物料");
            // Both branches request the in-house ad data with the same context and handler.
            AdMySelfControl.getInstace().getRequestData(context, handler);

            //=======退出广告==========
            Logger.logInfo("video_show_ad_log", "获取退出广告物料");
            ExitAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getExitAdList());
            ExitAdHandle.getInstance().initAd();

            //=======素材商店广告==========
            Logger.logInfo("video_show_ad_log", "获取素材商店广告物料");
            MaterialStoreAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialStoreAdList());
            MaterialStoreAdHandle.getInstance().initAd();

            //=======素材商店列表广告==========
            Logger.logInfo("video_show_ad_log", "获取素材商店列表广告物料");
            MaterialStoreListAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialListStoreAdList());
            MaterialStoreListAdHandle.getInstance().initAd();

            //=======Sticker 编辑界面广告==========
            Logger.logInfo("video_show_ad_log", "获取sticker编辑界面广告物料");
            StickerAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getStickerAdList());
            StickerAdHandle.getInstance().initAd();

            //=======工作室广告==========
            Logger.logInfo("video_show_ad_log", "获取工作室广告物料");
            MyStudioAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getStudioAdList());
            MyStudioAdHandle.getInstance().initAd();

            //=======分享结果页广告==========
            Logger.logInfo("video_show_ad_log", "获取分享结果页广告物料");
            ShareAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getShareAdList());
            ShareAdHandle.getInstance().initAd();
            //=======充电屏保 广告==========
            Logger.logInfo("video_show_ad_log", "获取充电屏保广告物料");
            // The power handler only receives its two channel lists here. Unlike the other
            // handlers, it is not started in this branch.
            PowerAdHandle.getInstance().setLockAdChannel(getmShuffleAdResponse().getLockAdList());
            PowerAdHandle.getInstance().setLockIncentiveAdChannel(getmShuffleAdResponse().getLockIncentiveAdList());

            //=======应用墙加载广告==========
            Logger.logInfo("video_show_ad_log", "获取应用墙加载广告渠道");
            // Parsed under the same rule as materialProStatus. Only 0 schedules the native ad wall
            // setup.
            VideoEditorApplication.appFeaturedStatus = Integer.parseInt(getmShuffleAdResponse().getApp_featured_status());
            if (VideoEditorApplication.appFeaturedStatus == 0) {
                // Posts through myHandler rather than the handler argument. When called from the
                // getShuffleAdType callback they are the same object, because myHandler was
                // assigned from handler there.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // fb广告，初始化appWall
                        MobclickAgent.onEvent(context, "ADS_HOME_WALL_INIT_FACEBOOK");
                        FaceBookNativeAdPopHome.getInstace().initNativeAd(context);
                    }
                });
            }
            // The charge-lock app-wall status is kept in preferences rather than in a static
            // field.
            UserInfoPrefs.setPowerAppWallStatus(context, getmShuffleAdResponse().getCharglock_app_featured_status());

        } else {
            // Default branch: handlers are started without setAdChannel, so each uses whatever
            // channels it already holds.
            MobclickAgent.onEvent(context, "ADS_GET_DATA_DEDAULT_COMFIG");
            Logger.logInfo("video_show_ad_log", "默认获取去水印激励广告物料");
            IncentiveAdHandle.getInstance().initAd();

            Logger.logInfo("video_show_ad_log", "默认获取pro素材激励广告物料");
            // Unlike the parsed branch, this call is not gated on materialProStatus.
            MaterialStoreIncentiveAdHandle.getInstance().initAd();

            //=======自家广告==========
            Logger.logInfo("video_show_ad_log", "默认获取自家广告物料");
            AdMySelfControl.getInstace().getRequestData(context, handler);

            //=======退出广告==========
            Logger.logInfo("video_show_ad_log", "默认获取退出广告物料");
            ExitAdHandle.getInstance().initAd();

            //=======素材商店广告==========
            Logger.logInfo("video_show_ad_log", "默认获取素材商店广告物料");
            MaterialStoreAdHandle.getInstance().initAd();

            //=======素材商店列表广告==========
            Logger.logInfo("video_show_ad_log", "默认获取素材商店列表广告物料");
            MaterialStoreListAdHandle.getInstance().initAd();

            //=======Sticker 编辑界面广告==========
            Logger.logInfo("video_show_ad_log", "默认获取sticker编辑界面广告物料");
            StickerAdHandle.getInstance().initAd();

            //=======工作室广告==========
            Logger.logInfo("video_show_ad_log", "默认获取工作室广告物料");
            MyStudioAdHandle.getInstance().initAd();

            //=======分享结果页广告==========
            Logger.logInfo("video_show_ad_log", "默认获取分享结果页广告物料");
            ShareAdHandle.getInstance().initAd();

            // 获取素材是否购买
            Logger.logInfo("video_show_ad_log", "默认获取pro素材购买proApp");
            // Status 1 is set after the handlers start. Likewise, appFeaturedStatus 1 below means
            // no app-wall setup is posted in this branch.
            VideoEditorApplication.materialProStatus = 1;

            //=======应用墙加载广告==========
            Logger.logInfo("video_show_ad_log", "默认获取应用墙加载广告渠道为Mobvista");
            VideoEditorApplication.appFeaturedStatus = 1;

            // 初始化充电屏保广告
            Logger.logInfo("video_show_ad_log", "默认获取充电屏保物料");
            // The guard keeps an already-initialized power handler from being started a second
            // time.
            if (!PowerAdHandle.getInstance().isAdInit()) {
                PowerAdHandle.getInstance().initAd();
            }
        }
    }

}
