/*
 * Stand-in for the bundled renderer's player view (hl.productor.player.VideoPlayer, also named
 * hl.productor.view.VideoPlayer and MyView): the native GL preview and the encoder/muxer behind the
 * export are not rebuilt here. It keeps the timeline's clock: while playing, the render time moves with
 * the (looper) clock and the caller's Handler hears what the screens wait for: 4 (obj, the length in
 * seconds as a Float) when the timeline is handed in and whenever its length changes, 3 (bundle cur_time /
 * total_time, seconds) on each frame, 0 when the end is reached. The export (startExport) writes the
 * output file from the timeline's source files (their bytes concatenated in clip order, then "muxed" by
 * VideoMuxer's copy), reporting 22 (bundle state 0 = encode / 1 = mux, progress 0..100), then 24, or 23
 * when VideoEncoder.AbortEncode / VideoMuxer's abort cancelled it. The output path is left in
 * AppState.exportingPath. The view draws a frame every 40 ms while it renders; the frame after
 * captureRequested / drawPictureRequested publishes bus channel 5 (the drawing screens open on it).
 */
package hl.productor.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Environment;
import android.view.SurfaceView;

import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.ExportManager;
import com.jalvomex.editor.slideshow.bus.MessageBus;

import org.stagex.danmaku.player.VideoMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.VideoEncoder;

public class VideoPlayer {
    /** Handler messages the screens handle. */
    public static final int MSG_PLAY_COMPLETED = 0;
    public static final int MSG_UPDATE_TIME = 3;
    public static final int MSG_TOTAL_TIME = 4;
    public static final int MSG_VIDEO_SEEK_COMPLETE = 27;
    public static final int MSG_EXPORT_INIT_FINISHED = 52;
    public static final int MSG_EXPORT_PROGRESS = 22;
    public static final int MSG_EXPORT_CANCELLED = 23;
    public static final int MSG_EXPORT_END = 24;

    /** Frame interval of the preview clock (25 fps), and the longest step one frame may take (as FxRenderer). */
    static final long FRAME_MS = 40;
    static final float MAX_STEP = 0.16f;

    /** Set while the view renders the export instead of the preview. */
    public static boolean outPutMode = false;
    /** Set while only the project's sound is being written (the audio pass of an export). */
    public static boolean outPutAudioMode = false;
    public static boolean exportRunning = false;
    /** Cleared to stop the encoder loop (the screens' cancel on the software path). */
    public static boolean encodeFrameIsNotEnded = false;
    /** Set while startExport runs; the share screens block a second export meanwhile. */
    public static boolean beginOutPut = false;
    public static boolean keepGLView = false;
    public static boolean skipEglStateSwitch = false;
    public static boolean renderPaused = false;
    public static boolean captureRequested = false;
    public static boolean drawPictureRequested = false;
    /** Scale of overlays when the output is larger than the preview (StickerEffect). */
    public static boolean scaleEnabled = false;
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    /** Output bookkeeping of the clip decoders (MediaPin). */
    public static Object outputTarget = null;
    public static boolean outputIsReset = false;
    public static float outputDurDelayAdjustVal = 0f;
    public static int outputClipCount = 0;
    public static float outputVideoTime = 0f;
    /** Export statistics: speed (seconds of video per second), time taken (ms), size. */
    public static float exportSpeedRate = 0f;
    public static long exportPassTime = 0;
    public static int exportOutWidth = 0;
    public static int exportOutHeight = 0;
    static int exportQuality = 1;
    static int exportModeSetting = 0;
    static boolean videoPlaying = false;
    /** The video file the preview has open; "" after resetVideoFilePath. */
    static String currentVideoFile = "";

    private final Context context;
    private final Handler handler;
    private final SurfaceView view;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private EditorController.Timeline timeline = null;
    private float renderTime = 0f;
    private float rangeStart = 0f;
    /** The length last reported (message 4), -1 before any timeline. */
    private float reportedTotal = -1f;
    private int playState = -1;
    private boolean playing = false;
    private boolean seeking = false;
    private boolean previewEnabled = true;
    private boolean outputEnabled = false;
    private boolean renderEnabled = true;
    private boolean audioMuted = false;
    private boolean recordingMode = false;
    private long lastTick = 0;
    private String exportName = null;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public VideoPlayer(Context context, Handler handler) {
        this(context, handler, false);
    }

    /** cameraMode: the view shows the camera preview (CameraActivity); the clock works the same. */
    public VideoPlayer(Context context, Handler handler, boolean cameraMode) {
        this.context = context;
        this.handler = handler;
        this.view = new SurfaceView(context);
        clock.postDelayed(tick, FRAME_MS);
    }

    public SurfaceView getView() {
        return view;
    }

