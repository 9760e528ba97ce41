/*
 * Stand-in for the BatMobi native SDK's ad types (bundled renamed as com.welriren).
 */
package com.welriren;

public enum MntAdType {
    NATIVE(1), INTERSTITIAL(2), BANNER(3), RECTANGLE_BANNER(4);

    private final int type;

    MntAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
