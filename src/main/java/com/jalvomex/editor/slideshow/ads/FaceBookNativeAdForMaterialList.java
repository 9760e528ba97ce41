/*
 * Audience Network native ad for the material lists, kept as one shared instance; when it has no
 * ad, loading passes to MaterialStoreListAdHandle.
 */
package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;

/**
 * Audience Network native ad of the material lists.
 */
public class FaceBookNativeAdForMaterialList extends FaceBookNativeAdBase {
    private static FaceBookNativeAdForMaterialList instance;

    /**
     * Created on the first call and reused after that, so every caller gets the same ad object.
     */
    public static FaceBookNativeAdForMaterialList getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForMaterialList();
        }
        return instance;
    }

    @Override
    protected void onNoAd() {
        MaterialStoreListAdHandle.getInstance().initAd();
    }
}
