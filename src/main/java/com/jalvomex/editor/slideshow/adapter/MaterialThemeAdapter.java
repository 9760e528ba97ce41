/*
 * Binds a grid of downloadable theme materials to card views and runs each card's download
 * lifecycle from its buttons. getView reads each material's state from the application's shared
 * material state map and task list, both keyed by the material id as a string, and records that
 * state in a ViewHolder tagged onto the card's clickable views. onClick reads that holder back,
 * sends pro materials to a purchase dialog, and otherwise calls startDownload. startDownload
 * pauses or resumes a task directly, or starts a thread whose message reaches the handler, which
 * calls downloadMaterial to register the task. The holder field is shared between these steps, so
 * onClick must assign it before startDownload reads it.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.jalvomex.editor.slideshow.ActivityTracker;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MaterialActivity;
import com.jalvomex.editor.slideshow.activity.MaterialCategoryActivity;
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.activity.ThemeVideoPriviewDialogActivity;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MaterialThemeHistoryDao;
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
 * The adapter is also the click listener for the download button, the download-state icon and the
 * preview button of every card, and onClick tells them apart by view id.
 */
public class MaterialThemeAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "MaterialThemeAdapter";
    /**
     * Receives a material whenever its "new" badge is cleared by a download or preview click, so
     * the cleared badge is persisted.
     */
    private final MaterialThemeHistoryDao materialStore;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only Material objects are added in this class (see setList2), and getView casts every item
     * to Material, so any other type would throw ClassCastException there.
     */
    private ArrayList<Object> materials;
    private DisplayImageOptions imageOptions;
    /**
     * Base URL ending in '?', built once in the constructor; downloadMaterial appends the query
     * parameters to it.
     */
    private String downloadUrl;
    /**
     * Kept so that onProRemoved can dismiss the purchase dialog if it is still showing.
     */
    private Dialog proDialog;
    /**
     * Holder of the most recently clicked card; onClick writes it and startDownload reads it, so
     * startDownload always acts on the last clicked card.
     */
    private ViewHolder holder;
    /**
     * Its only effect in this class is an extra analytics event when a download starts
     * successfully.
     */
    private Boolean fromPush = false;
    private Ad ad = null;
    private SuperHeaderGridview gridView;
    boolean loadingMore = false;
    boolean hasMore = false;
    Dialog dialog = null;

    public MaterialThemeAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView, Boolean fromPush, MaterialThemeHistoryDao materialStore) {
        this.context = context;
        this.gridView = gridView;
        // Falls back from the given inflater to one built from the context, then to one built from
        // the application instance, so a null inflater and a null context still give a usable
        // inflater.
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        materials = new ArrayList<Object>();
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // The zone URL is read once here, so a later change in ConfigServer does not reach an
        // adapter that already exists.
        downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        this.fromPush = fromPush;
        this.materialStore = materialStore;
    }

    /**
     * Appends to the current list and never replaces it; call clear first to replace. A null or
     * empty list is ignored entirely, so no refresh happens even when needFresh is true.
     */
    public void setList2(ArrayList<Material> lst, boolean needFresh) {
        if (lst != null && lst.size() > 0) {
            materials.addAll(lst);
            Logger.logInfo(TAG, "setList() materialLst.size()" + materials.size());
            if (needFresh)
                notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the grid, so the old count stays visible until notifyDataSetChanged runs,
     * for example through setList2 with needFresh true.
     */
    public void clear() {
        materials.clear();
    }

    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    public Object getItem(int position) {
        return materials.get(position);
    }

    /**
     * The id is the position, so ids are not stable when items are added or cleared.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and sizes a card once per new view, then on every call rebinds the recycled holder
     * to the item: ad items go to bindAdViews, and normal items get text, badge, cover image and
     * the download controls chosen from the shared state map.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Material item = (Material) getItem(position);
        ViewHolder holder;
        // Listeners, finds and layout sizes are set only when a view is inflated; recycled views
        // keep them and only the binding below is redone.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.cardView = (CardView)convertView.findViewById(R.id.fl_material_material_item);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adContentLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description_material_item);

            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
            holder.downloadStateIcon.setOnClickListener(this);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setOnClickListener(this);

            // Two columns share the screen width less 30dp of margins; for example, on a 1080px
            // screen at density 3, (1080 - 90) / 2 = 495px per card.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30.0F))
                    / 2;
            int view_height = context.getResources().getInteger(R.integer.material_grid_text_height) * 2;
            // The card is the column width square plus twice the text-height resource in dp; if
            // that resource were 20 at density 3, the height would be 120 + 495 = 615px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, DensityUtil.dpToPx(context, view_height) + width);
            holder.itemLayout.setLayoutParams(layoutParams);

            width = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            // The preview areas are squares inset by the margin resource on both sides; a 10dp
            // margin at density 3 gives 495 - 60 = 435px.
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width - width * 2, layoutParams.width - width * 2);
            holder.previewLayout.setLayoutParams(rlLayoutParams);
            holder.adPreviewLayout.setLayoutParams(rlLayoutParams);

            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item is returned without any binding, so the recycled view keeps what it showed
        // before.
        if (null == item) {
            return convertView;
        }


        // Ad cells hide the material card and hand the ad views to bindAdViews; the visibility of
        // the ad layout is not changed in this branch.
        if (item.getAdType() == 1) {
            holder.cardView.setVisibility(View.GONE);
            bindAdViews(holder.adContentLayout, holder.adCoverImage, holder.adTitleText, holder.adNameText, holder.adChoicesLayout);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            // Hiding the ad layout here stops a view recycled from an ad cell from still showing
            // ad content over the material card.
            holder.adContentLayout.setVisibility(View.GONE);
            String name = item.getMaterial_name();
            holder.nameText.setText(name);
            String description = item.getMaterial_paper();
            holder.descriptionText.setText(description);
            holder.iconUrl = item.getMaterial_icon();
            // The pro badge wins over the new badge when a material has both flags set.
            if (item.getIs_pro() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_pro);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_new() == 1) {
                holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage, imageOptions);
            // Resets the state carried over from the item this recycled holder showed before; the
            // task-state-6 branch below relies on this and leaves it at 0.
            holder.state = 0;
            int i = 0;

            // A material missing from the shared map is treated as state 0, so its card shows the
            // plain download icon.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
                i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
                Logger.logInfo(TAG, "not null " + "  getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i" + i);
            } else {
                Logger.logInfo(TAG, "null " + "  getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() + ";  i0");
                i = 0;
            }
            switch (i) {
                case 0://正常情况，无下载
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon
                            .setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1://下载中
                    // A task in state 6 shows the pause icon but keeps holder.state at 0.
                    // startDownload checks the task's state 6 before it checks holder.state, so a
                    // click on this card resumes the task instead of starting a new one.
                    if (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + item.getId()) != null
                            && VideoEditorApplication.getInstance().getTaskList()
                            .get("" + item.getId()).state == 6) {
                        Logger.logInfo(TAG, "taskList state=6");
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_pause);
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + item.getId());
                        // The fileSize check avoids dividing by zero, and a missing task shows 0.
                        if (siteInfoBean != null && siteInfoBean.fileSize != 0) {
                            File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                            // Uses the on-disk size when the file exists, else the recorded
                            // length, scaled to tenths and then cut to a whole percent; 512 of
                            // 2048 bytes gives floor(250) / 10 = 25, and 333 of 1000 gives 333 /
                            // 10 = 33.
                            int progress = (int) Math.floor((file.exists() ? file.length() : siteInfoBean.downloadLength) / (float) siteInfoBean.fileSize * 1000) / 10;
                            holder.progressView.setProgress(progress);
                        } else {
                            holder.progressView.setProgress(0);
                        }
                    }
                    break;
                case 2:// 已下载未安装
                    Logger.logInfo(TAG, "case1   View.GONE " + "holder.state = 2 " + " itemposition为" + position);
                    holder.state = 2;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon
                            .setImageResource(R.drawable.ic_store_add);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                case 3://安装已安装
                    holder.state = 3;
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon
                            .setImageResource(R.drawable.ic_store_add);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                case 4://资源升级
                    holder.state = 4;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon
                            .setImageResource(R.drawable.ic_store_download);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                case 5://pause
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.state = 5;
                    holder.progressView.setVisibility(View.GONE);
                    break;
                default:
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 3;
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon
                            .setImageResource(R.drawable.ic_store_add);
                    break;
            }

            // The holder is tagged onto the cover, preview and download views so onClick can
            // recover the card from the view that was clicked.
            holder.material = item;
            holder.position = position;
            holder.coverImage.setTag(holder);
            holder.previewButton.setTag(holder);
            holder.downloadButton.setTag(holder);
            // The four-letter "play" prefix is removed again in onClick to recover the material id
            // from this tag.
            holder.downloadStateIcon.setTag("play" + item.getId());
            holder.newIcon.setTag("new_material" + item.getId());
            holder.progressView.setTag("process" + item.getId());
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Sends each click by view id: the download button goes through a pro check to startDownload,
     * the preview button opens the preview screen, the state icon applies the theme, and the ad
     * item opens the ad screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item: {
                // Must be set before startDownload runs, because startDownload reads this field
                // and not the view.
                holder = (ViewHolder) v.getTag();

                // A pro material on a fresh download (state 0) or an update (state 4) opens the
                // purchase dialog instead of downloading, unless the ad-install reward is valid,
                // the app is pro, or MaterialUnlockUtil unlocks it; that call runs last, only
                // after every other check has passed.
                if (!UserInfoPrefs.isAdInstallValid(context)
                        && !VideoEditorApplication.isProVersion()
                        && holder.material.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion()
                        && (holder.state == 0 || holder.state == 4)
                        && !MaterialUnlockUtil.unlockMaterial(context, holder.material.getMaterial_name()))//Pro素材商店点击购买Pro
                {
                    MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                    proDialog = DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, holder.material.getMaterial_type());
                    proDialog.show();
                } else {
                    // Only records an analytics event for a pro download allowed by the ad-install
                    // reward; the download goes ahead either way.
                    if (UserInfoPrefs.isAdInstallValid(context) && holder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                        MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }


                    // The badge is cleared on screen, persisted and marked 0 on the item, so a
                    // later rebind of this item does not show it again.
                    if (holder.newIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                        holder.newIcon.setVisibility(View.GONE);
                        materialStore.saveMaterial(holder.material);
                        holder.material.setIs_new(0);
                    }

                    startDownload();
                }
                break;
            }

            case R.id.btn_preview_material_item: {
                // The preview also clears the new badge, the same way the download click does.
                holder = (ViewHolder) v.getTag();
                Material material = holder.material;
                if (null != material) {
                    if (holder.newIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                        holder.newIcon.setVisibility(View.GONE);
                        materialStore.saveMaterial(holder.material);
                        holder.material.setIs_new(0);
                    }

                    // The context must be an Activity, or the cast below throws; the result of
                    // request code 8 goes to that Activity's onActivityResult.
                    Intent manageIntent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    manageIntent.putExtra("material", material);
                    ((Activity) context).startActivityForResult(manageIntent, 8);
                }
                break;
            }

            case R.id.iv_download_state_material_item: {
                // The tag was set in getView as "play" plus the id, so for example
                // "play57".substring(4) gives "57" and then 57; an id that is not numeric would
                // throw NumberFormatException.
                int apply_new_theme_id = Integer.parseInt(((String) v
                        .getTag()).substring(4));
                // From the edit page, the id goes back to the caller with result code 14;
                // otherwise a new editor chooser opens with the id, and this screen and any
                // tracked MaterialActivity are closed.
                if (MaterialCategoryActivity.isFromEditPage) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", apply_new_theme_id);
                    ((Activity) context).setResult(14, intent);
                    ((Activity) context).finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("apply_new_theme_id", apply_new_theme_id);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ActivityTracker.getInstance().finishActivity(MaterialActivity.class);
                }
                break;
            }
            // 进入素材中心ad详情页面
            case R.id.material_ad_item:
                // These static flags are set before MaterialNativeAdActivity starts, so that
                // activity sees them.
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
     * Acts on the holder field set by onClick. A pending app update blocks every download;
     * otherwise the branches are tried in order: resume a task in state 6, start a new download
     * (state 0), start an update (state 4), pause (state 1), resume (state 5), and do nothing for
     * states 2 and 3.
     */
    private void startDownload() {
        // When the material needs a newer app version, only the update dialog is shown and no task
        // is touched.
        if (holder.material.getIs_ver_update() == 1) {//如果主程序版本有更新
            UpgradeDialogs.showUpdateDialog(context);
        } else {
            if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null) {
                Logger.logInfo(TAG, "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()).state);
            }

            // This check comes before the holder.state checks, so a card bound at state 0 over a
            // task in state 6 resumes that task; installed cards (state 3) are left out.
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + holder.material.getId()) != null
                    && VideoEditorApplication.getInstance().getTaskList()
                    .get("" + holder.material.getId()).state == 6 && holder.state != 3) {
                Logger.logInfo(TAG,
                        "holder1.item.getId()" + holder.material.getId());
                Logger.logInfo(TAG, "holder1.state" + holder.state);
                Logger.logInfo(TAG, "state == 6");
                if (NetworkUtil.isNetworkAvailable(context)) {
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                            .getTaskList()
                            .get("" + holder.material.getId());
                    // Marking the material as 1 in the shared map makes later getView calls draw
                    // this card with the progress pie.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(
                            siteInfoBean.materialID, 1);
                    MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
                    holder.state = 1;
                    holder.downloadStateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(siteInfoBean.getProgressText());
                } else {
                    EdToastUtil.showToast(
                            R.string.network_connect_error, -1,
                            0);
                }
            } else if (holder.state == 0) {// 正常情况，无下载
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // The field is copied into a final local because a later click may reassign
                    // the field before the message is handled.
                    final ViewHolder clicked = holder;
                    // The thread only posts a message; the default Handler constructor bound the
                    // handler to the Looper of the thread that built this adapter, so
                    // downloadMaterial runs there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                // A fresh download reports an old version code of 0.
                                bundle.putInt("oldVerCode", 0);
                                msg.setData(bundle);
                                msg.obj = clicked;
                                handler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    EdToastUtil.showToast(
                            R.string.network_bad, -1,
                            0);
                }

            } else if (holder.state == 4) {// 资源升级状态
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Logger.logInfo(TAG,
                            "holder1.item.getId()" + holder.material.getId());
                    SiteInfoBean sInfo = VideoEditorApplication.getInstance()
                            .getDatabaseManager().siteInfoDao
                            .getSiteInfoById(holder.material.getId());
                    // The installed version comes from the stored site info record, or 0 when none
                    // exists, and is sent as verCode in the download URL.
                    final int oldVerCode = sInfo != null ? sInfo.materialVerCode : 0;
                    final ViewHolder clicked = holder;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVerCode);
                                msg.setData(bundle);
                                msg.obj = clicked;
                                handler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    EdToastUtil.showToast(
                            R.string.network_bad, -1,
                            0);
                }

            } else if (holder.state == 1) {// 下载中，暂停下载
                // Pausing updates the card right away, then pauses the task and records 5 in the
                // shared map, so a rebound card also shows the pause icon.
                Logger.logInfo(TAG, "设置holder1.state = 5");
                Logger.logInfo(TAG,
                        "holder1.item.getId()" + holder.material.getId());
                holder.state = 5;
                holder.progressView.setVisibility(View.GONE);
                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                holder.downloadStateIcon
                        .setImageResource(R.drawable.ic_store_pause);
                SiteInfoBean siteInfoBean = VideoEditorApplication
                        .getInstance().getTaskList()
                        .get("" + holder.material
                                .getId());
                if (null != siteInfoBean) {
                    Logger.logInfo(TAG,
                            "siteInfoBean.materialID " + siteInfoBean.materialID);
                    Logger.logInfo(TAG,
                            "siteInfoBean.state " + siteInfoBean.state);
                }
                VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(
                        siteInfoBean);
                VideoEditorApplication.getInstance().getMaterialStateMap()
                        .put("" + holder.material.getId(), 5);
            } else if (holder.state == 5) {// 暂停状态

                // Resuming happens only when the task is still in the task list; if it is missing,
                // neither the card nor the map changes.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + holder.material
                                    .getId()) != null) {
                        holder.state = 1;
                        SiteInfoBean siteInfoBean = VideoEditorApplication
                                .getInstance().getTaskList()
                                .get("" + holder.material
                                        .getId());

                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(siteInfoBean.getProgressText());
                        VideoEditorApplication.getInstance()
                                .getMaterialStateMap()
                                .put("" + holder.material.getId(), 1);
                        MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
                    }
                } else {
                    EdToastUtil.showToast(
                            R.string.network_connect_error, -1,
                            0);
                }

            } else if (holder.state == 2) {// 下载已完成
                // Downloaded (2) and installed (3) cards make the download button do nothing;
                // these cards hide that button in getView.
                holder.state = 2;
            } else if (holder.state == 3) {// 安装完成
            }
        }
    }


    /**
     * 下载素材
     */
    private boolean downloadMaterial(Material item, String name, int state, int oldVerCode) {

        // The isMusic flag is "1" when the theme has a music id and no usable music record: the
        // record is missing, or it has an empty music path and is then deleted. It is "0" when the
        // path is set or the music id is not positive.
        String isRequestMusicInfo = "0";
        if (item.music_id > 0) {
            SiteInfoBean si = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(item.music_id);
            if (null != si) {
                if (TextUtils.isEmpty(si.getMusicPath())) {
                    VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(item.music_id);
                    isRequestMusicInfo = "1";

                } else {
                    isRequestMusicInfo = "0";
                }
            } else {
                isRequestMusicInfo = "1";
            }
        }

        // For example, material 42 moving from version 3 to version 4 with music needed appends
        // "osType=1&materialId=42&verCode=3&newVerCode=4&isMusic=1" to downloadUrl.
        String urlAddress = downloadUrl + "osType=1" + "&materialId=" + item.getId()
                + "&verCode=" + oldVerCode + "&newVerCode=" + item.getVer_code() + "&isMusic=" + isRequestMusicInfo;
        String fileSavePath = FileManager.getThemeDir();
        // Type 5 materials are saved to the new-theme directory and every other type to the theme
        // directory.
        int materialType = item.getMaterial_type();
        // Type 5 materials are saved to the new-theme directory, and every other type to the theme
        // directory.
        if (materialType == 5) {
            fileSavePath = FileManager.getThemeNewDir();
        }

        String materialID = item.getId() + "";
        String materialName = item.getMaterial_name();
        String materialIconUrl = item.getMaterial_icon();
        int materialIsFree = item.getId();
        int materType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int file_size = item.getFile_size();
        double price = item.getPrice();
        String materialPaper = item.getMaterial_paper();
        String materialDetail = item.getMaterial_detail();
        String materialPubTime = item.getPub_time();
        int is_new = item.getIs_new();
        String materialPic = item.getMaterial_pic();
        int materialSort = item.getMaterial_sort();
        Gson gs = new Gson();
        // The item list is stored in the download record as Gson JSON, and the record is built
        // only when that JSON is not blank.
        String itemList = gs.toJson(item.getItemlist());
        Logger.logInfo(TAG, "itemList为" + itemList);
        SiteInfoBean siteInfoBean = null;
        if (itemList != null && itemList.trim().length() > 0) {
            String s2 = "";
            // Update downloads (state 4) are tagged "supdate" in the last field of the record;
            // fresh downloads leave it empty.
            if (state == 4) {
                s2 = "supdate";
            }

            siteInfoBean = new SiteInfoBean(0, "", urlAddress, fileSavePath,
                    materialID, 0, materialName, materialIconUrl,
                    materialIsFree + "", item.music_id, materType, oldVerCode, materialVerCode, price, materialPaper, materialDetail, materialPubTime,
                    is_new, materialPic, materialSort, itemList, file_size, state, "", "", 1, null, null, null, s2);

            // Returns true only when the second result entry equals "0"; any other value leaves
            // the card unchanged, because the handler updates the UI only on true.
            String[] result = MaterialDownloader.addDownloadTask(siteInfoBean, context);
            if (null != result[1] && result[1].equals("0")) {
                return true;
            }
        } else {
            EdToastUtil.showToast(
                    R.string.download_fail_try_again, -1, 0);
        }
        return false;
    }


    /**
     * Handles what 1, posted by the threads in startDownload: it starts the download for the
     * holder carried in the message and, on success, switches that card to the downloading look.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 启动正式下载。
                    // The holder comes from the message rather than the field, so it is the card
                    // that was clicked when the thread was started.
                    ViewHolder holder = (ViewHolder) msg.obj;
                    Logger.logInfo(TAG, "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.logInfo(TAG, "holder1.state" + holder.state);
                    // The state passed here is 0 or 4, which selects a plain download or an update
                    // record in downloadMaterial.
                    if (downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPush) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // Progress starts at 0 here; later rebinds of the card read the real value
                        // from the task list.
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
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
     * Runs only when the app now reports the pro version: it dismisses and drops the purchase
     * dialog, shows a toast, and refreshes the grid so every card is rebound.
     */
    public void onProRemoved() {
        if (VideoEditorApplication.isProVersion()) {
            if (proDialog != null) {
                if (proDialog.isShowing())
                    proDialog.dismiss();
                proDialog = null;
            }
            EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }

    /**
     * Called by getView for items whose ad type is 1, with the ad layout, the ad cover,
     * holder.adTitleText as nameTex2 and holder.adNameText as nameTex1.
     */
    public void bindAdViews(View adLayout, ImageView coverImage, TextView nameTex2, TextView nameTex1, LinearLayout chociesLayout) {
    }


    /**
     * Views of one card plus the material, position and download state they were last bound to;
     * getView stores it as the card's tag and onClick and the handler read and update it.
     */
    public class ViewHolder {
        public Button downloadButton;
        public ImageView coverImage;
        public TextView nameText;
        public TextView descriptionText;
        public ImageView downloadStateIcon;
        public ImageView adDownloadIcon;
        public ProgressPieView progressView;
        public Material material;
        public LinearLayout itemLayout;
        public RelativeLayout contentLayout;
        public RelativeLayout adContentLayout;
        public CardView cardView ;
        public FrameLayout previewLayout;
        public FrameLayout adPreviewLayout;
        /**
         * Position of the item this holder was last bound to; recycling rebinds it.
         */
        public int position;
        /**
         * Icon URL of the bound material, passed to the image loader for the cover.
         */
        public String iconUrl;
        public ImageView adCoverImage;
        public ImageView newIcon;
        public TextView adNameText;
        public Button previewButton;

        private TextView adTitleText;
        public LinearLayout adChoicesLayout;

        // download state: 0 none, 1 downloading, 2/3 downloaded, 4 update available, 5 paused
        public int state = 0;
    }

}
