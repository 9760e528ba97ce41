/*
 * Checks two entry screens under Robolectric. The first is the shortcut activity that answers a
 * launcher's create-shortcut request. The second is the slideshow tool screen whose download
 * button starts an app-listing intent. Before each test, external storage is reported as mounted
 * and both storage permissions are granted to the application.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import hl.productor.fxlib.FxConfig;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The desktop shortcut that the launcher asks for, and the slideshow tool screen that home opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * JUnit runs this before every test, so each activity built below sees mounted storage and
     * granted read and write permissions.
     */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void launcherAsksForShortcutAndGetsOneToTheSplash() {
        // This is the standard action a launcher sends when it asks an app for a shortcut.
        Intent request = new Intent("android.intent.action.CREATE_SHORTCUT");
        CreateShortcutActivity activity = Robolectric.buildActivity(CreateShortcutActivity.class, request).setup().get();
        // The shadow records what setResult stored, so the test can read it without a calling
        // activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // EXTRA_SHORTCUT_INTENT holds the intent that the shortcut will fire when tapped; its
        // component must be the splash screen.
        Intent start = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // Answering the request must also finish the activity, as a launcher expects.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slideshowToolDownloadOpensTheSlideshowAppsListing() {
        // home opens this screen when the slideshow app isn't installed; the phone has the store app
        Locale.setDefault(Locale.US);
        // A bare PackageInfo with only a package name is enough for the shadow package manager to
        // report the package as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // Registering an activity under that package lets intents aimed at its component resolve
        // in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        HomeToolsSlideshowActivity activity = Robolectric.buildActivity(HomeToolsSlideshowActivity.class).setup().get();
        activity.findViewById(R.id.tv_home_slideshow_download).performClick();
        // getNextStartedActivity pops the intent the click started; if the click started nothing
        // it returns null and the next line throws.
        Intent listing = shadowOf(activity).getNextStartedActivity();
        // The listing is identified by the "id" query parameter of the intent's data URI.
        assertEquals("com.jalvomex.editor.tapslide", listing.getData().getQueryParameter("id"));
    }
}
