/*
 * Handles package-install broadcasts by reading the package name from the intent's data URI and
 * testing three cases in order, each exclusive of the rest. First it checks the
 * battery-optimization ad package saved in UserInfoPrefs, then the app's own home or share ad
 * packages from AdMySelfControl. Last, if VideoEditorApplication.appInstallPending is set, it
 * credits a native ad dialog. That last path shares the ad dialog singletons' click flags and the
 * application's pending flags with AdInstallReceiver and reuses its handleAdInstallSuccess.
 * Rewards go through UserInfoPrefs and FxConfig, and local broadcasts tell screens to refresh.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdMySelfControl;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdShareDialog;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FeatureGate;

import hl.productor.fxlib.FxConfig;

import java.net.URI;

/**
 * App下载安装成功
 */

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // For data "package:a.b.c", URI.create gives scheme "package", and getSchemeSpecificPart
        // returns "a.b.c".
        String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        // If this package matches but canShowAds is false, nothing happens, and the later branches
        // are not tried because of the else-if chain.
        if (UserInfoPrefs.getPowerInstallName(context).equals(packageName)) {
            //处理电池优化提示广告安装成功
            if (FeatureGate.canShowAds(context)) {
                // 直接使用广告作为权限
                FxConfig.showIntro = false;
                FxConfig.showOutro = false;
                UserInfoPrefs.recordAdInstall(context);
                UserInfoPrefs.setMarkRemove(context, true);
                // The stored channel picks the event: "appsnt" logs the APPSNT event, and any
                // other value logs the BATMOBI one.
                String name = UserInfoPrefs.getPowerInstallNameQudao(context);
                if (name.equals("appsnt"))
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_APPSNT");
                else
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BATMOBI");
                // Storing empty name and channel keeps a later reinstall of the same package from
                // matching this branch again.
                UserInfoPrefs.setPowerInstall(context, "", "");
            }
        } else if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName) || AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName)) {
            //处理自己广告安装成功
            removeInstalledPackageAds(context, packageName);
            // The broadcast carries the package name so receivers know which own-ad entry was
            // installed.
            context.sendBroadcast(new Intent("com.myself.ad.ACTION_INSTALL").putExtra("packageName", packageName));
            Logger.logInfo("video_show_ad_log","自己广告下载完成，发送广播通知更新UI和数据存储");
        } else if (VideoEditorApplication.appInstallPending) {
            // The pending flag is consumed before any dialog check. An install that matches no
            // dialog still uses up this one chance.
            VideoEditorApplication.appInstallPending = false;
            // This is the ad package name saved earlier. The comparison below ignores case.
            String AdpackageName = UserInfoPrefs.getPkgNameAd(context);
            Logger.logDebug("AppInstall","AppInstall:"+AdpackageName);
            if(VideoEditorApplication.adMode.equals("REMOVE_WATER")){
                // The outer test passes if the package matches or the Facebook dialog is loaded.
                // The inner tests still need a loaded and clicked dialog, so a matching package
                // with no clicked dialog grants nothing.
                if (AdpackageName.equalsIgnoreCase(packageName) || FaceBookNativeAdShareDialog.getInstace().isLoaded()) {
                    // The Facebook dialog is checked before BatMobi, so if both were clicked only
                    // the Facebook one is credited and reset.
                    if(FaceBookNativeAdShareDialog.getInstace().isLoaded()
                            &&FaceBookNativeAdShareDialog.getInstace().isOnClicked){
                        // removeWaterPending wins over shareAppPending, as in AdInstallReceiver.
                        if (VideoEditorApplication.removeWaterPending) {
                            MobclickAgent.onEvent(context, "INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_FACEBOOK");
                            Logger.logDebug("AppInstall","REMOVE_WATER_FACEBOOK");
                        } else if (VideoEditorApplication.shareAppPending) {
                            MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_FACEBOOK");
                            Logger.logDebug("AppInstall","SHARE_APP_FACEBOOK");
                        }
                        // Resetting the click flag prevents crediting the same click twice.
                        FaceBookNativeAdShareDialog.getInstace().isOnClicked = false;
                        UserInfoPrefs.recordAdInstall(context);
                        FxConfig.showIntro = false;
                        FxConfig.showOutro = false;
                        // The intent is built only for its action string, so
                        // handleAdInstallSuccess's action check passes, its events are logged and
                        // the pending flag is cleared.
                        AdInstallReceiver.handleAdInstallSuccess(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        // The package name is added so listeners can tell which install caused the
                        // watermark reward.
                        context.sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName", packageName));
                    }else if(BatMobiNativeAdShareDialog.getInstance().isLoaded()
                            && BatMobiNativeAdShareDialog.getInstance().isOnClicked){
                        // This mirrors the Facebook branch, with BatMobi event names.
                        if (VideoEditorApplication.removeWaterPending) {
                            MobclickAgent.onEvent(context, "INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_BATMOBI");
                            Logger.logDebug("AppInstall","REMOVE_WATER_PINGSTART");
                        } else if (VideoEditorApplication.shareAppPending) {
                            MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_APP_INSTALL_BATMOBI");
                            Logger.logDebug("AppInstall","SHARE_APP_PINGSTART");
                        }
                        BatMobiNativeAdShareDialog.getInstance().isOnClicked=false;
                        UserInfoPrefs.recordAdInstall(context);
                        FxConfig.showIntro = false;
                        FxConfig.showOutro = false;
                        AdInstallReceiver.handleAdInstallSuccess(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        context.sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName", packageName));
                    }
                }
            }else {
                // In material mode the same outer test applies, using the material dialogs.
                if (AdpackageName.equalsIgnoreCase(packageName) || FaceBookAdMaterialDialog.getInstace().isLoaded()) {
                    if(FaceBookAdMaterialDialog.getInstace().isLoaded()
                            && FaceBookAdMaterialDialog.getInstace().isOnClicked){
                        // materialWindowFlag distinguishes the window event from the view event.
                        if(VideoEditorApplication.materialWindowFlag){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_FACEBOOK");
                            Logger.logDebug("AppInstall","buy_pro_facebook_window");
                        }else{
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_FACEBOOK");
                            Logger.logDebug("AppInstall","buy_pro_facebook_activity");
                        }
                        FaceBookAdMaterialDialog.getInstace().isOnClicked=false;
                        // setMaterialLockAd(true) is the material reward. FxConfig is left
                        // unchanged here.
                        UserInfoPrefs.setMaterialLockAd(context, true);
                        AdInstallReceiver.handleAdInstallSuccess(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", packageName));
                    }else if(BatMobiAdMaterialDialog.getInstance().isLoaded()
                            && BatMobiAdMaterialDialog.getInstance().isOnClicked) {
                        // This is the BatMobi material path, reached only when the Facebook
                        // material dialog was not both loaded and clicked.
                        if(VideoEditorApplication.materialWindowFlag){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_BATMOBI");
                            Logger.logDebug("AppInstall","buy_pro_batmobi_window");
                        }else{
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_BATMOBI");
                            Logger.logDebug("AppInstall","buy_pro_batmobi_activity");
                        }
                        BatMobiAdMaterialDialog.getInstance().isOnClicked=false;
                        // The unlock is granted after the click flag reset, matching the Facebook
                        // material path.
                        UserInfoPrefs.setMaterialLockAd(context, true);
                        AdInstallReceiver.handleAdInstallSuccess(context, new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        context.sendBroadcast(new Intent("ad_install_material").putExtra("packageName", packageName));
                    }
                }
            }
        }
    }

    /*
                当前安装的App包名是否在广告库中，如果在则删除当前包名下广告信息
                */
    private void removeInstalledPackageAds(Context context, String packageName) {
        //首页下载列表移除该广告
        for (int i = 0; i < VideoEditorApplication.getInstance().homeAdList.size(); i++) {
            // Entries are matched by exact package name against homeAdList, the shared home-screen
            // ad list.
            if (VideoEditorApplication.getInstance().homeAdList.get(i).getPackage_name().equals(packageName)) {
                VideoEditorApplication.getInstance().homeAdList.remove(i);
                // The home download event fires only when this package was the one clicked from
                // home, since this method also runs for share clicks.
                if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName))
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_HOME_DOWNLOAD_SUCCESS", packageName);
            }
        }
        //分享下载列表移除该广告
        for (int i = 0; i < VideoEditorApplication.getInstance().shareAdList.size(); i++) {
            // The same matching is done on shareAdList for share-screen ads.
            if (VideoEditorApplication.getInstance().shareAdList.get(i).getPackage_name().equals(packageName)) {
                VideoEditorApplication.getInstance().shareAdList.remove(i);
                // The share download event likewise requires that the share click was for this
                // package.
                if (AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName))
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_DOWNLOAD_SUCCESS", packageName);
            }
        }
    }
}
