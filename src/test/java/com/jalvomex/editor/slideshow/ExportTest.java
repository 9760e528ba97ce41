package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.VideoPlayer;

/**
 * Exporting a project as FullScreenExportActivity does: prepare(true, 0) reports 52, the screen runs
 * startExport on a worker thread, progress (22) runs to completion (24), or a cancel ends it (23).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Recorder extends Handler {
        final List<String> events = new ArrayList<String>();
        VideoPlayer player;

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22) {
                events.add("22:" + msg.getData().getInt("state") + ":" + msg.getData().getInt("progress"));
            } else {
                events.add("" + msg.what);
            }
            if (msg.what == 52) {
                final VideoPlayer p = player;
                Thread t = new Thread(() -> p.startExport(1, 640, 360));
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    File file(String name, byte[] content) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    @Test
    public void exportWritesTheClipsToAnMp4WithProgressToCompletion() throws Exception {
        File a = file("a.jpg", new byte[]{1, 2, 3});
        File b = file("b.mp4", new byte[]{4, 5});
        File c = file("c.jpg", new byte[]{6});
        MediaDatabase db = EditorControllerTest.project(a.getPath(), b.getPath(), c.getPath());
        Recorder recorder = new Recorder();
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), recorder);
        recorder.player = player;
        player.setExportName("trip");
        player.setOutputEnabled(true);
        EditorController controller = new EditorController(RuntimeEnvironment.getApplication(), player, recorder);
        controller.setExportSize(640, 360);
        controller.setMediaDatabase(db);
        controller.prepare(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("52", recorder.events.get(0));
        assertEquals("24", recorder.events.get(recorder.events.size() - 1));
        assertTrue(recorder.events.contains("22:0:100"));
        assertTrue(recorder.events.contains("22:1:100"));
        assertTrue(recorder.events.indexOf("22:0:100") < recorder.events.indexOf("22:1:100"));
        File out = new File(AppState.exportingPath);
        assertTrue(out.getName().endsWith(".mp4"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Files.readAllBytes(out.toPath()));
        assertFalse(VideoPlayer.exportRunning);
    }

    @Test
    public void cancelDuringEncodingEndsWithoutAFile() throws Exception {
        File a = file("a.jpg", new byte[]{1, 2, 3});
        File b = new File(tmp.getRoot(), "b.mp4");
        // The second clip is a pipe: the encoder waits on it until the test has cancelled.
        assertEquals(0, new ProcessBuilder("mkfifo", b.getPath()).start().waitFor());
        File c = file("c.jpg", new byte[]{6});
        List<Integer> ends = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 23 || msg.what == 24) {
                    ends.add(msg.what);
                }
            }
        };
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), handler);
        EditorController controller = new EditorController(RuntimeEnvironment.getApplication(), player, handler);
        controller.setMediaDatabase(EditorControllerTest.project(a.getPath(), b.getPath(), c.getPath()));
        String outPath = new File(tmp.getRoot(), "out.mp4").getPath();
        Thread export = new Thread(() -> player.exportTo(outPath, 1, 640, 360));
        export.start();
        for (int i = 0; i < 2000 && (!new File(outPath + ".video").exists() || VideoEncoder.isAborted()); i++) {
            Thread.sleep(5);
        }
        VideoEncoder.AbortEncode();
        try (FileOutputStream pipe = new FileOutputStream(b)) {
            pipe.write(new byte[]{4, 5});
        }
        export.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(23), ends);
        assertFalse(new File(outPath).exists());
        assertFalse(new File(outPath + ".video").exists());
    }
}
