package com.jalvomex.editor.slideshow.ads;

/**
 * Baidu native ad of the material store.
 */
public class BaiduAdMaterialStore extends BaiduNativeAdBase {
    private static final BaiduAdMaterialStore instance = new BaiduAdMaterialStore();

    public static BaiduAdMaterialStore getInstance() {
        return instance;
    }
}
