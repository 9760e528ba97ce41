/*
 * Lays out editing tools as fixed-width cells, each with an icon, a label and an optional marker,
 * and highlights the selected one. All cells share the click and touch listeners given at
 * construction. Each cell's container is tagged with its position so those listeners can tell
 * which cell fired. Selection is a single position set through setSelectedPosition, and it is
 * drawn only while showSelection is true.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.List;

public class EffectAdapter extends BaseAdapter {
    private final Context context;
    private List<EditItem> items;
    private int selectedPosition = -1;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    private boolean showSelection = true;
    private RelativeLayout.LayoutParams itemLayoutParams;

    public EffectAdapter(Context context, List<EditItem> items, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        super();
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        // Cell width is the screen width divided by 5.5 and rounded; on a 1080-pixel screen that
        // is 1080 / 5.5 = 196.36, giving 196.
        int itemWidth = Math.round(((float) VideoEditorApplication.getScreenWidth(context, true)) / 5.5f);
        // A single LayoutParams object is built here and assigned to every inflated container, so
        // all cells share the same width and height settings.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setShowSelection(boolean selection) {
        // Does not call notifyDataSetChanged, so the change shows at the next rebind.
        showSelection = selection;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int i) {
        return getEffect(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public EditItem getEffect(int i) {
        return items == null ? null : items.get(i);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder;
        if (convertView == null) {
            holder = new EffectHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_edit_advance, null);
            holder.image = convertView.findViewById(R.id.itemImage);
            holder.markerIcon = convertView.findViewById(R.id.iv_marker);
            holder.label = convertView.findViewById(R.id.itemText);
            holder.container = convertView.findViewById(R.id.ln_editor_effect_item);
            holder.container.setLayoutParams(this.itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (EffectHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled container would otherwise carry the position of
        // the item it showed before.
        holder.container.setTag(position);
        holder.container.setOnClickListener(clickListener);
        holder.container.setOnTouchListener(touchListener);

        EditItem item = getEffect(position);

        // Hidden first so that a recycled cell drops any marker. Only the subtitle icon can turn
        // it back on, and only while AppPrefs.shouldShowNewTextV2Tip returns true.
        holder.markerIcon.setVisibility(View.INVISIBLE);
        switch (item.iconResId) {
            case R.drawable.ic_proeditor_subtitle: {
                if (AppPrefs.shouldShowNewTextV2Tip(context)) {
                    holder.markerIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }

        holder.image.setImageResource(item.iconResId);
        holder.label.setText(item.label);

        // Both views are set in either branch, so a recycled cell loses a selection state left
        // from an earlier position.
        if (selectedPosition == position && showSelection) {
            holder.image.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.label.setSelected(false);
        }
        return convertView;
    }

    class EffectHolder {
        ImageView image;
        ImageView markerIcon;
        TextView label;
        LinearLayout container;
    }
}
