/*
 * Checks the install rewards. When the awaited advertised app is installed, the package-added
 * receiver removes the watermark and turns off the intro and outro, but not for a user whose ads
 * are already removed. A Baidu ad-install broadcast unlocks pro materials only after a click on a
 * loaded ad. setUp resets the static flags in FxConfig and VideoEditorApplication, because the
 * receivers change them and static state outlives a single test.
 */
package com.jalvomex.editor.slideshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiDuAdMaterialDialog;

import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallRewardReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FxConfig.showIntro = true;
        FxConfig.showOutro = true;
        VideoEditorApplication.adMode = "";
        VideoEditorApplication.adsRemoved = false;
    }

    /** The system's package-added broadcast, handed to the receivers that the manifest registers for it. */
    private void installed(String packageName) {
        // The package name travels in a package: URI, which the receiver matches against the
        // awaited name. Exactly one manifest receiver must match, so a missing or duplicate
        // registration fails here. Receivers are called directly, so no looper idling is needed
        // afterwards.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertEquals(1, receivers.size());
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(app, intent);
        }
    }

    private List<String> broadcastActions() {
        // Collects the action of every broadcast the application has sent so far, in the order
        // they were sent.
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void installingThePowerAdAppRemovesTheWatermarkOnlyForThatApp() {
        // Stores the package whose install is awaited, together with the name of the ad source.
        UserInfoPrefs.setPowerInstall(app, "com.example.advertised", "batmobi");

        // Installing a package other than the awaited one leaves the watermark and the intro
        // untouched.
        installed("com.example.other");
        assertFalse(UserInfoPrefs.isMarkRemove(app));
        assertTrue(FxConfig.showIntro);

        installed("com.example.advertised");
        assertTrue(UserInfoPrefs.isMarkRemove(app));
        assertTrue(UserInfoPrefs.isAdInstallValid(app));
        assertFalse(FxConfig.showIntro);
        assertFalse(FxConfig.showOutro);
        // the reward is given once: the awaited install is cleared
        assertEquals("", UserInfoPrefs.getPowerInstallName(app));
    }

    @Test
    public void powerAdInstallGivesNothingToAUserWhoBoughtTheAdsAway() {
        // Marks the ads as already removed, so the matching install below must give nothing.
        VideoEditorApplication.adsRemoved = true;
        UserInfoPrefs.setPowerInstall(app, "com.example.advertised", "appsnt");

        installed("com.example.advertised");
        assertFalse(UserInfoPrefs.isMarkRemove(app));
        assertTrue(FxConfig.showIntro);
    }

    @Test
    public void baiduInstallUnlocksProMaterialsOnlyAfterAClickOnTheLoadedAd() {
        // The dialog is a singleton that the receiver also reads, so setting its loaded and
        // clicked flags here controls whether a reward is given.
        BaiDuAdMaterialDialog ad = BaiDuAdMaterialDialog.getInstance();
        ad.setIsLoaded(true);
        ad.isOnClicked = false;
        // sendBroadcast only queues delivery; the looper idle that follows runs the receiver
        // before the assertions.
        app.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserInfoPrefs.isMaterialLockAd(app));
        assertFalse(broadcastActions().contains("ad_install_material"));

        // With the click set, the same broadcast now unlocks the materials, sends
        // "ad_install_material", and clears isOnClicked, which the last assertion checks.
        ad.isOnClicked = true;
        app.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserInfoPrefs.isMaterialLockAd(app));
        assertTrue(broadcastActions().contains("ad_install_material"));
        assertFalse("one click gives one reward", ad.isOnClicked);
    }
}
