/*
 * Stand-in for the BatMobi SDK's MntRectangleBanner (bundled renamed as com.welriren): a load never
 * fills, so its listener is told "no fill" on the main thread.
 */
package com.welriren;

import android.content.Context;

public class MntRectangleBanner {
    private IAdListener listener;

    public MntRectangleBanner(Context context, MntBuild build) {
    }

    public void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        NoFill.report(listener);
    }
}
