/*
 * Chooses the ad network for the incentive dialog shown for pro materials, and starts that
 * network's dialog loader on the main thread. A single lazily made instance keeps a channel list
 * and a cursor. setAdChannel stores an upData-adjusted copy, getAdChannel pads short lists with
 * AdConfig.EXITAPP_ADS names, and initAd falls back to AdConfig.INCENTIVE_MATERIAL_ADS when
 * nothing is stored. Each initAd call records the channel at the cursor, then posts a task that
 * calls the Baidu, Facebook or BatMobi dialog loader and advances the cursor. isAdSuccess tells
 * whether any of the three dialogs has loaded.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiDuAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookAdMaterialDialog;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaterialStoreIncentiveAdHandle {

    /**
     * Holds the one instance created by getInstance, so every caller shares the same cursor and
     * channel list.
     */
    private static MaterialStoreIncentiveAdHandle mMaterialStoreAdHandle;
    private Context mContext = VideoEditorApplication.appContext;
    /**
     * Points at the channel to try next. The posted task in initAd adds one after each attempt,
     * and setAdListIndex replaces the value directly.
     */
    private int mAdListIndex = 0;
    private List<AdItem> mAdChannel;

    private MaterialStoreIncentiveAdHandle(){}

    public static MaterialStoreIncentiveAdHandle getInstance(){
        if(mMaterialStoreAdHandle == null){
            mMaterialStoreAdHandle = new MaterialStoreIncentiveAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * Indexes the list with no bounds check. initAd reaches this only when the cursor is below the
     * stored size.
     */
    private String getAdChannelName(){
        int index = getAdListIndex();
        String name = getAdChannel().get(index).getName();
        return name;
    }

    /**
     * Falls back to index 0 if the cursor has run past the list, so an id is always read from an
     * existing entry.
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
     * upData changes the passed list in place before a copy is kept. An empty input leaves an
     * empty stored list, which makes initAd return straight away for a non-negative cursor.
     */
    public void setAdChannel(List<AdItem> adChannel){
        List<AdItem> list = upData(adChannel);
        this.mAdChannel = list;
    }

    public List<AdItem> getAdChannel() {
        // If the list is missing or holds fewer than two entries, all AdConfig.EXITAPP_ADS names
        // are appended after any existing entry, each with a blank id.
        if(mAdChannel == null || mAdChannel.size() ==0 || mAdChannel.size() ==1){
            if(mAdChannel == null){
                mAdChannel = new ArrayList<>();
            }
            for(int i = 0;i < AdConfig.EXITAPP_ADS.length;i++){
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXITAPP_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd(){
        // A stored list bounds the walk: once the cursor equals or exceeds its size, nothing more
        // is started.
        if(mAdChannel != null){
            if(getAdListIndex() >= mAdChannel.size()){
                return;
            }
        }
        String adChannelName= null;
        if(mAdChannel == null){
            // With no stored list, the name comes from AdConfig.INCENTIVE_MATERIAL_ADS. For
            // example, with two names there, cursor 2 ends the attempts.
            if(getAdListIndex() >= AdConfig.INCENTIVE_MATERIAL_ADS.length){
                return;
            }
            adChannelName = AdConfig.INCENTIVE_MATERIAL_ADS[getAdListIndex()];
        }else {
            adChannelName = getAdChannelName();
        }
        // Each call emits an Umeng event with the channel name, and a log line with the current
        // cursor.
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INCENTIVE_INIT", "初始化广告为 ：" + adChannelName);
        Logger.logInfo("video_show_ad_log", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        final String adName = adChannelName;

        // The loader call is posted to the main looper. The cursor is read again inside the task,
        // so its id lookup uses whatever value the cursor holds when the task runs.
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(adName.equals("BAIDU")){
                    BaiDuAdMaterialDialog.getInstance().initAds(mContext,getAdChannelId());
                }else if(adName.equals("FACEBOOK")){
                    // Along with the id, the Facebook dialog gets the placement-id version from
                    // AdTrafficControl. A name matching none of the three branches still advances
                    // the cursor.
                    FaceBookAdMaterialDialog.getInstace().initNativeAd(mContext,AdTrafficControl.getInstace().getPlacementIdVersion(),getAdChannelId());
                }else if(adName.equals("BATMOBI")){
                    BatMobiAdMaterialDialog.getInstance().initAds(mContext,getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    /**
     * If the first two entries have equal names, the second is removed and the first is appended
     * at the end. For example, [M:BAIDU, N:BAIDU] becomes [M, M], and [M:BAIDU, N:BAIDU,
     * O:BATMOBI] becomes [M, O, M].
     */
    private List<AdItem> upData(List<AdItem> mAdChannel){
        AdItem adItem = null;
        for (int i = 0;i < mAdChannel.size();i++){
            if(i == 0){
                adItem = mAdChannel.get(0);
            }else if(i == 1){
                AdItem adItem1 = mAdChannel.get(1);
                String first = adItem.getName();
                String second = adItem1.getName();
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

    /**
     * Returns true if any of the Baidu, Facebook or BatMobi material dialogs reports isLoaded. The
     * checks run in that order and stop at the first loaded one.
     */
    public boolean isAdSuccess() {
        boolean b = false;
        if (BaiDuAdMaterialDialog.getInstance().isLoaded() || FaceBookAdMaterialDialog.getInstace().isLoaded() || BatMobiAdMaterialDialog.getInstance().isLoaded()) {
            b = true;
        }
        return b;
    }

}
