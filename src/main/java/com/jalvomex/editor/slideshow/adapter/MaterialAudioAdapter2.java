/*
 * Backs a list of downloadable audio materials, binding each Material to a recycled row that shows
 * its name, a pro or new badge, its download state and an optional native ad slot. getView reads
 * each material's state from the application-wide state map and task list and copies it into
 * ViewHolder.state. onClick then uses that state to gate, start, pause or resume a download. A new
 * download goes through a background thread that posts to downloadHandler, which calls
 * downloadMaterial to build the request and register it with MaterialDownloader. Tapping a row
 * starts a MaterialDownloadTask for playback, tracked in playerTasks so that stopPlaying can reset
 * the previous one.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialList;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialList;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialList;
import com.jalvomex.editor.slideshow.database.SoundHistoryDao;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.playback.MaterialDownloadTask;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Serves as the shared click listener for every row's download button. The listeners for the row
 * itself and for its state icon are created per bind in getView.
 */
public class MaterialAudioAdapter2 extends BaseAdapter implements OnClickListener {
	/**
	 * Called only when sourceType is not 0 and the row's state icon is tapped, so the host can act
	 * on the chosen material.
	 */
	public interface MaterialClickListener {
		public void onItemStateClick(MaterialAudioAdapter2 adapter, Material item);
	}
	/**
	 * Caches a row's views and the material last bound to it. It is stored as the row tag and as
	 * the download button tag, so clicks can recover the bound material and state.
	 */
	public class ViewHolder {
		public FrameLayout itemLayout;
		/**
		 * Row download state copied from the state map in getView and changed by onClick and
		 * downloadHandler. Each of 1, 2, 3, 4 and 5 gets its own branch in onClick.
		 */
		public int state = 0;
		public ImageView soundIcon;
		public ImageView playIcon;
		public TextView nameText;
		public Button downloadButton;
		public ImageView downloadStateIcon;
		public ImageView newTipIcon;
		public ProgressPieView progressPie;
		public Material material;
		/**
		 * Adapter position at the last bind. It is set again on every getView because rows are
		 * recycled.
		 */
		public int position;
		public String materialIcon;
		public FrameLayout adLayout;
		public RelativeLayout adContainer;
		public ImageView adCover;
		public TextView adNameText;
		public TextView adDescText;
		public Button adActionButton;
		public LinearLayout adChoicesLayout;
	}
	private ArrayList<Material> materials ;
	private LayoutInflater inflater;
	private Context context;
	private Dialog dialog;
	private SoundHistoryDao newMaterialStore;
	private MaterialClickListener stateListener;
	/**
	 * Playback tasks keyed by the Material object, so getView can restore a row's play and sound
	 * icons after recycling.
	 */
	private Map<Material, MaterialDownloadTask> playerTasks;
	/**
	 * Index of the row whose playback was started last. -1 means none, which makes stopPlaying do
	 * nothing.
	 */
	private int playingPosition = -1;
	/**
	 * 0 shows a finish icon on downloaded rows and ignores taps on the state icon. Any other value
	 * shows an add icon and forwards state-icon taps to stateListener.
	 */
	private int sourceType;
	/**
	 * Base URL ending in "?", so downloadMaterial appends its query parameters directly.
	 */
	private String downloadUrl;
	/**
	 * Set in onClick from the tag of the tapped download button. A queued download message
	 * carries the holder of its own click to downloadHandler.
	 */
	private ViewHolder holder;
	/**
	 * Read only after a download starts, to log a separate analytics event.
	 */
	private Boolean fromPush = false;

	/**
	 * Fetched once from BatMobiAdMaterialList and then reused for every ad row this adapter binds.
	 */
	private Ad nativeAd = null;

	public MaterialAudioAdapter2(Context context,Boolean fromPush, int sourceType,SoundHistoryDao newMaterialStore, MaterialClickListener stateListener) {
		this.context = context;
		this.sourceType = sourceType;
		this.newMaterialStore = newMaterialStore;
		this.stateListener = stateListener;
		this.inflater = LayoutInflater.from(context);
		materials = new ArrayList<Material>();
		// The zone URL plus the download path, for example
		// "<zone>/soundClient/downloadMaterial.htm?".
		downloadUrl = ConfigServer.getZoneUrl(false)+"/soundClient/downloadMaterial.htm?";
		this.fromPush=fromPush;
		playerTasks = new HashMap<Material, MaterialDownloadTask>();
	}

