/*
 * Checks ShareHelper.shareVideo with and without the Meipai package. Without it, the callback's
 * tip counter goes up and no activity starts. Once the package is installed at versionCode 6000,
 * the call starts an ACTION_SEND intent aimed at that package, with the file's URI as the stream,
 * and no further tip is shown. An empty temporary file stands in as the exported video.
 */
package com.jalvomex.editor.slideshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sendsTheVideoToTheAppOrShowsTheTipWithoutIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = tmp.newFile("export.mp4");
        // A one-element array lets the anonymous callback increment the counter.
        final int[] tips = {0};
        ShareHelper.MeipaiCallback callback = new ShareHelper.MeipaiCallback() {
            @Override
            public void onShowTip() {
                tips[0]++;
            }
        };

        assertFalse(ShareHelper.isMeipaiInstalled(activity));
        ShareHelper.shareVideo(activity, callback, video.getAbsolutePath());
        assertEquals(1, tips[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo meipai = new PackageInfo();
        meipai.packageName = ShareHelper.MEIPAI_PACKAGE;
        meipai.versionCode = 6000;
        // Installs the package through the shadow package manager. Its versionCode of 6000 is one
        // that isMeipaiVersionSupported accepts.
        shadowOf(activity.getPackageManager()).installPackage(meipai);
        assertTrue(ShareHelper.isMeipaiVersionSupported(activity));
        ShareHelper.shareVideo(activity, callback, video.getAbsolutePath());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareHelper.MEIPAI_PACKAGE, sent.getPackage());
        // The stream is a plain file URI built from the path.
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The count is still 1, so the successful share did not show the tip again.
        assertEquals(1, tips[0]);
    }
}
