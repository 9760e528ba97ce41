/*
 * Classifies a file path by its extension or by probed video information, returning false instead
 * of throwing for null or unreadable input.
 */
package com.jalvomex.editor.slideshow.util;

import com.xvideostudio.videoeditor.activity.Tools;

/***
 * mediafile方面的工具集
 *
 */
public class MediaFileUtil {

    public static boolean isAudioFile(String path) {
        if (null == path) {
            return false;
        }
        int pos = path.lastIndexOf(".");
        if (pos > -1) {
            // The extension keeps its dot and is compared without case, so "song.MP3" passes and a
            // path with no dot fails.
            String extension = path.substring(pos);
            if (extension.equalsIgnoreCase(".mp3") ||
                    extension.equalsIgnoreCase(".aac") ||
                    extension.equalsIgnoreCase(".3ga") ||
                    extension.equalsIgnoreCase(".m4a") ||
                    extension.equalsIgnoreCase(".3gp")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayableVideo(String path) {
        if (null == path) return false;
        try {
            int[] vInfoInt = Tools.getVideoRealWidthHeight(path);
            // A five-element result passes by itself. Otherwise the sixth element must equal one
            // of the two codes, and a shorter array throws and ends in the catch with false.
            if (vInfoInt.length == 5 || vInfoInt[5] == 0x15001 || vInfoInt[5] == 0x15002) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
