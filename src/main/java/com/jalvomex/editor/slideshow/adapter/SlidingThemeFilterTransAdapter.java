/*
 * Binds a horizontal strip of EditItem entries, each one fifth of the screen wide, showing a
 * thumbnail, a title, the selection state and a first-item marker whose preference depends on
 * viewMode. In viewMode 0, items flagged for download read the application-wide material state map
 * and task list to choose the download icon, cover and percentage, and register the adapter as the
 * thumbnail's click listener. onClick recovers the ViewHolder from the thumbnail tag, stores it in
 * currentHolder and sets baseDownloadUrl, then either resumes an existing task directly or posts a
 * message to messageHandler. The handler reads currentHolder again and calls
 * startMaterialDownload, which builds a SiteInfoBean and hands it to MaterialDownloader, so the
 * tap's shared state must be set before that message is handled.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class SlidingThemeFilterTransAdapter extends BaseAdapter implements View.OnClickListener
{

    /**
     * Used for inflating item views, reading marker preferences, checking the network and starting
     * or resuming downloads.
     */
    private final Context context;

    /**
     * Selects per-mode behaviour in getView: 0 uses the theme marker preference and enables the
     * download and lock handling, 2 uses the transition marker preference, and any other value
     * gets only the icon, title and selection binding.
     */
    private int viewMode;

    /**
     * Shared by every newly inflated item root, so all items get the same fixed width and the
     * parent's full height.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Position-based selection; -1 means no position is selected, and setSelectedId resets it so
     * only one selection rule applies at a time.
     */
    private int selectedPosition = -1;

    /**
     * Id-based selection, compared with EditItem.id in getView; setSelectedPosition resets it to
     * -1.
     */
    private int selectedMaterialId = -1;

    /**
     * When false, getView draws every item unselected whatever the selected position or id.
     */
    private boolean selectionEnabled = true;

    /**
     * Held by reference, not copied; getView writes downloadFlag back into these items once a
     * download is found finished.
     */
    private List<EditItem> items;

    /**
     * Only created when the constructor is asked for it; without it, items with a local iconPath
     * show the ic_load_bg placeholder instead of their icon file.
     */
    public ImageLoader localImageLoader;

    /**
     * Display options for icons loaded from http URLs, with ic_load_bg as the placeholder.
     */
    private DisplayImageOptions displayImageOptions;

    /**
     * Holder of the most recently tapped thumbnail; the handler reads it when the queued message
     * runs, so a second tap before then makes the download start for the second item.
     */
    private ViewHolder  currentHolder;

    /**
     * Lets the edit circle appear on the selected item, but only for positions above 1.
     */
    private boolean showEditMark = false;

    @Override
    public Object getItem(int arg0) {
        // Delegates to getItemAt, so it returns null when no list is set.
        return getItemAt(arg0);
    }

    /**
     * needLocalImageLoader decides whether local icon files can be shown; viewMode is fixed for
     * the adapter's lifetime.
     */
    public SlidingThemeFilterTransAdapter(Context context, List<EditItem> items, boolean needLocalImageLoader, int viewMode) {
        super();
        this.context = context;
        this.items = items;
        this.viewMode = viewMode;
        if(needLocalImageLoader){
            localImageLoader = new ImageLoader(context);
        }
        // Rounds a fifth of the screen width, e.g. a 1080 px wide screen gives 216 px per item, so
        // five items fill one screen.
        int width = Math.round(VideoEditorApplication.getScreenWidth(this.context, true) / 5.0f);
        itemLayoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        displayImageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);

    }

    /**
     * Switches to position-based selection and clears the id so a stale id cannot also highlight
     * an item; the redraw applies it at once.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        selectedMaterialId = -1;
        notifyDataSetChanged();
    }

    /**
     * Switches to id-based selection, which follows the item even if the list order changes.
     */
    public void setSelectedId(int id) {
        selectedPosition = -1;
        selectedMaterialId = id;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; the new value only shows on the next getView pass, e.g. after a
     * selection setter or setItems.
     */
    public void setShowEditMark(boolean showEditMark) {
        this.showEditMark = showEditMark;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }


    public EditItem getItemAt(int position) {
        // Returns null when no list is set; otherwise List.get throws for a position outside the
        // list.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list is replaced or reordered.
        return position;
    }

    /**
     * Replaces the list reference and redraws; the caller keeps ownership and later changes to it
     * only show after another notifyDataSetChanged.
     */
    public void setItems(List<EditItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout file's root parameters are not applied; the
            // shared width params set below take their place.
            convertView = LayoutInflater.from(context).inflate(R.layout.conf_filter_slidingview_item, null);
            holder.thumbView = (ImageView)convertView.findViewById(R.id.itemImage);
            holder.selectedBorderView = ((ImageView) convertView.findViewById(R.id.itemImage_circle));
            holder.editCircleView  =  ((ImageView) convertView.findViewById(R.id.itemImage_circle_edit));
            holder.markerView = (ImageView)convertView.findViewById(R.id.iv_marker);
            holder.titleView = ((TextView) convertView.findViewById(R.id.itemText));
            holder.downloadIconView = (ImageView)convertView.findViewById(R.id.itemDown);
            holder.lockIconView = (ImageView)convertView.findViewById(R.id.itemLock);
            holder.downloadCoverView = convertView.findViewById(R.id.view_down_cover);
            holder.progressText = (TextView)convertView.findViewById(R.id.tv_process);
            LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.ln_editor_effect_item);
            linearLayout.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the tags and visibilities of its previous item, which
            // is why each branch below resets every view it touches.
            holder = (ViewHolder) convertView.getTag();
        }
        // Storing the holder on the thumbnail lets onClick, which only receives the clicked view,
        // find the item's material and download state.
        holder.thumbView.setTag(holder);
        EditItem item = getItemAt(position);
        // Keeps the material for onClick and the handler; a null material makes the tap do
        // nothing.
        holder.material=item.getMaterial();
        // Each tag joins a fixed prefix with the item id, e.g. item 12 gives iv_down12, iv_lock12,
        // view_down_cover12 and tv_process12, and a rebind overwrites them with the new item's id.
        holder.downloadIconView.setTag("iv_down" +item.getId());
        holder.lockIconView.setTag("iv_lock" +item.getId());
        holder.downloadCoverView.setTag("view_down_cover" +item.getId());
        holder.progressText.setTag("tv_process" +item.getId());
        switch (viewMode) {
            case 0:
                holder.titleView.setTag(item);
                // The marker can only appear on position 0, and only until the matching preference
                // reports it viewed.
                if (position == 0) {
                    if (!AppPrefs.isThemeMarkerViewed(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.markerView.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (position == 0) {

                    if (!AppPrefs.isTransMarkerViewed(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.markerView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                break;
        }

        // A non-zero resource id always wins; otherwise an http iconPath goes to the application
        // loader, and any other iconPath is treated as a path prefix for a local icon file.
        if (item.iconResId == 0) {
            if (item.iconPath != null && item.iconPath.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(item.iconPath,
                        holder.thumbView, displayImageOptions);
            } else if (localImageLoader != null) {
                // Tries iconPath plus icon.png first, then iconPath plus _icon.png, e.g.
                // /x/theme5/ yields /x/theme5/icon.png and then /x/theme5/_icon.png; if neither
                // exists the placeholder is shown.
                File icon = new File(item.iconPath + "icon.png");
                if (!icon.exists())
                    icon = new File(item.iconPath + "_icon.png");
                if (icon.exists()) {
                    localImageLoader.displayImage(icon.getAbsolutePath(), holder.thumbView, "hsview");
                } else {
                    holder.thumbView.setImageResource(R.drawable.ic_load_bg);
                }
            } else {
                holder.thumbView.setImageResource(R.drawable.ic_load_bg);
            }
        } else {
            holder.thumbView.setImageResource(item.iconResId);
        }
        holder.titleView.setText(item.name);

        // Reset on every bind because a recycled view may still show the circle from a previously
        // selected item.
        holder.editCircleView.setVisibility(View.GONE);
        // Either selection rule marks the item; setting selected on the thumbnail, border and
        // title lets their selector drawables and colours switch together.
        if (selectionEnabled &&
               ( selectedPosition == position ||
                selectedMaterialId == item.id)) {
            if(position>1&&showEditMark){
                holder.editCircleView.setVisibility(View.VISIBLE);
            }
            holder.thumbView.setSelected(true);
            holder.selectedBorderView.setSelected(true);
            holder.titleView.setSelected(true);
        } else {
            holder.thumbView.setSelected(false);
            holder.selectedBorderView.setSelected(false);
            holder.titleView.setSelected(false);
        }
        // 是否收费，收费判断
        // 是否需要下载
        if (viewMode == 0 && item.downloadFlag == 1) {
            holder.downloadIconView.setVisibility(View.VISIBLE);
            holder.lockIconView.setVisibility(View.GONE);
            holder.downloadCoverView.setVisibility(View.VISIBLE);
            holder.downloadState = 0;
            holder.thumbView.setOnClickListener(this);
            int downloadState;
            // The state map is keyed by the item id as a string; a missing entry means the
            // material has never been downloaded, state 0.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "") != null) {
                downloadState = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "");

                // A finished download with a local path but no config.json is undone: the database
                // record and a finished task entry are removed and the item is shown as state 0
                // again.
                if (3 == downloadState && !item.iconPath.startsWith("http://")) {
                    // downloaded but the config file is missing: reset to not downloaded
                    if (!FileUtil.isFileExist(item.iconPath + "config.json")) {
                        VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(item.getId());
                        SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(item.getId() + "");
                        if (bean != null) {
                            if (bean.state == 3) {
                                VideoEditorApplication.getInstance().getTaskList().remove(item.getId() + "");
                            }
                        }
                        downloadState = 0;
                    }
                }
            } else {
                downloadState = 0;
            }
            // Maps the download state code to the overlay: 0 not downloaded, 1 downloading, 2
            // shows cover and progress, 3 finished, 4 only recorded, 5 paused, anything else shows
            // the download icon.
            switch (downloadState) {
                case 0:
                    holder.downloadIconView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.downloadState = 0;
                    break;
                case 1:
                    // A downloading state whose task entry is in state 6 shows the download icon
                    // but leaves holder.downloadState at 0; onClick checks the task's state 6
                    // first and resumes it.
                    if (VideoEditorApplication.getInstance().getTaskList().get(item.getId() + "") != null
                            && VideoEditorApplication.getInstance().getTaskList().get(item.getId() + "").state == 6) {
                        Logger.logInfo("SlidingThemeFilterTransAdapter", "taskList state=6");
                        holder.downloadIconView.setVisibility(View.VISIBLE);
                        holder.downloadCoverView.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                    } else {
                        holder.downloadState = 1;
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.downloadIconView.setVisibility(View.GONE);
                        holder.downloadCoverView.setVisibility(View.VISIBLE);
                        SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(item.getId() + "");
                        if (null != bean) {
                            // Prefers the size of the partial file on disk and falls back to the
                            // bean's downloadLength when the file does not exist yet.
                            File file = new File(bean.sFilePath + File.separator + bean.sFileName);

                            long fileSize = 0;
                            if (file.exists()) {
                                fileSize = file.length();
                            } else {
                                fileSize = bean.downloadLength;
                            }
                            float length = (float)fileSize;
                            // Computes tenths of a percent and then whole percent, e.g. 3,456,789
                            // of 10,000,000 bytes gives floor(345.68) = 345 and 345 / 10 = 34,
                            // shown as 34%.
                            float bfb = (float)Math.floor((length / bean.fileSize) * 1000);
                            int c = (int) bfb / 10;
                            holder.progressText.setText(c + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }

                    }
                    break;
                case 2:
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "case1   View.GONE" + " holder.state = 2" + "  itemposition为" + position);
                    // Shows the cover and progress text but does not refresh the percentage, so
                    // the text keeps whatever the recycled view last held.
                    holder.downloadState = 2;
                    holder.downloadIconView.setVisibility(View.GONE);
                    holder.downloadCoverView.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.downloadState = 3;
                    holder.downloadIconView.setVisibility(View.GONE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    // Clearing downloadFlag makes the next bind skip the download branch entirely;
                    // dropping the click listener stops taps from reaching onClick.
                    item.downloadFlag = 0;
                    items.get(position).downloadFlag = 0;
                    holder.thumbView.setOnClickListener(null);
                    break;
                case 4:
                    // Only records the state; the icon and cover stay visible as set at the start
                    // of this branch, and onClick treats state 4 as an update using the stored
                    // version code.
                    holder.downloadState = 4;
                    break;
                case 5:
                    // Paused: shows the download icon so a tap resumes the existing task instead
                    // of creating a new one.
                    holder.downloadState = 5;
                    holder.downloadIconView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                default:
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "default" + "  View.GONE" + "    holder.state = 3" + "    itemposition为" + position);
                    // Unknown codes are recorded as 3, so onClick ignores taps, yet the download
                    // icon is still shown.
                    holder.downloadState = 3;
                    holder.downloadIconView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
            }
        } else if (viewMode == 0 && item.lockFlag == 1) {
            // Locked items get the lock icon and no click listener, so tapping them never starts a
            // download.
            holder.thumbView.setOnClickListener(null);
            holder.downloadCoverView.setVisibility(View.GONE);
            holder.downloadIconView.setVisibility(View.GONE);
            holder.lockIconView.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);

        } else {

            // Every download overlay is hidden and the listener removed, since a recycled view may
            // carry both from a downloadable item.
            holder.thumbView.setOnClickListener(null);
            holder.downloadIconView.setVisibility(View.GONE);
            holder.lockIconView.setVisibility(View.GONE);
            holder.downloadCoverView.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Per-view cache of child views plus the bound material and a download state code that onClick
     * branches on.
     */
    public class ViewHolder {
        public ImageView thumbView;
        public ImageView selectedBorderView;
        public ImageView editCircleView;
        public ImageView markerView;
        public TextView titleView;
        public ImageView downloadIconView;
        public ImageView lockIconView;
        public View downloadCoverView;
        public TextView progressText;
        /**
         * Uses the same codes as the state switch in getView: 0 not downloaded, 1 downloading, 2
         * shown as in progress, 3 finished, 4 update, 5 paused.
         */
        public int downloadState = 0;
        public Material material;
    }

    @Override
    public void onClick(View v) {
        // Only thumbnail taps are handled; getView registers this listener on thumbnails in the
        // download branch alone.
        switch (v.getId()) {
            case R.id.itemImage:
                currentHolder = (ViewHolder) v.getTag();
                if ((currentHolder == null) || (currentHolder.material == null)) {
                    return;
                }
                // Set on every tap so startMaterialDownload, called later from the handler, builds
                // its URL from the current zone URL.
                baseDownloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
                if (VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId()+ "") != null) {
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId() + "").state);
                }

                // A task entry in state 6 is resumed in place unless the holder already shows
                // finished; the state map entry is set to 1 so the next bind shows progress.
                if (VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId()+ "") != null
                        && VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId() + "").state == 6 && currentHolder.downloadState != 3) {
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "holder1.state" + currentHolder.downloadState);
                    Logger.logInfo("SlidingThemeFilterTransAdapter", "state == 6");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId()+ "");
                        //正在下载，属于下载中状态
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
                        MaterialDownloader.resumeDownloadTask(bean, context);
                        currentHolder.downloadState = 1;
                        // Shows the task's current progress at once rather than 0%, before the
                        // next redraw.
                        currentHolder.progressText.setText(bean.getProgress() / 10 + "%");
                        currentHolder.downloadIconView.setVisibility(View.GONE);
                        currentHolder.downloadCoverView.setVisibility(View.VISIBLE);
                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // Not downloaded: the overlay switches to 0% immediately and the actual start is
                // posted to the handler with oldVerCode 0, meaning no previous version.
                if (currentHolder.downloadState == 0) {
                    //未下载，属于未下载状态
                    if (NetworkUtil.isNetworkAvailable(context)) {

                        if (null != currentHolder.material) {
                            currentHolder.downloadIconView.setVisibility(View.GONE);
                            currentHolder.downloadCoverView.setVisibility(View.VISIBLE);
                            currentHolder.progressText.setVisibility(View.VISIBLE);
                            currentHolder.progressText.setText("0%");

                            //物料处于未下载或已更新状态。新建下载。
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            int oldVerCode = 0;
                            bundle.putInt("oldVerCode", oldVerCode);
                            msg.setData(bundle);
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    return;
                } else if (currentHolder.downloadState == 4) {
                    //更新已下载过版本，属于下载状态
                    if (NetworkUtil.isNetworkAvailable(context)) {

                        if (null != currentHolder.material) {
                            currentHolder.downloadIconView.setVisibility(View.GONE);
                            currentHolder.downloadCoverView.setVisibility(View.VISIBLE);
                            currentHolder.progressText.setVisibility(View.VISIBLE);
                            currentHolder.progressText.setText("0%");

                            //物料处于未下载或已更新状态。新建下载。
                            Logger.logInfo("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + currentHolder.material.getId());
                            //oldversion
                            SiteInfoBean bean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(currentHolder.material.getId());
                            int oldVerCode = 0;
                            if (null != bean) {
                                oldVerCode = bean.materialVerCode;
                            }
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", oldVerCode);
                            msg.setData(bundle);
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    return;
                } else if (currentHolder.downloadState == 1) {
                    //正在下载中，无需任何操作
                    notifyDataSetChanged();
                    return;
                } else if (currentHolder.downloadState == 5) {
                    //暂停中状态，需要恢复下载
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        // Paused: resumes the existing task entry and sets the state map entry to
                        // 1; if no task entry exists the tap does nothing.
                        if (VideoEditorApplication.getInstance().getTaskList().get(currentHolder.material.getId()+ "") != null) {
                            currentHolder.downloadState = 1;
                            SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList()
                                    .get(currentHolder.material.getId() + "");
                            currentHolder.progressText.setVisibility(View.VISIBLE);
                            currentHolder.progressText.setText(bean.getProgress() / 10 + "%");
                            currentHolder.downloadIconView.setVisibility(View.GONE);
                            currentHolder.downloadCoverView.setVisibility(View.VISIBLE);
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(currentHolder.material.getId() + "", 1);
                            MaterialDownloader.resumeDownloadTask(VideoEditorApplication.getInstance()
                                    .getTaskList().get(currentHolder.material.getId() + ""), context);
                            notifyDataSetChanged();
                        }
                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    return;
                } else if (currentHolder.downloadState == 2) {
                    // State 2 taps are ignored, as are finished items in state 3.
                    return;
                } else if (currentHolder.downloadState == 3) {
                    ////已下载状态，不进行任何事件
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty until the first thumbnail tap; startMaterialDownload prefixes it to every request URL.
     */
    private String baseDownloadUrl = "";
    //    和handle的交互量
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Does nothing if the holder or its material was cleared before the message
                    // arrived.
                    if (null != currentHolder && null != currentHolder.material) {
                        Bundle bundle = msg.getData();
                        if (null == bundle) {
                            return;
                        }
                        Logger.logInfo("SlidingThemeFilterTransAdapter", "holder1.state" + currentHolder.downloadState);
                        // The holder's state is passed through so a state 4 tap creates an update
                        // task; on success the holder is marked downloading, and the redraw runs
                        // in either case.
                        if (startMaterialDownload(currentHolder.material,
                                currentHolder.material.getMaterial_name(), currentHolder.downloadState,
                                bundle.getInt("oldVerCode", 0))) {
                            currentHolder.downloadState = 1;
                        }
                        notifyDataSetChanged();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns true only when MaterialDownloader.addDownloadTask reports "0" in its second element.
     * An empty serialized item list shows a toast and returns false without contacting the
     * downloader.
     */
    private boolean startMaterialDownload(Material item, String materialName, int downloadState, int oldVerCode) {
        boolean success = false;
        String musicFlag = "1";
        // musicFlag is "0" only when the material has music and a stored record with a non-empty
        // music path exists; a record with an empty path is deleted so the server is asked for the
        // music again.
        if (item.music_id > 0) {
            SiteInfoBean bean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(item.music_id);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getMusicPath())) {
                    VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(item.music_id);
                    musicFlag = "1";
                } else {
                    musicFlag = "0";
                }
            } else {
                musicFlag = "1";
            }
        }
        int materialVerCode = oldVerCode;
        // Example: materialId 12, oldVerCode 2, ver_code 3 and musicFlag "1" give baseDownloadUrl
        // followed by lang, osType=1, materialId=12, verCode=2, newVerCode=3 and isMusic=1.
        String urlStr = baseDownloadUrl + "lang=" + VideoEditorApplication.language + "&osType=1&materialId=" + item.getId() + "&verCode=" + materialVerCode + "&newVerCode=" + item.getVer_code() + "&isMusic=" + musicFlag;
        // The download lands in the theme directory with the material id as its file name, e.g.
        // material 12 is saved as 12 there.
        String path = FileManager.getThemeNewDir();
        String smallMaterialID = "" + item.getId();
        String filePath = path;
        String fileName = smallMaterialID;
        String materialName1 = item.getMaterial_name();
        String material_icon = item.getMaterial_icon();
        String materialID_android = "" + item.getId();
        int material_type = item.getMaterial_type();
        int materialVerCode_int = oldVerCode;
        int materialNewVerCode = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String material_paper = item.getMaterial_paper();
        String material_details = item.getMaterial_detail();
        String material_date = item.getPub_time();
        int material_new = item.getIs_new();
        String material_preview_pic = item.getMaterial_pic();
        int sort = item.getMaterial_sort();
        Gson gson = new Gson();
        // The material's item list travels inside the bean as a JSON string; nothing is handed to
        // the downloader when this string is empty.
        String materialItemList = gson.toJson(item.getItemlist());
        Logger.logInfo("SlidingThemeFilterTransAdapter", "itemList为" + materialItemList);
        if (materialItemList == null || materialItemList.trim().length() <= 0) {
            EdToastUtil.showToast(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        } else {
            // Carries the caller's download state, and when that state is 4 an extra supdate
            // marker tells the downloader this task updates an earlier version.
            SiteInfoBean bean = new SiteInfoBean(0, "",
                    urlStr, filePath, fileName, 0, materialName1,
                    material_icon, materialID_android, item.music_id, material_type,
                    materialVerCode_int, materialNewVerCode, price, material_paper,
                    material_details, material_date, material_new, material_preview_pic, sort,
                    materialItemList, fileSize, downloadState, "","", 1, null, null,
                    null, (downloadState == 4) ? "supdate" : "");


            String[] strings = MaterialDownloader.addDownloadTask(bean, context);
            // Success requires the second element of the returned array to be exactly "0"; any
            // other value, including null, counts as failure.
            if (strings[1] != null && strings[1].equals("0")) {
                success = true;
            } else {

                success = false;
            }

        }

        return success;
    }
}
