/*
 * Shows one custom export-progress notification and updates it as the export advances.
 * showNotification stores the context, NotificationManager and Notification in static fields, and
 * updateNotification and cancelNotification reuse them, so showNotification must run first.
 * Because a single Notification object is kept, each update changes the most recently built
 * notification and posts it under the id it is given.
 */
package com.jalvomex.editor.slideshow.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.Logger;

public class ExportNotifier {
    private static Context context;
    private static NotificationManager notificationManager;
    private static Notification notification;

    /**
     * Tapping the notification launches ctx's class as a launcher activity with the id as the
     * app_id extra; using id as the PendingIntent request code with FLAG_UPDATE_CURRENT keeps one
     * intent per id and refreshes its extras.
     */
    public static void showNotification(String appName, int id, Context ctx){
        context = ctx;
        notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.main_title_save;

        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 定义Notification的各种属性
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);
        // Progress starts at 0 of a maximum of 100, next to the initial status text.
        rv.setProgressBar(R.id.notification_progress, 100, 0, false);
        rv.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_init));
        rv.setTextViewText(R.id.notification_app_name, appName);
        notification.contentView = rv;
        String clsName = String.valueOf(ctx.getClass());
        Logger.logInfo("cxs","class name = "+clsName);
        Intent intent = new Intent(ExportNotifier.context, ctx.getClass());
        intent.setData(Uri.parse("package:"));
        intent.putExtra("app_id", "" + id);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        notification.contentIntent = PendingIntent.getActivity(ctx, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(id, notification);
    }
    /**
     * Rebuilds the RemoteViews on every call rather than editing the old ones. For example percent
     * 42 shows the bar at 42 with the text 42%, 100 or more shows the success text, and -1 shows
     * the failure text.
     */
    public static void updateNotification(String appName, int id, int percent){
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);
        rv.setProgressBar(R.id.notification_progress, 100, percent, false);
        rv.setTextViewText(R.id.notification_app_name, appName);
        if(percent>=100){
            rv.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_success));
            notification.icon = R.drawable.main_title_save;
        }else if(percent==-1){
            // -1 signals a failed export
            rv.setTextViewText(R.id.notification_textview, context.getResources().getString(R.string.export_output_faild));
        }else{
            rv.setTextViewText(R.id.notification_textview, percent+"%");
            Logger.logInfo("cxs","progress update="+percent);
        }

        notification.contentView = rv;
        notificationManager.notify(id, notification);
    }

    public static void cancelNotification(int notId){
        notificationManager.cancel(notId);
    }
}
