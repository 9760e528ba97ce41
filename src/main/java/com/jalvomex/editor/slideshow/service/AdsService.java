package com.jalvomex.editor.slideshow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by a click on a BatMobi incentive ad below Android 6.0, for the ad network's click
 * follow-up. That follow-up belongs to the ad SDK, which is a stand-in here, so the service has
 * nothing to watch and stops at once.
 */
public class AdsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
