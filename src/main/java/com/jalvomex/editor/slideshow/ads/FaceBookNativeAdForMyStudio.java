package com.jalvomex.editor.slideshow.ads;

import com.jalvomex.editor.slideshow.ads.handle.MyStudioAdHandle;

/**
 * Audience Network native ad of My Studio (videos and drafts); firstShowAd is set when a list
 * page opens, so that the ad goes at the top of the next list built.
 */
public class FaceBookNativeAdForMyStudio extends FaceBookNativeAdBase {
    private static FaceBookNativeAdForMyStudio instance;
    private boolean firstShowAd;

    public static FaceBookNativeAdForMyStudio getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForMyStudio();
        }
        return instance;
    }

    public void setFirstShowAd(boolean firstShowAd) {
        this.firstShowAd = firstShowAd;
    }

    @Override
    protected void onNoAd() {
        MyStudioAdHandle.getInstance().initAd();
    }
}
