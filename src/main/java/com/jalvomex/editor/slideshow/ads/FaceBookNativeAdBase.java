package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.jalvomex.editor.slideshow.tool.Logger;

/**
 * One Audience Network native placement: loads a NativeAd for the placement id the shuffle config
 * gives, keeps whether it filled and was clicked, and on an error hands over to its placement's
 * handle (onNoAd), so that the handle tries the next network.
 */
public abstract class FaceBookNativeAdBase {
    public NativeAd nativeAd;
    public String mPlacementId = "";
    public boolean isOnClicked = false;
    private boolean isLoaded = false;

    /** The next network of the placement's channel list. */
    protected abstract void onNoAd();

    public void initNativeAd(Context context, int placementIdVersion, String placementId) {
        initNativeAd(context, placementId);
    }

    public void initNativeAd(Context context, String placementId) {
        if (placementId != null && !placementId.equals("")) {
            mPlacementId = placementId;
        }
        Logger.logInfo(AdConfig.AD_TAG, getClass().getSimpleName() + " load " + mPlacementId);
        nativeAd = new NativeAd(context, mPlacementId);
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                setIsLoaded(true);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.logInfo(AdConfig.AD_TAG, FaceBookNativeAdBase.this.getClass().getSimpleName()
                        + " error " + adError.getErrorMessage());
                setIsLoaded(false);
                onNoAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                isOnClicked = true;
            }
        });
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
