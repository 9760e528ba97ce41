/*
 * Plain holder for a toast's icon drawable, resource id and text.
 */
package com.jalvomex.editor.slideshow.tool;

import android.graphics.drawable.Drawable;

public class ToastItem {
    public Drawable icon;
    public int resId;
    public CharSequence text;
}
