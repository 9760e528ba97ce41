/*
 * Robolectric tests check where the app goes at launch. Started plainly, the splash screen opens
 * MainActivity after a short delay and then finishes. Started with push extras, it opens the
 * screen those extras name right away, passing on the extras shown, and then finishes. Before each
 * test, phone() mounts external storage and grants the storage permissions, which the splash
 * screen may need before it moves on.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The start path: the splash opens the home screen, a push message opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void phone() {
        // The storage state is mounted and both storage permissions are granted, so the splash
        // screen can take its normal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void splashOpensHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs any main-looper tasks due within 1.6 s, which is long enough for the splash
        // screen's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity itself stops in onCreate at the bundled SDK whose strings are hidden (README).
    }

    @Test
    public void pushMessageOpensTheScreenItNames() {
        // Having the sent-time extra marks this start as coming from a push, and the test expects
        // MaterialCategoryActivity with no delay.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("google.sent_time", 1L)
                .putExtra("customType", "material")
                .putExtra("materialType", "music");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), next.getComponent().getClassName());
        // For "music", the test expects categoryIndex 1.
        assertEquals(1, next.getIntExtra("categoryIndex", -1));
        assertTrue(splash.isFinishing());

        push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("google.sent_time", 1L)
                .putExtra("customType", "activity")
                .putExtra("activity", "SettingActivity")
                .putExtra("url", "https://example.com/news");
        splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The url extra is passed through unchanged, and uCustomType is expected to be 3.
        assertEquals(3, next.getIntExtra("uCustomType", -1));
        assertEquals("https://example.com/news", next.getStringExtra("url"));
        assertNull(shadowOf(splash).getNextStartedActivity()); // opened once
    }
}
