package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): starts the activity that the manifest marks MAIN/LAUNCHER with the real
 * Application, goes on as the app goes on (each activity that a screen starts is started in turn) and saves
 * a PNG of each screen it reaches under target/screens/. -Dstart.activity=NAME opens that activity from the
 * last screen that started.
 *   mvn -B -ntp test -Dtest=StartProgram [-Dstart.activity=com.jalvomex.editor.slideshow.activity.SettingActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The phone as the app expects it: storage mounted, storage permission granted, a back camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA_ANY;
        shadowOf(ctx.getPackageManager()).addSystemAvailableFeature(camera);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Activity last = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            try {
                last = open(intent);
            } catch (Throwable e) {
                // a screen that fails to start ends the walk (README: hidden strings); the rest opens from the last one
                System.out.println("SCREEN FAILED " + intent.getComponent().getClassName() + ": " + e);
                break;
            }
            intent = shadowOf(last).getNextStartedActivity();
        }
        String wanted = System.getProperty("start.activity");
        if (wanted != null && !wanted.isEmpty()) {
            open(new Intent(last != null ? last : ctx, load(wanted)));
        }
    }

    private static Class<? extends Activity> load(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("activity " + name + " is not in the build yet (see pom.xml's exclude list)", e);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(load(intent.getComponent().getClassName()), intent)
                .setup().visible().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("SCREEN " + out.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return activity;
    }
}
