/*
 * Parses an app-wall JSON response into channel id, channel name, client IP, zone code and the
 * list of promoted apps built by AdAppInfo.parseApps.
 */
package com.jalvomex.editor.slideshow.bean;

import java.util.List;

import org.json.JSONObject;

public class AppWallResponse {

	private int channelId;
	private String channelName;
	private String clientIp;
	private String zone_code;
	private List<AdAppInfo> myApps;

	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public String getZone_code() {
		return zone_code;
	}
	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}
	public List<AdAppInfo> getMyApps() {
		return myApps;
	}
	public void setMyApps(List<AdAppInfo> myApps) {
		this.myApps = myApps;
	}

	/**
	 * All four top-level keys are required: a missing one or a wrong type makes getInt or
	 * getString throw, and the whole result becomes null. The app list is looser, because
	 * parseApps swallows its own errors. A response without app_list or myApps therefore still
	 * yields an object whose getMyApps() returns null.
	 */
	public static AppWallResponse parseAppWallResponse(String json){
		AppWallResponse mAppWallResponse = new AppWallResponse();
		try {
			JSONObject jsonObject = new JSONObject(json);
			mAppWallResponse.setChannelId(jsonObject.getInt("channelId"));
			mAppWallResponse.setChannelName(jsonObject.getString("channelName"));
			mAppWallResponse.setClientIp(jsonObject.getString("clientIp"));
			mAppWallResponse.setZone_code(jsonObject.getString("zone_code"));
			// Passes the whole original string, so parseApps re-parses it and looks for its array
			// at the top level.
			mAppWallResponse.setMyApps(AdAppInfo.parseApps(json));
		} catch (Exception e) {
			e.printStackTrace();
			mAppWallResponse = null;
		}
		return mAppWallResponse;
	}
	
	
}
