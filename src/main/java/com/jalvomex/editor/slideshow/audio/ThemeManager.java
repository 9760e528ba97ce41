package com.jalvomex.editor.slideshow.audio;

import android.content.Context;

/**
 * Theme state of the renderer: the size of the preview view and of the export that theme items
 * (titles, stickers, clips) are laid out for. A screen resets it and sets its view size before it makes
 * a player.
 */
public class ThemeManager {
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    private static int exportWidth = 0;
    private static int exportHeight = 0;

    /** Forgets the sizes of the previous screen. */
    public static void reset() {
        viewWidth = 0;
        viewHeight = 0;
        exportWidth = 0;
        exportHeight = 0;
    }

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void setExportSize(int width, int height) {
        exportWidth = width;
        exportHeight = height;
    }





    /** Node type id of a theme material type; the renderer's ids are the material types themselves. */
    public static int toTypeId(int type) {
        return type;
    }

    /**
     * Scale at which a theme shows a clip: with no theme styling (theme 0) or an unknown view size the
     * clip keeps its own size (1); otherwise the export is drawn larger than the view by their ratio.
     */
    public static float getDefaultScale(Context context, int themeId) {
        if (themeId == 0 || viewWidth <= 0 || exportWidth <= 0) {
            return 1f;
        }
        return (float) exportWidth / viewWidth;
    }
}
