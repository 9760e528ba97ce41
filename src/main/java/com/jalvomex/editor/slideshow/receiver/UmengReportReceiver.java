/*
 * On each broadcast, runs the same liveness pass as BadgesTaskReceiver over the :servicebadges and
 * :servicebadgesprot processes, with this receiver's own event names and action strings. Any
 * missing service is started, and each result goes to analytics and bgDaemon.txt. After both
 * checks it asks VideoEditorApplication to start the activity named UADActivity through the
 * application context. The onReceive context is stored in a field that checkServicesAndLaunchAd
 * reads, so it must be assigned first. LaunchHandler, when it handles a message, starts
 * UADActivity directly and holds its context only weakly.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.UADActivity;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.service.BadgesService;
import com.jalvomex.editor.slideshow.service.BadgesServiceProt;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;

import java.lang.ref.WeakReference;

public class UmengReportReceiver extends BroadcastReceiver {
    private final String logTag = "UmengReportReceiver";

    Context context = null;

    private final LaunchHandler handler = new LaunchHandler(context);

    private final Runnable restartRunnable = new Runnable() {

        @Override
        public void run() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                }
            }).start();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(logTag, "UmengReportReceiver onReceive is called!");

        // Must come before checkServicesAndLaunchAd, which reads this field for every context
        // call.
        this.context = context;
        checkServicesAndLaunchAd();
    }

    private void checkServicesAndLaunchAd() {
        String packageName = context.getPackageName();
        String badgesProcess = packageName + ":servicebadges";
        String badgesProtProcess = packageName + ":servicebadgesprot";

        // Each process is checked separately, so both can be restarted in one broadcast.
        if (MaterialDownloadUtils.isProcessRunning(context, badgesProcess)) {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "UmengReportReceiver onReceive---> servicebadges is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGS_NO_ALIVE");
            Intent serviceBadgesIntent = new Intent(context, BadgesService.class);
            // The action string marks this receiver as the source of the restart, distinct from
            // the BadgesTaskReceiver action.
            serviceBadgesIntent.setAction("com.jalvomex.editor.slideshow.receiver.UmengReportReceiver.servicebadges");
            context.startService(serviceBadgesIntent);
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "UmengReportReceiver onReceive---> servicebadges is not alive and restart");
        }

        if (MaterialDownloadUtils.isProcessRunning(context, badgesProtProcess)) {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "UmengReportReceiver onReceive---> servicebadgesprot is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGSPROT_NO_ALIVE");
            Intent serviceBadgesProtIntent = new Intent(context, BadgesServiceProt.class);
            serviceBadgesProtIntent.setAction("com.jalvomex.editor.slideshow.receiver.UmengReportReceiver.servicebadgesprot");
            context.startService(serviceBadgesProtIntent);
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "UmengReportReceiver onReceive---> servicebadgesprot is not alive and restart");
        }

        // Runs after both service checks whatever their outcome, and names the activity by string
        // instead of class.
        VideoEditorApplication.startActivityByName(VideoEditorApplication.appContext, "UADActivity");
    }

    /**
     * Static nested class, so it holds no implicit reference to the receiver. The WeakReference
     * keeps a queued message from keeping the context alive.
     */
    private static class LaunchHandler extends Handler {
        private WeakReference<Context> contextRef;

        public LaunchHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            // If the context has already been collected, the message is dropped without starting
            // anything.
            if (context != null) {
                Intent launchIntent = new Intent(context, UADActivity.class);
                // NEW_TASK allows the start from a non-activity context, and NO_HISTORY drops the
                // activity from the stack once the user leaves it.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(launchIntent);
            }
        }
    }
}
