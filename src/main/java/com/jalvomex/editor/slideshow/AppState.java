package com.jalvomex.editor.slideshow;

import java.io.Serializable;

/**
 * Process-wide state of the editor's export: what is running, where the output goes, and the GIF
 * settings of the running export.
 */
public class AppState {
    /** 4 while a video export runs; initState puts it back to 0. */
    private static int state = 0;
    /** How the editor exports: 0 in place through ExportManager, 2 copies the single clip, 3 from the preview, 4 on the share screen. */
    private static int exportMode = 0;

    /** Output file of the running export (set by the renderer when it starts writing). */
    public static String exportingPath = null;
    /** Output of a tools export (reverse) handed to the share screen. */
    public static String draftPath = null;
    /** Edit data of the export waiting on the share screen, dropped once the file exists. */
    public static Serializable exportData = null;
    public static Serializable currentExport = null;

    public static boolean isGifExport = false;
    public static int gifExportWidth = 0;
    public static int gifExportHeight = 0;
    /** Set when the hardware encoder was aborted by a cancel. */
    public static boolean hwEncodeAborted = false;

    /** Frames written to the output so far, and the clips begun while writing them. */
    public static int outputFrameCount = 0;
    public static int outputClipCount = 0;

    public static void initState() {
        state = 0;
        hwEncodeAborted = false;
        outputFrameCount = 0;
        outputClipCount = 0;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void setExportMode(int mode) {
        exportMode = mode;
    }

    public static int getExportMode() {
        return exportMode;
    }

    /** A clip starts in the output. */
    public static void beginClip() {
        outputClipCount++;
    }

    /** The clip written so far ends; the frame count goes on over the whole output. */
    public static void endClip() {
    }
}
