/*
 * Public-field record for one home advert: id, name, image and target URLs, type, activity.
 */
package com.jalvomex.editor.slideshow.bean;

public class HomeAdvViewBean {

	public int id;
	public String name;
	public String pic_url;
	public String advert_url;
	public int type;
	public String advert_activity;
}
