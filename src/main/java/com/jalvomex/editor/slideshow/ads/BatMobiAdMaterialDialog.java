/*
 * Requests five BatMobi native ads for the material-store incentive prompt, preloads their images
 * and hands the ads out one at a time. initAds builds and keeps a MntBuild.Builder whose listener
 * stores the batch, sets ad_number to its size and starts an icon-then-creative preload for each
 * ad. getNextNativeAd walks the batch in order and reuses the saved builder to request a fresh
 * batch once it runs out. An empty batch or an error calls MaterialStoreIncentiveAdHandle's
 * initAd. A click sets isOnClicked and the application's incentiveAdClicked flag and records the
 * package of the ad last handed out.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.service.AdsService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * 素材激励广告 (BatMobi Native)
 */
public class BatMobiAdMaterialDialog {
	private static final String TAG = "MaterialDialog";
	public String mBatMobiID = "";
	private Context mContext;

	public MntNative mBatNativeAd;
	/**
	 * Kept so that getNextNativeAd can reload with the same ID, listener, count and creative size;
	 * it stays null until initAds runs.
	 */
	private MntBuild.Builder mBatMobiBuilder;
	private static BatMobiAdMaterialDialog mBatMobiAdMaterialDialog;
	private boolean isLoaded = false;
	/**
	 * Ad last returned by getNextNativeAd; onAdClicked reads its package name.
	 */
	private Ad mAd;
	/**
	 * Number of ads in the current batch not yet handed out; it is reset to the batch size on each
	 * non-empty load.
	 */
	private int ad_number = 0;

	public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_DIALOG_LITE_ID";
	public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_DIALOG_NORMAL_ID";
	
	/**
	 * Set to true by onAdClicked; nothing in this class sets it back to false.
	 */
	public boolean isOnClicked = false;

	public static BatMobiAdMaterialDialog getInstance() {
		if (mBatMobiAdMaterialDialog == null) {
			mBatMobiAdMaterialDialog = new BatMobiAdMaterialDialog();
		}
		return mBatMobiAdMaterialDialog;
	}

	public void initAds(Context context, String materialDialogId) {
		try {
			this.mContext = context;

			String batmobi = "";
			if (VideoEditorApplication.isDefaultBuild()) {
				batmobi = ID_NORMAL;
			} else if(VideoEditorApplication.isLiteBuild()) {
				batmobi = ID_LITE;
			}
			
			Logger.logInfo("video_show_ad_log", "batmobi素材激励广告初始化并加载物料");
			// The caller's ID wins unless it is null or empty, with the build default as the
			// fallback. Once non-empty, the ID is reused on later calls.
			mBatMobiID = mBatMobiID.equals("") ? getAdId(materialDialogId,batmobi) : mBatMobiID;
			Logger.logDebug(TAG, materialDialogId + "== BatMobi init = " + mBatMobiID);
			mBatMobiBuilder = new MntBuild.Builder(context, ""+mBatMobiID,
					MntAdType.NATIVE.getType(), new IAdListener() {

						@Override
						public void onAdLoadFinish(Object obj) {
							if (obj != null && obj instanceof MntNative) {
								mBatNativeAd = (MntNative) obj;
								if (mBatNativeAd != null
										&& mBatNativeAd.getAds().size() > 0) {
									ad_number = mBatNativeAd.getAds().size();
									setIsLoaded(true);
									
									Logger.logInfo("video_show_ad_log","BatMobi 素材激励广告加载成功");
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:"
													+ mBatNativeAd.getAds()
															.size());
									
									MobclickAgent.onEvent(mContext,
											"ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_SUCCESS",DeviceInfo.getInfo());
									
									// A debug-only toast announces that image preloading is
									// starting.
									if(Tools.isDebug(VideoEditorApplication.getInstance())){
										EdToastUtil.showToast("开始预加载购买素材pro batmobi激励广告的图片");
									}
									
									// 先预加载图标，图标加载结束后再预加载大图
									for(int kk = 0;kk<mBatNativeAd.getAds().size();kk++){
										// The creative URL is captured for each ad before its icon
										// request, so each icon callback preloads the creative of
										// its own ad.
										final String imageUrl = (String)((Ad) mBatNativeAd.getAds().get(kk)).getCreatives("320x200").get(0);
										
										VideoEditorApplication.getInstance().loadImage(((Ad) mBatNativeAd.getAds().get(kk)).getIcon(), null, new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												Logger.logInfo("video_show_ad_log","batmobi素材激励广告icon预加载开始");
											}
											
											// The creative preload follows the icon whatever the
											// icon's outcome: the failed, completed and cancelled
											// callbacks all call loadImage.
											@Override
											public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
												Logger.logInfo("video_show_ad_log","batmobi素材激励广告icon预加载结束");
												loadImage(imageUrl);
											}
											
											@Override
											public void onLoadingComplete(String imageUri, View view,
													Bitmap loadedImage) {
												Logger.logInfo("video_show_ad_log","batmobi素材激励广告icon预加载成功");
												loadImage(imageUrl);
											}
											
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
												Logger.logInfo("video_show_ad_log","batmobi素材激励广告icon预加载取消");
												loadImage(imageUrl);
											}
										});
										
									}
									
								} else {
									setIsLoaded(false);
									Logger.logInfo("video_show_ad_log","BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
									
									MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_FAILED_ZERO");
									// An empty batch is handled like a load error, so
									// MaterialStoreIncentiveAdHandle's initAd runs in both cases.
									MaterialStoreIncentiveAdHandle.getInstance().initAd();
								}
							}
						}

