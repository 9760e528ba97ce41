/*
 * Frees memory by asking ActivityManager to kill background processes of other packages, either
 * once on demand or repeatedly from a Timer. clearBackgroundProcesses logs the available memory
 * before and after the kills. startAutoClear runs it on the lazily created singleton every 20
 * seconds until the activity is finishing. The static openAutoClear flag keeps a second schedule
 * from starting while one is active.
 */
package com.jalvomex.editor.slideshow.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryClearUtil {


    /**
     * Local instance
     */
    private static MemoryClearUtil        instance      = null;
    /**
     * Set as soon as startAutoClear is first entered and cleared only by the timer task, so if the
     * permission check or the Activity check fails the flag stays set and later calls do nothing.
     */
    private static       boolean                  openAutoClear = false;
    private String logTag = "MemoryClearUtil";

    public static MemoryClearUtil getInstance() {
        if (instance == null) {
            instance = new MemoryClearUtil();
        }
        return instance;
    }
    /**
     * Kill background processes of other packages and print memory information before and after
     */
    public void clearBackgroundProcesses(Activity activity) {
        ActivityManager mng = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = mng
                .getRunningAppProcesses();
        mng.getRunningServices(100);
        int cachedApps = 0;
        long sub; // Release memory
        long before = DeviceInfo.getAvailableMemory(activity);
        // 1024 * 1024 * 1024 is passed as the size unit to FileUtil.formatSize, here and in the
        // two later logs.
        Logger.logInfo(logTag,"-----------before clear --- memory size: " + FileUtil.formatSize(before, 1024 * 1024 * 1024));
        if (list != null) {
            int size = list.size();
            Logger.logInfo(logTag, "process size:" + size);
            for (int i = 0; i < size; ++i) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                Logger.logInfo(logTag,"process importance: "+apinfo.importance+" name : "+apinfo.processName);
                // Larger importance values mean less important processes, so only processes ranked
                // below visible, e.g. service or cached ones, are candidates.
                if(apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                    String[] pkgNameList = apinfo.pkgList;
                    if (pkgNameList != null) {
                        int len = pkgNameList.length;
                        Logger.logInfo(logTag, "child process size:" + len);
                        for(int j = 0; j < len; j ++){

                            // Any package whose name contains "com.jalvomex.editor" is skipped,
                            // so this app's own processes are kept.
                            if(!pkgNameList[j].contains("com.jalvomex.editor")) {
                                Logger.logInfo(logTag, "It will be killed, package name : " + pkgNameList[j]);
                                mng.killBackgroundProcesses(pkgNameList[j]);
                                // Counts kill requests per package, so a package listed in two
                                // processes is counted twice.
                                cachedApps++;

                            }
                        }
                    }
                }
            }
        }
        long after = DeviceInfo.getAvailableMemory(activity);
        Logger.logInfo(logTag,"-----------afte clear --- memory size: " + FileUtil.formatSize(after, 1024 * 1024 * 1024));
        // Can be negative if available memory dropped between the two readings.
        sub = after - before;
        Logger.logInfo(logTag,"clear "+cachedApps+" process, release:"+FileUtil.formatSize(sub, 1024 * 1024 * 1024));
    }

    /**
     * Starts the periodic clearing once, if the permission is granted and the context is an activity.
     *
     * @param context
     */
    public void startAutoClear(final Context context) {
        if(!openAutoClear){
            openAutoClear = true;
            if (PermissionUtil.hasPermission(context, "android.permission.KILL_BACKGROUND_PROCESSES") && context instanceof Activity) {
                // The first run is immediate (delay 0), and later runs follow every 20,000 ms on
                // the Timer's own thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A finishing activity cancels the timer and clears the flag, so a later
                        // startAutoClear can schedule again.
                        if (((Activity) context).isFinishing()) {
                            timer.cancel();
                            openAutoClear = false;
                            return;
                        }
                        MemoryClearUtil.getInstance()
                                .clearBackgroundProcesses((Activity)context);
                    }
                }, 0, 20000); // Every 20 seconds to clear the memory
            }
        }
    }


}
