package com.jalvomex.editor.slideshow.view.guide.position;

import android.graphics.Rect;

/** The hint of a wide banner: below it, at its left edge. */
public class BannerHintPosition implements HintPosition {
    @Override
    public int[] place(Rect target, int w, int h, int screenWidth, int screenHeight, int margin) {
        int x = Math.max(0, Math.min(target.left, screenWidth - w));
        int y = target.bottom + margin;
        if (y + h > screenHeight) {
            y = Math.max(0, target.top - margin - h);
        }
        return new int[]{x, y};
    }
}
