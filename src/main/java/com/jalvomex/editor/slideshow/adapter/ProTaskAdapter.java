/*
 * Shows the be-pro task list as rows with a title and a completion mark, recycling rows through a
 * holder stored in each row's tag. Whether a task is complete is not read from the BeProItem but
 * from a stored AppPrefs flag chosen by the row's position, so the order of the list must match
 * the order of the four flags.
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
import com.jalvomex.editor.slideshow.entity.BeProItem;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.List;

public class ProTaskAdapter extends BaseAdapter {

    private final Context context;
    private List<BeProItem> tasks;
    private LayoutInflater inflater;

    public ProTaskAdapter(Context c, List<BeProItem> list) {
        context = c;
        inflater = LayoutInflater.from(c);
        this.tasks = list;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    public BeProItem getTask(int position) {
        // Returns null only when no list is held; an out-of-range position still throws from
        // List.get.
        return tasks == null ? null : tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.getTask(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProTaskViewHolder holder;
        if (convertView == null) {
            holder = new ProTaskViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.accessor = (ImageView) convertView.findViewById(R.id.iv_accessor);
            // The icon is hidden when the row is created and is never shown again.
            holder.icon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ProTaskViewHolder) convertView.getTag();
        }

        BeProItem task = getTask(position);

        //show text
        holder.title.setText(task.getTitle());

        //show if the task is completed
        boolean isCompleted = false;
        // Positions 0 to 3 map to the learn-editing, share, follow and watch-ads flags in that
        // order; any other position is always shown as not completed.
        switch (position) {
            case 0:
                isCompleted = AppPrefs.isBeproLearnEditingSkillTask(context);
                break;
            case 1:
                isCompleted = AppPrefs.isBeproSharedToFriendTask(context);
                break;
            case 2:
                isCompleted = AppPrefs.isBeproFollowFacebookTask(context);
                break;
            case 3:
                isCompleted = AppPrefs.isBeproWatchVideoAdsTask(context);
                break;
        }
        // The drawable is cleared explicitly in the else branch so a recycled row from a completed
        // task does not keep its check mark.
        if (isCompleted)
            holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
        else
            holder.accessor.setImageDrawable(null);

        return convertView;
    }

    public class ProTaskViewHolder {
        ImageView icon;
        TextView title;
        ImageView accessor;

    }
}
