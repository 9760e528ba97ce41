/*
 * Chooses which ad network loads native ads for the material list, taking one entry from an
 * ordered channel list per initAd call. The single shared instance keeps that list and a cursor,
 * mAdListIndex. initAd reads the name at the cursor, logs it, then posts a task to the main looper
 * that starts the matching loader and advances the cursor. setAdChannel replaces the list, and
 * isAdSuccess asks the three loaders whether any of them holds an ad.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialList;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialList;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialList;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaterialStoreListAdHandle {

    private List<AdItem> mAdChannel;

    private static MaterialStoreListAdHandle mMaterialStoreAdHandle;

    private int mAdListIndex = 0;
    private Context mContext;

    private MaterialStoreListAdHandle() {
        mContext = VideoEditorApplication.instance;
    }

    public static MaterialStoreListAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new MaterialStoreListAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private String getAdChannelName() {
        AdItem ai = getAdChannel().get(getAdListIndex());
        return ai.getName();
    }

    private String getAdChannelId() {
        int index = getAdListIndex();
        // An index past the end falls back to entry 0, so on a 3-entry list index 3 reads the
        // first id.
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
        // A missing, empty or one-entry list gets every name in AdConfig.MATERIAL_LIST_ADS
        // appended with an empty id. A one-entry list keeps its own entry first, so one entry plus
        // two defaults gives three entries.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<AdItem>();
            }
            for (int j = 0; j < AdConfig.MATERIAL_LIST_ADS.length; j++) {
                AdItem a = new AdItem();
                a.setName(AdConfig.MATERIAL_LIST_ADS[j]);
                a.setAd_id("");
                mAdChannel.add(a);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // Once the cursor reaches the end of a set list, initAd does nothing until the index is
        // set back.
        if (mAdChannel != null && getAdListIndex() >=mAdChannel.size()) {
            return;
        } else {
            String adName = null;
            // With no list set, the name comes straight from the config array. The posted task's
            // getAdChannelId then fills mAdChannel with defaults, so later calls read that list
            // instead.
            if (mAdChannel == null) {
                if(getAdListIndex() >= AdConfig.MATERIAL_LIST_ADS.length)
                    return;
                adName = AdConfig.MATERIAL_LIST_ADS[getAdListIndex()];
            } else {
                adName = getAdChannelName();
            }

            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_LIST_INIT", "初始化广告为 ：" + adName);
            Logger.logInfo("video_show_ad_log","获取素材列表广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);
            Logger.logDebug("materialList","==="+adName);

            final String name = adName;
            // The cursor moves only inside this task, so getAdChannelId still reads the entry
            // whose name was picked above.
            Handler mMaterialHandle = new Handler(mContext.getMainLooper());
            mMaterialHandle.post(new Runnable() {
                @Override
                public void run() {
                    // A name with no branch here starts no loader but still advances the cursor.
                    if (name.equals("FACEBOOK")) {
                        FaceBookNativeAdForMaterialList.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                    } else if (name.equals("BAIDU")) {
                        BaiduAdMaterialList.getInstance().initAds(mContext,getAdChannelId());
                    } else if (name.equals("BATMOBI")) {
                        BatMobiAdMaterialList.getInstance().initAds(mContext, getAdChannelId());
                    }
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
        }
    }

    // If the second channel repeats the first, it is moved to the end of the list.
    private List<AdItem> upData(List<AdItem> channelList) {
        // Edits the caller's list in place before copying it: [FACEBOOK, FACEBOOK, BAIDU] becomes
        // [FACEBOOK, BAIDU, FACEBOOK], and the appended entry is the first item itself. Positions
        // past 1 are not checked.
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

    public boolean isAdSuccess() {
        return (FaceBookNativeAdForMaterialList.getInstace().isLoaded() || BaiduAdMaterialList.getInstance().isLoaded() ||  BatMobiAdMaterialList.getInstance().isLoaded());
    }

}
