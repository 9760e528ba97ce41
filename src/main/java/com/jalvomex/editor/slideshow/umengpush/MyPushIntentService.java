/*
 * Handles push payloads from the Umeng message service. Each message passes a user preference
 * check and a once-per-day limit, is classified as main, material, link or in-app page, and is
 * shown as a custom-layout notification whose tap and swipe-away both start
 * MyOpenNotificationService with the type, an action flag and the raw JSON. With the img template,
 * a picture is downloaded on a worker thread and the notification is posted from its callback.
 * onMessage sets the instance field notifyId before any show method reads it, and lastNotifyTime
 * keeps sound and lights to one notification per second.
 */
package com.jalvomex.editor.slideshow.umengpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Maps the type names a payload may carry to the codes that onMessage switches on and sends as
     * uCustomType. "material" and "emoji" share code 1, so they get the same handling.
     */
    private static Map<String, Integer> CUSTOM_TYPES;
    /**
     * Used as the notification id and as the base for the PendingIntent request codes. onMessage
     * assigns it for each message before calling a show method.
     */
    private int notifyId;
    private Handler handler = new Handler();
    /**
     * Time of the last notification that got sound and lights. It starts at 0, so the first
     * notification of this instance always qualifies.
     */
    private long lastNotifyTime = 0;
    static {
        CUSTOM_TYPES = new HashMap<>();
        CUSTOM_TYPES.put("main",0);
        CUSTOM_TYPES.put("material",1);
        CUSTOM_TYPES.put("emoji",1);
        CUSTOM_TYPES.put("url",2);
        CUSTOM_TYPES.put("activity",3);
    }

    public MyPushIntentService() {
        notifyId = 1001;
    }

    @Override
    public void onMessage(final Context pxContext, final Intent pxIntent) {
        Logger.logDebug(TAG, "onMessage()");
        try {
            // Both arrival events are logged for every message, before the preference check.
            MobclickAgent.onEvent(pxContext, "NEWPUSH_UMENG_MSG_ARRIVE");
            MobclickAgent.onEvent(pxContext, "CLICK_PUSH_MESSAGE_INTO_SUCCESS");
            // When push is switched off, the method returns before parsing, so nothing is shown
            // and the stored show date is left unchanged.
            if (!AppPrefs.isPushMessageEnabled(pxContext)) {
                MobclickAgent.onEvent(pxContext, "CLICK_PUSH_MESSAGE_INTO_SEETING_CLOSE");
                return;
            }

            final String message = pxIntent.getStringExtra("body");
            // A body that is not valid JSON throws here. The catch at the end logs it, so no
            // notification appears and the show date is not saved.
            final UMessage uMessage = new UMessage(new JSONObject(message));

            Logger.logDebug(TAG, "message=" + message);
            Logger.logDebug(TAG, "custom=" + uMessage.custom);

            Map<String,String> extra = uMessage.extra;
            // An empty map stands in for a missing extra, so the lookups below return null instead
            // of throwing.
            if (extra == null)
                extra = new HashMap<>();

            int customType = CUSTOM_TYPES.get("main");
            String title = "";
            String customContent = "";
            String browserUrl = null;
            String appPageName = null;

            if (uMessage.url != null && (uMessage.url.toLowerCase().startsWith("http://")
                    || uMessage.url.toLowerCase().startsWith("https://"))) {
                browserUrl = uMessage.url;
                customType = CUSTOM_TYPES.get("url");
            } else if (uMessage.activity != null && uMessage.activity.startsWith("com.jalvomex.editor.slideshow.activity")) {
                appPageName = uMessage.activity;
                customType = CUSTOM_TYPES.get("activity");
            } else if (extra.containsKey("customType") && CUSTOM_TYPES.containsKey(extra.get("customType"))) {
                customType = CUSTOM_TYPES.get(extra.get("customType"));
            }

            title = (uMessage.title != null && !uMessage.title.equals("")) ? uMessage.title : extra.get("title") == null ? "" : extra.get("title");
            // The text is taken from the message text, then the custom field, then the extra
            // "context". The last may be null, and the show methods turn null into an empty
            // string.
            customContent = (uMessage.text != null && !uMessage.text.equals("")) ? uMessage.text : uMessage.custom == null ? "" : uMessage.custom;
            customContent = TextUtils.isEmpty(customContent) ? extra.get("context") : customContent;

            // 距上次展示超过1天，或者消息要求强制展示时，才弹出通知
            final long curTime = System.currentTimeMillis();

            // Shown only if more than 86,400,000 ms (24 h) have passed since the last push was shown (saved at the end), or
            // the "force" extra is not "0". For example, 23 h 59 min after the stored time the
            // message is dropped unless forced. A missing "force" counts as "0", but any other
            // value, including "", forces display.
            final boolean canNotify = curTime - AppPrefs.getPrefLong(pxContext, "new_umeng_push_msg_show_date") > 24 * 3600 * 1000 ||
                    !(extra.get("force") == null ? "0" : extra.get("force")).equals("0");
            if (!canNotify) {
                return;
            }

            // 构造通知被移除时启动的intent
            final Intent openNotificationIntent = new Intent(pxContext, MyOpenNotificationService.class);
            // This dismiss intent carries uActionType 0 and is shared by every branch. Each
            // branch's tap intent carries 1, so the receiving service can tell the two apart.
            openNotificationIntent.putExtra("uCustomType", customType);
            openNotificationIntent.putExtra("uActionType", 0);
            openNotificationIntent.putExtra("uMessage", message);

            // The template name is lowercased, so "IMG" also picks the image layout. A missing
            // template gives the text layout.
            String templateType = extra.get("templateType") == null ? "" : extra.get("templateType").toLowerCase();

            // The branches differ only in notifyId and in the extras they add. The link branch
            // adds browserUrl and uses id 1002, and the page branch adds activity.
            switch (customType) {
                case 0: { // 通知栏消息类型：主页
                    notifyId = 1001;

                    // 构造打开推送的intent
                    final Intent openPushIntent = new Intent(pxContext, MyOpenNotificationService.class);
                    openPushIntent.putExtra("uCustomType", customType);
                    openPushIntent.putExtra("uActionType", 1);
                    openPushIntent.putExtra("uMessage", message);

                    if(templateType.equals("img")) {

                        // A non-empty "customImg" in the extra replaces the payload's own image
                        // URL before the download starts.
                        String imgUrl = (String)extra.get("customImg");
                        if(!TextUtils.isEmpty(imgUrl)) {
                            uMessage.img = imgUrl;
                        }
                        // The extra "customContent" fills the secondary text line of the image
                        // layout, separate from the main text.
                        showNotificationWithImage(openPushIntent,openNotificationIntent,title,customContent,(String)extra.get("customContent"), uMessage);
                    } else {
                        showNotification(openPushIntent, openNotificationIntent, title, customContent);
                    }
                    break;
                }
                case 1: { // 通知栏消息类型：素材推荐
                    notifyId = 1001;

                    // 构造打开推送的intent
                    final Intent openPushIntent = new Intent(pxContext, MyOpenNotificationService.class);
                    openPushIntent.putExtra("uCustomType", customType);
                    openPushIntent.putExtra("uActionType", 1);
                    openPushIntent.putExtra("uMessage", message);
                    if(templateType.equals("img")) {
                        String imgUrl = (String)extra.get("customImg");
                        if(!TextUtils.isEmpty(imgUrl)) {
                            uMessage.img = imgUrl;
                        }
                        showNotificationWithImage(openPushIntent,openNotificationIntent,title,customContent,(String)extra.get("customContent"),uMessage);
                    } else {
                        showNotification(openPushIntent, openNotificationIntent, title, customContent);
                    }
                    break;
                }
                case 2: { // 通知栏消息类型：自定义链接
                    // A url taken from the payload wins. When the code came from the extra
                    // "customType" instead, the extra "url" is used, and it may be null.
                    if (browserUrl == null)
                        browserUrl = extra.get("url");

                    // Link notifications use their own id, so one can sit beside a main one, while
                    // a later message with the same id replaces the earlier notification.
                    notifyId = 1002;

                    // 构造打开推送的intent
                    final Intent openPushIntent = new Intent(pxContext, MyOpenNotificationService.class);
                    openPushIntent.putExtra("uCustomType", customType);
                    openPushIntent.putExtra("uActionType", 1);
                    openPushIntent.putExtra("uMessage", message);
                    openPushIntent.putExtra("browserUrl", browserUrl);
                    if(templateType.equals("img")) {
                        String imgUrl = (String)extra.get("customImg");
                        if(!TextUtils.isEmpty(imgUrl)) {
                            uMessage.img = imgUrl;
                        }
                        showNotificationWithImage(openPushIntent,openNotificationIntent,title,customContent,(String)extra.get("customContent"),uMessage);
                    } else {
                        showNotification(openPushIntent, openNotificationIntent, title, customContent);
                    }
                    break;
                }
                case 3: { // 通知栏消息类型：应用内页面
                    // As with the link branch, an activity from the payload wins over the extra
                    // "activity", which may also be null.
                    if (appPageName == null)
                        appPageName = extra.get("activity");

                    notifyId = 1001;
                    final Intent openPushIntent = new Intent(pxContext, MyOpenNotificationService.class);
                    openPushIntent.putExtra("uCustomType", customType);
                    openPushIntent.putExtra("uActionType", 1);
                    openPushIntent.putExtra("uMessage", message);
                    openPushIntent.putExtra("activity", appPageName);
                    if(templateType.equals("img")) {
                        String imgUrl = (String)extra.get("customImg");
                        if(!TextUtils.isEmpty(imgUrl)) {
                            uMessage.img = imgUrl;
                        }
                        showNotificationWithImage(openPushIntent,openNotificationIntent,title,customContent,(String)extra.get("customContent"),uMessage);
                    } else {
                        showNotification(openPushIntent, openNotificationIntent, title, customContent);
                    }
                    break;
                }
                default: {
                    // 构造打开推送的intent
                    notifyId = 1001;
                    final Intent openPushIntent = new Intent(pxContext, MyOpenNotificationService.class);
                    openPushIntent.putExtra("uCustomType", customType);
                    openPushIntent.putExtra("uActionType", 1);
                    openPushIntent.putExtra("uMessage", message);
                    if(templateType.equals("img")) {
                        String imgUrl = (String)extra.get("customImg");
                        if(!TextUtils.isEmpty(imgUrl)){
                            uMessage.img = imgUrl;
                        }
                        showNotificationWithImage(openPushIntent,openNotificationIntent,title,customContent,(String)extra.get("customContent"),uMessage);
                    } else {
                        showNotification(openPushIntent, openNotificationIntent, title, customContent);
                    }
                    break;
                }
            }

            // On the image path these events and the saved date run as soon as the download
            // starts, before the notification is actually posted.
            MobclickAgent.onEvent(pxContext, "CLICK_PUSH_MESSAGE_INTO_SUCCESS_NOTIFICATION");
            MobclickAgent.onEvent(pxContext, "NEWPUSH_UMENG_MSG_SHOW");

            // 保存当前推送消息展示日期
            AppPrefs.setPrefLong(pxContext, "new_umeng_push_msg_show_date", System.currentTimeMillis());
        } catch (Exception e) {
            // Only the message is logged; the failing push is dropped silently.
            Logger.logWarning(TAG, e.getMessage());
        }
    }

    /**
     * Posts a text-only notification with the small custom layout, using the two prepared intents
     * as its tap and dismiss actions. A null content becomes an empty string.
     */
    public void showNotification(Intent pxOpenPushIntent, Intent pxOpenNotificationIntent,
                                 String pxTitle, String pxContent) {

        if (null == pxContent) {
            pxContent = "";
        }

        final long curTime = System.currentTimeMillis();

        // The PendingIntents below are created from the application context.
        final Context curContext = getApplicationContext();

        // 点击通知时打开推送pushIntent
        pxOpenPushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pxOpenPushIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Request codes derived from notifyId keep the tap and dismiss PendingIntents apart, and
        // apart from those of the other notification id, since all target the same service.
        // FLAG_UPDATE_CURRENT replaces the extras of any earlier PendingIntent with the same code.
        // FLAG_ONE_SHOT makes each usable once.
        final PendingIntent pendingIntent = PendingIntent.getService(
                curContext,
                this.notifyId * 2,
                pxOpenPushIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        pxOpenNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pxOpenNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        final PendingIntent openNotificationIntent = PendingIntent.getService(
                curContext,
                this.notifyId * 2 + 1,
                pxOpenNotificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The layout shows the title, the content, and the posting time as HH:mm in the device's
        // default time zone.
        final RemoteViews remoteViews = new RemoteViews(curContext.getPackageName(),
                R.layout.layout_push_notify_view);

        remoteViews.setTextViewText(R.id.tv_push_notify_title, pxTitle);
        remoteViews.setTextViewText(R.id.tv_push_notify_content, pxContent);
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final String curTimeStr = sdf.format(Calendar.getInstance().getTime());
        remoteViews.setTextViewText(R.id.tv_push_notify_time, curTimeStr);

        // The notification is built by setting fields directly. FLAG_AUTO_CANCEL removes it once
        // it is tapped.
        final Notification notification = new Notification();
        notification.contentView = remoteViews;
        notification.tickerText = pxTitle;
        // From API 21 the white launcher icon is used as the small icon.
        if (Build.VERSION.SDK_INT >= 21) {
            notification.icon =  R.mipmap.ic_launcher_white;
        } else {
            notification.icon = R.mipmap.ic_launcher;
        }
        notification.contentIntent = pendingIntent;
        // The delete intent fires when the user swipes the notification away, and the content
        // intent fires on a tap.
        notification.deleteIntent = openNotificationIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // 时间设定在9点到20点之间，再有声音提醒
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour test allows 9:00 through 20:59. Within that window, a second notification less
        // than 1000 ms after the last noisy one stays silent. For example, two messages 400 ms
        // apart give sound only for the first.
        if (hour >= 9 && hour <= 20) {
            if (curTime - this.lastNotifyTime > 1000) {
                this.lastNotifyTime = curTime;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        // 发出消息通知
        final NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already in use replaces the notification shown under that id.
        manager.notify(this.notifyId, notification);
    }
    /**
     * Returns as soon as the download has started. The notification appears later, from the
     * download callback.
     */
    public void showNotificationWithImage(Intent pushIntent, Intent openNotificationIntent,
                                          String title, String content,String customMsg,UMessage message){
        loadPushImage(this,pushIntent, openNotificationIntent,
                title, content,customMsg,message);
    }

    /**
     * Both download outcomes end in showImageNotification. Failure passes a null bitmap, so the
     * notification is still posted without the picture. The callbacks run on the download thread,
     * not the main thread.
     */
    public void loadPushImage(final Context context, final Intent pushIntent, final Intent openNotificationIntent,
                              final String title, final String content,final String customMsg, final UMessage message){

        try {
            // If starting the download throws, the exception is only printed and no notification
            // is posted for this message.
            fetchBitmap(message.img, new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(final Object data) {
                    Logger.logInfo("xxw","getPushImgData onSuccess ="+data);
                    showImageNotification(context,pushIntent, openNotificationIntent,
                            title, content, customMsg, message, (Bitmap) data);
                }

                @Override
                public void onFailed(final String errorMsg) {
                    Logger.logInfo("xxw","getPushImgData onFailed ="+errorMsg);
                    showImageNotification(context,pushIntent, openNotificationIntent,
                            title, content, customMsg, message, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void showImageNotification(Context context,Intent pushIntent, Intent opennotiIntent,
                                 String title, String content,String customContent,UMessage uMessage,Bitmap bitmap){

        final long curTime = System.currentTimeMillis();

        // The expanded layout holds the title, the time, the main text, the custom text, the
        // launcher icon and the downloaded picture.
        final RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.notification_img_view);

        remoteViews.setTextViewText(R.id.notification_title, title);
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final String curTimeStr = sdf.format(Calendar.getInstance().getTime());
        remoteViews.setTextViewText(R.id.notification_time, curTimeStr);
        remoteViews.setTextViewText(R.id.notification_msg, null == content ? "" : content);
        remoteViews.setTextViewText(R.id.notification_custom_msg, null == customContent ? "" : customContent);

        remoteViews.setImageViewResource(R.id.notification_large_icon,
                R.mipmap.ic_launcher);
        // A null bitmap, from a failed download or data that could not be decoded, is replaced by
        // the launcher icon.
        if(bitmap == null){
            remoteViews.setImageViewResource(R.id.notification_img,
                    R.mipmap.ic_launcher);
        } else {
            remoteViews.setImageViewBitmap(R.id.notification_img,bitmap);
        }


        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The request codes are derived as in showNotification, from the value notifyId holds when
        // this callback runs.
        final PendingIntent pendingIntent = PendingIntent.getService(
                context,
                this.notifyId * 2,
                pushIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        opennotiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        opennotiIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        final PendingIntent openNotificationIntent = PendingIntent.getService(
                context,
                this.notifyId * 2 + 1,
                opennotiIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification notification = new Notification();
        notification.contentView = remoteViews;

        if (Build.VERSION.SDK_INT >= 21) {
            notification.icon =  R.mipmap.ic_launcher_white;
        } else {
            notification.icon = R.mipmap.ic_launcher;
        }

        notification.tickerText = title;
        notification.contentIntent = pendingIntent;
        notification.deleteIntent = openNotificationIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        try {
            // From API 17 (SDK_INT above 16), the same views are also used as the expanded view,
            // so the picture shows when the notification is expanded.
            if(Build.VERSION.SDK_INT > 16) {
                notification.bigContentView = remoteViews;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT <= 10) {
            notification.contentView = remoteViews;
        }


        // 时间设定在9点到20点之间，再有声音提醒
         final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
         if (hour >= 9 && hour <= 20) {
             if (curTime - this.lastNotifyTime > 1000) {
                 this.lastNotifyTime = curTime;
                 notification.defaults |= Notification.DEFAULT_SOUND;
                 notification.defaults |= Notification.DEFAULT_LIGHTS;
             }
         }

        final NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(this.notifyId, notification);
    }

    /**
     * Starts a new thread for each call and delivers exactly one callback on that thread:
     * onSuccess with the decoded bitmap, or onFailed with a null message.
     */
    private void fetchBitmap(final String imgUrl, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only strings starting with "http" are fetched. A null or other value goes
                    // straight to onFailed below.
                    if (imgUrl != null && imgUrl.startsWith("http")) {
                        final URL url = new URL(imgUrl);

                        connection = (HttpURLConnection) url.openConnection();
                        // The connection attempt is limited to 10,000 ms.
                        connection.setConnectTimeout(10 * 1000);
                        connection.setRequestMethod("GET");

                        final int httpCode = connection.getResponseCode();
                        // Only status 200 is decoded. Any other status falls through to onFailed.
                        if (httpCode == 200) {
                            final InputStream inputStream = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode, and that null
                            // is still passed to onSuccess, where the layout falls back to the
                            // launcher icon.
                            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            if (callback != null) {
                                callback.onSuccess(bitmap);
                                // Returning here skips the onFailed call below, while the finally
                                // block still disconnects.
                                return;
                            }
                        }
                    }
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached for a non-http URL, a non-200 status, any exception, or a missing
                // callback on the success path.
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");
        super.onDestroy();
    }

}
