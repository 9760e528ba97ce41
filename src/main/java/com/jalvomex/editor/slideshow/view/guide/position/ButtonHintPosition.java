package com.jalvomex.editor.slideshow.view.guide.position;

import android.graphics.Rect;

/** The hint of a button: centred above it, or below when there is no room above. */
public class ButtonHintPosition implements HintPosition {
    @Override
    public int[] place(Rect target, int w, int h, int screenWidth, int screenHeight, int margin) {
        int x = Math.max(0, Math.min(target.centerX() - w / 2, screenWidth - w));
        int y = target.top - margin - h;
        if (y < 0) {
            y = Math.min(target.bottom + margin, Math.max(0, screenHeight - h));
        }
        return new int[]{x, y};
    }
}
