/*
 * Stand-in for Google Mobile Ads' app-install native ad view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) {
    }

    public void setIconView(android.view.View view) {
    }
}
