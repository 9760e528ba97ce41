package com.jalvomex.editor.slideshow.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.BadgeTaskManager;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.receiver.BadgesTaskReceiver;
import com.jalvomex.editor.slideshow.receiver.ScreenStatisReceiver;
import com.jalvomex.editor.slideshow.receiver.UmengReportReceiver;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * Sticky service paired with BadgesServiceProt. Each one checks whether the other's process is
 * alive and starts it if not. Every start re-arms the badge and analytics alarms and registers the
 * screen receiver.
 */
public class BadgesService extends Service {

    private final String tag = "BadgesService";
    private final IBinder binder = new BadgesBinder();
    public final int shortInterval = 60 * 1000;//1分钟
    public final int longInterval = 60 * 60 * 1000;//60分钟
    private ScreenStatisReceiver screenReceiver;

    public class BadgesBinder extends Binder {
    }

    @Override
    public void onCreate() {
        Logger.logInfo(tag, "BadgesService onCreate begin~");
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onCreate is called~");
        MobclickAgent.onEvent(this, "BGS_BGS_CALL_ONCREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MobclickAgent.onEvent(this, "BGS_BGS_CALL_ONSTARTCOMMAND");
        String action = null;
        // After a kill, START_STICKY recreates the service with a null intent, so the action can
        // be null here.
        if (intent != null) {
            action = intent.getAction();
        }
        Logger.logInfo(tag, "BadgesService onStartCommand action:" + action);
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onStartCommand action:" + action);
        // This runs on every start command, so each restart cancels and re-arms the alarms, and
        // their first trigger moves to the current time.
        ensureRunning();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onBind is called~");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onUnbind is called~");
        return super.onUnbind(intent);
    }

    @Override
    public synchronized void onDestroy() {
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onDestroy is called~");
        MobclickAgent.onEvent(this, "BGS_BGS_CALL_ONDESTROY");
        stopAllAlarms();
        if (screenReceiver != null) {
            // Unregister only when registered. The null check in registerScreenReceiver keeps this
            // to a single registration per instance.
            unregisterReceiver(screenReceiver);
        }
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onTrimMemory is called~");
        MobclickAgent.onEvent(this, "BGS_BGS_CALL_ONTRIMMEMORY");
        ensureRunning();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService onLowMemory is called~");
        MobclickAgent.onEvent(this, "BGS_BGS_CALL_ONLOWMEMORY");
        ensureRunning();
        // Low memory also sends the restart broadcast, unlike onTrimMemory.
        sendRestartBroadcast();
    }

