package com.jalvomex.editor.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeAll {
    @Test
    public void all() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ActivityInfo[] acts = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo a : acts) {
            try {
                Class<? extends Activity> c = Class.forName(a.name).asSubclass(Activity.class);
                Robolectric.buildActivity(c, new Intent(app, c)).setup().visible();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                System.out.println("SMOKE OK " + a.name);
            } catch (Throwable e) {
                Throwable r = e; while (r.getCause() != null && r.getCause() != r) r = r.getCause();
                StackTraceElement at = null; if (a.name.contains("BuyVip") || a.name.contains("BePro") || a.name.contains("EditGuide") || a.name.contains("Discover") || a.name.contains("CameraActivity")) e.printStackTrace(System.out);
                for (StackTraceElement el : r.getStackTrace()) if (el.getClassName().startsWith("com.jalvomex") || el.getClassName().startsWith("hl.") || el.getClassName().startsWith("com.norv") || el.getClassName().startsWith("org.xvideo")) { at = el; break; }
                System.out.println("SMOKE FAIL " + a.name + " :: " + r + " @ " + at);
            }
        }
    }
}
