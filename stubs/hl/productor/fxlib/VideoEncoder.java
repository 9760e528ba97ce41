/*
 * Stand-in for VideoEncoder, the bundled renderer's native video encoder (not rebuilt here). The export
 * stand-in (VideoPlayer) calls begin() when it starts encoding and stops when isAborted() turns true:
 * AbortEncode is what the screens' cancel buttons call.
 */
package hl.productor.fxlib;

public class VideoEncoder {
    private static volatile boolean aborted = false;

    public static void begin() {
        aborted = false;
    }

    public static boolean isAborted() {
        return aborted;
    }

    public static void AbortEncode() {
        aborted = true;
    }

    /** Frees the frame buffer of the last export; the stand-in keeps none. */
    public static void ReleaseEncodingBuffer() {
    }
}
