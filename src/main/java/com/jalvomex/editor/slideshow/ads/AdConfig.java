/*
 * String keys for ad providers and app-wall sources, plus one array per ad slot listing which
 * provider keys to start and in what order. AD_TAG is the log tag AdMySelfControl uses.
 */
package com.jalvomex.editor.slideshow.ads;

/**
 * 广告配置
 * */
public class AdConfig
{

	/**
	 * In the provider list below, the string values are the keys, so AD_GLISPA carries
	 * GLISPANEWAPI rather than its constant name.
	 */
	public static final String AD_TAG = "video_show_ad_log";

	/**广告列表 */
	public static final String AD_GLISPA = "GLISPANEWAPI"; // glispa广告
	public static final String AD_FACEBOOK = "FACEBOOK"; // Facebook广告
	public static final String AD_MOBILECORE = "MOBILECORE"; // MOBILECORE广告
	public static final String AD_BAIDU = "BAIDU"; // BAIDU广告
	public static final String AD_APPSNT = "APPSNT"; // APPSNT广告
	public static final String AD_MOBPOWER = "MOBPOWER"; // MOBPOWER广告
	public static final String AD_BATMOBI = "BATMOBI"; // BATMOBI广告
	public static final String AD_MOBVISTA = "MOBVISTA"; // MOBVISTA广告

	/** 应用列表 */
	public static final String APPWALL_CHANNEL = "channel";
	public static final String APPWALL_SYSTEM = "system";

	/** 广告启动顺序 */
	public static final String[] SHUFFLE_ADS = { AD_GLISPA, AD_FACEBOOK };
	/**
	 * final fixes only the array reference; elements can still be reassigned, and every reader of
	 * the array sees that change.
	 */
	public static final String[] APPWALL_ADS = { AD_GLISPA }; // 应用列表
	public static final String[] APPBANNER_ADS = { AD_GLISPA, AD_MOBILECORE }; // 应用banner
	/**
	 * EXITAPP, SHARE, MATERIAL and MySTUDIO list the same three providers in the same order, but
	 * as separate arrays, so one slot's order can change on its own.
	 */
	public static final String[] EXITAPP_ADS = { AD_FACEBOOK, AD_BAIDU, AD_BATMOBI }; // 应用退出
	public static final String[] SHARE_ADS = { AD_FACEBOOK, AD_BAIDU, AD_BATMOBI }; // 分享页广告
	public static final String[] APPSTICKER_ADS = { AD_FACEBOOK, AD_BATMOBI };
	public static final String[] MATERIAL_ADS = { AD_FACEBOOK, AD_BAIDU, AD_BATMOBI };
	/**
	 * The three arrays from here through MATERIAL_LIST_ADS put BAIDU first instead of FACEBOOK.
	 */
	public static final String[] INCENTIVE_CHANNEL_ADS = { AD_BAIDU, AD_FACEBOOK, AD_BATMOBI }; // 频道广告
	public static final String[] INCENTIVE_MATERIAL_ADS = { AD_BAIDU, AD_FACEBOOK, AD_BATMOBI }; // 素材广告
	public static final String[] MATERIAL_LIST_ADS = { AD_BAIDU, AD_FACEBOOK, AD_BATMOBI };
	public static final String[] MySTUDIO_ADS = { AD_FACEBOOK, AD_BAIDU, AD_BATMOBI };

	/** 安装启动广告 */
	public static final String AD_INSTALL_MATERIAL = "ad_install_material"; // 素材广告
	public static final String AD_INSTALL_WATERMARK = "ad_install_watermark"; // 水印广告

	/** power广告列表 */
	public static final String[] POWER_ADS = { AD_BAIDU, AD_APPSNT }; // power广告获取列表
	public static final String[] POWER_APP_WALL = { AD_MOBVISTA, AD_MOBILECORE }; // power应用墙广告列表

}
