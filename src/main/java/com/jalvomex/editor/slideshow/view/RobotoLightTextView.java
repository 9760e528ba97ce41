/*
 * Shows text in the light Roboto font from the app's assets. Each constructor runs the TextView
 * constructor before setup, so this font replaces any typeface the layout attributes or style set.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightTextView extends TextView {

  public RobotoLightTextView(final Context context) {
    super(context);
    setup(context);
  }

  public RobotoLightTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public RobotoLightTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  /**
   * The path is inside the assets folder; the file is read anew for each view.
   */
  private void setup(final Context context) {
    setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf"));
  }
}
