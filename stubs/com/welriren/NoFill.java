/*
 * Part of the BatMobi native SDK stand-in (bundled renamed as com.welriren): no ad service is
 * reached here, so every load tells its listener "no fill" on the main thread.
 */
package com.welriren;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void report(final IAdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(new AdError("no fill"));
            }
        });
    }
}
