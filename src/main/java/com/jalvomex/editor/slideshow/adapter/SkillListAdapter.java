/*
 * Backs a ListView with a list of EditSkillInf entries and shows each entry's title in an inflated
 * row. Rows are reused through a holder stored as the view's tag, and a null list yields zero
 * rows.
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
import com.jalvomex.editor.slideshow.bean.EditSkillInf;

import java.util.ArrayList;

public class SkillListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<EditSkillInf> skills;
	private int selectedIndex = -1;

	public SkillListAdapter(Context context, ArrayList<EditSkillInf> skills) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.skills = skills;
	}

	@Override
	public int getCount() {
		return skills == null ? 0 : skills.size();
	}
	
	public EditSkillInf getSkill(int position){
		return skills.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getSkill(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to a different entry once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SkillHolder holder = null;
		
		// A row is inflated and its views looked up only when there is no view to reuse; a
		// recycled row gets its holder back from the tag.
		if(convertView == null){
			holder = new SkillHolder();
			
			convertView = inflater.inflate(R.layout.adapter_setting_edit_skill, null);
			
			holder.title = (TextView) convertView.findViewById(com.jalvomex.editor.slideshow.R.id.title);
			holder.extensionMarker = (ImageView) convertView.findViewById(R.id.extension_marker);

			convertView.setTag(holder);
		} else {
			holder = (SkillHolder) convertView.getTag();
		}
		
		EditSkillInf item1 = getSkill(position);
		
		holder.title.setText(item1.getTitle());
				
		return convertView;
	}

	private class SkillHolder {
		TextView title;
		ImageView extensionMarker;
	}
}
