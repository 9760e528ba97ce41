/*
 * Chooses which ad network loads the ads on the share result page, taking one entry from an
 * ordered channel list per initAd call. The single shared instance keeps the list and a cursor.
 * initAd reads the name at the cursor, logs it and posts a main-looper task that starts the BAIDU,
 * FACEBOOK or BATMOBI loader and then advances the cursor. With no list set, names come from
 * AdConfig.SHARE_ADS.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiduNativeAdForShare;
import com.jalvomex.editor.slideshow.ads.BatMobiForShare;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForShare;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShareAdHandle {

    private List<AdItem> mAdChannel;

    private static ShareAdHandle mMaterialStoreAdHandle;

    private int mAdListIndex = 0;
    private Context mContext;

    private ShareAdHandle() {
        mContext = VideoEditorApplication.instance;
    }

    public static ShareAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new ShareAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private String getAdChannelName() {
        AdItem ai = getAdChannel().get(getAdListIndex());
        return ai.getName();
    }

    private String getAdChannelId() {
        int index = getAdListIndex();
        // An index past the end falls back to entry 0, so the loader still gets an id.
        if(index >= getAdChannel().size())
            index = 0;
        AdItem ai = getAdChannel().get(index);
        return ai.getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int _AdListIndex) {
        mAdListIndex = _AdListIndex;
    }

    public void setAdChannel(List<AdItem> channelList) {
        mAdChannel = upData(channelList);
    }

    public List<AdItem> getAdChannel() {
        // A missing, empty or one-entry list gets every AdConfig.SHARE_ADS name appended with an
        // empty id, and any single existing entry stays first. For example, one entry and three
        // defaults give four entries.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<AdItem>();
            }
            for (int j = 0; j < AdConfig.SHARE_ADS.length; j++) {
                AdItem a = new AdItem();
                a.setName(AdConfig.SHARE_ADS[j]);
                a.setAd_id("");
                mAdChannel.add(a);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // Once the cursor reaches the end of a set list, calls do nothing until the index is set
        // back.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        } else {
            String adName = null;
            // The field, not the getter, decides. Without a list the name comes from SHARE_ADS,
            // and the task's getAdChannelId then fills mAdChannel with those defaults, so later
            // calls read that list.
            if (mAdChannel == null) {
                if(getAdListIndex() >= AdConfig.SHARE_ADS.length)
                    return;
                adName = AdConfig.SHARE_ADS[getAdListIndex()];
            } else {
                adName = getAdChannelName();
            }

            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT", "初始化广告为 ：" + adName);
            Logger.logInfo("video_show_ad_log","获取分享结果页广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);

            final String name = adName;
            Handler mMaterialHandle = new Handler(mContext.getMainLooper());
            mMaterialHandle.post(new Runnable() {
                @Override
                public void run() {
                    if (name.equals("BAIDU")) {
                        BaiduNativeAdForShare.getInstance().initAds(mContext, getAdChannelId());
                    } else if (name.equals("FACEBOOK")) {
                        // FACEBOOK also passes the placement-id version taken from
                        // AdTrafficControl.
                        FaceBookNativeAdForShare.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                    } else if (name.equals("BATMOBI")) {
                        BatMobiForShare.getInstance().initAds(mContext, getAdChannelId());
                    }
                    // Advanced inside the task after the loader starts, so getAdChannelId read the
                    // same index that chose the name. An unmatched name still advances the cursor.
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
        }
    }

    // If the second channel repeats the first, it is moved to the end of the list.
    private List<AdItem> upData(List<AdItem> channelList) {
        // Edits the caller's list in place, then returns a copy: [FACEBOOK, FACEBOOK, BAIDU]
        // becomes [FACEBOOK, BAIDU, FACEBOOK], and the appended entry is the first item itself.
        AdItem a = null;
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
        List<AdItem> channelN = new ArrayList<AdItem>();
        channelN.addAll(channelList);
        return channelN;
    }

}
