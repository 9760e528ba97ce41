/*
 * Request parameters for an app-info query, adding a start id and an int flag named isGoogleplay
 * to the fields inherited from BaseRequestParam.
 */
package com.jalvomex.editor.slideshow.bean;

import com.jalvomex.editor.VsCommunity.entity.BaseRequestParam;

public class AppInfoRequestParam extends BaseRequestParam {
	
	private int startId;
	private int isGoogleplay;
	
	public int getStartId() {
		return startId;
	}
	public void setStartId(int startId) {
		this.startId = startId;
	}
	public int getIsGoogleplay() {
		return isGoogleplay;
	}
	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}
	
	
	
	
}
