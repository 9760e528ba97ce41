/*
 * Feeds a horizontal RecyclerView of EditItem entries, each showing an icon, a caption and, for
 * item types 6 and 7, download overlays. bindHolder picks the icon source, the selection highlight
 * and the overlay state. The overlay state comes from the application-wide material state map and
 * task list, both keyed by the item id as a string. A click on a not-yet-downloaded type 6 or 7
 * item goes to handleItemClick, which either resumes a task from the task list or posts a message
 * to downloadHandler; the handler then calls startDownload to register a new task with
 * MaterialDownloader. Every other click goes to the OnItemClickListener, which has to be set
 * before rows are bound.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.ItemHolder>{
	private Context context;
	private List<EditItem> items;
	/**
	 * Null unless the constructor got useImageLoader true; when null, bindHolder skips the local
	 * icon files for non-http paths and shows a default drawable instead.
	 */
	public ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private OnItemClickListener clickListener;

	private LayoutInflater inflater;
	/**
	 * Drives behavior by value: 6 and 7 enable download overlays and click-to-download, 7 also
	 * picks the FX look and directory, and 0 enables the lock icon; other values get only the
	 * plain layout.
	 */
	private int itemType;
	/**
	 * selectedPosition and selectedId are alternatives: each setter resets the other to -1, and
	 * bindHolder highlights an item that matches either one.
	 */
	private int selectedPosition = -1;
	private int selectedId = -1;
	private boolean selectionEnabled = true;
	
	public EffectListAdapter(Context context, List<EditItem> items, boolean useImageLoader, int itemType) {
		this.context = context;
		this.items = items;
		this.itemType = itemType;

		// Display options for remote http icons, with ic_load_bg as the placeholder resource.
		imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);

		if (useImageLoader) {
			imageLoader = new ImageLoader(context);
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		bindHolder(holder, position);
	}

	public void setOnItemClickListener(OnItemClickListener onClickListener){
		this.clickListener = onClickListener;
	}

	/**
	 * Swaps the list reference without clearing the old list, unlike replaceItems, and rebinds
	 * every row.
	 */
	public void setItems(List<EditItem> data){
		items = data;

		notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	/**
	 * viewType is ignored because every row uses the same layout. The holder is stored as the
	 * view's tag so handleItemClick can get it back from the clicked view.
	 */
	public ItemHolder createHolder(ViewGroup parent, int viewType) {
		View itemView;
		itemView = inflater.inflate(R.layout.conf_text_subtitle_effect_slidingview_item, parent, false);

		ItemHolder holder = new ItemHolder(itemView);
		itemView.setTag(holder);

		return holder;
	}

	public void bindHolder(ItemHolder holder, int position) {
		final EditItem item = items.get(position);
		holder.material = item.getMaterial();
		// Tags derived from the item id, e.g. id 12 gives "iv_down12", "iv_lock12",
		// "view_down_cover12" and "tv_process12"; the caption carries the EditItem itself.
		holder.downloadIcon.setTag("iv_down" + item.getId());
		holder.lockIcon.setTag("iv_lock" + item.getId());
		holder.downloadCover.setTag("view_down_cover" + item.getId());
		holder.progressText.setTag("tv_process" + item.getId());
		holder.itemText.setTag(item);
		// The listener is attached on every bind because it captures this particular item and
		// holder, which change when the holder is recycled.
		bindClickListener(holder, item);

		// itemView is tagged with the holder again so that v.getTag() in handleItemClick returns
		// this holder.
		holder.itemImage.setTag(holder);
		holder.itemView.setTag(holder);

		// iconRes 0 means no bundled icon. An http path is loaded remotely; otherwise a local icon
		// file is tried, and if none is found a default drawable is chosen by whether itemType is
		// 7.
		if (item.iconRes == 0) {
			if (item.path != null && item.path.startsWith("http://")) {
				VideoEditorApplication.getInstance().displayImage(item.path, holder.itemImage, imageOptions);
			} else if (imageLoader != null) {
				// path is used as a directory prefix: for "/sd/fx/12/" this tries
				// "/sd/fx/12/icon.png" first, then "/sd/fx/12/_icon.png".
				File file = new File ( item.path + "icon.png");
				if (!file.exists()) {
					file = new File ( item.path + "_icon.png");
				}

				if (file.exists()) {
					imageLoader.displayImage(file.getAbsolutePath(),
							holder.itemImage, "hsview");
				} else {
					if(itemType == 7){
						holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);

					} else {
						holder.itemImage
								.setImageResource(R.drawable.icon__subtitle_effect_none);
					}
				}
			} else {
				if(itemType == 7){
					holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);

				} else {
					holder.itemImage
							.setImageResource(R.drawable.icon__subtitle_effect_none);
				}
			}
		} else {
			holder.itemImage.setImageResource(item.iconRes);
		}

		holder.itemText.setText(item.text);

		// An item is highlighted when its position equals selectedPosition or its id equals
		// selectedId. Both fields are -1 when unset, so an item whose id is -1 also matches.
		if (selectionEnabled) {
			if (selectedPosition == position) {
				holder.itemLayout.setSelected(true);
				holder.itemText.setSelected(true);
			} else if (selectedId == item.id) {
				holder.itemLayout.setSelected(true);
				holder.itemText.setSelected(true);
			} else {
				holder.itemLayout.setSelected(false);
				holder.itemText.setSelected(false);
			}
		} else {
			holder.itemLayout.setSelected(false);
			holder.itemText.setSelected(false);
		}

		// The first item gets a square 60x60 dp image with no caption and no padding. Every other
		// item gets a 60x39.5 dp image above its caption, a border color behind the image, 1 dp
		// padding and a background selector chosen by type.
		if (position == 0) {
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
					DensityUtil.dpToPx(context, 60f),
					DensityUtil.dpToPx(context, 60f));

			holder.itemImage.setLayoutParams(layoutParams);
			holder.itemText.setVisibility(View.GONE);
			holder.itemLayout.setPadding(0, 0, 0, 0);
		} else {
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
					DensityUtil.dpToPx(context, 60f),
					DensityUtil.dpToPx(context, 39.5f));
			holder.itemImage.setLayoutParams(layoutParams);
			holder.itemImage
					.setBackgroundResource(R.color.bottom_pop_list_item_border_color);
			holder.itemText.setVisibility(View.VISIBLE);
			holder.itemLayout.setPadding(DensityUtil.dpToPx(context, 1f),
					DensityUtil.dpToPx(context, 1f),
					DensityUtil.dpToPx(context, 1f),
					DensityUtil.dpToPx(context, 1f));

			if(itemType == 7){
				holder.itemLayout
						.setBackgroundResource(R.drawable.effect_bg_fx_selector);
			} else {
				holder.itemLayout
						.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
			}
		}

		// Overlays apply only to types 6 and 7 with downloadFlag 1. The visibilities set here are
		// the defaults that the switch below overwrites for most states.
		if ((itemType == 7 || itemType == 6) && item.downloadFlag == 1) {
			holder.downloadIcon.setVisibility(View.VISIBLE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downloadCover.setVisibility(View.VISIBLE);
			holder.downloadState = 0;

			// The state is read from the shared material state map under the id string; with no
			// entry, the item is treated as state 0.
			int state = 0;
			if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
				state = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
				// State 3 with a local path lacking config.json means the files are gone. The
				// database record is deleted, a task list entry in state 3 is removed, and the
				// item falls back to state 0 so it can be downloaded again.
				if (state == 3
						&& !item.path.startsWith("http://")
						&& !FileUtil.isFileExist(item.path + "config.json")) {
					VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(item.getId());
					SiteInfoBean bean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
							.get("" + item.getId());
					if (bean != null) {
						if (bean.state == 3) {
							VideoEditorApplication.getInstance().getTaskList()
									.remove("" + item.getId());
						}
					}
					state = 0;
				}
			}
			switch (state) {
				case 0:
					holder.downloadState = 0;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					break;
				case 1:
					// A task list entry in state 6 makes the row show the download icon without
					// progress and leaves holder.downloadState at 0; otherwise the row shows
					// progress in state 1.
					if (VideoEditorApplication.getInstance()
							.getTaskList()
							.get(""+item.getId()) != null
							&& ((SiteInfoBean) VideoEditorApplication
							.getInstance()
							.getTaskList()
							.get(""+item.getId())).state == 6) {
						Logger.logInfo("RecyclerViewHorizontalAdapter", "taskList state=6");
						holder.downloadIcon.setVisibility(View.VISIBLE);
						holder.downloadCover.setVisibility(View.VISIBLE);
						holder.progressText.setVisibility(View.GONE);

					} else {
						holder.downloadState = 1;
						holder.progressText.setVisibility(View.VISIBLE);
						holder.downloadIcon.setVisibility(View.GONE);
						holder.downloadCover.setVisibility(View.VISIBLE);
						SiteInfoBean bean = (SiteInfoBean) VideoEditorApplication
								.getInstance().getTaskList().get(""+item.getId());
						if(bean != null){
							File file = new File(
									bean.sFilePath
											+ File.separator
											+ bean.sFileName);
							// Progress uses the partial file's length when that file exists, and
							// the bean's stored downloadLength otherwise.
							long locallen = bean.downloadLength;

							if (file.exists()) {
								locallen = file.length();
							}
							// 计算百分比
							float temp = (float) locallen / bean.fileSize * 1000;
							// The ratio is taken in tenths of a percent, floored, then
							// integer-divided by 10: 512 of 1024 bytes gives 500.0, so 500 / 10 =
							// 50 and the text is "50%"; 1023 of 1024 gives 999 / 10 = 99.
							int progress = (int) Math
									.floor(temp) / 10;
							holder.progressText.setText(progress + "%");
						}else{
							holder.progressText.setText( "0%" );
						}

					}
					break;
				// State 2 hides the icon and cover and shows the progress text without changing
				// its value.
				case 2:
					Logger.logInfo("RecyclerViewHorizontalAdapter", "case1   View.GONE holder.state = 2  itemposition为"+position);

					holder.downloadState = 2;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.downloadState = 3;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					// Clearing downloadFlag makes later binds and clicks take the plain selection
					// path. The listener is attached again so the item can be selected at once.
					item.downloadFlag = 0;
					items.get(position).downloadFlag = 0;
					bindClickListener(holder, item);
					break;
				// State 4 keeps the icon and cover shown above and only records the state;
				// handleItemClick uses that state to start a download with the stored version
				// code.
				case 4:
					holder.downloadState = 4;
					break;
				case 5:
					holder.downloadState = 5;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					break;
				// Unrecognised states get holder state 3, which makes handleItemClick do nothing,
				// while the download icon and cover stay visible.
				default:
					Logger.logInfo("RecyclerViewHorizontalAdapter", "default  View.GONE    holder.state = 3    itemposition为"+position);
					holder.downloadState = 3;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					break;
			}
		} else {

			// Without download overlays, a lock icon shows only when itemType is 0 and lockFlag is
			// 1. Otherwise every overlay view is hidden, which also clears what a recycled holder
			// showed before.
			if(itemType == 0 && item.lockFlag == 1){
				holder.downloadCover.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.downloadCover.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Nothing is attached when no OnItemClickListener is set, so no row reacts to clicks. The
	 * listener reads item.downloadFlag and the layout position at click time, so a flag cleared
	 * later by state 3 sends clicks to the listener instead.
	 */
	protected void bindClickListener(final ItemHolder holder,
			final EditItem item) {
		if (clickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = holder.getLayoutPosition();
				
					if ((itemType == 7
							|| itemType == 6)
							&& item.downloadFlag == 1) {
						// 下载
						handleItemClick(v);
					} else {
						clickListener.onItemClick(holder.itemView, position);
					}

				}
			});

		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

    public void replaceItems(List<EditItem>newItems) {
        // The current list is cleared in place, so a list passed to the constructor or setItems is
        // emptied too. If newItems is null or empty, nothing is added but a refresh is still requested.
        if(items != null){
        	items. clear();
		}
	    if(newItems != null && newItems.size() > 0){
            items.addAll(newItems);        // Add remaining items
        }
        notifyDataSetChanged();
    }

	/**
	 * Non-static so its constructor can read the adapter's itemType. The scale type and background
	 * are set once per holder, and the background is set again in bindHolder for every item after
	 * the first. downloadState holds the state from the last bind and is updated by clicks and by
	 * the handler.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder{
		public LinearLayout itemLayout;
		public ImageView itemImage;
		public TextView itemText;
		public ImageView markerView;
		public Material material;
		public ImageView downloadIcon;
		public TextView progressText;
		public View downloadCover;
		public ImageView lockIcon;
		public int downloadState = 0;

		public ItemHolder(View view) {
			super(view);
			itemLayout = (LinearLayout) view
					.findViewById(R.id.ll_item);
			itemImage = (ImageView) view.findViewById(R.id.itemImage);
			if(itemType == 7){
				itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
				itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
			} else {
				itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
			}
			markerView = (ImageView) view.findViewById(R.id.iv_marker);
			itemText = (TextView) view.findViewById(R.id.itemText);
			downloadIcon = (ImageView) view
					.findViewById(R.id.itemDown);
			lockIcon = (ImageView) view
					.findViewById(R.id.itemLock);
			downloadCover = view
					.findViewById(R.id.view_down_cover);
			progressText = (TextView) view
					.findViewById(R.id.tv_process);

		}
	}

	/**
	 * Clears selectedId and rebinds every row so the highlight moves to the new position.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;

		selectedId = -1;
		notifyDataSetChanged();
	}

	/**
	 * Clears selectedPosition but requests no refresh, so the highlight follows on the next bind.
	 */
	public void setSelectedId(int id){
		selectedPosition = -1;
		selectedId = id;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Assigned by handleItemClick for types 6 and 7 before a download message is posted, and read
	 * later by startDownload.
	 */
	private String downloadUrl = "";
	/**
	 * The holder of the last download click. downloadHandler reads this field when its message
	 * runs, so a newer click before then changes which item is downloaded.
	 */
	private ItemHolder holder1;
	/**
	 * v is the clicked itemView, whose tag is its ItemHolder.
	 */
	private void handleItemClick(View v){
		holder1 = (ItemHolder) v.getTag();
		if(holder1 != null && holder1.material != null){

			if(itemType == 7){
				// 特效地址
				downloadUrl = ConfigServer.getZoneUrl(false)
						+ "/fxClient/downloadMaterial.htm?";
			} else if(itemType == 6){
				// 字幕文件地址
				downloadUrl = ConfigServer.getZoneUrl(false)
						+ "/subtitleClient/downloadMaterial.htm?";

			}
			if (VideoEditorApplication.getInstance().getTaskList().get(""+holder1.material.getId()) != null) {
				Logger.logInfo("RecyclerViewHorizontalAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
						+ ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
						.get(""+holder1.material.getId())).state);
			}
			// A task list entry in state 6 is resumed unless the holder is already in state 3.
			// With network, its state map entry becomes 1 (keyed by bean.materialID),
			// MaterialDownloader resumes it, and the row shows getProgress() / 10 as a percent,
			// e.g. 450 gives "45%". Without network, a toast is shown.
			if (VideoEditorApplication.getInstance().getTaskList().get(""+holder1.material.getId()) != null
					&& ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
					.get(""+holder1.material.getId())).state == 6 &&
					holder1.downloadState != 3) {

				Logger.logInfo("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + holder1.material.getId());
				Logger.logInfo("RecyclerViewHorizontalAdapter", "holder1.state" + holder1.downloadState);
				Logger.logInfo("RecyclerViewHorizontalAdapter", "state == 6");
				if (NetworkUtil.isNetworkAvailable(context)) {
					SiteInfoBean bean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
							.get(""+holder1.material.getId());
					VideoEditorApplication.getInstance()
							.getMaterialStateMap()
							.put(bean.materialID, 1);
					MaterialDownloader.resumeDownloadTask(bean,
							context);

					holder1.downloadState = 1;
					holder1.progressText.setText( bean.getProgress() / 10 + "%" );
					holder1.downloadIcon.setVisibility(View.GONE);
					holder1.downloadCover.setVisibility(View.VISIBLE);
				} else {
					EdToastUtil
							.showToast(R.string.network_bad, -1, 0);
				}
			} else {
				// Otherwise the holder's state decides: 0 starts a fresh download with version
				// code 0, 4 starts one with the stored record's version code, 1 only rebinds, 5
				// resumes an existing task, and 2 and 3 do nothing.
				if (holder1.downloadState == 0) {
					// 从来没有下载过，也是最开始的状态
					if (NetworkUtil.isNetworkAvailable(context)) {
						if (holder1.material != null) {
							holder1.downloadIcon.setVisibility(View.GONE);
							holder1.downloadCover.setVisibility(View.VISIBLE);
							holder1.progressText.setVisibility(View.VISIBLE);
							holder1.progressText.setText("0%");

							// The download is started through downloadHandler, so startDownload
							// runs later on the handler's looper and gets oldVerCode from the
							// message bundle.
							Message message = Message.obtain();
							message.what = 0x001;
							Bundle bundle = new Bundle();
							final int oldVerCode = 0;
							bundle.putInt("oldVerCode", oldVerCode);
							message.setData(bundle);
							downloadHandler.sendMessage(message);

						}
					} else {
						EdToastUtil
								.showToast(R.string.network_bad, -1, 0);
					}
				} else if (holder1.downloadState == 4) {

					if (NetworkUtil.isNetworkAvailable(context)) {
						if (holder1.material != null) {
							holder1.downloadIcon.setVisibility(View.GONE);
							holder1.downloadCover.setVisibility(View.VISIBLE);
							holder1.progressText.setVisibility(View.VISIBLE);
							holder1.progressText.setText("0%");
							Logger.logInfo("RecyclerViewHorizontalAdapter",
									"holder1.item.getId()" + holder1.material.getId());
							SiteInfoBean bean = VideoEditorApplication.getInstance()
									.getDatabaseManager().siteInfoDao.getSiteInfoById(holder1.material.getId());
							// Falls back to version 0 when the database has no record for this
							// material.
							int oldVerCode = 0;
							if (null != bean) {
								oldVerCode = bean.materialVerCode;
							}
							Message message = Message.obtain();
							message.what = 0x001;
							Bundle bundle = new Bundle();
							bundle.putInt("oldVerCode", oldVerCode);
							message.setData(bundle);
							downloadHandler.sendMessage(message);
						}
					}
					else {
						EdToastUtil
								.showToast(R.string.network_bad, -1, 0);
					}
				} else if (holder1.downloadState == 1) {
					// 正在下载，不能使用
					notifyDataSetChanged();
				} else if (holder1.downloadState == 5) {
					if (NetworkUtil.isNetworkAvailable(context)) {
						// State 5 resumes only while the task list still has an entry for the
						// material; otherwise the click has no effect.
						if (VideoEditorApplication.getInstance().getTaskList()
								.get(""+holder1.material.getId()) != null) {
							holder1.downloadState = 1;
							SiteInfoBean bean = (SiteInfoBean) VideoEditorApplication
									.getInstance().getTaskList()
									.get(""+holder1.material.getId());
							holder1.progressText
									.setVisibility(View.VISIBLE);
							holder1.progressText
									.setText( bean.getProgress() / 10 + "%" );
							holder1.downloadIcon
									.setVisibility(View.VISIBLE);
							holder1.downloadCover.setVisibility(View.GONE);
							VideoEditorApplication
									.getInstance()
									.getMaterialStateMap()
									.put(""+holder1.material.getId(),
											1);
							MaterialDownloader.resumeDownloadTask(
									(SiteInfoBean) VideoEditorApplication.getInstance().getTaskList()
											.get(""+holder1.material.getId()),
									context);

							notifyDataSetChanged();
						}
					} else {
						EdToastUtil
								.showToast(R.string.network_bad, -1, 0);
					}
				} else if (holder1.downloadState == 2) {
					// 暂停
				} else if (holder1.downloadState == 3) {

				}
			}
		}
	}
	/**
	 * Builds the request from downloadUrl plus the parameters lang, osType=1, materialId, verCode
	 * and newVerCode, e.g. "materialId=12&verCode=0&newVerCode=3" for a first download of version
	 * 3. Returns true only when addDownloadTask reports "0" as its second element.
	 */
	private boolean startDownload(Material material, String name, int state, int oldVerCode){
		String url = downloadUrl + "lang=" + VideoEditorApplication.language + "&osType=1&materialId="
				+ material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material
				.getVer_code();

		// Type 6 files go to the subtitle style directory; type 7 and any other type use the FX
		// sound directory.
		String localPath = FileManager.getFxSoundDir();
		if(itemType == 7){
			localPath = FileManager.getFxSoundDir();
		} else if(itemType == 6){
			localPath = FileManager.getSubtitleStyleDir();
		}

		String sFileName = material.getId() + "";

		String materialName = material.getMaterial_name();

		String materialIcon = material.getMaterial_icon();

		int id = material.getId();

		int materialType = material.getMaterial_type();

		int materialVerCode = material.getVer_code();

		int fileSize = material.getFile_size();

		double  price = material.getPrice();

		String  materialPaper = material.getMaterial_paper();

		String  materialDetail = material.getMaterial_detail();

		String  pubTime = material.getPub_time();

		int isNew = material.getIs_new();

		String  materialPic = material.getMaterial_pic();

		int  materialSort = material.getMaterial_sort();

		String itemList=new Gson().toJson(material.getItemlist());
		Logger.logInfo("RecyclerViewHorizontalAdapter", "itemList为" +itemList);

		String sUnZipFolder = "";
		String sUnZipPath = "";

		// With no serialized item list, no task is created: a toast is shown and false is
		// returned, so the handler leaves the holder's state unchanged.
		if (itemList == null || itemList.trim().length() <= 0) {
			EdToastUtil
					.showToast(R.string.download_fail_try_again, -1, 0);
			return false;
		}
		// The holder's state is passed into the bean, and state 4 also tags the bean "supdate".
		SiteInfoBean bean = new SiteInfoBean(0, "", url, localPath,
				sFileName, 0, materialName, materialIcon, id + "", material.music_id,
				materialType, oldVerCode, materialVerCode, price, materialPaper, materialDetail,
				pubTime, isNew, materialPic, materialSort, itemList, fileSize, state,
				sUnZipFolder, sUnZipPath, 1, null, null, null, state == 4 ? "supdate" : "");

		String[] nState = MaterialDownloader.addDownloadTask(bean, context);// 0:开始下载

		if (nState[1] != null && nState[1].equals("0")) {
			return true;

		}
		return false;
	}
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the adapter. For message 0x001 it starts the download for holder1, sets the holder
	 * to state 1 only if the task was accepted, and rebinds every row either way.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0x001:
					if (holder1 != null &&
							holder1.material !=null &&
							msg.getData() != null) {
						Logger.logInfo("RecyclerViewHorizontalAdapter", "holder1.state"+holder1.downloadState);
						final int oldVerCode = msg.getData().getInt("oldVerCode", 0);
						final String materialName = holder1.material.getMaterial_name();
						boolean bFlag = startDownload(holder1.material, materialName, holder1.downloadState, oldVerCode);
						if (bFlag) {
							holder1.downloadState = 1;
						}
						notifyDataSetChanged();
					}
					break;
				default:
					break;
			}

		}
	};


}
