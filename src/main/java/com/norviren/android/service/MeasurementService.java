package com.norviren.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norviren.android.task.TaskFactory;

/**
 * Runs the task that belongs to the action of each intent the SDK starts it with, handing it the intent's extras.
 */
public class MeasurementService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            TaskFactory
                    .get()
                    .createTask(this, intent.getAction())
                    .doTask(intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
