package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

/**
 * Baidu native ad of the sticker picker.
 */
public class BaiduAdStickerSelect extends BaiduNativeAdBase {
    private static final BaiduAdStickerSelect instance = new BaiduAdStickerSelect();

    public static BaiduAdStickerSelect getInstance() {
        return instance;
    }

    /** The sticker picker's unit has no id from the config. */
    public void initAds(Context context) {
        initAds(context, null);
    }
}
