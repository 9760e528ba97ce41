/*
 * Loads a batch of three BatMobi native ads for the home-screen exit prompt and fills the prompt's
 * views from the first ad of that batch. getInstance lazily creates the shared instance and the
 * two static image options. initAds must run before fillAds, because the load callback stores the
 * MntNative batch that fillAds reads. On a non-empty batch the callback marks the ad as loaded and
 * calls the one-argument initAds. On an empty batch or an error it clears the flag and calls
 * ExitAdHandle's initAd instead.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.ExitAdHandle;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

/**
 * 退出广告-首页退出弹出广告 
*/
public class BatMobiAdExitHome extends BaseExitHomeAds {
	private static final String TAG = "ExitHome";
	/**
	 * Resolved placement ID. Once it is non-empty it is kept for the life of the singleton, so
	 * later initAds calls with a different ID do not change it.
	 */
	private String mBatMobiID = "";
	private Context mContext; 
	private MntNative mBatNativeAd; 
	private static BatMobiAdExitHome mBatMobiAdExitHome;

	private static DisplayImageOptions mOptions;
	private static DisplayImageOptions mIconOptions;
	
	public static final String ID_LITE = "YOUR_BATMOBI_EXIT_LITE_ID";
	public static final String ID_NORMAL = "YOUR_BATMOBI_EXIT_NORMAL_ID";

	public static BatMobiAdExitHome getInstance() {
		if (mBatMobiAdExitHome == null) {
			mBatMobiAdExitHome = new BatMobiAdExitHome();
		}

		// The image options are created on the first getInstance call and then shared by every
		// fillAds call; mOptions is built with the exit_empty_photo drawable.
		if (mOptions == null) {
			mOptions = ImageLoaderHelper
					.buildDisplayOptions(R.drawable.exit_empty_photo,true,true,true); 
		}

		// Icon options cache in memory and on disk and decode as RGB_565, which uses two bytes per
		// pixel instead of four.
		if (mIconOptions == null) {
			mIconOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).cacheOnDisk(true).build();
		}
		return mBatMobiAdExitHome;
	}

	public void initAds(Context context, String exitAdId) {
		try {
			this.mContext = context;
			// Creative size requested from the SDK. fillAds asks each ad for the same "320x200"
			// key, so the two strings must stay equal.
			String createves = "320x200";

			// batmobi
			String exitBatMobiID = "";
			// Build-specific fallback ID; it stays empty when the build is neither the default nor
			// the lite one.
			if (VideoEditorApplication.isDefaultBuild()) {
				exitBatMobiID = ID_NORMAL;
			} else if(VideoEditorApplication.isLiteBuild()) {
				exitBatMobiID = ID_LITE;
			}
	         
			Logger.logInfo("video_show_ad_log", "batMobi退出广告初始化并加载物料");
			// Example: a first call with exitAdId null on the default build gives ID_NORMAL, while
			// exitAdId "abc" gives "abc". Once set, the ID is reused whatever the argument.
			mBatMobiID = mBatMobiID.equals("") ? getAdId(exitAdId,exitBatMobiID) : mBatMobiID; 
			
			Logger.logDebug(TAG, exitAdId + "== batMobiExit init = " + mBatMobiID);

			MntLib.load(new MntBuild.Builder(context, ""+mBatMobiID ,
					MntAdType.NATIVE.getType(), new IAdListener() {

						@Override
						public void onAdLoadFinish(Object obj) {
							// A result that is not an MntNative is ignored, so the loaded flag and
							// the fallback are left untouched.
							if (obj != null && obj instanceof MntNative) {
								mBatNativeAd = (MntNative) obj;
								if (mBatNativeAd != null
										&& mBatNativeAd.getAds().size() > 0) {
									setIsLoaded(true);
									
									// This is the one-argument overload, not this method; it is
									// not declared in this class.
									initAds(mContext);
									
									MobclickAgent.onEvent(mContext,"ADS_EXIT_INIT_BATMOBI_SUCCESS",DeviceInfo.getInfo());
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:"
													+ mBatNativeAd.getAds().size());
									
								} else {
									setIsLoaded(false);
									Logger.logDebug(TAG,"BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
									// An empty batch is handled like a load error: the flag is
									// cleared and ExitAdHandle's initAd is called.
									ExitAdHandle.getInstance().initAd();
									
									MobclickAgent.onEvent(mContext,"ADS_EXIT_INIT_BATMOBI_FAILED_ZERO");
								}
							}
						}

						// 加载失败时调用
						@Override
						public void onAdError(AdError adError) {
							setIsLoaded(false);
							
							Logger.logDebug(TAG,
									"BatMobi onAdError:" + adError.getMsg());
							MobclickAgent.onEvent(mContext,"ADS_EXIT_INIT_BATMOBI_FAILED",adError.getMsg()+"=("+DeviceInfo.getInfo()+")");
							
							ExitAdHandle.getInstance().initAd();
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
							MobclickAgent.onEvent(mContext,"ADS_EXIT_ONCLICK_BATMOBI_SUCCESS",DeviceInfo.getInfo());
						}

					}).setAdsNum(3).setCreatives(createves).build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String getAdId(String broadId,String myId){
		if(broadId == null || broadId.equals("")) return myId;
		return broadId;
	}
	
	@Override
	protected void fillAds(ImageView mImgIdIvPoAd, ImageView mImgIdIvAppIcon, TextView mTvIdTvAppDesc,
            TextView mTvIdTvAppName, Button mViewBtnIdBtnInstall, LinearLayout mLlIdLlAdTemplate,
            LinearLayout mLlIdLlAdCard) {
		if(mBatNativeAd != null){
			// Only the first ad of the batch is shown, and the first URL of its "320x200" creative
			// list is used as the large image.
			final Ad batMoAd = (Ad) mBatNativeAd.getAds().get(0); // BatMobi Native广告
			VideoEditorApplication.getInstance().displayImage((String)batMoAd.getCreatives("320x200").get(0), mImgIdIvPoAd, mOptions);
			VideoEditorApplication.getInstance().displayImage(batMoAd.getIcon(), mImgIdIvAppIcon, mIconOptions);
			mTvIdTvAppName.setText(AdUtil.showAdNametitle(mContext,batMoAd.getName(),"BM",""+mBatMobiID));
			
			mTvIdTvAppDesc.setText(batMoAd.getDescription());
			// App type 2 gets the "Install" label; every other type gets "Check".
			mViewBtnIdBtnInstall.setText(batMoAd.getAppType() == 2 ? "Install" : "Check");
			
			// Binds the whole card layout to this ad through the SDK.
			mBatNativeAd.registerView(mLlIdLlAdCard, batMoAd);
		}
		
	}

}
