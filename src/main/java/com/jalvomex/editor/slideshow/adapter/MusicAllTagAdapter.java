/*
 * Feeds a list view with music tag groups, where each row shows a group's icon and name plus a
 * cloud of its sub-tags, each prefixed with '#'. Groups are appended through addTags, and getView
 * binds each row, reusing inflated views through the ViewHolder stored as the view's tag. Tapping
 * a sub-tag records an analytics event and opens the material music screen. The bundle it sends
 * carries that sub-tag's name and id, the pushOpen flag and the showAddIcon value given to the
 * constructor, and that value also decides whether the screen opens for a result.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.gsonentity.MusicAllTag;
import com.jalvomex.editor.slideshow.gsonentity.MusicTag;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class MusicAllTagAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MusicAllTag> tagList;
	private DisplayImageOptions imageOptions;
	private String downloadUrl;

	/**
	 * A value of 1 makes tag clicks open the music screen for a result, and any other value opens
	 * it normally; the value is also forwarded in the bundle.
	 */
	private int showAddIcon;
	private Boolean pushOpen = false;

	public MusicAllTagAdapter(Context context, Boolean pushOpen,int showAddIcon) {

		this.context = context;
		this.showAddIcon = showAddIcon;
		inflater = LayoutInflater.from(context);
		tagList = new ArrayList<MusicAllTag>();
		// The base ends in '?' so query parameters can be appended to it directly.
		downloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";

		imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_music_taglibrary, true, true, true);
		this.pushOpen = pushOpen;
	}

	/**
	 * Appends rather than replaces, so call clear first to reload. Null or empty input returns
	 * early with no notification, and passing isNotify as false lets callers batch several
	 * additions before one refresh.
	 */
	public void addTags(List<MusicAllTag> materialLst, boolean isNotify) {

		if (null == materialLst || materialLst.size() <= 0) {
			return;
		}
		tagList.addAll(materialLst);
		Logger.logError("MaterialMusicAllTagAdapter", "setList() materialLst.size()" + tagList.size());

		if (isNotify) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the view, so follow it with addTags(..., true) or notifyDataSetChanged.
	 */
	public void clear() {
		tagList.clear();
	}

	@Override
	public int getCount() {

		return tagList == null ? 0 : tagList.size();
	}

	@Override
	public Object getItem(int position) {

		return getTag(position);
	}

	public MusicAllTag getTag(int position) {

		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position, so ids do not stay with a group when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MusicAllTag allTag = getTag(position);

		ViewHolder viewHolder = null;

		// Inflate and look up the child views only for a new row; recycled rows reuse the holder
		// saved with setTag.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_music_all_tags, parent,
					false);

			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_tag_icon);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_tag_name);

			viewHolder.tagCloudView = (TagCloudView) convertView
					.findViewById(R.id.tag_cloud_view);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MusicAllTag tag = tagList.get(position);
		VideoEditorApplication.getInstance().displayImage(tag.getIcon_url(), viewHolder.iconView,
				imageOptions);

		viewHolder.nameView.setText(tag.getName());

		List<String> tagNames = new ArrayList<String>();
		// Builds display labels, for example sub-tag Pop becomes #Pop; the index of each label
		// matches the index later passed to onTagClick.
		for (int i = 0; i < tag.getTaglist().size(); i++) {
			tagNames.add("#" + tag.getTaglist().get(i).getName());
		}

		// Tag backgrounds cycle through three colors by row
		if (position % 3 == 0) {
			viewHolder.tagCloudView.setTags(tagNames,
                    R.drawable.tag_background);
		} else if (position % 3 == 1) {
			viewHolder.tagCloudView.setTags(tagNames,
                    R.drawable.tag_background_yellow);
		} else if (position % 3 == 2) {
			viewHolder.tagCloudView.setTags(tagNames,
                    R.drawable.tag_background_blue);
		}

		// The listener is set again on every bind, so a recycled row reports clicks for its
		// current position rather than the row it was first created for.
		viewHolder.tagCloudView
				.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

			@Override
			public void onTagClick(int index) {

				// The index comes from the tag cloud, and both the sub-tag name and id are read
				// from the group at this row.
				String tagName = tagList.get(position).getTaglist().get(index)
						.getName();
				MobclickAgent.onEvent(context, "TAG_CLICK", tagName);
				Bundle bundle = new Bundle();
				bundle.putString("material_music_tag_from",
						"materialMusicAllTag");
				bundle.putInt("category_type",
						tagList.get(position).getTaglist().get(index).getId());
				bundle.putString("categoryTitle", "#" + tagName);
				bundle.putString("tag_name", tagName);
				bundle.putBoolean("pushOpen", pushOpen);
				bundle.putInt("is_show_add_icon", showAddIcon);
				// With showAddIcon equal to 1, the screen is started for a result with request
				// code 0.
				if (showAddIcon == 1) {
					ActivityLauncher.openMaterialMusicForResult(context,
							bundle,0);
				} else {
					ActivityLauncher.openMaterialMusic(context, bundle);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TagCloudView tagCloudView;
		public ImageView iconView;
		public TextView nameView;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);

			switch (msg.what) {	
	
			}
		}

	};
}
