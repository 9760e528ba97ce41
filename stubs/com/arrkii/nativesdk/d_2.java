/*
 * Stand-in for the AppSnt ("arrkii") native SDK's entry point (its obfuscated name kept): no ad
 * service is reached here, so every load reports failure to its listener on the main thread.
 */
package com.arrkii.nativesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d_2 {
    private static d_2 instance;

    /** Initialises the SDK for an app and unit. */
    public static void a(Context context, String appId, String unitId, String extra) {
    }

    /** The SDK instance. */
    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Loads native campaigns for a unit. */
    public void a(String appId, String unitId, String extra, final a_2 listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailed("no fill");
            }
        });
    }
}