    public SurfaceView getSurfaceView() {
        return view;
    }

    // ---- timeline and clock ----

    /** The controller hands in the timeline built from the project (again after each change to it). */
    public void setTimeline(EditorController.Timeline timeline) {
        this.timeline = timeline;
        if (renderTime > getTotalDuration()) {
            renderTime = getTotalDuration();
        }
        if (handler != null && getTotalDuration() != reportedTotal) {
            reportedTotal = getTotalDuration();
            handler.sendMessage(handler.obtainMessage(MSG_TOTAL_TIME, reportedTotal));
        }
    }

    public EditorController.Timeline getTimeline() {
        return timeline;
    }

    public float getTotalDuration() {
        return timeline == null ? 0f : timeline.getTotalDuration();
    }

    public float getRenderTime() {
        return renderTime;
    }

    /** Before the timeline is handed in, the time is kept as given; setTimeline then holds it to the total. */
    public void setRenderTime(float seconds) {
        renderTime = Math.max(0f, timeline == null ? seconds : Math.min(seconds, getTotalDuration()));
    }

    /**
     * Clips startClip (inclusive) to endClip (exclusive) are the ones being edited: play() after the end
     * starts again at startClip.
     */
    public void setClipRange(int startClip, int endClip) {
        if (timeline != null && startClip >= 0 && startClip < timeline.getClipList().size()) {
            rangeStart = timeline.getClipList().get(startClip).gVideoClipStartTime;
        } else {
            rangeStart = 0f;
        }
    }

