/*
 * Drives sticker-screen ad setup through an ordered list of ad channels, trying one channel per
 * initAd call. setAdChannel stores a reordered copy of the given list. getAdChannel adds names
 * from AdConfig.EXITAPP_ADS when the list is missing or has at most one entry, and mAdListIndex
 * points at the channel to try next. initAd reads the name at that index and posts work to the
 * main thread; there, BATMOBI or FACEBOOK channels start BatMobiStickerSelect and the index moves
 * on. Baidu sticker ads are started on every call that passes the range checks.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.BaiduAdStickerSelect;
import com.jalvomex.editor.slideshow.ads.BatMobiStickerSelect;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker广告处理类
 *
 */
public class StickerAdHandle {
    private static StickerAdHandle mMaterialStoreAdHandle = null;
    private List<AdItem> mAdChannel;
    /**
     * Index of the channel the next initAd call uses. It is advanced only inside the runnable
     * posted to the main thread, so two initAd calls made before that runnable runs read the same
     * index.
     */
    private int mAdListIndex = 0;
    private Context mContext;

    private StickerAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }


    public static StickerAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new StickerAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
        // An index past the end falls back to entry 0; for example, index 3 with two channels
        // reads the id of channel 0.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }


    public int getAdListIndex() {
        return mAdListIndex;
    }


    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }


    public void setAdChannel(List<AdItem> mAdChannel) {
        this.mAdChannel = upData(mAdChannel);
    }


    public List<AdItem> getAdChannel() {

        // When the list is null, empty or holds one entry, one entry per AdConfig.EXITAPP_ADS name
        // is appended with an empty id. A single configured channel therefore stays first, with
        // the fallback names after it.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                this.mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXITAPP_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // Once the index has passed the last channel, no further channel is tried and Baidu is not
        // started again.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }

        String adName = "";
        // With no list set, the name comes from AdConfig.APPSTICKER_ADS at the same index instead
        // of from getAdChannel.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.APPSTICKER_ADS.length) {
                return;
            }
            adName = AdConfig.APPSTICKER_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        MobclickAgent.onEvent(mContext, "ADS_STICKER_INIT", "初始化广告为 ：" + adName);
        Logger.logInfo("video_show_ad_log", "获取sticker编辑界面广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        final String name = adName;
        Handler mainhandler = new Handler(mContext.getMainLooper());
        mainhandler.post(new Runnable() {
            @Override
            public void run() {
                if (name.equals("BATMOBI") || name.equals("FACEBOOK")) {//BATMOBI原生广告、Facebook原生广告
                    // getAdChannelId goes through getAdChannel. If no list had been set, this call
                    // builds the EXITAPP_ADS list, and later initAd calls read their names from
                    // that list.
                    BatMobiStickerSelect.getInstance().initAds(mContext, getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });

        BaiduAdStickerSelect.getInstance().initAds(mContext);//百度广告

    }

    /**
     * If the second entry has the same name as the first, the second is removed and the first
     * entry is appended again at the end. For example, names [A, A, B] become [A, B, A], and both
     * A positions hold the first item. The given list is changed in place, and a new copy of it is
     * returned.
     */
    private List<AdItem> upData(List<AdItem> mInfoList) {
        AdItem adchannel = null;

        for (int i = 0; i < mInfoList.size(); i++) {
            if (i == 0) {
                adchannel = mInfoList.get(0);
            } else if (i == 1) {
                String nextName = mInfoList.get(1).getName();
                if (nextName.equals(adchannel.getName())) {
                    mInfoList.remove(1);
                    mInfoList.add(adchannel);
                }
            }
        }
        List<AdItem> mNewInfoList = new ArrayList<>();
        mNewInfoList.addAll(mInfoList);
        return mNewInfoList;
    }
}