    /**
     * 取消所有定时检测
     */
    private void stopAllAlarms() {
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService stopAll is called~");
        // This condition must stay identical to the one in ensureRunning. Otherwise the badge
        // alarm set there would never be cancelled here.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && VideoEditorApplication.packageName.equals("com.jalvomex.editor.slideshowlite")) {
            Intent i = new Intent(this, BadgesTaskReceiver.class);
            // Same component and request code 0 as in setBadgesChecking, so this PendingIntent
            // matches the scheduled one and cancel removes it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        //友盟统计检测
        if (VideoEditorApplication.isUmengReportEnabled()) {
            Intent i = new Intent(this, UmengReportReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }


    private void sendRestartBroadcast() {
        sendBroadcast(new Intent("com.jalvomex.editor.slideshow.restartservice"));
    }

    /**
     * 启动守护服务和开启定时检测
     */
    private void ensureRunning() {
        startProtService();
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && VideoEditorApplication.packageName.equals("com.jalvomex.editor.slideshowlite")) {
            setBadgesChecking();
        }
        //友盟统计检测
        if (VideoEditorApplication.isUmengReportEnabled()) {
            setUmengReportChecking();
        }
        //本地统计检测
        if (!VideoEditorApplication.isLocalStatisDisabled()) {
            registerScreenReceiver();
        }
    }

    /**
     * 守护服务未运行时启动它
     */
    private void startProtService() {
        // The process name is the package name plus ":servicebadgesprot". If it is not found,
        // startService is called again, which only delivers another onStartCommand to a running
        // service.
        boolean isProt_running = MaterialDownloadUtils.isProcessRunning(this, getPackageName() + ":servicebadgesprot");
        if (!isProt_running) {
            MobclickAgent.onEvent(this, "BGS_BGS_CALL_BGSPROT_YES");
            Intent i = new Intent(getBaseContext(), BadgesServiceProt.class);
            // The action tells BadgesServiceProt's onStartCommand log which side started it.
            i.setAction("com.jalvomex.editor.slideshow.service.BadgesService.startService");
            getBaseContext().startService(i);
            Logger.logInfo(tag, "BadgesService ---> BadgesServiceProt is starting...");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService startService---> BadgesServiceProt is starting...");
        } else {
            MobclickAgent.onEvent(this, "BGS_BGS_CALL_BGSPROT_NO");
            Logger.logInfo(tag, "BadgesService ---> BadgesServiceProt has started");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", "BadgesService startService---> BadgesServiceProt has started");
        }
    }

    /**
     * 按需启动角标的首次检测和重复检测任务
     */
    public void setBadgesState() {
        Logger.logInfo(tag, "BadgesService setBadgesState is called~");
        // A stored first interval of 0 means it has not been obtained yet, so the first check
        // starts only in that case.
        if (UserInfoPrefs.getAppIconFirstBadgeIntervalTime(this) == 0) {
            if (Tools.isDebugMode(this)) {
                EdToastUtil.showToast("------广播获取第一次间隔------", 3000);
            }
            Logger.logInfo(tag, "=====广播获取第一次间隔=====");
            BadgeTaskManager taskManager = new BadgeTaskManager();
            taskManager.startFirstCheck(this);
        }
        // The repeat check starts again on every call until the request-success flag is set.
        if (!UserInfoPrefs.isAppIconBadgeRequestSuccess(this)) {
            if (Tools.isDebugMode(this)) {
                EdToastUtil.showToast("------广播获取重复时间间隔------", 3000);
            }
            Logger.logInfo(tag, "=====广播获取重复时间间隔=====");
            BadgeTaskManager taskManager = new BadgeTaskManager();
            taskManager.startRepeatCheck(this);
        }
    }

    /**
     * 开启角标任务的定时广播
     */
    public void setBadgesChecking() {
        Logger.logInfo(tag, "BadgesService setBadgesChecking is called~");
        // Badge state is checked before the alarm is armed, so every ensureRunning call runs it
        // once directly.
        setBadgesState();//开始任务
        Intent i = new Intent(this, BadgesTaskReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        long systemTime = System.currentTimeMillis();
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The old alarm is cancelled first, so only one badge alarm exists after a re-arm.
            alarmManager.cancel(pendingIntent);
            int repeateTime;
            if (Tools.isDebugMode(this)) {
                repeateTime = 30 * 1000;//30s
            } else {
                repeateTime = 10 * 60 * 1000;//10分钟
            }
            // The first trigger is systemTime, so the alarm fires at once. The interval is 600000
            // ms, or 30000 ms in debug mode. RTC_WAKEUP wakes the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, systemTime, repeateTime, pendingIntent);
            Logger.logInfo(tag, "BadgesService setBadgesChecking systemTime:" + systemTime + " repeateTime:" + repeateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启友盟统计的定时广播
     */
    public void setUmengReportChecking() {
        Logger.logInfo(tag, "BadgesService setUmengReportChecking is called~");
        Intent i = new Intent(this, UmengReportReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        long systemTime = System.currentTimeMillis();
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            int repeateTime;
            if (Tools.isDebugMode(this)) {
                repeateTime = 60 * 1000;//60s
            } else {
                repeateTime = 60 * 60 * 1000;//60分钟
            }
            // The first trigger is immediate, and the interval is 3600000 ms, or 60000 ms in debug
            // mode. The request code is 0, but the receiver component differs from the badge
            // alarm, so the two PendingIntents stay distinct.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, systemTime, repeateTime, pendingIntent);
            Logger.logInfo(tag, "BadgesService setUmengReportChecking systemTime:" + systemTime + " repeateTime:" + repeateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen on/off broadcasts reach only receivers registered at runtime, which is why this is
     * not left to a static receiver. ACTION_BATTERY_CHANGED is sticky, so the current battery
     * intent is delivered right after registration.
     */
    private void registerScreenReceiver() {
        // 已注册时不再重复注册
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new ScreenStatisReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(screenReceiver, filter);
        final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        registerReceiver(screenReceiver, packageFilter);
    }
}
