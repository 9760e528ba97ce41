/*
 * Stand-in for the BatMobi SDK's string decoder and integration check (bundled renamed as
 * com.welriren): no decoder is written, so decode returns its input unchanged.
 */
package com.welriren.impl.core;

import android.content.Context;

public class AdCrypto {
    public static String decode(String value) {
        return value;
    }

    public static boolean isIntegrated(Context context) {
        return false;
    }
}
