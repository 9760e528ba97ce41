/*
 * Loads an Audience Network native ad for the exit-home dialog and fills the dialog's views from
 * it. initNativeAd starts the load. On success the loaded flag is set and the base class's initAds
 * builds the views, which calls fillAds. On failure the flag is cleared and ExitAdHandle.initAd
 * takes over. One shared instance holds the current ad and context.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.jalvomex.editor.slideshow.ads.handle.ExitAdHandle;
import com.jalvomex.editor.slideshow.tool.Logger;

/**
 * Audience Network native ad of the exit-home dialog. An error hands over to ExitAdHandle, which
 * tries the next network.
 */
public class FacebookAdExitHome extends BaseExitHomeAds {
    private static FacebookAdExitHome instance;
    private NativeAd nativeAd;
    /**
     * Kept so that the load callback, which runs later, can pass the same context to initAds.
     */
    private Context mContext;

    public static FacebookAdExitHome getInstance() {
        if (instance == null) {
            instance = new FacebookAdExitHome();
        }
        return instance;
    }

    public void initNativeAd(Context context, String placementId) {
        mContext = context;
        // A null placement id becomes an empty string. Each call replaces the ad that fillAds
        // reads.
        nativeAd = new NativeAd(context, placementId == null ? "" : placementId);
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The flag is set before initAds so that the views built from it see the ad as
                // loaded.
                setIsLoaded(true);
                initAds(mContext);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.logInfo(AdConfig.AD_TAG, "facebook exit ad error " + adError.getErrorMessage());
                setIsLoaded(false);
                ExitAdHandle.getInstance().initAd();
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Reads the current nativeAd, so it needs a finished load. Icon and cover images download into
     * their views.
     */
    @Override
    protected void fillAds(ImageView bannerImg, ImageView iconImg, TextView adDescView,
                           TextView adTitleView, Button adButton,
                           LinearLayout bottomLayoutView, LinearLayout adCardView) {
        adTitleView.setText(nativeAd.getAdTitle());
        adDescView.setText(nativeAd.getAdBody());
        adButton.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconImg);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), bannerImg);
        // The whole card is registered, so a tap anywhere on it counts as an ad click.
        nativeAd.registerViewForInteraction(adCardView);
    }
}
