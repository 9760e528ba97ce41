/*
 * Exercises the editor screen and the tool screens it opens under Robolectric, using real project
 * objects kept in a JUnit temporary folder. Most tests build a three-clip project: two 64 x 36
 * PNGs and a video whose 6000 ms length exists only as shadow metadata. They open EditorActivity
 * with it and drive one tool through the intent the editor started for result. They then pass that
 * tool's result code and intent back with receiveResult and read the editor's private
 * mediaDatabase field. The @Before method binds the editor's sound services before any screen is
 * built. The @After method resets the static app state that the tests change.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hl.productor.player.VideoPlayer;

/** The editor: a project of two pictures and a video opens, plays, and hands its tools the project. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * A fresh folder for each test, deleted afterwards. Every picture, video, song, project
     * directory and download folder is created inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Storage granted, and the editor's three sound services bind to their real binders (Robolectric binds none itself). */
    @Before
    public void grantStorageAndServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each service is created for real, and the binder from its own onBind is registered for
        // an intent naming it. A bindService from the app for that component then gets that
        // binder.
        Class<?>[] services = {AudioClipService.class, VoiceClipService.class, FxSoundService.class};
        for (Class<?> type : services) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<Service>) type).create().get();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }

    /** The app's process-wide state these jobs change goes back as a fresh start has it, for the tests that follow. */
    @org.junit.After
    public void resetProcessState() {
        // Export mode and MainActivity.pendingItems are static, so they would carry into later
        // tests. pendingItems is filled by the chooser test, and the export mode goes back to 0.
        com.jalvomex.editor.slideshow.AppState.setExportMode(0);
        MainActivity.pendingItems = new java.util.ArrayList<>();
    }

    /**
     * Encodes a real 64 x 36 ARGB bitmap as PNG, so the app can decode it as an image. Returns the
     * file's path.
     */
    private String picture(String name) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /**
     * The file itself is empty; its duration and 1280 x 720 size exist only as shadow metadata
     * keyed by its path. A MediaMetadataRetriever given the same path string reads these numbers,
     * while a different spelling of the path finds nothing.
     */
    private String video(String name, int durationMs) throws Exception {
        File f = tmp.newFile(name);
        DataSource source = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return f.getPath();
    }

    /**
     * The project's two directories are the temp root and a new temp subfolder. The tests assert a
     * 14 s total, which with the 6 s video leaves 4 s for each picture.
     */
    private MediaDatabase project() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), tmp.newFolder("temp").getPath());
        // addClip returns 0 for an accepted clip. Asserting it makes a rejected file fail here,
        // rather than later as a wrong clip count.
        assertEquals(0, project.addClip(picture("a.png"), "image/video", true));
        assertEquals(0, project.addClip(picture("b.png"), "image/video", true));
        assertEquals(0, project.addClip(video("c.mp4", 6000), "image/video", true));
        return project;
    }

    private EditorActivity open(MediaDatabase project) {
        // The project travels serialized under serializableImgData, so the editor works on its own
        // copy. The test's project object is not changed by editing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("serializableImgData", project)
                .putExtra("load_type", "image/video");
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // setup gives no window focus. The focus change is what lets the editor size and start its
        // preview, and the second idle runs the work that it posts.
        controller.get().getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** An overlay's range, in seconds and again in ms, lies within the project it comes back in. */
    private static void assertInProject(MediaDatabase project, float start, float end, int msecStart, int msecEnd) {
        // Seconds must satisfy 0 <= start < end <= total / 1000, and the ms fields must equal the
        // seconds times 1000 within 1 ms. For example, a text at 3.0 to 6.0 s in the 14000 ms
        // project must carry 3000 and 6000.
        assertTrue(start + ".." + end, start >= 0f && end > start && end <= project.getTotalDuration() / 1000f);
        assertEquals(start * 1000, msecStart, 1);
        assertEquals(end * 1000, msecEnd, 1);
    }

    @Test
    public void picturesAndVideoOpenInTheEditorAndPlay() throws Exception {
        MediaDatabase project = project();
        EditorActivity editor = open(project);
        assertFalse(editor.isFinishing());

        EditorController controller = ReflectionHelpers.getField(editor, "clipManager");
        assertNotNull(controller);
        // One timeline clip for each project clip.
        assertEquals(3, controller.getTimeline().getClipList().size());
        // The timeline counts in seconds and the project in ms, hence the division by 1000 and the
        // 0.01 s tolerance.
        assertEquals(project.getTotalDuration() / 1000f, controller.getTimeline().getTotalDuration(), 0.01f);
        // tx_bar_2 shows the total as mm:ss: 4 + 4 + 6 s gives 00:14.
        assertEquals("the project's 14 s", "00:14", ((android.widget.TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());

        VideoPlayer player = ReflectionHelpers.getField(editor, "videoPlayer");
        // The editor starts the preview once it has its size; the play button pauses and resumes it.
        assertTrue(player.isPlaying());
        // bt_video_play toggles: the first click pauses the running preview and the second resumes
        // it.
        editor.findViewById(R.id.bt_video_play).performClick();
        assertFalse(player.isPlaying());
        editor.findViewById(R.id.bt_video_play).performClick();
        assertTrue(player.isPlaying());
        // One second of simulated time lets the player's render clock move past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("the preview clock moves", player.getRenderTime() > 0f);
    }

    @Test
    public void toolboxOpensEachToolWithTheProject() throws Exception {
        EditorActivity editor = open(project());
        // toolbox_edit brings up the tool list before its items are clicked.
        editor.findViewById(R.id.toolbox_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Toolbox positions 0 to 9, in this order. Each must start its screen for result and hand
        // it the full three-clip project.
        Class<?>[] tools = {EditorClipActivity.class, ConfigTextActivity.class, ConfigFxActivity.class,
                ConfigGifActivity.class, ConfigMusicActivity.class, ConfigStickerActivity.class,
                ConfigTransActivity.class, ConfigFilterActivity.class, ConfigVoiceActivity.class, ConfigDrawActivity.class};
        for (int position = 0; position < tools.length; position++) {
            // performItemClick with a null view and id 0 calls the list's item listener directly,
            // with no touch and no layout of rows.
            toolbox.performItemClick(null, position, 0);
            // getNextStartedActivityForResult also removes the entry it returns, so each pass of
            // the loop sees only its own start.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertNotNull("tool " + position + " opens", started);
            assertEquals(tools[position].getName(), started.intent.getComponent().getClassName());
            MediaDatabase handed = (MediaDatabase) started.intent.getSerializableExtra("serializableImgData");
            assertEquals(3, handed.getClipArray().size());
        }
    }

    @Test
    public void filterPickedForTheCurrentClipComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 7 is ConfigFilterActivity. The editor starts this tool with request code 10.
        toolbox.performItemClick(null, 7, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);

        ConfigFilterActivity filter = Robolectric.buildActivity(ConfigFilterActivity.class, started.intent).setup().get();
        filter.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.AdapterView<?> filters = filter.findViewById(R.id.hlv_fx);
        // Filter index 5 is picked for the current clip, which is clip 0 when the editor has just
        // opened.
        filters.performItemClick(null, 5, 0);
        // The confirm tick is pressed through onOptionsItemSelected with a fake menu item that
        // carries its id, so no menu needs to be inflated or tapped.
        filter.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));

        org.robolectric.shadows.ShadowActivity shadow = shadowOf(filter);
        // The filter screen answers with result code 11, not RESULT_OK, and the editor is given
        // that same code below.
        assertEquals(11, shadow.getResultCode());
        MediaDatabase back = (MediaDatabase) shadow.getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals("the current clip takes the filter", 5, back.getClipArray().get(0).fxFilterEntity.index);
        for (int i = 1; i < 3; i++) {
            org.xvideo.videoeditor.database.MediaClip other = back.getClipArray().get(i);
            // The other clips may have no filter entity at all, hence the null check.
            assertTrue("clip " + i + " keeps no filter", other.fxFilterEntity == null || other.fxFilterEntity.index != 5);
        }

        // receiveResult calls the editor's onActivityResult with the request the editor started,
        // followed by the filter screen's code and intent.
        shadowOf(editor).receiveResult(started.intent, 11, shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(5, edited.getClipArray().get(0).fxFilterEntity.index);
    }

    @Test
    public void thirdPartyEditIntentOpensTheEditorWithItsFiles() throws Exception {
        // Every key in the bundle shares this prefix. The bundle itself travels under the prefix
        // followed by data.
        String prefix = "com.jalvomex.editor.slideshow.param.";
        android.os.Bundle data = new android.os.Bundle();
        data.putStringArrayList(prefix + "input_files_path",
                new java.util.ArrayList<String>(java.util.Arrays.asList(picture("x.png"), video("y.mp4", 4000))));
        data.putString(prefix + "output_dir_path", tmp.newFolder("out").getPath());
        data.putString(prefix + "temp_dir_path", tmp.newFolder("work").getPath());
        data.putString(prefix + "package_name", "com.example.gallery");
        // The action is the prefix followed by action.THIRD_PART_EDIT, with the editor set
        // explicitly as the target.
        Intent intent = new Intent(prefix + "action.THIRD_PART_EDIT").setClass(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(prefix + "data", data);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.isFinishing());
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        // One clip for each input file: the picture and the 4000 ms video.
        assertEquals(2, project.getClipArray().size());
        // Bundle does not override equals, so this passes only if the application singleton keeps
        // the very bundle object that was sent.
        assertEquals(data, com.jalvomex.editor.slideshow.VideoEditorApplication.getInstance().thirdPartEditBundle);
    }

    @Test
    public void holidayThemeStaysLockedWhenTheShareIsOnlyOpened() throws Exception {
        EditorActivity editor = open(project());
        // unlockThemeByShare is private and is reached by reflection. All it may do here is open
        // the share chooser.
        ReflectionHelpers.callInstanceMethod(editor, "unlockThemeByShare");
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With a default of false, this passes when the key is absent or false; only a stored true
        // fails it.
        assertFalse("no unlock before a share is made", editor.getSharedPreferences("user_info", 0)
                .getBoolean("is_theme_holiday_lock", false));
    }

    @Test
    public void everyToolScreenOpensOnTheProjectAndGoesBack() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        StringBuilder failures = new StringBuilder();
        // All ten tools are opened, focused, idled and backed out in turn. A failure is recorded
        // rather than thrown, so one crashing tool does not hide the others.
        for (int position = 0; position < 10; position++) {
            toolbox.performItemClick(null, position, 0);
            Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
            try {
                @SuppressWarnings("unchecked")
                Class<android.app.Activity> type = (Class<android.app.Activity>) Class.forName(started.getComponent().getClassName());
                android.app.Activity tool = Robolectric.buildActivity(type, started).setup().get();
                tool.getWindow().getDecorView().dispatchWindowFocusChanged(true);
                shadowOf(Looper.getMainLooper()).idle();
                tool.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                java.io.StringWriter w = new java.io.StringWriter();
                e.printStackTrace(new java.io.PrintWriter(w));
                // Only the first eight lines of each stack trace are kept, after the position and
                // the short class name.
                String[] lines = w.toString().split("\n");
                failures.append(position).append(' ').append(started.getComponent().getShortClassName()).append(": ");
                for (int i = 0; i < Math.min(lines.length, 8); i++) failures.append(lines[i]).append('\n');
            }
        }
        // Comparing against the empty string puts every collected failure into the assertion
        // message.
        assertEquals("", failures.toString());
    }

    @Test
    public void twoPicturesAndAVideoChosenOpenInTheEditor() throws Exception {
        // One album holding the three files in order: a.png, b.png, then the video.
        com.jalvomex.editor.slideshow.tool.AlbumInfo album = new com.jalvomex.editor.slideshow.tool.AlbumInfo();
        String[] files = {picture("a.png"), picture("b.png"), video("c.mp4", 6000)};
        for (String file : files) {
            com.jalvomex.editor.slideshow.tool.ImageDetailInfo item = new com.jalvomex.editor.slideshow.tool.ImageDetailInfo();
            item.filePath = file;
            album.images.add(item);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class).putExtra("load_type", "image/video");
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The album list as the chooser's fragment leaves it after reading MediaStore.
        MainActivity.pendingItems = new java.util.ArrayList<>(java.util.Collections.singletonList(album));
        // A tap on the album: the bus hands it over from its own thread to the main looper.
        com.jalvomex.editor.slideshow.bus.MessageBus.getInstance().publish(30, 0);
        // lv_editor_choose_clips gets its adapter only once the bus message has reached the main
        // looper.
        android.widget.ListView clips = chooser.findViewById(R.id.lv_editor_choose_clips);
        // Up to 500 rounds of 20 ms real sleep, 10 s in all, each followed by an idle, until the
        // list has an adapter. The sleep gives the bus's own thread time to post.
        for (int wait = 0; wait < 500 && clips.getAdapter() == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 2; i++) {
            // The first two rows are chosen, each with an id equal to its position.
            clips.performItemClick(null, i, i);
        }
        // The video is picked in another app (the album list's footer, request 1001).
        ReflectionHelpers.callInstanceMethod(chooser, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1001),
                ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().setData(android.net.Uri.fromFile(new File(files[2])))));
        // By now the two rows and the video returned by the picker are the chosen clips. Next
        // builds the project from them and starts the editor.
        chooser.findViewById(R.id.bt_editor_choose_next).performClick();

        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        // Two tapped rows plus the picked video give three clips.
        assertEquals(3, project.getClipArray().size());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, started).setup().get();
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fullPreviewPlaysTheProjectAndReturnsIt() throws Exception {
        EditorActivity editor = open(project());
        // bt_video_fullscreen starts the preview screen for result with request code 15.
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(15, started.requestCode);

        EditorPreviewActivity preview = Robolectric.buildActivity(EditorPreviewActivity.class, started.intent).setup().get();
        preview.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // 1.5 s of simulated time lets the preview screen start its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        VideoPlayer player = ReflectionHelpers.getField(preview, "player");
        assertTrue("the preview plays", player.isPlaying());

        // Back finishes the preview and returns the project with result code 15, the same number
        // as the request.
        preview.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        assertEquals(15, shadowOf(preview).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(preview).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(3, back.getClipArray().size());
    }

    @Test
    public void exportHandsTheProjectToTheShareScreen() throws Exception {
        EditorActivity editor = open(project());
        // The export button ignores a tap within a second of the clock's start (its double-tap guard).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_export));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        // exporttype is sent as the String "4". getStringExtra would return null if it were put as
        // an int.
        assertEquals("4", started.getStringExtra("exporttype"));
        MediaDatabase project = (MediaDatabase) started.getSerializableExtra("serializableImgData");
        assertEquals(3, project.getClipArray().size());
    }

    /** Native graphics: the text's frame on the preview is its measured size (legacy graphics measure no text). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void textAddedOnTheTextScreenComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 1 is ConfigTextActivity.
        toolbox.performItemClick(null, 1, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigTextActivity text = Robolectric.buildActivity(ConfigTextActivity.class, started.intent).setup().get();
        text.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The add button opens an input dialog, which getLatestDialog returns because it is the
        // most recently created one.
        text.findViewById(R.id.ib_add_text_conf_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.dialog_edit)).setText("Hello");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Its time range set in the duration dialog: 3 s to 6 s.
        text.findViewById(R.id.bt_duration_selection).performClick();
        // The duration dialog opened by bt_duration_selection, which has two fields for start and
        // end in seconds.
        android.app.Dialog range = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) range.findViewById(R.id.et_duration_start)).setText("3.0");
        ((android.widget.EditText) range.findViewById(R.id.et_duration_end)).setText("6.0");
        range.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A touch on the text in the preview opens its words to edit.
        com.jalvomex.editor.slideshow.tool.FreePuzzleView puzzle = ReflectionHelpers.getField(text, "puzzleView");
        // The token's centre is in the puzzle view's own coordinates, so the events below are
        // dispatched straight to that view.
        android.graphics.PointF centre = puzzle.getTokenList().getCurrentToken().getCenter();
        long t = android.os.SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.dialog_edit)).setText("Hello World");
        edit.findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A finger drags the text 30 px right and 20 px down.
        android.graphics.PointF from = puzzle.getTokenList().getCurrentToken().getCenter();
        // The move arrives in two steps, 15,10 px and then 30,20 px. The recorded offset must end
        // at the starting centre plus 30, 20.
        t = android.os.SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, from.x + 15, from.y + 10, 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, from.x + 30, from.y + 20, 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, from.x + 30, from.y + 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Its turn-and-scale handle, the frame's bottom-right corner, pulled out to twice its distance from the centre.
        float[] corners = puzzle.getTokenList().getCurrentToken().getCorners();
        // In getCorners, indices 4 and 5 are the x and y of the handle. c is the centre after the
        // drag.
        android.graphics.PointF c = puzzle.getTokenList().getCurrentToken().getCenter();
        t = android.os.SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, corners[4], corners[5], 0));
        // The finger passes 1.5 times the corner-to-centre vector and is lifted at 2 times it, in
        // the same direction: twice the scale with no turn. For example, a corner 40 px right of
        // and 10 px below the centre is released 80 px right and 20 px down.
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, c.x + 1.5f * (corners[4] - c.x), c.y + 1.5f * (corners[5] - c.y), 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, c.x + 2 * (corners[4] - c.x), c.y + 2 * (corners[5] - c.y), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        org.robolectric.shadows.ShadowActivity shadow = shadowOf(text);
        // The text screen answers with result code 8.
        assertEquals(8, shadow.getResultCode());
        MediaDatabase back = (MediaDatabase) shadow.getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, back.getTextList().size());
        assertEquals("Hello World", back.getTextList().get(0).title);
        assertEquals(3, back.getClipArray().size());

        shadowOf(editor).receiveResult(started.intent, 8, shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals("Hello World", edited.getTextList().get(0).title);
        org.xvideo.videoeditor.database.TextEntity added = edited.getTextList().get(0);
        // The duration dialog's 3.0 and 6.0 s come back as 3000 and 6000 ms.
        assertEquals(3000, added.gVideoStartTime);
        assertEquals(6000, added.gVideoEndTime);
        assertInProject(edited, added.startTime, added.endTime, added.gVideoStartTime, added.gVideoEndTime);
        assertEquals(from.x + 30, added.offset_x, 1);
        assertEquals(from.y + 20, added.offset_y, 1);
        // Only a recorded motion fills moveDragList. A plain drag changes the offset alone.
        assertTrue("a plain drag records no motion path", added.moveDragList.isEmpty());
        assertEquals("opaque", 255, added.textAlpha);
        // 50 within 0.5 after doubling means the text began at size 25.
        assertEquals("twice its first size", 50, added.size, 0.5);
    }

    @Test
    public void themeTappedInTheThemeListIsAppliedToTheProject() throws Exception {
        EditorActivity editor = open(project());
        // Two further seconds after open let the theme list fill its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.widget.AdapterView<android.widget.ListAdapter> themes = editor.findViewById(R.id.ln_editor_theme);
        int position = 2;
        // Row 2 is built from the adapter directly. Its ViewHolder tag leads to the title view,
        // whose tag is the EditItem the tap should apply.
        android.view.View item = themes.getAdapter().getView(position, null, themes);
        com.jalvomex.editor.slideshow.entity.EditItem theme = (com.jalvomex.editor.slideshow.entity.EditItem)
                ((com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter.ViewHolder) item.getTag()).titleView.getTag();
        final java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // The theme is applied on another thread, where an exception would not fail the test. This
        // handler records any uncaught exception so it can be asserted.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        themes.performItemClick(item, position, position);
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        // Polls up to 10 s for the project to get its theme entity.
        for (int wait = 0; wait < 500 && project.getFxThemeU3DEntity() == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The handler is cleared so that it does not record crashes from later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("the theme is applied off the main thread without failing", 0, crashes.size());
        assertNotNull("the theme is applied", project.getFxThemeU3DEntity());
        // The applied theme must be the tapped item, and not merely some theme.
        assertEquals(theme.id, project.getFxThemeU3DEntity().fxThemeId);
        android.app.Dialog loading = ReflectionHelpers.getField(editor, "loadingDialog");
        // Then waits up to 5 s more for the loading dialog to close.
        for (int wait = 0; wait < 250 && loading.isShowing(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the loading dialog goes once the theme is in", loading.isShowing());
    }

    /** An MP3 file of silent frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes, 1152 samples each), as the player reads it. */
    private String song(String name, int frames) throws Exception {
        File f = tmp.newFile(name);
        // Each frame is 417 bytes. Only its four header bytes are set and the rest stay zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        FileOutputStream out = new FileOutputStream(f);
        for (int i = 0; i < frames; i++) {
            out.write(frame);
        }
        out.close();
        DataSource source = DataSource.toDataSource(f.getPath());
        // The duration in ms is frames x 1152 x 1000 / 44100 in int arithmetic: 383 frames give
        // 10004 ms and 230 give 6008, matching the provider rows below. Beyond about 1863 frames
        // the product passes the int range.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(source,
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(frames * 1152 * 1000 / 44100, 0));
        // HAS_AUDIO and the MIME type let a metadata check see an audio/mpeg file.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        return f.getPath();
    }

    /** Taps the editor's music button and the picker's Local song, types its range (seconds, null: the whole song) and saves it. */
    private MediaDatabase chooseSong(EditorActivity editor, int button, int position, String start, String end) throws Exception {
        editor.findViewById(button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The music picker is started with request code 12, whichever of the two music buttons is
        // pressed.
        assertEquals(12, started.requestCode);
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup().get();
        ((android.support.v4.view.ViewPager) picker.findViewById(R.id.vp_music)).setCurrentItem(1);
        // The picker keeps its page fragments in the private pages array, and page 1 is the Local
        // list shown above.
        com.jalvomex.editor.slideshow.fragment.MusicListFragment local =
                ReflectionHelpers.<com.jalvomex.editor.slideshow.fragment.MusicListFragment[]>getField(picker, "pages")[1];
        android.widget.ListView songs = local.getView().findViewById(R.id.choosevideo_listview);
        // Waits up to 5 s, in 20 ms steps, for the list to hold at least two rows. Both provider
        // rows must be there before a position is tapped.
        for (int wait = 0; wait < 250 && songs.getAdapter().getCount() < 2; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        songs.performItemClick(null, position, position);
        // A tap on a row must start playback in the picker's own MediaPlayer before the song is
        // saved.
        assertTrue("the tapped song plays", ReflectionHelpers.<android.media.MediaPlayer>getField(picker, "mediaPlayer").isPlaying());
        android.view.View panel = ReflectionHelpers.getField(local.musicPlayer, "dialogView");
        // With no start given, the range dialog is never opened and the song is saved whole.
        if (start != null) {
            panel.findViewById(R.id.bt_duration_selection).performClick();
            android.app.Dialog range = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) range.findViewById(R.id.et_duration_start)).setText(start);
            ((android.widget.EditText) range.findViewById(R.id.et_duration_end)).setText(end);
            range.findViewById(R.id.bt_dialog_ok).performClick();
        }
        panel.findViewById(R.id.bt_dialog_ok).performClick();
        // The picker's own result code and intent are forwarded as they are, so the editor handles
        // whatever the picker answered.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    @Test
    public void musicChosenInThePickerBecomesTheProjectsBackgroundMusic() throws Exception {
        String one = song("one.mp3", 383), two = song("two.mp3", 230);
        // The provider's rows list is static, so it is cleared first. Each row carries a song's
        // path, its file name and its length in ms, 10004 and 6008, as song() registered them.
        MyMp3Test.MediaStoreProvider.rows.clear();
        MyMp3Test.MediaStoreProvider.rows.add(new Object[]{1, one, "one.mp3", 1500000000L, 10004L});
        MyMp3Test.MediaStoreProvider.rows.add(new Object[]{2, two, "two.mp3", 1500000000L, 6008L});
        // Registered under MediaStore.AUTHORITY, so the picker's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MyMp3Test.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        EditorActivity editor = open(project());

        // Song 0 is cut to the range 2 s to 7.5 s.
        MediaDatabase edited = chooseSong(editor, R.id.ln_click_add_music, 0, "2", "7.5");
        assertEquals(1, edited.getSoundList().size());
        org.xvideo.videoeditor.database.SoundEntity music = edited.getSoundList().get(0);
        assertEquals(one, music.path);
        assertEquals(2000, music.start_time);
        assertEquals(7500, music.end_time);
        // start_time and end_time are positions inside the song, while gVideoEndTime is in project
        // time and must reach the full 14000 ms.
        assertEquals("the music spans the project", edited.getTotalDuration(), music.gVideoEndTime);

        // Replacing with song 1, with no range, keeps one sound and spans its full 6008 ms.
        edited = chooseSong(editor, R.id.ln_click_replace_music, 1, null, null);
        assertEquals(1, edited.getSoundList().size());
        assertEquals(two, edited.getSoundList().get(0).path);
        assertEquals("the whole song", 6008, edited.getSoundList().get(0).end_time - edited.getSoundList().get(0).start_time);

        // rl_delete_music removes the sound directly in the editor, without opening a screen.
        editor.findViewById(R.id.rl_delete_music).performClick();
        assertEquals(0, ReflectionHelpers.<MediaDatabase>getField(editor, "mediaDatabase").getSoundList().size());
    }

    @Test
    public void originalVoiceRemovedInTheMusicPickerStaysRemoved() throws Exception {
        EditorActivity editor = open(project());
        editor.findViewById(R.id.ln_click_add_music).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, started.intent).setup().get();
        ((android.support.v4.view.ViewPager) picker.findViewById(R.id.vp_music)).setCurrentItem(1);
        // No song is picked: the remove-original-voice row on the Local page is all that is tapped
        // before the result is forwarded.
        ReflectionHelpers.<com.jalvomex.editor.slideshow.fragment.MusicListFragment[]>getField(picker, "pages")[1]
                .getView().findViewById(R.id.ll_remove_videos_original_voice).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the videos' own sound stays off", ReflectionHelpers.<MediaDatabase>getField(editor, "mediaDatabase").isVideosMute);
    }

    @Test
    public void blankClipPaintedOnThePaintScreenIsAddedToTheProject() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 10 lies past the ten tools. It opens a choice dialog rather than a screen.
        toolbox.performItemClick(null, 10, 0);
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.rv_add_blank_clips_editor).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PaintNewClipActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        // A positive glWidthEditor shows the editor had sized its preview before starting the
        // paint screen.
        assertTrue("the paint screen gets the preview's size", started.intent.getIntExtra("glWidthEditor", 0) > 0);

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PaintNewClipActivity paint = Robolectric.buildActivity(PaintNewClipActivity.class, started.intent).setup().get();
        paint.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The tick starts the save. The screen finishes only once that posted save has run.
        paint.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        // The save is posted from a worker thread, 50 ms later.
        for (int wait = 0; wait < 250 && !paint.isFinishing(); wait++) {
            // Each round sleeps 20 ms of real time for the worker thread and advances 100 ms of
            // simulated time for the post, for up to 250 rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The paint screen answers with 5, the same number as its request code.
        assertEquals(5, shadowOf(paint).getResultCode());

        shadowOf(editor).receiveResult(started.intent, 5, shadowOf(paint).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        // The painted clip is appended after the three.
        assertEquals("the painted clip joins the three", 4, edited.getClipArray().size());
        assertTrue("the painted picture", new File(edited.getClipArray().get(3).path).length() > 0);
    }

    @Test
    public void durationSetOnTheSliderGoesToEveryPicture() throws Exception {
        EditorActivity editor = open(project());
        ((android.widget.RadioButton) editor.findViewById(R.id.toolbox_preset_time)).setChecked(true);
        // Checking toolbox_preset_time brings up the duration slider before it is moved.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.SeekBar slider = editor.findViewById(R.id.seekbar_duration_bottom);
        // Progress 24 is 2.5 s (tenths of a second, starting at 0.1 s).
        slider.setProgress(24);
        // setProgress from code never calls onStopTrackingTouch, so the private listener is
        // fetched and called directly, as it would be at the end of a drag.
        android.widget.SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(slider, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(2500, edited.getClipArray().get(0).getClipDuration());
        assertEquals(2500, edited.getClipArray().get(1).getClipDuration());
        // Only pictures take the slider's time; the video keeps its 6000 ms.
        assertEquals("the video keeps its own length", 6000, edited.getClipArray().get(2).getClipDuration());
    }

    @Test
    public void transitionPickedForAllClipsComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 6 is ConfigTransActivity, which also uses request code 10.
        toolbox.performItemClick(null, 6, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        ConfigTransActivity trans = Robolectric.buildActivity(ConfigTransActivity.class, started.intent).setup().get();
        ((android.widget.CheckBox) trans.findViewById(R.id.cb_trans_all)).setChecked(true);
        android.widget.AdapterView<?> grid = trans.findViewById(R.id.gv_trans);
        // Transition 3 is picked after cb_trans_all has been checked, so it applies to every clip.
        grid.performItemClick(null, 3, 3);
        trans.findViewById(R.id.bt_trans_ok).performClick();
        // This screen answers with RESULT_OK, unlike the numbered codes the other tools use.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(trans).getResultCode());

        shadowOf(editor).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(trans).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        for (org.xvideo.videoeditor.database.MediaClip clip : edited.getClipArray()) {
            // Every clip carries transId 3, including the last, which has no clip after it.
            assertEquals(3, clip.fxTransEntityNew.transId);
        }
    }

    @Test
    public void audioImportedOnTheVoiceScreenComesBackAsAVoiceOver() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 8 is ConfigVoiceActivity.
        toolbox.performItemClick(null, 8, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigVoiceActivity voice = Robolectric.buildActivity(ConfigVoiceActivity.class, started.intent).setup().get();
        voice.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        voice.findViewById(R.id.conf_add_audio).performClick();
        Intent picker = shadowOf(voice).getNextStartedActivity();
        assertEquals(AudioPickerActivity.class.getName(), picker.getComponent().getClassName());
        String audio = tmp.newFile("voice.m4a").getPath();
        // The chosen file is empty. Its 3000 ms length exists only as shadow media-player info
        // keyed by its path.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // The audio picker answers 1 with the chosen file.
        shadowOf(voice).receiveResult(picker, 1, new Intent().putExtra("extra_data", audio));
        // Lets the voice screen add the imported file before the mute button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The video's own sound muted under the voice-over.
        voice.findViewById(R.id.bt_video_sound_mute).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MediaDatabase edited = saveVoices(voice, editor, started.intent);
        assertEquals(1, edited.getVoiceList().size());
        assertEquals(audio, edited.getVoiceList().get(0).path);
        org.xvideo.videoeditor.database.SoundEntity imported = edited.getVoiceList().get(0);
        assertEquals("the file's 3 s", 3000, imported.gVideoEndTime - imported.gVideoStartTime);
        // musicset_video 0 records that the video's own sound is muted under this voice-over.
        assertEquals("the video under it muted", 0, imported.musicset_video);
        // The voice-over must fit inside the 14000 ms project.
        assertTrue(imported.gVideoStartTime >= 0 && imported.gVideoEndTime <= edited.getTotalDuration());
    }

    @Test
    public void clipMovedAndDeletedOnTheClipScreenComeBackToTheEditor() throws Exception {
        MediaDatabase project = project();
        String video = project.getClipArray().get(2).path;
        EditorActivity editor = open(project);
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 0 is EditorClipActivity.
        toolbox.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        EditorClipActivity clips = Robolectric.buildActivity(EditorClipActivity.class, started.intent).setup().get();
        android.widget.ListView list = clips.findViewById(R.id.lv_editor_clips);
        // Clip 2, the video, is moved up one place: a, c, b. Clip 0, picture a, is then deleted:
        // c, b. So the video ends up first.
        list.setItemChecked(2, true);
        clips.findViewById(R.id.bt_clip_up).performClick();
        list.setItemChecked(0, true);
        clips.findViewById(R.id.bt_clip_delete).performClick();
        clips.findViewById(R.id.bt_clip_ok).performClick();

        // The clip screen's code and intent are forwarded as they are, and nothing is assumed
        // about the code.
        shadowOf(editor).receiveResult(started.intent, shadowOf(clips).getResultCode(), shadowOf(clips).getResultIntent());
        // Back on the editor, its window gets the focus again and the preview is rebuilt.
        editor.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        // Two clips remain after the delete.
        assertEquals(2, edited.getClipArray().size());
        assertEquals("the video moved before the second picture", video, edited.getClipArray().get(0).path);
        EditorController controller = ReflectionHelpers.getField(editor, "clipManager");
        // The rebuilt timeline's total must match the shortened project: 6 + 4 = 10 s.
        assertEquals(edited.getTotalDuration() / 1000f, controller.getTimeline().getTotalDuration(), 0.01f);
    }

    @Test
    public void autoFilterSpansEachClipAndTheCurrentFilterGoesToAll() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        toolbox.performItemClick(null, 7, 0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ConfigFilterActivity filter = Robolectric.buildActivity(ConfigFilterActivity.class, started).setup().get();
        filter.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The current clip has no filter yet: Auto opens its choices, and "auto" gives each clip its own span.
        filter.findViewById(R.id.bt_autofx_editor_activity).performClick();
        // Auto opens a dialog. opera_auto_values gives each clip a span of its own.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.opera_auto_values).performClick();
        MediaDatabase onScreen = ReflectionHelpers.getField(filter, "mediaDatabase");
        for (org.xvideo.videoeditor.database.MediaClip clip : onScreen.getClipArray()) {
            // Each clip's filter span, in seconds, must equal that clip's duration: 4 s for a
            // picture and 6 s for the video.
            assertEquals(clip.duration / 1000, clip.fxFilterEntity.endTime - clip.fxFilterEntity.startTime, 0.001f);
        }
        // A filter picked for the current clip, then "current to all".
        android.widget.AdapterView<?> filters = filter.findViewById(R.id.hlv_fx);
        // Filter 5 on the current clip, then Auto again; opera_current_values copies it to every
        // clip.
        filters.performItemClick(null, 5, 0);
        filter.findViewById(R.id.bt_autofx_editor_activity).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values).performClick();
        for (org.xvideo.videoeditor.database.MediaClip clip : onScreen.getClipArray()) {
            assertEquals(5, clip.fxFilterEntity.index);
        }
    }

    @Test
    public void filterDiscardedAtTheSavePromptLeavesTheProjectAsItWas() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        toolbox.performItemClick(null, 7, 0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ConfigFilterActivity filter = Robolectric.buildActivity(ConfigFilterActivity.class, started).setup().get();
        filter.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.AdapterView<?> filters = filter.findViewById(R.id.hlv_fx);
        filters.performItemClick(null, 5, 0);
        // Back with a changed clip brings up a save prompt, and its cancel button discards the
        // change.
        filter.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();

        // The result code is still 11 when discarding, but the returned project must not carry
        // filter 5.
        assertEquals(11, shadowOf(filter).getResultCode());
        MediaDatabase back = (MediaDatabase) shadowOf(filter).getResultIntent().getSerializableExtra("serializableImgData");
        for (org.xvideo.videoeditor.database.MediaClip clip : back.getClipArray()) {
            assertTrue(clip.fxFilterEntity == null || clip.fxFilterEntity.index != 5);
        }
    }

    @Test
    public void stickerPickedOnTheStickerScreenComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        // The editor's preview paused 1 s before the project's end: the sticker screen opens there.
        editor.findViewById(R.id.bt_video_play).performClick();
        ((VideoPlayer) ReflectionHelpers.getField(editor, "videoPlayer")).setRenderTime(13f);
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 5 is ConfigStickerActivity. It opens at the editor's time of 13 s set above.
        toolbox.performItemClick(null, 5, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigStickerActivity sticker = Robolectric.buildActivity(ConfigStickerActivity.class, started.intent).setup().get();
        sticker.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // What the emoji panel reports when one of the app's own pictures is tapped.
        sticker.onEmojiSelected("ic_clipedit_add", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Its turn-and-scale handle, the frame's bottom-right corner, pulled a quarter turn round and twice as far out.
        com.jalvomex.editor.slideshow.tool.FreePuzzleView puzzle = ReflectionHelpers.getField(sticker, "freePuzzleView");
        // The frame's width is taken before the drag so the saved width can be compared with it.
        float width = puzzle.getTokenList().getCurrentToken().getFrameRect().width();
        float[] corners = puzzle.getTokenList().getCurrentToken().getCorners();
        android.graphics.PointF c = puzzle.getTokenList().getCurrentToken().getCenter();
        // Turns the corner vector (dx, dy) into (-dy, dx), a quarter turn clockwise on a screen
        // whose y points down, and doubles it. For example, a corner 30 px right and 20 px down
        // ends 40 px left and 60 px down.
        float toX = c.x - 2 * (corners[5] - c.y);
        float toY = c.y + 2 * (corners[4] - c.x);
        long t = android.os.SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, corners[4], corners[5], 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, toX, toY, 0));
        puzzle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sticker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the sticker screen and the GIF screen answer with 7.
        assertEquals(7, shadowOf(sticker).getResultCode());

        shadowOf(editor).receiveResult(started.intent, 7, shadowOf(sticker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getStickerList().size());
        org.xvideo.videoeditor.database.FxStickerEntity picked = edited.getStickerList().get(0);
        assertInProject(edited, picked.startTime, picked.endTime, picked.gVideoStartTime, picked.gVideoEndTime);
        assertEquals("from where the editor was", 13f, picked.startTime, 0.01f);
        // A new sticker lasts 2 s, so starting at 13 s its end is clipped to the project's 14 s.
        assertEquals("its 2 s cut at the project's end", 14f, picked.endTime, 0.01f);
        assertEquals("twice as wide", 2 * width, picked.stickerWidth, 0.5f);
        // The on-screen clockwise 90 degrees is stored as 270.
        assertEquals("a quarter turn clockwise, stored counter-clockwise", 270f, picked.stickerRotation, 0.5f);
    }

    @Test
    public void gifAddedOnTheGifScreenComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 3 is ConfigGifActivity. The controller is kept so the screen can be paused and
        // resumed.
        toolbox.performItemClick(null, 3, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<ConfigGifActivity> screen = Robolectric.buildActivity(ConfigGifActivity.class, started.intent).setup();
        ConfigGifActivity gif = screen.get();
        gif.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A GIF fetched from the online list is handed over when the screen is shown again.
        String fetched = picture("fetched.gif");
        // pendingGifPath is static. It is read when the screen resumes, so pause and resume make
        // the screen take it up.
        ConfigGifActivity.pendingGifPath = fetched;
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gif.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(gif).getResultCode());

        shadowOf(editor).receiveResult(started.intent, 7, shadowOf(gif).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getGifStickerList().size());
        org.xvideo.videoeditor.database.FxStickerEntity gifSticker = edited.getGifStickerList().get(0);
        // The GIF sticker keeps the handed-over path.
        assertEquals(fetched, gifSticker.path);
        assertInProject(edited, gifSticker.startTime, gifSticker.endTime, gifSticker.gVideoStartTime, gifSticker.gVideoEndTime);
    }

    /** The screen the activity starts once the bus, which delivers from a thread of its own, has brought its message. */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult nextStartedOnTheBus(android.app.Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = null;
        // Up to 500 rounds of 20 ms real sleep, so the bus thread can post, and 40 ms of simulated
        // main-looper time. Returns null if nothing was started for result in that time.
        for (int wait = 0; wait < 500 && started == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /** Draws one stroke on the drawing screen and saves it: the screen's answer, with the picture it wrote. */
    private static Intent drawAStroke(Intent opened) throws Exception {
        // Storage is marked mounted before the drawing screen is built and saves its picture.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DrawStickerActivity pad = Robolectric.buildActivity(DrawStickerActivity.class, opened).setup().get();
        ((android.widget.SeekBar) pad.findViewById(R.id.sb_penSizeSeekBar_drawsticker)).setProgress(10);
        android.view.View canvas = ReflectionHelpers.getField(pad, "paintPad");
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke from (10, 10) to (40, 30) in the pad's own coordinates, drawn with the pen
        // size of 10 set above.
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 40, 30, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 40, 30, 0));
        pad.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        // The save finishes the screen later, so this polls up to 250 rounds of 20 ms real and 100
        // ms simulated time.
        for (int wait = 0; wait < 250 && !pad.isFinishing(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent picture = shadowOf(pad).getResultIntent();
        // The answer must name a non-empty file under draw_sticker_path.
        assertTrue(new File(picture.getStringExtra("draw_sticker_path")).length() > 0);
        return picture;
    }

    @Test
    public void drawingMadeOnTheDoodleScreenComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 9 is ConfigDrawActivity.
        toolbox.performItemClick(null, 9, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigDrawActivity doodle = Robolectric.buildActivity(ConfigDrawActivity.class, started.intent).setup().get();
        doodle.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This screen shows the length with tenths of a second, 00:14.0, while the editor shows
        // 00:14.
        assertEquals("the project's 14 s", "00:14.0",
                ((android.widget.TextView) doodle.findViewById(R.id.tv_length_conf_draw)).getText().toString());
        // Add: the preview takes its frame and the drawing screen opens on it.
        doodle.findViewById(R.id.ib_add_sticker_conf_draw).performClick();
        // The drawing screen is started only after the bus delivers the preview's frame, so the
        // start is awaited rather than read at once.
        org.robolectric.shadows.ShadowActivity.IntentForResult drawing = nextStartedOnTheBus(doodle);
        assertEquals(DrawStickerActivity.class.getName(), drawing.intent.getComponent().getClassName());

        Intent picture = drawAStroke(drawing.intent);

        // The drawing is handed to the doodle screen as RESULT_OK before the doodle screen's own
        // tick is pressed.
        shadowOf(doodle).receiveResult(drawing.intent, android.app.Activity.RESULT_OK, picture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        doodle.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        // The doodle screen answers with 9.
        assertEquals(9, shadowOf(doodle).getResultCode());
        shadowOf(editor).receiveResult(started.intent, 9, shadowOf(doodle).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getDrawStickerList().size());
        assertEquals(picture.getStringExtra("draw_sticker_path"), edited.getDrawStickerList().get(0).path);
        org.xvideo.videoeditor.database.FxStickerEntity drawn = edited.getDrawStickerList().get(0);
        assertInProject(edited, drawn.startTime, drawn.endTime, drawn.gVideoStartTime, drawn.gVideoEndTime);
    }

    /** Downloads store material 201 (an fx) from the local store server, as the fx list's download button does. */
    private void downloadFx() throws Exception {
        // A local material server over the default data directory; start(0) is given 0 and baseUrl
        // reports the address to use.
        materialserver.MaterialServer server = new materialserver.MaterialServer(materialserver.MaterialServer.defaultDataDir()).start(0);
        try {
            // The app's material URL is pointed at the local server. The finally block restores
            // the default even after a failure, since the URL is set statically for the whole
            // process.
            org.xvideo.videoeditor.database.ConfigServer.setBaseUrl(server.baseUrl());
            String url = org.xvideo.videoeditor.database.ConfigServer.getMaterialUrl(false) + "downMaterialItem&osType=1&materialId=201&verCode=0&newVerCode=1";
            // A download task for material 201 named Sparkle, with the fx sound directory as its
            // target.
            com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean task = new com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean(
                    0, "", url, com.jalvomex.editor.slideshow.audio.FileManager.getFxSoundDir(), "201", 0, "Sparkle", "", "201", 0, 10,
                    0, 1, 0.0, "", "", "", 1, "", 0, "[]", 0, 0, "", "", 1, null, null, null, "");
            android.app.Application app = RuntimeEnvironment.getApplication();
            // Element 1 of the returned array must be "0" for the download to go ahead.
            assertEquals("0", com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader.addDownloadTask(task, app)[1]);
            // The download service is recorded as started but never run, so the test builds it
            // from that intent and starts it itself.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(com.jalvomex.editor.slideshow.materialdownload.FileDownloaderService.class, started).create().startCommand(0, 1);
            // Polls up to 10 s for the task's state to reach 3, the value this test waits for.
            for (int i = 0; i < 500 && task.state != 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("downloaded", 3, task.state);
        } finally {
            server.stop();
            org.xvideo.videoeditor.database.ConfigServer.setBaseUrl(org.xvideo.videoeditor.database.ConfigServer.DEFAULT_BASE_URL);
        }
    }

    @Test
    public void downloadedFxAppliedOnTheFxScreenComesBackInItsTimeRange() throws Exception {
        downloadFx();
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 2 is ConfigFxActivity. The downloaded fx 201 must be in its list.
        toolbox.performItemClick(null, 2, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigFxActivity fx = Robolectric.buildActivity(ConfigFxActivity.class, started.intent).setup().get();
        fx.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // On this screen, conf_add_music opens the effect list in a popup.
        fx.findViewById(R.id.conf_add_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The effect list pops up: the built-in "none" first, then the downloaded fx.
        android.view.ViewGroup effects = ReflectionHelpers.getField(fx, "effectRecycler");
        // The popup is not laid out by any window here, so the recycler is measured and laid out
        // by hand to bind its rows before a child is clicked.
        layOut(effects);
        effects.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fx.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idle();
        // The fx and voice screens answer with 6.
        assertEquals(6, shadowOf(fx).getResultCode());

        shadowOf(editor).receiveResult(started.intent, 6, shadowOf(fx).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getFxU3DEntityList().size());
        com.jalvomex.editor.slideshow.entity.FxU3DEntity effect = edited.getFxU3DEntityList().get(0);
        assertEquals(201, effect.fxId);
        assertTrue(effect.startTime >= 0f && effect.endTime > effect.startTime);
        // The end may go past the project's end in seconds by at most 0.01 s of tolerance.
        assertTrue(effect.endTime <= edited.getTotalDuration() / 1000f + 0.01f);
    }

    /** Leaves the voice screen with its save dialog's OK and hands its result to the editor: the editor's project. */
    private static MediaDatabase saveVoices(ConfigVoiceActivity voice, EditorActivity editor, Intent started) {
        voice.onBackPressed();
        // Back on the voice screen opens a save dialog; its OK keeps the voice-overs.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, shadowOf(voice).getResultCode());
        shadowOf(editor).receiveResult(started, 6, shadowOf(voice).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The editor's project after it has handled the voice screen's result.
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    /** Lays the popup's list out as the window would, so that its rows are bound. */
    private static void layOut(android.view.View list) {
        // Exactly 1080 x 400 px. The list's own layout params play no part.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }

    @Test
    public void voiceRecordedOnTheVoiceScreenComesBackInTheProjectsTimeRange() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        toolbox.performItemClick(null, 8, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The microphone permission and mounted storage are set only now, before the voice screen
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConfigVoiceActivity voice = Robolectric.buildActivity(ConfigVoiceActivity.class, started.intent).setup().get();
        voice.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the project's 14 s", "00:14.0",
                ((android.widget.TextView) voice.findViewById(R.id.conf_text_length)).getText().toString());

        // The take's length is the activity's clock less TimeUtil's. Robolectric gives the instrumented activity
        // package its own clock and leaves util on the real one: the device clock is set to the real date, as a phone's is.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        VideoPlayer player = ReflectionHelpers.getField(voice, "videoPlayer");
        // The render time is in seconds. The take's start is kept in ms to compare with
        // recordTimeMsec.
        int takeStartMsec = (int) (player.getRenderTime() * 1000);
        // The first tap starts recording. AudioRecordUtil.savePath is static and names the file
        // the take goes to.
        voice.findViewById(R.id.conf_add_music).performClick();
        File take = com.jalvomex.editor.slideshow.tool.AudioRecordUtil.savePath;
        assertNotNull("the microphone records", take);
        // Two seconds in all: 20 rounds of 100 ms real sleep and 100 ms simulated time, so both
        // clocks move.
        for (int wait = 0; wait < 20; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // While it records, the clip grows with the time recorded, the cursor at its end, and the preview plays on.
        int recordedMsec = (int) ReflectionHelpers.getField(voice, "recordTimeMsec") - takeStartMsec;
        // The recorded length is recordTimeMsec less the take's start. It must be at least 1000
        // ms, and the voice entity must have grown to within 100 ms of it.
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase onScreen = ReflectionHelpers.getField(voice, "mediaDatabase");
        org.xvideo.videoeditor.database.SoundEntity growing = onScreen.getVoiceList().get(0);
        int grown = growing.gVideoEndTime - growing.gVideoStartTime;
        assertTrue("recorded " + recordedMsec + " ms", recordedMsec >= 1000);
        assertEquals(recordedMsec, grown, 100);
        com.jalvomex.editor.slideshow.tool.VoiceTimelineView timeline = voice.findViewById(R.id.conf_timeline_view);
        // The timeline cursor must sit within 40 ms of the growing clip's end.
        assertEquals(growing.gVideoEndTime, timeline.getMsecForTimeline(), 40);
        assertTrue("the preview plays on", player.getRenderTime() * 1000 >= growing.gVideoStartTime + 1000);
        // What the microphone wrote: Robolectric's MediaRecorder writes no file, so the test puts the take there.
        new FileOutputStream(take).close();
        // The shadow player reports the grown length for the take's URI, so the saved voice keeps
        // that length.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse(take.getPath())), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(grown, 0));
        // The second tap on the same button stops recording.
        voice.findViewById(R.id.conf_add_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MediaDatabase edited = saveVoices(voice, editor, started.intent);
        assertEquals(1, edited.getVoiceList().size());
        org.xvideo.videoeditor.database.SoundEntity recorded = edited.getVoiceList().get(0);
        assertEquals(take.getPath(), recorded.path);
        // The start is kept from the moment recording began, and the length is the grown length.
        assertEquals(growing.gVideoStartTime, recorded.gVideoStartTime);
        assertEquals("the take's length", grown, recorded.gVideoEndTime - recorded.gVideoStartTime);
        assertTrue(recorded.gVideoEndTime <= edited.getTotalDuration());
    }

    @Test
    public void nonProUserIsOfferedProInsteadOfAnEleventhFx() throws Exception {
        MediaDatabase project = project();
        // Ten effects of 0.4 s starting every 0.5 s: 0 to 0.4 s, 0.5 to 0.9 s, and so on up to 4.5
        // to 4.9 s, all inside the 14 s project.
        for (int i = 0; i < 10; i++) {
            com.jalvomex.editor.slideshow.entity.FxU3DEntity effect = new com.jalvomex.editor.slideshow.entity.FxU3DEntity();
            effect.startTime = i * 0.5f;
            effect.endTime = effect.startTime + 0.4f;
            effect.gVideoStartTime = (int) (effect.startTime * 1000);
            effect.gVideoEndTime = (int) (effect.endTime * 1000);
            project.addFxU3DEntity(effect);
        }
        EditorActivity editor = open(project);
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        // Position 2 opens the fx screen with these ten effects already in the project.
        toolbox.performItemClick(null, 2, 0);
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ConfigFxActivity fx = Robolectric.buildActivity(ConfigFxActivity.class, started).setup().get();
        fx.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // With ten effects already in place, the add button must show the pro offer instead of the
        // effect list.
        fx.findViewById(R.id.conf_add_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(fx.getString(R.string.buy_pro_tip_content_new),
                ((android.widget.TextView) offer.findViewById(R.id.tv_dialog_content)).getText().toString());
        // effectRecycler is still null because the effect list was never built.
        assertEquals("the effect list stays closed", null, ReflectionHelpers.getField(fx, "effectRecycler"));
    }

    @Test
    public void stickerDrawnFromTheStickerScreenComesBackToTheEditor() throws Exception {
        EditorActivity editor = open(project());
        android.widget.AdapterView<?> toolbox = editor.findViewById(R.id.ln_editor_advance);
        toolbox.performItemClick(null, 5, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ConfigStickerActivity sticker = Robolectric.buildActivity(ConfigStickerActivity.class, started.intent).setup().get();
        sticker.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // What the emoji panel reports when its "draw" entry is tapped: the preview's next frame opens the drawing screen.
        sticker.onCategorySelected(true, 4, 0);
        // The drawing screen starts only after the bus has delivered, so its start is awaited.
        org.robolectric.shadows.ShadowActivity.IntentForResult drawing = nextStartedOnTheBus(sticker);
        assertEquals(DrawStickerActivity.class.getName(), drawing.intent.getComponent().getClassName());
        Intent picture = drawAStroke(drawing.intent);

        shadowOf(sticker).receiveResult(drawing.intent, android.app.Activity.RESULT_OK, picture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sticker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idle();
        // The drawn sticker goes into the same sticker list as picked ones, and the screen answers
        // with 7.
        assertEquals(7, shadowOf(sticker).getResultCode());
        shadowOf(editor).receiveResult(started.intent, 7, shadowOf(sticker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getStickerList().size());
        assertEquals(picture.getStringExtra("draw_sticker_path"), edited.getStickerList().get(0).path);
    }

    /** The text screen's font row (FontAdapter in a two-row horizontal grid, as ConfigTextActivity sets it) emptied. */
    @Test
    public void fontRowEmptiedShowsNoFontAndScrollsWithoutACrash() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        android.support.v7.widget.RecyclerView row = new android.support.v7.widget.RecyclerView(host);
        // Two rows scrolling sideways.
        row.setLayoutManager(new android.support.v7.widget.StaggeredGridLayoutManager(2,
                android.support.v7.widget.StaggeredGridLayoutManager.HORIZONTAL));
        com.jalvomex.editor.slideshow.adapter.FontAdapter fonts = new com.jalvomex.editor.slideshow.adapter.FontAdapter(host, 100, null);
        row.setAdapter(fonts);
        host.setContentView(row);
        // Twenty names, enough to bind some children in the grid.
        fonts.setFonts(java.util.Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.getChildCount() > 0);
        // The row is emptied while children are still bound. The scroll that follows lays it out
        // again on the empty data, and no child may remain.
        fonts.setFonts(new java.util.ArrayList<String>());
        row.scrollBy(500, 0);
        assertEquals(0, row.getChildCount());
    }

    /** The filter panel shown while the current clip has no filter yet, and the seek bar dragged. */
    @Test
    public void seekBarDraggedWhileTheFilterPanelShowsAClipWithoutAFilterSelectsNoFilter() throws Exception {
        EditorActivity editor = open(project());
        // switchPanel is private. Called with 1 and true, it shows the filter panel ln_editor_fx.
        ReflectionHelpers.callInstanceMethod(editor, "switchPanel",
                ReflectionHelpers.ClassParameter.from(int.class, 1), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.ln_editor_fx).getVisibility());
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        // The current clip, clip 0, has no filter entity yet.
        assertEquals(null, project.getCurrentClip().fxFilterEntity);
        android.view.View bar = editor.findViewById(R.id.editor_seekbar);
        long now = android.os.SystemClock.uptimeMillis();
        // A drag from the bar's left edge to its middle: down, move and up, 50 ms apart.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 1f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        Object filters = ReflectionHelpers.getField(editor, "clipListAdapter");
        // selectedPosition -1 means the filter list has no row selected.
        assertEquals("no filter is selected", -1, (int) ReflectionHelpers.getField(filters, "selectedPosition"));
    }
}
