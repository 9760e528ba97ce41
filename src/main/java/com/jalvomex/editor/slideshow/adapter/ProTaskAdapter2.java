/*
 * Lists editing-skill subtasks by title, each with an icon that shows a completion image when
 * AppPrefs marks that position as done. The completion state is read on every bind by list
 * position; it is not stored in the item.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.EditingSkillItem;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.List;

public class ProTaskAdapter2 extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    private List<EditingSkillItem> items;

    @Override
    public Object getItem(int i) {
        return getSkill(i);
    }

    public ProTaskAdapter2(Context context, List<EditingSkillItem> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public EditingSkillItem getSkill(int i) {
        return items == null ? null : items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * The tag of convertView keeps the title and icon views that were found when the row was first
     * inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ProTaskHolder holder;
        if (convertView == null) {
            holder = new ProTaskHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.accessorIcon = convertView.findViewById(R.id.iv_accessor);
            convertView.setTag(holder);
        } else {
            holder = (ProTaskHolder) convertView.getTag();
        }

        EditingSkillItem skillItem = getSkill(position);

        holder.title.setText(skillItem.getTitle());

        // The check uses the row position, so reordering the items would attach the stored
        // completion state to different titles.
        if (AppPrefs.isBeproLearnEditingSkillSubtask(context, position)) {
            holder.accessorIcon.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // Cleared explicitly so that a recycled row does not keep a completion image from
            // another position.
            holder.accessorIcon.setImageDrawable(null);
        }

        return convertView;
    }

    public class ProTaskHolder {
        TextView title;
        ImageView accessorIcon;
    }
}
