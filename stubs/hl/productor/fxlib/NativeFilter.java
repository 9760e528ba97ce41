/*
 * Stand-in for NativeFilter, the bundled renderer's native check of the software decoder's pixel format
 * (RGB24 or RGB565) and of the clear colour (not rebuilt here): Android's decoders give 24-bit frames,
 * so the check answers 1 (RGB24), and the clear colour is black.
 */
package hl.productor.fxlib;

public class NativeFilter {
    public static float clearRed = 0f;
    public static float clearGreen = 0f;
    public static float clearBlue = 0f;
    private int result = -1;

    public static void prepare() {
    }

    public void runCheck() {
        result = 1;
    }

    /** 1 = the decoder gives RGB24 frames, 0 = RGB565. */
    public int getResult() {
        return result;
    }
}
