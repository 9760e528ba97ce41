/*
 * Picks the ad network for the incentive ad in the share flow and starts that network's
 * share-dialog loader on the main thread. A single lazily built instance holds a channel list and
 * a cursor. setAdChannel normalises a caller's list through upData, and getAdChannel falls back to
 * AdConfig.INCENTIVE_CHANNEL_ADS. Each initAd call reports the channel at the cursor, then posts a
 * task that calls the matching Baidu, Facebook or BatMobi loader and then advances the cursor, so
 * successive calls try the channels in order.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdShareDialog;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class IncentiveAdHandle {

    private static IncentiveAdHandle mIncentiveAdHandle;
    private Context mContext = VideoEditorApplication.appContext;
    /**
     * Cursor into the channel list. It advances by one each time a posted initAd task runs, and
     * setAdListIndex can overwrite it.
     */
    private int mAdListIndex = 0;
    /**
     * Null either before any setAdChannel call or after one given a null or empty list. In that
     * state initAd takes names straight from AdConfig.INCENTIVE_CHANNEL_ADS.
     */
    private List<AdItem> mAdChannel;

    private IncentiveAdHandle(){}

    public static IncentiveAdHandle getInstance(){
        if(mIncentiveAdHandle == null){
            mIncentiveAdHandle = new IncentiveAdHandle();
        }
        return mIncentiveAdHandle;
    }

    private String getAdChannelName(){
        int index = getAdListIndex();
        String name = getAdChannel().get(index).getName();
        return name;
    }

    /**
     * Clamps a cursor that is past the end to the first entry before reading the id.
     */
    private String getAdChannelId(){
        int index = getAdListIndex();
        if(index >= getAdChannel().size()){
            index = 0;
        }
        String id = getAdChannel().get(index).getAd_id();
        return id;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adListIndex) {
        this.mAdListIndex = adListIndex;
    }

    /**
     * Passing null or an empty list resets the handle to the default-name path, because upData
     * returns null for both.
     */
    public void setAdChannel(List<AdItem> adChannel){
        List<AdItem> list = upData(adChannel);
        this.mAdChannel = list;
    }

    public List<AdItem> getAdChannel() {
        // When the list holds zero or one entry, or is missing, the default incentive names are
        // added after any existing entry, each with a blank id.
        if(mAdChannel == null || mAdChannel.size() ==0 || mAdChannel.size() ==1){
            if(mAdChannel == null){
                mAdChannel = new ArrayList<>();
            }
            for(int i = 0;i < AdConfig.INCENTIVE_CHANNEL_ADS.length;i++){
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INCENTIVE_CHANNEL_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd(){
        if(mAdChannel != null){
            if(getAdListIndex() >= mAdChannel.size()){
                return;
            }
        }
        String adChannelName= null;
        if(mAdChannel == null){
            // With no stored list, the call stops once the cursor reaches the length of the
            // default array. For example, with three default names, the fourth call does nothing.
            if(getAdListIndex() >= AdConfig.INCENTIVE_CHANNEL_ADS.length){
                return;
            }
            adChannelName = AdConfig.INCENTIVE_CHANNEL_ADS[getAdListIndex()];
        }else {
            adChannelName = getAdChannelName();
        }
        // Each call sends an Umeng event and writes a log line with the current cursor and the
        // chosen channel.
        MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_INIT_SHARE", "初始化广告为 ：" + adChannelName);
        Logger.logInfo("video_show_ad_log", "获取去水印激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        final String adName = adChannelName;

        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // The id is fetched only when the task runs. With no stored list, getAdChannel
                // builds the default entries at that point and returns a blank id. The Facebook
                // loader also receives the placement-id version from AdTrafficControl.
                if(adName.equals("BAIDU")){
                    BaiDuNativeAdShareDialog.getInstance().initAds(mContext,getAdChannelId());
                }else if(adName.equals("FACEBOOK")){
                    FaceBookNativeAdShareDialog.getInstace().initNativeAd(mContext,AdTrafficControl.getInstace().getPlacementIdVersion(),getAdChannelId());
                }else if(adName.equals("BATMOBI")){
                    BatMobiNativeAdShareDialog.getInstance().initAds(mContext,getAdChannelId());
                }
                // The cursor advances even when the name matches no known network, so the next
                // call moves on.
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    private List<AdItem> upData(List<AdItem> mAdChannel){
        // Returns null, not an empty list, so an empty input behaves like no input at all.
        if(mAdChannel == null || mAdChannel.size() == 0){
            return null;
        }
        AdItem adItem = null;
        for (int i = 0;i < mAdChannel.size();i++){
            if(i == 0){
                adItem = mAdChannel.get(0);
            }else if(i == 1){
                AdItem adItem1 = mAdChannel.get(1);
                String first = adItem.getName();
                String second = adItem1.getName();
                // When the first two entries share a network name, the duplicate second entry is
                // dropped and the first entry is appended. For example, [X:FACEBOOK, Y:FACEBOOK]
                // becomes [X, X]. The caller's list is changed, and a new ArrayList of the same
                // items is returned.
                if(second.equals(first)){
                    mAdChannel.remove(1);
                    mAdChannel.add(adItem);
                }
            }
        }
        List<AdItem> list = new ArrayList<>();
        list.addAll(mAdChannel);
        return list;
    }

}
