package org.xvideo.videoeditor.database;

import android.graphics.Typeface;

/**
 * A font the text tools can use: the loaded typeface and its display name.
 */
public class MyFontEntity {
    public Typeface typeface;
    public String fontName;

    public MyFontEntity(Typeface typeface, String fontName) {
        this.typeface = typeface;
        this.fontName = fontName;
    }
}
