/*
 * Rounds each sensor angle to the nearest quarter turn and calls the listener only when that
 * quarter changes.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.view.OrientationEventListener;

/** Tells when the device is turned to another quarter: 0, 90, 180 or 270 degrees. */
public class OrientationDetector extends OrientationEventListener {

    public interface OrientationListener {
        void onDegreesChanged(int degrees);
    }

    private final OrientationListener listener;
    /**
     * -1 matches no quarter, so the first known reading always reaches the listener.
     */
    private int degrees = -1;

    public OrientationDetector(Context context, OrientationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 rounds to the nearest quarter, and % 4 folds the top back to 0: 44 gives 0, 45
        // gives 90, and 350 gives 395 / 90 = 4, which becomes 0.
        int quarter = ((orientation + 45) / 90 % 4) * 90;
        if (quarter != degrees) {
            degrees = quarter;
            if (listener != null) {
                listener.onDegreesChanged(quarter);
            }
        }
    }
}
