/*
 * Integer codes 1 to 6 for the places where ads are clicked, plus a mutable placement field.
 */
package com.jalvomex.editor.slideshow.ads;

/**
 * 广告位置常量
 * */
public class AdPlacementConstant
{
    /**
     * A mutable shared value that starts at 1, which equals PLACEMNET_CLICK_MAINPAGE.
     */
    public static int placement = 1;

    // 首页
    public static final int PLACEMNET_CLICK_MAINPAGE = 1;

    // 分享页
    public static final int PLACEMNET_CLICK_SHAREPAGE = 2;

    // 素材详情页
    public static final int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;

    // 媒体选择页
    public static final int PLACEMNET_CLICK_CHOOSER_PAGE = 4;

    // 主编辑页
    public static final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;

	// 点击应用墙
	public static final int PLACEMNET_CLICK_APPWALL = 6;

}
