package com.jalvomex.editor.slideshow.util;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;

/** Whether ads may be shown: only where the app shows ads and to users who have not bought them away. */
public class FeatureGate {

    public static boolean canShowAds(Context context) {
        return !VideoEditorApplication.isChineseVersion() && !VideoEditorApplication.isAdFree();
    }
}
