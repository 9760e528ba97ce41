/*
 * Drives the camera path from start to end under Robolectric. The home adapter's item at position
 * 2 must start CameraActivity. Two taps on the toggle record and then stop, and OK must start
 * EditorActivity, whose project holds exactly the one recorded clip. The shadow recorder writes
 * nothing, and stop renames the take by the wall clock, so the test writes the file itself and
 * registers metadata under every name that rename could produce in the next five seconds.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.HomeCenterAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/** The camera screen, opened from the home tile: a recorded clip goes to the editor as its project. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {
    @Test
    public void clipRecordedWithTheCameraOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marked both as a present feature and as a listed available feature, so hasSystemFeature
        // and getSystemAvailableFeatures both report a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_CAMERA_ANY;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One camera with id 0, facing back, is the only camera the shadow Camera reports.
        ShadowCamera.addCameraInfo(0, back);
        // Registers space figures for the external storage directory, each one 1000000, so a
        // free-space check before recording finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);

        // A bare FragmentActivity only hosts the adapter. Nothing but its item click is exercised,
        // and position 2 is the tile that must start the camera.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new HomeCenterAdapter(home, null, false).onItemClick(null, 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        // setup gives no window focus, so it is delivered by hand. The two seconds of idle then
        // let work the screen posts with a delay run.
        camera.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first toggle starts recording. The private mediaRecorder field is read so the test
        // can get the output path the shadow recorder was given.
        camera.findViewById(R.id.bt_toggle).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        assertNotNull("recording starts", recorder);
        // The take's temporary location. Its parent directory is also where the renamed file is
        // looked up below.
        String take = shadowOf(recorder).getOutputPath();
        // What the camera wrote: Robolectric's MediaRecorder writes no file, so the test puts the take there.
        FileOutputStream out = new FileOutputStream(take);
        // 4096 zero bytes, so the take exists as a real file with some length when stop moves it.
        out.write(new byte[4096]);
        out.close();
        // Three seconds of simulated recording time pass before stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Stop moves the take to VideoShow_<the wall clock's milliseconds>: the metadata goes on each name of the next seconds.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The new name carries the wall-clock millisecond at which stop runs, and the test cannot
        // know it. So all 5000 candidate names from now to now + 5000 ms get a 3000 ms duration
        // and a 1280 x 720 size. Stop must run within that window for its file to match.
        for (long now = new Date().getTime(), t = now; t < now + 5000; t++) {
            String kept = new File(take).getParent() + "/VideoShow_" + stamp.format(new Date(t)) + ".3gp";
            ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        // The second toggle stops recording, and the idle lets the rename and the metadata read it
        // posts finish before OK is tapped.
        camera.findViewById(R.id.bt_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.bt_ok).performClick();

        Intent opens = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the clip goes to the editor", opens);
        // The editor is built from the very intent the camera screen started, as the system would
        // launch it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, opens).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        // One clip only: the camera's take, with the 3000 ms registered above and a path that
        // exists as a file after the move.
        assertEquals(1, project.getClipArray().size());
        MediaClip clip = project.getClipArray().get(0);
        assertTrue(clip.isCameraClip);
        assertEquals(3000, clip.duration);
        assertTrue(new File(clip.path).isFile());
    }
}
