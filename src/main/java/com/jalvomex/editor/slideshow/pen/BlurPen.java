/*
 * A BasePen whose paint carries a normal-style blur mask, which softens the stroke edges.
 */
package com.jalvomex.editor.slideshow.pen;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class BlurPen extends BasePen {
    /**
     * A radius of 8 spreads the blur 8 px around each edge of the stroke.
     */
    private MaskFilter maskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

    public BlurPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
        // This must come after super, because the paint object is created inside the BasePen
        // constructor.
        paint.setMaskFilter(maskFilter);
    }

    @Override
    public String toString() {
        return "type:blurPen: \t"
                + "shap: " + renderer + "\t"
                + "hasDraw: " + isFinished() + "\t"
                + "size: " + strokeSize + "\t"
                + "style:" + style;
    }
}
