/*
 * Checks DeviceInfo against configurations that Robolectric qualifiers set per test. Language
 * comes either from the context's configuration or from the JVM default Locale. Screen sizes come
 * back in pixels, isTablet follows the screen size class, and a stored count goes up by one for
 * each exported video.
 */
package com.jalvomex.editor.slideshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        // Locale.setDefault changes JVM-wide state; restoring it keeps the pt-BR default from
        // leaking into later tests.
        Locale.setDefault(saved);
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-normal")
    public void languageAndSizeOfAPhone() {
        Context context = RuntimeEnvironment.getApplication();
        // The context variant follows the qualifier locale (zh-CN), while the no-argument calls
        // below follow the default Locale that was just set.
        assertEquals("zh-CN", DeviceInfo.getLanguage(context));
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt-BR", DeviceInfo.getLanguage());
        assertEquals("pt", DeviceInfo.getLanguageCode());
        assertEquals("BR", DeviceInfo.getCountry());

        DeviceInfo.initScreenSize(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Pixels are dp times density, rounded; for example, at density 1.5 a width of 360 dp
        // gives 540 px.
        assertEquals(Math.round(360 * density), DeviceInfo.getScreenWidth(context));
        assertEquals(Math.round(640 * density), DeviceInfo.getScreenHeight(context));
        assertFalse(DeviceInfo.isTablet(context));
    }

    @Test
    @Config(qualifiers = "en-rUS-w800dp-h1280dp-xlarge")
    public void aLargeScreenIsATablet() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DeviceInfo.isTablet(context));
        assertEquals("en-US", DeviceInfo.getLanguage(context));
    }

    @Test
    public void exportedVideosAreCounted() {
        Context context = RuntimeEnvironment.getApplication();
        // The count is read first rather than assumed to be 0, so the test holds whatever value is
        // already stored.
        int before = DeviceInfo.getVideoCount(context);
        DeviceInfo.updateVideoCount(context);
        DeviceInfo.updateVideoCount(context);
        assertEquals(before + 2, DeviceInfo.getVideoCount(context));
    }
}
