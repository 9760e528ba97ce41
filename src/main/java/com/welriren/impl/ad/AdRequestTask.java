package com.welriren.impl.ad;

import com.welriren.AdError;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.impl.fetch.AdFetchTask;

/**
 * Carries a load request through the offer fetch: once offers are there it loads the ad of the
 * request's type, otherwise the request's listener gets the error.
 */
final class AdRequestTask implements AdFetchTask.Callback {
    private final MntBuild build;

    AdRequestTask(MntBuild build) {
        this.build = build;
    }

    @Override
    public void onFetched() {
        if (build.mAdType == MntAdType.INTERSTITIAL.getType()) {
            AdManager.loadInterstitial(build);
        } else if (build.mAdType == MntAdType.BANNER.getType()) {
            AdManager.loadBanner(build);
        } else if (build.mAdType == MntAdType.RECTANGLE_BANNER.getType()) {
            AdManager.loadRectangleBanner(build);
        } else {
            AdManager.loadNative(build);
        }
    }

    @Override
    public void onFailed(String message) {
        if (build.mAdListener != null) {
            build.mAdListener.onAdError(new AdError(message));
        }
    }
}
