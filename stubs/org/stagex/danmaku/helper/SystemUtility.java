/*
 * Stand-in for SystemUtility of the VLC-based player library (org.stagex.danmaku), which can't be had
 * here: time and price formatting and the container/size checks its callers make before opening a video.
 */
package org.stagex.danmaku.helper;

import java.text.DecimalFormat;
import java.util.Locale;

public class SystemUtility {
    /** File extensions (lower case, without the dot) that the players open. */
    private static final String[] VIDEO_FORMATS = {"mp4", "3gp", "m4v", "mov", "mkv", "avi", "flv", "wmv", "mpg", "mpeg", "ts", "webm", "3g2", "asf", "vob", "rmvb", "rm"};
    /** Largest frame the decoders accept, in pixels (4K with alignment). */
    private static final int MAX_FRAME_PIXELS = (3840 + 8) * (2176 + 8);

    /** ms → "mm:ss.d" (tenths of a second). */
    public static String getTimeMinSecFormt(int ms) {
        if (ms < 0) {
            ms = 0;
        }
        int totalSec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", totalSec / 60, totalSec % 60, (ms % 1000) / 100);
    }

    /** ms → "mm:ss", the tenths rounded into the seconds. */
    public static String getTimeMinSecNoMilliFormt(int ms) {
        return getMinSecFormtTime((ms < 0 ? 0 : ms) + 500);
    }

    /** ms → "mm:ss.d" with the tenths rounded instead of cut. */
    public static String getTimeMinSecMsFormtRound(int ms) {
        return getTimeMinSecFormt((ms < 0 ? 0 : ms) + 50);
    }

    /** ms → "mm:ss", the part under a second cut. */
    public static String getMinSecFormtTime(int ms) {
        if (ms < 0) {
            ms = 0;
        }
        int totalSec = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSec / 60, totalSec % 60);
    }

    /** A player's position in ms → "mm:ss". */
    public static String formatMsecToMinuteAndMsec(int ms) {
        return getMinSecFormtTime(ms);
    }

    public static String formatDoublePrice(double price, String pattern) {
        return new DecimalFormat(pattern).format(price);
    }

    /** The extension alone (e.g. "mp4"), any case. */
    public static boolean isSupVideoFormat(String ext) {
        if (ext == null) {
            return false;
        }
        String e = ext.toLowerCase(Locale.US);
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        for (String f : VIDEO_FORMATS) {
            if (f.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /** A file name: its extension after the last dot decides. */
    public static boolean isSupVideoFormatPont(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && isSupVideoFormat(fileName.substring(dot + 1));
    }

    /**
     * widthHeight is what Tools.getVideoRealWidthHeight read from the file ([0] width, [1] height): a
     * stream the decoders can open has a frame size above 0 and within the decoder's limit.
     */
    public static boolean isSupportVideoEnFormat(String path, int[] widthHeight) {
        if (path == null || widthHeight == null || widthHeight.length < 2) {
            return false;
        }
        long pixels = (long) widthHeight[0] * widthHeight[1];
        return pixels > 0 && pixels <= MAX_FRAME_PIXELS;
    }
}
