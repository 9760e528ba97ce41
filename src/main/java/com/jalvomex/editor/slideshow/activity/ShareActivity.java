package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.bean.AdAppInfo;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.service.FxBgExportService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ProgressWheel;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxRenderer;
import hl.productor.view.MyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace
{
    public static boolean adLoaded = false;
    public static boolean exportFinished = false;
    public static ShareActivity instance = null;
    private Context context;
    private ImageLoader shareManager;
    private MediaDatabase mediaDatabase;
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private PackageManager packageManager;
    private int shareChannel = 0;
    private String exportName = "";
    private float exportVideoTotalTime = 0;
    private int exportOrdinal = 0;
    private int editMode = -1;
    private String editorType = "";
    private String trimEditorType = "";
    private String lastEditorType = "";
    private LinearLayout bottomLayout;
    private RelativeLayout playImageLayout;
    private RelativeLayout shareVideoLayout;
    private RelativeLayout saveToStudioButton;
    private FrameLayout emailButton;
    private FrameLayout messengerButton;
    private FrameLayout lineButton;
    private FrameLayout moreButton;
    private FrameLayout facebookButton;
    private FrameLayout instagramButton;
    private FrameLayout meipaiButton;
    private FrameLayout moreCnButton;
    private FrameLayout shareItemContainer2;
    private FrameLayout shareItemContainer6;
    private FrameLayout shareItemContainer7;
    private FrameLayout shareItemContainer8;
    private FrameLayout shareItemContainer10;
    private FrameLayout shareItemContainer11;
    private FrameLayout shareItemContainer13;
    private ProgressWheel footerProgress;
    private TextView footerMoreText;
    private LinearLayout overseasSharePanelTop;
    private LinearLayout overseasSharePanelBottom;
    private LinearLayout domesticSharePanelTop;
    private LinearLayout domesticSharePanelBottom;
    private ScrollView scrollView;
    private ScrollView leftScrollView;
    private RelativeLayout adLayout;
    private TextView durationText;
    private View contentView;
    private View footerView;

    private RelativeLayout bannerLayout;
    private String exportFilePath = null;
    private int screenWidth;
    private int screenHeight;
    private DisplayMetrics displayMetrics;
    private long lastClickTime;
    private File videoFile = null;
    String videoPath;
    private LinearLayout shareButtonsLayout;
    private String languageText;
    private int glViewWidth;
    private int glViewHeight;
    private String videoLength;
    Tools exporter;
    private Toolbar toolbar;
    private ImageView firstIcon;
    private ImageView thumbnailView;
    private ImageView secondIcon;
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    private List<AdAppInfo> adAppList = new ArrayList();
    private List<AdAppInfo> shareAppList = new ArrayList();
    private boolean isExporting = false;
    private int exportMode = 0;
    private boolean exportCompleted = false;
    private boolean allow1080p;
    int shareType = 0;
    boolean shareClicked = false;
    private boolean hasWeixinCircle = false;
    private boolean dialogShowing = false;
    private MediaScannerConnection mediaScanner = null;
    public static boolean facebookLoginPending = false;

    String instagramDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsAppUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String lineDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    static Dialog adDialog = null;

    Messenger serviceMessenger = null;

    Dialog exportDialog = null;
    boolean backgroundSelected = false;

    Dialog shareTipDialog = null;
    boolean shareTipShown = false;
    ResolveInfo pendingResolveInfo = null;
    int pendingShareIndex = 0;

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(BusMessage message) {
            Logger.logDebug("myIMsgListener", "ok");
        }
    };

    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_watermark")) {
                UserInfoPrefs.setAdInstalled(context);
                ShareActivity.this.dismissWatermarkDialog();
                if (!UserInfoPrefs.isExportQualityUnlocked(context)) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }
        }
    };

    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onFriendShareHint() {
            DialogUtils.showTipDialog(ShareActivity.this.context,
                    ShareActivity.this.getString(com.jalvomex.editor.slideshow.R.string.editor_text_dialog_title),
                    ShareActivity.this.getString(com.jalvomex.editor.slideshow.R.string.share_wei_xin_friend_maseege),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    });
        }
    };

    private UMShareListener weixinCircleShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            MobclickAgent.onEvent(ShareActivity.this.context, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
            UserInfoPrefs.setAdInstalled(ShareActivity.this.context);
            ShareActivity.this.dismissWatermarkDialog();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable error) {
            MobclickAgent.onEvent(ShareActivity.this.context, "WEIXIN_CIRCLE_SHARE_FAIL_IN_SHAREACTIVITY");
            EdToastUtil.showToast("\u5206\u4eab\u5931\u8d25", 0);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {}
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ShareActivity.this.serviceMessenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ShareActivity.this.serviceMessenger = null;
        }
    };

    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.logError("ShareActivity", "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);
        this.shareManager = new ImageLoader(this);
        FxRenderer.backgroundExporting = false;
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(com.jalvomex.editor.slideshow.R.layout.listview_footer, null);
        footerMoreText = (TextView) footerView.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.listview_foot_more);
        footerProgress = (ProgressWheel) footerView.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.progress_wheel);
        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        contentView = layoutInflater.inflate(com.jalvomex.editor.slideshow.R.layout.share_activity, null);

        setContentView(contentView);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Intent intent = getIntent();
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);

        shareType = intent.getIntExtra("tag", 1);
        if (shareType == 3) {
            int[] size = getVideoSize();
            glViewWidth = size[1];
            glViewHeight = size[2];
        }
        videoLength = intent.getStringExtra("videoLength");
        exportVideoTotalTime = intent.getFloatExtra("exportVideoTotalTime", 0.0f);
        if (exportVideoTotalTime == 0f) {
            if (mediaDatabase != null)
                exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000f;
        }
        shareChannel = intent.getIntExtra("shareChannel", 0);
        allow1080p = intent.getBooleanExtra("isClip1080p", false);
        Tools.resetState();
        context = this;
        instance = this;

        FxBgExportService.exportRunning = false;
        exportFinished = false;

        packageManager = getPackageManager();

        if (VideoEditorApplication.exitFlag != 0) {
            finish();
            return;
        }

        languageText = DeviceInfo.getLanguage(context);
        String pre = getIntent().getStringExtra("exporttype");
        if (pre != null) {
            editMode = Integer.valueOf(pre);
        }
        editorType = getIntent().getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        trimEditorType = getIntent().getStringExtra("editor_type");
        if (trimEditorType == null) {
            trimEditorType = "";
        }

        if(VideoEditorApplication.skipWeixinCircle) {
            hasWeixinCircle = false;
            VideoEditorApplication.skipWeixinCircle = false;
        } else {
            hasWeixinCircle = true;
        }
        initViews();
        initFromIntent();
        MessageBus.getInstance().addListener(10, this.messageListener);
        if (!VideoEditorApplication.languageCode.equals("zh-CN")) {
            MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
        }
        VideoEditorApplication.onSharePageShown();

        // automated test run: save to studio automatically
        if (VideoEditorApplication.isAutoTest) {
            adHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(ShareActivity.this, "AUTOTEST_CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    dispatchShare(1, null);
                }
            }, 200);
        }
    }

    @Override
    public void finish() {
        finishEditorActivities();
        super.finish();
        ShareActivity.instance = null;
    }

    public void finishEditorActivities() {
        if((editMode == 1) && (!TextUtils.isEmpty(trimEditorType)))
        {
            if(trimEditorType.equals("multi_trim"))
            {
                if(TrimMultiSelectClipActivity.instance != null)
                {
                    if(TrimMultiSelectClipActivity.instance.alreadyFinished == false)
                    {
                        TrimMultiSelectClipActivity.instance.finish();
                    }
                    TrimMultiSelectClipActivity.instance = null;
                }
                if(TrimMultiClipPreviewActivity.instance != null)
                {
                    if(TrimMultiClipPreviewActivity.instance.alreadyFinished == false)
                    {
                        TrimMultiClipPreviewActivity.instance.finish();
                    }
                    TrimMultiClipPreviewActivity.instance = null;
                }
            } else if(!trimEditorType.equals("video_reverse")){
                if(TrimActivity.current != null) {
                    if(TrimActivity.current.alreadyFinished == false) {
                        TrimActivity.current.finish();
                    }
                    TrimActivity.current = null;
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(this.adInstallReceiver, intentFilter);

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.logError("ShareActivity", "ShareActivity.onNewIntent() is called~  intent:" + intent);
        super.onNewIntent(intent);

        setIntent(intent);
    }

    @Override
    protected void onRestart()
    {
        Logger.logInfo("ShareActivity", "ShareActivity.onRestart() is called~");
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() is called~");
        super.onResume();
        if (dialogShowing) {
            return;
        }
        MobclickAgent.onResume(this);
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 1");
        MainActivity.handleExportCrash();
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 2");
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 3");
        adLayout.setVisibility(View.GONE);
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4");
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() is_click_to_share:" + isExporting + " MyView.beginOutPut:" + MyView.beginOutPut);
        if ((isExporting == true) && (MyView.beginOutPut == false) && ((exportDialog == null) || (exportDialog.isShowing() == false)) && (!backgroundSelected))
        {
            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-1");
            isExporting = false;

            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", videoPath);
            intent.putExtra("exporttype", editMode);
            intent.putExtra("editorType", editorType);
            intent.putExtra("trimOrCompress", true);
            intent.putExtra("date", mediaDatabase);
            context.startActivity(intent);

            finish();
            AppState.currentExport = null;

            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-2");
        } else {
            if (backgroundSelected) {
                backgroundSelected = false;
            }
            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 5");

            this.dismissWatermarkDialog();

            Logger.logInfo("ShareActivity", "ShareActivity.onResume() end~");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo("ShareActivity", "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            sendMessageToService2(1);
        }
    }

    @Override
    public void onPause()
    {
        Logger.logError("ShareActivity", "ShareActivity.onPause() is called~");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop()
    {
        Logger.logError("ShareActivity", "ShareActivity.onStop() is called~");
        super.onStop();

        sendMessageToService2(0);
    }

    @Override
    protected void onDestroy()
    {
        Logger.logInfo("ShareActivity", "ShareActivity.onDestroy() is called~");
        if (exporter != null) {
            exporter.cancelExport();
            exporter.release();
            exporter.cleanUp();
            if ((exporter.progressDialog != null) && (exporter.progressDialog.isShowing()))
            {
                exporter.progressDialog.dismiss();
            }
        }

        try
        {
            unregisterReceiver(this.adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        MessageBus.getInstance().removeListener(10, this.messageListener);
        FxBgExportService.exportActivity = null;

        // 从分享界面退出时重新加载
        if (!VideoEditorApplication.isVip() && BaiDuNativeAdShareDialog.getInstance().isLoaded()) {
            if (!UserInfoPrefs.isAdInstallValid(context) && (AppPrefs.getWatermarkOpenTheme3d(context) != 1) && !VideoEditorApplication.isAdFree()) {
                MobclickAgent.onEvent(this, "ADS_INCENTIVE_SHARE_INIT_DES_BAIDU");
                BaiDuNativeAdShareDialog.getInstance().initAds(context, null);
            }
        }

    }

    /**
     * 刷新UI的消息handler
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.logInfo("ADS", "ShareActivity enableAds:" + adLoaded);
                    if (adLoaded) {
                        Context context = (Context) msg.obj;
                        if (context != null) {
                            MainActivity.initAdMode(context, 1);
                        }
                        adLoaded = false;
                    }
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.cancel();
                        adDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void handleExportSuccess() {
        MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
        Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");

        MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");

        Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");

        if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
            ThirdPartGalleryHelper.returnToThirdPartApp(this, videoPath, 1, "video export ok");
            finish();
            ThirdPartGalleryHelper.resetThirdPartSession(context);
        } else {
            new MediaScanner(context, new File(videoPath));
            MainActivity.needRefreshStudio = true;
            VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
            showRatingDialog();
        }
    }

    private void showRatingDialog() {
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (AppPrefs.shouldShowExportEvaluateTip(this)) {
            DialogUtils.showRateUsDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setExportEvaluateTips(ShareActivity.this, -1);
                    MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (languageText.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.hasGooglePlay()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.playStoreWebUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                    }

                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setData(Uri.parse(VideoEditorApplication.playStoreWebUrl));
                    }
                    startActivity(intent);
                }
            });
        }
    }

}
