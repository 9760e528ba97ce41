/*
 * Shows the given interstitial as soon as it finishes loading, after the base AdListener
 * onAdLoaded has run.
 */
package com.norviren.android;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialShowListener extends AdListener {
  final Norviren norviren;
  final InterstitialAd interstitialAd;

  InterstitialShowListener(Norviren norvirenValue, InterstitialAd interstitialAdValue) {
    this.norviren = norvirenValue;
    this.interstitialAd = interstitialAdValue;
  }

  @Override public void onAdLoaded() {
    super.onAdLoaded();
    interstitialAd.show();
  }
}
