/*
 * Shows or cancels a fixed-id status-bar notification about a file scan, built from a custom
 * RemoteViews layout. LocalPushNotifier gets the NotificationManager and creates an inner
 * NotificationPoster, which owns one Notification object reused across calls. Each show fills the
 * layout, sets tap and delete intents, enables sound and lights only in daytime hours with a 1000
 * ms throttle, posts it, then logs an analytics event and records the show time in preferences.
 */
package com.jalvomex.editor.slideshow.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.receiver.LocalPushDeleteReceiver;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.Calendar;

public class LocalPushNotifier {
	private NotificationPoster poster = null;
	private int createCount = 0;
	private NotificationManager notificationManager;
	/**
	 * One fixed id, so each post replaces the previous notification and cancel removes it.
	 */
	private int notifyId = 0x03E8 + 2;
	/**
	 * Time of the last notification that carried sound and lights, used for the 1000 ms throttle.
	 */
	private long lastNotifyTime = 0;

	private Context context = null;

	public LocalPushNotifier(Context context) {
		this.context = context;
		createCount++;
		if (notificationManager == null)
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		if (poster == null)
			poster = new NotificationPoster(context);
	}

	/**
	 * With exist true the current notification is cancelled instead of shown.
	 */
	public void showNotification(Intent intent, boolean exist, Bitmap bitmap) {
		poster.show(intent, notifyId, exist, bitmap);
	}

	class NotificationPoster {

		private Context context;
		private Notification notification;
		private RemoteViews remoteViews;

		public NotificationPoster(Context context) {
			this.context = context;
			initIcon();
		}

		/**
		 * The icon is chosen once per poster from the build type and also serves as the fallback
		 * image in the layout.
		 */
		private void initIcon() {
			notification = new Notification();
			// 通知栏图标随版本（测试版、专业版）而定
			if (VideoEditorApplication.isLabsBuild()) {
				notification.icon = R.mipmap.ic_launcher_beta;
			} else if (VideoEditorApplication.isProVersion()) {
				notification.icon = R.mipmap.ic_launcher_pro;
			} else {
				notification.icon = R.mipmap.ic_launcher;
			}
		}

		public void show(Intent intent, int id, boolean exist, Bitmap bitmap) {
			if (exist) {
				cancelNotification(id);
			} else {
				try {
					long now = System.currentTimeMillis();
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.layout_file_scan_notify_view);
					if (bitmap != null) {
						remoteViews.setImageViewBitmap(
								R.id.iv_login_rewards_notify_icon, bitmap);
					} else {
						remoteViews.setImageViewResource(
								R.id.iv_login_rewards_notify_icon,
								notification.icon);
					}
					remoteViews.setTextViewText(
							R.id.tv_login_rewards_notify_title, context
									.getResources().getString(
											R.string.file_scan_notification_title));
					remoteViews.setTextViewText(R.id.tv_login_rewards_tip,
							context.getResources().getString(
									R.string.file_scan_notification_content));

					notification.contentView = remoteViews;

					notification.tickerText = context.getResources()
							.getString(R.string.file_scan_notification_title);// 通知首次出现在通知栏，带上升动画效果的

					// Using uptime as the request code gives each show its own PendingIntent;
					// FLAG_UPDATE_CURRENT puts this call's intent into it.
					PendingIntent contentIntent = PendingIntent
							.getActivity(context, (int) SystemClock
									.uptimeMillis(), intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					notification.flags |= Notification.FLAG_AUTO_CANCEL; // 自动取消通知
					notification.contentIntent = contentIntent;

					// Dismissing the notification broadcasts to LocalPushDeleteReceiver.
					Intent deletIntent = new Intent(context,
							LocalPushDeleteReceiver.class);
					PendingIntent deletePendingIntent = PendingIntent
							.getBroadcast(context, 0, deletIntent, 0);
					notification.deleteIntent = deletePendingIntent;

					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					// The Notification object is reused, so sound and lights are cleared first and
					// set again only when the checks below pass.
					notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
					// 仅在9点到20点之间带声音和指示灯提醒，且两次提醒间隔超过1秒
					if (hour >= 9 && hour <= 20) {
						// Hours 9 through 20 inclusive, so alerts can sound until 20:59; a show
						// within 1000 ms of the last alert is posted silently.
						if (now - lastNotifyTime > 1000) {
							lastNotifyTime = now;
							notification.defaults |= Notification.DEFAULT_SOUND;
							notification.defaults |= Notification.DEFAULT_LIGHTS;

						}
					}

					postNotification(id);

					//友盟统计
					MobclickAgent.onEvent(context, "NEWPUSH_LOCAL_MSG_SHOW");

					// 记录本地推送的显示时间
					AppPrefs.setPrefLong(context, "new_local_push_msg_show_date", System.currentTimeMillis());
				} catch (Exception ex) {
					// Any failure while building or posting is printed and swallowed, so the
					// analytics event and saved time are skipped.
					ex.printStackTrace();
				}

			}
		}

		private void postNotification(int id) {
			notificationManager.notify(id, notification);
		}

		private void cancelNotification(int id) {
			notificationManager.cancel(id);
		}
	}

}
