/*
 * Sets up the base SuperListView on a HeaderGridView in the same way as the plain grid. The layout
 * id is chosen before the base reads attributes, and onInflated applies the column count,
 * registers this view as the scroll listener and keeps the grid in list.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalvomex.editor.slideshow.R;

/** The SuperListView over a HeaderGridView: a grid that takes full-width header rows. */
public class SuperHeaderGridview extends SuperListView {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperHeaderGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        // Set before delegating, so this layout id is already in place when the base method runs.
        layoutId = R.layout.layout_super_headergridview;
        super.readAttributes(attrs);
    }

    @Override
    protected void onInflated(View root) {
        HeaderGridView grid = (HeaderGridView) root.findViewById(android.R.id.list);
        // Zero or a negative count leaves the layout's own column setting untouched.
        if (columns > 0) {
            grid.setNumColumns(columns);
        }
        grid.setOnScrollListener(this);
        list = grid;
    }

    @Override
    public HeaderGridView getList() {
        // Safe to cast, since onInflated put a HeaderGridView into list.
        return (HeaderGridView) list;
    }
}
