/*
 * Defines fixed, fully opaque colors built with Color.argb, so every value carries alpha 255; the
 * nested ExtraColors class holds one more, a cream, kept apart from the main set.
 */
package com.jalvomex.editor.slideshow.media;

import android.graphics.Color;

public class ColorPalette {
	public final static int colorTeal = Color.argb(255, 44, 152, 140);
	public final static int colorGray = Color.argb(255, 127, 127, 127);
	public final static int colorWhite = Color.argb(255, 255, 255, 255);
	public final static int colorBrown = Color.argb(255, 112, 101, 89);
	public final static int colorDark = Color.argb(255, 40, 36, 37);
	public final static int colorSilver = Color.argb(255, 226, 226, 226);
	public final static int colorOrange = Color.argb(255, 219, 88, 50);
	public final static int colorGreen = Color.argb(255, 129, 184, 69);
	
	public final static class ExtraColors {
		public final static int colorCream = Color.argb(255, 255, 251, 224);
	}
}
