/*
 * Shows downloadable materials in a two-column grid, with each cell's size worked out from the
 * screen width and each row's download state read from the application-wide state map and task
 * list keyed by material id. getView turns the stored state number into holder.state and shows or
 * hides the download button, the state icon and the progress pie to match. Clicks on those views
 * reach onClick, which may open a pro purchase dialog before handleDownloadClick starts, pauses or
 * resumes a download. First downloads and re-downloads post a message to downloadHandler, and
 * runDownloadTask then queues a SiteInfoBean with MaterialDownloader. In pick mode, tapping a
 * downloaded row's state icon returns its material id to the hosting Activity.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MaterialTextStyleHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.MaterialUnlockUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UpgradeDialogs;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The adapter is itself the click listener for every row's download button and state icon, so
 * onClick finds the row through the clicked view's tag rather than through a position.
 */
public class MaterialListAdapter2 extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * getView casts every entry to Material, and setList4 adds only Material lists.
	 */
	private ArrayList<Object> items;
	private SuperHeaderGridview gridView;
	private DisplayImageOptions displayOptions;
	/**
	 * Holds only the base endpoint; runDownloadTask appends the query string for each material.
	 */
	private String downloadUrl;
	/**
	 * In pick mode, downloaded rows show the add icon instead of the finish icon, and their state
	 * icon hands the material id back to the caller.
	 */
	private int pickMode;// no:0; pick:1
	/**
	 * When true, each download that starts successfully also logs a push-message analytics event.
	 */
	private Boolean fromPushMessage = false;
	/**
	 * Kept after showing so onProRemoved can dismiss the dialog once the pro lock is lifted.
	 */
	private Dialog purchaseDialog;
	private Ad ad = null;
	/**
	 * Used only to save a material when its new badge is cleared by a download click.
	 */
	private final MaterialTextStyleHistoryDao materialSelector;

	public MaterialListAdapter2(LayoutInflater inflater, Context context,
								SuperHeaderGridview gridView, Boolean fromPushMessage, int mode,
								MaterialTextStyleHistoryDao materialSel) {
		this.context = context;
		this.gridView = gridView;
		this.pickMode = mode;
		// The inflater comes from the argument if given, then from the context, and finally from
		// the application instance, so a null context still yields a usable inflater.
		if (inflater != null) {
			this.inflater = inflater;
		} else if (context != null) {
			this.inflater = LayoutInflater.from(context);
		} else {
			this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
		}
		items = new ArrayList<>();
		displayOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true,
				true);
		// Base URL ending in '?'; runDownloadTask appends the osType, materialId, verCode and
		// newVerCode parameters.
		downloadUrl = ConfigServer.getZoneUrl(false)
				+ "/subtitleClient/downloadMaterial.htm?";
		this.fromPushMessage = fromPushMessage;
		this.materialSelector = materialSel;
	}

	/**
	 * 设置数据
	 * 
	 * @param materialLst
	 */
	public void setList4(ArrayList<Material> materialLst, boolean changeView) {
		if (materialLst != null && materialLst.size() > 0) {
			items.addAll(materialLst);
			Logger.logInfo("MaterialTextStyleListViewAdapter",
					"setList() materialLst.size()" + items.size());
			if (changeView) {
				notifyDataSetChanged();
			}

		}
	}

	/*
	 * 清空物料列表
	 */
	public void clearList() {
		// Does not notify the view, so the grid shows stale rows until notifyDataSetChanged runs,
		// for example through a later setList4 call with changeView true.
		items.clear();
	}

	@Override
	public int getCount() {
		// Guards against a null list, although the constructor always creates one.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions throw from ArrayList.get.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list position, not the material id, so it changes whenever rows are
		// inserted or cleared.
		return position;
	}

	/**
	 * Caches a row's views along with its bound material, position and download state. The
	 * instance is stored as the convertView tag and on the download button and state icon, so
	 * clicks can find their row.
	 */
	public class ViewHolder {
		public Material item;
		public LinearLayout stickerLayout;
		public CardView cardLayout;
		public RelativeLayout materialLayout;
		public RelativeLayout adMaterialLayout;
		public FrameLayout previewLayout;
		public FrameLayout adPreviewLayout;

		public ImageView coverView;
		public ImageView adCoverView;
		public TextView nameView;
		public TextView adNameView;
		public Button downloadButton;
		public ImageView downloadStateView;
		public ImageView adDownloadView;
		public ImageView newTagView;
		public ProgressPieView progressView;
		public Button previewButton;
		public int position;
		public String iconUrl;

		// 0: not downloaded, 1: downloading, 2/3: downloaded,
		// 4: download again, 5: paused
		public int state = 0;
		public FrameLayout adItemLayout;
		public RelativeLayout adLayout;
		public ImageView adCoverImageView;
		public TextView adTitleView;
		public TextView adPaperView;
		public Button adActionButton;
		private TextView adMaterialNameView;
		public LinearLayout adChoicesLayout;

	}

	/**
	 * Shared by onClick and handleDownloadClick. Each download-button click overwrites it with the
	 * clicked row's holder; a queued download message carries its own row's holder to
	 * downloadHandler.
	 */
	private ViewHolder holder;

	/**
	 * For a recycled view, all visibility, icon and state values are set again on every bind,
	 * because the holder still carries the previous row's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes every entry is a Material.
		final Material item = (Material) getItem(position);
		ViewHolder holder;
		// Lookups and size calculations run only for newly inflated views; recycled views reuse
		// the holder and keep the layout params already set.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.material_theme_fx_listview_item, parent, false);
			holder.stickerLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.cardLayout = (CardView) convertView.findViewById(R.id.fl_material_material_item);
			holder.materialLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_material_material_item);
			holder.adMaterialLayout = (RelativeLayout) convertView
					.findViewById(R.id.ad_rl_material_material_item);
			holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);

			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.adCoverView = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name_material_item);
			holder.adNameView = (TextView) convertView
					.findViewById(R.id.ad_tv_name_material_item);
			holder.downloadButton = (Button) convertView
					.findViewById(R.id.btn_download_material_item);
			holder.coverView.setScaleType(ScaleType.FIT_CENTER);
			holder.downloadButton.setOnClickListener(this);

			holder.downloadStateView = (ImageView) convertView
					.findViewById(R.id.iv_download_state_material_item);
			holder.downloadStateView.setOnClickListener(this);

			holder.adDownloadView = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
			holder.newTagView = (ImageView) convertView
					.findViewById(R.id.iv_new_material_item);
			holder.progressView = (ProgressPieView) convertView
					.findViewById(R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);
			holder.previewButton = (Button) convertView
					.findViewById(R.id.btn_preview_material_item);

			holder.previewButton.setVisibility(View.GONE);

			// Width of one of the two columns after 30 dp of spacing. For example, if
			// getScreenWidth returns 1080 and 30 dp converts to 90 px, then (1080 - 90) / 2 gives
			// 495.
			int oneColumnWidth = (VideoEditorApplication.getScreenWidth(context, true)
					- DensityUtil.dpToPx(context, 30.0F)) / 2;
			// This integer is a dp height for the name text, despite the variable's name; the cell
			// height is the column width plus that height in pixels.
			int textWidth = context.getResources().getInteger(
					R.integer.material_grid_text_height);
			android.widget.AbsListView.LayoutParams stickerLayoutParam = new android.widget.AbsListView.LayoutParams(
					oneColumnWidth, oneColumnWidth
							+ DensityUtil.dpToPx(context, textWidth));
			holder.stickerLayout.setLayoutParams(stickerLayoutParam);

			// The preview square is the column width minus the margin on both sides; with a 495 px
			// column and a 15 px margin it is 465 px square.
			int margin = DensityUtil.dpToPx(context,
					context.getResources().getInteger(R.integer.material_grid_margin2));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(oneColumnWidth - margin * 2),
					(oneColumnWidth - margin * 2));
			holder.previewLayout.setLayoutParams(layoutParams);
			holder.adPreviewLayout.setLayoutParams(layoutParams);
			// The cover is 35/47 of the column width, multiplied before dividing so integer
			// division keeps precision: 495 * 35 = 17325, and 17325 / 47 = 368 px.
			FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
					(oneColumnWidth * 35 / 47),
					(oneColumnWidth * 35 / 47));
			ivParams.gravity = Gravity.CENTER;
			holder.coverView.setLayoutParams(ivParams);

			holder.adItemLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
			holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.adCoverImageView = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
			holder.adTitleView = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
			holder.adPaperView = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
			holder.adMaterialNameView = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
			holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item returns the view without binding it.
		if (item != null) {
			// Rows with adType 1 hide the material card and pass the ad-specific views to
			// bindAdViews instead of binding material data.
			if (item.getAdType() == 1) {
				holder.cardLayout.setVisibility(View.GONE);
				bindAdViews(holder.adMaterialLayout, holder.adCoverView, holder.adMaterialNameView,
						holder.adNameView, holder.adChoicesLayout);
			} else {
				holder.cardLayout.setVisibility(View.VISIBLE);
				holder.adMaterialLayout.setVisibility(View.GONE);
				holder.nameView.setText(item.getMaterial_name());
				holder.iconUrl = item.getMaterial_icon();
				// The pro badge takes precedence; the new badge shows only for non-pro materials
				// flagged new.
				if (item.getIs_pro() == 1) {
					holder.newTagView.setImageResource(R.drawable.bg_store_pro);
					holder.newTagView.setVisibility(View.VISIBLE);
				} else {
					if (item.getIs_new() == 1) {
						holder.newTagView.setImageResource(R.drawable.bg_store_newtip);
						holder.newTagView.setVisibility(View.VISIBLE);
					} else {
						holder.newTagView.setVisibility(View.GONE);
					}
				}

				VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverView, displayOptions);

				// Reset because a recycled holder may still carry another row's state.
				holder.state = 0;

				int i = 0;
				// The state map is keyed by the material id as a string; a missing entry counts as
				// 0 (never downloaded).
				if (VideoEditorApplication.getInstance().getMaterialStateMap()
						.get(item.getId() + "") != null) {

					i = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "");
					Logger.logInfo("MaterialTextStyleListViewAdapter",
							"not null" + "   getMaterial_name"
									+ item.getMaterial_name() + ";   material_id"
									+ item.getId() + ";  i" + i);
				} else {
					i = 0;
					Logger.logInfo("MaterialTextStyleListViewAdapter",
							"null" + "   getMaterial_name"
									+ item.getMaterial_name() + ";   material_id"
									+ item.getId() + ";  i" + i);
				}
				// Map values: 0 not started, 1 downloading, 2 and 3 downloaded, 4 download again,
				// 5 paused, and any other value is treated as downloaded.
				switch (i) {
					case 0:// 没有执行过下载任务

						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadStateView.setVisibility(View.VISIBLE);
						holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
						holder.progressView.setVisibility(View.GONE);
						holder.state = 0;
						break;
					case 1:// 正在下载
						// A running entry whose task is paused (SiteInfoBean state 6) shows the
						// pause icon but leaves holder.state at 0. A click then reaches the first
						// branch of handleDownloadClick, which checks for task state 6 and resumes
						// the task.
						if (VideoEditorApplication.getInstance().getTaskList()
								.get(item.getId() + "") != null
								&& ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
								.get(item.getId() + "")).state == 6) {// 暂停下载
							Logger.logInfo("MaterialTextStyleListViewAdapter",
									"taskList state=6");

							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadStateView.setVisibility(View.VISIBLE);
							holder.progressView.setVisibility(View.GONE);
							holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
						} else {
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadStateView.setVisibility(View.GONE);
							holder.state = 1;

							holder.progressView.setVisibility(View.VISIBLE);
							SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication
									.getInstance().getTaskList().get(item.getId() + "");
							// Uses the on-disk file length when the file exists, otherwise the
							// bean's recorded length; a fileSize of 0 shows 0 and avoids dividing
							// by zero.
							if (siteInfoBean != null && siteInfoBean.fileSize != 0) {
								File file = new File(siteInfoBean.sFilePath
										+ File.separator + siteInfoBean.sFileName);
								long downloadLength = file.exists() ? file.length()
										: siteInfoBean.downloadLength;
								// Floors to tenths of a percent, then integer division drops the
								// tenth. For 1,234,567 of 2,000,000 bytes this gives floor(617.28)
								// = 617, and 617 / 10 = 61.
								int percent = (int) Math.floor(downloadLength
										/ (float) siteInfoBean.fileSize * 1000.0F) / 10;
								holder.progressView.setProgress(percent);
							} else {
								holder.progressView.setProgress(0);
							}
						}

						break;
					// A downloaded row hides the download button; the icon depends on pickMode so
					// that pick mode offers the add action.
					case 2:

					{
						Logger.logInfo("MaterialTextStyleListViewAdapter",
								"case1   View.GONE holder.state = 2"
										+ "  itemposition为" + position);
						holder.state = 2;

					}

						holder.downloadButton.setVisibility(View.GONE);

						holder.downloadStateView.setVisibility(View.VISIBLE);

						if (pickMode == 0) {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
						}

						holder.progressView.setVisibility(View.GONE);
						break;
					// Shows the same result as case 2 but records state 3, which
					// handleDownloadClick excludes from resuming a paused task.
					case 3:// 已经下载过并且占用空间
					{
						holder.state = 3;
						holder.downloadStateView.setVisibility(View.VISIBLE);
						if (pickMode == 0) {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
						}

						holder.downloadButton.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.GONE);

					}
					break;
					// Shows the download icon again; a click then starts a fresh download carrying
					// the stored old version code.
					case 4:
						holder.state = 4;
						holder.progressView.setVisibility(View.GONE);
						holder.downloadStateView.setVisibility(View.VISIBLE);
						holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
						holder.downloadButton.setVisibility(View.VISIBLE);
						break;
					case 5:// 暂停下载状态
						holder.downloadStateView.setVisibility(View.VISIBLE);
						holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.state = 5;
						holder.progressView.setVisibility(View.GONE);
						break;
					// Any unexpected map value is shown as downloaded, and holder.state is set to
					// 3.
					default:
						holder.progressView.setVisibility(View.GONE);
						holder.state = 3;
						holder.downloadButton.setVisibility(View.GONE);
						holder.downloadStateView.setVisibility(View.VISIBLE);
						if (pickMode == 0) {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
						}
						break;

				}

				holder.item = item;
				holder.position = position;

				// The cover and the download button carry the holder directly. The state icon's
				// plain tag is "play" plus the id, which pick mode parses, and its keyed tag holds
				// the holder. The badge and progress views get id-based string tags.
				holder.coverView.setTag(holder);
				holder.previewButton.setTag(position);
				holder.downloadButton.setTag(holder);
				holder.downloadStateView.setTag("play" + item.getId());
				holder.downloadStateView.setTag(R.id.iv_download_state_material_item, holder);
				holder.newTagView.setTag("new_material" + item.getId());
				holder.progressView.setTag("process" + item.getId());
				convertView.setTag(holder);

				return convertView;

			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the state icon and the download button are registered with this listener in
		// getView.
		switch (v.getId()) {
			case R.id.iv_download_state_material_item:

				// Outside pick mode, a click on the state icon does nothing.
				if (pickMode == 1) {
					ViewHolder stateHolder = (ViewHolder) v.getTag(R.id.iv_download_state_material_item);
					// A material that is not on disk yet goes through the download button path.
					if (stateHolder != null && stateHolder.state != 2 && stateHolder.state != 3) {
						// Re-dispatches the click as a download-button click, so the purchase
						// check and badge clearing apply just as they would for a direct tap.
						onClick(stateHolder.downloadButton);
						break;
					}
					String tagString = (String) v.getTag();
					// Removes the four-character "play" prefix, leaving the material id; for
					// example, "play57" becomes 57.
					tagString = tagString.substring(4);
					int new_music_id = Integer.parseInt(tagString);
					Intent intent = new Intent();
					// The caller receives result code 11, with the id under
					// "apply_new_material_id", and this Activity closes; the cast requires context
					// to be an Activity.
					intent.putExtra("apply_new_material_id", new_music_id);
					((Activity) context).setResult(11, intent);
					((Activity) context).finish();
				}
				break;
			case R.id.btn_download_material_item: {
				// Must run before handleDownloadClick, which reads this shared field instead of
				// taking a parameter.
				holder = (ViewHolder) v.getTag();
				// The purchase dialog opens only if all of these hold: no material lock, no
				// lock-ad flag, the item is pro, the app is not pro, the row is not started or set
				// for re-download, and unlockMaterial returns false. Because of short-circuit
				// evaluation, unlockMaterial runs only when all earlier conditions are true.
				if (!UserInfoPrefs.isMaterialLocked(context) && !UserInfoPrefs.isMaterialLockAd(context) &&
						holder.item.getIs_pro() == 1
						&& !VideoEditorApplication.isProVersion()
						&& ((holder.state == 0) || (holder.state == 4))
						&& !MaterialUnlockUtil.unlockMaterial(context, holder.item.getMaterial_name())
						) {
					MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
					purchaseDialog = DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, holder.item.getMaterial_type());
					purchaseDialog.show();
					break;
				}

				// Analytics only; the download proceeds the same either way.
				if (UserInfoPrefs.isMaterialLocked(context) && holder.item.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
					MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}

				// Clearing the badge saves the material and sets is_new to 0, so a later rebind of
				// this same Material object keeps the badge hidden.
				if (holder.newTagView.getVisibility() == View.VISIBLE) {
					holder.newTagView.setVisibility(View.GONE);
					materialSelector.saveMaterial(holder.item);
					holder.item.setIs_new(0);
				}
				handleDownloadClick();
				break;
			}
		}
	}

	/**
	 * Acts on the shared holder field set by the latest download-button click. The order of checks
	 * matters: a version-update flag blocks everything, and a paused task (state 6) is resumed
	 * before the row's own state is considered, unless the row is state 3.
	 */
	private void handleDownloadClick() {
		if (holder.item.getIs_ver_update() == 1) {
			UpgradeDialogs.showUpdateDialog(context);
			return;
		}
		if (VideoEditorApplication.getInstance().getTaskList()
				.get(holder.item.getId() + "") != null) {
			Logger.logInfo(
					"MaterialTextStyleListViewAdapter",
					"VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
							+ ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
							.get(holder.item.getId() + "")).state);
		}
		// This branch handles paused tasks; a row showing state 0 over a paused task resumes the
		// existing task instead of queuing a new one.
		if (VideoEditorApplication.getInstance().getTaskList()
				.get(holder.item.getId() + "") != null
				&& ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
				.get(holder.item.getId() + "")).state == 6
				&& holder.state != 3) {
			Logger.logInfo(
					"MaterialTextStyleListViewAdapter",
					"holder1.item.getId()"
							+ holder.item.getId());
			Logger.logInfo("MaterialTextStyleListViewAdapter",
					"holder1.state" + holder.state);
			Logger.logInfo("MaterialTextStyleListViewAdapter", "state == 6");
			// 重新启动暂停的下载任务

			if (NetworkUtil.isNetworkAvailable(context)) {
				SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance()
						.getTaskList().get(holder.item.getId() + "");
				// The map is marked as downloading before the resume call, so a rebind during the
				// resume shows the progress view.
				VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID,
						1);

				MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
				holder.state = 1;

				holder.downloadStateView.setVisibility(View.GONE);

				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(siteInfoBean
						.getProgressText());
			} else {
				EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
			}

		} else if (holder.state == 0) {// 第一次启动下载任务
			if (NetworkUtil.isNetworkAvailable(context)) {

				final ViewHolder clicked = holder;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = Message.obtain();
							msg.what = 1;
							Bundle data = new Bundle();
							data.putInt("oldVerCode", 0);
							msg.setData(data);
							msg.obj = clicked;
							downloadHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			} else {
				EdToastUtil.showToast(R.string.network_bad, -1, 0);
			}

		} else if (holder.state == 4) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				Logger.logInfo(
						"MaterialTextStyleListViewAdapter",
						"holder1.item.getId()" + holder.item.getId());
				// The old version code comes from the stored site record, or 0 if no record
				// exists, and becomes the verCode query parameter.
				SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDatabaseManager()
						.siteInfoDao.getSiteInfoById(holder.item.getId());
				final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode: 0;
				final ViewHolder clicked = holder;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = Message.obtain();
							msg.what = 1;
							Bundle data = new Bundle();
							data.putInt("oldVerCode", oldVerCode);
							msg.setData(data);
							msg.obj = clicked;
							downloadHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			} else {
				EdToastUtil.showToast(R.string.network_bad, -1, 0);
			}

		} else if (holder.state == 1) {// 暂停下载任务

			Logger.logInfo(
					"MaterialTextStyleListViewAdapter",
					"设置holder1.state = 5");
			Logger.logInfo(
					"MaterialTextStyleListViewAdapter",
					"holder1.item.getId()" + holder.item.getId());
			holder.state = 5;

			holder.progressView.setVisibility(View.GONE);
			holder.downloadStateView.setVisibility(View.VISIBLE);

			holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
			SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance()
					.getTaskList().get(holder.item.getId() + "");
			Logger.logInfo("MaterialTextStyleListViewAdapter",
					"siteInfoBean" + siteInfoBean);
			if (siteInfoBean != null) {
				Logger.logInfo(
						"MaterialTextStyleListViewAdapter",
						"siteInfoBean.materialID "
								+ siteInfoBean.materialID);

				Logger.logInfo("MaterialTextStyleListViewAdapter",
						"siteInfoBean.state " + siteInfoBean.state);
			}
			VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);
			VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.item.getId() + "", 5);
		} else if (holder.state == 5) {
			// 启动暂停的下载任务
			if (NetworkUtil.isNetworkAvailable(context)) {
				if (VideoEditorApplication.getInstance().getTaskList()
						.get(holder.item.getId() + "") != null) {
					holder.state = 1;
					SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance()
							.getTaskList().get(holder.item.getId() + "");

					holder.downloadStateView.setVisibility(View.GONE);

					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(siteInfoBean
							.getProgressText());
					VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.item.getId() + "",
							1);

					MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
				}
			} else {
				EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
			}

		} else if (holder.state == 2) {
			holder.state = 2;
		} else if (holder.state == 3) {

		}
	}

	/**
	 * Returns true only when MaterialDownloader reports code "0" at index 1. For id 57, old
	 * version 0 and new version 3, the URL ends with
	 * osType=1&materialId=57&verCode=0&newVerCode=3.
	 */
	private boolean runDownloadTask(Material item, String vfxName1, int state,
									int materialOldVerCode) {
		boolean result = true;
		String urlString = "";
		String savePath = "";

		urlString = downloadUrl + "osType=1&materialId=" + item.getId()
				+ "&verCode=" + materialOldVerCode + "&newVerCode="
				+ item.getVer_code();
		savePath = FileManager.getSubtitleDownloadDir();
		// Material type 5 saves into the subtitle-style directory; every other type uses the
		// subtitle download directory.
		if (item.getMaterial_type() == 5) {
			savePath = FileManager.getSubtitleStyleDir();
		}

		String materialID = "" + item.getId();
		String materialName = item.getMaterial_name();
		String materialIcon = item.getMaterial_icon();
		String materisl_group_name = item.getId() + "";
		int music_id = item.music_id;
		int materialIsNew = item.getIs_new();
		int materialType = item.getMaterial_type();
		int materialVerCode = item.getVer_code();
		int materialResId = 1;
		int materialFileSize = item.getFile_size();
		double materialPrice = item.getPrice();
		String materialPaper = item.getMaterial_paper();
		String materialDetail = item.getMaterial_detail();
		String materialPubTime = item.getPub_time();
		String materialPic = item.getMaterial_pic();
		int materialSort = item.getMaterial_sort();

		// The item list is sent to the task as Gson JSON text.
		String itemlist = new Gson().toJson(item.getItemlist());

		Logger.logInfo("MaterialTextStyleListViewAdapter", "itemList为" + itemlist);
		String[] strings = null;
		if (itemlist != null && itemlist.trim().length() > 0) {
			// A state of 4 marks the task with "supdate", telling it apart from a first download.
			SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", urlString,
					savePath, materialID, 0, materialName, materialIcon,
					materisl_group_name, music_id, materialType,
					materialOldVerCode, materialVerCode, materialPrice,
					materialPaper, materialDetail, materialPubTime,
					materialIsNew, materialPic, materialSort, itemlist,
					materialFileSize, state, "", "", materialResId,
					null,
					null, null,
					(state == 4) ? "supdate" : "");
			strings = MaterialDownloader.addDownloadTask(siteInfoBean, context);
		} else {
			strings = new String[]{"", "-1"};
			EdToastUtil.showToast(R.string.download_fail_try_again, -1, 0);
		}
		// 下载任务执行成功
		if (strings[1] != null && strings[1].equals("0")) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the thread that built
	 * the adapter; that thread must have a Looper, such as the main thread.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Only what 1 is posted, by the first-download and re-download branches of
				// handleDownloadClick.
				case 1:
					ViewHolder holder = (ViewHolder) msg.obj;
					Logger.logInfo(
							"MaterialTextStyleListViewAdapter",
							"msg.getData().getIntoldVerCode"
									+ msg.getData().getInt("oldVerCode", 0));
					Logger.logInfo(
							"MaterialTextStyleListViewAdapter",
							"holder1.state"
									+ holder.state);
					// Reads the holder clicked when the message was posted, so a click on another
					// row between posting and handling does not change the download.
					if (runDownloadTask(holder.item,holder.item.getMaterial_name(),holder.state,msg.getData().getInt("oldVerCode", 0))) {
						if (fromPushMessage) {
							MobclickAgent.onEvent(
									context,
									"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						// The row switches to the downloading display only if the task was queued;
						// on failure it keeps its previous look.
						holder.state = 1;

						holder.downloadStateView.setVisibility(View.GONE);

						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setProgress(0);
					}
					break;

				default:
					break;
			}

		}

		;
	};
	Dialog progressDialog = null;

	/**
	 * Runs only when the lock-ad preference is set. It closes and drops any open purchase dialog
	 * and refreshes the grid so rows are bound again.
	 */
	public void onProRemoved() {
		if (UserInfoPrefs.isMaterialLockAd(context)) {
			if (purchaseDialog != null) {
				if (purchaseDialog.isShowing()) {
					purchaseDialog.dismiss();
				}
				purchaseDialog = null;
			}
			EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
			notifyDataSetChanged();
		}
	}

	/**
	 * getView calls this for adType 1 rows with the ad layout, cover, material-name, description
	 * and ad-choices views.
	 */
	public void bindAdViews(View view, ImageView coverView, TextView materialNameView, TextView tvDes, LinearLayout adChoiceLayout) {
	}

}
