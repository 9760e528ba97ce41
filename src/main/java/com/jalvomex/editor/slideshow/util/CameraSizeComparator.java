package com.jalvomex.editor.slideshow.util;

import android.hardware.Camera;

import java.util.Comparator;

/** Orders camera sizes by their pixel count: order 1 smallest first, -1 largest first. */
@SuppressWarnings("deprecation")
public class CameraSizeComparator implements Comparator<Camera.Size> {

    private final int order;

    public CameraSizeComparator(int order) {
        this.order = order < 0 ? -1 : 1;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return order * Long.compare((long) a.width * a.height, (long) b.width * b.height);
    }
}
