/*
 * On each broadcast, checks whether two badge service processes are running and starts whichever
 * is missing: the processes are named from the package name with the :servicebadges and
 * :servicebadgesprot suffixes. Each outcome is recorded as an analytics event and as a line in
 * bgDaemon.txt. Only after this liveness pass does it consider the app-icon badge. It hands the
 * broadcast intent to a new BadgeTaskManager only when the stored first-badge interval is non-zero
 * and the badge request is recorded as successful.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.audio.BadgeTaskManager;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.service.BadgesService;
import com.jalvomex.editor.slideshow.service.BadgesServiceProt;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;

public class BadgesTaskReceiver extends BroadcastReceiver {
    private final String logTag = "BadgesTaskReceiver";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be assigned before ensureServicesAlive, which reads this field instead of taking
        // the context as a parameter.
        this.context = context;
        ensureServicesAlive();
        // Both conditions must hold. A zero interval skips the badge even after a successful
        // request, and a non-zero interval alone is not enough.
        if (UserInfoPrefs.getAppIconFirstBadgeIntervalTime(context) != 0 &&
                UserInfoPrefs.isAppIconBadgeRequestSuccess(context)) {
            BadgeTaskManager badgeTaskManager = new BadgeTaskManager();
            badgeTaskManager.checkAndShowBadge(context, intent);
        }
    }

    private void ensureServicesAlive() {
        String packageName = context.getPackageName();
        // For a package com.example the names become com.example:servicebadges and
        // com.example:servicebadgesprot. They must equal the process names the services run in, or
        // the check always reports them dead.
        String badgesProcess = packageName + ":servicebadges";
        String badgesProtProcess = packageName + ":servicebadgesprot";

        // The two checks are independent, so a single broadcast can restart neither, one or both
        // services.
        if (MaterialDownloadUtils.isProcessRunning(context, badgesProcess)) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "BadgesTaskReceiver onReceive---> servicebadges is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_NO_ALIVE");
            Intent serviceBadgesIntent = new Intent(context, BadgesService.class);
            // The action string marks this receiver as the one that restarted the service.
            serviceBadgesIntent.setAction("com.jalvomex.editor.slideshow.receiver.BadgesTaskReceiver.servicebadges");
            context.startService(serviceBadgesIntent);
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "BadgesTaskReceiver onReceive---> servicebadges is not alive and restart");
        }

        if (MaterialDownloadUtils.isProcessRunning(context, badgesProtProcess)) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "BadgesTaskReceiver onReceive---> servicebadgesprot is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_NO_ALIVE");
            Intent serviceBadgesProtIntent = new Intent(context, BadgesServiceProt.class);
            serviceBadgesProtIntent.setAction("com.jalvomex.editor.slideshow.receiver.BadgesTaskReceiver.servicebadgesprot");
            context.startService(serviceBadgesProtIntent);
            FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                    "BadgesTaskReceiver onReceive---> servicebadgesprot is not alive and restart");
        }
    }
}
