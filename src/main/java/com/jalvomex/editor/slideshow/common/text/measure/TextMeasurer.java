package com.jalvomex.editor.slideshow.common.text.measure;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;

/** The size that a text takes when drawn at a text size, line by line. */
public class TextMeasurer {

    /**
     * {width, height} in pixels of the text at the size: the widest line and the line height
     * times the number of lines. fontPath names a font file, or null for the default font.
     */
    public static int[] measureText(String text, float textSize, String fontPath) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (fontPath != null && new File(fontPath).isFile()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        String[] lines = (text == null ? "" : text).split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        return new int[]{(int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length)};
    }
}
