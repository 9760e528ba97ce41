/*
 * Handles the install-referrer broadcast, and only in the lite build. There it reports the
 * referrer string to analytics. When the referrer starts with the lite utm_source marker, it also
 * logs an unlock event and makes a call on the application object.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;

public class VideoTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("GAV3", "[dev]com.android.vending.INSTALL_REFERRER");

        if (VideoEditorApplication.isLiteBuild()) {
            // An absent extra gives null, which skips all reporting.
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR", referrer);
                // Accepts both the plain form and the percent-encoded form, where %3D is = and %26
                // is &, since the referrer may arrive encoded.
                if (referrer.startsWith("utm_source=lite&") || referrer.startsWith("utm_source%3Dlite%26")) {
                    MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
                    ((VideoEditorApplication) context.getApplicationContext()).b(0);
                }
            }
        }
    }
}
