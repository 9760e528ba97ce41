/*
 * Shows a material's preview video in a dialog-styled window and drives a download/apply button
 * for that material. onCreate reads the material and flags from the intent, sizes the window and
 * the video frame, picks the download endpoint by material type, registers itself as the
 * application-wide download listener, and starts the preview. The button's meaning is held in
 * downloadState. refreshButtonState seeds it from the application's material state map and task
 * list; onClick and handler messages then change it. Download callbacks from MaterialDownloader
 * are filtered by material id and turned into handler messages, so the button and progress bar are
 * updated on the thread that created the handler. The rating link sends a score from a background
 * thread.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader.ResultCallback;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ProgressWheel;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UpgradeDialogs;
import com.jalvomex.editor.slideshow.view.TextureVideoView;

import java.io.File;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Implements View.OnClickListener for the action button, which is wired in initViews. Implements
 * MaterialDownloadListener (onStart2, onError2, onFinish) so the download flow reports straight
 * back to this screen.
 */
public class ThemeVideoPriviewDialogActivity extends BaseActivity implements View.OnClickListener ,MaterialDownloadListener{
    private Button actionButton;
    private ProgressBar progressBar;
    private ImageButton closeButton;
    private TextureVideoView videoView;
    private ImageView previewIcon;
    private ProgressWheel progressWheel;
    private Context context;
    /**
     * Read from the intent in onCreate and then dereferenced by nearly every method without a
     * check, so the "material" extra must be present when the activity starts.
     */
    private Material material;
    private String pageName;
    /**
     * Button state code. 0 shows the download label, 1 downloading with the progress bar, 2 and 3
     * the apply label, 4 the update label, and 5 the paused label. A download started from 4
     * carries the "supdate" marker; onClick branches on this value.
     */
    private int downloadState = 0;
    /**
     * Base URL chosen in onCreate from the material type. startDownload appends the query string
     * directly, so each base already ends in "?" or "&".
     */
    private String downloadUrl;
    /**
     * Read from the "is_show_add_icon" extra. For type 10 it decides between the share label with
     * no result (0) and the apply label with result code 10 (non-zero).
     */
    public int showAddIcon=0;
    private TextView nameView;
    private TextView ratingView;
    private View emptyView;
    private MaterialDownloadListener previousDownloadListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);

        // These extras are the screen's only inputs; material is dereferenced a few lines below
        // with no null check.
        pageName = getIntent().getStringExtra("pageName");
        material=(Material) getIntent().getSerializableExtra("material");
        showAddIcon=getIntent().getIntExtra("is_show_add_icon",0);
        emptyView=findViewById(R.id.empty_view);
        // material_pic is used below as the video data source for the preview, not as an image.
        final String picUrl = material.getMaterial_pic();
        // The window attributes are edited in place and take effect only when written back by
        // setAttributes further down. A verticalMargin of 0.15 moves the top-anchored window down
        // by 15% of the screen height.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.verticalMargin = 0.15f;
        final FrameLayout videoFm = (FrameLayout)findViewById(R.id.video_fm);

        //兼容4:3 的手机
        int videoWidth  = VideoEditorApplication.getScreenWidth(ThemeVideoPriviewDialogActivity.this,true)*17/20-DensityUtil.dpToPx(this,30);
        LinearLayout.LayoutParams fmParams = new LinearLayout.LayoutParams(videoWidth,videoWidth*3/4);
        fmParams.gravity = Gravity.CENTER;


        // The 4:3 frame is applied, and the empty view hidden, only when the width times
        // screenHeight is at most 384000. For example, 480 × 800 = 384000 takes the resizing
        // branch; larger products keep the layout's own sizes.
        if (VideoEditorApplication.getScreenWidth(ThemeVideoPriviewDialogActivity.this,true)* VideoEditorApplication.screenHeight > 384000){

        }else{
            videoFm.setLayoutParams(fmParams);
            emptyView.setVisibility(View.GONE);
        }

        context = this;
        // Material type selects the endpoint: types 5 and 10 use zone URLs with separate paths,
        // and every other type uses the generic material URL with the downMaterialItem action.
        if (material.getMaterial_type()==5){
            downloadUrl = ConfigServer.getZoneUrl(false)+"/themeClient/downloadMaterial.htm?";
        }else if (material.getMaterial_type()==10){
            downloadUrl = ConfigServer.getZoneUrl(false)+"/fxClient/downloadMaterial.htm?";
        }else{
            downloadUrl = ConfigServer.getMaterialUrl(false)+"downMaterialItem&";
        }

        getWindow().setAttributes(params);

        // This replaces whatever listener the application held before, which onDestroy restores.
        // Callbacks then arrive for every download, which is why onStart2, onError2 and onFinish
        // filter by material id.
        previousDownloadListener = VideoEditorApplication.getInstance().downloadListener;
        VideoEditorApplication.getInstance().downloadListener = this;
        // initViews has to run before refreshButtonState and the listener setup below, because
        // both use the view fields it assigns.
        initViews();
        refreshButtonState();

        // The player callbacks keep three views in step: previewIcon is visible whenever playback
        // is not running, progressWheel only while loading, and a tap on the video pauses it only
        // while it plays.
        videoView.setListener(new TextureVideoView.VideoPlayerListener() {
            @Override
            public void onPrepared() {
                Logger.logInfo("11111","setOnPreparedListener \u5f00\u59cb\u64ad\u653e");
                // Looping is off so playback reaches onCompletion, which rewinds the video and
                // brings back the play icon.
                videoView.setLooping(false);
                videoView.start();

                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);

                //设置暂停按钮的监听
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.logInfo("11111","videofm \u70b9\u51fb\u6682\u505c");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCompletion() {
                Logger.logInfo("11111","setOnCompletionListener \u64ad\u653e\u5b8c\u6210");
                // Seek, start, then pause leaves the player stopped at position 0, so the next tap
                // on previewIcon plays from the beginning.
                videoView.seekTo(0);
                videoView.start();
                videoView.pause();

                previewIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
            }

            @Override
            public void onError() {
                // The error path mirrors completion: the wheel is hidden, the play icon returns so
                // the user can retry, the pause-on-tap listener is dropped, and a toast reports
                // the failure.
                progressWheel.setVisibility(View.GONE);

                previewIcon.setVisibility(View.VISIBLE);

                videoView.setOnClickListener(null);

                EdToastUtil.showToast(R.string.recomment_video_play_error);
            }
        });

        //设置播放按钮的监听
        previewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The source is set only when none exists, so a repeat tap resumes the existing
                // player instead of loading the URL again.
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(picUrl);
                }

                videoView.start();

                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);

                // If the player is already prepared, the wheel is hidden at once here rather than
                // left for onPrepared.
                if (videoView.isPrepared()) {
                    //已经加载完成
                    progressWheel.setVisibility(View.GONE);
                }

                //设置暂停按钮的监听
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        Logger.logInfo("11111","videofm \u70b9\u51fb\u6682\u505c");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Playback starts as soon as the screen opens. The wheel stays visible until onPrepared or
        // onError hides it.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(picUrl);
        }

        videoView.start();
        previewIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is wrapped in HTML underline markup so it reads as a link.
        ratingView.setText(Html.fromHtml("<u>" + getString(R.string.theme_store_rating_rate_improve) + "</u>"));
        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
    }


    /**
     * Assigns the view fields and sets the title from the material name. The rating link is hidden
     * for type 10, so the rating dialog is reachable only for other types.
     */
    private void initViews() {


        actionButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        actionButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_material_materail_detail);
        closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        previewIcon = (ImageView) findViewById(R.id.videopreicon);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        nameView = (TextView)findViewById(R.id.tv_name);
        nameView.setText(material.getMaterial_name());
        ratingView = (TextView)findViewById(R.id.tv_rating_rate_improve);
        if (material.getMaterial_type()==10){
            ratingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; this call is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Playback is stopped whenever the activity leaves the foreground. The null check covers a
        // pause that happens before initViews has assigned the field.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // The earlier listener is restored only if this activity is still the registered one, so a
        // listener installed by another screen afterwards is not overwritten.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = previousDownloadListener;
        }
        previousDownloadListener = null;
        super.onDestroy();
    }


    /**
     * Rebuilds downloadState and the button from the application's state map, which is keyed by
     * the material id as a string; a missing entry counts as 0.
     */
    private void refreshButtonState() {
        downloadState = 0;
        int i;
        // The value is unboxed into i only after the null check, since unboxing a null Integer
        // would throw.
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
            i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
            Logger.logError("ThemeVideoPriviewDialogActivity", "not null   getMaterial_name"
                    + material.getMaterial_name() + ";   material_id"
                    + material.getId() + ";  i" + i);
        } else {
            i = 0;
            Logger.logError("ThemeVideoPriviewDialogActivity", "null   getMaterial_name" + material.getMaterial_name()
                    + ";   material_id" + material.getId() + ";  i" + i);
        }

        switch (i) {
            case 0:
                downloadState = 0;
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getResources().getString(R.string.material_downlaod_state));
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                // Task state 6 overrides state 1: the button shows the download label with no bar,
                // and downloadState stays 0 from the reset above. A tap then reaches onClick's
                // task-state-6 branch, which resumes the task.
                if ((VideoEditorApplication.getInstance().getTaskList().get("" + material.getId())) != null
                        && (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId())).state == 6) {
                    Logger.logError("ThemeVideoPriviewDialogActivity",
                            "taskList state=6");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(getResources().getString(R.string.material_downlaod_state));
                    actionButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                } else {
                    downloadState = 1;
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.btn_downloading_material);
                    actionButton.setText(getResources().getString(R.string.material_downlaoding_state));
                    progressBar.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfo = (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + material.getId()));
                    // With no task, or with an unknown file size, the bar starts at 0 rather than
                    // dividing by zero.
                    if (siteInfo == null || siteInfo.fileSize == 0) {
                        progressBar.setMax(100);
                        progressBar.setProgress(0);
                    } else {
                        File file = new File(siteInfo.sFilePath
                                + File.separator + siteInfo.sFileName);
                        // Progress prefers the length of the partly written file on disk over the
                        // bean's downloadLength, then truncates to a whole percent. For example,
                        // 5,130 of 20,000 bytes gives p = 0.2565; floor(256.5) = 256, and integer
                        // division by 10 gives 25.
                        float p = (float) (file.exists() ? (file.length()) : siteInfo.downloadLength) / siteInfo.fileSize;
                        int progress = (int) Math.floor(p * 1000.0F) / 10;
                        progressBar.setMax(100);
                        progressBar.setProgress(progress);
                    }
                }
                break;
            // States 2 and 3 look the same, but only 3 makes a tap finish the screen with a
            // result; for 2, onClick only reassigns the state.
            case 2:
                downloadState = 2;
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getResources().getString(
                        R.string.material_apply));
                // For type 10 with showAddIcon 0, the share label replaces the apply label.
                if (material.getMaterial_type()==10 && showAddIcon==0)
                {
                    actionButton.setText(getResources().getString(R.string.share_result));
                }
                actionButton
                        .setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 3:
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getResources().getString(
                        R.string.material_apply));
                if (material.getMaterial_type()==10 && showAddIcon==0)
                {
                    actionButton.setText(getResources().getString(R.string.share_result));
                }
                actionButton
                        .setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 4:
                downloadState = 4;
                actionButton.setVisibility(View.VISIBLE);
                actionButton
                        .setText(getResources().getString(R.string.material_updtae_state));
                actionButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;

            // Paused: no bar is shown, and a tap resumes through onClick's state-5 branch.
            case 5: // 继续下载
                downloadState = 5;
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.btn_download_material);
                actionButton.setText(getResources().getString(
                        R.string.material_pause_state));
                progressBar.setVisibility(View.GONE);
                break;

            // Any other code is shown as state 3, so an unknown value still gives an apply button.
            default:
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getResources().getString(
                        R.string.material_apply));
                if (material.getMaterial_type()==10 && showAddIcon==0)
                {
                    actionButton.setText(getResources().getString(R.string.share_result));
                }
                actionButton
                        .setBackgroundResource(R.drawable.btn_apply_material);
                break;
        }
    }
    /**
     * Queues a download for the material and reports whether MaterialDownloader accepted it,
     * judged only by the second element of its result being "0". state is stored on the bean, and
     * a value of 4 also adds the "supdate" marker.
     */
    private boolean startDownload(Material material, int state, int verCodeOld ) {
        if (material == null) {
            return false;
        }

        // The query string carries both the installed version (verCodeOld, 0 when none is on
        // record) and the server's ver_code, appended to downloadUrl.
        final String strVersionInfo = "lang=" + VideoEditorApplication.language + "&osType=1" + "&materialId="
                + material.getId() + "&verCode=" + verCodeOld + "&newVerCode=" + material.getVer_code() + "&pkgname="
                + VideoEditorApplication.packageName;

        // The target directory follows the same type split as downloadUrl: type 5, type 10, and
        // everything else.
        String storePath;
        if (material.getMaterial_type()==5)
        {
            storePath = FileManager.getThemeNewDir();
        }else if(material.getMaterial_type()==10){
            storePath = FileManager.getFxSoundDir();
        }else {
            storePath = FileManager.getMaterialDir();
        }
        // The item list is serialised to JSON and stored on the bean. A null or blank result
        // aborts with a toast and returns false; the handler only moves to state 1 on true, so
        // downloadState is left unchanged.
        String jsonString = new Gson().toJson(material.getItemlist());
        Logger.logError("ThemeVideoPriviewDialogActivity", "itemList\u4e3a" +jsonString);
        if(jsonString==null || jsonString.trim().length()<=0)
        {
            EdToastUtil.showToast(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The material id is passed twice as a string, along with the material's own file size and
        // metadata. The last argument is "supdate" when state is 4 and empty otherwise.
        SiteInfoBean bean = new SiteInfoBean(0, "", downloadUrl + strVersionInfo, storePath, "" + material.getId(), 0, material.getMaterial_name(), material.getMaterial_icon(), "" + material.getId(), material.getMusic_id(), material.getMaterial_type(), verCodeOld, material.getVer_code(), material.getPrice(), material.getMaterial_paper(), material.getMaterial_detail(), material.getPub_time(), material.getIs_new(), material.getMaterial_pic(), material.getMaterial_sort(),jsonString, material.getFile_size(), state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");
        String[] info = MaterialDownloader.addDownloadTask(bean, this);

        // A null info[1], or any value other than "0", counts as failure.
        if(info[1]!=null && info[1].equals("0"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * rl_back closes the screen. The action button runs a chain of checks and then branches on
     * downloadState; the close button has its own listener set in onCreate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.btn_emoji_download_materail_detail:
                // State 3 applies the material. Type 5 returns result code 8 with
                // apply_new_theme_id, and type 10 with a non-zero showAddIcon returns 10 with
                // apply_new_material_id. Any other case finishes with no result set.
                if(downloadState==3){
                    Intent intent=new Intent();
                    if(material.getMaterial_type()==5){
                        intent.putExtra("apply_new_theme_id",material.getId());
                        setResult(8,intent);
                    }
                    if (material.getMaterial_type()==10 && showAddIcon !=0)
                    {
                        intent.putExtra("apply_new_material_id",material.getId());
                        setResult(10, intent);
                    }
                    finish();
                }else{
                    // The purchase gate applies only when neither lock flag is set: a pro material
                    // on a non-pro app then opens the purchase dialog and stops. When the locked
                    // flag is set, the same material only records an analytics event below and the
                    // download goes ahead.
                    if(!UserInfoPrefs.isMaterialLocked(context)&&!UserInfoPrefs.isMaterialLockAd(context)){
                        if(material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()){
                            DialogUtils.showProPurchaseDialog(context, VideoEditorApplication.proDialogType, material.getMaterial_type()).show();
                            return;
                        }
                    }
                    if(UserInfoPrefs.isMaterialLocked(context)&&material.getIs_pro()==1&&!VideoEditorApplication.isProVersion()){
                        MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }


                    // A material flagged as needing a newer app version opens the update dialog
                    // instead of downloading.
                    if(material.getIs_ver_update()==1){
                        UpgradeDialogs.showUpdateDialog(context);
                        return;
                    }
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) {
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state"
                                        + VideoEditorApplication.getInstance().getTaskList()
                                        .get("" + material.getId()).state);
                    }
                    // A task in state 6 is resumed whatever downloadState is, except 3. It is
                    // tested before the state branches, so it takes priority over them.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null
                            && VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6
                            && downloadState != 3) {
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "material.getId()" + material.getId());
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "state" + downloadState);
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "state == 6");
                        if (NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                            SiteInfoBean siteinfo = (VideoEditorApplication.getInstance().getTaskList()
                                    .get("" + material.getId()));
                            // The state map is set to 1 before resuming so refreshButtonState sees
                            // the item as downloading. The bar value is getProgress() divided by
                            // 10, the same scaling onStart2 applies.
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(siteinfo.materialID,1);
                            MaterialDownloader.resumeDownloadTask(siteinfo,this);
                            downloadState= 1;
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setMax(100);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.btn_downloading_material);
                            actionButton.setText(getResources().getString(R.string.material_downlaoding_state));
                            progressBar.setProgress(siteinfo.getProgress() / 10);
                        } else {
                            EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                        }
                    }
                    else if (downloadState == 0
                            || downloadState == 4) {
                        if (!NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            return;
                        }
                        int oldVercode = 0;
                        // The installed version code comes from the database record, not from the
                        // task list; it stays 0 when there is no record.
                        SiteInfoBean siteinfo = VideoEditorApplication.getInstance()
                                .getDatabaseManager().siteInfoDao.getSiteInfoById(material.getId());
                        if (siteinfo != null) {
                            oldVercode = siteinfo == null ? 0
                                    : siteinfo.materialVerCode;
                        }

                        try {

                            // The network is checked a second time after the database lookup; a
                            // failure shows the same toast as the first check and leaves the state
                            // unchanged.
                            if(NetworkUtil.isNetworkAvailable(context))
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVercode);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                            else
                            {
                                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (downloadState == 1) {
                        // 暂停
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "\u8bbe\u7f6estate = 5");
                        Logger.logError("ThemeVideoPriviewDialogActivity",
                                "material.getId()" + material.getId());
                        // Pausing sets the button and the shared state map to 5 before asking the
                        // downloader to pause. Progress messages that arrive later are then
                        // dropped by the state-5 check in handleMessage.
                        downloadState = 5;
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.btn_download_material);
                        actionButton.setText(getResources().getString(R.string.material_pause_state));
                        progressBar.setVisibility(View.GONE);

                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(),5);

                        SiteInfoBean siteInfoBean = null;
                        siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                        Logger.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null)
                        {
                            Logger.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            Logger.logError("ThemeVideoPriviewDialogActivity", "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getMaterialDownloader().pauseDownload(siteInfoBean);
                    }
                    else if (downloadState == 5) {
                        // Resuming needs both network and an existing task; with network but no
                        // task, the tap has no visible effect.
                        if (NetworkUtil.isNetworkAvailable(ThemeVideoPriviewDialogActivity.this)) {
                            if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) {
                                downloadState = 1;
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setBackgroundResource(R.drawable.btn_downloading_material);
                                actionButton.setText(getResources().getString(R.string.material_downlaoding_state));
                                SiteInfoBean s = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setMax(100);
                                progressBar.setProgress(s.getProgress() / 10);

                                // Mirrors the task-state-6 branch: the state map goes to 1, then
                                // resumeDownloadTask is called with this activity as the listener.
                                VideoEditorApplication.getInstance().getMaterialStateMap().put("" + material.getId(),1);
                                MaterialDownloader.resumeDownloadTask(VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()),this);
                            }
                        } else {
                            EdToastUtil.showToast(R.string.network_connect_error, -1, 0);
                        }
                    }
                    else if (downloadState == 2) {
                        downloadState = 2;
                    }
                    else if (downloadState == 3) {
                    }
                }
                break;
        }
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. Every button and bar change requested by download callbacks runs there.
     * Message codes: 1 starts a download, 4 means finished, 5 carries progress, 6 means error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Finishing moves to state 3, with the same share-or-apply label rule as
                // refreshButtonState.
                case 4:
                    progressBar.setVisibility(View.GONE);
                    downloadState = 3;
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(getResources().getString(R.string.material_apply));
                    if (material.getMaterial_type()==10 && showAddIcon==0)
                    {
                        actionButton.setText(getResources().getString(R.string.share_result));
                    }
                    actionButton.setBackgroundResource(R.drawable.btn_apply_material);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    // downloadState is still 0 or 4 at this point and is passed to startDownload,
                    // so an update request carries state 4 into the bean.
                    int oldVerCode =  msg.getData().getInt("oldVerCode", 0);
                    Logger.logError("ThemeVideoPriviewDialogActivity", "msg.getData().getIntoldVerCode" + oldVerCode);
                    Logger.logError("ThemeVideoPriviewDialogActivity", "state" + downloadState);
                    if (startDownload(material, downloadState, oldVerCode)){
                        downloadState = 1;
                        progressBar.setMax(100);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        actionButton.setText(getResources().getString(R.string.material_downlaoding_state));
                        // On success the button switches to downloading with an empty bar; on
                        // failure nothing changes here.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                    break;
                case 5:
                    // Progress that arrives after the user paused is ignored, so the hidden bar
                    // stays hidden. Values above 100 are clamped to 100.
                    if (downloadState == 5) {
                        break;
                    }
                    int m = msg.getData().getInt("process");
                    if (m > 100) {
                        m = 100;
                    }
                    int progress = m;
                    progressBar.setMax(100);
                    progressBar.setProgress(progress);
                    break;
                // An error shows the paused-style button but leaves downloadState unchanged, so
                // the next tap follows whichever branch the old state selects.
                case 6:
                    actionButton.setText(getResources().getString(R.string.material_pause_state));
                    actionButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Handled as a progress report. A null bean, or a bean for another material, is ignored;
     * materialID is parsed as an integer for the comparison.
     */
    @Override
    public void onStart2(Object object) {
        SiteInfoBean s = (SiteInfoBean) object;
        if (s == null || Integer.parseInt(s.materialID) != material.getId()) {

        } else {
            int progress = s.getProgress() / 10;
            // Progress goes through the handler rather than to the bar directly, so the bar is
            // touched only on the handler's thread.
            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", progress);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    /**
     * Only this material's errors post message 6; the exception and the data string are not used.
     */
    @Override
    public void onError2(Exception ex, String data, Object object) {
        SiteInfoBean s = (SiteInfoBean) object;
        if (s == null || Integer.parseInt(s.materialID) != material.getId()) {

        } else {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Completion for this material posts message 4, which switches the button to apply or share.
     */
    @Override
    public void onFinish(Object object) {
        SiteInfoBean s = (SiteInfoBean) object;
        if (s == null || Integer.parseInt(s.materialID) != material.getId()) {

        } else {
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Only logs the video view's current size when focus changes; it does not affect layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int width = videoView.getWidth();
        int height  = videoView.getHeight();
        Logger.logError("test","========width="+width+"=====height="+height);
    }
    /**
     * Pauses the preview before opening the rating dialog so the video does not play behind it. It
     * also shows the play icon so the user can resume afterwards.
     */
    private void showRatingDialog() {
        if (null == material) {
            return;
        }

        Logger.logInfo("11111","videofm showThemeRatingDialog()\u6682\u505c");
        videoView.pause();
        previewIcon.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        DialogUtils.showSingleOptionConfirmDialog(this, getString(R.string.theme_store_rating_title_rate), null,
                new String[] {
                        getString(R.string.theme_store_rating_choose_very),
                        getString(R.string.theme_store_rating_choose_normal),
                        getString(R.string.theme_store_rating_choose_poor) }, 0, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int rating = 5;
                        // The option's tag holds a view id as text. rb_0, rb_1 and rb_2 map to
                        // ratings 5, 3 and 1, and any other tag sends nothing.
                        switch (Integer.valueOf(v.getTag().toString())) {
                            case R.id.rb_0:
                                rating = 5;
                                reportThemeRating(material.getId(), rating);
                                break;
                            case R.id.rb_1:
                                rating = 3;
                                reportThemeRating(material.getId(), rating);
                                break;
                            case R.id.rb_2:
                                rating = 1;
                                reportThemeRating(material.getId(), rating);
                                break;
                            default:
                                break;
                        }
                    }
                }, false);
    }

    /**
     * Sends the rating from a new thread. The request's callbacks only log and record analytics,
     * so the screen never learns the outcome.
     */
    private void reportThemeRating(final int materialId, final int rating) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // for statistics
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ONCLICK");

                    // Build body
                    String body = null;
                    try {
                        // The body holds the app version name and code, the language, a fresh
                        // request id, the material id and the rating. If building the JSON throws,
                        // the trace is printed and body stays null.
                        JSONObject ctx = new JSONObject();
                        ctx.put("appVersion", VideoEditorApplication.versionName);
                        ctx.put("appVerCode", VideoEditorApplication.versionCode);
                        ctx.put("lang", VideoEditorApplication.language);
                        ctx.put("requestId", UniqueIdUtil.generateUniqueId());
                        ctx.put("materialId", materialId);
                        ctx.put("rating", rating);
                        body = ctx.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Request
                    ServerApi.postZoneRequestAsync("/themeClient/themeRatingReport.htm", body, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            Logger.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + data);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger.logInfo("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + error);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ERROR");
                        }
                    });
                } catch (Exception e) {
                    // The outer catch prints any exception from the analytics call or the request
                    // setup, so it does not escape the thread uncaught.
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
