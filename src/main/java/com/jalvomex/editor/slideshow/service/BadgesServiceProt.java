package com.jalvomex.editor.slideshow.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;

/**
 * Counterpart of BadgesService. On start, trim and low memory it starts BadgesService if that
 * service's process is not running.
 */
public class BadgesServiceProt extends Service {

    private final String tag = "BadgesServiceProt";
    private final IBinder binder = new BadgesServiceProtBinder();

    public class BadgesServiceProtBinder extends Binder {
    }

    @Override
    public void onCreate() {
        Logger.logInfo(tag, "BadgesServiceProt onCreate begin~");
        MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_ONCREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        // Under START_STICKY the intent is null after a restart, so the action stays null.
        if (intent != null) {
            Logger.logInfo(tag, "BadgesServiceProt onStartCommand action:" + intent.getAction());
            action = intent.getAction();
        }
        Logger.logInfo(tag, "BadgesServiceProt onStartCommand action:" + action);
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesServiceProt onStartCommand action:" + action);
        startMainService();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logInfo(tag, "BadgesServiceProt onBind begin~");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo(tag, "BadgesServiceProt onUnbind begin~");
        return super.onUnbind(intent);
    }

    @Override
    public synchronized void onDestroy() {
        MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_ONDESTROY");
        Logger.logInfo(tag, "BadgesServiceProt onDestroy begin~");
        // On destroy it sends the same restart broadcast as BadgesService.onLowMemory.
        sendRestartBroadcast();
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_ONTRIMMEMORY");
        startMainService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_ONLOWMEMORY");
        startMainService();
    }

    /**
     * 主服务未运行时启动它
     */
    private void startMainService() {
        // The process name suffix must match the process BadgesService runs in, or BadgesService
        // is started on every call.
        boolean isRunning = MaterialDownloadUtils.isProcessRunning(this, getPackageName() + ":servicebadges");
        if (!isRunning) {
            MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_BGS_YES");
            Intent i = new Intent(getBaseContext(), BadgesService.class);
            // The action tells BadgesService's onStartCommand log that the start came from here.
            i.setAction("com.jalvomex.editor.slideshow.service.BadgesServiceProt.startService");
            getBaseContext().startService(i);
            Logger.logInfo(tag, "BadgesServiceProt ---> BadgesService is starting...");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesServiceProt startService---> BadgesService is starting...");
        } else {
            MobclickAgent.onEvent(this, "BGS_BGSPROT_CALL_BGS_NO");
            Logger.logInfo(tag, "BadgesServiceProt ---> BadgesService has started");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesServiceProt startService---> BadgesService has started");
        }
    }

    private void sendRestartBroadcast() {
        sendBroadcast(new Intent("com.jalvomex.editor.slideshow.restartservice"));
    }
}
