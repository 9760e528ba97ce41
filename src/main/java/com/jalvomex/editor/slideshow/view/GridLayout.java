/*
 * Lays out child views in a fixed-column grid whose cells all share one size, with gaps of
 * `spacing` between them. Children come from a GridAdapter: setGridAdapter replaces all children
 * with one view per adapter position. onMeasure sizes the grid from its largest visible child and
 * caches the child count. onLayout then uses that cached count to split its bounds into equal
 * cells, re-measuring children exactly to fit. Click listeners must be attached after the adapter,
 * since they are bound by child index.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalvomex.editor.slideshow.R;

public class GridLayout extends ViewGroup {
    private final String tag = "GridLayout";
    private int spacing = 2;
    private int columns = 2;
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;
    private int childCount = 0;


    private GridAdapter adapter;


    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Index 0 of the styleable is read as the column count and index 1 as the spacing,
            // each falling back to 2.
            TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.GridLayout);
            columns = attrArray.getInteger(0, 2);
            spacing = attrArray.getInteger(1, 2);
        }
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.UNSPECIFIED) {
        }

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with the parent's sizes but no constraint, so each reports its
        // natural size; the final cell size is imposed later in onLayout.
        int maxWidth = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED);
        int maxHeight = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.UNSPECIFIED);

        // Cached here and read by onLayout, so layout relies on a measure pass having run first.
        childCount = getChildCount();

        if (childCount == 0) {
            super.onMeasure(maxWidth, maxHeight);
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() != View.GONE) {
                    child.measure(maxWidth, maxHeight);
                    maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                    maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
                }
            }

            // The grid asks for the largest child's size, clamped by resolveSize to the parent's
            // spec; for example, an AT_MOST 300 width with a widest child of 420 gives 300.
            int width = resolveSize(maxChildWidth, widthMeasureSpec);
            int height = resolveSize(maxChildHeight, heightMeasureSpec);
            setMeasuredDimension(width, height);

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentHeight = b - t;
        int parentWidth = r - l;

        int rows;
        // Ceiling division: 5 children in 2 columns gives 2 remainder 1, so 3 rows.
        rows = (childCount % columns == 0) ? childCount / columns : (childCount / columns + 1);

        if (childCount != 0) {
            // Gaps sit only between columns, for example (300 - 2 * 1) / 2 = 149 pixels per
            // column, while rows reserve one gap each because the first row starts at y = spacing;
            // for example (200 - 2 * 3) / 3 = 64.
            int childWidth = (parentWidth - spacing * (columns - 1)) / columns;
            int childHeight = (parentHeight - spacing * rows) / rows;

            int currentYPos = spacing;
            for (int y = 0; y < rows; y++) {

                for (int x = 0; x < columns; x++) {
                    int pos = y * columns + x;
                    View v = getChildAt(pos);

                    // Past the last child getChildAt returns null, which can only happen in a
                    // partly filled final row, so the whole layout pass ends here.
                    if (v == null) {
                        // Last row
                        return;
                    } else {
                        int currentXPos = x * childWidth + spacing * x;
                        // Re-measuring only on a size mismatch skips work on later passes once
                        // children already hold the cell size.
                        if (childWidth != v.getMeasuredWidth() || childHeight != v.getMeasuredHeight()) {
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY);
                            v.measure(widthSpec, heightSpec);
                        }
                        v.layout(currentXPos, currentYPos, currentXPos + childWidth, currentYPos + childHeight);

                    }

                }
                currentYPos += childHeight + spacing;
            }
        }
    }

    public void setGridAdapter(GridAdapter adapter) {
        // Any previous adapter's views are dropped so children stay one-to-one with adapter
        // positions; the adapter must be non-null because getCount is called on it directly.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        this.adapter = adapter;

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = adapter.getView(i);
            addView(v);
        }
        requestLayout();
    }


    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (adapter != null) {
            // Each adapter position is matched to the child at the same index, which holds only
            // while the children are those added by setGridAdapter; with no adapter this does
            // nothing.
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                View v = getChildAt(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The captured loop index is passed back, so the listener gets the adapter
                        // position rather than having to look the view up.
                        listener.onItemClick(view, position);
                    }
                });
            }
        }
    }

    /**
     * Supplies the item count and one view per position, and is read only when the adapter is set
     * and when click listeners are attached.
     */
    public static abstract class GridAdapter {

        public abstract int getCount();

        public abstract View getView(int position);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
}
