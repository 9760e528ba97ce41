package com.jalvomex.editor.slideshow.audio;

import com.jalvomex.editor.slideshow.R;

/**
 * The built-in subtitle styles (0 the plain style, 1..23 the styles of the list). Int fields: 1 type
 * (1 for a built-in style), 2 name, 5 state (1 while its material is still to download); string
 * fields: 3 click event, 6 folder of its material.
 */
public class SubtitleLoader {
    public static final int STYLE_COUNT = 24;

    /** Id of the style at a position of the list. */
    public static int getThemeId(int position) {
        return position;
    }

    static boolean isBuiltIn(int id) {
        return id >= 0 && id < STYLE_COUNT;
    }

    public static Integer getIntValue(int id, int field) {
        if (!isBuiltIn(id)) {
            return 0;
        }
        switch (field) {
            case 1:
                return 1;
            case 2:
                return NAMES[id];
            default:
                return 0;
        }
    }

    public static String getStringValue(int id, int field) {
        return field == 3 ? "CLICK_SUBTITLE_" + id : "";
    }

    private static final int[] NAMES = {
            R.string.subtitle_style_0, R.string.subtitle_style_1, R.string.subtitle_style_2, R.string.subtitle_style_3,
            R.string.subtitle_style_4, R.string.subtitle_style_5, R.string.subtitle_style_6, R.string.subtitle_style_7,
            R.string.subtitle_style_8, R.string.subtitle_style_9, R.string.subtitle_style_10, R.string.subtitle_style_11,
            R.string.subtitle_style_12, R.string.subtitle_style_13, R.string.subtitle_style_14, R.string.subtitle_style_15,
            R.string.subtitle_style_16, R.string.subtitle_style_17, R.string.subtitle_style_18, R.string.subtitle_style_19,
            R.string.subtitle_style_20, R.string.subtitle_style_21, R.string.subtitle_style_22, R.string.subtitle_style_23};
}