	/**
	 * Resets only the task of the material at playingPosition and leaves playingPosition
	 * unchanged. The upper bound check keeps a shrunken list from throwing.
	 */
	public void stopPlaying() {
		if (playingPosition >= 0 && playingPosition >= 0 && playingPosition < getCount()) {
			Material material = getMaterial(playingPosition);
			MaterialDownloadTask task = playerTasks.get(material);
			if (task != null) {
				task.reset();
			}
		}
	}

	/**
	 * Appends without replacing. A null or empty list is ignored, and the list view is refreshed
	 * only when bl is true.
	 */
	public void addMaterials(ArrayList<Material> materialLst,boolean bl) {
		
		if (materialLst != null && materialLst.size() > 0) {
			materials.addAll(materialLst);
			Logger.logInfo("MaterialAudioAdapterNew",
					"setList() materialLst.size()" + materials.size());
			if (bl)
				notifyDataSetChanged();
		}

	}

	/**
	 * Ignores null. When a list already exists, the new items are appended rather than replacing
	 * it, and the view is always refreshed.
	 */
	public void setMaterials(ArrayList<Material> materialLst) {
		if(materialLst!=null){
			if(materials==null){
			this.materials = materialLst;
			notifyDataSetChanged();
			}else{
				this.materials.addAll(materialLst);
				Logger.logInfo("MaterialAudioAdapterNew",
						"setList() materialLst.size()" + materials.size());
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * The list view is not notified here. The next setMaterials, or addMaterials with bl true,
	 * refreshes it.
	 */
	public void clearMaterials(){
		this.materials.clear();
	}
	@Override
	public int getCount() {
		return materials != null ? materials.size() : 0;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as ArrayList.get
	 * does.
	 */
	public Material getMaterial(int position) {
		return materials.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		final Material material = getMaterial(position);
		final View itemv;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.material_listview_audio, parent, false);
			holder.itemLayout = (FrameLayout) v.findViewById(R.id.fl_material_material_item);
			holder.soundIcon = (ImageView) v.findViewById(R.id.iv_sound_icon);
			holder.playIcon = (ImageView) v.findViewById(R.id.iv_sound_play_icon);
			holder.nameText = (TextView) v.findViewById(R.id.tv_name_material_item);
			holder.downloadButton = (Button) v.findViewById(R.id.btn_download_material_item);
			// The adapter's onClick handles this button by reading the ViewHolder from its tag,
			// which is set later in this method.
			holder.downloadButton.setOnClickListener(this);
			holder.downloadStateIcon = (ImageView) v.findViewById(R.id.iv_download_state_material_item);
			// Each bind installs a new listener on this icon, which replaces this one.
			holder.downloadStateIcon.setOnClickListener(this);
			holder.newTipIcon = (ImageView) v.findViewById(R.id.iv_new_material_item);
			holder.progressPie = (ProgressPieView) v.findViewById(R.id.progressPieView_material_item);
			holder.progressPie.setShowImage(false);

			holder.adLayout = (FrameLayout) v.findViewById(R.id.fl_ad_material_item);
			holder.adContainer = (RelativeLayout) v.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) v.findViewById(R.id.iv_ad_cover_material_item);
			holder.adNameText = (TextView) v.findViewById(R.id.tv_ad_name_material_item);
			holder.adDescText = (TextView) v.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) v.findViewById(R.id.btn_ad_action_material_item);
			holder.adChoicesLayout= (LinearLayout) v.findViewById(R.id.ad_choices);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		if (material != null) {
			// Ad type 1 hides the item layout and fills the ad layout. Any other type hides the ad
			// layout, which is needed because a recycled row may have shown an ad before.
			if(material.getAdType() == 1){
				holder.itemLayout.setVisibility(View.GONE);
				showNativeAd(holder.adLayout,holder.adCover,holder.adNameText,holder.adDescText,holder.adChoicesLayout);
			}else {
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.adLayout.setVisibility(View.GONE);
			}

			holder.nameText.setText(material.getMaterial_name());

			holder.materialIcon = material.getMaterial_icon();

			// The pro badge takes priority: a pro material that is also new shows only the pro
			// badge.
			if(material.getIs_pro() == 1){
				holder.newTipIcon.setImageResource(R.drawable.bg_store_pro);
				holder.newTipIcon.setVisibility(View.VISIBLE);
			}else {
				if (material.getIs_new() == 1) {// 判断是否是新更新的素材
					holder.newTipIcon.setImageResource(R.drawable.bg_store_newtip);
					holder.newTipIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newTipIcon.setVisibility(View.GONE);
				}
			}
			// A material missing from the state map is treated as 0. The map is keyed by the
			// material id as a string, for example "42".
			holder.state = 0;// 未下载默认状态
			int i=0;
			if(VideoEditorApplication.getInstance().getMaterialStateMap().get(""+material.getId())!=null){
				i=	VideoEditorApplication.getInstance().getMaterialStateMap().get(""+material.getId());
				Logger.logInfo("MaterialAudioAdapterNew","not null"+"   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+i);
			}else{
				Logger.logInfo("MaterialAudioAdapterNew","null"+"   getMaterial_name"+material.getMaterial_name()+";   material_id"+material.getId()+";  i"+0);

			}
			switch (i) {
			case 0:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
				holder.progressPie.setVisibility(View.GONE);
				holder.state = 0;// 设置成未下载状态
				
				break;
			case 1:

				// Task-list state 6 shows the pause icon and leaves holder.state at 0. A later tap
				// then reaches the resume branch in onClick, because that branch checks task state
				// 6 and holder.state not equal to 3.
				if(VideoEditorApplication.getInstance().taskList.get(""+material.getId())!=null&&
						VideoEditorApplication.getInstance().taskList.get(""+material.getId()).state==6){
					Logger.logInfo("MaterialAudioAdapterNew","taskList"+" state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setVisibility(View.VISIBLE);

					holder.progressPie.setVisibility(View.GONE);
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

					break;
				}else {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateIcon.setVisibility(View.GONE);
					holder.state = 1;// 设置成下载中状态

					holder.progressPie.setVisibility(View.VISIBLE);

					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
							.get(""+material.getId());
					// A fileSize of 0 would divide by zero, so the pie shows 0 instead.
					if (siteInfoBean != null&&siteInfoBean.fileSize!=0) {
						String fileName = siteInfoBean.sFilePath
								+ File.separator + siteInfoBean.sFileName;
						File file = new File(fileName);
						int progerss=0;
						if(file.exists()){
							// Progress is a whole percent, because the int cast happens before the
							// division by 10. For example, 1234 of 2048 bytes gives 0.6025 × 1000
							// = 602.5, floored to 602, then 602 / 10 = 60. The file on disk is
							// used when it exists, otherwise the stored downloadLength.
							progerss=(int) Math.floor(((float) file.length()/siteInfoBean.fileSize) * 1000)/10;
						}else{
							progerss=(int) Math.floor(((float) siteInfoBean.downloadLength/siteInfoBean.fileSize) * 1000)/10;
						}
						holder.progressPie.setProgress(progerss);
					}else {
						holder.progressPie.setProgress(0);
					}
				}
				{
					break;
				}
			case 2:
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				holder.progressPie.setVisibility(View.GONE);
				// States 2 and 3, and any unknown value, hide the download button and show the add
				// or finish icon depending on sourceType.
				if (sourceType == 0) {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;
			case 3:
				holder.state = 3;
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				holder.downloadButton.setVisibility(View.GONE);

				holder.progressPie.setVisibility(View.GONE);
				if (sourceType == 0) {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;
			// State 4 looks like state 0 in the row. onClick then sends the stored version code
			// and downloadMaterial marks the task with "supdate".
			case 4:
				holder.state = 4;
				holder.progressPie.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
				holder.downloadButton.setVisibility(View.VISIBLE);
				break;
			case 5:
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
				holder.downloadButton.setVisibility(View.VISIBLE);

				holder.state = 5;// 设置成暂停状态
				holder.progressPie.setVisibility(View.GONE);
				break;
			// Unmapped state values are treated as state 3.
			default:
				holder.progressPie.setVisibility(View.GONE);

				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateIcon.setVisibility(View.VISIBLE);
				holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				if (sourceType == 0) {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;
			}
			holder.material = material;
			holder.position = position;
			// onClick reads the holder back from this tag. The other tags are strings built from
			// the id, for example "play42" for id 42.
			holder.downloadButton.setTag(holder);// 在获view的时候将holder存到tag中
			// 将doanload的id与item的Id区别开
			holder.downloadStateIcon.setTag("play" + material.getId());
			holder.newTipIcon.setTag("new_material" + material.getId());
			holder.progressPie.setTag("process" + material.getId());
			v.setTag(holder);
		}
		// The listener is called synchronously with the icon disabled for the duration of the
		// call. When sourceType is 0, taps do nothing.
		holder.downloadStateIcon.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				if (sourceType != 0) {
					v.setEnabled(false);
					if (stateListener != null) {
						stateListener.onItemStateClick(MaterialAudioAdapter2.this, material);
					}
					v.setEnabled(true);

				}
			}
		});

		// The icon is hidden first so a recycled row never shows another material's playback. The
		// row's own task, if any, then redraws both icons.
		holder.playIcon.setVisibility(View.GONE);
		MaterialDownloadTask playerTask = playerTasks.get(material);
		holder.playIcon.setTag(playerTask);
		if (playerTask != null) {
			playerTask.updateImages(holder.playIcon, holder.soundIcon);

		}
		final   ImageView playview=holder.playIcon;
		final   ImageView soundIcon=holder.soundIcon;
		final ImageView finalNewTipIcon = holder.newTipIcon;
		itemv=v;
		// A row tap stops the previous playback, records this position and disables the row. It
		// then starts a new MaterialDownloadTask on AsyncTask.SERIAL_EXECUTOR, so such tasks run
		// one after another.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
				stopPlaying();
				playingPosition = position;
				// 第一次点击，播放，需要disable
				v.setEnabled(false);
				MaterialDownloadTask playerTask = new MaterialDownloadTask(context, material, itemv,playview,soundIcon);
				playerTasks.put(material, playerTask);
				playerTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"");

				// Playing a material for the first time clears its new badge, stores it in
				// newMaterialStore and sets is_new to 0, so the badge stays off on rebind.
				if(finalNewTipIcon.getVisibility()==View.VISIBLE){
					finalNewTipIcon.setVisibility(View.GONE);
					newMaterialStore.saveMaterial(material);
					material.setIs_new(0);
				}
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_material_item:
			holder = (ViewHolder) v.getTag();
			// A pro material in state 0 or 4 opens the purchase dialog instead of downloading,
			// unless materials are unlocked or the app is the pro version.
			if(!UserInfoPrefs.isMaterialLocked(context) && holder.material.getIs_pro()==1 && ! VideoEditorApplication.isProVersion()
					&& (holder.state == 0 || holder.state == 4)) {
				//下载付费素材时弹出购买提示dialog
				MobclickAgent.onEvent(context,"DOWNLOAD_THEME_CLICK_BUY_PRO");
				dialog = DialogUtils.showProPurchaseDialog(context, 1,holder.material.getMaterial_type());
				dialog.show();
			}else {
				if (UserInfoPrefs.isMaterialLocked(context) && holder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
					MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}
				if (holder.newTipIcon.getVisibility() == View.VISIBLE) {
					holder.newTipIcon.setVisibility(View.GONE);
					newMaterialStore.saveMaterial(holder.material);
					holder.material.setIs_new(0);
				}

				// The shared task list is created on first use so the lookups below cannot hit a
				// null table.
				if (VideoEditorApplication.getInstance().taskList == null) {
					VideoEditorApplication.getInstance().taskList = new Hashtable<>();
				}
				if (VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null) {
					Logger.logInfo("MaterialAudioAdapterNew", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()).state);
				}
				// An existing task in task-list state 6 is resumed rather than re-added, unless
				// the row is in state 3. The state map is set to 1 before resuming, so a rebind
				// shows the progress pie.
				if (VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()).state == 6 && holder.state != 3) {
					Logger.logInfo("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
					Logger.logInfo("MaterialAudioAdapterNew", "holder1.state" + holder.state);
					Logger.logInfo("MaterialAudioAdapterNew", "state == 6");
					if (NetworkUtil.isNetworkAvailable(context)) {
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
								.get("" + holder.material.getId());
						VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);

						MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
						holder.state = 1;// 设置成下载中状态
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.progressPie.setVisibility(View.VISIBLE);
						holder.progressPie.setProgress(siteInfoBean.getProgressText());
					} else {
						EdToastUtil.showToast(R.string.network_connect_error,-1,0);
					}
				} else {
					if (holder.state == 0) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							// The holder is captured here because the holder field is overwritten
							// by the next click before the message is handled.
							final ViewHolder clicked = holder;
							// The thread only posts a message. downloadHandler then runs
							// downloadMaterial on the thread that created the adapter, and that
							// thread also updates the views.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Message msg = Message.obtain();
										msg.what = 1;
										Bundle data = new Bundle();
										data.putInt("oldVerCode", 0);// 要下载的oldVerCode
										msg.setData(data);
										msg.obj = clicked;
										downloadHandler.sendMessage(msg);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
							}).start();

						} else {
							EdToastUtil.showToast(R.string.network_bad,-1,0);
						}

					} else if (holder.state == 4) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							Logger.logInfo("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
							// The version code stored for this material's earlier download becomes
							// oldVerCode, defaulting to 0 when no record exists.
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(holder.material.getId());
							final int verCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;


							final ViewHolder clicked = holder;
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Message msg = Message.obtain();
										msg.what = 1;
										Bundle data = new Bundle();
										data.putInt("oldVerCode", verCode);// 要下载的oldVerCode
										msg.setData(data);
										msg.obj = clicked;
										downloadHandler.sendMessage(msg);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
							}).start();
						} else {
							EdToastUtil.showToast(R.string.network_bad,-1,0);
						}
					} else if (holder.state == 1) {
						Logger.logInfo("MaterialAudioAdapterNew", "设置holder1.state = 5");
						Logger.logInfo("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
						// The row switches to the pause icon before pauseDownload is called, and
						// the state map is set to 5 so a rebind keeps showing it.
						holder.state = 5;// 设置成暂停状态
						holder.progressPie.setVisibility(View.GONE);
						holder.downloadStateIcon.setVisibility(View.VISIBLE);
						holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
								.get("" + holder.material.getId());
						Logger.logInfo("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
						if (siteInfoBean != null) {
							Logger.logInfo("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
							Logger.logInfo("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);
						}
						VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);
						VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 5);
					} else if (holder.state == 5) {
						if (NetworkUtil.isNetworkAvailable(context)) {

							// Resuming needs the material's existing task-list entry. Without one
							// the tap does nothing.
							if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null) {
								holder.state = 1;
								SiteInfoBean bean = VideoEditorApplication.getInstance().taskList
										.get("" + holder.material.getId());
								holder.downloadStateIcon.setVisibility(View.GONE);
								holder.progressPie.setVisibility(View.VISIBLE);
								holder.progressPie.setProgress(bean.getProgressText());
								VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 1);
								MaterialDownloader.resumeDownloadTask(bean, context);

							}
						} else {
							EdToastUtil.showToast(R.string.network_connect_error,-1,0);
						}
					} else if (holder.state == 2) {
						holder.state = 2;
						MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
					} else if (holder.state == 3) {
					}
				}
			}
		}

	}

	/**
	 * Handles only what == 1. It reads the holder that was clicked when the message was posted,
	 * carried in msg.obj.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ViewHolder holder = (ViewHolder) msg.obj;

					Logger.logInfo("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));

					Logger.logInfo("MaterialAudioAdapterNew", "holder1.state" +  holder.state);
					if (downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0))) {
						if (fromPush) {

							MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						holder.state = 1;// 设置成下载中状态
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.progressPie.setVisibility(View.VISIBLE);
						holder.progressPie.setProgress(0);
					}
					break;
				default:
			}
		}
	};

	/**
	 * 根据素材下载素材包
	 *
	 * @param material
	 * @param state
	 * @param oldVerCode
	 */
	private boolean downloadMaterial(Material material, String name, int state, int oldVerCode) {
		// For id 42, oldVerCode 0 and ver_code 3, this appends
		// "osType=1&materialId=42&verCode=0&newVerCode=3" to downloadUrl.
		String uri = downloadUrl + "osType=1" + "&materialId=" + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code();
		String fileDir = FileManager.getAudioDir();
		String proName = "" + material.getId();
		String title = material.getMaterial_name();
		int materialId = material.getId();
		int materialType = material.getMaterial_type();
		int materialVerCode = material.getVer_code();
		int materialSize = material.getFile_size();
		double price = material.getPrice();
		String material_icon = material.getMaterial_icon();
		String material_paper = material.getMaterial_paper();
		String material_detail = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int is_new = material.getIs_new();
		String material_pic = material.getMaterial_pic();
		int material_sort = material.getMaterial_sort();
		// The material's item list is serialized to JSON and stored in the SiteInfoBean. The task
		// is added only when this text is non-blank; otherwise a retry toast is shown and false is
		// returned.
		String itemListStr = new Gson().toJson(material.getItemlist());
		Logger.logInfo("MaterialAudioAdapterNew", "itemList为" + itemListStr);
		SiteInfoBean siteInfoBean;
		if (itemListStr != null && itemListStr.trim().length() > 0) {
			// The row state is passed through unchanged. State 4 also adds the "supdate" marker in
			// the last argument.
			siteInfoBean = new SiteInfoBean(0, "", uri, fileDir, proName, 0,
					title, material_icon, "" + materialId, material.getMusic_id(), materialType,
					oldVerCode, materialVerCode, price, material_paper, material_detail,
					pub_time, is_new, material_pic, material_sort, itemListStr,
					materialSize, state, "", "",
					1, null, null, null, state == 4 ? "supdate" : "");
			// Success is signalled only by the second element of the returned array equalling "0".
			// Any other value makes this method return false.
			String result = MaterialDownloader.addDownloadTask(siteInfoBean, context)[1];
			if (result != null && result.equals("0")) {
				return true;
			}
		} else {
			EdToastUtil.showToast(R.string.download_fail_try_again, -1,
					0);
		}
		return false;
	}

	/**
	 * Makes the ad view visible, then fills it from the BatMobi ad only when the Facebook source
	 * is not loaded and the BatMobi source is. The ad view is hidden when BatMobi is not loaded or
	 * has no ad to give.
	 */
	public void showNativeAd(View adView, ImageView adImageView,TextView adTextView,TextView adDescView,LinearLayout adchoicesLayout){

		adView.setVisibility(View.VISIBLE);

		if (FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {

		}else {
			if(BaiduAdMaterialList.getInstance().isLoaded()){
			}
			if (BatMobiAdMaterialList.getInstance().isLoaded()) {
				/*蝙蝠广告展示*/

				if (nativeAd == null) {
					nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
				}
				if (nativeAd != null) {
					MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW","广告显示位置为：sounds");
					// The icon is cached in memory and on disk and decoded as RGB_565, which uses
					// half the memory of ARGB_8888.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.build();
					VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), adImageView, options);

					adTextView .setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM", "" + BatMobiAdMaterialList.getInstance().mBatMobiID));
					adDescView.setText(nativeAd.getDescription());
					// The view is registered with the BatMobi native ad object for the shown ad.
					BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adView, nativeAd);
				}else{
					adView.setVisibility(View.GONE);
				}
			} else{
				adView.setVisibility(View.GONE);
			}
		}
	}
}
