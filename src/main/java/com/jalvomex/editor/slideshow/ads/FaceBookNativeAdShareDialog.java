/*
 * Audience Network native ad for the incentive dialog, kept as one shared instance; when it has no
 * ad, loading passes to IncentiveAdHandle.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.IncentiveAdHandle;

/**
 * Audience Network native ad of the incentive (watermark / export quality) dialog.
 */
public class FaceBookNativeAdShareDialog extends FaceBookNativeAdBase {
    private static FaceBookNativeAdShareDialog instance;

    public static FaceBookNativeAdShareDialog getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdShareDialog();
        }
        return instance;
    }

    /**
     * Hook of the base class: it leaves the slot to IncentiveAdHandle by calling its initAd.
     */
    @Override
    protected void onNoAd() {
        IncentiveAdHandle.getInstance().initAd();
    }
}
