package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import hl.productor.fxlib.FxConfig;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the home screen host: the desktop shortcut, back twice to exit, the login-reward Pro days. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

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
        Intent request = new Intent("android.intent.action.CREATE_SHORTCUT");
        CreateShortcutActivity activity = Robolectric.buildActivity(CreateShortcutActivity.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent start = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartPutsShortcutOnDesktop() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        boolean installed = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            installed |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(installed);
    }

    @Test
    public void firstBackOnlyWarnsThatTheNextOneExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(main.getString(R.string.app_exit_toast_tips), toast.getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void threeLoginDaysInARowOpenProForThirtyDays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, AppPrefs.getContinuousLoginRewardsDays(main, -1));
        assertFalse(VideoEditorApplication.isProVersion());

        AppPrefs.setContinuousLoginRewardsDays(main, 2);
        AppPrefs.setContinuousLoginRewardsBeginDate(main, daysAgo(1));
        main.checkLoginRewards(false);
        assertEquals(3, AppPrefs.getContinuousLoginRewardsDays(main, -1));
        assertTrue(VideoEditorApplication.isProVersion());

        AppPrefs.setContinuousLoginRewardsBeginDate(main, daysAgo(29));
        main.checkLoginRewards(false);
        assertTrue(VideoEditorApplication.isProVersion());

        AppPrefs.setContinuousLoginRewardsBeginDate(main, daysAgo(30));
        main.checkLoginRewards(false);
        assertFalse(VideoEditorApplication.isProVersion());
    }

    @Test
    public void missedLoginDayStartsCountingAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPrefs.setContinuousLoginRewardsDays(main, 2);
        AppPrefs.setContinuousLoginRewardsBeginDate(main, daysAgo(2));
        main.checkLoginRewards(false);
        assertEquals(1, AppPrefs.getContinuousLoginRewardsDays(main, -1));
        assertFalse(FxConfig.isLandscape);
    }
}
