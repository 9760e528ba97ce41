/*
 * Fetches the app's own ad lists from a server and adds only apps not yet installed on the device
 * to the application-wide home and share lists, preloading icons marked for it. getRequestData
 * builds the request, and its callback parses the JSON reply, fills the lists, sends a broadcast,
 * sets mIsRequestFailed and then starts the AdPowerControl request, so the two requests run in
 * that order. onPreloadImage only logs the outcome of each icon load. The two click package names
 * are plain state held for callers.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.MySelfAdResponse;
import com.jalvomex.editor.slideshow.bean.MySelfAdsRequestParam;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * 自己数据加载
 * */
public class AdMySelfControl
{

	private static final String TAG = "AdMySelfControl";

	private static AdMySelfControl sAdMySelfControl;

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static AdMySelfControl getInstace()
	{
		if (sAdMySelfControl == null)
		{
			sAdMySelfControl = new AdMySelfControl();
		}
		return sAdMySelfControl;
	}

	/**
	 * 获取自己广告数据
	 * **/
	public void getRequestData(final Context mContext, final Handler parammyHandler)
	{
		MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA");

		MySelfAdsRequestParam param = new MySelfAdsRequestParam();
		param.setActionId("/shuffleClient/getAppInfo.htm");
		param.setPkgName(DeviceInfo.getPackageName(mContext));
		// The channel comes from the UMENG_CHANNEL meta-data entry, with GOOGLEPLAY as the
		// fallback.
		param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL",
				"GOOGLEPLAY"));
		param.setOsType("1");
		param.setAppVerName(DeviceInfo.getAppVersion(VideoEditorApplication.appContext));
		param.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.appContext));
		param.setLang(VideoEditorApplication.language);
		// Each call gets a fresh unique request id.
		param.setRequesId(UniqueIdUtil.generateUniqueId());

		VSCommunityRequest vsCommunityRequest = VSCommunityRequest
				.getInstance();
		vsCommunityRequest.putParam(param, mContext, new VSApiInterFace()
		{
			@Override
			public void VideoShowActionApiCallBake(String actionId, int status,
					String info)
			{

				// Only status 1 counts as success; any other value takes the failure branch.
				if (status == 1)
				{
					Logger.logInfo(AdConfig.AD_TAG, "获取自己广告加载成功");
					MobclickAgent.onEvent(mContext,
							"ADS_MY_SELF_REQUEST_DATA_SUCCESS");

					if(Tools.isDebugMode(VideoEditorApplication.getInstance()) ){
						// The toast is posted through the caller's Handler, so it runs on that
						// handler's thread; it appears only in debug mode.
						parammyHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								EdToastUtil.showToast("自己广告加载成功");
							}
						});
					}

					Gson gson = new Gson();
					MySelfAdResponse mySelfAdResponse = gson.fromJson(
							info.toString(),MySelfAdResponse.class);

					// 首页集合初始化，过滤已安装的app后添加进去
					if (mySelfAdResponse.getHomeAppList() != null
							&& mySelfAdResponse.getHomeAppList().size() >= 0)
					{
						// Only a null list skips this block: size() >= 0 holds for any list, so an
						// empty list still enters it and logs a count of 0.
						Logger.logInfo(
								AdConfig.AD_TAG,
								"首页自己广告过滤是否以安装开始 = "
										+ mySelfAdResponse
												.getHomeAppList().size());
						for (int i = 0; i < mySelfAdResponse
								.getHomeAppList().size(); i++)
						{

							// Apps already installed on this device are filtered out; the
							// remaining entries keep the server's order.
							if (!VideoEditorApplication
									.isPackageInstalled(mContext, mySelfAdResponse
											.getHomeAppList().get(i)
											.getPackage_name()))
							{
								// Appended to the application-wide list; nothing here clears the
								// list first, so entries from earlier calls remain.
								VideoEditorApplication.getInstance().homeAdList
										.add(mySelfAdResponse
												.getHomeAppList().get(i));
								//预加图片
								if(mySelfAdResponse
										.getHomeAppList().get(i)
										.getIs_preload() == 1){
									// Only entries whose is_preload equals 1 have their icon
									// fetched ahead of display.
									Logger.logInfo(
											AdConfig.AD_TAG,
											"首页自己广告图片预加载package_name ="+mySelfAdResponse
													.getHomeAppList().get(i)
													.getPackage_name());
									onPreloadImage("home" ,mySelfAdResponse
											.getHomeAppList().get(i)
											.getIcon_url());
								}
							}

						}
						// Logs the list size after filtering, which includes any entries left from
						// earlier calls.
						Logger.logInfo(
								AdConfig.AD_TAG,
								"首页自己广告过滤是否以安装结束 = "
										+ VideoEditorApplication.getInstance().homeAdList
												.size());
					}

					// 结果页集合初始化，过滤已安装的app后添加进去
					if (mySelfAdResponse.getShareAppList() != null
							&& mySelfAdResponse.getShareAppList().size() >= 0)
					{

						Logger.logInfo(
								AdConfig.AD_TAG,
								"结果页自己广告过滤是否以安装开始 = "
										+ mySelfAdResponse
												.getShareAppList().size());

						// The share list gets the same install filter and preload rule as the home
						// list.
						for (int j = 0; j < mySelfAdResponse
								.getShareAppList().size(); j++)
						{

							if (!VideoEditorApplication
									.isPackageInstalled(mContext, mySelfAdResponse
											.getShareAppList().get(j)
											.getPackage_name()))
							{
								VideoEditorApplication.getInstance().shareAdList
										.add(mySelfAdResponse
												.getShareAppList().get(j));
								
								if(mySelfAdResponse
										.getShareAppList().get(j).getIs_preload() == 1){
									Logger.logInfo(
											AdConfig.AD_TAG,
											"结果页自己广告图片预加载package_name ="+mySelfAdResponse
													.getShareAppList().get(j).getPackage_name());
									onPreloadImage("share",mySelfAdResponse
											.getShareAppList().get(j).getIcon_url());
								}
								
							}
						}
						Logger.logInfo(
								AdConfig.AD_TAG,
								"结果页自己广告过滤是否以安装结束 = "
										+ VideoEditorApplication.getInstance().shareAdList
												.size());
					}

				} else
				{

					Logger.logInfo(AdConfig.AD_TAG, "获取自己广告加载失败");
					MobclickAgent.onEvent(mContext,
							"ADS_MY_SELF_REQUEST_DATA_FAILD");

					if(Tools.isDebugMode(VideoEditorApplication.getInstance()) ){
						parammyHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								EdToastUtil.showToast("自己广告加载失败");
							}
						});
					}
				}

				//发送广播
				Intent intent_broadcast = new Intent("com.jalvomex.editor.slideshow.intent_broadcast_ad");
				// Sent after both branches, so receivers get it on success and on failure; on
				// success it goes out only after both lists are filled.
				mContext.sendBroadcast(intent_broadcast);

				// Set to true after every reply, whatever its status, so it marks that a reply
				// arrived rather than a failure; the power-ad request that follows starts only
				// after this reply has been handled.
				AdMySelfControl.this.mIsRequestFailed = true;

				
				//获取power广告
				AdPowerControl.getInstace().getRequestData(mContext);

			}
		});
		// Dispatches the request registered above under the same action path.
		vsCommunityRequest.sendRequest("/shuffleClient/getAppInfo.htm");
	}
	
	//预加载自己广告图
	private void onPreloadImage(final String tyge ,String imageUrl) {
		
		// No target view is passed, and the listener only logs each outcome.
		VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Any type other than home is logged as the share page.
				if(tyge.equals("home")){
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取首页自己广告图片预加载开始");
				}else{
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取结果页自己广告图片预加载开始");
				}
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if(tyge.equals("home")){
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取首页自己广告图片预加载结束");
				}else{
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取结果页自己广告图片预加载结束");
				}
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(tyge.equals("home")){
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取首页自己广告图片预加载成功");
				}else{
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取结果页自己广告图片预加载成功");
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if(tyge.equals("home")){
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取首页自己广告图片预加载取消");
				}else{
					Logger.logInfo(
							AdConfig.AD_TAG,
							"获取结果页自己广告图片预加载取消");
				}
			}
		});
		
	}

	/**
	 * Starts false; the getRequestData callback sets it to true after any reply.
	 */
	public boolean mIsRequestFailed = false;

	/**
	 * Package names held for callers through the getters and setters below; both start as empty
	 * strings, not null.
	 */
	private String mShareClickPackageName = "";
	private String mHoemClickPackageName = "";

	public String getShareClickPackageName()
	{
		return mShareClickPackageName;
	}

	public void setShareClickPackageName(String mShareClickPackageName)
	{
		this.mShareClickPackageName = mShareClickPackageName;
	}

	public String getHoemClickPackageName()
	{
		return mHoemClickPackageName;
	}

	public void setHoemClickPackageName(String mHoemClickPackageName)
	{
		this.mHoemClickPackageName = mHoemClickPackageName;
	}

}
