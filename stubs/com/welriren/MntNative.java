/*
 * Stand-in for the BatMobi native SDK's native ad batch (bundled renamed as com.welriren): a
 * load never fills, so its listener is told "no fill" on the main thread and the batch is empty.
 */
package com.welriren;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MntNative {
    private final List<Ad> ads = new ArrayList<>();
    private IAdListener listener;

    public MntNative(Context context, String placementId) {
    }

    public void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    public void load(MntBuild build) {
        NoFill.report(listener);
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
    }
}
