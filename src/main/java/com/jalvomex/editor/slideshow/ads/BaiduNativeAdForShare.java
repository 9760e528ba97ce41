package com.jalvomex.editor.slideshow.ads;

/**
 * Baidu native ad of the share result page.
 */
public class BaiduNativeAdForShare extends BaiduNativeAdBase {
    private static final BaiduNativeAdForShare instance = new BaiduNativeAdForShare();

    public static BaiduNativeAdForShare getInstance() {
        return instance;
    }
}
