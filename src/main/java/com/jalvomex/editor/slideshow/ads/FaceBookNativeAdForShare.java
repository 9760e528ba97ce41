/*
 * Audience Network native ad for the share result page, kept as one shared instance; when it has
 * no ad, loading passes to ShareAdHandle.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.ShareAdHandle;

/**
 * Audience Network native ad of the share result page.
 */
public class FaceBookNativeAdForShare extends FaceBookNativeAdBase {
    private static FaceBookNativeAdForShare instance;

    public static FaceBookNativeAdForShare getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForShare();
        }
        return instance;
    }

    /**
     * Hook of the base class; it hands the empty slot on by calling initAd.
     */
    @Override
    protected void onNoAd() {
        ShareAdHandle.getInstance().initAd();
    }
}
