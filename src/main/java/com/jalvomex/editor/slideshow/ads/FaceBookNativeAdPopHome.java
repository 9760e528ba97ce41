package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

/**
 * Audience Network native ad of the home featured-apps popup; it has no channel list to fall back on.
 */
public class FaceBookNativeAdPopHome extends FaceBookNativeAdBase {
    private static FaceBookNativeAdPopHome instance;

    public static FaceBookNativeAdPopHome getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdPopHome();
        }
        return instance;
    }

    public void initNativeAd(Context context) {
        initNativeAd(context, "");
    }

    @Override
    protected void onNoAd() {
        // Nothing to fall back on: the popup stays without an ad.
    }
}
