/*
 * Backs a list of downloadable music materials: each row shows a material's name, tags, a pro or
 * new badge and a download control whose look follows the per-id value in the application's
 * material state map, while rows with ad type 1 show a native ad instead. Callers fill the list
 * through setList3 or appendList, and getView binds one ViewHolder per row view and stores it as
 * the download button's tag. A download-button click reads that holder and, by its state, starts,
 * updates, pauses or resumes a download. New downloads and updates go through a worker thread that
 * posts a message to the adapter's Handler, which calls downloadMaterial to build a SiteInfoBean
 * and hand it to MaterialDownloader. The application-wide state map and task list are read and
 * written here, and a row's look only changes when getView binds it again.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialList;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialList;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialList;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MaterialMusicHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.playback.MaterialDownloadTask;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.MaterialUnlockUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Also serves as the click listener for the download button, the download-state icon at inflation
 * and the position-0 unlock row; onClick tells them apart by view id.
 */
public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * With 0, finished rows show a finish icon and clicks on the state icon do nothing. With any
     * other value, finished rows show an add icon and state-icon clicks go to listener.
     */
    private int mode;
    private OnPlayClickListener listener;
    private LayoutInflater inflater;
    /**
     * Receives an item when its badge is cleared by a download click.
     */
    private MaterialMusicHistoryDao newMaterialRecorder;
    /**
     * Only decides whether an extra analytics event is sent when a download is queued.
     */
    private Boolean fromPushMessage = false;
    /**
     * Purchase dialog from the last blocked pro click; onProRemoved dismisses it and clears the
     * field.
     */
    private Dialog dialog;
    /**
     * Keyed by material; getView gives a task found here the row's play icon, and otherwise leaves
     * that icon hidden.
     */
    private Map<Material, MaterialDownloadTask> soundPlayers;
    /**
     * Holder of the most recently clicked download button, overwritten on each click.
     */
    private ViewHolder holder;
    private List<Material> materials;
    /**
     * Base download address ending in a question mark, built once; downloadMaterial appends the
     * query parameters to it.
     */
    private String url;
    /**
     * First ad taken from BatMobiAdMaterialList; it is kept and reused for every ad row after
     * that.
     */
    private Ad nativeAd = null;
    /**
     * fromPage and fromSource are passed unchanged into every SiteInfoBean that downloadMaterial
     * builds.
     */
    private String fromPage = "";
    private String fromSource = "";

    /**
     * Same lookup as getMaterial, so a position outside the list throws instead of returning null.
     */
    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }


    /**
     * Called from a click on the download-state icon when mode is not 0, with the material bound
     * to that row.
     */
    public static interface OnPlayClickListener {
        public void onPlayClick(MaterialMusicAdapter adapter, Material m);
    }

    /**
     * Starts with an empty list, so getCount is 0 until setList3 or appendList adds items.
     */
    public MaterialMusicAdapter(Context context, Boolean fromPushMessage, int mode, OnPlayClickListener listener, MaterialMusicHistoryDao newMaterialRecorder, String fromPage, String fromSource) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
        this.newMaterialRecorder = newMaterialRecorder;
        this.fromPage = fromPage;
        this.fromSource = fromSource;
        inflater = LayoutInflater.from(context);
        this.materials = new ArrayList<Material>();
        url = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;

        soundPlayers = new HashMap<Material, MaterialDownloadTask>();
    }


    /**
     * Appends rather than replaces. A null or empty argument changes nothing, and the list view is
     * notified only when changed is true; with false, the new rows appear at the next
     * notifyDataSetChanged.
     */
    public void setList3(ArrayList<Material> materialLst, boolean changed) {

        if (materialLst != null && materialLst.size() > 0) {

            this.materials.addAll(materialLst);
            Logger.logError("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
            if (changed) notifyDataSetChanged();
        }
    }

    /**
     * Adds the items and notifies whenever the argument is non-null, even when it is empty.
     */
    public void appendList(ArrayList<Material> materials) {
        if (materials != null) {
            if (this.materials == null) {
                this.materials = materials;
                notifyDataSetChanged();

            } else {
                this.materials.addAll(materials);
                Logger.logError("MaterialMusicAdapter", "setList() materialLst.size()" + this.materials.size());
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends no notification, so the list view keeps its old rows until the next
     * notifyDataSetChanged, such as the one appendList sends.
     */
    public void clearMaterials() {
        this.materials.clear();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder of a recycled row view, then resets each varying view for this position,
     * because a recycled view keeps the previous item's visibility, images and tags.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Material material = getMaterial(position);
        ViewHolder holder;

        // Listeners are attached once, at inflation; the state icon's listener is replaced again
        // at each bind further down.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_listview_music, parent, false);
            holder.flMaterialItem = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
            holder.llMaterialAdItem = (LinearLayout) convertView.findViewById(R.id.material_ad_item);
            // Clicks on the unlock-by-ad row reach onClick under material_ad_item.
            holder.llMaterialAdItem.setOnClickListener(this);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.btnDownload = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // The download button's clicks reach onClick, which finds its row through the tag set
            // at the end of the bind.
            holder.btnDownload.setOnClickListener(this);
            holder.ivDownloadState = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.ivDownloadState.setOnClickListener(this);
            holder.ivNewMaterial = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressPieView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressPieView.setShowImage(false);
            holder.ivSoundPlayIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
            holder.tvTagGroup = (TextView) convertView.findViewById(R.id.tv_tag_group_material_item);

            holder.flAdItem = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.rlAd = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.ivAdCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.tvAdName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.tvAdPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.btnAdAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            holder.llAdChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (material != null) {
            // Ad type 1 hides the material frame and fills the ad frame; the name and tag texts
            // below are still written into the hidden frame.
            if (material.getAdType() == 1) {
                holder.flMaterialItem.setVisibility(View.GONE);
                showNativeAd(holder.flAdItem, holder.ivAdCover, holder.tvAdName, holder.tvAdPaper, holder.llAdChoices);

            } else {
                // The ad frame must be hidden explicitly here, since a recycled view may have
                // shown an ad before.
                holder.flMaterialItem.setVisibility(View.VISIBLE);
                holder.flAdItem.setVisibility(View.GONE);
            }
            holder.tvName.setText(material.getMaterial_name());

            holder.tvTagGroup.setText(material.getTag_name_merge());
            holder.materialIcon = material.getMaterial_icon();
            // Pro is checked first: a pro item that is also new shows only the pro badge, in the
            // same view.
            if (material.getIs_pro() == 1) {
                holder.ivNewMaterial.setImageResource(R.drawable.bg_store_pro);
                holder.ivNewMaterial.setVisibility(View.VISIBLE);

            } else if (material.getIs_new() == 1) {
                holder.ivNewMaterial.setImageResource(R.drawable.bg_store_newtip);
                holder.ivNewMaterial.setVisibility(View.VISIBLE);

            } else {
                holder.ivNewMaterial.setVisibility(View.GONE);
            }
            // Only the first row can show the unlock-by-ad entry, and only when materialProStatus
            // is 0, ads are not removed, the incentive ad has loaded and neither lock flag is set;
            // every other case hides it.
            if (position == 0) {
                if (VideoEditorApplication.materialProStatus == 0 && !VideoEditorApplication.adsRemoved) {
                    if (MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess()) {
                        if (UserInfoPrefs.isMaterialLockAd(context)
                                || UserInfoPrefs.isMaterialLocked(context)) {
                            holder.llMaterialAdItem.setVisibility(View.GONE);
                        } else {
                            holder.llMaterialAdItem.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.llMaterialAdItem.setVisibility(View.GONE);
                    }

                } else {
                    holder.llMaterialAdItem.setVisibility(View.GONE);
                }
            } else {
                holder.llMaterialAdItem.setVisibility(View.GONE);
            }
            // state mirrors the map value and decides what onClick does; a material with no map
            // entry counts as 0.
            holder.state = 0;
            int i = 0;
            // Map keys are the id as text and values are boxed; the null check comes first so a
            // missing entry is not unboxed.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
                i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
                Logger.logError("MaterialMusicAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);

            } else {
                Logger.logError("MaterialMusicAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);

            }
            // Looks by value: 0 and 4 show the download icon; 1 shows the progress pie, or the
            // pause icon when its task record has state 6; 5 shows the pause icon; 2, 3 and any
            // other value show the finish or add icon chosen by mode.
            switch (i) {
                case 0:
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    holder.ivDownloadState.setImageResource(R.drawable.ic_store_download);
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:

                    // In this branch holder.state stays 0, so the next click takes the first
                    // branch of onClick, which resumes the task record with state 6.
                    if (VideoEditorApplication.getInstance().taskList.get("" + material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + material.getId()).state == 6) {
                        Logger.logError("MaterialMusicAdapter", "taskList state=6");
                        holder.btnDownload.setVisibility(View.VISIBLE);
                        holder.ivDownloadState.setVisibility(View.VISIBLE);
                        holder.progressPieView.setVisibility(View.GONE);
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_pause);
                    } else {
                        holder.btnDownload.setVisibility(View.VISIBLE);
                        holder.ivDownloadState.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressPieView.setVisibility(View.VISIBLE);
                        SiteInfoBean sib = VideoEditorApplication.getInstance().taskList.get("" + material.getId());

                        // Progress uses the bytes on disk when the file exists, or the recorded
                        // download length otherwise; a fileSize of 0 skips the division and shows
                        // 0.
                        if (sib != null && sib.fileSize != 0) {
                            File file = new File(sib.sFilePath + File.separator + sib.sFileName);
                            long fileLength;

                            if (file.exists()) fileLength = file.length();
                            else fileLength = sib.downloadLength;
                            float percentage = (float) fileLength / sib.fileSize;
                            // The floor and the integer division by 10 truncate to a whole
                            // percent: 123456 of 500000 bytes gives 246.912, floored to 246, then
                            // 24.
                            int progress = (int) Math.floor(percentage * 1000) / 10;
                            holder.progressPieView.setProgress(progress);
                        } else {
                            holder.progressPieView.setProgress(0);
                        }
                    }
                    break;
                case 2:
                    holder.state = 2;
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    // Values 2 and 3 look the same; only holder.state differs, and onClick treats
                    // them differently.
                    if (mode == 0) {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 3:
                    holder.state = 3;
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 4:
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    holder.ivDownloadState.setImageResource(R.drawable.ic_store_download);
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.state = 4;
                    break;
                case 5:
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    holder.ivDownloadState.setImageResource(R.drawable.ic_store_pause);
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.state = 5;
                    holder.progressPieView.setVisibility(View.GONE);
                    break;
                default:
                    holder.progressPieView.setVisibility(View.GONE);
                    // Unknown map values are handled like 3, so onClick starts nothing for such a
                    // row.
                    holder.state = 3;
                    holder.btnDownload.setVisibility(View.GONE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_finish);

                    } else {
                        holder.ivDownloadState.setImageResource(R.drawable.ic_store_add);
                    }

                    break;
            }
            holder.item = material;
            holder.position = position;
            // The button's tag is this holder, which onClick reads to learn the clicked row, its
            // item and its state.
            holder.btnDownload.setTag(holder);
            // The other three views get string tags made from the material id, so each view
            // carries its own item.
            holder.ivDownloadState.setTag("play" + material.getId());
            holder.ivNewMaterial.setTag("new_material" + material.getId());
            holder.progressPieView.setTag("process" + material.getId());
            convertView.setTag(holder);
        }
        // Set on every bind, outside the null check, so it replaces the adapter listener attached
        // at inflation. With mode 0 a click does nothing; otherwise the icon is disabled while the
        // listener runs.
        holder.ivDownloadState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 0) {
                    v.setEnabled(false);
                    if (listener != null) {
                        listener.onPlayClick(MaterialMusicAdapter.this, material);
                    }
                    v.setEnabled(true);
                }
            }
        });
        // The play icon starts hidden on each bind and is given to a task from soundPlayers,
        // through updateImage, only when one exists.
        holder.ivSoundPlayIcon.setVisibility(View.GONE);
        final MaterialDownloadTask mdt = soundPlayers.get(material);
        // The tag is the task or null, so a recycled icon never keeps the previous row's task.
        holder.ivSoundPlayIcon.setTag(mdt);
        if (mdt != null) {
            mdt.updateImage(holder.ivSoundPlayIcon);
        }


        return convertView;
    }

    /**
     * Per-row view cache that also carries the bound item, position and click state; one instance
     * stays with a row view through recycling, so item and state describe the latest bind.
     */
    public class ViewHolder {
        public Button btnDownload;
        public TextView tvName;
        public ImageView ivSoundPlayIcon;
        public ImageView ivDownloadState;
        public ImageView ivNewMaterial;
        public ProgressPieView progressPieView;
        public int state = 0;
        public boolean selected = false;
        public TextView tvTagGroup;
        public FrameLayout flMaterialItem;
        public FrameLayout flAdItem;

        public RelativeLayout rlAd;
        public ImageView ivAdCover;
        public TextView tvAdName;
        public TextView tvAdPaper;
        public Button btnAdAction;

        public int position;
        public Material item;
        public String materialIcon;

        public LinearLayout llMaterialAdItem;
        public LinearLayout llAdChoices;
    }


    /**
     * Handles the download button and the unlock-by-ad row; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // Stored in the field. The clicked row's holder and item are also passed to the
                // handler in the message that starts the download.
                holder = ((ViewHolder) v.getTag());
                final ViewHolder clickedHolder = holder;
                final Material clickedItem = holder.item;
                // Pro gate: applies only when neither lock flag is set, the item is pro, the app
                // is not pro and the row state is 0 or 4. If MaterialUnlockUtil cannot unlock the
                // item, a purchase dialog opens and the click ends there.
                if (!UserInfoPrefs.isMaterialLocked(context) && !UserInfoPrefs.isMaterialLockAd(context) && holder.item.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion() && (holder.state == 0 || holder.state == 4)) {

                    if (!MaterialUnlockUtil.unlockMaterial(context, holder.item.getMaterial_name())) {
                        MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        dialog = DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, holder.item.getMaterial_type());
                        dialog.show();
                        return;
                    }
                }
                // Only sends an analytics event; the download continues below.
                if ((UserInfoPrefs.isMaterialLocked(context)) && holder.item.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }
                // The badge view also shows the pro mark, so a pro item's badge is hidden and
                // recorded here as well.
                if (holder.ivNewMaterial.getVisibility() == View.VISIBLE) {

                    holder.ivNewMaterial.setVisibility(View.GONE);// 下载新素材
                    // 后老提示就没有了
                    newMaterialRecorder.saveMaterial(holder.item);
                    holder.item.setIs_new(0);
                }
                // Creates the shared task table if it does not exist yet, so the lookups below can
                // run.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<>();
                }
                if (VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId()) != null) {
                    Logger.logError("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId()).state);
                }
                // A task record in state 6 is resumed before the holder state is looked at, unless
                // the row is in state 3; the map is set to 1 first, keyed by the record's
                // materialID.
                if (VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId()).state == 6 && holder.state != 3) {// 继续下载
                    Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.item.getId());
                    Logger.logError("MaterialMusicAdapter", "holder1.state" + holder.state);
                    Logger.logError("MaterialMusicAdapter", "state == 6");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        SiteInfoBean sibInfo = VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId());
                        // 如果任务在记录的list中存在，拿到记录
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(sibInfo.materialID, 1);

                        // 继续下载
                        MaterialDownloader.resumeDownloadTask(sibInfo, context);
                        holder.state = 1;
                        holder.ivDownloadState.setVisibility(View.GONE);
                        holder.progressPieView.setVisibility(View.VISIBLE);
                        holder.progressPieView.setProgress(sibInfo.getProgressText());
                    } else {
                        EdToastUtil
                                .showToast(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 0) {// 以前未下载过，开始下载
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", 0);
                                    data.putInt("state", 0);
                                    // Holder and item are captured at click time, so the handler
                                    // can check that the row still shows this item.
                                    message.obj = new Object[]{clickedHolder, clickedItem};
                                    message.setData(data);

                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }).start();

                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (holder.state == 4) {// 更新
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.item.getId());
                        // The old version code comes from the stored site record, or is 0 when
                        // there is none, and becomes the verCode query parameter.
                        SiteInfoBean sib = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(holder.item.getId());
                        final int oldVerCode = sib != null ? sib.materialVerCode : 0;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", oldVerCode);
                                    data.putInt("state", 4);
                                    message.obj = new Object[]{clickedHolder, clickedItem};
                                    message.setData(data);

                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }).start();

                    } else {
                        EdToastUtil.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }

                } else if (holder.state == 1) {// 下载
                    Logger.logError("MaterialMusicAdapter", "设置holder1.state = 5");
                    Logger.logError("MaterialMusicAdapter", "holder1.item.getId()" + holder.item.getId());
                    holder.state = 5;
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.ivDownloadState.setVisibility(View.VISIBLE);
                    holder.ivDownloadState.setImageResource(R.drawable.ic_store_pause);

                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId());

                    Logger.logError("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        Logger.logError("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        Logger.logError("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);

                    }
                    VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.item.getId(), 5);


                } else if (holder.state == 5) {// 暂停
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.item.getId()) != null) {
                            holder.state = 1;
                            SiteInfoBean sibInfo = VideoEditorApplication.getInstance().taskList.get("" + holder.item.getId());
                            holder.ivDownloadState.setVisibility(View.GONE);
                            holder.progressPieView.setVisibility(View.VISIBLE);
                            holder.progressPieView.setProgress(sibInfo.getProgressText());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.item.getId(), 1);
                            MaterialDownloader.resumeDownloadTask(sibInfo, context);

                        }
                    } else {
                        EdToastUtil.showToast(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }

                } else if (holder.state == 2) {// 已经下载过了
                    holder.state = 2;
                    MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
                } else if (holder.state == 3) {

                }
                break;
            // Sets the ad mode flags that MaterialNativeAdActivity reads, then opens it.
            case R.id.material_ad_item:
                VideoEditorApplication.adMode = "download_pro_material";
                VideoEditorApplication.incentiveFromMaterialDialog = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that built the adapter, and
     * downloadMaterial runs there too; only what 1 is handled.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    // The message carries the old version code, the state at click time, and the
                    // clicked row's holder and item. On success that row switches to the
                    // downloading look with zero progress, if it still shows the same item.
                    int oldMaterialVerCode = msg.getData().getInt("oldVerCode", 0);
                    int clickedState = msg.getData().getInt("state", 0);
                    Object[] clicked = (Object[]) msg.obj;
                    ViewHolder clickedHolder = (ViewHolder) clicked[0];
                    Material clickedItem = (Material) clicked[1];

                    // When the download is queued but the item has moved to another row meanwhile,
                    // no row changes here; the next bind takes its look from the map.
                    if (downloadMaterial(clickedItem, clickedItem.getMaterial_name(), clickedState, oldMaterialVerCode)) {
                        if (fromPushMessage) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // Compares references, not ids, so a recycled holder now bound to another
                        // item does not get this item's progress.
                        if (clickedHolder.item == clickedItem) {
                            clickedHolder.state = 1;
                            clickedHolder.ivDownloadState.setVisibility(View.GONE);
                            clickedHolder.progressPieView.setVisibility(View.VISIBLE);
                            clickedHolder.progressPieView.setProgress(0);
                        }
                    }
                    break;
                }

            }
        }
    };

    /**
     * Returns true only when MaterialDownloader.addDownloadTask accepts the task, which it signals
     * with "0" as the second result.
     */
    private boolean downloadMaterial(Material material, String material_name,
                                     int state, int oldMaterialVerCode) {


        // Example: id 42, old version 0 and new version 3 give url followed by
        // osType=1&materialId=42&verCode=0&newVerCode=3.
        String downLoadUrl = url + "osType=" + 1 + "&materialId="
                + material.getId() + "&verCode="
                + oldMaterialVerCode + "&newVerCode="
                + material.getVer_code();
        String sFilePath = FileManager.getMusicDownloadDir();
        String materialID = material.getId() + "";
        String materialName = material.getMaterial_name();
        int materialIcon = 0;
        String materialIconUrl = material.getMaterial_icon();
        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double price = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialDetail = material.getMaterial_detail();
        String logTime = material.getPub_time();
        int isNew = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        Gson gson = new Gson();
        // The item list is sent as JSON text; only a blank result stops the download, with a
        // toast.
        String itemList = gson.toJson(material.getItemlist());
        Logger.logInfo("MaterialMusicAdapter", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // The last argument is "supdate" when state is 4 and empty otherwise. The state passed
            // in is the holder state at the time of the click.
            SiteInfoBean bean = new SiteInfoBean(0, "",
            		downLoadUrl, sFilePath, materialID, materialIcon, materialName, materialIconUrl,
                    material.getId() + "", material.music_id, materialType, oldMaterialVerCode, materialVerCode, price, materialPaper, materialDetail, logTime, isNew, material_pic, material_sort, itemList, fileSize, state, fromPage, fromSource, 1, null, null, null, state == 4 ? "supdate" : "");

            String[] sRes = MaterialDownloader.addDownloadTask(bean, context);

            if (sRes[1] != null && sRes[1].equals("0")) {
                return true;
            }
        } else {
            EdToastUtil.showToast(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }


    /**
     * Acts only when the lock-by-ad flag is set: it closes any open purchase dialog, shows a toast
     * and rebinds all rows so badges and the unlock row reflect the new state.
     */
    public void onProRemoved() {

        if (UserInfoPrefs.isMaterialLockAd(context)) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the ad container visible first. When FaceBookNativeAdForMaterialList has loaded,
     * nothing else changes, so its views keep what they showed; otherwise BatMobiAdMaterialList
     * supplies the ad, or the container is hidden.
     */
    public void showNativeAd(View convertView, ImageView image, TextView name, TextView paper, LinearLayout adChoice) {
        convertView.setVisibility(View.VISIBLE);
        if (!FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
            if (BaiduAdMaterialList.getInstance().isLoaded()) {
            }
            if (BatMobiAdMaterialList.getInstance().isLoaded()) {
                // Fetched only once; every later ad row shows and registers this same ad.
                if (nativeAd == null) {
                    nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
                }
                if (nativeAd != null) {
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW",
                            "广告显示位置为：" + "music");

                    DisplayImageOptions choiceForImages = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .cacheOnDisk(true).considerExifParams(true).build();
                    VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(),
                            image, choiceForImages);
                    // The title comes from AdUtil, which is given the ad's name, a source code and
                    // the list's id.
                    name.setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM", "" + BatMobiAdMaterialList.getInstance().mBatMobiID));
                    paper.setText(nativeAd.getDescription());

                    // Now I have to register the ad with the adView which I use.
                    BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(convertView,
                            nativeAd);
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
    }

}
