package com.welriren.impl.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welriren.AdUtil;
import com.welriren.IAdListener;
import com.welriren.LogUtil;
import com.welriren.MntAdConfig;
import com.welriren.MntBanner;
import com.welriren.MntBuild;
import com.welriren.MntInterstitial;
import com.welriren.MntNative;
import com.welriren.MntRectangleBanner;
import com.welriren.impl.SdkLogger;
import com.welriren.impl.core.AdConstants;
import com.welriren.impl.core.AdCrypto;
import com.welriren.impl.core.AlarmScheduler;
import com.welriren.impl.core.SdkSettings;
import com.welriren.impl.fetch.AdCacheManager;
import com.welriren.impl.fetch.AdFetchTask;
import com.welriren.impl.privacy.PrivacyManager;

import java.util.regex.Pattern;

public final class AdManager {

    private static final Pattern CHANNEL_PATTERN = Pattern.compile("");

    static void loadInterstitial(MntBuild build) {
        MntInterstitial interstitial = new MntInterstitial(build.getContext(), build);
        IAdListener mAdListener = build.mAdListener;
        interstitial.setAdListener(new InterstitialAdListener(mAdListener, interstitial));
        interstitial.load();
    }

    static void loadBanner(MntBuild build) {
        MntBanner banner = new MntBanner(build.getContext(), build);
        IAdListener mAdListener = build.mAdListener;
        banner.setAdListener(new BannerAdListener(mAdListener, banner));
        Log.i("", "loadBanner333333");
        banner.load();
    }

    static void loadRectangleBanner(MntBuild build) {
        MntRectangleBanner banner = new MntRectangleBanner(build.getContext(), build);
        IAdListener mAdListener = build.mAdListener;
        banner.setAdListener(new RectangleBannerAdListener(mAdListener, banner));
        banner.load();
    }

    static void loadNative(MntBuild build) {
        MntNative nativeAd = new MntNative(build.getContext(), build.mPlacementId);
        IAdListener mAdListener = build.mAdListener;
        nativeAd.setAdListener(new NativeAdListener(mAdListener, nativeAd));
        nativeAd.load(build);
    }

    public static synchronized void init(Context context,String appKey,MntAdConfig config) {
        try {
            SdkLogger.log("sdk init");
            if (config != null && !TextUtils.isEmpty(config.getChannel()) && CHANNEL_PATTERN.matcher(config.getChannel()).find()) {
                Toast.makeText(context, "Only letters(a-z,A-Z),characters(-,_) and numbers to setChannel.", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(appKey)) {
                Toast.makeText(context, "AppKey is required", Toast.LENGTH_LONG).show();
                return;
            }
            String recordApp = SdkLogger.getAppKey(context);
            if (!TextUtils.isEmpty(recordApp)) {
                if (recordApp.equals(AdCrypto.decode(AdConstants.DEFAULT_APP_KEY))) {
                    LogUtil.out("Sdk_Log", "default appkey exsist");
                    final SharedPreferences offersPrefs = AdUtil.getSharedPreferences("sharedpreferences_mnt_offers",context);
                    SharedPreferences.Editor editor = offersPrefs.edit();
                    editor.clear();
                    editor.commit();
                    final SharedPreferences urlPrefs = AdUtil.getSharedPreferences("sharedpreferences_mnt_ad_marketurl",context);
                    SharedPreferences.Editor editorMarketUrl = urlPrefs.edit();
                    editorMarketUrl.clear();
                    editorMarketUrl.commit();
                    AdCacheManager.clear();
                }
            }
            final SharedPreferences settings = AdUtil.getSettingsSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            if (!TextUtils.isEmpty(appKey)) {
                editor.putString("mnt_api_param_appkey", appKey);
            }
            if (config != null && !TextUtils.isEmpty(config.getChannel())) {
                editor.putString("mnt_api_param_channel", config.getChannel());
            }
            if (config != null && config.getAdsNum() > 0) {
                editor.putInt("mnt_api_param_adsnum", config.getAdsNum());
            }
            if (config != null && config.getDownloadType() != null) {
                editor.putInt("mnt_api_param_downloadtype", config.getDownloadType());
            }
            if (config != null && !TextUtils.isEmpty(config.getCreatives())) {
                editor.putString("mnt_api_param_creatives", config.getCreatives());
            }
            editor.commit();
            SdkSettings.reload();
            AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
            LogUtil.out("Sdk_Log", "start repeat task");
            Intent intent = new Intent();
            intent.setAction("com.action.alarm.manager");
            try {
                scheduler.pendingIntent = PendingIntent.getBroadcast(scheduler.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception ex) {
                LogUtil.out("Sdk_Log", "failed to start repeat task " + ex.toString());
            }
            // repeats roughly every one to three hours
            scheduler.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (long) (3.6E06 + Math.random() * 7.2E06), scheduler.pendingIntent);
            PrivacyManager.init(context);
            if(appKey.equals(AdCrypto.decode(AdConstants.DEFAULT_APP_KEY))) {
                Log.i("priv_init", "是否集成成功:" + AdCrypto.isIntegrated(context));
            }else{
                Log.i("sunlib", "是否集成成功:" + AdCrypto.isIntegrated(context));
            }
            LogUtil.showToast(context,"");
            SdkLogger.log("sdk init end");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void loadAd(Object object) {

        try {
            if (object != null) {
                if (object instanceof MntBuild) {
                    MntBuild target = (MntBuild) object;
                    AdFetchTask fetchTask = new AdFetchTask(target.mContext, target.mPlacementId, new AdRequestTask(target));
                    fetchTask.start();
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void cancelRepeatTask(Context context) {
        try {
            AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
            if (scheduler.context != null && scheduler.receiver != null) {
                scheduler.context.unregisterReceiver(scheduler.receiver);
            }
            scheduler.receiver = null;
            LogUtil.out(AlarmScheduler.TAG, "cancleAlarmManager to called ", 3);
            new Intent().setAction("com.action.alarm.manager");
            if (scheduler.pendingIntent != null) {
                scheduler.alarmManager.cancel(scheduler.pendingIntent);
            }
            scheduler.pendingIntent = null;
            AlarmScheduler.instance = null;
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
