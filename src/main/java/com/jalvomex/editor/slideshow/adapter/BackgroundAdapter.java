/*
 * Supplies a list widget with one row per ClipParams item, showing an image and a selection mark.
 * The item list can be swapped at any time through setItems, which triggers a rebind. Rows are
 * recycled through a holder kept in each view's tag, so every bind must set both the image and the
 * mark's visibility.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.ClipParams;

import java.util.List;

public class BackgroundAdapter extends BaseAdapter {
    private final Context context;
    private List<ClipParams> items;

    public BackgroundAdapter(Context context, List<ClipParams> items) {
        super();
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int i) {
        return getBackground(i);
    }

    public ClipParams getBackground(int i) {
        return items == null ? null : items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public void setItems(List<ClipParams> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Reuses convertView when one is given, taking its cached holder from the tag instead of
     * searching the view tree again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundHolder holder;
        if (convertView == null) {
            holder = new BackgroundHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_bg_select_item, null);
            holder.image = convertView.findViewById(R.id.item_image);
            holder.selectMark = convertView.findViewById(R.id.item_select);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundHolder) convertView.getTag();
        }

        ClipParams item = items.get(position);

        // The item's endFrame is passed as a drawable resource id, and reversed decides whether
        // the select mark shows. Both branches set visibility, so a recycled row does not keep the
        // previous item's mark.
        holder.image.setImageResource(item.endFrame);
        if (item.reversed) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectMark.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class BackgroundHolder {
        ImageView image;
        ImageView selectMark;
    }
}
