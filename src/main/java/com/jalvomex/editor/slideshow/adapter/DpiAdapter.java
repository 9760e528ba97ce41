/*
 * Lists dimension strings for video or photo capture and highlights the chosen one.
 * setItemsAndMode loads the stored choice for the given mode and lens from AppPrefs. saveSelection
 * writes a new choice back under the current mode and the given lens, and getView colours the row
 * whose text equals the selection. Both setters fall back to the first item when the choice is
 * empty, so items and mode must be set before saveSelection is used.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.List;

public class DpiAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items;

    /**
     * The mode: 0 for video, anything else for photo.
     */
    private int mode;

    /**
     * The selected dimensions.
     */
    private String selected;

    public DpiAdapter(Context context, List<String> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Save the current selection.
     */
    public void saveSelection(String selection, int lensIndex) {
        // For example, saving "" with items ["A", "B"] stores "A"; with an empty list the empty
        // string is stored unchanged.
        selected = selection;

        if ("".equals(selected) && items.size() > 0) {
            selected = items.get(0);
        }

        // Uses the mode from the last setItemsAndMode call: mode 0 writes the video setting, and
        // any other value writes the photo setting.
        if (mode == 0) {
            AppPrefs.setCaptureSelectVideoDpi(
                    context, selected, lensIndex
            );
        } else {
            AppPrefs.setCaptureSelectPhotoDpi(
                    context, selected, lensIndex
            );
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int i) {
        return getItemText(i);
    }

    public String getItemText(int i) {
        return items == null ? null : items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public void setItemsAndMode(List<String> items, int mode, int lensIndex) {
        this.items = items;
        this.mode = mode;
        if (mode == 0) {
            selected = AppPrefs.getCaptureSelectVideoDpi(context, lensIndex);
        } else {
            selected = AppPrefs.getCaptureSelectPhotoDpi(context, lensIndex);
        }

        if ("".equals(selected) && items.size() > 0) {
            selected = items.get(0);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DpiHolder holder;
        if (convertView == null) {
            holder = new DpiHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_capture_hdpi, null);
            holder.label = convertView.findViewById(R.id.tv_opera);
            convertView.setTag(holder);
        } else {
            holder = (DpiHolder) convertView.getTag();
        }

        String item = getItemText(position);

        // Compared with equals against the item text, so a selection that is not in the list
        // highlights no row; every other row is reset to white, which clears colour left on a
        // recycled view.
        if (item.equals(selected)) {
            holder.label.setTextColor(context.getResources()
                    .getColor(R.color.capture_dpi_select_color));
        } else {
            holder.label.setTextColor(Color.WHITE);
        }

        holder.label.setText(item);

        return convertView;
    }

    public class DpiHolder {
        TextView label;
    }
}
