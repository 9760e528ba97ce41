package com.jalvomex.editor.slideshow.ads;

/**
 * Baidu native ad of My Studio's drafts.
 */
public class BaiduAdMyDraft extends BaiduNativeAdBase {
    private static final BaiduAdMyDraft instance = new BaiduAdMyDraft();

    public static BaiduAdMyDraft getInstance() {
        return instance;
    }
}
