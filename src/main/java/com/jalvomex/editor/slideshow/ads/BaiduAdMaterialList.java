package com.jalvomex.editor.slideshow.ads;

/**
 * Baidu native ad of the material lists.
 */
public class BaiduAdMaterialList extends BaiduNativeAdBase {
    private static final BaiduAdMaterialList instance = new BaiduAdMaterialList();

    public static BaiduAdMaterialList getInstance() {
        return instance;
    }
}
