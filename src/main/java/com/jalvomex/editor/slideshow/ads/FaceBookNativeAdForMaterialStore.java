/*
 * Audience Network native ad for the material store, kept as one shared instance; when it has no
 * ad, loading passes to MaterialStoreAdHandle.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreAdHandle;

/**
 * Audience Network native ad of the material store.
 */
public class FaceBookNativeAdForMaterialStore extends FaceBookNativeAdBase {
    private static FaceBookNativeAdForMaterialStore instance;

    /**
     * Created on the first call and reused after that, so every caller gets the same ad object.
     */
    public static FaceBookNativeAdForMaterialStore getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForMaterialStore();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        MaterialStoreAdHandle.getInstance().initAd();
    }
}
