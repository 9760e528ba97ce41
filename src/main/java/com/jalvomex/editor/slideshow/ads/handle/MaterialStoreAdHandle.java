/*
 * Chooses which ad network fills the native ad in the material store list, and starts that
 * network's loader on the main thread. One lazily created instance keeps a channel list and a
 * cursor. setAdChannel stores an upData-adjusted copy, getAdChannel pads short lists from
 * AdConfig.EXITAPP_ADS, and initAd falls back to AdConfig.MATERIAL_ADS when no list is stored.
 * Each initAd call logs the channel at the cursor and posts a task that calls the Baidu, Facebook
 * or BatMobi store loader and then advances the cursor. isAdSuccess reports whether any of those
 * loaders has finished.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialStore;
import com.jalvomex.editor.slideshow.ads.BatMobiMaterialStore;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialStore;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaterialStoreAdHandle {

    private static MaterialStoreAdHandle mMaterialStoreAdHandle;
    private Context mContext = VideoEditorApplication.appContext;
    /**
     * Starts at 0 and increases by one per posted initAd task. Callers may reset it through
     * setAdListIndex.
     */
    private int mAdListIndex = 0;
    /**
     * Stays null until setAdChannel runs or getAdChannel fills it. initAd chooses its name source
     * depending on whether this is null.
     */
    private List<AdItem> mAdChannel;

    private MaterialStoreAdHandle(){}

    public static MaterialStoreAdHandle getInstance(){
        if(mMaterialStoreAdHandle == null){
            mMaterialStoreAdHandle = new MaterialStoreAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * The read is unchecked; initAd's size test before this call keeps the index in range.
     */
    private String getAdChannelName(){
        int index = getAdListIndex();
        String name = getAdChannel().get(index).getName();
        return name;
    }

    /**
     * A cursor beyond the list is replaced by 0, so the lookup in the posted task cannot run off
     * the end.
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
     * The caller's list is reordered in place, and only the returned copy is kept. An empty input
     * leaves an empty list, so initAd returns at once until the list grows.
     */
    public void setAdChannel(List<AdItem> adChannel){
        List<AdItem> list = upData(adChannel);
        this.mAdChannel = list;
    }

    public List<AdItem> getAdChannel() {
        // Lists with fewer than two entries have every AdConfig.EXITAPP_ADS name appended with a
        // blank id. This check runs on every call, so it fires again while the size is still 0 or
        // 1.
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
        // When a list is stored, the call returns once the cursor has gone past its last entry.
        if(mAdChannel != null){
            if(getAdListIndex() >= mAdChannel.size()){
                return;
            }
        }
        String adChannelName= null;
        if(mAdChannel == null){
            // With no stored list, the channel name is taken from AdConfig.MATERIAL_ADS by cursor,
            // and the call stops once the cursor reaches its length.
            if(getAdListIndex() >= AdConfig.MATERIAL_ADS.length){
                return;
            }
            adChannelName = AdConfig.MATERIAL_ADS[getAdListIndex()];
        }else {
            adChannelName = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT", "初始化广告为 ：" + adChannelName);
        Logger.logInfo("video_show_ad_log", "获取素材商店列表广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        final String adName = adChannelName;

        // Loader calls are posted to the main looper, and the cursor moves only when that task
        // runs. Two quick initAd calls therefore both log the same channel.
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // The Facebook loader also takes the placement-id version from AdTrafficControl.
                // Unknown names skip all three branches, but the cursor still advances below.
                if(adName.equals("BAIDU")){
                    BaiduAdMaterialStore.getInstance().initAds(mContext,getAdChannelId());
                }else if(adName.equals("FACEBOOK")){
                    FaceBookNativeAdForMaterialStore.getInstace().initNativeAd(mContext,AdTrafficControl.getInstace().getPlacementIdVersion(),getAdChannelId());
                }else if(adName.equals("BATMOBI")){
                    BatMobiMaterialStore.getInstance().initAds(mContext,getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    /**
     * When entries 0 and 1 carry the same name, entry 1 is removed and entry 0 is appended, so the
     * size stays the same. For example, [P:BATMOBI, Q:BATMOBI, R:BAIDU] turns into [P, R, P].
     * Lists of zero or one entry are copied unchanged.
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
     * Returns true as soon as any one of the three material-store loaders reports isLoaded. The
     * check stops at the first loaded one, in the order Baidu, Facebook, BatMobi.
     */
    public boolean isAdSuccess() {
        boolean b = false;
        if (BaiduAdMaterialStore.getInstance().isLoaded() || FaceBookNativeAdForMaterialStore.getInstace().isLoaded() || BatMobiMaterialStore.getInstance().isLoaded()) {
            b = true;
        }
        return b;
    }

}
