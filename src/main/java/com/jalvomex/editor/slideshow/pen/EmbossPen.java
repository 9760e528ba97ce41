/*
 * Draws BasePen's smoothed stroke through an emboss mask filter, attached only after the super
 * constructor has created the paint.
 */
package com.jalvomex.editor.slideshow.pen;

import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class EmbossPen extends BasePen {
    /**
     * Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5, giving
     * a raised look.
     */
    private MaskFilter maskFilter = new EmbossMaskFilter(
            new float[] {1, 1, 1}, 0.4f, 6, 3.5f);

    public EmbossPen(int strokeSize, int color, Paint.Style style) {
        super(strokeSize, color, style);
        paint.setMaskFilter(maskFilter);
    }

    @Override
    public String toString() {
        // hasDraw stays false for a plain tap and turns true after any drag of 4 px or more.
        return "\tEmboss: \t"
                + "shap: " + renderer + "\t"
                + "hasDraw: " + isFinished() + "\t"
                + "size: " + strokeSize + "\t"
                + "style:" + style;
    }
}
