/*
 * Adapts a list of downloadable materials into a two-column grid whose rows show a cover, a pro or
 * new tag and a download-state icon, and turns clicks into detail screens, a returned selection or
 * download actions. Each row's state is read from the application-wide material state map and task
 * list, both keyed by the material id as a string, and is cached in the row's view holder. A click
 * on a downloadable row posts a Message from a short-lived thread to downloadHandler, which calls
 * downloadMaterial to build a SiteInfoBean and queue it with MaterialDownloader. Pause and resume
 * act on the task list directly and write the new state back to the shared map, so later getView
 * calls show it.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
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
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.activity.MaterialStickerDetailActivity;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.MaterialUnlockUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Each row's view holder is stored both as the convertView tag and as the card's tag, so onClick
 * can recover the holder, and so the material and cached state, from the clicked view alone.
 */
public class MaterialListViewAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Declared as Object but filled only by addMaterials with Material instances; getView casts
     * every entry back to Material.
     */
    private ArrayList<Object> materialList;
    private Context context;
    private LayoutInflater inflater;
    private SuperHeaderGridview gridView;
    /**
     * downloadMaterial reads this prefix when it builds the download URL; the download branch of
     * onClick rewrites it by material type before any download message is posted.
     */
    private String materialUrl;
    private DisplayImageOptions imageOptions;
    /**
     * At 0 the state icon uses the finish image; at 1 a click on that icon returns the material id
     * to the hosting Activity. The value is also passed on to the detail screen.
     */
    private int categoryType;
    /**
     * Only decides whether a successful download start also logs an analytics event.
     */
    private Boolean fromPushMessage = false;

    private Ad nativeAd = null;

    /**
     * The inflater falls back from the given one, to one made from the context, to one made from
     * the application instance, so a null inflater or context still leaves a usable inflater.
     */
    public MaterialListViewAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView, Boolean fromPushMessage, int iCategoryType) {
        this.context = context;
        this.gridView = gridView;
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        this.materialList = new ArrayList<>();
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // Default URL prefix for ordinary materials; it stays in place until the first download
        // click replaces it.
        materialUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        this.fromPushMessage = fromPushMessage;
        this.categoryType = iCategoryType;
    }

    /**
     * Null or empty input is ignored. Items are appended, never replacing earlier ones, and the
     * grid is refreshed only when isNotify is true, so callers adding several batches can notify
     * once at the end.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean isNotify) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materialList.addAll(materialLst);
            Logger.logDebug("MaterialListViewAdapter",
                "setList() materialLst.size()" + this.materialList.size());
            if (isNotify)
                this.notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the grid keeps showing old rows until the caller
     * notifies or adds with isNotify.
     */
    public void clearMaterials() {
        materialList.clear();
    }

    @Override
    public int getCount() {
        return materialList != null ? materialList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return materialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Material material = (Material) getItem(position);
        MaterialViewHolder holder;
        if (convertView == null) {
            holder = new MaterialViewHolder();

            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialLayout = (RelativeLayout) convertView
                .findViewById(R.id.rl_material_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            // One adapter instance is the click listener for every card and state icon; onClick
            // tells them apart by view id.
            holder.materialCard.setOnClickListener(this);

            holder.coverImage = (ImageView) convertView
                .findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView
                .findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView
                .findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView
                .findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView
                .findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadStateImage = (ImageView) convertView
                .findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateImage.setOnClickListener(this);
            holder.downloadAdImage = (ImageView) convertView
                .findViewById(R.id.iv_download_ad_material_item);
            holder.previewButton = (Button) convertView
                .findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setVisibility(View.GONE);
            holder.newTagImage = (ImageView) convertView
                .findViewById(R.id.iv_new_material_item);
            holder.progressPieView = (ProgressPieView) convertView
                .findViewById(R.id.progressPieView_material_item);
            holder.progressPieView.setShowImage(false);
            holder.progressPieView.setVisibility(View.GONE);

            // Half of the screen width minus 30dp. For example, on a 1080px screen with 3px per
            // dp, 30dp is 90px and each column is (1080 - 90) / 2 = 495px.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30.0F)) / 2;

            int iHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
            // The row is square plus a text strip: with width 495px and a text height resource of
            // 40dp at 3px per dp, the height is 120 + 495 = 615px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, (DensityUtil.dpToPx(context, iHeight) + width));
            holder.itemLayout.setLayoutParams(layoutParams);

            // The margin is taken from both sides, so with width 495px and a 5dp margin (15px) the
            // preview frames are 465px square.
            int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width - margin * 2, width - margin * 2);
            holder.previewFrame.setLayoutParams(layoutParams1);
            holder.adPreviewFrame.setLayoutParams(layoutParams1);
            // The cover is 35/47 of the column width with integer division: 495 * 35 / 47 = 17325
            // / 47 = 368px, centred in its frame.
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
            layoutParams2.gravity = Gravity.CENTER;
            holder.coverImage.setLayoutParams(layoutParams2);

            holder.adMaterialNameText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

            convertView.setTag(holder);
        } else {
            holder = (MaterialViewHolder) convertView.getTag();
        }
        // Rows with ad type 1 hide the material card and hand the ad views to bindAdViews; every
        // other row hides the ad layout, so a recycled view never shows both.
        if (material != null) {
            if (material.getAdType() == 1) {
                holder.materialCard.setVisibility(View.GONE);
                bindAdViews(holder.adLayout, holder.adCoverImage, holder.adMaterialNameText, holder.adNameText, holder.adChoicesLayout);
            } else {
                holder.materialCard.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);

                holder.nameText.setText(material.getMaterial_name());
                holder.iconUrl = material.getMaterial_icon();
                // The pro tag wins over the new tag when both flags are 1; with neither flag the
                // tag is hidden, which clears any tag left from a recycled row.
                if (material.getIs_pro() == 1) {
                    holder.newTagImage.setImageResource(R.drawable.bg_store_pro);
                    holder.newTagImage.setVisibility(View.VISIBLE);
                } else if (material.getIs_new() == 1) {
                    holder.newTagImage.setImageResource(R.drawable.bg_store_newtip);
                    holder.newTagImage.setVisibility(View.VISIBLE);
                } else {
                    holder.newTagImage.setVisibility(View.GONE);
                }
                VideoEditorApplication.getInstance().displayImage(holder.iconUrl, holder.coverImage, imageOptions);
                int i = 0;
                holder.state = 0; //状态
                // A material with no entry in the shared state map is treated as value 0, so its
                // holder ends with state 0 and the icon hidden.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null)//材质状态列表
                {
                    i = (Integer) VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
                    Logger.logDebug("MaterialListViewAdapter", "not null   getMaterial_name"
                        + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                } else {

                    Logger.logDebug("MaterialListViewAdapter", "null   getMaterial_name"
                        + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                }
                // Maps the shared state value onto holder.state, which onClick later branches on.
                // Only state 3 and unknown values show the state icon; unknown values also become
                // state 3.
                switch (i) {
                    case 0:
                        Logger.logDebug("MaterialListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    case 1:
                        // When the task list holds a task for this id with state 6, the case
                        // breaks before setting holder.state, which leaves it at the 0 assigned
                        // above rather than 1.
                        if ((VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) &&
                                (((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + material.getId())).state == 6)) {
                            Logger.logDebug("MaterialListViewAdapter", "taskList state=6");
                            holder.downloadStateImage.setVisibility(View.GONE);
                            break;
                        }
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.state = 1;
                        break;
                    case 2:
                        holder.state = 2;
                        holder.downloadStateImage.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.state = 3;
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.state = 4;
                        break;
                    case 5:
                        Logger.logDebug("MaterialListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.state = 5;
                        break;
                    default:
                        Logger.logDebug("MaterialListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                        holder.state = 3;
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        break;
                }
                // The icon image is set for every non-ad row whatever its state; visibility set in
                // the switch decides whether it is seen.
                if (categoryType == 0) {
                    holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
                } else {
                    holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
                }
                // The holder keeps the bound material and position because onClick and
                // downloadHandler read the material and state from the holder, not from the list.
                holder.item = material;
                holder.position = position;
                holder.materialCard.setTag(holder);
                holder.coverImage.setTag(holder);

                // The tag is "play" followed by the id, for example "play42"; onClick strips the
                // first four characters to get the id back.
                holder.downloadStateImage.setTag("play" + material.getId());

                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * clickedHolder is set by onClick before any download message is posted; the message carries
     * it to downloadHandler.
     */
    private MaterialViewHolder clickedHolder;

    /**
     * The context must be an Activity for the state-icon and card branches, since both cast it to
     * start activities or set a result.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Sets two application-wide flags before opening the native ad screen; the flags are set
        // first so they are in place when that screen starts.
        if (i == R.id.material_ad_item) {
            VideoEditorApplication.adMode = "download_pro_material";
            VideoEditorApplication.incentiveFromMaterialDialog = false;
            Intent intent = new Intent(context, MaterialNativeAdActivity.class);
            context.startActivity(intent);

        } else if (i == R.id.iv_download_state_material_item) {
            // With category type 1, for tag "play42" the substring is "42" and the Activity
            // finishes with RESULT_OK and an Integer extra of 42. In other category types this
            // click does nothing.
            if (categoryType == 1) {
                String materialID = ((String) v.getTag()).substring(4);
                Intent intent = new Intent();
                intent.putExtra("apply_new_material_id", Integer.parseInt(materialID));
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }

        } else if (i == R.id.fl_material_material_item) {
            // The card's tag is the holder set in getView, so the detail screen gets the material
            // bound to this row at the time of the click.
            clickedHolder = (MaterialViewHolder) v.getTag();
            Material material = clickedHolder.item;
            Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
            intent.putExtra("material", material);
            intent.putExtra("category_type", categoryType);
            ((Activity) context).startActivityForResult(intent, 9);

            MobclickAgent.onEvent(context, "CLICK_MATERIAL_STICKER_DETAIL");
        } else if (i == -1) {
            // This branch runs only for a clicked view whose id is View.NO_ID (-1). The steps
            // below run in order: pro gating, URL choice, a resume check on the task list, then a
            // branch on the cached holder state.
            clickedHolder = (MaterialViewHolder) v.getTag();
            // The empty first branch lets users with a valid ad-install flag or the pro version
            // skip the pro check. A pro item for anyone else must be unlocked first; if unlocking
            // fails, the purchase dialog is shown and the click ends.
            if (UserInfoPrefs.isAdInstallValid(context) || VideoEditorApplication.isProVersion()) {
            } else if (clickedHolder.item.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                boolean bPro = MaterialUnlockUtil.unlockMaterial(context, clickedHolder.item.getMaterial_name());
                if (!bPro) {
                    DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType,
                            clickedHolder.item.getMaterial_type());
                    return;
                }
            }
            if ((UserInfoPrefs.isAdInstallValid(context))
                    && clickedHolder.item.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
            }

            // Type 5 materials use a different base URL and, in downloadMaterial, a different save
            // directory. The choice is written to the materialUrl field, which is read when the
            // download message is handled.
            if (clickedHolder.item.getMaterial_type() == 5) {
                materialUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
            } else {
                materialUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem";
            }

            if ((VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId()) != null)) {
                Logger.logDebug("MaterialListViewAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId())).state);
            }
            // A task already in the task list with state 6 is resumed instead of starting a new
            // download, unless the holder's state is 3. The network is checked first so the state
            // map is not set to 1 while offline.
            if ((VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId()) != null) &&
                    ((((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId())).state == 6)) &&
                    (clickedHolder.state != 3)) {
                Logger.logDebug("MaterialListViewAdapter", "holder1.item.getId()" + clickedHolder.item.getId());
                Logger.logDebug("MaterialListViewAdapter", "holder1.state" + clickedHolder.state);
                Logger.logDebug("MaterialListViewAdapter", "state == 6");
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                    return;
                }
                SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId());
                // The map key here is the task's own materialID, not a string built from the item
                // id as in the other branches.
                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                MaterialDownloader.resumeDownloadTask(siteInfoBean, context);
                clickedHolder.state = 1;
            } else {

                if (clickedHolder.state == 0) {//未下载
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        return;
                    }
                    // The holder is copied to a final local so the message carries this click's
                    // holder, even if clickedHolder is replaced by another click before the
                    // message is handled.
                    final MaterialViewHolder clicked = clickedHolder;
                    // The thread only builds and sends the message; downloadHandler runs it on the
                    // thread whose Looper it was created with. oldVerCode 0 marks a first
                    // download.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", 0);
                                msg.setData(bundle);
                                msg.obj = clicked;
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    return;
                }

                // State 4 re-downloads with the version code stored in the database as oldVerCode,
                // or 0 when no stored record exists, so the server sees both the old and the new
                // version codes.
                if (clickedHolder.state == 4) {//下载失败或者更新
                    //更新素材
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        return;
                    }
                    Logger.logDebug("MaterialListViewAdapter", "holder1.item.getId()" + clickedHolder.item.getId());
                    int verCode = 0;
                    SiteInfoBean siteInfoBean_exist = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(clickedHolder.item.getId());
                    if (siteInfoBean_exist != null) {
                        verCode = siteInfoBean_exist.materialVerCode;
                    }
                    final int ver_code = verCode;
                    final MaterialViewHolder clicked = clickedHolder;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", ver_code);
                                msg.setData(bundle);
                                msg.obj = clicked;
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                }

                // Pausing sets holder.state to 5 at once and writes 5 to the shared map, so the
                // next getView for this material also binds state 5.
                if (clickedHolder.state == 1) {//等待下载，可以暂停下载
                    Logger.logDebug("MaterialListViewAdapter", "设置holder1.state = 5");
                    Logger.logDebug("MaterialListViewAdapter", "holder1.item.getId()" + clickedHolder.item.getId());

                    clickedHolder.state = 5;

                    SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId());
                    Logger.logDebug("MaterialListViewAdapter", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        Logger.logDebug("MaterialListViewAdapter", "siteInfoBean.materialID "
                            + siteInfoBean.materialID);
                        Logger.logDebug("MaterialListViewAdapter", "siteInfoBean.state "
                            + siteInfoBean.state);
                    }
                    // siteInfoBean may be null here if the task list has no entry for this id; it
                    // is logged and passed on as is.
                    VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);

                    VideoEditorApplication.getInstance().getMaterialStateMap().put("" + clickedHolder.item.getId(), 5);

                    return;
                }

                // Resume needs both a network and an existing task-list entry; without the entry
                // the click only returns, and the state stays 5.
                if (clickedHolder.state == 5) {//暂停，可以开始下载
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                        return;
                    }
                    if ((VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId()) != null)) {
                        clickedHolder.state = 1;
                        SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + clickedHolder.item.getId(), 1);
                        MaterialDownloader.resumeDownloadTask((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.item.getId()), context);
                    }
                    return;
                }
                // Assigns the same value it tested, so a finished material's click changes
                // nothing.
                if (clickedHolder.state == 2) {//已下载完成
                    clickedHolder.state = 2;
                    return;
                }

                // Opens the detail screen with startActivity, unlike the card click, which uses
                // startActivityForResult and also passes the category type.
                if (clickedHolder.state == 3) {
                    Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
                    intent.putExtra("material", clickedHolder.item);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * Created with the no-argument Handler constructor as a field initializer, so it binds to the
     * Looper of the thread that builds the adapter, and handleMessage runs there, not on the
     * posting thread.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The local clickedHolder shadows the field of the same name, so this handler
                    // uses only the holder carried by the message.
                    MaterialViewHolder clickedHolder = (MaterialViewHolder) msg.obj;
                    Bundle bundle = msg.getData();
                    int oldVerCode = bundle.getInt("oldVerCode", 0);

                    Logger.logDebug("MaterialListViewAdapter", "msg.getData().getIntoldVerCode" + oldVerCode);
                    // The holder clicked for this message comes in msg.obj, so a later click on
                    // another row does not change which item is downloaded.
                    Logger.logDebug("MaterialListViewAdapter", "holder1.state" + clickedHolder.state);
                    // The holder's cached state is passed as the h argument; with state 4
                    // downloadMaterial marks the task as an update.
                    if (downloadMaterial(clickedHolder.item, clickedHolder.item.getMaterial_name(), clickedHolder.state, oldVerCode)) {
                        if (fromPushMessage) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // State 1 is set only when the task was queued, so a failed start leaves
                        // the holder's state unchanged and a later click retries from the same
                        // branch.
                        clickedHolder.state = 1;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * str is not read; the name comes from the material again. For id 42, oldVerCode 0 and new
     * version 3 the URL ends in "&osType=1&materialId=42&verCode=0&newVerCode=3" after the current
     * materialUrl prefix.
     */
    private boolean downloadMaterial(Material material, String str, int h, int verCode) {
        String downloadUrl = materialUrl + "&osType=1&materialId=" + material.getId() + "&verCode=" + verCode + "&newVerCode=" + material.getVer_code();

        String savePath = FileManager.getMaterialDir();

        // Type 5 materials are saved in the theme directory; all other types use the material
        // directory.
        int type = material.getMaterial_type();
        if (type == 5) {
            savePath = FileManager.getThemeNewDir();
        }
        String materialID = "" + material.getId();
        String desc = material.getMaterial_name();
        String thumb = material.getMaterial_icon();
        String packageName = "" + material.getId();
        int newVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double price = material.getPrice();
        String content = material.getMaterial_paper();
        String content_cn = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int isNew = material.getIs_new();
        String pic = material.getMaterial_pic();
        int Material_sort = material.getMaterial_sort();
        // The item list is serialized with Gson and stored in the task so it travels with the
        // download record.
        String strItemList = new Gson().toJson(material.getItemlist());
        Logger.logDebug("MaterialListViewAdapter", "itemList为" + strItemList);
        // Blank JSON text skips queuing: a "try again" toast is shown and false is returned.
        if ((strItemList != null && strItemList.trim().length() > 0)) {
            String result = MaterialDownloader.addDownloadTask(new SiteInfoBean(0, "", downloadUrl, savePath, materialID,
                0, desc, thumb, packageName, material.music_id, type, verCode, newVerCode,
                price, content, content_cn, pub_time, isNew, pic, Material_sort, strItemList, fileSize, h, "", "", 1, null, null, null, h == 4 ? "supdate" : ""), context)[1];
            // Only the second element of addDownloadTask's result is checked; exactly "0" counts
            // as success, and null or any other value returns false.
            if ((result != null) && (result.equals("0"))) {
                return true;
            } else {
                return false;
            }
        }
        EdToastUtil.showToast(R.string.download_fail_try_again, -1, 0);
        return false;

    }

    /**
     * Called by getView for ad-type rows with the row's ad layout, cover, name views and choices
     * layout.
     */
    public void bindAdViews(View adView, ImageView mAdIcon, TextView mTitle, TextView mAdCallToAction, LinearLayout mAdChoicesView) {
    }

    /**
     * Holds one row's views and the state the click handling needs. state, item and position are
     * rewritten on each getView bind, so a recycled holder always reflects its current row.
     */
    public class MaterialViewHolder {
        public ImageView coverImage;
        public ImageView adCoverImage;
        public TextView nameText;
        public TextView adNameText;
        public Button downloadButton;
        public ImageView downloadStateImage;
        public ImageView downloadAdImage;
        public Button previewButton;
        public ImageView newTagImage;
        public ProgressPieView progressPieView;
        /**
         * Mirrors the shared state map value chosen in getView and is changed directly by onClick
         * and downloadHandler between binds.
         */
        public int state = 0;
        public int position;
        public Material item;
        public String iconUrl;
        public boolean checked = false;
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public RelativeLayout adLayout;
        public CardView materialCard;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public LinearLayout adChoicesLayout;

        private TextView adMaterialNameText;

    }
}
