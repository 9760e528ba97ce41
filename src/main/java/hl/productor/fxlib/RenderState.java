package hl.productor.fxlib;

import hl.productor.player.VideoPlayer;

/**
 * State of the preview's video source shared by the editor screens.
 */
public class RenderState {
    /** Whether the preview's video can seek inside the open clip; otherwise the seek waits for the clip to be prepared. */
    public static boolean isSeekSupported = true;

    /** Forgets the open video file, so the next video clip is opened anew. */
    public static void clearVideoPath() {
        VideoPlayer.resetVideoFilePath();
    }
}
