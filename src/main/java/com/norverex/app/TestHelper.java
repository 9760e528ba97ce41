/*
 * Builds an AdMob request that registers six device hashes as test devices, so those devices
 * receive test ads instead of live ones.
 */
package com.norverex.app;

import com.google.android.gms.ads.AdRequest;

public class TestHelper {
    public static AdRequest getAdmobRequest() {
        return new AdRequest.Builder()
                .addTestDevice("A3453E9A4447E7496E7BFB7D4F19CE44")
                .addTestDevice("92D8678C80BAF3A826ED9B496B5C1891")
                .addTestDevice("DB9C22FF8C9DBF2AD148879784E80050")
                .addTestDevice("1F562AAB540CE3C8FCF856792FBE2F2D")
                .addTestDevice("18368CE61D6FEBE1D47A29040DD7047E")
                .addTestDevice("B6FC28D33DD3FFB404A077878D1D3645")
                .build();
    }
}
