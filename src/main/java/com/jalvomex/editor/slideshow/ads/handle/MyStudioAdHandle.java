/*
 * Chooses which ad network loads the studio-page ads, taking one entry from an ordered channel
 * list per initAd call. The single shared instance keeps the list and a cursor. initAd reads the
 * name at the cursor, logs it and posts a main-looper task that starts the matching loader and
 * then advances the cursor. With no list set, initAd takes names from AdConfig.MySTUDIO_ADS, while
 * getAdChannel fills defaults from AdConfig.EXITAPP_ADS.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyDraft;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyVideo;
import com.jalvomex.editor.slideshow.ads.BatMobiMyStudio;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMyStudio;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyStudioAdHandle {

    private List<AdItem> mAdChannel;

    private static MyStudioAdHandle mMaterialStoreAdHandle;

    private int mAdListIndex = 0;
    private Context mContext;

    public boolean mBaiduMyVideoError = false;
    public boolean mBaiduMyVideoDraft = false;

    /**
     * Set by each posted initAd task: true only when that task chose the BAIDU channel, false
     * otherwise.
     */
    public boolean mBaiduAdShow = false;

    private MyStudioAdHandle() {
        mContext = VideoEditorApplication.instance;
    }

    public static MyStudioAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new MyStudioAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private String getAdChannelName() {
        AdItem ai = getAdChannel().get(getAdListIndex());
        return ai.getName();
    }

    private String getAdChannelId() {
        int index = getAdListIndex();
        // An index past the end falls back to entry 0 rather than failing.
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
        // A missing, empty or one-entry list gets every AdConfig.EXITAPP_ADS name appended with an
        // empty id, and any single existing entry stays first.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<AdItem>();
            }
            for (int j = 0; j < AdConfig.EXITAPP_ADS.length; j++) {
                AdItem a = new AdItem();
                a.setName(AdConfig.EXITAPP_ADS[j]);
                a.setAd_id("");
                mAdChannel.add(a);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // Past the end of a set list nothing loads until setAdListIndex moves the cursor back.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        } else {
            String adName = null;
            // Without a list the name comes from MySTUDIO_ADS. The task's getAdChannelId call then
            // builds mAdChannel from the EXITAPP_ADS defaults, so later calls use that list.
            if (mAdChannel == null) {
                if(getAdListIndex() >= AdConfig.MySTUDIO_ADS.length)
                    return;
                adName = AdConfig.MySTUDIO_ADS[getAdListIndex()];
            } else {
                adName = getAdChannelName();
            }

            MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT", "初始化广告为 ：" + adName);
            Logger.logInfo("video_show_ad_log","获取工作室广告物料：次数="+getAdListIndex()+"广告渠道为="+adName);

            final String name = adName;
            Handler mMaterialHandle = new Handler(mContext.getMainLooper());
            mMaterialHandle.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a run which picks another network does not keep the
                    // Baidu flag from an earlier run.
                    mBaiduAdShow = false;
                    if (name.equals("BAIDU")) {
                        // BAIDU starts two loaders: the video one with the channel id and the
                        // draft one with a null id.
                        BaiduAdMyVideo.getInstance().initAds(mContext, getAdChannelId());
                        BaiduAdMyDraft.getInstance().initAds(mContext, null);
                        mBaiduAdShow = true;
                    } else if (name.equals("FACEBOOK")) {
                        FaceBookNativeAdForMyStudio.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                    } else if (name.equals("BATMOBI")) {
                        BatMobiMyStudio.getInstance().initAds(mContext, getAdChannelId());
                    }
                    // Runs after the loader starts, so getAdChannelId above still saw the index
                    // that chose the name.
                    setAdListIndex(getAdListIndex() + 1);
                }
            });
        }
    }

    // If the second channel repeats the first, it is moved to the end of the list.
    private List<AdItem> upData(List<AdItem> channelList) {
        // For example, [BAIDU, BAIDU, FACEBOOK] becomes [BAIDU, FACEBOOK, BAIDU]. The caller's
        // list is edited in place, then copied into the returned list.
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
