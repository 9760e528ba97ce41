/*
 * Shows the GIF entries of a GiphyResult in a grid and lets each cell start, pause or resume its
 * download. getView picks each cell's look from the state in siteInfoMap and from the
 * application's material state map, and tags the cell's views with its holder. onClick reads that
 * tag back into the shared holder field. It then returns a finished GIF's path to the Activity, or
 * passes control to handleDownloadClick. To start a download, a worker thread posts a message to
 * downloadHandler, which creates the task through isMaterialDownloaded and switches the cell to a
 * progress view. The application-wide task list and material state map are shared with the
 * downloader.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MaterialThemeHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.GiphyList;
import com.jalvomex.editor.slideshow.gsonentity.GiphyResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.util.Hashtable;

public class MaterialGiphyAdapter extends BaseAdapter implements
		 View.OnClickListener {
	private final MaterialThemeHistoryDao dataSource;
	private Context context;
	private GiphyResult giphyResult;
	private LayoutInflater inflater;
	/**
	 * In mode 1, a tap on the state icon of a finished item returns its GIF path to the Activity.
	 * In mode 0 the finished icon is shown instead of the add icon.
	 */
	private int selectMode = 0;
	private SuperHeaderGridview gridView;
	/**
	 * Holder of the row clicked last. onClick sets it and handleDownloadClick reads it;
	 * downloadHandler gets the clicked holder and item in the message.
	 */
	private MaterialGiphyViewHolder holder;
	/**
	 * Read only in downloadHandler, to send the push download analytics event.
	 */
	private Boolean fromPush = false;
	private DisplayImageOptions displayOptions;
	/**
	 * Download records keyed by item id, used for each cell's starting state. setData replaces the
	 * map only when it is given a non-null one.
	 */
	private Hashtable<String, SiteInfoBean> siteInfoMap = new Hashtable<String, SiteInfoBean>();

	public MaterialGiphyAdapter(LayoutInflater infla, Context c,
			int selectMode, SuperHeaderGridview gridView, Boolean push,
			MaterialThemeHistoryDao dataSource) {
		context = c;
		this.selectMode = selectMode;
		this.gridView = gridView;

		// Falls back from the given inflater to the context, then to the application instance, so
		// a null context still yields an inflater.
		if (infla != null) {
			inflater = infla;
		} else {
			if (context != null) {
				inflater = LayoutInflater.from(context);
			} else {
				inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
			}
		}
		this.displayOptions = ImageLoaderHelper.buildDisplayOptions(
				R.drawable.ic_load_bg, true, true, true);
		fromPush = push;
		this.dataSource = dataSource;
	}

	/**
	 * Null or empty data is ignored and the previous result stays, so this method cannot clear the
	 * grid. With isNotify false the caller must refresh the view itself.
	 */
	public void setData(GiphyResult data, Hashtable<String, SiteInfoBean> task,
			boolean isNotify) {

		if (data != null && data.getData().size() > 0) {
			giphyResult = data;
			if (task != null) {
				this.siteInfoMap = task;
			}
			if (isNotify) {
				this.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return giphyResult != null ? giphyResult.getData().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The grid asks only for positions below getCount, which is 0 until setData has stored a
		// result.
		return giphyResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GiphyList item = (GiphyList) getItem(position);
		MaterialGiphyViewHolder holder1;
		// Click listeners are attached only when a view is inflated. The tags set further down are
		// renewed on every bind, so a recycled view always reports its current row.
		if (convertView == null) {
			holder1 = new MaterialGiphyViewHolder();
			convertView = inflater.inflate(R.layout.material_giphy_listview_item,
					parent, false);

			holder1.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_material_theme_fx_sticker_item);

			holder1.materialLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_material_material_item);

			holder1.cover = (ImageView) convertView
					.findViewById(R.id.iv_cover_material_item);
			holder1.downloadButton = (Button) convertView
					.findViewById(R.id.btn_download_material_item);
			holder1.downloadButton.setOnClickListener(this);
			holder1.stateIcon = (ImageView) convertView
					.findViewById(R.id.iv_download_state_material_item);
			holder1.stateIcon.setOnClickListener(this);
			holder1.progressView = (ProgressPieView) convertView
					.findViewById(R.id.progressPieView_material_item);
			holder1.progressView.setShowImage(false);

			// Three square cells per row after 30dp of spacing. For example, a 1080px screen at
			// density 3 gives (1080 - 90) / 3 = 330px.
			int size = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil
					.dpToPx(context, 30.0F)) / 3;
			AbsListView.LayoutParams containerParam = new AbsListView.LayoutParams(
					size, size);

			holder1.itemLayout.setLayoutParams(containerParam);

			convertView.setTag(holder1);
		} else {
			holder1 = (MaterialGiphyViewHolder) convertView.getTag();
		}

		if (item != null) {
			Logger.logDebug("MaterialGiphyAdapter", item.getImages().getFixed_height_still().getUrl());
			VideoEditorApplication
					.getInstance()
					.displayImage(item.getImages().getFixed_height_still().getUrl(),holder1.cover,displayOptions);
			
			// Resets the recycled holder so a state left from a previous row does not carry over.
			holder1.state = 0;
			int state = siteInfoMap.get(item.getId() + "") != null ? siteInfoMap
					.get(item.getId()).state : 0;
			// Any entry in the material state map marks a download in progress. A state of 0
			// becomes 7 so the progress pie shows instead of the download icon.
			if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
				Logger.logDebug("MaterialGiphyAdapter", "getMaterialMap==" + state +"=="+position);
				if(state == 0){
					state = 7;
				}
				Logger.logDebug("MaterialGiphyAdapter", "getMaterialMap" + state);
			}
			// Case 7 does not set holder1.state, so it stays 0 from the reset above. A tap then
			// takes the start-download branch unless the task list holds state 6 for the item. Any
			// state not listed, such as 4 or 5, is shown like state 0.
			switch (state) {
			case 0:
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.stateIcon.setVisibility(View.VISIBLE);
				holder1.stateIcon
						.setImageResource(R.drawable.ic_store_download);
				holder1.progressView.setVisibility(View.GONE);
				holder1.state = 0;
				break;
			case 1:
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.stateIcon.setVisibility(View.VISIBLE);
				holder1.progressView.setVisibility(View.GONE);
				holder1.stateIcon.setImageResource(R.drawable.ic_store_pause);
				holder1.state = 1;
				break;
			case 3:
				holder1.state = 3;
				holder1.stateIcon.setVisibility(View.VISIBLE);
				if (selectMode == 0) { // 商店
					holder1.stateIcon
							.setImageResource(R.drawable.ic_store_finish);
				} else { // 选择
					holder1.stateIcon.setImageResource(R.drawable.ic_store_add);
				}
				holder1.downloadButton.setVisibility(View.GONE);
				holder1.progressView.setVisibility(View.GONE);
				break;
			case 7:
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.stateIcon.setVisibility(View.GONE);
				holder1.progressView.setVisibility(View.VISIBLE);
				Logger.logDebug("MaterialGiphyAdapter", "777==" + position);
				break;
			default:

				Logger.logDebug("MaterialGiphyAdapter", "default==" + position);
				holder1.downloadButton.setVisibility(View.VISIBLE);
				holder1.stateIcon.setVisibility(View.VISIBLE);
				holder1.stateIcon
						.setImageResource(R.drawable.ic_store_download);
				holder1.progressView.setVisibility(View.GONE);

				holder1.state = 0;
				break;
			}
			holder1.item = item;
			holder1.position = position;

			// The holder on each view lets onClick find the row and item. The progress view gets a
			// string tag built from the item id instead.
			holder1.cover.setTag(holder1);
			holder1.downloadButton.setTag(holder1);
			holder1.stateIcon.setTag(holder1);
			holder1.progressView.setTag("process" + item.getId());
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Both views share this adapter as listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.iv_download_state_material_item:
			holder = (MaterialGiphyViewHolder) v.getTag();
			// The result path is the Giphy directory plus the item id plus ".gif", for example dir
			// + "123.gif". The context must be an Activity.
			if (this.selectMode == 1 && holder.state == 3) {
				Intent data = new Intent();
				data.putExtra("gif_path",
						FileManager.getGiphyDir() + holder.item.getId() + ".gif");
				((Activity) context).setResult(Activity.RESULT_OK, data);
				((Activity) context).finish();
			}
			break;
		case R.id.btn_download_material_item:
			holder = (MaterialGiphyViewHolder) v.getTag();
			handleDownloadClick();
			break;
		default:
			break;
		}
	}

	/*  ******************************************************* On
				  Click  **********************************************/

	private void handleDownloadClick() {
		// Copies the shared holder and its item so the worker thread and handler act on this
		// click, even if a later click replaces the field.
		final MaterialGiphyViewHolder clickedHolder = holder;
		final GiphyList clickedItem = holder.item;

		// A task-list entry in state 6 takes priority over every holder state except 3.
		if (VideoEditorApplication.getInstance().getTaskList()
				.get(holder.item.getId() + "") != null) {
			Logger.logInfo("MaterialGiphyAdapter",
					"VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
							+ VideoEditorApplication.getInstance()
									.getTaskList().get(holder.item.getId() + "").state);
		}

		// 任务列表中状态为 6 且条目尚未下载完成时，重新开始下载
		if (VideoEditorApplication
				.getInstance()
				.getTaskList()
				.get(holder.item.getId() + "") != null
				&& VideoEditorApplication.getInstance()
						.getTaskList().get(holder.item.getId() + "").state == 6
				&& holder.state != 3) {
			Logger.logInfo("MaterialGiphyAdapter", "holder1.item.getId()"
					+ holder.item.getId());
			Logger.logInfo("MaterialGiphyAdapter", "holder1.state" + holder.state);
			Logger.logInfo("MaterialGiphyAdapter", "state == 6");

			if (NetworkUtil.isNetworkAvailable(context)) {
				SiteInfoBean siteInfoBean = VideoEditorApplication
						.getInstance().getTaskList()
						.get(holder.item.getId() + "");
				// Putting the id in the material state map makes getView show this cell with the
				// progress pie from now on.
				VideoEditorApplication.getInstance().getMaterialStateMap()
						.put(siteInfoBean.materialGiphyId, 1);

				MaterialDownloader.resumeDownloadTask(siteInfoBean, context);

				holder.state = 1;
				holder.stateIcon.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(siteInfoBean
						.getProgressText());
			} else {
				EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
			}

		} else if (holder.state == 0) {// 默认状态从这儿点击下载

			// The worker thread only builds and posts the message. The task itself is created on
			// the handler's thread.
			if (NetworkUtil.isNetworkAvailable(context)) {
				new Thread(new Runnable() {
					public void run() {
						try {

							Message msg = Message.obtain();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("oldVerCode", 0);
							msg.setData(bundle);
							msg.obj = new Object[] { clickedHolder, clickedItem };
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
         //更新状态
			if (NetworkUtil.isNetworkAvailable(context)) {
				Logger.logInfo("MaterialGiphyAdapter", "holder1.item.getId()"
						+ holder.item.getId());

				// The old version code comes from the stored record for this id, or is 0 when
				// there is none.
				final SiteInfoBean temp = VideoEditorApplication
						.getInstance().getDatabaseManager()
						.siteInfoDao.getSiteInfoMap().get(holder.item.getId());
				final int oldVerCode;
				if (temp != null) {
					oldVerCode = temp.materialVerCode;
				} else {
					oldVerCode = 0;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							Message msg = Message.obtain();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("oldVerCode", oldVerCode);
							msg.setData(bundle);
							msg.obj = new Object[] { clickedHolder, clickedItem };
							downloadHandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			} else {
				EdToastUtil.showToast(R.string.network_bad, -1, 0);
			}
		} else if (holder.state == 1) {
         //正在下载，包体页面设置为暂停状态
			Logger.logInfo("MaterialGiphyAdapter", "设置holder1.state = 5");
			Logger.logInfo("MaterialGiphyAdapter", "holder1.item.getId()"
					+ holder.item.getId());
			// Pausing marks the cell 5 and records 5 in the material state map. Because the map
			// entry is present, getView will show the cell in progress again after a rebind.
			holder.state = 5;
			holder.progressView.setVisibility(View.GONE);
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
			SiteInfoBean siteInfoBean = VideoEditorApplication
					.getInstance().getTaskList()
					.get(holder.item.getId() + "");

			if (siteInfoBean != null) {
				Logger.logInfo("MaterialGiphyAdapter", "siteInfoBean.materialGiphyId "
						+ siteInfoBean.materialGiphyId);
				Logger.logInfo("MaterialGiphyAdapter", "siteInfoBean.state "
						+ siteInfoBean.state);
			}

			VideoEditorApplication
					.getInstance()
					.getMaterialDownloader()
					.pauseDownload(siteInfoBean);

			VideoEditorApplication
					.getInstance()
					.getMaterialStateMap()
					.put(holder.item.getId(), 5);

		} else if (holder.state == 5) {
         //包体页面是暂停状态，点击暂停进入下载状态
			if (NetworkUtil.isNetworkAvailable(context)) {
				// With no task-list entry, nothing happens and the cell stays paused.
				if (VideoEditorApplication
						.getInstance().getTaskList()
						.get(holder.item.getId() + "") != null) {
					holder.state = 1;

					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().getTaskList()
							.get(holder.item.getId() + "");
					holder.stateIcon.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(siteInfoBean
							.getProgressText());

					VideoEditorApplication.getInstance().getMaterialStateMap()
							.put(holder.item.getId() + "", 1);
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
	 * Created without a Looper, so it runs on the thread that builds the adapter. The task
	 * creation in handleMessage runs there too.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				Logger.logInfo("MaterialGiphyAdapter", "msg.getData().getIntoldVerCode"
						+ msg.getData().getInt("oldVerCode", 0));
				// The payload is the captured holder and item, in that order.
				Object[] clicked = (Object[]) msg.obj;
				MaterialGiphyViewHolder h = (MaterialGiphyViewHolder) clicked[0];
				GiphyList clickedItem = (GiphyList) clicked[1];
				Logger.logInfo("MaterialGiphyAdapter", "holder1.state" + h.state);

				// The row switches to downloading at 0% only when the download was prepared and
				// the cell still shows the clicked item. A push event is counted only when the
				// adapter came from a push.
				if (isMaterialDownloaded(clickedItem)) {
					if (fromPush) {
						MobclickAgent.onEvent(context,
								"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					// Compares by reference. A recycled cell now bound to another GiphyList
					// object, even one with the same id, is left alone.
					if (h.item == clickedItem) {
						h.state = 1;
						h.stateIcon.setVisibility(View.GONE);
						h.progressView.setVisibility(View.VISIBLE);
						h.progressView.setProgress(0);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/*	 ******************************************************Material
						  download **********************************************/
	/**
	 * Creates the download task for the GIF; returns true when the
	 * downloader's second result is "0".
	 */
	private boolean isMaterialDownloaded(GiphyList materialItem) {
		// A stored record for this id with an empty music path is deleted before the new task is
		// added.
		if (!TextUtils.isEmpty(materialItem.getId())) {
			SiteInfoBean siteInfoBean = VideoEditorApplication
					.getInstance().getDatabaseManager().siteInfoDao
					.getSiteInfoMap().get(materialItem.getId());
			if (siteInfoBean != null) {
				if (TextUtils.isEmpty(siteInfoBean.getMusicPath())) {
					VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
							.deleteByGiphyId(materialItem.getId());
				}
			}
		}

		String path = materialItem.getImages().getDownsized().getUrl();
		String giphdir = FileManager.getGiphyDir();
		String giphid = materialItem.getId()+"";
		String giphicon =  materialItem.getImages().getFixed_height_still().getUrl();
		String giphname = materialItem.getId();
		// Integer.parseInt throws NumberFormatException when this size is null or not a whole
		// number, and nothing in this method catches it.
		String giphsize = materialItem.getImages().getDownsized().getSize();

		// The id serves as name and several other text fields, the downsized URL is the source,
		// and the Giphy directory is the target.
		SiteInfoBean siteInfoBean = new SiteInfoBean(1, giphname, path, giphdir, giphname, 0,
				giphname, giphicon, giphname, 0, 12,
				0, 0, 0.0, "", "", "", 0, "", 0, "", Integer.parseInt(giphsize), 0, "", "", 
				0, null, null, null);

		String[] subResult = MaterialDownloader
				.addDownloadTask(siteInfoBean, context);
		// A null second result counts as not prepared, so the cell keeps its current look.
		return subResult[1] != null && subResult[1].equals("0");

	}

	/**
	 * Filled once per inflated view and reused. getView rewrites item, position and state on each
	 * bind.
	 */
	public class MaterialGiphyViewHolder {
		private LinearLayout itemLayout;
		private RelativeLayout materialLayout;
		public GiphyList item;
		/**
		 * Meaning in handleDownloadClick: 0 start, 1 downloading (a tap pauses), 3 finished, 4
		 * update, 5 paused (a tap resumes).
		 */
		public int state = 0;
		public ImageView
		cover;
		public ImageView stateIcon;
		public Button downloadButton;
		public com.jalvomex.editor.slideshow.view.ProgressPieView progressView;
		public int position;
	}
}
