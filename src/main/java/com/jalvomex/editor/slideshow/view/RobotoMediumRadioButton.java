/*
 * RadioButton that applies the Roboto Medium font from the app's assets in each constructor, so
 * its labels match the other Roboto widgets in this package.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RobotoMediumRadioButton extends RadioButton {

  public RobotoMediumRadioButton(final Context context) {
    super(context);
    setup(context);
  }

  public RobotoMediumRadioButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public RobotoMediumRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(final Context context) {
    // A new Typeface is built from the asset for each instance; createFromAsset throws when the
    // file is absent.
    setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf"));
  }
}
