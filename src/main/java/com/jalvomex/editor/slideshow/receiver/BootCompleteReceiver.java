/*
 * Reacts to system broadcasts by logging the action to bgDaemon.txt and analytics, then starting
 * BadgesService if it is not already running. Boot completed and user present get their own
 * events, and any other action takes only the generic path. The received action is copied onto the
 * service intent, so the service can see which broadcast woke it. Each path emits a generic
 * restart or not-restart event plus an action-specific one, so restarts can be counted per
 * trigger.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.service.BadgesService;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;

//开机启动广播监听
public class BootCompleteReceiver extends BroadcastReceiver {
    private final String logTag = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = "BootCompleteReceiver onReceived~ " + intent.getAction();
        FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", content);
        MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST");
        // Calling equalsIgnoreCase on the constant tolerates a null action, which then matches
        // neither branch.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {//开机启动
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED");
        } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {//解锁
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT");
        }

        // The service is looked up by class name, unlike BadgesTaskReceiver, which checks process
        // names.
        if (!VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName())) {
            //如果服务没启动，重启服务
            Intent service1 = new Intent(context, BadgesService.class);
            // Forwarding the action lets BadgesService tell a boot start from an unlock start.
            service1.setAction(intent.getAction());
            context.startService(service1);
            MobclickAgent.onEvent(context, "BGS_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_RESTART");//开机启动
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_RESTART");//解锁
            }
            String contentBc2 = "BootCompleteReceiver ---> BadgesService is starting！";
            Logger.logInfo(logTag, contentBc2);
            // The action is appended directly after the message text with no separator.
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", contentBc2 + intent.getAction());
        } else {
            MobclickAgent.onEvent(context, "BGS_NOT_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_NOT_RESTART");//开机启动
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_NOT_RESTART");//解锁
            }
            String contentBc3 = "BootCompleteReceiver ---> BadgesService has started！";
            Logger.logInfo(logTag, contentBc3);
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt", contentBc3 + intent.getAction());

        }

    }


}
