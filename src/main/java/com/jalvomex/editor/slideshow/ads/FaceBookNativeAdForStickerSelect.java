/*
 * Audience Network native ad for the sticker picker, kept as one shared instance; when it has no
 * ad, loading passes to StickerAdHandle.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.StickerAdHandle;

/**
 * Audience Network native ad of the sticker picker.
 */
public class FaceBookNativeAdForStickerSelect extends FaceBookNativeAdBase {
    private static FaceBookNativeAdForStickerSelect instance;

    public static FaceBookNativeAdForStickerSelect getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForStickerSelect();
        }
        return instance;
    }

    /**
     * Hook of the base class: it leaves the slot to StickerAdHandle by calling its initAd.
     */
    @Override
    protected void onNoAd() {
        StickerAdHandle.getInstance().initAd();
    }
}
