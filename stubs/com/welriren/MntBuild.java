/*
 * Stand-in for the BatMobi native SDK's load request (bundled renamed as com.welriren): placement,
 * type, listener, ad count and creative size.
 */
package com.welriren;

import android.content.Context;

/**
 * Builder fills one MntBuild and build() returns a fresh copy of its fields, so setters called
 * afterward leave earlier built requests unchanged.
 */
public class MntBuild {
    public Context mContext;
    public String mPlacementId;
    public int mAdType;
    public IAdListener mAdListener;
    public int mAdsNum;
    public String mCreatives;

    public Context getContext() {
        return mContext;
    }

    public static class Builder {
        private final MntBuild build = new MntBuild();

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            build.mContext = context;
            build.mPlacementId = placementId;
            build.mAdType = adType;
            build.mAdListener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            build.mAdsNum = adsNum;
            return this;
        }

        public Builder setCreatives(String creatives) {
            build.mCreatives = creatives;
            return this;
        }

        public MntBuild build() {
            MntBuild copy = new MntBuild();
            copy.mContext = build.mContext;
            copy.mPlacementId = build.mPlacementId;
            copy.mAdType = build.mAdType;
            copy.mAdListener = build.mAdListener;
            copy.mAdsNum = build.mAdsNum;
            copy.mCreatives = build.mCreatives;
            return copy;
        }
    }
}
