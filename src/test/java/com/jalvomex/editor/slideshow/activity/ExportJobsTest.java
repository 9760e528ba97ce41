/*
 * Runs the export flow under Robolectric on a 360 by 640 dp screen, both on
 * FullScreenExportActivity and through FxBgExportService bound from ShareActivity. Every test
 * builds its project from exportIntent, a one-picture project named trip, and idles the main
 * looper until some activity is started. It then checks which screen opened, the mp4 path and the
 * first entry of the app's video list. Fake storage stats are registered before each test and the
 * static export fields are reset after it.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.view.View;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.service.FxBgExportService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import hl.productor.fxlib.FxRenderer;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoInfo;

/** A project exported on the full-screen export screen: progress to My Studio, or cancelled back to the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExportJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void storage() {
        // Gives the external storage directory 1000000 blocks in total, free and available in
        // Robolectric's StatFs shadow, so any space query made during an export reads a full
        // volume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    @After
    public void foreground() {
        // Both fields are static and the background tests set exportActivity themselves, so they
        // are reset after each test to keep one test's export state out of the next.
        FxRenderer.backgroundExporting = false;
        FxBgExportService.exportActivity = null;
    }

    /** What ShareActivity sends for "save to My Studio" (shareChannel 1) of a one-picture project. */
    private Intent exportIntent() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p1");
        File png = tmp.newFile("clip.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        project.addClip(png.getPath(), "image/video", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenExportActivity.class);
        intent.putExtra("serializableImgData", project);
        intent.putExtra("glViewWidth", 640);
        intent.putExtra("glViewHeight", 360);
        intent.putExtra("exportvideoquality", 1);
        // With the name set to trip, the tests expect the exported file to end in trip.mp4.
        intent.putExtra("name", "trip");
        intent.putExtra("ordinal", 0);
        intent.putExtra("shareChannel", 1);
        intent.putExtra("tag", 2);
        return intent;
    }

    /**
     * Each round runs what is queued on the main looper, so the export's callbacks get delivered,
     * then looks for a started activity. It tries at most 300 rounds with a 10 ms sleep each,
     * about three seconds of sleeping. It returns the first started intent, or null on timeout,
     * which makes the caller fail when it reads the component.
     */
    private static Intent runUntilStarted(FullScreenExportActivity screen) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Reads up to ten entries from offset 0 of the app's video list; the tests compare entry 0
     * with the exported path, or expect the list to be empty after a cancel.
     */
    private static List<VideoInfo> studio() {
        return VideoEditorApplication.getInstance().getVideoDao().getVideos(0, 10);
    }

    @Test
    public void theProjectIsExportedWithProgressIntoMyStudio() throws Exception {
        ActivityController<FullScreenExportActivity> controller =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent()).setup();
        controller.windowFocusChanged(true);
        FullScreenExportActivity screen = controller.get();

        Intent result = runUntilStarted(screen);
        String shown = ((TextView) screen.findViewById(R.id.ProgressBar_circular_text)).getText().toString();
        // The percent sign is stripped before parsing, so 100% gives 100 and passes, while 98%
        // would fail.
        assertTrue(shown, Integer.parseInt(shown.replace("%", "")) >= 99);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("path");
        // A non-empty file shows the export wrote data, not only that the path was chosen.
        assertTrue(path, path.endsWith("trip.mp4") && new File(path).length() > 0);
        assertEquals(path, studio().get(0).filePath);
    }

    @Test
    public void aSecondBackPressCancelsTheExportAndReopensTheEditor() throws Exception {
        FullScreenExportActivity screen =
                Robolectric.buildActivity(FullScreenExportActivity.class, exportIntent()).setup().get();
        // the export starts with the window's focus; its engine reports back on the main looper
        screen.onWindowFocusChanged(true);
        // The first press must only warn: it shows the stop-exporting toast and starts no
        // activity.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.stop_exporting_video_tip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Thread.sleep(100);
        // The second press cancels, so the next started screen is the editor with the project, and
        // nothing is added to the video list.
        screen.onBackPressed();

        Intent editor = runUntilStarted(screen);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra("serializableImgData"));
        assertTrue(studio().isEmpty());
    }

    /**
     * ShareActivity.startExport binds the service with the export's extras when auto-save is on (it
     * turns it off on SDK 23 and later), then the user leaves the share screen while it exports.
     */
    @Test
    public void aBackgroundExportShowsItsProgressInANotificationAndEndsInMyStudio() throws Exception {
        Intent project = exportIntent();
        ActivityController<ShareActivity> shareController = Robolectric.buildActivity(ShareActivity.class,
                new Intent(project).setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)
                        .putExtra("exporttype", "4")).setup();
        ShareActivity share = shareController.get();
        Intent bind = new Intent(project).setClass(share, FxBgExportService.class).putExtra("editorType", "");
        FxBgExportService.exportActivity = share;
        // Creates the service directly and wraps the binder from onBind in a Messenger, in place
        // of binding through the system.
        share.messenger = new Messenger(Robolectric.buildService(FxBgExportService.class, bind).create().get().onBind(bind));
        // Pausing and stopping the share screen acts out the user leaving while the export keeps
        // running.
        shareController.pause().stop();

        Intent result = null;
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Started activities are read from the application's shadow, since the share screen
            // has been stopped and the result may be started from the service.
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(result.getStringExtra("path"), studio().get(0).filePath);
        Notification shown = shadowOf((NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1001);
        // Inflating the RemoteViews of notification 1001 lets the test read the text it ended on.
        View content = shown.contentView.apply(share, null);
        assertEquals(share.getString(R.string.export_output_success),
                ((TextView) content.findViewById(R.id.notification_textview)).getText().toString());
    }

    /** Channel 0 (export, then share): the share screen that opens gets the exported file. */
    @Test
    public void aBackgroundExportToShareOpensTheShareScreenWithTheExportedFile() throws Exception {
        // Channel 0 is export then share, so the run should end by starting ShareActivity again
        // with the file path rather than the result screen.
        Intent project = exportIntent().putExtra("shareChannel", 0);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(project)
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("exporttype", "4")).setup().get();
        Intent bind = new Intent(project).setClass(share, FxBgExportService.class).putExtra("editorType", "");
        FxBgExportService.exportActivity = share;
        share.messenger = new Messenger(Robolectric.buildService(FxBgExportService.class, bind).create().get().onBind(bind));

        Intent result = null;
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(ShareActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("path");
        assertTrue(path, path != null && path.endsWith("trip.mp4") && new File(path).length() > 0);
    }
}
