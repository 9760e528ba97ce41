/*
 * Stand-in for the resource class that the Facebook Audience Network library merges into the app:
 * the one drawable the code reads through it is the support library's own.
 */
package com.facebook.ads;

public final class R {
    public static final class drawable {
        public static final int abc_text_cursor_material = android.support.v7.appcompat.R.drawable.abc_text_cursor_material;
    }
}
