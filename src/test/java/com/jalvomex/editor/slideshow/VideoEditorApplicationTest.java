package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.DisplayMetrics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorApplicationTest {

    @Test
    public void manifestApplicationReportsScreenAndVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, VideoEditorApplication.getInstance());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, VideoEditorApplication.screenWidth);
        assertEquals(metrics.heightPixels, VideoEditorApplication.screenHeight);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                VideoEditorApplication.versionName);
        assertEquals("com.jalvomex.editor.slideshow", VideoEditorApplication.packageName);
    }
}
