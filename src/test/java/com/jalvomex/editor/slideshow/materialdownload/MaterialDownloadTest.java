/*
 * Tests material downloads against a MaterialServer started on a temporary port, with
 * ConfigServer's base URL pointed at it. A queued task starts FileDownloaderService through the
 * application context. runQueuedDownload takes that intent, runs the service through Robolectric,
 * and idles the main looper until the listener it installs on the application hears onFinish. The
 * tests cover a fresh download and unzip, a resume from a partial file, a finished file that is
 * only unzipped, and the state map built by comparing local records with server versions.
 */
package com.jalvomex.editor.slideshow.materialdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import materialserver.MaterialServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.ConfigServer;

/** Material downloads from the local store server: queue, fetch, resume, unzip and the states shown. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MaterialServer server;
    private VideoEditorApplication app;

    @Before
    public void startServer() throws Exception {
        server = new MaterialServer(MaterialServer.defaultDataDir()).start(0);
        ConfigServer.setBaseUrl(server.baseUrl());
        app = VideoEditorApplication.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
        // The base URL is set to DEFAULT_BASE_URL rather than to the value held before
        // startServer.
        ConfigServer.setBaseUrl(ConfigServer.DEFAULT_BASE_URL);
    }

    /** The task the sticker list queues for material 501 (as MaterialListViewAdapter builds it). */
    private SiteInfoBean stickerTask(File dir) {
        // Built from ConfigServer's material URL, so the task goes to the local server for
        // material 501 with version codes 0 and 1.
        String url = ConfigServer.getMaterialUrl(false) + "downMaterialItem" + "&osType=1&materialId=501&verCode=0&newVerCode=1";
        return new SiteInfoBean(0, "", url, dir.getPath(), "501", 0, "Smiles", "", "501", 0, 1, 0, 1,
                0.0, "", "", "", 1, "", 0, "[]", 0, 0, "", "", 1, null, null, null, "");
    }

    /**
     * Runs the service that the queued task started, as the system would, and waits until the
     * screen's listener hears that the download finished.
     */
    private void runQueuedDownload() throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        // Replaces the application's listener for this run. Only onFinish matters here, and it
        // opens the latch.
        app.downloadListener = new MaterialDownloadListener() {
            @Override
            public void onStart2(Object param) {
            }

            @Override
            public void onFinish(Object param) {
                finished.countDown();
            }

            @Override
            public void onError2(Exception e, String info, Object param) {
            }
        };
        // Robolectric records a started service instead of running it, so the test takes the
        // intent from the shadow application and runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloaderService.class.getName(), started.getComponent().getClassName());
        // Creates the service, then delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
        // Up to 500 waits of 20 ms each, about 10 s in all. Each pass idles the main looper so
        // callbacks posted there, including onFinish, can run.
        for (int i = 0; i < 500 && finished.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            finished.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("download finished", 0, finished.getCount());
    }

    @Test
    public void downloadsAndUnpacksAMaterial() throws Exception {
        File dir = tmp.newFolder();
        SiteInfoBean bean = stickerTask(dir);
        assertEquals("0", MaterialDownloader.addDownloadTask(bean, app)[1]);
        runQueuedDownload();

        // State 3 is also the value the application's state map holds for "501" once the unzip is
        // done.
        assertEquals(3, bean.state);
        // The archive is unpacked into a folder named after the material id plus "material".
        assertTrue(new File(dir, "501material/sticker1_1.png").isFile());
        assertTrue(new File(dir, "501material/sticker1_2.png").isFile());
        assertEquals(Integer.valueOf(3), app.getMaterialStateMap().get("501"));
    }

    @Test
    public void resumesAPartialDownload() throws Exception {
        File dir = tmp.newFolder();
        // Leaves the first 300 bytes of the zip on disk, next to a size record of the full length.
        byte[] zip = leftByEarlierRun(dir, 300);
        SiteInfoBean bean = stickerTask(dir);
        bean.state = 6;
        MaterialDownloader.resumeDownloadTask(bean, app);
        runQueuedDownload();

        assertEquals(3, bean.state);
        assertTrue(new File(dir, "501material/sticker1_2.png").isFile());
        // 300 bytes were on disk, but the request starts at 290, so the resume begins 10 bytes
        // before the end of the saved part. The end value in the header is the full zip length.
        assertTrue("asked only for the rest", server.ranges.contains("bytes=290-" + zip.length));
    }

    @Test
    public void unpacksAFinishedDownloadWithoutFetchingItAgain() throws Exception {
        File dir = tmp.newFolder();
        // Integer.MAX_VALUE makes Math.min pick zip.length, so the whole archive is already on
        // disk.
        byte[] zip = leftByEarlierRun(dir, Integer.MAX_VALUE);
        SiteInfoBean bean = stickerTask(dir);
        bean.state = 6;
        MaterialDownloader.resumeDownloadTask(bean, app);
        runQueuedDownload();

        assertEquals(3, bean.state);
        assertTrue(new File(dir, "501material/sticker1_1.png").isFile());
        // The saved file already matches its size record, so the service unzips it without any
        // ranged request.
        assertTrue("nothing fetched", server.ranges.isEmpty());
    }

    /** The zip's first bytes (all of it when count is larger) and its size record, as a run leaves them. */
    private byte[] leftByEarlierRun(File dir, int count) throws Exception {
        // A plain read with no Range header adds nothing to server.ranges, as the empty check at
        // 733 shows.
        byte[] zip = read(new URL(server.baseUrl() + "/materialdown/api?action=downMaterialItem&materialId=501"));
        // The partial file is named by the material id alone, and the size record sits beside it
        // as a 4-byte big-endian int written by DataOutputStream.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "501"))) {
            out.write(Arrays.copyOf(zip, Math.min(count, zip.length)));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "501.size")))) {
            out.writeInt(zip.length);
        }
        return zip;
    }

    @Test
    public void marksDownloadedMaterialsAndNewerVersionsOnTheServer() {
        // An empty update runs first. siteInfoMap can still be null afterwards, so it is created
        // below when needed.
        MaterialDownloadUtils.updateMaterialStates(app, new ArrayList<Material>());
        if (app.siteInfoMap == null) {
            app.siteInfoMap = new Hashtable<String, SiteInfoBean>();
        }
        // Local records: 101 at state 3 with version 1, 102 at state 3 with version 2, and 201 at
        // state 6 with version 1. The server lists 101 and 102 at version 2, and 201 and 301 at
        // version 1.
        app.siteInfoMap.put("101", record("101", 3, 1));
        app.siteInfoMap.put("102", record("102", 3, 2));
        app.siteInfoMap.put("201", record("201", 6, 1));
        MaterialDownloadUtils.updateMaterialStates(app, Arrays.asList(material(101, 2), material(102, 2),
                material(201, 1), material(301, 1)));

        Map<String, Integer> states = app.getMaterialStateMap();
        // The local version of 101 is 1 and the server's is 2, so 101 gets 4.
        assertEquals("a newer version is on the server", Integer.valueOf(4), states.get("101"));
        // 102 has the same version locally and on the server, so it keeps 3.
        assertEquals(Integer.valueOf(3), states.get("102"));
        assertEquals("a failed download", Integer.valueOf(5), states.get("201"));
        // 301 has no local record, so it gets no entry at all.
        assertNull("never downloaded", states.get("301"));
    }

    private static SiteInfoBean record(String id, int state, int verCode) {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = id;
        bean.state = state;
        bean.materialVerCode = verCode;
        return bean;
    }

    private static Material material(int id, int verCode) {
        Material m = new Material();
        m.setId(id);
        m.setVer_code(verCode);
        return m;
    }

    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream. Each chunk is copied with its
            // real length n.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
