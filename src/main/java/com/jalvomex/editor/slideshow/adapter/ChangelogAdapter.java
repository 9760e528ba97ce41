/*
 * Feeds a list view with changelog rows: each AppInfo in the supplied list becomes one inflated
 * row whose two text views show its title and info. Row views are reused by keeping a
 * ChangelogViewHolder in each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.AppInfo;

/**
 * Lists changelog entries (title and info)
 */
public class ChangelogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * May be null; getCount then reports 0, so getView, which reads this list without a null
	 * check, is not asked for any row.
	 */
	private ArrayList<AppInfo> items;

	private class ChangelogViewHolder {
		TextView titleView;
		TextView infoView;
	}

	public ChangelogAdapter(Context context, ArrayList<AppInfo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0..size-1 throws from ArrayList.get rather than returning null.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChangelogViewHolder holder;
		if (convertView == null) {
			holder = new ChangelogViewHolder();
    		convertView = inflater.inflate(R.layout.changelog_listview_item, null);
    		// The title is written into the view with id time.
    		holder.titleView = (TextView) convertView.findViewById(com.jalvomex.editor.slideshow.R.id.time);
    		holder.infoView = (TextView) convertView.findViewById(com.jalvomex.editor.slideshow.R.id.info);
    		convertView.setTag(holder);
        } else {
        	holder = (ChangelogViewHolder) convertView.getTag();
        }

		AppInfo item = items.get(position);
		holder.titleView.setText(item.title);
		holder.infoView.setText(item.info);

		return convertView;
	}

}
