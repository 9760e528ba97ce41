/*
 * Runs VSCommunityRequest end to end against a local HTTP server that is started before each test
 * on a free port, with VSCommunityConfig.SERVE_URL pointed at it. The server decrypts the posted
 * body with triple-DES under the key KeyUtil derives, records the path and the JSON, and answers
 * with plain JSON that echoes the actionId. The test sends a user-page request, waits for the
 * callback, then checks the path, the fields sent, and the reply as parsed by
 * UserpageResonseParam.
 */
package com.jalvomex.editor.VsCommunity.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalvomex.editor.VsCommunity.entity.UserPageRequestParam;
import com.jalvomex.editor.VsCommunity.entity.UserpageResonseParam;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import security.crypto.des.util.KeyUtil;

@RunWith(RobolectricTestRunner.class)
public class VSCommunityRequestTest {

    private HttpServer server;
    /**
     * The server's handler thread writes these and the test thread reads them, so they are
     * AtomicReferences rather than plain fields.
     */
    private final AtomicReference<String> received = new AtomicReference<String>();
    private final AtomicReference<String> path = new AtomicReference<String>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when
        // SERVE_URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path.set(exchange.getRequestURI().getPath());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                int n;
                // Stops at -1 (or 0) from read, so the whole encrypted body is collected first.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            String reply;
            try {
                // the server side of the protocol: 3DES with the key both sides derive from the seed
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                // Mode 3 gives 24 hex characters, whose UTF-8 bytes are the 24 bytes DESedeKeySpec
                // reads.
                byte[] key = KeyUtil.buildKey("YOUR_KEY_SEED", 3, "UTF-8").getBytes("UTF-8");
                cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
                // doFinal removes the PKCS5 padding; a wrong key or a cut body throws here and
                // goes to the catch.
                String json = new String(cipher.doFinal(body.toByteArray()), StandardCharsets.UTF_8);
                received.set(json);
                JSONObject request = new JSONObject(json);
                // The reply is not encrypted; it echoes the request's actionId, which the test
                // later expects as the callback's action.
                reply = new JSONObject().put("actionId", request.getString("actionId")).put("retCode", "1")
                        .put("retMsg", "ok").put("nickname", "Ana").put("visitCount", 12).put("email", "ana@example.org")
                        .put("brief", "").put("fansCount", "4").put("gender", 1).put("iconName", "")
                        .put("focusCount", 2).put("userFormName", "app").toString();
            } catch (Exception e) {
                // Any failure still answers with status 200; received stays unset when decryption
                // itself failed.
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front as the byte count, so exactly these bytes must be
            // written before the stream closes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // SERVE_URL is static, so each test rewrites it to this server's port; the path the server
        // sees therefore starts with /vs.
        VSCommunityConfig.SERVE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/vs";
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    @Test
    public void postsTheEncryptedRequestAndHandsOnTheParsedReply() throws Exception {
        // putParam takes an Activity, so one is built through its full lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] answer = new String[3];
        UserPageRequestParam param = new UserPageRequestParam();
        param.setActionId("/user/userPage.htm");
        param.setVisitUserId(3);
        param.setVisitedUserId(9);
        VSCommunityRequest request = VSCommunityRequest.getInstance();
        request.putParam(param, activity, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String action, int retCode, String response) {
                answer[0] = action;
                answer[1] = String.valueOf(retCode);
                answer[2] = response;
            }
        });
        // The loop below idles the main looper so that a callback posted there can run.
        request.sendRequest(null);

        // Waits up to 10 s, polling every 20 ms; without an answer, answer[0] stays null and the
        // assertions below fail.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server saw SERVE_URL's /vs followed by the actionId.
        assertEquals("/vs/user/userPage.htm", path.get());
        JSONObject sent = new JSONObject(received.get());
        // Both user ids were set on the param, but only visitedUserId is checked in the decrypted
        // JSON.
        assertEquals(9, sent.getInt("visitedUserId"));
        assertNotNull("each request carries a fresh id", sent.getString("requestId"));
        assertEquals("/user/userPage.htm", answer[0]);
        assertEquals("1", answer[1]);
        UserpageResonseParam page = UserpageResonseParam.getUserPage(answer[2], true);
        assertEquals("Ana", page.getNickName());
        assertTrue(page.getVisitCount() == 12);
    }
}
