/*
 * Stand-in for VideoProvider, the bundled renderer's native software video decoder (not rebuilt here).
 * It reads the file's size, rotation and frame rate with Android's MediaMetadataRetriever and hands out
 * frames from the trim start to the trim end as decoded pictures (MediaMetadataRetriever.getFrameAtTime)
 * written into the caller's buffer as RGB24 (format 1) or RGB565.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

public class VideoProvider {
    private static double fps = 25.0;
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private int width = 0;
    private int height = 0;
    private int rotation = 0;
    private float startTime = 0f;
    private float endTime = 0f;
    private float frameTime = 0f;
    private boolean loaded = false;

    public static double getFPS() {
        return fps;
    }

    public void loadFromFile(String path) {
        loaded = false;
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            endTime = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            int frameRate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
            fps = frameRate > 0 ? frameRate : 25.0;
            startTime = 0f;
            frameTime = 0f;
            loaded = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Trim start in seconds of the file. */
    public void SetStartTime(float seconds) {
        startTime = seconds;
        frameTime = seconds;
    }

    /** Trim end in seconds of the file (0 keeps the file's end). */
    public void SetEndTime(float seconds) {
        if (seconds > 0) {
            endTime = seconds;
        }
    }

    public void AbortEncoding() {
        loaded = false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoRotation() {
        return rotation;
    }

    /**
     * Writes the next frame into buffer (format 1 = RGB24, otherwise RGB565). Returns {1, its time in
     * ms (at least 1)} for a frame, {0, -1} at the end of the trimmed range or when no frame was read.
     */
    public int[] nextFrame(ByteBuffer buffer, int format) {
        int[] end = new int[]{0, -1};
        if (!loaded || frameTime >= endTime) {
            return end;
        }
        float time = frameTime;
        Bitmap frame = retriever.getFrameAtTime((long) (time * 1000000L), MediaMetadataRetriever.OPTION_CLOSEST);
        frameTime += (float) (1.0 / fps);
        if (frame == null || buffer == null) {
            return end;
        }
        buffer.position(0);
        int w = Math.min(width, frame.getWidth());
        int h = Math.min(height, frame.getHeight());
        int[] row = new int[w];
        for (int y = 0; y < h && buffer.remaining() >= w * 3; y++) {
            frame.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                if (format == 1) {
                    buffer.put((byte) r).put((byte) g).put((byte) b);
                } else {
                    int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    buffer.put((byte) (v & 0xff)).put((byte) (v >> 8));
                }
            }
        }
        buffer.position(0);
        frame.recycle();
        return new int[]{1, Math.max(1, (int) (time * 1000))};
    }
}
