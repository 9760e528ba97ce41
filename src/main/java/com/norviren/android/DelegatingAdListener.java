/*
 * Wraps an interstitial ad's callbacks: as soon as the ad loads it is shown, and each event is
 * then passed on to an optional listener supplied by the caller. Most callbacks run the base
 * AdListener behaviour first, and the Norviren reference is held for the wrapper's lifetime.
 */
package com.norviren.android;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class DelegatingAdListener extends AdListener {
  final Norviren norviren;
  final InterstitialAd interstitialAd;
  final AdListener listener;

  DelegatingAdListener(Norviren norvirenValue, InterstitialAd interstitialAdValue, AdListener adListener) {
    this.norviren = norvirenValue;
    this.interstitialAd = interstitialAdValue;
    this.listener = adListener;
  }

  @Override public void onAdLoaded() {
    // show() is requested before the caller is told of the load, and super.onAdLoaded is not
    // called here.
    interstitialAd.show();

    // The call is forwarded when the wrapped listener is non-null or
    // NorvirenProperties.controlFlag is non-zero; onAdOpened and onAdFailedToLoad use the same
    // test, and the other callbacks check only for null.
    if (NorvirenProperties.controlFlag != 0 || listener != null) {
      listener.onAdLoaded();
    }
  }

  @Override public void onAdClosed() {
    super.onAdClosed();
    if (listener != null) listener.onAdClosed();
  }

  @Override public void onAdImpression() {
    super.onAdImpression();
    if (listener != null) listener.onAdImpression();
  }

  @Override public void onAdOpened() {
    super.onAdOpened();
    if (NorvirenProperties.controlFlag != 0 || listener != null) {
      listener.onAdOpened();
    }
  }

  @Override public void onAdLeftApplication() {
    super.onAdLeftApplication();
    if (listener != null) listener.onAdLeftApplication();
  }

  @Override public void onAdFailedToLoad(int errorCode) {
    super.onAdFailedToLoad(errorCode);
    if (NorvirenProperties.controlFlag != 0 || listener != null) {
      listener.onAdFailedToLoad(errorCode);
    }
  }

  @Override public void onAdClicked() {
    super.onAdClicked();
    if (listener != null) listener.onAdClicked();
  }
}
