/*
 * Lists filters as icon-and-label cells inside rotatable layouts and marks one selected position.
 * updateOrientation stores the orientation, rotation and animation flag for the next rebind, and
 * schedules the flag to be cleared after 500 ms on the adapter's Handler. getView passes these
 * three values to each cell's RotateViewGroup. setSelectedPosition changes the highlighted cell
 * and refreshes.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.util.ScreenOrientation;
import com.jalvomex.editor.slideshow.view.RotateViewGroup;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private List<EditItem> items;
    private int selectedPosition = -1;
    /**
     * Stays true, because nothing in this class changes it, so the selected position is drawn
     * whenever it matches a row.
     */
    private boolean showSelection = true;

    /**
     * The orientation we're supposed to currently be in.
     */
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**
     * Whether or not we're currently animating an orientation change.
     */
    private boolean animating = false;

    /**
     * Rotation descriptor.
     */
    private int rotation = 0;

    /**
     * Handler for calling methods after a delay.
     */
    Handler handler = new Handler();

    public FilterAdapter(Context context, List<EditItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Set the orientation and whether or not to animate.
     */
    public void updateOrientation(ScreenOrientation
                                          orientation, int rotation, boolean animating) {
        // Fields are written before notifyDataSetChanged so that the immediate rebind uses them.
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        // Only the flag is cleared here, with no refresh requested; the change
                        // takes effect at whichever rebind comes next.
                        FilterAdapter.this.animating = false;
                    }
                }, 500);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int i) {
        return getFilter(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns null for a null list, a case in which getCount reports zero rows.
     */
    public EditItem getFilter(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Reuses a recycled cell's holder from its tag. Orientation is reapplied on every bind, so a
     * reused cell follows the current rotation.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            holder = new FilterHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_capture_filter, null);
            holder.rotateLayout = convertView.findViewById(R.id.item_rotate_layout);
            holder.image = convertView.findViewById(R.id.itemImage);
            holder.label = convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }

        // set the orientation
        holder.rotateLayout.setOrientationAt(orientation, rotation, animating);

        EditItem item = getFilter(position);
        holder.image.setImageResource(item.iconResId);
        holder.label.setText(item.label);

        // The else branch resets selection so a recycled cell does not keep a highlight from its
        // previous position. With the default selectedPosition of -1, no cell is highlighted.
        if (selectedPosition == position && showSelection) {
            holder.image.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.label.setSelected(false);
        }
        return convertView;
    }

    public class FilterHolder {
        RotateViewGroup rotateLayout;
        ImageView image;
        TextView label;
    }
}
