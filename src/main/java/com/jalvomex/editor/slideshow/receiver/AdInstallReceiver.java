/*
 * Grants an ad reward when an ad-install broadcast arrives, choosing the branch from the global
 * VideoEditorApplication.adMode. In REMOVE_WATER mode it credits the install to whichever ad
 * singleton was both loaded (or, for the power ad, clicked) and clicked: it logs analytics, clears
 * the click flag, records the install in UserInfoPrefs and turns off FxConfig intro and outro. In
 * any other mode it unlocks material through BaiDuAdMaterialDialog. Both dialog paths end in
 * handleAdInstallSuccess, which AppInstallReceiver also calls, and then in a local broadcast so
 * open screens can refresh.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiDuAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.BaiDuPowerNativeAd;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FeatureGate;

import hl.productor.fxlib.FxConfig;

/**
 * App下载安装成功
 */

public class AdInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read once and passed to handleAdInstallSuccess, which does nothing unless
        // it equals "com.duapps.ad.ACTION_INSTALL".
        String action = intent.getAction();
        if (VideoEditorApplication.adMode.equals("REMOVE_WATER")) {
            // Requiring both loaded and clicked keeps an install that did not come from this
            // dialog from being rewarded.
            if (BaiDuNativeAdShareDialog.getInstance().isLoaded()
                    &&BaiDuNativeAdShareDialog.getInstance().isOnClicked) {

                // removeWaterPending is tested first, so when both pending flags are set only the
                // remove-water event is logged here.
                if (VideoEditorApplication.removeWaterPending) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_BAIDU");
                    Logger.logDebug("AdInstallReceiver","REMOVE_WATER_BAIDU");
                } else if (VideoEditorApplication.shareAppPending) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_BAIDU");
                    Logger.logDebug("AdInstallReceiver","SHARE_APP_BAIDU");
                }
                // Clearing the click flag stops a later install broadcast from being credited to
                // the same click.
                BaiDuNativeAdShareDialog.getInstance().isOnClicked=false;
                UserInfoPrefs.recordAdInstall(context);
                FxConfig.showIntro = false;
                FxConfig.showOutro = false;

                // This runs after the events above because it clears the pending flag those
                // branches just read.
                AdInstallReceiver.handleAdInstallSuccess(context,action);
                //用户安装百度的广告,通知页面
                context.sendBroadcast(new Intent("ad_install_watermark"));
            } else if (BaiDuPowerNativeAd.getInstance().isOnClicked
                    && FeatureGate.canShowAds(context)) {
                // This power-ad path depends only on the click flag and FeatureGate.canShowAds,
                // sends no broadcast, and grants removal through setMarkRemove.
                UserInfoPrefs.recordAdInstall(context);
                FxConfig.showIntro = false;
                FxConfig.showOutro = false;
                // 直接使用广告作为权限
                UserInfoPrefs.recordAdInstall(context);
                UserInfoPrefs.setMarkRemove(context, true);
                MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BAIDU");
            }
        } else if (BaiDuAdMaterialDialog.getInstance().isLoaded()
                && BaiDuAdMaterialDialog.getInstance().isOnClicked) {

            // materialWindowFlag selects the event name.
            if(VideoEditorApplication.materialWindowFlag){
                MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_BAIDU");
            }else {
                MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_BAIDU");
            }
            // The click flag is reset before the reward, as in the watermark path.
            BaiDuAdMaterialDialog.getInstance().isOnClicked=false;
            UserInfoPrefs.setMaterialLockAd(context, true);
            handleAdInstallSuccess(context,action);
            context.sendBroadcast(new Intent("ad_install_material"));
        }
    }

    /**
     * Shared final step for a credited install: it logs the success events and consumes one
     * pending flag, but only for the exact "com.duapps.ad.ACTION_INSTALL" action.
     * AppInstallReceiver builds that action on purpose so this check passes.
     */
    public static void handleAdInstallSuccess(Context context,String action){

        if (action.equals("com.duapps.ad.ACTION_INSTALL")) {
            if(VideoEditorApplication.adMode.equals("REMOVE_WATER")){
                // Only the first pending flag that is set gets cleared. If both are true,
                // removeWaterPending becomes false and shareAppPending stays set for the next
                // install.
                if (VideoEditorApplication.removeWaterPending) {
                    VideoEditorApplication.removeWaterPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EDITORACTIVITY");
                    Logger.logDebug("AdInstallReceiver","REMOVE_WATER_ZONG");
                } else if (VideoEditorApplication.shareAppPending) {
                    VideoEditorApplication.shareAppPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EXPORT_QUALITY_DIALOG");
                    Logger.logDebug("AdInstallReceiver","SHARE_APP_ZONG");
                }
                // This counter event is logged even when neither pending flag was set.
                MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_WATERMARK_NUMBER");
            }else {
                // In material mode no flag is cleared here. materialWindowFlag only chooses the
                // event.
                if(VideoEditorApplication.materialWindowFlag){
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_WINDOW");
                }else{
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_ACTIVITY");
                }
                MobclickAgent.onEvent(context,"INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_NUMBER");
            }
        }
    }
}
