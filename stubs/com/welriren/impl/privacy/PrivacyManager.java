/*
 * Stand-in for the BatMobi SDK's privacy consent manager (bundled renamed as com.welriren).
 */
package com.welriren.impl.privacy;

import android.content.Context;

public class PrivacyManager {
    public static void init(Context context) {
    }
}
