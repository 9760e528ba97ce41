/*
 * Chooses which ad network loads the charging-screen ads, holding two channel lists and picking
 * between them with FeatureGate.canShowAds: the incentive list when it returns true, the lock list
 * when it returns false. Each initAd call resets the over flag and stops with setOver(true) once
 * the cursor passes the end of the active list. Otherwise it posts a main-looper task that starts
 * the matching loader and advances the cursor. setOver(true) also broadcasts a "power_ad_updata"
 * intent. OnDeCacheData clears the three loaders' loaded flags and rewinds the cursor so the
 * rotation starts over.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AppSntAdPower;
import com.jalvomex.editor.slideshow.ads.BaiDuPowerNativeAd;
import com.jalvomex.editor.slideshow.ads.BatMobiPowerNativeAd;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FeatureGate;

import java.util.ArrayList;
import java.util.List;

public class PowerAdHandle {

    /**
     * Used when FeatureGate.canShowAds is true, while mLockAdChannel is used when it is false. One
     * cursor serves whichever list is active.
     */
    private List<AdItem> mLockIncentiveAdChannel;

    private List<AdItem> mLockAdChannel;

    private static PowerAdHandle mPowerAdHandle;

    private int mAdListIndex = 0;

    /**
     * Set true when the active list is exhausted and cleared at the start of each initAd.
     */
    private boolean isOver = false;
    private Context mContext;

    private PowerAdHandle() {
        mContext = VideoEditorApplication.instance;
    }

    public static PowerAdHandle getInstance() {
        if (mPowerAdHandle == null) {
            mPowerAdHandle = new PowerAdHandle();
        }
        return mPowerAdHandle;
    }

    private String getAdChannelName() {
        if (!(FeatureGate.canShowAds(mContext)))
            return getLockAdChannel().get(getAdListIndex()).getName();
        else
            return getLockIncentiveAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
		// An index out of range falls back to entry 0 of the active list, e.g. index 2 on a
		// 2-entry list reads entry 0.
		return !(FeatureGate.canShowAds(mContext)) ? getLockAdChannel()
				.get(getAdListIndex() < getLockAdChannel().size() ? getAdListIndex():0).getAd_id() : getLockIncentiveAdChannel()
				.get(getAdListIndex() < getLockIncentiveAdChannel().size() ? getAdListIndex():0).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int _AdListIndex) {
        mAdListIndex = _AdListIndex;
    }

    public List<AdItem> getLockIncentiveAdChannel() {
        // Both getters append every AdConfig.POWER_ADS name with an empty id to a missing, empty
        // or one-entry list.
        if (mLockIncentiveAdChannel == null || mLockIncentiveAdChannel.size() == 0 || mLockIncentiveAdChannel.size() == 1) {
            if (mLockIncentiveAdChannel == null) {
                mLockIncentiveAdChannel = new ArrayList<AdItem>();
            }
            for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
                AdItem A = new AdItem();
                A.setName(AdConfig.POWER_ADS[i]);
                A.setAd_id("");
                mLockIncentiveAdChannel.add(A);
            }
        }
        return mLockIncentiveAdChannel;
    }

    public void setLockIncentiveAdChannel(List<AdItem> channelList) {
        mLockIncentiveAdChannel = upData(channelList);
    }

    public List<AdItem> getLockAdChannel() {
        if (mLockAdChannel == null || mLockAdChannel.size() == 0 || mLockAdChannel.size() == 1) {
            if (mLockAdChannel == null) {
                mLockAdChannel = new ArrayList<AdItem>();
            }
            for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
                AdItem A = new AdItem();
                A.setName(AdConfig.POWER_ADS[i]);
                A.setAd_id("");
                mLockAdChannel.add(A);
            }
        }
        return mLockAdChannel;

    }

    public void setLockAdChannel(List<AdItem> channelList) {
        mLockAdChannel = upData(channelList);
    }

    public void initAd() {
        Logger.logDebug("PowerAd", "initAd");

    	// Cleared before the checks so that isOver reflects only this call's outcome.
    	setOver(false);
        if (!(FeatureGate.canShowAds(mContext))) {
            if (mLockAdChannel != null && getAdListIndex() >= mLockAdChannel.size()) {
                setOver(true);
                return;
            }
        } else {
            if (mLockIncentiveAdChannel != null && getAdListIndex() >= mLockIncentiveAdChannel.size()) {
                setOver(true);
                return;
            }
        }

        String adName = null;
        // Reads the field, not the getter. While the active list was never set, the name comes
        // from POWER_ADS by index, and the task's getAdChannelId then fills that list with
        // defaults for later calls.
        if ((FeatureGate.canShowAds(mContext)) ? mLockIncentiveAdChannel == null : mLockAdChannel == null) {
            if(getAdListIndex() >= AdConfig.POWER_ADS.length)
                return;
            adName = AdConfig.POWER_ADS[getAdListIndex()];
            Logger.logDebug("PowerAd","充电屏保默认渠道：次数="+getAdListIndex()+"广告渠道为="+adName);
        } else {
            adName = getAdChannelName();
        }

        MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_INIT_SHARE", "初始化广告为 ：" + adName);
        Logger.logInfo("video_show_ad_log","充电屏保广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);
        Logger.logDebug("PowerAd","充电屏保广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);

        final String name = adName;
        Handler mPowerAdHandle = new Handler(mContext.getMainLooper());
        // The cursor advances after the loader starts, so getAdChannelId reads the same entry that
        // supplied the name. A name other than BAIDU, BATMOBI or APPSNT starts nothing but still
        // advances the cursor.
        mPowerAdHandle.post(new Runnable() {
            @Override
            public void run() {
                if (name.equals("BAIDU")) {
                    BaiDuPowerNativeAd.getInstance().initAds(mContext,getAdChannelId());
                } else if (name.equals("BATMOBI")) {
                    BatMobiPowerNativeAd.getInstance().initAds(mContext, getAdChannelId());
                } else if (name.equals("APPSNT")) {
                    AppSntAdPower.getInstance().initAds(mContext, getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });

    }

    // If the second channel repeats the first, it is moved to the end of the list.
    private List<AdItem> upData(List<AdItem> channelList) {
        AdItem a = null;
        List<AdItem> channelN = null;
        // A null or empty list yields null, which initAd treats as unset and answers from
        // POWER_ADS. Otherwise a repeated second name moves to the end, e.g. [BAIDU, BAIDU,
        // APPSNT] becomes [BAIDU, APPSNT, BAIDU].
        if (channelList != null && channelList.size() != 0) {
            for (int p = 0; p < channelList.size(); p++) {
                if (p == 0) {
                    a = channelList.get(0);
                } else if (p == 1) {
                    AdItem q = channelList.get(1);
                    if (q.getName().equals(a.getName())) {
                        channelList.remove(1);
                        channelList.add(a);
                    }
                }
            }
            channelN = new ArrayList<AdItem>();
            channelN.addAll(channelList);
        }
        return channelN;
    }

    public boolean isAdInit() {
        return (BaiDuPowerNativeAd.getInstance().isLoaded() ||BatMobiPowerNativeAd.getInstance().isLoaded() || AppSntAdPower.getInstance().isLoaded());
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        // The broadcast goes out every time the flag is set to over, even if it was already true.
        if (over) {
            Intent intent = new Intent("power_ad_updata");
            mContext.sendBroadcast(intent);
        }
        isOver = over;
    }

    /**
     * Lets the next initAd start again from the first channel, with no loader counted as loaded.
     */
    public void OnDeCacheData() {
        BaiDuPowerNativeAd.getInstance().setIsLoaded(false);
        BatMobiPowerNativeAd.getInstance().setIsLoaded(false);
        AppSntAdPower.getInstance().setIsLoaded(false);
        setAdListIndex(0);
    }

}
