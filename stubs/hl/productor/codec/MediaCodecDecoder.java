/*
 * Stand-in for MediaCodecDecoder, the bundled renderer's hardware video decoder into a SurfaceTexture
 * (not rebuilt here). It reads the file's size and rotation with MediaMetadataRetriever and steps through
 * the trimmed range one frame (25 fps) per decodeNextFrame; getSampleTime gives the frame's time in
 * microseconds, -1 after the end. No pixels reach the texture.
 */
package hl.productor.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;

import hl.productor.fxlib.BlendFilter;

public class MediaCodecDecoder {
    private static final long FRAME_US = 40000;

    public int rotation = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /** Size of the decoded frame (the video size turned by its rotation). */
    public int frameWidth = 0;
    public int frameHeight = 0;

    private long startUs = 0;
    private long endUs = 0;
    private long sampleUs = -1;
    private long nextUs = 0;
    private boolean finished = false;
    private boolean frameAvailable = false;
    private Object outputTarget = null;
    private SurfaceTexture surfaceTexture = null;
    private BlendFilter textureRenderer = null;

    public void setOutputTarget(Object target) {
        outputTarget = target;
    }

    public void loadVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            endUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        boolean turned = rotation == 90 || rotation == -90 || rotation == 270;
        frameWidth = turned ? videoHeight : videoWidth;
        frameHeight = turned ? videoWidth : videoHeight;
        nextUs = startUs;
        finished = false;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setStartTime(long us) {
        startUs = us;
        nextUs = us;
    }

    public void setEndTime(long us) {
        endUs = us;
    }

    public void decodeNextFrame() {
        if (!finished && nextUs >= endUs) {
            finished = true;
        }
        sampleUs = finished ? -1 : nextUs;
        nextUs += FRAME_US;
        frameAvailable = true;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public long getSampleTime() {
        return sampleUs;
    }

    public void releaseFrame() {
        frameAvailable = false;
    }

    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            surfaceTexture = new SurfaceTexture(ids[0]);
            textureRenderer = new BlendFilter(ids[0]);
        }
        return surfaceTexture;
    }

    public BlendFilter getTextureRenderer() {
        getSurfaceTexture();
        return textureRenderer;
    }

    public void stop() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
        frameAvailable = false;
        sampleUs = -1;
    }
}
