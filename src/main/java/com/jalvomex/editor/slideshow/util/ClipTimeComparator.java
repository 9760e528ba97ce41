/*
 * Orders VideoClip objects by start time, breaking ties by end time, for sorting calls that take a
 * raw Comparator; passing -1 to the constructor reverses the order.
 */
package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.entity.VideoClip;

import java.util.Comparator;

public class ClipTimeComparator implements Comparator {

    /**
     * Only -1 reverses; the no-argument constructor leaves 0, and any other value sorts ascending.
     */
    private int sortOrder;

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareClips((VideoClip) lhs, (VideoClip) rhs);
    }

    public ClipTimeComparator() {
    }

    public ClipTimeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public int compareByStartTime(VideoClip clip1, VideoClip clip2) {
        // Times are multiplied by 1000 and the difference is truncated to int, e.g. starts 1.5 and
        // 2.25 give 1500 - 2250 = -750.
        return clip1.gVideoStartTime != clip2.gVideoStartTime ? (int) (clip1.gVideoStartTime * 1000 - clip2.gVideoStartTime * 1000) : (int) (clip1.gVideoEndTime * 1000 - clip2.gVideoEndTime * 1000);
    }

    private int compareReversed(VideoClip clip1, VideoClip clip2) {
        return compareByStartTime(clip2, clip1);
    }


    public int compareClips(VideoClip clip1, VideoClip clip2) {
        if (sortOrder == -1)
            return compareReversed(clip1, clip2);
        else
            return compareByStartTime(clip1, clip2);
    }
}
