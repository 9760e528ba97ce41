/*
 * Stand-in for the BatMobi native SDK's listener (bundled renamed as com.welriren).
 */
package com.welriren;

public interface IAdListener {
    void onAdLoadFinish(Object result);

    void onAdError(AdError adError);

    void onAdShowed();

    void onAdClosed();

    void onAdClicked();
}
