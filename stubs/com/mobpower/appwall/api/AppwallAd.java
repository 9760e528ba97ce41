/*
 * Stand-in for the MobPower app wall: it has no ads to show here, so show() does nothing.
 */
package com.mobpower.appwall.api;

import android.content.Context;

public class AppwallAd {
    public AppwallAd(Context context, String placementId) {
    }

    public void show() {
    }
}
