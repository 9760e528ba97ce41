/*
 * Stand-in for the BatMobi SDK's offer fetch (bundled renamed as com.welriren): no ad server is
 * reached here, so start() reports on the main thread that no offer came for the placement.
 */
package com.welriren.impl.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdFetchTask {
    public interface Callback {
        void onFetched();

        void onFailed(String message);
    }

    private final String placementId;
    private final Callback callback;

    public AdFetchTask(Context context, String placementId, Callback callback) {
        this.placementId = placementId;
        this.callback = callback;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed("no fill for " + placementId);
            }
        });
    }
}
