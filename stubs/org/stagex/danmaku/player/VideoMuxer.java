/*
 * Stand-in for VideoMuxer of the library org.stagex.danmaku, the native FFmpeg muxer that joins the
 * encoded video with the project's audio (not rebuilt here). The export stand-in (VideoPlayer) runs its
 * mux stage through mux(), which copies the encoded file to the output and can be aborted from any
 * thread, as the screens' cancel buttons do.
 */
package org.stagex.danmaku.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoMuxer {
    public interface ProgressListener {
        void onProgress(int percent);
    }

    private static volatile boolean abortRequested = false;

    public static void nativeAbortTranscodingRunningInfo() {
        abortRequested = true;
    }

    /**
     * Copies the encoded video to outPath, reporting 0..100. Returns false (and removes the partial
     * output) when aborted or when the copy fails.
     */
    public static boolean mux(String encodedPath, String outPath, ProgressListener listener) {
        abortRequested = false;
        File in = new File(encodedPath);
        long total = Math.max(1, in.length());
        long done = 0;
        byte[] buf = new byte[64 * 1024];
        boolean ok = false;
        try (FileInputStream fis = new FileInputStream(in); FileOutputStream fos = new FileOutputStream(outPath)) {
            int n;
            int lastPercent = -1;
            while ((n = fis.read(buf)) > 0) {
                if (abortRequested) {
                    break;
                }
                fos.write(buf, 0, n);
                done += n;
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent && listener != null) {
                    listener.onProgress(percent);
                }
                lastPercent = percent;
            }
            ok = !abortRequested;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!ok) {
            new File(outPath).delete();
        } else if (listener != null && done == 0) {
            listener.onProgress(100);
        }
        abortRequested = false;
        return ok;
    }
}
