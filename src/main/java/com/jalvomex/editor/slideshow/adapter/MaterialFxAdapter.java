/*
 * Feeds a two-column grid of downloadable materials, binding each Material to a card whose badge,
 * download icon and progress pie follow a per-material state number. That state is read from
 * application-wide maps keyed by the material id as a string. Taps on a card move the state
 * forward. A first download or an update posts a message from a worker thread to downloadHandler,
 * which builds a SiteInfoBean in downloadMaterial and queues it with MaterialDownloader. Later
 * taps pause or resume the queued task. Pro items may first open a purchase dialog, which
 * onProRemoved can dismiss.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.activity.ThemeVideoPriviewDialogActivity;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MaterialDao;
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
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Acts as the click listener for the download button, state icon and preview button of every row.
 * The context passed in must be an Activity, because onClick casts it to call setResult, finish
 * and startActivityForResult.
 */
public class MaterialFxAdapter extends BaseAdapter implements OnClickListener{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Material> materials;
	private DisplayImageOptions imageOptions;
	private int selectedPosition = -1;
	private String downloadUrl;
	/**
	 * Holder of the row clicked most recently; each download or preview click overwrites it. It is
	 * separate from the local holder that getView uses while binding.
	 */
	private ViewHolder holder;
	private final MaterialDao materialStore;
	/**
	 * Read only after a download is queued, to decide whether to log an extra analytics event.
	 */
	private Boolean fromPushMessage = false;
	/**
	 * Chooses how finished items behave: 0 shows the finish icon, any other value shows the add
	 * icon. Mode 1 also makes a tap on that icon return the material id to the calling Activity.
	 */
	private int mode;
	private Ad nativeAd = null;

	public MaterialFxAdapter(Context context, Boolean fromPushMessage, int mode, MaterialDao materialDao){
		this.context = context;
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		materials = new ArrayList<Material>();
		imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		// Base of every download URL; downloadMaterial appends its query parameters directly after
		// the trailing question mark.
		downloadUrl = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
		this.fromPushMessage = fromPushMessage;
		this.materialStore = materialDao;
	}

