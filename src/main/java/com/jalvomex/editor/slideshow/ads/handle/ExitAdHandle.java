/*
 * Chooses which ad network should load the exit-screen ad next, and starts that network's loader
 * on the main thread. A lazily created single instance keeps a list of AdItem channels and a
 * cursor into that list. setAdChannel stores a reordered copy of a supplied list, and getAdChannel
 * falls back to AdConfig.EXITAPP_ADS. Each initAd call reads the channel at the cursor, logs it,
 * then posts a task that calls the Baidu, Facebook or BatMobi exit loader and moves the cursor one
 * step.
 */
package com.jalvomex.editor.slideshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdConfig;
import com.jalvomex.editor.slideshow.ads.AdItem;
import com.jalvomex.editor.slideshow.ads.BaiduAdExitHome;
import com.jalvomex.editor.slideshow.ads.BatMobiAdExitHome;
import com.jalvomex.editor.slideshow.ads.FacebookAdExitHome;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExitAdHandle {

    /**
     * Created on the first getInstance call and then held in this static field, so the cursor and
     * the channel list persist between callers.
     */
    private static ExitAdHandle mExitAdHandle;
    private Context mContext = VideoEditorApplication.appContext;
    /**
     * Index of the next channel to try. Only the posted task in initAd moves it forward;
     * setAdListIndex can set it to any value.
     */
    private int mAdListIndex = 0;
    private List<AdItem> mAdChannel;

    private ExitAdHandle(){}

    public static ExitAdHandle getInstance(){
        if(mExitAdHandle == null){
            mExitAdHandle = new ExitAdHandle();
        }
        return mExitAdHandle;
    }

    /**
     * Reads the entry at the cursor with no range check. initAd calls this only after it has
     * checked that the cursor is below the list size.
     */
    private String getAdChannelName(){
        int index = getAdListIndex();
        String name = getAdChannel().get(index).getName();
        return name;
    }

    /**
     * An out-of-range cursor falls back to entry 0, so the posted task still gets an id after the
     * list has changed size.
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
     * upData reorders the caller's list in place, and the handle keeps the new list that upData
     * returns. An empty list stays empty here, so initAd then returns at once for any non-negative
     * cursor.
     */
    public void setAdChannel(List<AdItem> adChannel){
        List<AdItem> list = upData(adChannel);
        this.mAdChannel = list;
    }

    public List<AdItem> getAdChannel() {
        // A null, empty or one-entry list gets every name from AdConfig.EXITAPP_ADS appended, each
        // with a blank id. For example, [FACEBOOK] with two default names grows to three entries,
        // with FACEBOOK still first.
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
        // When a list is stored, the call stops once the cursor is past its last entry, which ends
        // the walk through the channels.
        if(mAdChannel != null){
            if(getAdListIndex() >= mAdChannel.size()){
                return;
            }
        }
        String adChannelName= null;
        if(mAdChannel == null){
            if(getAdListIndex() >= AdConfig.EXITAPP_ADS.length){
                return;
            }
            adChannelName = AdConfig.EXITAPP_ADS[getAdListIndex()];
        }else {
            adChannelName = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_HOME", "初始化广告为 ：" + adChannelName);
        Logger.logInfo("video_show_ad_log", "获取退出广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        final String adName = adChannelName;

        // The loader runs later on the main looper. Because the cursor moves inside that task, a
        // second initAd before the task runs reads the same channel again.
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // Names other than BAIDU, FACEBOOK and BATMOBI start no loader but still advance
                // the cursor.
                if(adName.equals("BAIDU")){
                    BaiduAdExitHome.getInstance().initAds(mContext,getAdChannelId());
                }else if(adName.equals("FACEBOOK")){
                    FacebookAdExitHome.getInstance().initNativeAd(mContext,getAdChannelId());
                }else if(adName.equals("BATMOBI")){
                    BatMobiAdExitHome.getInstance().initAds(mContext,getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    /**
     * When the first two entries share a name, the second is removed and the first is appended, so
     * the size stays the same. For example, [A:BAIDU, B:BAIDU, C:FACEBOOK] becomes [A, C, A].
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


}
