/*
 * Requests ten BatMobi native ads for the material-store list and hands them out one at a time
 * through getNextNativeAd. initAds builds and keeps a MntBuild.Builder whose listener stores the
 * batch and sets ad_number to its size. getNextNativeAd walks the batch from the first ad and
 * reuses the builder to request a new batch once the count reaches zero. An empty batch or a load
 * error clears the loaded flag and calls MaterialStoreListAdHandle's initAd. A click only logs and
 * sends an analytics event.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class BatMobiAdMaterialList {
	private static final String TAG = "materialList";
	public String mBatMobiID = "";
	private Context mContext;

	public MntNative mBatNativeAd;
	/**
	 * Saved so that reloads reuse the same ID, listener, ad count and creative size.
	 */
	private MntBuild.Builder mBatMobiBuilder;
	private static BatMobiAdMaterialList mBatMobiAdMaterialList;
	private boolean isLoaded = false;
	private Ad mAd;
	/**
	 * Number of ads in the current batch not yet handed out.
	 */
	private int ad_number = 0;
	
	public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_LIST_LITE_ID";
	public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_LIST_NORMAL_ID";

	public static BatMobiAdMaterialList getInstance() {
		if (mBatMobiAdMaterialList == null) {
			mBatMobiAdMaterialList = new BatMobiAdMaterialList();
		}
		return mBatMobiAdMaterialList;
	}

	public void initAds(Context context, String batmobiMaterialListID) {
		try {
			this.mContext = context;

			String batmobi = "";
			if (VideoEditorApplication.isDefaultBuild()) {
				batmobi = ID_NORMAL;
			} else if(VideoEditorApplication.isLiteBuild()) {
				batmobi = ID_LITE;
			}
			
			Logger.logInfo("video_show_ad_log", "batMobi素材列表广告初始化并加载物料");
			// Example: on the lite build with an empty argument the ID becomes ID_LITE, while a
			// non-empty argument wins. The first non-empty result is kept for later calls.
			mBatMobiID = mBatMobiID.equals("") ? getAdId(batmobiMaterialListID,batmobi) : mBatMobiID;
			Logger.logDebug(TAG, batmobiMaterialListID + "== BatMobi init = " + mBatMobiID);

			mBatMobiBuilder = new MntBuild.Builder(context, ""+mBatMobiID,
					MntAdType.NATIVE.getType(), new IAdListener() {

						@Override
						public void onAdLoadFinish(Object obj) {
							// A result that is not an MntNative changes nothing.
							if (obj != null && obj instanceof MntNative) {
								mBatNativeAd = (MntNative) obj;
								if (mBatNativeAd != null
										&& mBatNativeAd.getAds().size() > 0) {
									// Resetting the count to the batch size restarts hand-out at
									// index 0.
									ad_number = mBatNativeAd.getAds().size();
									setIsLoaded(true);
									
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:"
													+ mBatNativeAd.getAds()
															.size());
									
									Logger.logInfo("video_show_ad_log","batMobi素材列表加载成功");
									MobclickAgent.onEvent(mContext,
											"ADS_MATERIAL_LIST_INIT_BATMOBI_SUCCESS",DeviceInfo.getInfo());
								} else {
									setIsLoaded(false);
									Logger.logInfo("video_show_ad_log","batMobi素材列表获取的物料为零");
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
									// An empty batch falls back to MaterialStoreListAdHandle's
									// initAd, just as a load error does.
									MaterialStoreListAdHandle.getInstance().initAd();
									MobclickAgent.onEvent(mContext,"ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED_ZERO");
								}
							}
						}

						// 加载失败时调用
						@Override
						public void onAdError(AdError adError) {
							setIsLoaded(false);
							
							Logger.logInfo("video_show_ad_log","batMobi素材列表广告加载失败=="+adError.getMsg());
							Logger.logDebug(TAG,
									"BatMobi onAdError:" + adError.getMsg());
							MobclickAgent.onEvent(mContext,"ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED",adError.getMsg()+"=("+DeviceInfo.getInfo()+")");
							MaterialStoreListAdHandle.getInstance().initAd();
						}

						// 广告展示出来时调用
						@Override
						public void onAdShowed() {
						}

						// 広告关闭调用
						@Override
						public void onAdClosed() {
						}

						@Override
						public void onAdClicked() {
							Logger.logInfo("video_show_ad_log","batMobi素材列表广告点击");
							MobclickAgent.onEvent(mContext,"ADS_MATERIAL_LIST_ONCLICK_BATMOBI",DeviceInfo.getInfo());
						}

					}).setAdsNum(10).setCreatives("320x200");
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取下一条广告数据
	public Ad getNextNativeAd() {
		// With 10 ads, the first call decrements the count to 9 and returns index 10 - 9 - 1 = 0.
		// The tenth call returns index 9, drops the loaded flag and requests a new batch, while
		// still returning that ad.
		if (ad_number > 0) {
			ad_number--;
			if(mAd != null){
			    mAd = null;	
			}
			// If the count is positive but the stored batch is empty, a reload is requested and
			// null is returned.
			if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
				mAd = (Ad) mBatNativeAd.getAds().get(
						mBatNativeAd.getAds().size() - ad_number -1);
				if (ad_number == 0) {
					setIsLoaded(false);
					// 请求新广告数据
					if (null != mBatNativeAd) {
						MntLib.load(mBatMobiBuilder.build());
					}
				}
				return mAd;
			} else {
				// 请求新广告数据
				if (null != mBatNativeAd) {
					MntLib.load(mBatMobiBuilder.build());
					setIsLoaded(false);
				}
				return null;
			}
		} else {
			// 请求新广告数据
			if (null != mBatNativeAd) {
				// With no ads left, null is returned, and a reload is requested only once a batch
				// has been stored.
				MntLib.load(mBatMobiBuilder.build());
				setIsLoaded(false);
			}
		}
		return null;
	}

	/**
	 * A null or empty broadId falls back to myId.
	 */
	private String getAdId(String broadId, String myId) {
		if (broadId == null || broadId.equals(""))return myId;
		return broadId;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
}
