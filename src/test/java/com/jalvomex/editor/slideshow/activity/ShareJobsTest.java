/*
 * Robolectric tests drive the share screen from the intents that other screens send, then check
 * which screen or app it starts next and what file that produces. Trim and reverse jobs are tapped
 * through to the file written on disk. Files that are already saved are sent to a chosen app as
 * send intents. For a project export, the 1080p option either opens another dialog or, with
 * FxConfig.isLandscape set, starts the export screen. Exports run off the main thread, so
 * nextStarted polls the main looper instead of idling it once. The setup and teardown methods also
 * reset shared static state: the StatFs stats, the clock and FxConfig.isLandscape.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.jalvomex.editor.slideshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.stream.IntStream;

import hl.productor.fxlib.FxConfig;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The share screen: a trimmed or reversed video is exported and saved to My Studio, a saved one goes
 * to the app the user picks, and the 1080p quality is for pro users only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareJobsTest {
    /**
     * Each test writes its inputs and outputs under this folder, and JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Room on the storage for the export's size check; the clock past its first seconds, as a phone's
     * is, since the quality buttons take a tap within a second of time 0 for a double tap.
     */
    @Before
    public void storageAndClock() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /**
     * FxConfig.isLandscape is static and the pro test sets it to true, so it is put back here to
     * keep that state out of later tests.
     */
    @After
    public void notPro() {
        FxConfig.isLandscape = false;
    }

    /**
     * Makes a file of size random bytes; because the generator is seeded with size, two files of
     * the same size hold the same bytes.
     */
    private File file(String name, int size) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        out.write(data);
        out.close();
        return f;
    }

    /** Runs the main looper until the screen starts another one (exports write on a worker thread). */
    private static Intent nextStarted(Activity activity) throws Exception {
        // Gives up after 300 rounds and returns null, which is at least three seconds of sleeping,
        // so a caller that gets null sees an NPE or failed assert rather than a hang.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The sleep gives the worker thread time to run; idling the looper alone would not
            // advance it.
            Thread.sleep(10);
        }
        return null;
    }

    /** What TrimActivity.launchShareActivity sends. */
    private static Intent trimIntent(String editorType, String in, String out) {
        // The fixed values here (export type "1", tag 2, editType 0) are what the tests below
        // expect ShareActivity to get for a trim; this comment does not say what each one means.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", 0);
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(in);
        bundle.putStringArrayList("inputPathList", inputs);
        bundle.putString("outputPath", out);
        bundle.putString("outputPath2", "");
        // The cut runs from 1000 to 3000 ms, so the reverse test expects startTime 1000 to be
        // passed on unchanged.
        bundle.putInt("startTime", 1000);
        bundle.putInt("endTime", 3000);
        bundle.putString("oldPath", in);
        intent.putExtra("trim_bundle", bundle);
        return intent;
    }

    @Test
    public void trimmedVideoIsSavedToStudioAndTheResultScreenShowsIt() throws Exception {
        File in = file("clip.mp4", 4096);
        String out = new File(tmp.getRoot(), "clip_trim.mp4").getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, trimIntent("trim", in.getPath(), out))
                .setup().get();
        // This tap starts the export; its result only shows up once the worker has finished, so it
        // is read through nextStarted.
        share.findViewById(R.id.btn_save_to_my_studio).performClick();

        Intent result = nextStarted(share);
        assertNotNull(result);
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(out, result.getStringExtra("path"));
        // A non-empty output file shows the export really wrote data, not just that it started the
        // next screen.
        assertTrue(new File(out).length() > 0);

        ShareResultActivity saved = Robolectric.buildActivity(ShareResultActivity.class, result).setup().get();
        String shown = ((android.widget.TextView) saved.findViewById(R.id.tv_video_path)).getText().toString();
        // endsWith is used because the result screen may show more text before the path.
        assertTrue(shown, shown.endsWith(out));
    }

    @Test
    public void reverseIsHandedToTheReverseExportScreenWithItsCut() throws Exception {
        File in = file("rev.mp4", 1024);
        // Without a duration registered for this path, the 1000..3000 ms cut could not be turned
        // into a byte range.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(in.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                trimIntent("video_reverse", in.getPath(), "")).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();

        Intent next = nextStarted(share);
        assertEquals(FullScreenExportToolsActivity.class.getName(), next.getComponent().getClassName());
        // The reverse screen must get the same trim bundle, unchanged, as the share screen
        // received.
        assertEquals(1000, next.getBundleExtra("trim_bundle").getInt("startTime"));
        assertEquals(1, next.getIntExtra("shareChannel", 0));

        ActivityController<FullScreenExportToolsActivity> export =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, next).setup();
        // Focus is what starts the reverse export here; setup alone does not start it.
        export.windowFocusChanged(true);
        // 1000..3000 of 4000 ms is bytes 256..768 of 1024, written back to front
        byte[] data = Files.readAllBytes(in.toPath());
        byte[] got = Files.readAllBytes(Paths.get(nextStarted(export.get()).getStringExtra("path")));
        // For example, i = 0 must equal data[767] and i = 511 must equal data[256], so the whole
        // 512-byte range is checked in reverse order.
        assertTrue(got.length == 512 && IntStream.range(0, 512).allMatch(i -> got[i] == data[767 - i]));
    }

    /**
     * For a saved file, tag 1 with a path is enough; the editor_type extra decides the MIME type,
     * as the second half shows by adding "mp3".
     */
    @Test
    public void savedFileGoesToThePickedAppAsASendIntentOfItsType() throws Exception {
        File video = file("saved.mp4", 512);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("path", video.getPath());
        intent.putExtra("tag", 1);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(R.id.to_SMS).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        File mp3 = file("song.mp3", 256);
        // The same Intent object is changed and reused, so the audio screen also gets tag 1 along
        // with the new path and type.
        intent.putExtra("path", mp3.getPath());
        intent.putExtra("editor_type", "mp3");
        ShareActivity audio = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        audio.findViewById(R.id.to_email).performClick();
        assertEquals("audio/*", shadowOf(audio).getNextStartedActivity().getType());
    }

    /**
     * The package manager shadow only knows the app below because of the resolve info registered
     * here, so the share button can find it and put its package on the send intent.
     */
    @Test
    public void savedFileGoesToWhatsAppAsAFileUri() throws Exception {
        File video = file("saved.mp4", 512);
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsApp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsApp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), whatsApp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("path", video.getPath());
        intent.putExtra("tag", 1);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(R.id.to_whatApp).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the same share after a background export
        Intent background = new Intent(RuntimeEnvironment.getApplication(), ShareBackgroundActivity.class);
        // ShareBackgroundActivity starts its send intent during setup, with no tap needed, for the
        // channel and path it is given.
        background.putExtra("shareChannel", 9);
        background.putExtra("path", video.getPath());
        ShareBackgroundActivity sharer = Robolectric.buildActivity(ShareBackgroundActivity.class, background).setup().get();
        assertEquals(Uri.fromFile(video), shadowOf(sharer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** What the editor hands the share screen for a project export (exporttype 4). */
    private Intent projectIntent() throws Exception {
        // The project has one still image as its only clip, stored in the temp folder, so the
        // export has real input to read.
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p1");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888);
        File png = File.createTempFile("clip", ".png", tmp.getRoot());
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        project.addClip(png.getPath(), "image/video", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("serializableImgData", project);
        intent.putExtra("exporttype", "4");
        intent.putExtra("tag", 2);
        // These extras ask for 1080p and a 1080×1080 view, which is what makes the 1080p option a
        // valid choice in the quality dialog.
        intent.putExtra("isClip1080p", true);
        intent.putExtra("glViewWidth", 1080);
        intent.putExtra("glViewHeight", 1080);
        return intent;
    }

    /**
     * The first tap of the same option, made without FxConfig.isLandscape set, must start nothing
     * and must replace the quality dialog with another one.
     */
    @Test
    public void the1080pQualityAsksForProAndExportsForAProUser() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, projectIntent()).setup().get();
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(R.id.ll_1080HD_mode_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(share).getNextStartedActivity());
        // assertNotSame shows that a new dialog came up; what that dialog says is not checked.
        assertNotSame(quality, ShadowDialog.getLatestDialog());

        FxConfig.isLandscape = true;
        // Moving the clock one second on keeps this second tap on the 1080p option more than a
        // second after the first tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShareActivity pro = Robolectric.buildActivity(ShareActivity.class, projectIntent()).setup().get();
        pro.findViewById(R.id.btn_save_to_my_studio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_1080HD_mode_pro).performClick();
        // Goes through nextStarted because the quality choice may be handled after the main looper
        // runs.
        Intent export = nextStarted(pro);
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        // The 1080p option is expected to map to quality 3 on the export screen.
        assertEquals(3, export.getIntExtra("exportvideoquality", 0));
    }
}
