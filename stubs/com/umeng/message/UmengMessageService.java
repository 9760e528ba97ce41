/*
 * Stand-in for the Umeng push SDK's UmengMessageService: the service that receives a push.
 * A message arrives as an intent whose "body" extra holds the message JSON; onStartCommand hands
 * it to onMessage, as the SDK's receiver would.
 */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
