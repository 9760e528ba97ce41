/*
 * Lazily created, unsynchronized singleton for the incentive dialog's native ad. On a load error
 * it starts MaterialStoreIncentiveAdHandle's initAd, which moves on to the next network.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;

/**
 * Audience Network native ad of the pro-material incentive dialog.
 */
public class FaceBookAdMaterialDialog extends FaceBookNativeAdBase {
    private static FaceBookAdMaterialDialog instance;

    public static FaceBookAdMaterialDialog getInstace() {
        if (instance == null) {
            instance = new FaceBookAdMaterialDialog();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        MaterialStoreIncentiveAdHandle.getInstance().initAd();
    }
}
