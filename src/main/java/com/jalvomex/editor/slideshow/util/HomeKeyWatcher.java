/*
 * Turns the system's close-system-dialogs broadcast into callbacks on a HomeKeyListener. The
 * constructor builds the receiver and filter, and register and unregister attach and detach it on
 * the stored context. Each broadcast's reason extra picks the callback: homekey calls
 * onHomeKeyPressed and recentapps calls onRecentAppsPressed.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvomex.editor.slideshow.tool.Logger;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeKeyReceiver receiver;
    private HomeKeyListener listener;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, this.filter);
        }
    }

    /**
     * Must follow register; Android throws IllegalArgumentException when unregistering a receiver
     * that is not registered.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";
        final String globalActionsValue = "globalactions";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason are dropped; other reasons are logged, and callbacks
                // run only if a listener is set at that moment.
                if (reason != null) {
                    Logger.logDebug("HomeKeyWatcherUtil", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(recentAppsValue)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by callers to react to the keys; it can be set through setListener before or
     * after register.
     */
    public interface HomeKeyListener {
        void onHomeKeyPressed();

        void onRecentAppsPressed();
    }
}
