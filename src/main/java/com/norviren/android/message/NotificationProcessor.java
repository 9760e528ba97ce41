package com.norviren.android.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.norviren.android.NorvirenLogger;
import com.norviren.android.utils.AppUtils;
import com.norviren.android.utils.DataUtils;
import com.norviren.android.utils.IntentUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class NotificationProcessor extends PayloadProcessor {
  NotificationManager notificationManager;

  String title;
  String text;
  String ticker;
  String iconName;
  boolean persistent;
  boolean soundEnabled;
  Intent intent;
  int notificationId;
  private static final String[] strings;
  private String packageName;
  private String referrer;
  private String bitmapUrl;
  private boolean forceOpen;
  private static Map<String, Integer> iconMap;

  protected NotificationProcessor(Context context, JSONObject payload) {
    super(context, payload);
    notificationManager =
        (NotificationManager) context.getSystemService(strings[6]);
  }

  private Notification buildNotification(int notificationId, String title,
                                         String text, String ticker, boolean persistent, Bitmap largeIcon,
                                         String iconName, boolean soundEnabled, Intent intent) {
    Notification.Builder builder = new Notification.Builder(context)
        .setTicker(ticker)
        .setContentTitle(title)
        .setContentText(text);
    Integer smallIconId =
        iconMap.get(iconName) == null ? iconMap.get(strings[13]) : iconMap.get(iconName);
    builder
        .setSmallIcon(smallIconId)
        .setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT))
        .setSound(soundEnabled ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            : null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      builder.setPriority(Notification.PRIORITY_MAX);

    if (largeIcon != null)
      builder.setLargeIcon(largeIcon);

    Notification notification =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build()
            : builder.getNotification();
    if (persistent) {
      notification.flags |= Notification.FLAG_ONGOING_EVENT;
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
    } else {
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }
    return notification;
  }

  private Notification buildNotificationWithoutBitmap(int notificationId,
                                                      String title, String text, String ticker, boolean persistent,
                                                      String iconName, boolean soundEnabled, Intent intent) {
    return buildNotification(notificationId, title, text, ticker, persistent,
        null,
        iconName, soundEnabled, intent);
  }

  final void showNotification() {
    if (!DataUtils.isUrl(bitmapUrl)) {
      try {
        Notification notification =
            buildNotificationWithoutBitmap(notificationId, title, text,
                ticker,
                persistent, iconName, soundEnabled, intent);
        if (notification != null) notificationManager.notify(notificationId, notification);
      } catch (Exception e) {
        // Failures while building or posting the notification are ignored.
      }
    } else {
      AndroidNetworking.get(bitmapUrl).setBitmapMaxHeight(96).setBitmapMaxWidth(96)
          .setBitmapConfig(Bitmap.Config.ARGB_8888).build()
          .getAsBitmap(new BitmapListener(this));
    }
  }

  private boolean isAnyEmpty(String... values) {
    for (String value : values) if (TextUtils.isEmpty(value)) return true;
    return false;
  }

  private void loadTexts() {
    if (payload.has(strings[7])) {
      JSONObject contents = payload.optJSONObject(strings[41]);
      if (contents.has(strings[13])) {
        JSONObject defaultText = contents.optJSONObject(strings[13]);
        title = defaultText.optString(strings[18], "");
        text = defaultText.optString(strings[1], "");
        ticker = defaultText.optString(strings[37], "");
        String languageCode = AppUtils.getLanguageCode();
        String key = contents.has(languageCode) ? languageCode : strings[13];
        JSONObject localText = contents.optJSONObject(key);
        if (localText != null && localText.length() > 0) {
          title = localText.optString(strings[15], title);
          text = localText.optString(strings[33], text);
          ticker = localText.optString(strings[42], ticker);
        }
      }
    }
  }

  private void loadPackageInfo() {
    if (payload.has(strings[19])) {
      JSONObject packageInfo = payload.optJSONObject(strings[22]);
      packageName = packageInfo.optString(strings[24], "");
      referrer = packageInfo.optString(strings[3], "");
    }
  }

  private void loadSettings() {
    if (!payload.has(strings[25])) {
      persistent = soundEnabled = forceOpen = false;
      iconName = strings[12];
      return;
    }
    JSONObject settings = payload.optJSONObject(strings[0]);
    notificationId =
        settings.optInt(strings[20], (int) System.currentTimeMillis() / 1000);
    iconName =
        settings.optString(strings[26], strings[13]).toLowerCase();
    bitmapUrl = settings.optString(strings[38], "");
    persistent = settings.optBoolean(strings[28], false);
    soundEnabled = settings.optBoolean(strings[35], false);
    forceOpen = settings.optBoolean(strings[36], false);
  }

  private Intent buildTargetIntent() {
    Intent targetIntent = null;
    String type = getType();
    if (type.equals(strings[2])) {
      if (AppUtils.isInstalled(context, packageName)) {
        targetIntent =
            IntentUtils.getIntentStartActivity(context, packageName, referrer);
      }
    } else if (type.equals(strings[30])) {
      if (!isAnyEmpty(packageName)
          && (!AppUtils.isInstalled(context, packageName) || forceOpen)) {
        targetIntent = IntentUtils.getOpenStoreIntent(packageName, referrer);
      }
    }
    return targetIntent;
  }

  private void scheduleRepeating() {
    new RepeatingTask(this, context, strings[21])
        .doEvery(getInterval()).doFirst().execute();
  }

  private void scheduleDelayed() {
    new NotificationDateTimeTask(this, context,
       getTaskName())
        .schedule(getInterval(), getStartTime()).execute();
  }

  private boolean checkNotifyAllowed() {
    return isNotifyAllowed();
  }

  @Override protected void process() {
    if (!checkNotifyAllowed() || payload == null || payload.length() <= 0) {
      NorvirenLogger.error(strings[29]);
      return;
    }
    if (!TextUtils.isEmpty(getMessage()) && hasRequiredFields()) {
      NorvirenLogger.error(strings[17]);
      return;
    }
    if (hasStoreFields()) {
      NorvirenLogger.error(strings[8]);
      return;
    }
    if (!TextUtils.isEmpty(getType()) && (
        TextUtils.equals(getType(), strings[40]) || TextUtils.equals(getType(), strings[31]))) {
      loadTexts();
      loadPackageInfo();
      loadSettings();
      
      if (isAnyEmpty(title, text, ticker, packageName)) {
        NorvirenLogger.error(strings[14]);
        return;
      }
      intent = buildTargetIntent();
    } else {
      NorvirenLogger.error(strings[34]);return;
    }
    if (intent == null) {
      NorvirenLogger.error(strings[4]);
      return;
    }
    if (shouldScheduleDelayed()) {
      scheduleDelayed();return;
    }
    if (shouldScheduleRepeating()) {
      scheduleRepeating();return;
    }
    if (isBlocked()) {
      NorvirenLogger.error(strings[5]);
      return;
    }
    prepare();
    showNotification();
  }

  static {
    // Decodes the string table from its length-prefixed, XOR-masked packed form.
    String[] decoded = new String[43];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 6;
    int position = -1;
    boolean lastPart = false;
    while (true) {
      int start = position + 1;
      char[] chars = packed.substring(start, start + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 11; break;
          case 1: mask = 91; break;
          case 2: mask = 15; break;
          case 3: mask = 94; break;
          case 4: mask = 60; break;
          case 5: mask = 74; break;
          default: mask = 87; break;
        }
        chars[index] = (char) (mask ^ chars[index]);
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position = start + chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) break;
      lastPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = 8;
      position = -1;
    }
    strings = decoded;
    iconMap = new ConcurrentHashMap<>();
    iconMap.put(strings[39], android.R.drawable.btn_star_big_on);
    iconMap.put(strings[9], android.R.drawable.ic_popup_reminder);
    iconMap.put(strings[16], android.R.drawable.presence_away);
    iconMap.put(strings[11], android.R.drawable.sym_action_chat);
    iconMap.put(strings[23], android.R.drawable.ic_dialog_alert);
    iconMap.put(strings[10], android.R.drawable.ic_menu_gallery);
    iconMap.put(strings[27], android.R.drawable.ic_menu_camera);
    iconMap.put(strings[32], android.R.drawable.ic_dialog_email);
    iconMap.put(strings[13], android.R.drawable.sym_def_app_icon);
  }
}
