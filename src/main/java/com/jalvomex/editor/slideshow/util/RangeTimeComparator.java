package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.entity.VolumeEntity;

import java.util.Comparator;

/**
 * Orders VolumeEntity ranges by startTime, then by endTime. A sortOrder of -1 reverses the order;
 * any other value, including the default 0, sorts ascending.
 */
public class RangeTimeComparator implements Comparator {

    private int sortOrder;

    @Override
    public int compare(Object lhs, Object rhs) {
        // Any argument that is not a VolumeEntity throws ClassCastException.
        return compareRanges((VolumeEntity) lhs, (VolumeEntity) rhs);
    }

    public RangeTimeComparator() {
    }

    public RangeTimeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Compare by time
     * @param clip1 compare clip 1
     * @param clip2 compare clip 2
     */
    public int compareByStartTime(VolumeEntity clip1, VolumeEntity clip2) {
        return clip1.startTime != clip2.startTime ? clip1.startTime - clip2.startTime : clip1.endTime-clip2.endTime;
    }

    private int compareReversed(VolumeEntity clip1, VolumeEntity clip2) {
        // Swapping the arguments reverses the order of both the start and end comparisons.
        return compareByStartTime(clip2, clip1);
    }

    /**
     * compare for sort time range
     * @param clip1 compare clip 1
     * @param clip2 compare clip 2
     */
    public int compareRanges(VolumeEntity clip1, VolumeEntity clip2) {
        return (sortOrder == -1) ? compareReversed(clip1, clip2) : compareByStartTime(clip1, clip2);
    }
}
