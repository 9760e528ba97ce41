/*
 * Shows stored GIF records in a three-column grid, with delete and add-to-editor actions. Mode 0
 * shows a single delete icon, and any other mode shows an operate bar with delete and add buttons.
 * Each button carries its row position as a tag, which the shared listeners use to find the
 * record. Delete asks for confirmation first. On confirm, a worker thread removes the database
 * record and the material state entry and publishes event 2 with the position, while the UI thread
 * removes the row at once. Add stores the GIF path in ConfigGifActivity.pendingGifPath and
 * finishes the Activity.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ConfigGifActivity;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.Collections;
import java.util.List;

public class MaterialGiphySettingAdapter extends BaseAdapter {

	private List<SiteInfoBean> sites;
	/**
	 * Assigned only while null, so it keeps the site from the first delete request.
	 */
	private SiteInfoBean selectedSite = null;
	/**
	 * Kept so a second delete tap is ignored while a confirmation is still on screen.
	 */
	private Dialog confirmDialog = null;
	private int mode;
	public ImageLoader cache;
	private Context context;
	private DisplayImageOptions displayOptions;

	public MaterialGiphySettingAdapter(Context context,
			List<SiteInfoBean> sites, int mode) {
		cache = new ImageLoader(context);
		this.sites = sites;
		this.context = context;
		this.mode = mode;
		this.displayOptions = ImageLoaderHelper.buildDisplayOptions(
				R.drawable.ic_load_bg, true, true, true);
	}

	/**
	 * Reverses the caller's own list in place, for example [a, b, c] becomes [c, b, a]. Calling
	 * setData twice with the same list restores its order.
	 */
	public void setData(List<SiteInfoBean> sites) {
		this.sites = sites;
		Collections.reverse((List<?>) sites);
		this.notifyDataSetChanged();
	}

	private void clearCache() {
		if (cache != null) {
			cache.clearCache();
		}
	}

	/**
	 * Clears the image cache this adapter created.
	 */
	public void release() {
		clearCache();
	}

	@Override
	public int getCount() {
		return sites != null ? sites.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SiteInfoBean item = (SiteInfoBean) getItem(position);
		MaterialGiphySettingViewHolder holder;
		if (convertView == null) {
			holder = new MaterialGiphySettingViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.material_giphy_setting_item, parent, false);

			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_material_theme_fx_sticker_item);

			holder.materialLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_material_material_item);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.iv_cover_material_item);

			holder.previewLayout = (FrameLayout) convertView
					.findViewById(R.id.fl_preview_material_item);

			holder.storeDeleteIcon = (ImageView) convertView
					.findViewById(R.id.img_giphy_store_del);
			holder.historyDeleteButton = (LinearLayout) convertView
					.findViewById(R.id.img_giphy_history_del);
			holder.historyAddButton = (LinearLayout) convertView
					.findViewById(R.id.img_giphy_history_add);

			holder.operateLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_giphy_operate);

			// Same sizing as the store grid: a 1080px screen at density 3 gives (1080 - 90) / 3 =
			// 330px square previews.
			int size = (VideoEditorApplication.getScreenWidth(
					context, true) - DensityUtil.dpToPx(context, 30.0F)) / 3;
			RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(
					size, size);

			holder.previewLayout.setLayoutParams(previewParam);

			convertView.setTag(holder);
		} else {
			holder = (MaterialGiphySettingViewHolder) convertView.getTag();
		}
		

		VideoEditorApplication
				.getInstance()
				.displayImage(item.materialIcon,holder.cover, displayOptions);

		// Mode 0 shows only the delete icon. Other modes show the bar with delete and add buttons.
		if (mode == 0) {
			holder.operateLayout.setVisibility(View.GONE);
			holder.storeDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.storeDeleteIcon.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind. The position tags must be renewed because views
		// are recycled across rows.
		holder.storeDeleteIcon.setOnClickListener(deleteListener);
		holder.historyDeleteButton.setOnClickListener(deleteListener);
		holder.historyAddButton.setOnClickListener(addToEditorListener);

		holder.storeDeleteIcon.setTag(Integer.valueOf(position));
		holder.historyDeleteButton.setTag(Integer.valueOf(position));
		holder.historyAddButton.setTag(Integer.valueOf(position));
		return convertView;
	}

	/* ***************************************************** onClick **********************************************/

	private View.OnClickListener addToEditorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			((Activity) context).finish();
			// The path is the Giphy directory plus the record's Giphy id plus ".gif". The context
			// must be an Activity.
			ConfigGifActivity.pendingGifPath = FileManager
					.getGiphyDir()
					+ sites.get(position).materialGiphyId + ".gif";
			MobclickAgent
					.onEvent(
							context,
							"MATERIAL_GIPHY_SETTING_ADD_EDITOR");
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag()).intValue();
			// Returns early while a confirmation is showing, so only one dialog exists at a time.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			if (mode == 0) {
				MobclickAgent
						.onEvent(
								context,
								"MATERIAL_GIPHY_SETTING_DELECT");
			} else {
				MobclickAgent
						.onEvent(
								context,
								"MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
			}
			deleteSite(position);
		}
	};

	private void deleteSite(final int position) {
		// Positions at or beyond the current list size do nothing.
		if (sites != null && position < sites.size()) {
			if (selectedSite == null) {
				selectedSite = sites.get(position);
			}
			String
								message = context
					.getString(R.string.material_store_gif_remove_confirm);
			confirmDialog = DialogUtils.showTipDialog(context, message,
					false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The id is read when the user confirms, using the position captured
							// when the dialog opened.
							final String materialGiphyId = sites.get(position).materialGiphyId;
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										VideoEditorApplication
												.getInstance().getDatabaseManager().siteInfoDao
												.deleteByGiphyId(materialGiphyId);

										// Drops the id from the material state map, which the
										// store grid reads to show a cell as in progress.
										if (VideoEditorApplication
												.getInstance().getMaterialStateMap()
												.get(materialGiphyId + "") != null) {
											VideoEditorApplication
													.getInstance().getMaterialStateMap()
													.remove(materialGiphyId);
										}

										// Publishes event 2 with the removed position, so
										// subscribers can update their own views.
										MessageBus.getInstance().publish(
												2,
												Integer.valueOf(position));
										MobclickAgent
												.onEvent(
														context,
														"MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							// The row is removed on the UI thread without waiting for the database
							// thread. The bounds are checked again because the list may have
							// changed while the dialog was open.
							if (position > -1 && position < sites.size()) {
								sites.remove(position);
							}
							MaterialGiphySettingAdapter.this
									.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * Filled once per inflated view. Its buttons get fresh listeners and position tags on each
	 * bind.
	 */
	private class MaterialGiphySettingViewHolder {
		public LinearLayout historyAddButton;
		public LinearLayout historyDeleteButton;
		public ImageView storeDeleteIcon;
		public FrameLayout previewLayout;
		public LinearLayout operateLayout;
		public ImageView cover;
		public RelativeLayout materialLayout;
		public LinearLayout itemLayout;
	}
}
