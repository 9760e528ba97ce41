/*
 * Checks that the discover screen's web view takes its page from whatever base URL ConfigServer
 * holds when the activity starts. The test points that base at a loopback address, launches the
 * activity through Robolectric and compares the last URL the shadowed web view loaded with the
 * zone URL derived from it.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvomex.editor.slideshow.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.ConfigServer;

/** The web screens load their pages from the configured server. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Read when JUnit builds the test instance, before the test changes it, so restoreServer can
     * put the earlier base back.
     */
    private final String server = ConfigServer.getBaseUrl();

    @After
    public void restoreServer() {
        // setBaseUrl is a static call, so without this the loopback base would stay in place for
        // later tests in the same JVM.
        ConfigServer.setBaseUrl(server);
    }

    @Test
    public void discoverLoadsItsHomePageFromTheConfiguredServer() {
        ConfigServer.setBaseUrl("http://127.0.0.1:8089/");
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        WebView page = discover.findViewById(R.id.webview_discover);
        assertEquals(ConfigServer.getVSZoneUrl() + "/content/discover.html?v=2", shadowOf(page).getLastLoadedUrl());
        // An index of 0 means the zone URL starts with the configured host and port, so the page
        // URL checked above follows from the base set in this test.
        assertEquals(0, ConfigServer.getVSZoneUrl().indexOf("http://127.0.0.1:8089"));
    }
}
