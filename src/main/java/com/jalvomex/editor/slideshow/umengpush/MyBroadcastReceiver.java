/*
 * Reacts to two system broadcasts. On each minute-tick broadcast, it scans the running services
 * for MyPushIntentService and logs whether it was found. On boot completion, it starts that
 * service. The found flag is an instance field, and it is reset to false before each scan.
 */
package com.jalvomex.editor.slideshow.umengpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvomex.editor.slideshow.tool.Logger;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("MyBroadcastReceiver", "onReceive" + ":" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            serviceRunning = false;
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // The match is on a literal fully qualified class name, so it must be kept in step
                // with the service's actual package and class name.
                if ("com.jalvomex.editor.slideshow.umengpush.MyPushIntentService".equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
            Logger.logDebug("MyBroadcastReceiver", "isServiceRunning" + ":" + serviceRunning);
            if (!serviceRunning)  {
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent startServiceIntent = new Intent(context, MyPushIntentService.class);
            context.startService(startServiceIntent);
        }
    }
    /**
     * Only meaningful right after a tick scan; a boot broadcast leaves it untouched.
     */
    private boolean serviceRunning = false;

}
