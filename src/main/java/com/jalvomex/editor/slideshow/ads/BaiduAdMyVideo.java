package com.jalvomex.editor.slideshow.ads;

/**
 * Baidu native ad of My Studio's videos.
 */
public class BaiduAdMyVideo extends BaiduNativeAdBase {
    private static final BaiduAdMyVideo instance = new BaiduAdMyVideo();

    public static BaiduAdMyVideo getInstance() {
        return instance;
    }
}
