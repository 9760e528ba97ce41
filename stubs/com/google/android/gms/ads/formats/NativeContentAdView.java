/*
 * Stand-in for Google Mobile Ads' content native ad view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(android.view.View view) {
    }
}
