package com.welriren.impl.ad;

import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntNative;

/**
 * Hands the events of one MntNative on to the listener of the load request; a finished load
 * reports the ad object itself.
 */
final class NativeAdListener implements IAdListener {
    private final IAdListener listener;
    private final MntNative ad;

    NativeAdListener(IAdListener listener, MntNative ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onAdLoadFinish(Object result) {
        if (listener != null) listener.onAdLoadFinish(ad);
    }

    @Override
    public void onAdError(AdError adError) {
        if (listener != null) listener.onAdError(adError);
    }

    @Override
    public void onAdShowed() {
        if (listener != null) listener.onAdShowed();
    }

    @Override
    public void onAdClosed() {
        if (listener != null) listener.onAdClosed();
    }

    @Override
    public void onAdClicked() {
        if (listener != null) listener.onAdClicked();
    }
}
