/*
 * Converts density-independent pixels to device pixels using the display metrics of the given
 * context.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    private static final String TAG = DensityUtil.class.getSimpleName().toString();
    private static float dmDensityDpi = 0.0f;
    private static float dmDensity = 0.0f;

    @Override
    public String toString() {
        return " dmDensityDpi:" + dmDensityDpi;
    }

    public static int dpToPx(Context context, float f) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the int cast truncates, so 1.5 dp at density
        // 1.5 gives 2.25 and returns 2.
        return (int) TypedValue.applyDimension(1, f, context.getResources().getDisplayMetrics());
    }
}
