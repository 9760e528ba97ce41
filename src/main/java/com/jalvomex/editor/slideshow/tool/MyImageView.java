/*
 * An ImageView forced into a square whose side is the width allowed by its layout spec, with an
 * optional listener told the measured size.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    public void setOnMeasureListener(MeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    private MeasureListener onMeasureListener;

    public interface MeasureListener {
        public void onMeasured(int w, int h);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures once with default sizes to learn the width, then measures again with that width as
     * an exact spec for both sides. The listener gets the width and height from the first pass, so
     * the reported height may differ from the final square side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        // square view: the width is used for both dimensions
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        if (onMeasureListener != null) {
            onMeasureListener.onMeasured(childWidthSize, childHeightSize);
        }
    }

}
