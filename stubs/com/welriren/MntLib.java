/*
 * Stand-in for the BatMobi native SDK's entry point (bundled renamed as com.welriren): a load
 * goes to the SDK's own AdManager, whose fetch finds no ad here.
 */
package com.welriren;

import com.welriren.impl.ad.AdManager;

public class MntLib {
    public static void load(MntBuild build) {
        AdManager.loadAd(build);
    }
}