	/**
	 * Appends a page of materials and ignores null or empty lists. The grid is refreshed only when
	 * isAll is true, so callers passing false must trigger notifyDataSetChanged later themselves.
	 */
	public void addMaterials(final ArrayList<Material> materialLst, final boolean isAll){
		if(null != materialLst && materialLst.size() > 0){
			materials.addAll(materialLst);
			Logger.logError("MaterialFxAdapter", "setList() materialLst.size()" + materials.size());
			if(isAll){
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends a non-null list and always refreshes. The constructor assigns materials and no
	 * method here sets it to null, so in practice this behaves like addMaterials with isAll true,
	 * except that an empty list still triggers a refresh.
	 */
	public void setMaterials(final ArrayList<Material> materialLst){
		if(null != materialLst){
			if(null == materials){
				materials = materialLst;
				this.notifyDataSetChanged();
			}
			else{
				materials.addAll(materialLst);
				Logger.logError("MaterialFxAdapter", "setList() materialLst.size()" + materials.size());
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Empties the list without notifying, so the grid keeps its old rows until the next
	 * notifyDataSetChanged.
	 */
	public void clearMaterials(){
		materials.clear();
	}

	public int getCount(){
		return (materials != null) ? materials.size() : 0;
	}

	public Object getItem(int position){
		return getMaterial(position);
	}

	/**
	 * The position doubles as the id, so ids change whenever rows are added before an item.
	 */
	@Override
	public long getItemId(int position){
		return position;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; getView and getItem rely
	 * on the grid asking only for positions below getCount.
	 */
	public Material getMaterial(int position){
		return materials.get(position);
	}

	/**
	 * Builds or recycles a cell, then paints it from the item's ad type, pro/new flags and
	 * download state. The holder's downloadState ends up matching the painted icons, so onClick
	 * can decide what a tap means without rereading the maps.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Material item = getMaterial(position);
		ViewHolder holder;
		// Inflation and sizing run only for a new view. Recycled views reuse the holder stored as
		// their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
			holder.stickerLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
			holder.adItemLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
			holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			holder.downloadButton.setOnClickListener(this);
			holder.downloadAdImage = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
			holder.downloadStateImage = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
			holder.downloadStateImage.setOnClickListener(this);
			holder.newImage = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);
			holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
			holder.previewButton.setOnClickListener(this);

			// Two cells share the screen width less 30dp. For example, a 1080px screen at density
			// 3 gives (1080 - 90) / 2 = 495px wide, and the cell height is 495px plus the
			// text-height resource converted to pixels.
			int cWith = VideoEditorApplication.getScreenWidth(context, true);
			int viewW = (cWith - DensityUtil.dpToPx(context, 30)) / 2;
			int extraH = context.getResources().getInteger(R.integer.material_grid_text_height);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(viewW, viewW + DensityUtil.dpToPx(context, extraH));
			holder.stickerLayout.setLayoutParams(params);

			// The cover is a square inset by the margin on both sides, e.g. 495 - 2 * 24 = 447px
			// for a 24px margin; the ad preview gets the same params.
			int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
			RelativeLayout.LayoutParams paramCoverBg = new RelativeLayout.LayoutParams(viewW - margin * 2, viewW - margin * 2);
			holder.previewLayout.setLayoutParams(paramCoverBg);
			holder.adPreviewLayout.setLayoutParams(paramCoverBg);

			holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
			holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item is returned without binding, so a recycled view keeps whatever it showed
		// before.
		if(item != null){
			// For an ad item the material card is hidden and the ad views are handed to
			// bindAdViews; none of the download state below is touched.
			if(item.getAdType() == 1){ //adItem
				holder.cardView.setVisibility(View.GONE);
				bindAdViews(holder.adItemLayout,holder.adCoverImage,holder.adTitleText,holder.adNameText,holder.adChoicesLayout);
			}
			else{
				holder.cardView.setVisibility(View.VISIBLE);
				holder.adItemLayout.setVisibility(View.GONE);
				holder.nameText.setText(item.getMaterial_name());
				holder.materialIcon = item.getMaterial_icon();
				//set pro tag
				if(item.getIs_pro() == 1){
					// A pro flag wins over the new flag; with neither set, the badge is hidden, so
					// a recycled view does not keep a stale badge.
					holder.newImage.setImageResource(R.drawable.bg_store_pro);
					holder.newImage.setVisibility(View.VISIBLE);
				}
				else if(item.getIs_new() == 1){
					holder.newImage.setImageResource(R.drawable.bg_store_newtip);
					holder.newImage.setVisibility(View.VISIBLE);
				}
				else{
					holder.newImage.setVisibility(View.GONE);
				}
				VideoEditorApplication.getInstance().displayImage(holder.materialIcon, holder.coverImage, imageOptions);
				// Reset before the switch because the paused-task path in case 1 does not set
				// downloadState, so such rows keep 0.
				holder.downloadState = 0;
				int state =0;

				// The map is keyed by the id as a string; an id with no entry is treated as state
				// 0.
				if(VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null){
					state = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
					Logger.logError("MaterialFxAdapter", "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + state);
				}
				else{
					Logger.logError("MaterialFxAdapter", "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + 0);
					state = 0;
				}

				// Each case sets the visibility of all three controls, so a recycled cell never
				// keeps controls from its previous item.
				switch (state) {
					case 0:
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						holder.downloadStateImage.setImageResource(R.drawable.ic_store_download);
						holder.progressView.setVisibility(View.GONE);
						holder.downloadState = 0;
						break;
					case 1:
						// A queued task whose own state is 6 shows the pause icon while
						// downloadState stays 0. onClick then tests for task state 6 before the
						// state-0 branch, so a tap resumes the task instead of starting a new one.
						if(VideoEditorApplication.getInstance().taskList.get("" + item.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + item.getId()).state == 6){ // 在下载队列中  暂停
							Logger.logError("MaterialFxAdapter", "taskList state=6");
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadStateImage.setVisibility(View.VISIBLE);
							holder.progressView.setVisibility(View.GONE);
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);
						}
						else{
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.downloadStateImage.setVisibility(View.GONE);
							holder.downloadState = 1;
							holder.progressView.setVisibility(View.VISIBLE);

							// Progress comes from the bytes on disk when the target file exists,
							// otherwise from the task's recorded downloadLength. A missing task or
							// an unknown total size shows 0.
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
							if(siteInfoBean != null && siteInfoBean.fileSize != 0){
								File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
								long fileSize = 0;
								if(file.exists()){
									fileSize = file.length();
								}
								else{
									fileSize = siteInfoBean.downloadLength;
								}

								// Percent is truncated after one decimal step; for example, 512 of
								// 2048 bytes gives 0.25 * 1000 = 250, then 250 / 10 = 25. One of 3
								// bytes gives 333 / 10 = 33.
								int currentProgress = (int) Math.floor((float) fileSize / siteInfoBean.fileSize * 1000.0f) / 10;
								holder.progressView.setProgress(currentProgress);
							}
							else{
								holder.progressView.setProgress(0);
							}
						}
						break;
					// States 2 and 3 look identical: no download button, and the finish or add
					// icon chosen by mode.
					case 2:
						holder.downloadState = 2;
						holder.downloadButton.setVisibility(View.GONE);
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						if (mode == 0) {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
						}
						holder.progressView.setVisibility(View.GONE);
						break;
					case 3:
						holder.downloadState = 3;
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						if (mode == 0) {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
						}
						holder.downloadButton.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.GONE);
						break;
					case 4:
						holder.downloadState = 4;
						holder.progressView.setVisibility(View.GONE);
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						holder.downloadStateImage.setImageResource(R.drawable.ic_store_download);
						holder.downloadButton.setVisibility(View.VISIBLE);
						break;
					case 5:
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadState = 5;
						holder.progressView.setVisibility(View.GONE);
						break;
					// Any other state value is shown and stored as state 3.
					default:
						holder.progressView.setVisibility(View.GONE);
						holder.downloadState = 3;
						holder.downloadButton.setVisibility(View.GONE);
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						if (mode == 0) {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
						} else {
							holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
						}

						break;
				}
				// The holder tags let onClick recover the row's material and state from the tapped
				// button. The state icon's tag is "play" plus the id, which onClick parses back.
				holder.material = item;
				holder.position = position;
				holder.coverImage.setTag(holder);
				holder.downloadButton.setTag(holder);
				holder.previewButton.setTag(holder);
				holder.downloadStateImage.setTag("play" + item.getId());
				holder.newImage.setTag("new_material" + item.getId());
				holder.progressView.setTag("process" + item.getId());
				convertView.setTag(holder);
			}
		}
		return convertView;
	}

	/**
	 * Caches a cell's views together with the bound material, position and downloadState. onClick
	 * updates downloadState and the views directly, without waiting for a rebind.
	 */
	public class ViewHolder{
		public LinearLayout stickerLayout;
		public CardView cardView;
		public RelativeLayout itemLayout;
		public RelativeLayout adItemLayout;

		public FrameLayout previewLayout;
		public ImageView coverImage;
		private TextView adTitleText;
		public LinearLayout adChoicesLayout;

		public String materialIcon;
		public int downloadState = 0;
		public TextView nameText;
		public FrameLayout adPreviewLayout;
		public ImageView adCoverImage;
		public TextView adNameText;
		public Button downloadButton;
		public ImageView downloadAdImage;
		public ImageView downloadStateImage;
		public ImageView newImage;
		public ProgressPieView progressView;
		public int position;
		public Material material;
		public Button previewButton;
	}

	/**
	 * Dispatches on the tapped view's id. The state icon may return a result, the download button
	 * advances the download state, the preview button opens the preview screen and the ad item
	 * opens the ad screen.
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.iv_download_state_material_item:
				String imageTag = (String) v.getTag();
				// Drops the four-character "play" prefix set in getView; for example, "play42"
				// yields 42.
				int id = Integer.parseInt(imageTag.substring(4));
				// In mode 1 the Activity receives result code 10 with the id under
				// "apply_new_material_id" and closes; in other modes the tap does nothing.
				if(mode == 1){
					Intent data = new Intent();
					data.putExtra("apply_new_material_id", id);
					((Activity) context).setResult(10, data);
					((Activity) context).finish();
				}
				break;
			case R.id.btn_download_material_item:
				holder = (ViewHolder) v.getTag();
				// A purchase applies only to pro items, outside the pro version, whose row is in
				// state 0 or 4.
				boolean needPurchase = holder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion() && (holder.downloadState == 0 || holder.downloadState == 4);

				// The two preference checks and unlockMaterial are evaluated only while every
				// earlier test passes. The dialog is kept in buyProDialog so onProRemoved can
				// dismiss it.
				if (needPurchase && !UserInfoPrefs.isMaterialLocked(context) && !UserInfoPrefs.isMaterialLockAd(context)
						&& !MaterialUnlockUtil.unlockMaterial(context, holder.material.getMaterial_name())) {
					// 调出购买Pro资源的对话框
					MobclickAgent.onEvent(context, "DOWNLOAD_FX_CLICK_BUY_PRO");
					buyProDialog = DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, holder.material.getMaterial_type());

					buyProDialog.show();
				} else {
					// Tapping a row with a visible new badge clears the badge and the item's new
					// flag, and saves the material through the DAO.
					if(holder.newImage.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1){
						holder.newImage.setVisibility(View.GONE);
						materialStore.saveMaterial(holder.material);
						holder.material.setIs_new(0);
					}
					// The shared task table is created on first use so the lookups below never see
					// a null table.
					if(VideoEditorApplication.getInstance().taskList == null){
						VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
					}
					if(VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null){
						Logger.logError("MaterialFxAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()).state);
					}
					// Checked before any downloadState branch, so a queued task in state 6 is
					// resumed from any row state except 3. The shared map is set to 1 so a rebind
					// shows progress.
					if(VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()).state == 6 && holder.downloadState != 3){
						Logger.logError("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());
						Logger.logError("MaterialFxAdapter", "holder1.state" + holder.downloadState);
						Logger.logError("MaterialFxAdapter", "state == 6");
						if(NetworkUtil.isNetworkAvailable(context)){
							SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());
							VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
							MaterialDownloader.resumeDownloadTask(bean, context);
							holder.downloadState = 1;
							holder.downloadStateImage.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.VISIBLE);
							holder.progressView.setProgress(bean.getProgressText());
						}
						else{
							EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
						}
					} else if (holder.downloadState == 0) {
						if(NetworkUtil.isNetworkAvailable(context)){
							// Captured in a final local because the holder field can be
							// overwritten by another click before the thread runs.
							final ViewHolder clicked = holder;
							new Thread(new Runnable() {
								@Override
								public void run(){
									try {
										Message message = Message.obtain();
										message.what = 1;
										Bundle bundle = new Bundle();
										int oldVerCode = 0;
										bundle.putInt("oldVerCode", oldVerCode);
										message.setData(bundle);
										message.obj = clicked;
										MaterialFxAdapter.this.downloadHandler.sendMessage(message);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

						}
						else{
							EdToastUtil.showToast(R.string.network_bad, -1, 0);
						}
					}
					else if(holder.downloadState == 4){

						if(NetworkUtil.isNetworkAvailable(context)){
							Logger.logError("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());
							SiteInfoBean _siteInfo = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(holder.material.getId());
							final int oldVerCode = _siteInfo != null ? _siteInfo.materialVerCode : 0;
							final ViewHolder clicked = holder;
							new Thread(new Runnable() {
								@Override
								public void run(){
									try {
										Message message = Message.obtain();
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putInt("oldVerCode", oldVerCode);
										message.setData(bundle);
										message.obj = clicked;
										MaterialFxAdapter.this.downloadHandler.sendMessage(message);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						else{
							EdToastUtil.showToast(R.string.network_bad, -1, 0);
						}
					}
					else if(holder.downloadState == 1){
						Logger.logError("MaterialFxAdapter", "设置holder1.state = 5");
						Logger.logError("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());
						holder.downloadState = 5;
						holder.progressView.setVisibility(View.GONE);
						holder.downloadStateImage.setVisibility(View.VISIBLE);
						holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);

						SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());
						Logger.logError("MaterialFxAdapter", "siteInfoBean" + bean);
						if(bean != null){
							Logger.logError("MaterialFxAdapter", "siteInfoBean.materialID " + bean.materialID);
							Logger.logError("MaterialFxAdapter", "siteInfoBean.state " + bean.state);
							VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(bean);
						}
						VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 5);
					}
					else if(holder.downloadState == 5){
						if (NetworkUtil.isNetworkAvailable(context)) {
							if(VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null){
								holder.downloadState = 1;
								SiteInfoBean bean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId());
								holder.downloadStateImage.setVisibility(View.GONE);
								holder.progressView.setVisibility(View.VISIBLE);
								holder.progressView.setProgress(bean.getProgressText());
								VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 1);
								MaterialDownloader.resumeDownloadTask(bean, context);
							}
						} else {
							EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
						}

					} else if (holder.downloadState == 2) {
						holder.downloadState = 2;
						MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
					} else if (holder.downloadState == 3) {
					}
				}
				break;
			// Opens the preview screen with request code 8, clearing the new badge the same way
			// the download tap does.
			case R.id.btn_preview_material_item:
				holder = (ViewHolder) v.getTag();
				Material item = holder.material;
				if(item != null){
					if(holder.newImage.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1){
						holder.newImage.setVisibility(View.GONE);
						materialStore.saveMaterial(holder.material);
						holder.material.setIs_new(0);
					}
					Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
					intent.putExtra("material", item);
					((Activity) context).startActivityForResult(intent, 8);
				}
				break;
			// Sets the application's ad-mode fields before opening the ad screen; execution then
			// falls through to the empty default.
			case R.id.material_ad_item:
				VideoEditorApplication.adMode = "download_pro_material";
				VideoEditorApplication.incentiveFromMaterialDialog = false;

				Intent intent = new Intent(context, MaterialNativeAdActivity.class);
				context.startActivity(intent);
			default:
				break;
		}

	}


	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the adapter. Message 1 carries the clicked holder in obj and oldVerCode in
	 * its bundle.
	 */
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ViewHolder holder = (ViewHolder) msg.obj;
					Logger.logInfo("MaterialFxAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
					Logger.logInfo("MaterialFxAdapter", "holder1.state" + holder.downloadState);
					// Only when the task is queued does the row switch to a progress pie at 0 and
					// record state 1 in its holder; a failed queue leaves the row unchanged.
					if(downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.downloadState, msg.getData().getInt("oldVerCode", 0))){
						if (fromPushMessage) {
							MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}

						holder.downloadState = 1;
						holder.downloadStateImage.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setProgress(0);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Purchase dialog shown from onClick, kept so onProRemoved can close it.
	 */
	private Dialog buyProDialog;

	/**
	 * Builds a download task from the material and queues it. Returns true only when
	 * MaterialDownloader reports "0" in the second slot of its result. For example, id 7,
	 * oldVerCode 0 and ver_code 2 give a URL ending in
	 * "osType=1&materialId=7&verCode=0&newVerCode=2".
	 */
	private boolean downloadMaterial(Material material, String song_name, int holderState, int oldVerCode){
		boolean flag = false;
		String url = downloadUrl + "osType=1&materialId=" + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code();
		String localPath = FileManager.getFxSoundDir();

		String materialID = material.getId() + "";
		String materialName = material.getMaterial_name();
		String materialIcon = material.getMaterial_icon();
		String categoryID = material.getId() + "";
		int musicID = material.getMusic_id();
		int materialType = material.getMaterial_type();
		int verCode = material.getVer_code();
		int fileSize = material.getFile_size();
		double price = material.getPrice();
		String materialPaper = material.getMaterial_paper();
		String materialDetail = material.getMaterial_detail();
		String pubTime = material.getPub_time();
		int isNew = material.getIs_new();
		String materialPicUrl = material.getMaterial_pic();
		int sort = material.getMaterial_sort();
		// The item list is stored in the task as JSON. A blank serialization shows a failure toast
		// and queues nothing.
		String itemList = new Gson().toJson(material.getItemlist());
		Logger.logInfo("MaterialFxAdapter", "itemList为" + itemList);
		if(itemList != null && itemList.trim().length() > 0){
			// The task takes the material id both as materialID and as categoryID. Its final
			// argument is "supdate" only when the row was in state 4, marking the task as an
			// update.
			SiteInfoBean siteInfo = new SiteInfoBean(0, "", url, localPath, materialID, 0, materialName, materialIcon, categoryID,
					musicID, materialType, oldVerCode, verCode, price, materialPaper, materialDetail, pubTime, isNew, materialPicUrl, sort, itemList,
					fileSize, holderState, "", "",
					1, null, null, null, holderState == 4 ? "supdate" : "");
			String[] res = MaterialDownloader.addDownloadTask(siteInfo, context);

			if(res[1] != null && res[1].equals("0")){
				return true;
			}
			return flag;
		}else{
			EdToastUtil.showToast(R.string.download_fail_try_again, -1, 0);
			return flag;
		}
	}
	
	/**
	 * Runs its body only when the material-lock-ad preference is set. It closes and forgets any
	 * purchase dialog, shows a toast and refreshes the grid so rows are redrawn.
	 */
	public void onProRemoved() {
		if (UserInfoPrefs.isMaterialLockAd(context)) {
			if (buyProDialog != null) {
				if (buyProDialog.isShowing()) {
					buyProDialog.dismiss();
				}
				buyProDialog = null;
			}
			
			EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
			
			this.notifyDataSetChanged();
		}
	}

	public void bindAdViews(View adItemLayout ,ImageView coverImage,TextView titleTextView,TextView nameTextView ,LinearLayout choicesLayout){

	}

}
