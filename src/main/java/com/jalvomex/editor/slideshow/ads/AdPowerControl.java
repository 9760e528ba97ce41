/*
 * Requests power-ad data from the server and saves the raw JSON reply through UserInfoPrefs,
 * storing an empty string when the status is not 1. AdMySelfControl starts this request from its
 * own callback. Every reply, success or failure, ends with a com.ad.power.action broadcast sent
 * after the store.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.MySelfAdsRequestParam;
import com.jalvomex.editor.slideshow.bean.PowerAdResponse;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;

/**
 * power广告获取
 * */
public class AdPowerControl
{

    private static final String TAG = "AdPowerControl";
    
    private static AdPowerControl mAdPowerControl;
    
    /**
     * A singleton created lazily and reused across calls.
     */
    public static AdPowerControl getInstace()
    {
        if(mAdPowerControl == null)
        {
            mAdPowerControl = new AdPowerControl();
        }
        return mAdPowerControl;
    }
    
    /**
     * 获取power广告数据
     * */
    public void getRequestData(final Context mContext)
    {
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        // Uses the same request fields as the own-ad request but a different action path, which
        // sendRequest below repeats.
        param.setActionId("/content/locker/video.htm");
        param.setPkgName(DeviceInfo.getPackageName(mContext));
        param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL",
                "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceInfo.getAppVersion(VideoEditorApplication.appContext));
        param.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.appContext));
        param.setLang(VideoEditorApplication.language);
        param.setRequesId(UniqueIdUtil.generateUniqueId());
        
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        vsCommunityRequest.putParam(param, mContext, new VSApiInterFace()
        {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int status,
                    String info)
            {
            	
                Logger.logInfo(TAG, status+"====="+info);
                if (status == 1)
                {
                	Logger.logDebug(TAG, info);
                    // Gson parses the reply before the store, so if it throws on malformed JSON,
                    // the store and the broadcast below are skipped.
                    PowerAdResponse adResponse = new Gson().fromJson(info.toString(),PowerAdResponse.class);
                    // The full raw reply is stored, not the parsed object; readers see an empty
                    // string after a failed request.
                    UserInfoPrefs.setMaterialProUnlockRequest(mContext, info);
                }else{
                	UserInfoPrefs.setMaterialProUnlockRequest(mContext, "");
                }
                
                // Sent on every reply after the preference is written, so a receiver reads the
                // updated value.
                Intent i = new Intent("com.ad.power.action");
                mContext.sendBroadcast(i);
            }
        });
        vsCommunityRequest.sendRequest("/content/locker/video.htm");
    }


}
