/*
 * Sets up the base SuperListView on a GridView. The grid layout id is chosen before the base reads
 * its attributes, and onInflated takes the grid from the inflated root, applies the column count,
 * hooks the scroll listener and stores the grid in list.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.jalvomex.editor.slideshow.R;

/** The SuperListView over a GridView of the given number of columns. */
public class SuperGridview extends SuperListView {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        // Assigned before calling the base, so the grid layout id is in place when the base method
        // runs.
        layoutId = R.layout.layout_super_gridview;
        super.readAttributes(attrs);
    }

    @Override
    protected void onInflated(View root) {
        GridView grid = (GridView) root.findViewById(android.R.id.list);
        // A column count of zero or below keeps the count the layout gives the grid.
        if (columns > 0) {
            grid.setNumColumns(columns);
        }
        grid.setOnScrollListener(this);
        list = grid;
    }

    @Override
    public GridView getList() {
        // The cast holds because onInflated stored a GridView in list.
        return (GridView) list;
    }
}
