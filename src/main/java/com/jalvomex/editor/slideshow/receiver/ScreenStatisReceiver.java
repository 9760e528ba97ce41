/*
 * Runs only while the charging-screen preference is on, and acts when the screen turns off. It
 * then reads the sticky battery broadcast. If the device is charging or full, it opens
 * PowerContScreenStatusAdActivity in a new task kept out of recents, passing the battery level as
 * the "current" extra. Package-added broadcasts are only logged.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.activity.PowerContScreenStatusAdActivity;
import com.jalvomex.editor.slideshow.tool.Logger;

//锁屏广告
public class ScreenStatisReceiver extends BroadcastReceiver {

    private String screenOnAction = Intent.ACTION_SCREEN_ON;
    private String screenOffAction = Intent.ACTION_SCREEN_OFF;
    private int statusCharging = BatteryManager.BATTERY_STATUS_CHARGING;
    private int statusDischarging = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private int statusNotCharging = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    private int statusFull = BatteryManager.BATTERY_STATUS_FULL;
    private int statusUnknown = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Set to false after the activity is started by this instance; it does not decide whether the
     * activity starts.
     */
    private boolean isShowAdPower = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserInfoPrefs.isPowerContScreenStatus(context)) {
            if (intent != null) {
                Logger.logDebug("PowerAdasd", intent.getAction());
                if (intent.getAction().equals(screenOffAction)) {
                    Logger.logDebug("ScreenStatisReceiver", "变亮");
                    // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last
                    // sticky battery intent without subscribing, or null if there is none.
                    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        // A missing status defaults to unknown, which falls outside the charging
                        // branch.
                        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        Logger.logDebug("ScreenStatisReceiver", "status==" + status);

                        // Only charging and full open the screen; discharging, not charging and
                        // unknown do nothing.
                        if (status == statusCharging || status == statusFull) {
                            // 在充电
                            Logger.logDebug("ScreenStatisReceiver", "打开界面");
                            Intent it = new Intent(context, PowerContScreenStatusAdActivity.class);
                            // NEW_TASK is needed to start an activity from a receiver's
                            // non-activity context.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            Bundle bundle = batteryStatus.getExtras();
                            // Raw level extra of the sticky intent, not divided by its scale.
                            it.putExtra("current", bundle.getInt("level"));
                            context.startActivity(it);
                            if (isShowAdPower) {
                                isShowAdPower = false;
                            }
                        }
                    }
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    Logger.logDebug("ScreenStatisReceiver", "安装应用成功广告");
                }
            }
        }

    }


}
