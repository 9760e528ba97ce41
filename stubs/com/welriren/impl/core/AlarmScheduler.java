/*
 * Stand-in for the BatMobi SDK's repeating-task alarm holder (bundled renamed as com.welriren).
 */
package com.welriren.impl.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * One shared instance; only the first getInstance call sets context and AlarmManager.
 */
public class AlarmScheduler {
    public static final String TAG = "AlarmScheduler";
    public static AlarmScheduler instance;

    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public BroadcastReceiver receiver;

    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler();
            instance.context = context.getApplicationContext();
            instance.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return instance;
    }
}