						// 加载失败时调用
						@Override
						public void onAdError(AdError adError) {
							setIsLoaded(false);
							Logger.logInfo("video_show_ad_log","BatMobi 素材激励广告加载失败");
							Logger.logDebug(TAG,
									"BatMobi onAdError:" + adError.getMsg());
							MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_MATERIAL_INIT_BATMOBI_FAILED",adError.getMsg()+"=("+DeviceInfo.getInfo()+")");
							MaterialStoreIncentiveAdHandle.getInstance().initAd();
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
							Logger.logInfo("video_show_ad_log","batmobi素材激励广告点击");
							isOnClicked = true;
							// Besides the instance flag, the click also sets a flag held by the
							// application.
							VideoEditorApplication.incentiveAdClicked = true;
							
							// Records the package of mAd, the ad last returned by getNextNativeAd.
							UserInfoPrefs.setPkgNameAd(mContext,mAd.getPackageName());
							// The event name depends on whether the incentive flow started from
							// the material dialog.
							if (VideoEditorApplication.incentiveFromMaterialDialog) {
								MobclickAgent.onEvent(mContext,"INCENTIVE_AD_MATERIAL_CLICK_BATMOBI",DeviceInfo.getInfo());
							}else{
								MobclickAgent.onEvent(mContext,"INCENTIVE_AD_MATERIAL_VIEW_CLICK_BATMOBI",DeviceInfo.getInfo());}
							
							// AdsService is started only on Android versions below M (API 23).
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { 
								Intent service = new Intent(mContext,AdsService.class);
								mContext.startService(service);
							}
						}
					}).setAdsNum(5).setCreatives("320x200");
			// The first load uses the same builder that getNextNativeAd reuses for reloads.
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Preloads a creative into the image loader with no target view; the callbacks only log.
	 */
	private void loadImage(String imageUrl){
		VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Logger.logInfo("video_show_ad_log","batmobi素材激励广告大图预加载开始");
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.logInfo("video_show_ad_log","batmobi素材激励广告大图预加载结束");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Logger.logInfo("video_show_ad_log","batmobi素材激励广告大图预加载成功");
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Logger.logInfo("video_show_ad_log","batmobi素材激励广告大图预加载取消");
			}
		});
	}

	// 取下一条广告数据
	public Ad getNextNativeAd() {
		// Ads are handed out from index 0 upward, because after the decrement the index is size -
		// ad_number - 1. With 5 ads, the first call leaves ad_number at 4 and returns index 0. The
		// fifth call leaves it at 0, returns index 4, clears the loaded flag and requests a new
		// batch, while still returning that ad.
		if (ad_number > 0) {
			ad_number--;
			if(mAd != null){
				mAd = null;
			}
			// The count can still be positive while the stored batch is empty, since an empty load
			// replaces mBatNativeAd without resetting ad_number. In that case a reload is
			// requested and null is returned.
			if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
				mAd = (Ad) mBatNativeAd.getAds().get(
						mBatNativeAd.getAds().size() - ad_number - 1);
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
				// Reached when ad_number is already 0, and null is returned. The reload runs only
				// once a batch has been stored, which also means initAds has created the builder.
				MntLib.load(mBatMobiBuilder.build());
				setIsLoaded(false);
			}
		}
		return null;
	}

	/**
	 * The caller's ID is used unless it is null or empty, in which case myId is returned.
	 */
	private String getAdId(String broadId, String myId) {
		if (broadId == null || broadId.equals(""))
			return myId;
		return broadId;
	}

	/**
	 * True from a non-empty load until the call that hands out the batch's last ad, or until a
	 * failed load.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
}
