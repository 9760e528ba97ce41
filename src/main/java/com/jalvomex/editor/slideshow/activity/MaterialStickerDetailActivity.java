/*
 * Shows one material passed in the launching Intent (name, icon, price or PRO badge, preview
 * picture) and drives its download through a small state machine kept in downloadState.
 * updateDownloadState seeds that state from the application-wide material state map and task list,
 * onClick moves it between start, pause and resume, and the MaterialDownloadListener callbacks
 * post coded messages to handler so every view change runs in handleMessage. The activity makes
 * itself the application's download listener in onCreate, and onCreate must call initViews before
 * updateDownloadState and loadPicture because both use the views initViews binds. Each listener
 * callback is filtered by material id, so events for other materials leave this page untouched.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.MaterialUnlockUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Display the details of a material including name, price or free, icon and preview.
 * Download materials in this page
 *
 */
public class MaterialStickerDetailActivity extends BaseActivity implements View.OnClickListener,
        MaterialDownloadListener {

    /**
     * Shown while a download runs; wherever the code makes it visible it hides downloadStateView,
     * and the reverse.
     */
    public ProgressPieView progressPie;
    public ImageView downloadStateView;
    private Context context;
    private ImageView picView;
    /**
     * Read from the "material" extra in onCreate and dereferenced there and in nearly every method
     * without a null check, so the launching Intent must supply it.
     */
    private Material material;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions defaultImageOptions;
    /**
     * Base download URL picked in onCreate by material type; startDownload appends "key=value"
     * pairs directly, so both choices end in "?" or "&".
     */
    private String requestUrl;
    /**
     * Purchase dialog shown from onClick for a locked PRO material; dismissProDialog closes and
     * clears it.
     */
    private Dialog proDialog;
    /**
     * From the "category_type" extra, default 0; 0 shows the finish icon for downloaded material,
     * any other value shows the add icon, and 1 also makes a tap on the state icon return the
     * material to the caller.
     */
    private int categoryType;
    private Button downloadButton;
    private Toolbar toolbar;
    private LoadingDialog loadingDialog;
    private int downloadState = 0; // 0 = not downloaded, 1 = downloading, 2/3 = downloaded, 4 = update available, 5 = paused

    /**
     * Registered in onStart for the "ad_install_material" action and unregistered in onDestroy;
     * any other action is ignored.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")) {
                dismissProDialog();
            }
        }
    };
    /**
     * Makes the picture resize in onWindowFocusChanged run only on the first focus change.
     */
    private boolean firstFocus = true;
    /**
     * Counts how many times the picture resize has been rescheduled while the view still has zero
     * height; capped at 20.
     */
    private int retryCount = 0;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there. Codes: 1 starts
     * a download with the "oldVerCode" in the data, 4 marks it finished, 5 carries "process"
     * progress, 6 shows the pause icon after an error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Logger.logError("MaterialStickerDetailActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.logError("MaterialStickerDetailActivity", "state" + downloadState);
                    // downloadState is 0 or 4 here (onClick only sends code 1 from those states);
                    // startDownload copies it into the bean, where 4 tags the task as an update.
                    boolean isStart = startDownload(material, downloadState, msg.getData().getInt("oldVerCode", 0));
                    // The view switches to the progress pie only if the downloader accepted the
                    // task; on refusal the page stays as it was.
                    if (isStart) {
                        downloadState = 1;
                        downloadStateView.setVisibility(View.GONE);
                        progressPie.setVisibility(View.VISIBLE);
                        progressPie.setProgress(0);
                    }
                    break;
                case 4:
                    // A finished download lands in state 3 with the same views as case 3 of
                    // updateDownloadState.
                    downloadState = 3;
                    downloadButton.setVisibility(View.GONE);
                    progressPie.setVisibility(View.GONE);
                    downloadStateView.setVisibility(View.VISIBLE);
                    if (categoryType == 0) {
                        downloadStateView.setImageResource(R.drawable.ic_store_finish_large);
                    } else {
                        downloadStateView.setImageResource(R.drawable.ic_store_add_large);
                    }

                    break;
                case 5:
                    // Once the user has paused, progress messages still queued from before the
                    // pause are dropped so the stored value is not moved.
                    if (downloadState != 5) {
                        int progress = msg.getData().getInt("process");
                        progressPie.setProgress(progress);
                    }
                    break;
                case 6:
                    // downloadState is left unchanged; the next button tap is routed by the task
                    // list entry's state in onClick, whose first branch resumes a task whose state
                    // is 6.
                    progressPie.setVisibility(View.GONE);
                    downloadStateView.setVisibility(View.VISIBLE);
                    downloadStateView.setImageResource(R.drawable.ic_store_pause_large);
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        context = this;
        // Throws ClassCastException if the extra is not a Material; a missing extra yields null
        // and fails later in onCreate.
        material = (Material) getIntent().getSerializableExtra("material");
        categoryType = getIntent().getIntExtra("category_type", 0);
        // No placeholder image (resource 0); defaultImageOptions below uses the default material
        // icon instead.
        imageOptions = ImageLoaderHelper.buildDisplayOptions(0, true, true, true);

        // Material type 5 uses the zone host with the themeClient endpoint; every other type uses
        // the material host with the downMaterialItem action.
        if (material.getMaterial_type() == 5) {
            requestUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        } else {
            requestUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        }
        defaultImageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.materialdetailactivity_defult_icon, true, true, true);
        // 设置当前的activity
        VideoEditorApplication.getInstance().downloadListener = this;

        // Order matters: updateDownloadState and loadPicture use views that initViews looks up.
        initViews();
        updateDownloadState();
        loadPicture();
        // The detail-page event is reported only when the app language is not "zh-CN".
        if (!VideoEditorApplication.appLanguage.equals("zh-CN")) {
            MobclickAgent.onEvent(this.context, "INTO_MATERIAL_DETAIL_PAGE");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        registerReceiver(installReceiver, filter);
    }

    /**
     * Binds the views, fills the toolbar and header, and attaches this activity as click listener
     * for the download button and the state icon.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(material.getMaterial_name());
        setSupportActionBar(toolbar);
        // 设置toolbar的效果---------------------------------------
        //对于该Activity，需要显示返回的「ActionBar」
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //改变「ActionBar」的图标(「Toolbar」返回键的图标)
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        ImageView icon = (ImageView) findViewById(R.id.iv_material_icon_emoji_detail);
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(), icon, imageOptions);
        TextView name = (TextView) findViewById(R.id.tv_material_name_emoji_detail);
        name.setText(material.getMaterial_name());
        TextView price = (TextView) findViewById(R.id.tv_emoji_price_emoji_detail);
        // A price of 0 shows the free label; otherwise two decimals are shown, e.g. 1.5 becomes
        // "$1.50".
        if (material.getPrice() == 0)
            price.setText(getResources().getString(R.string.material_free_price));
        else
            price.setText("$"+ SystemUtility.formatDoublePrice(material.getPrice(),"#0.00"));

        // A PRO material overrides whatever price text was set above and gets its own badge
        // background.
        if (material.getIs_pro() == 1) {
            price.setText("PRO");
            price.setBackgroundResource(R.drawable.shape_sticker_material_pro);
        }

        picView = (ImageView) findViewById(R.id.iv_material_pic);
        // Kept invisible until onWindowFocusChanged has resized it to its laid-out width.
        picView.setVisibility(View.INVISIBLE);
        downloadButton = (Button) findViewById(R.id.btn_download_material_item);
        downloadButton.setOnClickListener(this);
        downloadStateView = (ImageView) findViewById(R.id.iv_download_state_material_item);
        downloadStateView.setOnClickListener(this);
        progressPie = (ProgressPieView) findViewById(R.id.progressPieView_material_item);
        progressPie.setShowImage(false);
    }

    /**
     * A loading dialog is shown when the image load starts and dismissed on completion,
     * cancellation or failure, so it never stays up after the load ends.
     */
    private void loadPicture() {
        VideoEditorApplication.getImageLoader().displayImage(material.getMaterial_pic(), picView, imageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        loadingDialog = LoadingDialog.showLoading(context);
                        // The dialog can be closed with back but not by tapping outside it.
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        dismissLoading();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        dismissLoading();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        dismissLoading();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow behaves exactly like the back key and the event is marked
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The resize is scheduled only once, on the first focus change, whether focus was gained
        // or lost.
        if (firstFocus) {
            firstFocus = false;
            // Resize the preview picture once it has been laid out, retrying up to 20 times
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    // A height of 0 means the view has not been laid out yet, so the run is
                    // retried instead.
                    int picHeight = picView.getHeight();
                    Logger.logInfo("MaterialStickerDetailActivity", "ivMaterialPic picHeight:" + picHeight);
                    if (picHeight > 0) {
                        int picWidth = picView.getWidth();
                        Logger.logInfo("MaterialStickerDetailActivity", "ivMaterialPic picWidth:" + picWidth);
                        // Height is scaled by width / 600 and the width kept, e.g. width 1080 and
                        // height 400 give 400 × 1.8 = 720.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, (int) (picHeight * (picWidth / (600.0f))));
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        // Margins are raw pixels, not dp.
                        layoutParams.setMargins(0, 10, 0, 10);
                        picView.setLayoutParams(layoutParams);
                        picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        picView.setVisibility(View.VISIBLE);
                    } else if (retryCount < 20) {
                        // retryCount is read before it is incremented, so delays grow 50, 100, …
                        // 1000 ms; after 20 retries the run stops and the picture stays invisible.
                        handler.postDelayed(this, 50 * (retryCount + 1));
                        retryCount++;
                    }

                }

            }, 50);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Maps the shared state for this material id to downloadState and the matching views; a
     * missing map entry counts as 0.
     */
    private void updateDownloadState() {
        downloadState = 0;
        int i = 0;
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
            // The map value is an Integer unboxed here, which the null check above guards.
            i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
            Logger.logError("MaterialStickerDetailActivity", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);

        } else {
            Logger.logError("MaterialStickerDetailActivity", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
        }
        // Each case sets which of the button, state icon and progress pie is visible, plus
        // downloadState.
        switch (i) {
            case 0:// null
                downloadButton.setVisibility(View.VISIBLE);
                downloadStateView.setVisibility(View.VISIBLE);
                downloadStateView.setImageResource(R.drawable.ic_store_download_large);
                progressPie.setVisibility(View.GONE);
                downloadState = 0;
                break;
            case 1:
                // A task entry whose state is 6 shows the pause icon but leaves downloadState at 0
                // from the reset above; onClick checks that task state before downloadState, so a
                // tap still resumes it.
                if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6) {
                    Logger.logError("MaterialStickerDetailActivity", "taskList state=6");
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadStateView.setVisibility(View.VISIBLE);
                    progressPie.setVisibility(View.GONE);
                    downloadStateView.setImageResource(R.drawable.ic_store_pause_large);

                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadStateView.setVisibility(View.GONE);
                    downloadState = 1;
                    progressPie.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                    // A fileSize of 0 would divide by zero below, so progress falls back to 0.
                    if (siteInfoBean != null && siteInfoBean.fileSize != 0) {
                        // The on-disk file length is preferred; the recorded downloadLength is
                        // used only when the file does not exist.
                        File file = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                        long fileLength;
                        if (file.exists()) {
                            fileLength = file.length();
                        } else {
                            fileLength = siteInfoBean.downloadLength;
                        }
                        // The ratio is taken in tenths of a percent, floored, then integer-divided
                        // by 10, e.g. 1234 of 5000 bytes gives 246.8, floored to 246, then 24.
                        int process = (int) Math.floor((((float) fileLength / (float) siteInfoBean.fileSize) * 1000)) / 10;
                        progressPie.setProgress(process);
                    } else {
                        progressPie.setProgress(0);
                    }
                }
                break;
            // Downloaded: the button is hidden and the icon depends on categoryType.
            case 2:
                downloadState = 2;
                downloadButton.setVisibility(View.GONE);
                downloadStateView.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateView.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateView.setImageResource(R.drawable.ic_store_add_large);
                }
                progressPie.setVisibility(View.GONE);
                break;
            case 3:
                downloadState = 3;
                downloadStateView.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateView.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateView.setImageResource(R.drawable.ic_store_add_large);
                }
                downloadButton.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                break;
            // Update available: the button shows again, and onClick treats 4 like 0 but passes the
            // state on so the task is tagged "supdate".
            case 4:
                downloadState = 4;
                progressPie.setVisibility(View.GONE);
                downloadStateView.setVisibility(View.VISIBLE);
                downloadStateView.setImageResource(R.drawable.ic_store_download_large);
                downloadButton.setVisibility(View.VISIBLE);
                break;
            // Paused: pause icon with the button still visible so a tap resumes.
            case 5:
                downloadStateView.setVisibility(View.VISIBLE);
                downloadStateView.setImageResource(R.drawable.ic_store_pause_large);
                downloadButton.setVisibility(View.VISIBLE);
                downloadState = 5;
                progressPie.setVisibility(View.GONE);
                break;
            // Any other map value is shown as downloaded, with downloadState 3.
            default:
                progressPie.setVisibility(View.GONE);
                downloadState = 3;
                downloadButton.setVisibility(View.GONE);
                downloadStateView.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateView.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateView.setImageResource(R.drawable.ic_store_add_large);
                }
                break;
        }
    }

    /**
     * Builds the request URL and a SiteInfoBean and queues it with MaterialDownloader; returns
     * true only when the second element of the returned array is "0". Example URL tail:
     * "osType=1&materialId=12&verCode=0&newVerCode=3".
     */
    private boolean startDownload(final Material item, final int state, int oldVerCode) {
        if (item == null) {
            return false;
        } else {
            String url = requestUrl + "osType=1&materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + item.getVer_code();
            String savePath = null;
            // Type 5 materials are saved in the theme directory, all others in the material
            // directory.
            if (item.getMaterial_type() == 5) {
                savePath = FileManager.getThemeNewDir();
            } else {
                savePath = FileManager.getMaterialDir();
            }
            String tempMaterialID = item.getId() + "";
            // The item list travels inside the bean as JSON; a blank result shows a toast and
            // returns false without queueing anything.
            String itemList = new Gson().toJson(item.getItemlist());
            Logger.logError("MaterialStickerDetailActivity", "itemList为" + itemList);
            if (itemList == null || itemList.trim().length() <= 0) {
                EdToastUtil.showToast(R.string.download_fail_try_again, -1, 0);
                return false;
            }
            // The state is stored in the bean, and the last argument is "supdate" only for state
            // 4.
            SiteInfoBean bean = new SiteInfoBean(0, "", url, savePath, tempMaterialID, 0,
                    item.getMaterial_name(), item.getMaterial_icon(), item.getId() + "",
                    item.getMusic_id(), item.getMaterial_type(), oldVerCode,
                    item.getVer_code(), item.getPrice(), item.getMaterial_paper(),
                    item.getMaterial_detail(), item.getPub_time(), item.getIs_new(),
                    item.getMaterial_pic(), item.getMaterial_sort(), itemList,
                    item.getFile_size(), state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");
            String[] queueDateFlag = MaterialDownloader.addDownloadTask(bean, this);
            // The null check comes first, so a null second element counts as a refusal.
            if (queueDateFlag[1] != null && queueDateFlag[1].equals("0")) {
                return true;
            } else {
                return false;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and logged before super.onDestroy still runs.
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the state icon and on the download button; other ids do nothing.
        switch (v.getId()) {
            // In category 1 a tap returns result code 9 with the material id and closes the page;
            // other categories ignore the tap.
            case R.id.iv_download_state_material_item:
                if (categoryType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", material.getId());
                    ((Activity) context).setResult(9, intent);
                    ((Activity) context).finish();
                }
                break;
            case R.id.btn_download_material_item:
                // The purchase dialog appears only for a PRO material when the app is not the pro
                // version, neither lock preference is set, and unlockMaterial returns false;
                // short-circuiting means unlockMaterial is called only after all other checks
                // pass.
                if (!UserInfoPrefs.isMaterialLocked(context) && !UserInfoPrefs.isMaterialLockAd(context) && material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion() && !MaterialUnlockUtil.unlockMaterial(context, material.getMaterial_name())) {
                    proDialog = DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, material.getMaterial_type());
                    proDialog.show();
                } else {
                    // Only reports an analytics event; the download logic below runs the same
                    // either way.
                    if (UserInfoPrefs.isMaterialLocked(this) && material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                        MobclickAgent.onEvent(this, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) {
                        Logger.logError("MaterialStickerDetailActivity", "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state);

                    }

                    // Resuming a task whose state is 6 takes priority over downloadState unless
                    // the material is already downloaded (3), matching case 1 of
                    // updateDownloadState.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null && VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6 && downloadState != 3) {
                        Logger.logError("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                        Logger.logError("MaterialStickerDetailActivity", "state" + downloadState);
                        Logger.logError("MaterialStickerDetailActivity", "state == 6");
                        if (NetworkUtil.isNetworkAvailable(this)) {
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                            // The shared map is set to 1 before resuming, so a reopened page shows
                            // the progress pie rather than the paused icon.
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                            MaterialDownloader.resumeDownloadTask(siteInfoBean, this);
                            downloadState = 1;
                            downloadStateView.setVisibility(View.GONE);
                            progressPie.setVisibility(View.VISIBLE);
                            progressPie.setProgress(siteInfoBean.getProgressText());
                        } else {
                            EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                        }
                    } else if (downloadState == 0 || downloadState == 4) {
                        if (NetworkUtil.isNetworkAvailable(this)) {
                            // The stored site info supplies the installed version code, or 0 if
                            // none is stored; it is sent as verCode next to the new one.
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(material.getId());
                            int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                            try {
                                // The start is posted as code 1 so startDownload and its view
                                // changes run in handleMessage.
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("oldVerCode", oldVerCode);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else {
                                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    } else if (downloadState == 1) {
                        Logger.logError("MaterialStickerDetailActivity", "设置state = 5");
                        Logger.logError("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                        // Pausing updates the views first, then tells the downloader, then stores
                        // 5 in the shared map so updateDownloadState shows the paused case later.
                        downloadState = 5;
                        progressPie.setVisibility(View.GONE);
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setImageResource(R.drawable.ic_store_pause_large);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                        Logger.logError("MaterialStickerDetailActivity", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            Logger.logError("MaterialStickerDetailActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            Logger.logError("MaterialStickerDetailActivity", "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(), 5);
                    } else if (downloadState == 5) {
                        // Resuming from a pause needs a task list entry; without one the tap
                        // changes nothing, and without a network only a toast is shown.
                        if (NetworkUtil.isNetworkAvailable(this)) {
                            if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) {
                                downloadState = 1;
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                                downloadStateView.setVisibility(View.GONE);
                                progressPie.setVisibility(View.VISIBLE);
                                progressPie.setProgress(siteInfoBean.getProgressText());
                                VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(), 1);
                                MaterialDownloader.resumeDownloadTask(siteInfoBean, this);
                            }
                        } else {
                            EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                        }
                    } else if (downloadState == 2) {
                        // A downloaded material (state 2 or 3) ignores the button tap.
                        downloadState = 2;
                    } else if (downloadState == 3) {
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the ad lock preference is set: closes and clears any purchase dialog, then
     * shows a success toast.
     */
    public void dismissProDialog() {
        if (UserInfoPrefs.isMaterialLockAd(context)) {
            if (proDialog != null) {
                if (proDialog.isShowing())
                    proDialog.dismiss();
                proDialog = null;
            }
            EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
        }
    }


    /**
     * Reports progress for the matching material; getProgress is divided by 10 before posting,
     * e.g. 456 becomes 45. Integer.parseInt throws NumberFormatException if materialID is not
     * numeric.
     */
    @Override
    public void onStart2(Object ob) {
        SiteInfoBean bean = (SiteInfoBean) ob;
        if (bean != null && Integer.parseInt(bean.materialID) == material.getId()) {

            int progressBar = bean.getProgress() / 10;
            Message msg = handler.obtainMessage();

            // Message.getData creates an empty Bundle when the message has none, so putInt here is
            // stored with the message.
            msg.getData().putInt("process", progressBar);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError2(Exception e, String downid, Object ob) {
        SiteInfoBean bean = (SiteInfoBean) ob;
        if (bean != null && Integer.parseInt(bean.materialID) == material.getId()) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onFinish(Object ob) {
        SiteInfoBean bean = (SiteInfoBean) ob;
        if (bean != null && Integer.parseInt(bean.materialID) == material.getId()) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Null-safe, since the dialog exists only after a picture load has started.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
