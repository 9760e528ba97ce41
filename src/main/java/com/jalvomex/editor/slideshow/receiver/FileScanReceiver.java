package com.jalvomex.editor.slideshow.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalvomex.editor.slideshow.activity.FileScanNotificationOpenActivity;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.LocalPushNotifier;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.Calendar;

/**
 * The daily file scan (BusinessTimeTaskReceiver runs it once a day): the pictures and videos added to the
 * media store today become a project, and a notification offers to open it in the editor through
 * FileScanNotificationOpenActivity. Nothing is shown once the user has turned the reminder off (choice 2).
 */
public class FileScanReceiver {

    public void onReceive2(Context context, Intent intent) {
        if (AppPrefs.getFileScanNotificationOpen(context) == 2) {
            return;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String[] since = {String.valueOf(today.getTimeInMillis() / 1000)};

        MediaDatabase momentImages = new MediaDatabase(FileManager.getOutputDir(3), FileManager.getTempDir());
        addMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, since, momentImages);
        addMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, since, momentImages);
        if (momentImages.getClipArray().isEmpty()) {
            return;
        }
        Intent open = new Intent(context, FileScanNotificationOpenActivity.class);
        open.putExtra("momentImages", momentImages);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new LocalPushNotifier(context).showNotification(open, false, null);
    }

    private void addMedia(Context context, android.net.Uri uri, String[] since, MediaDatabase momentImages) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATE_ADDED + ">=?", since, MediaStore.MediaColumns.DATE_ADDED);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                momentImages.addClip(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }
}
