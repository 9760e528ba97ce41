/*
 * Holds one AdMob interstitial in a static field, shared by all callers. loadAds with position 1
 * shows the ad when one is loaded. Every other call, including position 1 with nothing loaded,
 * creates a new ad and starts loading it.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvomex.editor.slideshow.tool.Logger;

/**
 * The AdMob interstitial shown after an export: position 0 (home) loads one, position 1 (back from
 * the share page) shows the loaded one, or loads the next when none is there.
 */
public class InterstitialAdUtil {
    public static final String UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    private static InterstitialAdUtil instance;
    /**
     * Static, so isLoaded can check it without the instance.
     */
    private static InterstitialAd interstitialAd;
    private final Context context;

    private InterstitialAdUtil(Context context) {
        // The application context is stored so that the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static InterstitialAdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdUtil(context);
        }
        return instance;
    }

    public static boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void loadAds(int adPosition) {
        // Example: position 0 always loads; position 1 with a loaded ad only shows it and returns.
        if (adPosition == 1 && isLoaded()) {
            interstitialAd.show();
            return;
        }
        // Replaces any earlier ad, whether or not that one had finished loading.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logInfo(AdConfig.AD_TAG, "interstitial failed to load: " + errorCode);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
