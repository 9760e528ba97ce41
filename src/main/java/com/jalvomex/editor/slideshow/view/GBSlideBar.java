package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A slide bar of a few stops (the speed choices), each with an icon and a label from its
 * {@link ItemProvider}.
 */
public class GBSlideBar extends View {

    /** Gives the bar its stops. */
    public interface ItemProvider {
        int getCount();

        String getLabel(int position);

        StateListDrawable getDrawable(int position);

        int getResId(int position);
    }

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
