/*
 * Sets up the base SuperListView on a plain ListView. The list layout id is chosen before the base
 * reads attributes, and onInflated finds the ListView, replaces its divider when showDivider is
 * set, registers this view as the scroll listener and stores the list.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;

/** The SuperListView over a ListView (with header and footer views and an optional divider). */
public class SuperListview extends SuperListView {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        // Assigned ahead of the base call, so the list layout id is set when the base method runs.
        layoutId = R.layout.layout_super_listview;
        super.readAttributes(attrs);
    }

    @Override
    protected void onInflated(View root) {
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // Without showDivider the ListView keeps whatever divider its layout gives it.
        if (showDivider) {
            listView.setDivider(new ColorDrawable(dividerColor));
            // The cast truncates, so a height of 1.8 becomes 1 px.
            listView.setDividerHeight((int) dividerHeight);
        }
        listView.setOnScrollListener(this);
        list = listView;
    }

    @Override
    public ListView getList() {
        // The cast holds because onInflated stored a ListView in list.
        return (ListView) list;
    }
}
