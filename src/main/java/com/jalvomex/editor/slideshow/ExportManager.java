package com.jalvomex.editor.slideshow;

import android.content.Context;

import java.io.File;

import hl.productor.player.VideoPlayer;

/**
 * Export of the editor's project in place (export mode 0): the preview view, prepared by
 * VideoPlayer.prepareExport, renders the project into a file of the export folder on the calling
 * (worker) thread; progress and the end reach the view's handler (22, 23, 24).
 */
public class ExportManager {
    /** The file being (or last) exported. */
    public static String exportPath = null;
    private static VideoPlayer exportPlayer = null;

    public static void setExportPlayer(VideoPlayer player) {
        exportPlayer = player;
    }

    public static int getExportMode() {
        return AppState.getExportMode();
    }

    /**
     * Exports the prepared view's project to exportDir, named after the project (name) or, without a
     * name, after the time. Returns false when no view was prepared or the export was cancelled.
     */
    public static boolean startExport(Context context, String exportDir, String tempDir, int quality, String name) {
        VideoPlayer player = exportPlayer;
        if (player == null) {
            return false;
        }
        String fileName = (name == null || name.length() == 0)
                ? "Video_" + System.currentTimeMillis() : name;
        exportPath = new File(exportDir, fileName + ".mp4").getPath();
        return player.exportTo(exportPath, quality, player.getView().getWidth(), player.getView().getHeight());
    }
}
