package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xvideostudio.videoeditor.activity.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The tools jobs through the Tools engine: trim/compress/mp3 via the share screen's export, and reverse. */
@RunWith(RobolectricTestRunner.class)
public class ToolsExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mp3JobGoesToTheShareScreenWhichWritesTheOutput() throws Exception {
        File in = tmp.newFile("clip.mp4");
        Files.write(in.toPath(), new byte[]{7, 8, 9});
        String out = new File(tmp.getRoot(), "clip.mp3").getPath();
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(in.getPath());
        Activity trim = Robolectric.buildActivity(Activity.class).setup().get();

        Tools.a(trim, 0, inputs, out, "", 1000, 2000, 0, 0, 1000, "mp3");
        Intent started = shadowOf(trim).getNextStartedActivity();
        assertEquals("com.jalvomex.editor.slideshow.activity.ShareActivity", started.getComponent().getClassName());
        Bundle b = started.getBundleExtra("trim_bundle");

        // What ShareActivity does with the bundle (exportTrimBundle / shareToTarget).
        Activity share = Robolectric.buildActivity(Activity.class).setup().get();
        Tools exporter = new Tools(share, 1, null, Tools.createTrimEditData(share, b.getInt("editType"),
                b.getStringArrayList("inputPathList"), b.getString("outputPath"), b.getString("outputPath2"),
                b.getInt("startTime"), b.getInt("endTime"), b.getInt("compressWidth"), b.getInt("compressHeight"), 0), "mp3");
        assertTrue(exporter.success);
        exporter.startExport(share);
        final List<String> done = new ArrayList<String>();
        exporter.setExportListener((path, db) -> done.add(path));
        waitFor(() -> !done.isEmpty());
        assertEquals(List.of(out), done);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void reverseReportsProgressAndTheCompleteFile() throws Exception {
        File in = tmp.newFile("clip.mp4");
        Files.write(in.toPath(), new byte[]{1, 2, 3, 4});
        final String out = new File(tmp.getRoot(), "reversed.mp4").getPath();
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(in.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tools.reverseVideo(activity, handler, inputs, out, 0, 0, 1, 640, 360, tmp.getRoot().getPath(), true);
        waitFor(() -> !messages.isEmpty() && Boolean.TRUE.equals(messages.get(messages.size() - 1).obj));
        Message last = messages.get(messages.size() - 1);
        assertEquals(5, last.what);
        assertEquals(100, last.arg1);
        assertTrue(Tools.transcodeIdle);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void aTrimWithoutInputsIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tools exporter = new Tools(activity, 1, null, Tools.createTrimEditData(activity, 0, new ArrayList<String>(),
                "/x.mp4", "", 0, 0, 0, 0, 0), "trim");
        assertFalse(exporter.success);
    }
}
