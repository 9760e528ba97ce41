/*
 * Wraps the caller's adapter in HeaderAdapter. The wrapper puts headers.size() × headerColumns
 * cells before the caller's items and shifts every position by that count before delegating.
 * onMeasure keeps headerColumns equal to the grid's column count and refreshes the wrapper when it
 * changes, so headers stay whole rows. Adding or removing a header, or any change the caller's
 * adapter announces, also makes the wrapper notify the grid.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items. Each header takes a whole row: its first cell
 * holds the header stretched to the grid's width, the other cells of the row stay empty. Item
 * positions seen by the caller's adapter stay its own; positions in the grid count the header
 * rows first.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();
    private ListAdapter userAdapter;
    private HeaderAdapter wrapper;
    /** Column count the header rows are laid out for; kept in step with the grid after each measure. */
    private int headerColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Without an adapter there is nothing to refresh; the header shows once setAdapter is
        // called.
        refresh();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        refresh();
        return removed;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    private void refresh() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        userAdapter = adapter;
        // A null adapter leaves no wrapper, so later header changes are only stored.
        wrapper = adapter == null ? null : new HeaderAdapter();
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clamped to 1 so a zero or negative column count never leaves header rows without cells
        // and never divides by zero in getView.
        int columns = Math.max(getNumColumns(), 1);
        if (columns != headerColumns) {
            headerColumns = columns;
            refresh();
        }
    }

    /** Grid positions taken by the header rows. */
    int headerCells() {
        // Example: 2 headers on a 3-column grid take grid positions 0 to 5, so the caller's item 0
        // sits at position 6.
        return headers.size() * headerColumns;
    }

    private class HeaderAdapter extends BaseAdapter {

        HeaderAdapter() {
            userAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headerCells() + userAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerCells();
            return item >= 0 ? userAdapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerCells();
            return item >= 0 ? userAdapter.getItemId(item) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerCells();
            // Header cells report as disabled, so the grid does not treat them as clickable items.
            return item >= 0 && userAdapter.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            // One type is added to the caller's count; header cells use IGNORE_ITEM_VIEW_TYPE, so
            // the grid does not recycle them.
            return userAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headerCells();
            return item >= 0 ? userAdapter.getItemViewType(item) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position - headerCells();
            if (item >= 0) {
                return userAdapter.getView(item, convertView, parent);
            }
            // With 3 columns, position 3 gives 3 % 3 = 0, so it holds header 3 / 3 = 1. Positions
            // 4 and 5 become invisible fillers that still take up their space.
            int columns = headerColumns;
            FrameLayout cell = new FullWidthCell(getContext());
            if (position % columns == 0) {
                View header = headers.get(position / columns);
                // A view can have only one parent, so the header is taken out of its previous cell
                // before it goes into the new one.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
            return cell;
        }
    }

    /** A cell that is as wide as the grid, so its header spans the row. */
    private class FullWidthCell extends FrameLayout {
        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // The width is exactly the grid's width inside its padding, clamped at 0 before the
            // grid is measured; the height stays as the grid asks.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
