/*
 * Robolectric tests for the trim, multi-cut, mp3, compress and reverse screens. Each test opens a
 * screen from the intent a chooser or a send intent would give it, fakes the surface and player
 * setup, and moves the trim handles with touch events. It then checks the bundle passed to
 * ShareActivity and runs that screen until the file is saved. Output bytes are compared with
 * part(), which maps milliseconds onto bytes in proportion to the video's duration.
 * VideoEditorApplication.trimClipList and FxConfig.isLandscape are static, and noCuts resets both
 * after each test.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.RadioGroup;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.view.TrimToolSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClipTrim;

/** The trim screen: a part of a video between two handles becomes a new video, or an mp3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TrimJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void storageAndClock() {
        // This gives export size checks enough space on the external storage and moves the clock
        // past time zero before any tap.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void noCuts() {
        // The multi-cut tests fill this static list, so it is cleared to keep one test's cuts out
        // of the next.
        VideoEditorApplication.trimClipList = null;
        FxConfig.isLandscape = false;
    }

    /**
     * Writes 8192 random bytes seeded with the duration, then registers that duration with the
     * MediaPlayer and MediaMetadataRetriever shadows, so both the player and the trim code see the
     * video as durationMs long.
     */
    private File video(String name, int durationMs) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        byte[] data = new byte[8192];
        new Random(durationMs).nextBytes(data);
        out.write(data);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return f;
    }

    /** The bytes of a video that start..end ms cover, in proportion to its duration. */
    private static byte[] part(File video, int durationMs, int start, int end) throws Exception {
        byte[] data = Files.readAllBytes(video.toPath());
        // For example, with 8192 bytes, a 10000 ms video and a cut from 2500 to 7500 ms, this
        // copies bytes 2048 to 6144, which is 4096 bytes.
        return Arrays.copyOfRange(data, data.length * start / durationMs, data.length * end / durationMs);
    }

    /** What the chooser (EditorChooseActivityTab.goOn) sends for a tile of the home screen. */
    private static Intent chooserIntent(String editorType, File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class);
        ArrayList<String> videos = new ArrayList<String>();
        videos.add(video.getPath());
        // The mp3 tile goes through the same "trim" editor type, and the extra trimaudio = 1 below
        // is what marks it as audio.
        intent.putExtra("editor_type", editorType.equals("mp3") ? "trim" : editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", videos);
        intent.putExtra("name", video.getName());
        intent.putExtra("path", video.getPath());
        if (editorType.equals("mp3")) {
            intent.putExtra("trimaudio", 1);
        }
        return intent;
    }

    /** Opens the trim screen; the phone then makes the player's surface and the player prepares. */
    private static TrimActivity open(Intent intent) {
        return open(TrimActivity.class, intent);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T trim = Robolectric.buildActivity(screen, intent).setup().get();
        // Robolectric does not create the surface by itself, so each callback registered on the
        // fake holder is called here to let the player start.
        SurfaceView surface = (SurfaceView) trim.findViewById(R.id.player_surface_def);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Idling runs the tasks that surfaceCreated posted, such as preparing the player, before
        // the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
        return trim;
    }

    /** Drags one handle of the trim bar, held at its middle, from one fraction of the video to another. */
    private static void drag(TrimToolSeekBar bar, float from, float to) {
        // t is the size of the margin on each side of the bar and w is the usable track between
        // the margins. For example, for a bar 1000 wide and 100 high, t is 20 and w is 960.
        float t = Math.max(bar.getHeight() / 5f, 8f);
        float w = bar.getWidth() - 2 * t;
        // The touch is placed half a margin outside the handle: to the left for a handle in the
        // left half of the bar, to the right otherwise. With t = 20, dragging from 0 to 0.25
        // presses at 10 and lifts at 250, and dragging from 1 to 0.75 goes from 990 to 750.
        float middle = from < 0.5f ? -t / 2 : t / 2;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {t + from * w + middle, t + to * w + middle, t + to * w + middle};
        for (int i = 0; i < 3; i++) {
            // All three events use the same timestamp, so the gesture is just a down, a move and
            // an up.
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void export(Activity trim) {
        menu(trim, R.id.action_video_export);
    }

    private static void menu(Activity trim, int item) {
        // Clicks the menu item through the shadow and then idles, so any dialog or toast it causes
        // exists before the test reads it.
        shadowOf(trim).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share screen that the trim screen opened, run to the saved file. */
    private static String saved(Intent share) throws Exception {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        screen.findViewById(R.id.btn_save_to_my_studio).performClick();
        // Polls up to 300 times, sleeping 10 ms each time, because the export writes on a worker
        // thread. It returns null if no screen is started.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The only screen accepted after saving is ShareResultActivity, and its path extra
                // is the file that was written.
                assertEquals(ShareResultActivity.class.getName(), next.getComponent().getClassName());
                return next.getStringExtra("path");
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from tv_toast_content and not
        // from the toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    @Test
    public void thePartBetweenTheHandlesIsExportedToANewVideo() throws Exception {
        File in = video("holiday.mp4", 10000);
        TrimActivity trim = open(chooserIntent("trim", in));
        TrimToolSeekBar bar = (TrimToolSeekBar) trim.findViewById(R.id.tool_video_seekbar);
        // Moving the left handle to a quarter and the right handle to three quarters of 10000 ms
        // should give about 2500 and 7500 ms. Touch rounding gives up to 40 ms of leeway.
        drag(bar, 0f, 0.25f);
        drag(bar, 1f, 0.75f);
        export(trim);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_0)).setChecked(true);

        Intent share = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bundle cut = share.getBundleExtra("trim_bundle");
        assertTrue("start " + cut.getInt("startTime"), Math.abs(cut.getInt("startTime") - 2500) <= 40);
        assertTrue("end " + cut.getInt("endTime"), Math.abs(cut.getInt("endTime") - 7500) <= 40);
        assertEquals(in.getPath(), cut.getStringArrayList("inputPathList").get(0));
        String out = saved(share);
        assertEquals(cut.getString("outputPath"), out);
        assertTrue(out.endsWith(".mp4") && new File(out).length() > 0);
        // With 8192 bytes and a cut near 2500..7500 ms, the output must be exactly the 4096 bytes
        // from 2048 to 6144.
        assertArrayEquals(part(in, 10000, cut.getInt("startTime"), cut.getInt("endTime")),
                Files.readAllBytes(Paths.get(out)));
    }

    @Test
    public void nothingCutOrTooShortACutIsNotExported() throws Exception {
        TrimActivity trim = open(chooserIntent("trim", video("whole.mp4", 10000)));
        // With both handles still at the ends, nothing has been cut, so the export_info toast is
        // shown.
        export(trim);
        assertEquals(trim.getString(R.string.export_info), toast());

        TrimToolSeekBar bar = (TrimToolSeekBar) trim.findViewById(R.id.tool_video_seekbar);
        drag(bar, 0f, 0.5f);
        // Handles at 0.5 and 0.505 of 10000 ms are only about 50 ms apart, which gives the
        // invalid_param toast, and no screen is started.
        drag(bar, 1f, 0.505f);
        export(trim);
        assertEquals(trim.getString(R.string.invalid_param), toast());
        assertNull(shadowOf(trim).getNextStartedActivity());
    }

    @Test
    public void theMp3TileExportsTheSoundOfTheCutAsAnMp3() throws Exception {
        File in = video("concert.mp4", 10000);
        TrimActivity trim = open(chooserIntent("mp3", in));
        // Only the start handle moves, so the cut runs from about 5000 ms to the end.
        drag((TrimToolSeekBar) trim.findViewById(R.id.tool_video_seekbar), 0f, 0.5f);
        export(trim);

        Intent share = shadowOf(trim).getNextStartedActivity();
        assertNotNull(share);
        assertEquals("mp3", share.getStringExtra("editor_type"));
        String out = saved(share);
        // The .mp3 extension shows that the audio path was taken and not the video trim.
        assertTrue(out, out.endsWith(".mp3") && new File(out).length() > 0);
    }

    @Test
    public void severalCutsOfOneVideoArePreviewedAndExported() throws Exception {
        File in = video("match.mp4", 20000);
        TrimMultiSelectClipActivity select = open(TrimMultiSelectClipActivity.class, chooserIntent("multi_trim", in));
        TrimToolSeekBar bar = (TrimToolSeekBar) select.findViewById(R.id.tool_video_seekbar);
        // The first cut is about 0.1 to 0.3 of 20000 ms (2000 to 6000 ms). The drags for the
        // second cut start from the bar's ends again, and that cut is about 10000 to 16000 ms.
        drag(bar, 0f, 0.1f);
        drag(bar, 1f, 0.3f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        drag(bar, 0f, 0.5f);
        drag(bar, 1f, 0.8f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        menu(select, R.id.action_preview);

        Intent preview = shadowOf(select).getNextStartedActivity();
        assertEquals(TrimMultiClipPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is started with cuts held in the static VideoEditorApplication.trimClipList,
        // so the test reads them from there.
        assertEquals(2, VideoEditorApplication.trimClipList.size());
        assertTrue(Math.abs(VideoEditorApplication.trimClipList.get(0).startTime - 2000) <= 40);
        assertTrue(Math.abs(VideoEditorApplication.trimClipList.get(1).endTime - 16000) <= 40);

        TrimMultiClipPreviewActivity cuts = open(TrimMultiClipPreviewActivity.class, preview);
        menu(cuts, R.id.action_trim_multi_export);
        Intent share = shadowOf(cuts).getNextStartedActivity();
        // The multi-cut export is expected to use editType 5.
        assertEquals(5, share.getBundleExtra("trim_bundle").getInt("editType"));
        String out = saved(share);
        assertTrue(out, out.endsWith(".mp4") && new File(out).length() > 0);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (MediaClipTrim segment : VideoEditorApplication.trimClipList) {
            // The expected output is each cut's byte range joined in list order. For example,
            // 2000..6000 ms of 20000 ms is bytes 819 to 2457.
            joined.write(part(in, 20000, segment.startTime, segment.endTime));
        }
        assertArrayEquals(joined.toByteArray(), Files.readAllBytes(Paths.get(out)));
    }

    @Test
    public void theFirstCutIsDeletedWithItsDeleteButton() throws Exception {
        TrimMultiSelectClipActivity select = open(TrimMultiSelectClipActivity.class, chooserIntent("multi_trim", video("race.mp4", 20000)));
        TrimToolSeekBar bar = (TrimToolSeekBar) select.findViewById(R.id.tool_video_seekbar);
        // The first cut is about 2000 ms to the end and the second about 10000 ms to the end. The
        // end handle stays put each time.
        drag(bar, 0f, 0.1f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        drag(bar, 0f, 0.5f);
        select.findViewById(R.id.btn_next_editor_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The storyboard's first child holds one view per cut, in the order the cuts were added,
        // so child 0 is the first cut.
        ViewGroup cuts = (ViewGroup) ((ViewGroup) select.findViewById(R.id.choose_storyboard_view)).getChildAt(0);
        cuts.getChildAt(0).findViewById(R.id.clip_del).performClick();
        menu(select, R.id.action_preview);

        assertEquals(1, VideoEditorApplication.trimClipList.size());
        // Only the cut starting near 10000 ms is left, which shows that the delete button removed
        // the first cut and not the second.
        assertTrue(Math.abs(VideoEditorApplication.trimClipList.get(0).startTime - 10000) <= 40);
    }

    @Test
    public void aVideoSharedToTheCompressScreenIsExportedAtALowerHeight() throws Exception {
        File in = video("big.mp4", 10000);
        DataSource source = DataSource.toDataSource(in.getPath());
        // The shadow is given a 1280×720 frame size, which is where the compress sizes come from.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(in));
        // the share is offered to the compress screens, "compress and send" among them
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(TrimCompressSendActivity.class.getName())));
        send.setClass(RuntimeEnvironment.getApplication(), TrimCompressViewActivity.class);
        TrimCompressViewActivity received = Robolectric.buildActivity(TrimCompressViewActivity.class, send).setup().get();

        // TrimCompressViewActivity does not trim anything itself; it passes the video on to
        // TrimActivity, which is opened from the intent it started.
        TrimActivity trim = open(shadowOf(received).getNextStartedActivity());
        drag((TrimToolSeekBar) trim.findViewById(R.id.tool_video_seekbar), 1f, 0.5f);
        export(trim);
        RadioGroup heights = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group);
        // The dialog offers three heights, and the second one is expected to give 320.
        assertEquals(3, heights.getChildCount());
        ((RadioButton) heights.getChildAt(1)).setChecked(true);

        Intent share = shadowOf(trim).getNextStartedActivity();
        Bundle cut = share.getBundleExtra("trim_bundle");
        // 568 is 320 × 1280 / 720 (568.9) with the fraction dropped, so the width keeps the
        // video's shape.
        assertEquals(568, cut.getInt("compressWidth"));
        assertTrue(Math.abs(cut.getInt("endTime") - 5000) <= 40);
        assertEquals(320, cut.getInt("compressHeight"));
        String out = saved(share);
        assertTrue(out, new File(out).length() > 0);
        // the cut's bytes sampled evenly down by the asked size over the video's, 568x320 of 1280x720
        byte[] cutBytes = part(in, 10000, 0, cut.getInt("endTime")), got = Files.readAllBytes(Paths.get(out));
        // For example, with endTime 5000 the cut is 4096 bytes. The output must then be 4096 × 568
        // × 320 / 921600 = 807 bytes, and byte i must equal cut byte i × 4096 / 807.
        assertTrue(got.length == cutBytes.length * 568 * 320 / (1280 * 720)
                && IntStream.range(0, got.length).allMatch(i -> got[i] == cutBytes[i * cutBytes.length / got.length]));
    }

    /** A video shared in a format the app can't read is handed to the installed compress app, whose launcher screen opens. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anUnsupportedVideoOpensTheInstalledCompressApp() throws Exception {
        String compressApp = "com.jalvomex.editor.videocompress";
        PackageInfo info = new PackageInfo();
        info.packageName = compressApp;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(compressApp, compressApp + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        // With checkActivities on, starting an activity that cannot be resolved throws, so the
        // launcher start only succeeds because it was registered above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The .mts extension is what makes this video one the app does not read; the bytes
        // themselves are the same random data as any other test video.
        File in = video("camcorder.mts", 10000);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(in));
        send.setClass(RuntimeEnvironment.getApplication(), TrimCompressViewActivity.class);
        TrimCompressViewActivity received = Robolectric.buildActivity(TrimCompressViewActivity.class, send).setup().get();
        assertEquals(launcher, shadowOf(received).getNextStartedActivity().getComponent());
        // After handing the video to the compress app, the receiving screen finishes.
        assertTrue(received.isFinishing());
    }

    /** TrimReverseViewActivity opens the trim screen as the chooser does, with editor_type video_reverse. */
    @Test
    public void reversingMoreThanThreeMinutesIsForProUsers() throws Exception {
        // 240000 ms is four minutes. Without FxConfig.isLandscape, exporting only shows a dialog
        // whose OK button shows the setting_purchase text.
        File in = video("long.mp4", 240000);
        TrimActivity trim = open(chooserIntent("video_reverse", in));
        export(trim);
        assertNull(shadowOf(trim).getNextStartedActivity());
        assertEquals(trim.getString(R.string.setting_purchase),
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok)).getText().toString());

        // The same screen is exported again after the flag is set, with no reopening, so the check
        // is made when export is clicked, not when the screen opens.
        FxConfig.isLandscape = true;
        export(trim);
        Intent share = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("video_reverse", share.getStringExtra("editor_type"));
    }
}