    /** The clip the view stays on while it is being edited, -1 when it follows the timeline. */
    public void setPlayState(int clipIndex) {
        playState = clipIndex;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) {
            return;
        }
        if (renderTime >= getTotalDuration()) {
            renderTime = rangeStart;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, FRAME_MS);
    }

    public void pause() {
        playing = false;
        pauseVideo();
    }

    /** Back to the start, paused. */
    public void resetPlayback() {
        pause();
        renderTime = rangeStart;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /** Whether the view draws at all (off while it is being taken down or hidden). */
    public void setRendering(boolean enabled) {
        renderEnabled = enabled;
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, FRAME_MS);
    }

    /** Draws the current frame again after the project changed; the stand-in draws no pixels. */
    public void refreshFrame() {
    }

    /** Silences the project's sound in the preview (while a voice-over is recorded); applyNow is kept for the callers' form. */
    public void setAudioMuted(boolean muted, boolean applyNow) {
        audioMuted = muted;
    }

    /**
     * The voice-over screen passes false when a take starts and true when it ends: during the take the
     * clock runs on through the timeline's seeks, the preview playing under the recording.
     */
    public void setRecordingMode(boolean ended) {
        recordingMode = !ended;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public void setOutputEnabled(boolean enabled) {
        outputEnabled = enabled;
        outPutMode = enabled;
    }

    public boolean isOutputEnabled() {
        return outputEnabled;
    }

    /** One frame of the view, drawn while it renders, played or not. */
    private void onFrame() {
        if (renderEnabled && (captureRequested || drawPictureRequested)) {
            // The frame is taken for the drawing screens, which channel 5 opens; the stand-in keeps no pixels.
            captureRequested = false;
            drawPictureRequested = false;
            MessageBus.getInstance().publish(5, null);
        }
        if (!playing) {
            if (renderEnabled) {
                clock.postDelayed(tick, FRAME_MS);
            }
            return;
        }
        long now = SystemClock.uptimeMillis();
        float dt = Math.min((now - lastTick) / 1000f, MAX_STEP);
        lastTick = now;
        float total = getTotalDuration();
        if (!seeking || recordingMode) {
            renderTime = Math.min(renderTime + dt, total);
        }
        Bundle data = new Bundle();
        data.putFloat("cur_time", renderTime);
        data.putFloat("total_time", total);
        send(MSG_UPDATE_TIME, data);
        if (renderTime >= total) {
            playing = false;
            pauseVideo();
            send(MSG_PLAY_COMPLETED, null);
        }
        clock.postDelayed(tick, FRAME_MS);
    }

    private void send(int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    // ---- the video of the current clip (the stand-in shows no frames) ----

    public void playVideo() {
        setVideoPlaying(true);
    }

    public void pauseVideo() {
        setVideoPlaying(false);
    }

    public void stopVideo() {
        setVideoPlaying(false);
    }

    /** Seeks the clip's video to ms of its file; reports 27 (seek complete) at once. */
    public void seekVideo(int ms) {
        onVideoSeekComplete(null);
        send(MSG_VIDEO_SEEK_COMPLETE, null);
    }

    /** Leaves the video and shows the image clip's picture. */
    public void switchToImage() {
        stopVideo();
        resetVideoFilePath();
    }

    public static void resetVideoFilePath() {
        currentVideoFile = "";
    }

    public static void setVideoPlaying(boolean playing) {
        videoPlaying = playing;
    }

    public static boolean isVideoPlaying() {
        return videoPlaying;
    }

    public static void onVideoSeekComplete(MediaPlayer mp) {
        renderPaused = false;
    }

    public static void clearOutputReset() {
        outputIsReset = false;
    }

    public void release() {
        pause();
        stopVideo();
        renderEnabled = false;
    }

    // ---- export ----

    public void setExportName(String name) {
        exportName = name;
    }

    public static void setExportQuality(int quality) {
        exportQuality = quality;
    }

    public static void setExportMode(int mode) {
        exportModeSetting = mode;
    }

    /**
     * Export size for a w x h view: the long side is held to 1920 at quality 3 (1080p), 1280 at
     * quality 2 (720p), 854 otherwise (480p); both sides are rounded down to a multiple of 8.
     */
    public static int[] getExportSize(EditorController.Timeline timeline, int w, int h) {
        int maxSide = exportQuality >= 3 ? 1920 : exportQuality == 2 ? 1280 : 854;
        int longSide = Math.max(w, h);
        float scale = longSide > maxSide ? (float) maxSide / longSide : 1f;
        return new int[]{(int) (w * scale) / 8 * 8, (int) (h * scale) / 8 * 8};
    }

    /** Text about the running export, kept with a crash report. */
    public String getExportInfo() {
        return "name=" + exportName + " size=" + exportOutWidth + "x" + exportOutHeight
                + " duration=" + getTotalDuration() + " path=" + AppState.exportingPath;
    }

    /** Called by EditorController.prepare when the output is enabled: the screen then calls startExport. */
    public void onExportPrepared() {
        send(MSG_EXPORT_INIT_FINISHED, null);
    }

    /** Makes this view the one ExportManager.startExport exports. */
    public void prepareExport() {
        pause();
        ExportManager.setExportPlayer(this);
    }

    /**
     * Runs the export on the calling thread (the screens call it from a worker thread): encode, then mux,
     * into the app's movies folder, named after the project (or the time), .gif for a GIF export.
     */
    public void startExport(int quality, int width, int height) {
        String name = exportName == null || exportName.length() == 0
                ? "Video_" + System.currentTimeMillis() : exportName;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        exportTo(new File(dir, name + (AppState.isGifExport ? ".gif" : ".mp4")).getPath(), quality, width, height);
    }

    /** The export itself, to outPath; true when the file was written. */
    public boolean exportTo(String outPath, int quality, int width, int height) {
        beginOutPut = true;
        exportRunning = true;
        encodeFrameIsNotEnded = true;
        exportOutWidth = width;
        exportOutHeight = height;
        exportQuality = quality;
        AppState.exportingPath = outPath;
        long start = SystemClock.elapsedRealtime();
        new File(outPath).getAbsoluteFile().getParentFile().mkdirs();
        File encoded = new File(outPath + ".video");
        boolean ok = encode(encoded) && VideoMuxer.mux(encoded.getPath(), outPath,
                percent -> progress(1, percent));
        encoded.delete();
        exportPassTime = SystemClock.elapsedRealtime() - start;
        exportSpeedRate = exportPassTime > 0 ? getTotalDuration() * 1000f / exportPassTime : 0f;
        beginOutPut = false;
        exportRunning = false;
        encodeFrameIsNotEnded = false;
        if (!ok) {
            new File(outPath).delete();
        }
        send(ok ? MSG_EXPORT_END : MSG_EXPORT_CANCELLED, null);
        return ok;
    }

    private void progress(int state, int percent) {
        Bundle data = new Bundle();
        data.putInt("state", state);
        data.putInt("progress", percent);
        send(MSG_EXPORT_PROGRESS, data);
    }

    /** "Encodes" the clips: their source files in timeline order, one after the other, into out. */
    private boolean encode(File out) {
        VideoEncoder.begin();
        List<String> sources = timeline == null ? new ArrayList<String>() : timeline.getSourcePaths();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < sources.size(); i++) {
                File in = new File(sources.get(i));
                if (in.exists()) {
                    try (FileInputStream fis = new FileInputStream(in)) {
                        int n;
                        while ((n = fis.read(buf)) > 0) {
                            if (VideoEncoder.isAborted() || !encodeFrameIsNotEnded) {
                                return false;
                            }
                            fos.write(buf, 0, n);
                        }
                    }
                }
                progress(0, (i + 1) * 100 / sources.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return !VideoEncoder.isAborted() && encodeFrameIsNotEnded;
    }
}
