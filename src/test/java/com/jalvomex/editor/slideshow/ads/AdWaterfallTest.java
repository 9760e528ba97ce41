/*
 * Tests the ad waterfall of the material list against a JDK HttpServer on a loopback port that
 * answers the shuffle-config request with fixed channel lists. start points
 * VSCommunityConfig.SERVE_URL at that server and resets the handle's index, and stop shuts the
 * server down. The first test runs the app's ad start-up, then idles the main looper until the
 * list's second network has its unit id, and checks the order, the final index and the failure
 * flag. The other tests check the default unit ids of three share, studio and store holders, and
 * the rules setAdChannel and initAd apply to a channel list.
 */
package com.jalvomex.editor.slideshow.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvomex.editor.VsCommunity.Api.VSCommunityConfig;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

    private HttpServer server;
    /**
     * The first test reads this after the app's own start-up has filled it, so it is the instance
     * that code uses, and its index and list carry over between tests.
     */
    private final MaterialStoreListAdHandle handle = MaterialStoreListAdHandle.getInstance();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress for
        // SERVE_URL. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vs/shuffleClient/getShuffleInfo.htm", exchange -> {
            String reply;
            try {
                reply = new JSONObject().put("actionId", "/shuffleClient/getShuffleInfo.htm").put("retCode", "1")
                        .put("incentivechannellist", channels("FACEBOOK", "fb-incentive"))
                        .put("exitappchannellist", channels("BATMOBI", "bm-exit"))
                        .put("materialchannellist", channels("BATMOBI", "bm-store"))
                        // the material lists: Audience Network first, then BatMobi (the app's own
                        // default puts Baidu first)
                        .put("materiallistchannellist", channels("FACEBOOK", "fb-list", "BATMOBI", "bm-list"))
                        .put("stickerselectchannellist", channels("BATMOBI", "bm-sticker"))
                        .put("mystudiochannellist", channels("BATMOBI", "bm-studio"))
                        .put("sharechannellist", channels("BATMOBI", "bm-share"))
                        .put("materialpro_status", "1")
                        .put("app_featured_status", "1").toString();
            } catch (Exception e) {
                // JSONObject.put declares a checked exception, so the reply is built inside a try.
                // On failure an empty body is still sent with status 200.
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The exact body length gives a fixed-length response. Closing the body stream through
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // The handle is shared, so an index left at the end of one test would otherwise start the
        // next test part-way down the list.
        handle.setAdListIndex(0);
        // This is set after server.start so the chosen port is known.
        VSCommunityConfig.SERVE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/vs";
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Takes alternating name and id strings. For example, the arguments "A", "x", "B", "y" give
     * [{name:A, ad_id:x}, {name:B, ad_id:y}]. An odd count would index past the end and throw.
     */
    private static JSONArray channels(String... nameAndId) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < nameAndId.length; i += 2) {
            list.put(new JSONObject().put("name", nameAndId[i]).put("ad_id", nameAndId[i + 1]));
        }
        return list;
    }

    private static AdItem item(String name, String id) {
        AdItem item = new AdItem();
        item.setName(name);
        item.setAd_id(id);
        return item;
    }

    /**
     * Turns items into name:id strings so whole lists compare with equals. An item with an empty
     * id gives a trailing colon, as in the default entries below.
     */
    private static List<String> describe(List<AdItem> channel) {
        List<String> out = new ArrayList<String>();
        for (AdItem item : channel) {
            out.add(item.getName() + ":" + item.getAd_id());
        }
        return out;
    }

    @Test
    public void shuffleConfigOrdersTheNetworksAndEachFailureStepsToTheNextUntilNoAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The handler is tied to the main looper, so the callbacks posted to it run only when the
        // test idles that looper.
        AdsInitUtil.initAllAds(context, new Handler(Looper.getMainLooper()));

        // Polls for up to 10 s because the config request is answered asynchronously. Each pass
        // idles the main looper so posted callbacks move the waterfall on. The loop stops once the
        // second network has been given its unit.
        long end = System.currentTimeMillis() + 10000;
        while (!"bm-list".equals(BatMobiAdMaterialList.getInstance().mBatMobiID)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs the callbacks posted after the id was set, such as the second
        // network's own failure.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("FACEBOOK:fb-list", "BATMOBI:bm-list"), describe(handle.getAdChannel()));
        // Audience Network was asked first with its unit; its "no fill" handed on to BatMobi,
        // whose "no fill" ended the list with no ad.
        assertEquals("fb-list", FaceBookNativeAdForMaterialList.getInstace().mPlacementId);
        assertEquals("bm-list", BatMobiAdMaterialList.getInstance().mBatMobiID);
        // The index is 2, which equals the size of the two-entry list: both entries were tried and
        // the index moved past the end.
        assertEquals(2, handle.getAdListIndex());
        assertFalse(handle.isAdSuccess());
    }

    @Test
    public void batMobiDefaultIdsFollowTheBuild() {
        // the manifest's channel is GOOGLEPLAY: the default build, whose units are the normal ones
        Context context = RuntimeEnvironment.getApplication();
        // The id is cleared first, so the check below can only pass if initAds, given an empty id,
        // picks the build's default unit.
        BatMobiForShare.getInstance().mBatMobiID = "";
        BatMobiForShare.getInstance().initAds(context, "");
        assertEquals(BatMobiForShare.ID_NORMAL, BatMobiForShare.getInstance().mBatMobiID);
        BatMobiMyStudio.getInstance().mBatMobiID = "";
        BatMobiMyStudio.getInstance().initAds(context, "");
        assertEquals(BatMobiMyStudio.ID_NORMAL, BatMobiMyStudio.getInstance().mBatMobiID);
        BatMobiMaterialStore.getInstance().mBatMobiID = "";
        BatMobiMaterialStore.getInstance().initAds(context, "");
        assertEquals(BatMobiMaterialStore.ID_NORMAL, BatMobiMaterialStore.getInstance().mBatMobiID);
    }

    @Test
    public void channelListRules() {
        // a network repeated in second place moves to the end
        handle.setAdChannel(new ArrayList<AdItem>(Arrays.asList(
                item("FACEBOOK", "a"), item("FACEBOOK", "b"), item("BATMOBI", "c"))));
        // Worked example: three entries go in and three come out. The second entry's network
        // matched the first entry's, so it was dropped and a copy was added at the end. That copy
        // carries the first entry's id "a", not "b".
        assertEquals(Arrays.asList("FACEBOOK:a", "BATMOBI:c", "FACEBOOK:a"), describe(handle.getAdChannel()));

        // a config with one network is followed by the app's default order
        handle.setAdChannel(new ArrayList<AdItem>(Arrays.asList(item("BATMOBI", "x"))));
        // The entries that come from the default order have empty ids, which is why they end in a
        // bare colon.
        assertEquals(Arrays.asList("BATMOBI:x", "BAIDU:", "FACEBOOK:", "BATMOBI:"), describe(handle.getAdChannel()));

        // once every network was tried, initAd asks none again
        handle.setAdListIndex(handle.getAdChannel().size());
        // The index equals the list size, 4.
        handle.initAd();
        // The looper is still idle afterwards, so initAd posted no work to it.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // The index did not move.
        assertEquals(4, handle.getAdListIndex());
    }
}
