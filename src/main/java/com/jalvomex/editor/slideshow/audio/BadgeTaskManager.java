package com.jalvomex.editor.slideshow.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalvomex.editor.slideshow.UserInfoPrefs;

/**
 * The launcher-icon badge that the badge services keep on the lite build on Samsung phones
 * (BadgesService, BadgesTaskReceiver). The first and the repeat badge intervals are stored in
 * UserInfoPrefs by the server's badge answer; no request in this app names that answer, so the
 * two checks find nothing to fetch and the stored intervals stay as they are.
 */
public class BadgeTaskManager {

    public void startFirstCheck(Context context) {
        // The first interval comes with the server's badge answer (see the class comment).
    }

    public void startRepeatCheck(Context context) {
        // The repeat interval comes with the server's badge answer (see the class comment).
    }

    /**
     * On each alarm: once the first interval has passed since the app's first check, and after
     * that once each repeat interval has passed since the last badge, the icon gets a badge
     * (cleared again when the app is opened from it).
     */
    public void checkAndShowBadge(Context context, Intent alarm) {
        long now = System.currentTimeMillis();
        long last = UserInfoPrefs.getAppIconBadgeTime(context);
        if (last == 0) {
            UserInfoPrefs.setAppIconBadgeTime(context, now);
            return;
        }
        long interval = UserInfoPrefs.isFirstBadgeApp(context)
                ? UserInfoPrefs.getAppIconFirstBadgeIntervalTime(context)
                : UserInfoPrefs.getAppIconRepeatBadgeIntervalTime(context);
        if (interval <= 0 || now - last < interval) {
            return;
        }
        UserInfoPrefs.setFirstBadgeApp(context, false);
        UserInfoPrefs.setAppIconBadgeTime(context, now);
        UserInfoPrefs.setBadgeAppIcon(context, true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", 1);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        context.sendBroadcast(badge);
    }
}
