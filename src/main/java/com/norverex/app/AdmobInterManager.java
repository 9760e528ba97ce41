package com.norverex.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One AdMob interstitial in front of a home entry: preload loads it when the entry's unit is
 * enabled; show shows it when loaded, and otherwise goes straight on to the close listener, so the
 * entry opens either way. Closing the ad (or coming back to the screen after it showed) also goes
 * on to the listener, then the next ad is preloaded.
 */
public class AdmobInterManager {
    private final Context context;
    private InterstitialAd interstitialAd;
    private boolean enableInterstitial;
    private boolean showing;
    private String unitId;
    private AdmobInterstitialCloseListener closeListener;

    public AdmobInterManager(Context context) {
        this.context = context;
    }

    public void setEnableInterstitial(boolean enableInterstitial) {
        this.enableInterstitial = enableInterstitial;
    }

    public void setAdmobInterstitialCloseListener(AdmobInterstitialCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void preload(String unitId) {
        this.unitId = unitId;
        if (!enableInterstitial || TextUtils.isEmpty(unitId)) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showing = true;
            interstitialAd.show();
        } else {
            closed();
        }
    }

    /** Back on the screen after the ad showed: the ad is over. */
    public void onResume() {
        if (showing) {
            closed();
        }
    }

    private void closed() {
        boolean wasShowing = showing;
        showing = false;
        if (closeListener != null) {
            closeListener.onAdmobInterstitialClose();
        }
        if (wasShowing) {
            preload(unitId);
        }
    }

    public interface AdmobInterstitialCloseListener {
        void onAdmobInterstitialClose();
    }
}
