/*
 * Tests the file-scan reminder. FileScanReceiver queries the media store for recently added
 * pictures, builds a MediaDatabase project from them, and posts a notification whose tap opens
 * FileScanNotificationOpenActivity with that project attached. In setUp, a fake provider is
 * registered under MediaStore.AUTHORITY, and it answers the images query with the paths of real
 * PNG files in a temporary folder. Further tests cover the repeating alarm already scheduled when
 * the application starts, which leads to the scan, and the preference that suppresses the
 * reminder.
 */
package com.jalvomex.editor.slideshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalvomex.editor.slideshow.activity.FileScanNotificationOpenActivity;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.xvideo.videoeditor.database.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class FileScanReceiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store: one picture added now, one added two days ago; the query's DATE_ADDED bound applies. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Picture paths, filled in by setUp before the provider is created. They are static so
         * that the provider instance Robolectric constructs can read them.
         */
        static String today, older;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor echoes the caller's projection, but every row carries a single value. A
            // projection of any other width therefore makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // selectionArgs[0] is read as the lower bound in seconds, because it is compared
                // with currentTimeMillis() / 1000. The older picture's row appears only if the
                // bound lies at least 172800 seconds (two days) back; the current one appears for
                // any bound up to now. Any other URI gets an empty cursor.
                long since = Long.parseLong(selectionArgs[0]);
                long now = System.currentTimeMillis() / 1000;
                if (now - 2 * 24 * 3600 >= since) cursor.addRow(new Object[]{older});
                if (now >= since) cursor.addRow(new Object[]{today});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.today = picture("today.png");
        MediaStoreProvider.older = picture("older.png");
        // The provider is registered only after both static paths are set, so its first query
        // already sees them.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /**
     * Writes a 4×4 PNG, so the path points at a file that exists and decodes as an image, then
     * returns that path.
     */
    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void todaysPicturesBecomeAProjectThatTheNotificationOpens() {
        // Calls onReceive2 directly with an empty intent, which skips any scheduling and
        // time-of-day path the alarm goes through.
        new FileScanReceiver().onReceive2(app, new Intent());

        // Exactly one notification must be posted, and its pending intent must hold the open
        // activity with the project under "momentImages". Only today's picture ends up in that
        // project, so the receiver's bound excludes the two-day-old one.
        assertEquals(1, notifications().size());
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(FileScanNotificationOpenActivity.class.getName(), open.getComponent().getClassName());
        MediaDatabase moment = (MediaDatabase) open.getSerializableExtra("momentImages");
        assertEquals(1, moment.getClipArray().size());
        assertEquals(MediaStoreProvider.today, moment.getClip(0).path);
    }

    @Test
    public void theProgramsStartSchedulesTheScanThatPostsAfterEightPm() throws Exception {
        // No call in this test schedules anything, so the alarm read here was already pending when
        // the application started.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(BusinessTimeTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.interval > 0);
        // the alarm goes off at 20:30, the zone's clock set so that now is that time
        long day = 24 * 3600 * 1000L, half = day / 2;
        // Computes a zone offset that makes local time 20:30 now, kept within ±12 hours. Example:
        // day = 86400000 and half = 43200000. If now % day = 10000000, then 73800000 − 10000000 +
        // day + half = 193400000, which mod day is 20600000, and minus half gives −22600000. Local
        // time is then 10000000 − 22600000, which wraps to 73800000 ms, that is 20:30.
        long offset = (20 * 3600 * 1000L + 1800 * 1000L - System.currentTimeMillis() % day + day + half) % day - half;
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped so that whatever reads local time during the send sees
        // 20:30. The finally block restores it so later tests keep the real zone.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "evening"));
        try {
            alarm.operation.send();
            // The send only queues the broadcast, so the main looper is idled to deliver it before
            // the notification count is checked.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(1, notifications().size());
    }

    @Test
    public void noReminderOnceTheUserTurnedItOff() {
        // With this preference value, onReceive2 posts no notification at all.
        AppPrefs.setFileScanNotificationOpen(app, 2);
        new FileScanReceiver().onReceive2(app, new Intent());
        assertTrue(notifications().isEmpty());
    }
}
