/*
 * Request parameters for an ad query, extending BaseRequestParam with package name, channel,
 * request id, OS type, app version code and name, and language. Callers share one static instance,
 * created on first use by getInstace. Values set through that instance are seen by every later
 * caller until the instance is replaced.
 */
package com.jalvomex.editor.slideshow.bean;

import com.jalvomex.editor.VsCommunity.entity.BaseRequestParam;

public class MySelfAdsRequestParam extends BaseRequestParam {
	
	
	private String pkgName;
	private String umengChannel;
	private String requesId;
	
	private String osType;
	private int appVerCode;
	private String appVerName;
	
	private String lang;
	
	/**
	 * Shared instance; null until getInstace or setAdMySelfControl assigns it.
	 */
	private static MySelfAdsRequestParam sAdMySelfControl;
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards, so its
	 * setters change state for every caller.
	 */
	public static MySelfAdsRequestParam getInstace(){
		if(sAdMySelfControl == null){
			sAdMySelfControl = new MySelfAdsRequestParam();
		}
		return sAdMySelfControl;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getUmengChannel() {
		return umengChannel;
	}
	public void setUmengChannel(String umengChannel) {
		this.umengChannel = umengChannel;
	}
	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public int getAppVerCode() {
		return appVerCode;
	}
	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}
	public String getAppVerName() {
		return appVerName;
	}
	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getRequesId() {
		return requesId;
	}
	public void setRequesId(String requesId) {
		this.requesId = requesId;
	}
	/**
	 * Unlike getInstace, this never creates the instance and returns null if none exists yet.
	 */
	public static MySelfAdsRequestParam getAdMySelfControl() {
		return sAdMySelfControl;
	}
	/**
	 * Replaces the shared instance; passing null makes the next getInstace call build a fresh
	 * object with all fields unset.
	 */
	public static void setAdMySelfControl(MySelfAdsRequestParam sAdMySelfControl) {
		MySelfAdsRequestParam.sAdMySelfControl = sAdMySelfControl;
	}
	
	
	

}
