package com.jalvomex.editor.slideshow.util;

import android.app.NotificationManager;
import android.content.Context;

/** The app's icon badge. */
public class BadgeHelper {

    /** The app was opened from its badged icon: the notifications behind the badge are cleared. */
    public static void handleBadgeClick(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
