/*
 * Turns an ad-configuration JSON string into per-placement lists of AdItem and a few status
 * values. It also writes global settings into VideoEditorApplication as it parses.
 * parseShuffleInfo fills each list only when its key is present and its array is non-empty, so
 * absent placements leave that field null rather than an empty list. Entries contribute ad_id and
 * name, and the two lock-screen lists also read is_incentive. An unparseable or empty input yields
 * null. A failure after the top-level object parses returns the partly filled response.
 */
package com.jalvomex.editor.slideshow.bean;

import android.text.TextUtils;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuffleAdResponse {
	
	private List<AdItem> mIncentiveAdList;//激励
	private List<AdItem> mExitAdList;
	/**
	 * Filled from "materialchannellist".
	 */
	private List<AdItem> mMaterialStoreAdList;
	/**
	 * Filled from "materiallistchannellist".
	 */
	private List<AdItem> mMaterialListStoreAdList;
	/**
	 * Filled from "materialincentivechannellist".
	 */
	private List<AdItem> mMaterialIncentiveStoreAdList;
	/**
	 * Filled from "stickerselectchannellist".
	 */
	private List<AdItem> mStickerAdList;

	/**
	 * Filled from "mystudiochannellist"; mShareAdList comes from "sharechannellist".
	 */
	private List<AdItem> mStudioAdList;
	private List<AdItem> mShareAdList;

	// 锁屏激励
	private List<AdItem> mLockIncentiveAdList;

	// 锁屏展示
	private List<AdItem> mLockAdList;

	/**
	 * Kept as the raw string from the JSON; stays null when the key is absent.
	 */
	private String app_featured_status;
	private String materialpro_status;

	/**
	 * Stays 0 when "charglock_app_featured_status" is absent, the same as an explicit 0.
	 */
	private int charglock_app_featured_status;

	/**
	 * Keys are read top to bottom inside one try block, so order decides what survives an error.
	 * For example, a bad entry in "exitappchannellist" keeps the incentive list and any
	 * interface_url already written. Every key after it is then left unread, including the
	 * galleryVaultEnabled flag. A null or empty string skips parsing entirely and returns null. A
	 * string that is not a JSON object also returns null, because the response is created only
	 * after the JSONObject constructor succeeds.
	 */
	public static ShuffleAdResponse parseShuffleInfo(String shuffleInfo){
		ShuffleAdResponse  mShuffleAdResponse = null;
		if(!TextUtils.isEmpty(shuffleInfo)){
			try {
				JSONObject jsonObject = new JSONObject(shuffleInfo);
				mShuffleAdResponse = new ShuffleAdResponse();
				//interface_url
				if(jsonObject.has("interface_url")){
					// Overwrites static state in VideoEditorApplication as a side effect of
					// parsing. interfaceUrlIsCdn is true only when the value contains ".cloudfront". When the
					// key is absent, neither field is touched.
					VideoEditorApplication.interfaceUrl = jsonObject.getString("interface_url");
					if(VideoEditorApplication.interfaceUrl.contains(".cloudfront")){
						VideoEditorApplication.interfaceUrlIsCdn = true;
					}else{
						VideoEditorApplication.interfaceUrlIsCdn = false;

					}
				}


				//激励
				if(jsonObject.has("incentivechannellist")){
					// has() only proves the key exists; a value that is not an array makes
					// getJSONArray throw and aborts every later key.
					JSONArray incentiveAdJsonArray = jsonObject.getJSONArray("incentivechannellist");
					if(incentiveAdJsonArray != null && incentiveAdJsonArray.length() > 0){
						List<AdItem> incentiveAdList = new ArrayList<>();
						// Each element must be an object with ad_id and name; a missing key throws
						// before the setter below runs, so this placement keeps no partial list.
						for (int i = 0; i < incentiveAdJsonArray.length(); i++) {
							JSONObject adItemJson = incentiveAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							incentiveAdList.add(adItem);
						}
						mShuffleAdResponse.setIncentiveAdList(incentiveAdList);
					}
				}
				//退出
				if(jsonObject.has("exitappchannellist")){
					// Same per-entry rules as the incentive block; the result goes to the exit
					// list.
					JSONArray exitAdJsonArray = jsonObject.getJSONArray("exitappchannellist");
					if(exitAdJsonArray != null && exitAdJsonArray.length() > 0){
						List<AdItem> exitAdList = new ArrayList<>();
						for (int i = 0; i < exitAdJsonArray.length(); i++) {
							JSONObject  adItemJson = exitAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							exitAdList.add(adItem);
						}
						mShuffleAdResponse.setExitAdList(exitAdList);
					}
				}
				//素材
				if(jsonObject.has("materialchannellist")){
					// Same rules; the result goes to mMaterialStoreAdList.
					JSONArray materialAdJsonArray = jsonObject.getJSONArray("materialchannellist");
					if(materialAdJsonArray != null && materialAdJsonArray.length() > 0){
						List<AdItem> materialAdList = new ArrayList<>();
						for (int i = 0; i < materialAdJsonArray.length(); i++) {
							JSONObject  adItemJson = materialAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							materialAdList.add(adItem);
						}
						mShuffleAdResponse.setMaterialStoreAdList(materialAdList);
					}
				}

				//列表
				if(jsonObject.has("materiallistchannellist")){
					// Same rules; the result goes to mMaterialListStoreAdList.
					JSONArray materialListAdJsonArray = jsonObject.getJSONArray("materiallistchannellist");
					if(materialListAdJsonArray != null && materialListAdJsonArray.length() > 0){
						List<AdItem> materialAdList = new ArrayList<>();
						for (int i = 0; i < materialListAdJsonArray.length(); i++) {
							JSONObject  adItemJson = materialListAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							materialAdList.add(adItem);
						}
						mShuffleAdResponse.setMaterialListStoreAdList(materialAdList);
					}
				}

				if(jsonObject.has("materialincentivechannellist")){
					// Same rules; the result goes to mMaterialIncentiveStoreAdList.
					JSONArray ncentiveJsonArray = jsonObject.getJSONArray("materialincentivechannellist");
					if(ncentiveJsonArray != null && ncentiveJsonArray.length() > 0){
						List<AdItem> materialIncentiveAdList = new ArrayList<>();
						for (int i = 0; i < ncentiveJsonArray.length(); i++) {
							JSONObject  adItemJson = ncentiveJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							materialIncentiveAdList.add(adItem);
						}
						mShuffleAdResponse.setMaterialIncentiveStoreAdList(materialIncentiveAdList);
					}
				}
				if(jsonObject.has("stickerselectchannellist")){
					// Same rules; the result goes to mStickerAdList.
					JSONArray stickerAdArray = jsonObject.getJSONArray("stickerselectchannellist");
					if(stickerAdArray != null && stickerAdArray.length() > 0){
						List<AdItem> stickerAdList = new ArrayList<>();
						for (int i = 0; i < stickerAdArray.length(); i++) {
							JSONObject  adItemJson = stickerAdArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							stickerAdList.add(adItem);
						}
						mShuffleAdResponse.setStickerAdList(stickerAdList);
					}
				}

				if(jsonObject.has("mystudiochannellist")){
					// Same rules; the result goes to mStudioAdList.
					JSONArray studioAdArray = jsonObject.getJSONArray("mystudiochannellist");
					if(studioAdArray != null && studioAdArray.length() > 0){
						List<AdItem> studioAdList = new ArrayList<>();
						for (int i = 0; i < studioAdArray.length(); i++) {
							JSONObject  adItemJson = studioAdArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							studioAdList.add(adItem);
						}
						mShuffleAdResponse.setStudioAdList(studioAdList);
					}
				}

				if(jsonObject.has("sharechannellist")){
					// Same rules; the result goes to mShareAdList.
					JSONArray shareAdArray = jsonObject.getJSONArray("sharechannellist");
					if(shareAdArray != null && shareAdArray.length() > 0){
						List<AdItem> shareAdList = new ArrayList<>();
						for (int i = 0; i < shareAdArray.length(); i++) {
							JSONObject  adItemJson = shareAdArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							shareAdList.add(adItem);
						}
						mShuffleAdResponse.setShareAdList(shareAdList);
					}
				}
				//激励
				if(jsonObject.has("chargLockSuportAdChannelsIncentiveList")){
					// Lock-screen entries additionally need an integer is_incentive; getInt throws
					// if it is missing or not numeric, ending the parse here.
					JSONArray lockIncentiveAdJsonArray = jsonObject.getJSONArray("chargLockSuportAdChannelsIncentiveList");
					if(lockIncentiveAdJsonArray != null && lockIncentiveAdJsonArray.length() > 0){
						List<AdItem> lockIncentiveAdList = new ArrayList<>();
						for (int i = 0; i < lockIncentiveAdJsonArray.length(); i++) {
							JSONObject  adItemJson = lockIncentiveAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							adItem.setIs_incentive(adItemJson.getInt("is_incentive"));
							lockIncentiveAdList.add(adItem);
						}
						mShuffleAdResponse.setLockIncentiveAdList(lockIncentiveAdList);
					}
				}

				// Same three required fields as the lock incentive block, including is_incentive;
				// the result goes to mLockAdList.
				if(jsonObject.has("chargLockSuportAdChannelsList")){
					JSONArray lockAdJsonArray = jsonObject.getJSONArray("chargLockSuportAdChannelsList");
					if(lockAdJsonArray != null && lockAdJsonArray.length() > 0){
						List<AdItem> lockAdList = new ArrayList<>();
						for (int i = 0; i < lockAdJsonArray.length(); i++) {
							JSONObject  adItemJson = lockAdJsonArray.getJSONObject(i);
							AdItem adItem = new AdItem();
							adItem.setAd_id(adItemJson.getString("ad_id"));
							adItem.setName(adItemJson.getString("name"));
							adItem.setIs_incentive(adItemJson.getInt("is_incentive"));
							lockAdList.add(adItem);
						}
						mShuffleAdResponse.setLockAdList(lockAdList);
					}
				}

				// Stored verbatim; no value is checked or converted.
				if(jsonObject.has("app_featured_status")){
					mShuffleAdResponse.setApp_featured_status(jsonObject.getString("app_featured_status"));
				}

				if(jsonObject.has("materialpro_status")){
					mShuffleAdResponse.setMaterialpro_status(jsonObject.getString("materialpro_status"));
				}

				// When absent, exitappChooseStatus keeps its default 0.
				if(jsonObject.has("exitapp_choose_status")){
					mShuffleAdResponse.setExitappChooseStatus(jsonObject.getInt("exitapp_choose_status"));
				}

				if(jsonObject.has("cooperate_galleryvault_status")){
					// Writes to the application singleton rather than to this response. Any value
					// other than 1 sets the flag false, and an absent key leaves its previous
					// value in place.
					VideoEditorApplication.getInstance().galleryVaultEnabled = jsonObject.getInt("cooperate_galleryvault_status") == 1;
				}
				// Read as an int, so a non-numeric value throws and ends the parse.
				if(jsonObject.has("charglock_app_featured_status")){
					mShuffleAdResponse.setCharglock_app_featured_status(jsonObject.getInt("charglock_app_featured_status"));
				}

			} catch (Exception e) {
				// All exceptions are caught here, so callers receive either null or a possibly
				// incomplete response and never a thrown error.
				e.printStackTrace();
			}
		}
		// Null when the input was empty or not a JSON object; otherwise the response holds
		// whatever fields were set before any failure.
		return mShuffleAdResponse;
	}
	/**
	 * Declared here but set like the other statuses; defaults to 0 when the key is missing.
	 */
	private int exitappChooseStatus;
	public List<AdItem> getIncentiveAdList() {
		return mIncentiveAdList;
	}
	/**
	 * Stores the given list reference as is; parseShuffleInfo always passes a freshly built,
	 * non-empty list.
	 */
	public void setIncentiveAdList(List<AdItem> incentiveAdList) {
		this.mIncentiveAdList = incentiveAdList;
	}
	public List<AdItem> getExitAdList() {
		return mExitAdList;
	}
	public void setExitAdList(List<AdItem> exitAdList) {
		this.mExitAdList = exitAdList;
	}
	public List<AdItem> getMaterialStoreAdList() {
		return mMaterialStoreAdList;
	}
	public void setMaterialStoreAdList(List<AdItem> materialStoreAdList) {
		this.mMaterialStoreAdList = materialStoreAdList;
	}

	public List<AdItem> getMaterialListStoreAdList() {
		return mMaterialListStoreAdList;
	}

	public void setMaterialListStoreAdList(List<AdItem> materialListStoreAdList) {
		this.mMaterialListStoreAdList = materialListStoreAdList;
	}

	public List<AdItem> getMaterialIncentiveStoreAdList() {
		return mMaterialIncentiveStoreAdList;
	}
	public void setMaterialIncentiveStoreAdList(List<AdItem> materialIncentiveStoreAdList) {
		this.mMaterialIncentiveStoreAdList = materialIncentiveStoreAdList;
	}
	public List<AdItem> getStickerAdList() {
		return mStickerAdList;
	}
	public void setStickerAdList(List<AdItem> stickerAdList) {
		this.mStickerAdList = stickerAdList;
	}
	public List<AdItem> getStudioAdList() {
		return mStudioAdList;
	}
	public void setStudioAdList(List<AdItem> studioAdList) {
		this.mStudioAdList = studioAdList;
	}
	public List<AdItem> getShareAdList() {
		return mShareAdList;
	}
	public void setShareAdList(List<AdItem> shareAdList) {
		this.mShareAdList = shareAdList;
	}

	
	public String getApp_featured_status() {
		return app_featured_status;
	}
	public void setApp_featured_status(String app_featured_status) {
		this.app_featured_status = app_featured_status;
	}
	public String getMaterialpro_status() {
		return materialpro_status;
	}
	public void setMaterialpro_status(String materialpro_status) {
		this.materialpro_status = materialpro_status;
	}
	public int getExitappChooseStatus() {
		return exitappChooseStatus;
	}
	public void setExitappChooseStatus(int exitappChooseStatus) {
		this.exitappChooseStatus = exitappChooseStatus;
	}

	public List<AdItem> getLockIncentiveAdList() {
		return mLockIncentiveAdList;
	}

	/**
	 * Holds lock-screen entries parsed with their is_incentive value; parseShuffleInfo fills it
	 * from "chargLockSuportAdChannelsIncentiveList".
	 */
	public void setLockIncentiveAdList(List<AdItem> lockIncentiveAdList) {
		this.mLockIncentiveAdList = lockIncentiveAdList;
	}

	public List<AdItem> getLockAdList() {
		return mLockAdList;
	}

	/**
	 * parseShuffleInfo fills this from "chargLockSuportAdChannelsList", with is_incentive read for
	 * each entry.
	 */
	public void setLockAdList(List<AdItem> lockAdList) {
		this.mLockAdList = lockAdList;
	}

	public int getCharglock_app_featured_status() {
		return charglock_app_featured_status;
	}

	public void setCharglock_app_featured_status(int charglock_app_featured_status) {
		this.charglock_app_featured_status = charglock_app_featured_status;
	}
}
