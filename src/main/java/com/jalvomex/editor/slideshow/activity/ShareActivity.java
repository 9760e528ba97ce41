/*
 * Shows an exported video or audio file with its path, duration and size, and sends it to other
 * apps, running an export first when no file exists yet. onCreate reads the intent extras,
 * initViews wires the share buttons, and initFromIntent fills in the file info or starts a quick
 * export. With shareType 1 or 4 a button sends ACTION_SEND at once. Otherwise dispatchShare picks
 * a quality, then shareToTarget exports through Tools, or startExport and launchExport hand the
 * project to FullScreenExportActivity or FxBgExportService. A share sets isExporting, which makes
 * onResume move on to ShareResultActivity; many steps read or set static FxConfig and application
 * flags.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.MediaStore.Video;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.BackgroundConfig;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.InterstitialAdUtil;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.FxSoundIds;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.AdAppInfo;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.service.FxBgExportService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.GridDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ProgressWheel;
import com.jalvomex.editor.slideshow.tool.ShareActivityItemCallback;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.tool.ToastItem;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.RandomSeedUtil;
import com.jalvomex.editor.slideshow.view.RobotoBoldTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.VideoPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.draft.DraftBoxEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 分享界面，可以分享到youtube facebook weixin weixinCircle
 * Share screen for an exported file. Depending on the intent's editMode it may also finish an
 * export or start a new one before handing the file to another app.
 * Share screen shown after export; it also reports what the exported project used.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace
{
    /**
     * Static, so it outlives this instance. initFromIntent sets it from
     * InterstitialAdUtil.isLoaded() when the enableads extra is true and clears it otherwise.
     * Message 0 of adHandler reads it, calls MainActivity.initAdMode once with the context in the
     * message, and resets it to false.
     */
    public static boolean adLoaded = false;
    /**
     * Static flag. onCreate clears it, and onBackPressed sets it to true only on the trim path
     * that finishes without opening another screen.
     */
    public static boolean exportFinished = false;
    /**
     * The live instance. onCreate sets it, and finish() and the trim branch of onBackPressed clear
     * it. The two More buttons use it to reach packageManager when building their grid.
     */
    public static ShareActivity instance = null;
    private Context context;
    private ImageLoader shareManager;
    private MediaDatabase mediaDatabase;
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private PackageManager packageManager;
    /**
     * Channel from the shareChannel extra, which onResume forwards to ShareResultActivity. Methods
     * that take a shareChannel parameter shadow this field and use their argument instead.
     */
    private int shareChannel = 0;
    private String exportName = "";
    /**
     * Duration in seconds, used by the free-space estimate in isEnoughSpace3. The extra is used
     * when present. When it is 0, onCreate derives the value from the clip total in milliseconds,
     * and isEnoughSpace3 fills it from the timeline if it is still 0.
     */
    private float exportVideoTotalTime = 0;
    private int exportOrdinal = 0;
    /**
     * Parsed from the string extra exporttype; it stays -1 when the extra is absent. 0, and 1 with
     * trimOnlyAudio, send initFromIntent to quickExport. 1 otherwise marks a trim-style edit that
     * dispatchShare exports through exportTrimBundle or FullScreenExportToolsActivity. 2 to 4 show
     * the output info. -1 makes shareToTarget and quickExport hide the share row.
     */
    private int editMode = -1;
    /**
     * An absent extra becomes an empty string, so the equals calls in reportExportSuccess and the
     * extras passed on to other screens get a non-null value.
     */
    private String editorType = "";
    /**
     * Read from the editor_type extra (empty when absent) and copied into draftPath.
     * finishEditorActivities uses it to decide which trim screens to close.
     */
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
    /**
     * Path of the output file, taken from the path extra or from an export listener. The direct
     * share branches build file Uris or MediaStore rows from it, and showOutputInfo and the
     * thumbnail code read it.
     */
    String videoPath;
    private LinearLayout shareButtonsLayout;
    private String languageText;
    /**
     * Render size sent to the export screens and service, and used by addWatermark and
     * isEnoughSpace3. It defaults to the screen size. When shareType is 3, onCreate replaces it
     * with the size getVideoSize computes.
     */
    private int glViewWidth;
    private int glViewHeight;
    private String videoLength;
    /**
     * Tools exporter created by shareToTarget or quickExport. onDestroy cancels, releases and
     * cleans it up, then dismisses its progress dialog if that is still showing.
     */
    Tools exporter;
    private Toolbar toolbar;
    private ImageView firstIcon;
    private ImageView thumbnailView;
    private ImageView secondIcon;
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    private List<AdAppInfo> adAppList = new ArrayList();
    private List<AdAppInfo> shareAppList = new ArrayList();
    /**
     * Set to true when a share intent is sent or an export starts, except on channel 15. If the
     * user comes back while it is set and nothing is pending, onResume moves on to
     * ShareResultActivity. The 1080p path clears it again for users not on the pro version.
     */
    private boolean isExporting = false;
    /**
     * Export quality: 0 asks through showExportDialog, 1 is fast (compressed), 2 keeps quality, 3
     * is 1080p. dispatchShare loads it from AppPrefs or picks 1 or 2 at random. isEnoughSpace3,
     * launchExport and reportExport read it.
     */
    private int exportMode = 0;
    private boolean exportCompleted = false;
    /**
     * Starts from the isClip1080p extra; getVideoSize overwrites it with the third item of
     * getClipType(). dispatchShare and showExportDialog require it before applying or offering
     * 1080p.
     */
    private boolean allow1080p;
    /**
     * From the tag extra, default 1. Values 1 and 4 mean the output file already exists: share
     * buttons send it directly and the thumbnail comes from the file. Other values route buttons
     * through dispatchShare. Value 3 makes onCreate recompute the GL size. Both export listeners
     * set it to 1 once a file is written.
     */
    int shareType = 0;
    boolean shareClicked = false;
    /**
     * True unless VideoEditorApplication.skipWeixinCircle was set; onCreate consumes that flag by
     * resetting it. showExportDialog uses this value to choose the dialog that carries a WeChat
     * Moments share or an ad.
     */
    private boolean hasWeixinCircle = false;
    /**
     * isEnoughSpace3 sets it just before showing the not-enough-space dialog. While it is true,
     * onResume returns before any analytics or navigation.
     */
    private boolean dialogShowing = false;
    private MediaScannerConnection mediaScanner = null;
    public static boolean facebookLoginPending = false;

    /**
     * Store pages and sites handed to showOpenLinkDialog when findShareTarget finds no handler for
     * the matching package.
     */
    String instagramDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsAppUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String lineDownloadUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    /**
     * Static ad dialog that message 0 of adHandler cancels and clears if it is showing.
     */
    static Dialog adDialog = null;

    /**
     * Background-or-foreground prompt built in startExport. onResume does not move on to
     * ShareResultActivity while it is showing.
     */
    Dialog exportDialog = null;
    /**
     * Set when the user picks the background option in exportDialog, which opens the app settings.
     * The next onResume then skips the move to ShareResultActivity and clears the flag.
     */
    boolean backgroundSelected = false;

    Dialog shareTipDialog = null;
    boolean shareTipShown = false;
    ResolveInfo pendingResolveInfo = null;
    int pendingShareIndex = 0;

    /**
     * Registered on MessageBus channel 10 in onCreate and removed in onDestroy; it only logs each
     * message.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(BusMessage message) {
            Logger.logDebug("myIMsgListener", "ok");
        }
    };

    /**
     * Listens for the ad_install_watermark action. Each broadcast records an ad install, then
     * dismissWatermarkDialog closes the export dialog if the install now counts as valid. When the
     * install still does not count as valid, an analytics event is logged instead.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_watermark")) {
                UserInfoPrefs.recordAdInstall(context);
                ShareActivity.this.dismissWatermarkDialog();
                if (!UserInfoPrefs.isAdInstallValid(context)) {
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EXPORT_QUALITY_DIALOG");
                }
            }
        }
    };

    /**
     * Callback handed to ShareHelper.shareVideo for the Meipai share. onShowTip shows a tip dialog
     * whose click listener is empty.
     */
    private ShareHelper.MeipaiCallback shareCallback = new ShareHelper.MeipaiCallback() {
        @Override
        public void onShowTip() {
            DialogUtils.showTipDialog(ShareActivity.this.context,
                    ShareActivity.this.getString(com.jalvomex.editor.slideshow.R.string.editor_text_dialog_title),
                    ShareActivity.this.getString(com.jalvomex.editor.slideshow.R.string.share_wei_xin_friend_maseege),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    });
        }
    };

    /**
     * Result callback for the WeChat Moments share started from the export dialog. Success counts
     * as an ad install, so the watermark dialog can be dismissed. Failure logs an event and shows
     * a short toast. Cancel does nothing.
     */
    private UMShareListener weixinCircleShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            MobclickAgent.onEvent(ShareActivity.this.context, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_SHAREACTIVITY");
            UserInfoPrefs.recordAdInstall(ShareActivity.this.context);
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

    /**
     * Font names indexed by TextEntity.font_type in addExportVideoInfoToUmeng2. A numeric type
     * below 10 picks the name at that index for the event; a non-numeric type reports OTHER.
     */
    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters. The layout is inflated before any lookups, mediaDatabase is read
        // before shareType 3 calls getVideoSize, and context and instance are set before initViews
        // and initFromIntent use them.
        Logger.logError("ShareActivity", "ShareActivity.onCreate() is called~  savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);
        this.shareManager = new ImageLoader(this);
        // Cleared so that sendMessageToService2 forwards only code 2 until onStop sends code 0 and
        // sets it again.
        FxRenderer.backgroundExporting = false;
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(com.jalvomex.editor.slideshow.R.layout.listview_footer, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressWheel) footerView.findViewById(R.id.progress_wheel);
        displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        contentView = layoutInflater.inflate(com.jalvomex.editor.slideshow.R.layout.share_activity, null);

        setContentView(contentView);
        // Null when the extra is missing. getVideoSize and the duration fallback check for null,
        // and startExport stops early through isExportMediaValid.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        DisplayMetrics dm = new DisplayMetrics();
        // Real pixel size of the default display. It is the default GL size and the upper bound in
        // getVideoSize and isEnoughSpace3.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Intent intent = getIntent();
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);

        shareType = intent.getIntExtra("tag", 1);
        // Tag 3 recomputes the render size from the clips. getVideoSize returns {clipsType, width,
        // height}, so indexes 1 and 2 hold the size.
        if (shareType == 3) {
            int[] size = getVideoSize();
            glViewWidth = size[1];
            glViewHeight = size[2];
        }
        videoLength = intent.getStringExtra("videoLength");
        exportVideoTotalTime = intent.getFloatExtra("exportVideoTotalTime", 0.0f);
        // With no duration extra, the clip total in milliseconds is converted, e.g. 12500 ms
        // becomes 12.5 s. Without a mediaDatabase it stays 0, and isEnoughSpace3 fills it later.
        if (exportVideoTotalTime == 0f) {
            if (mediaDatabase != null)
                exportVideoTotalTime = mediaDatabase.getClipsTotalDuration() / 1000f;
        }
        shareChannel = intent.getIntExtra("shareChannel", 0);
        allow1080p = intent.getBooleanExtra("isClip1080p", false);
        Tools.resetState();
        context = this;
        instance = this;

        // Static state from an earlier export is reset, so onBackPressed does not take the
        // background-export branch for this screen unless something sets the flag again.
        FxBgExportService.exportRunning = false;
        exportFinished = false;

        packageManager = getPackageManager();

        // A pending app exit closes the screen at once. Views, listeners and the export state
        // below are never set up in that case.
        if (VideoEditorApplication.exitFlag != 0) {
            finish();
            return;
        }

        languageText = DeviceInfo.getLanguage(context);
        String pre = getIntent().getStringExtra("exporttype");
        if (pre != null) {
            // Integer.valueOf throws NumberFormatException for a non-numeric exporttype, which
            // would end onCreate here.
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
        draftPath = trimEditorType;

        // skipWeixinCircle is a one-shot flag. It is read and reset here, so only this screen
        // instance hides the WeChat Moments option.
        if(VideoEditorApplication.skipWeixinCircle) {
            hasWeixinCircle = false;
            VideoEditorApplication.skipWeixinCircle = false;
        } else {
            hasWeixinCircle = true;
        }
        // initViews must run first, because initFromIntent sets visibility on the share panels and
        // draws into thumbnailView, and initViews is where both are looked up.
        initViews();
        initFromIntent();
        MessageBus.getInstance().addListener(10, this.messageListener);
        // The share-page event is logged only for languages other than zh-CN.
        if (!languageText.equals("zh-CN")) {
            MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
        }
        VideoEditorApplication.onSharePageShown();

        // automated test run: save to studio automatically
        if (VideoEditorApplication.isAutoTest) {
            // Posted 200 ms later, so it runs after onCreate returns. Channel 1 is the same path
            // the save-to-studio button takes.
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
        // Editor screens are closed before the activity finishes. The static instance is cleared
        // after super.finish().
        finishEditorActivities();
        super.finish();
        ShareActivity.instance = null;
    }

    /**
     * Acts only for editMode 1 with a trim type. multi_trim closes both multi-clip trim screens,
     * video_reverse closes none, and any other type closes TrimActivity.current. Each static
     * reference is set to null even when its screen had already finished. Called from finish() and
     * just before an export starts in shareToTarget and quickExport.
     */
    public void finishEditorActivities() {
        if((editMode == 1) && (!TextUtils.isEmpty(trimEditorType)))
        {
            if(trimEditorType.equals("multi_trim"))
            {
                if(TrimMultiSelectClipActivity.instance != null)
                {
                    if(TrimMultiSelectClipActivity.instance.finished == false)
                    {
                        TrimMultiSelectClipActivity.instance.finish();
                    }
                    TrimMultiSelectClipActivity.instance = null;
                }
                if(TrimMultiClipPreviewActivity.instance != null)
                {
                    if(TrimMultiClipPreviewActivity.instance.finished == false)
                    {
                        TrimMultiClipPreviewActivity.instance.finish();
                    }
                    TrimMultiClipPreviewActivity.instance = null;
                }
            } else if(!trimEditorType.equals("video_reverse")){
                if(TrimActivity.current != null) {
                    if(TrimActivity.current.finished == false) {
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
        // Listens for the ad_install_watermark broadcast, which counts an ad install and can
        // remove the watermark.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_watermark");
        registerReceiver(this.adInstallReceiver, intentFilter);

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.logError("ShareActivity", "ShareActivity.onNewIntent() is called~  intent:" + intent);
        super.onNewIntent(intent);

        // setIntent makes later getIntent() calls see the new extras: the date and trim_bundle
        // extras read by the exports, reportExport and dispatchShare. Fields read in onCreate keep
        // their old values.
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
        // While the not-enough-space dialog is up, onResume returns before the analytics resume
        // call and before any navigation.
        if (dialogShowing) {
            return;
        }
        MobclickAgent.onResume(this);
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 1");
        MainActivity.handleExportCrash();
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 2");
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 3");
        // The upload layout is hidden on every resume that gets past the dialog check.
        adLayout.setVisibility(View.GONE);
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4");
        Logger.logInfo("ShareActivity", "ShareActivity.onResume() is_click_to_share:" + isExporting + " MyView.beginOutPut:" + VideoPlayer.beginOutPut);
        // On return from a share or export with isExporting set, the screen moves to
        // ShareResultActivity. It does not move when VideoPlayer.beginOutPut is set, when the
        // background/foreground prompt is on screen, or when the user has just chosen background
        // export.
        if ((isExporting == true) && (VideoPlayer.beginOutPut == false) && ((exportDialog == null) || (exportDialog.isShowing() == false)) && (!backgroundSelected))
        {
            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-1");
            // Cleared before leaving, so the flag cannot trigger a second jump to the result
            // screen.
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
            // AppState.currentExport is cleared after finish() is requested, once
            // ShareResultActivity has been started with the path and project.
            AppState.currentExport = null;

            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 4-2");
        } else {
            // The first resume after the background choice is used up here, so a later resume may
            // navigate again.
            if (backgroundSelected) {
                backgroundSelected = false;
            }
            Logger.logInfo("ShareActivity", "ShareActivity.onResume() --- 5");

            // Closes the export dialog and shows the removal toast if the ad install became valid
            // while the screen was away.
            this.dismissWatermarkDialog();

            Logger.logInfo("ShareActivity", "ShareActivity.onResume() end~");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo("ShareActivity", "ShareActivity.onWindowFocusChanged() is called~ hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // Each time the window regains focus, code 1 is offered to the export service.
        // sendMessageToService2 drops it unless a messenger is bound and an earlier onStop has set
        // the background flag.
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

        // Code 0 tells a bound export service that the screen has stopped. It also sets
        // FxRenderer.backgroundExporting, which lets later focus messages through.
        sendMessageToService2(0);
    }

    @Override
    protected void onDestroy()
    {
        Logger.logInfo("ShareActivity", "ShareActivity.onDestroy() is called~");
        // The Tools exporter is cancelled, released and cleaned up in that order, and then its
        // progress dialog is dismissed if it is still showing.
        if (exporter != null) {
            exporter.cancelExport();
            exporter.release();
            exporter.cleanUp();
            if ((exporter.progressDialog != null) && (exporter.progressDialog.isShowing()))
            {
                exporter.progressDialog.dismiss();
            }
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, e.g. when onCreate finished early and onStart never ran. The catch keeps
        // onDestroy going.
        try
        {
            unregisterReceiver(this.adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        // Removed after super.onDestroy(), matching the registration in onCreate.
        MessageBus.getInstance().removeListener(10, this.messageListener);
        // Drops the activity reference that launchExport stores before binding FxBgExportService.
        FxBgExportService.exportActivity = null;

        // 从分享界面退出时重新加载
        if (!VideoEditorApplication.isProVersion() && BaiDuNativeAdShareDialog.getInstance().isLoaded()) {
            // The share-dialog ad is reloaded only when the native ad was loaded, the ad install
            // is not yet valid, the theme watermark preference is not 1 and the app is not
            // ad-free.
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
            // Message 0 enables ads once, using the context in msg.obj, if an interstitial was
            // loaded; it then cancels the static adDialog. Other codes are ignored.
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

    /**
     * Called from initFromIntent for an export that already finished. A third-party edit session
     * gets the path back and this screen finishes, though initFromIntent still goes on to
     * reportExport afterwards. Otherwise the file goes to MediaScanner, the draft box handler runs
     * its post-export delete, and the rating dialog may appear.
     */
    private void handleExportSuccess() {
        MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
        Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---2");

        MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL_QUICK_EXPORT");

        Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_OPENGL QUICK_EXPORT");

        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
            ThirdPartGalleryHelper.returnToThirdPartApp(this, videoPath, 1, "video export ok");
            // finish() comes before resetThirdPartSession, the same order used by the export
            // listeners and by onBackPressed.
            finish();
            ThirdPartGalleryHelper.resetThirdPartSession(context);
        } else {
            new MediaScanner(context, new File(videoPath));
            MainActivity.sdCardAvailable = true;
            VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
            showRatingDialog();
        }
    }

    /**
     * Logs that the rating dialog was considered, then shows it only when AppPrefs says to. OK
     * stores -1 for the tip and opens a store page; cancel only logs.
     */
    private void showRatingDialog() {
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (AppPrefs.shouldShowExportEvaluateTip(this)) {
            DialogUtils.showRateDialog(this, new View.OnClickListener() {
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
                    // zh-CN uses a market: URI for this package. Other locales use the store app's
                    // browser activity when that app is installed, and the market: URI otherwise.
                    if (languageText.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                    }

                    // If no activity can handle the chosen intent, the explicit component is
                    // dropped and the web store URL is used instead.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setComponent(null);
                        intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                    }
                    startActivity(intent);
                }
            });
        }
    }

    public static boolean exportFlag = false;
    public static boolean shareFlag = false;
    /**
     * From the isDraft extra. When it is true, onBackPressed sets MyStudioActivity.restartPending.
     */
    boolean hasPendingExport = false;
    private FrameLayout exportLayout;


    /**
     * Same value as trimEditorType; empty when the screen was not opened from a trim tool.
     */
    private String draftPath = "";

    String facebookMarketUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";


    /**
     * Exports the video, then hands it to the chosen share channel.
     */
    private void shareToTarget(final int shareChannel, final SerializeEditData editData, final ResolveInfo info, final int editTypeNew, final String oldPath) {
        // Channels 3, 4, 5, 6, 7 and 11 read info, so callers must pass a non-null ResolveInfo for
        // them. Channels 1, 2, 8, 9, 10, 13, 14 and 16 do not use it.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ln_share_ex);
        // editMode -1 means there is nothing to export, so the share row is hidden instead.
        if (editMode != -1) {
            // Posted to the handler created with the activity, so the export starts after the
            // current click handling returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Tools builds the export from editMode and the edit data, and success reports
                    // whether that worked. On failure a toast is shown and the screen finishes.
                    exporter = new Tools(ShareActivity.this, editMode, null, editData, editorType);
                    if (exporter.success) {
                        // The trim screens are closed only once the export is known to start.
                        finishEditorActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        EdToastUtil.showToast(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    // The listener covers a successful export only; no failure callback is set
                    // here.
                    exporter.setExportListener(new Tools.ExportListener() {

                        @Override
                        public void onExportSuccess(String path, final MediaDatabase mEditorClipArray) {

                            // Logs the per-tool success event before the general export events.
                            reportExportSuccess();

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            // The editor screen, if still open, is finished and its static
                            // reference cleared.
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }


                            videoPath = path;

                            // When another app started this session through thirdPartEditBundle, the
                            // exported path goes back to that app and the method stops here. No
                            // history entry, media scan or share channel follows. The activity
                            // finishes before the third-party session is reset.
                            if(VideoEditorApplication.getInstance().thirdPartEditBundle != null){
                                ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this,videoPath,1,"video export ok");
                                finish();
                                ThirdPartGalleryHelper.resetThirdPartSession(context);
                                return;
                            }

                            // The second argument is true when a name extra was given;
                            // exportOrdinal comes from the ordinal extra.
                            VideoEditorApplication.getInstance().addExportedVideo(videoPath, !TextUtils.isEmpty(exportName), exportOrdinal);

                            // shareType becomes 1 before showOutputInfo, because that method fills
                            // in the path and duration only for types 1 and 4. Later button taps
                            // then share the file directly.
                            shareType = 1;
                            showOutputInfo();
                            new MediaScanner(context, new File(videoPath));
                            MainActivity.sdCardAvailable = true;
                            exportCompleted = true;
                            // AppState.exportData is cleared once the file is written.
                            AppState.exportData = null;

                            // Channel 1 (save to studio) hands the file, oldPath and editTypeNew
                            // to ShareResultActivity and closes this screen.
                            if (shareChannel == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", videoPath);
                                intent.putExtra("exporttype", editMode);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("editTypeNew", editTypeNew);
                                intent.putExtra("oldPath", oldPath);
                                intent.putExtra("date", mEditorClipArray);

                                context.startActivity(intent);
                                finish();
                                return;
                            }

                            // Channel 16 shares through ShareHelper with shareCallback and
                            // returns before the switch. This activity stays open.
                            if (shareChannel == 16) {
                                ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                                ShareHelper.shareVideo(ShareActivity.this, shareCallback, videoPath);
                                return;
                            }

                            // Channel 15 and unknown channels do nothing further
                            switch (shareChannel) {

                                case 2:
                                    // Channel 2 targets WeChat's share activity through a fixed
                                    // component. The intent is sent only when the path names an
                                    // existing regular file; otherwise nothing happens.
                                    if (videoPath != null) {
                                        Intent intentWeiXin = new Intent();
                                        ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                        intentWeiXin.setComponent(cop);
                                        intentWeiXin.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intentWeiXin.setType("audio/*");
                                        } else {
                                            intentWeiXin.setType("video/*");
                                        }
                                        File videoFile = new File(videoPath);
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                intentWeiXin.setType("audio/*");
                                            } else {
                                                intentWeiXin.setType("video/*");
                                            }
                                            intentWeiXin.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(intentWeiXin);
                                        }
                                    }
                                    break;
                                case 5:
                                    // Channel 5 uses the component from the passed ResolveInfo, so
                                    // info must not be null here. It sends a file Uri with fixed
                                    // title, subject and hashtag text.
                                    if (videoPath != null) {
                                        Uri uri = Uri.fromFile(new File(videoPath));
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName componentName = new ComponentName(packageName, className);
                                        Intent intents = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intents.setType("audio/*");
                                        } else {
                                            intents.setType("video/*");
                                        }
                                        intents.setComponent(componentName);
                                        intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                        intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        intents.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(intents);
                                    }
                                    break;
                                case 3:
                                    // Channels 3 and 4 use the component of the passed ResolveInfo
                                    // and, like channel 2, send only when the file exists as a
                                    // regular file.
                                    if (videoPath != null) {
                                        String packageNameYuWen = info.activityInfo.applicationInfo.packageName;
                                        String classNameYuWenwen = info.activityInfo.name;
                                        ComponentName componentNameYuWen = new ComponentName(packageNameYuWen, classNameYuWenwen);
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            sendIntent.setType("audio/*");
                                        } else {
                                            sendIntent.setType("video/*");
                                        }
                                        sendIntent.setComponent(componentNameYuWen);
                                        File videoFile = new File(videoPath);
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                sendIntent.setType("audio/*");
                                            } else {
                                                sendIntent.setType("video/*");
                                            }
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(sendIntent);
                                        }
                                    }
                                    break;
                                case 4:
                                    if (videoPath != null) {
                                        Intent intent = new Intent();
                                        String packageNameGp = info.activityInfo.applicationInfo.packageName;
                                        String classNameGp = info.activityInfo.name;
                                        ComponentName componentNameGp = new ComponentName(packageNameGp, classNameGp);
                                        intent.setComponent(componentNameGp);
                                        intent.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }
                                        File videoFile = new File(videoPath);
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                intent.setType("audio/*");
                                            } else {
                                                intent.setType("video/*");
                                            }
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                                case 6: {
                                    // Channel 6 shares a content Uri. A new MediaStore video row
                                    // is inserted with DATE_ADDED in seconds
                                    // (System.currentTimeMillis() / 1000), the MIME type and the
                                    // file path.
                                    Uri photo = null;

                                    ContentValues content = new ContentValues(4);
                                    content.put(Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                    content.put(
                                            Video.Media.MIME_TYPE, "video/mp4");

                                    Logger.logInfo("ShareDebug", "share path = " + videoPath);
                                    content.put(Video.Media.DATA, videoPath);
                                    photo = context.getContentResolver().insert(
                                            Video.Media.EXTERNAL_CONTENT_URI, content);
                                    // When the insert returns null, an existing row for the same
                                    // path is looked up. If that also fails, a toast and an event
                                    // are shown and nothing is shared.
                                    if (photo == null) {
                                        String key = videoPath;
                                        String objectUri = findVideoUri(context, key);
                                        if (objectUri == null) {
                                            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        } else {
                                            photo = Uri.parse(objectUri);
                                        }
                                    }

                                    String packageNameYouTube = info.activityInfo.applicationInfo.packageName;
                                    String classNameYouTube = info.activityInfo.name;
                                    ComponentName componentNameYouTube = new ComponentName(packageNameYouTube, classNameYouTube);

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }
                                    sendIntent.setComponent(componentNameYouTube);
                                    sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, photo);
                                    startActivity(sendIntent);
                                }
                                break;
                                case 8: {
                                    // Channels 8 and 9 target fixed LINE and WhatsApp components
                                    // and ignore info, so dispatchShare can pass null for them.
                                    Uri uri = Uri.fromFile(new File(videoPath));
                                    String packageNameLine = "jp.naver.line.android";
                                    String classNameLine = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
                                    ComponentName componentName = new ComponentName(packageNameLine, classNameLine);
                                    Intent intents = new Intent(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intents.setType("audio/*");
                                    } else {
                                        intents.setType("video/*");
                                    }
                                    intents.setComponent(componentName);
                                    intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    intents.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intents);
                                }
                                break;
                                case 9: {
                                    Uri uri = Uri.fromFile(new File(videoPath));
                                    String packageNameWhatsapp = "com.whatsapp";
                                    String classNameWhatsapp = "com.whatsapp.ContactPicker";
                                    ComponentName componentNameWhatsapp = new ComponentName(packageNameWhatsapp, classNameWhatsapp);
                                    Intent intents = new Intent(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intents.setType("audio/*");
                                    } else {
                                        intents.setType("video/*");
                                    }
                                    intents.setComponent(componentNameWhatsapp);
                                    intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    intents.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intents);
                                }
                                break;
                                case 10:
                                    // Channel 10 sends ACTION_SEND with subject and body extras,
                                    // taken from the file name and a string resource. No component
                                    // is set, so the system picks the app.
                                    File file = new File(videoPath);
                                    Intent intent = new Intent(Intent.ACTION_SEND,
                                            Uri.parse("smsto:")); // 收件人为空

                                    intent.putExtra("subject", file.getName());
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intent.setType("audio/*");
                                    } else {
                                        intent.setType("video/*");
                                    }

                                    intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));// 彩信内容。
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(intent);
                                    break;
                                case 13:
                                    // Channel 13 is the same send without the smsto: data, with
                                    // the file name as subject and the same body text.
                                    File mailVideoFile = new File(videoPath);

                                    Intent email = new Intent(Intent.ACTION_SEND);
                                    email.putExtra("subject", mailVideoFile.getName());
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        email.setType("audio/*");
                                    } else {
                                        email.setType("video/*");
                                    }
                                    email.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));

                                    email.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(mailVideoFile));
                                    startActivity(email);
                                    break;

                                case 11:
                                    // Channel 11 uses the passed ResolveInfo's component, with a
                                    // file Uri and hashtag text.
                                    Uri uriMiliao = Uri.fromFile(new File(videoPath));
                                    String packageNameMiLiao  = info.activityInfo.applicationInfo.packageName;
                                    String classNameMiliao = info.activityInfo.name;
                                    ComponentName componentNameMiLiao = new ComponentName(packageNameMiLiao, classNameMiliao);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }
                                    sendIntent.setComponent(componentNameMiLiao);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriMiliao);
                                    startActivity(sendIntent);
                                    break;
                                case 14:
                                    createFileUri();
                                    break;
                                case 7: {
                                    // Channel 7 comes from the More list through shareVideoTo. Any
                                    // app but YouTube gets a file Uri and the component from info;
                                    // YouTube gets a MediaStore content Uri built the same way as
                                    // for channel 6.
                                    Uri uriWeiXin = Uri.fromFile(new File(videoPath));
                                    if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
                                        Logger.logDebug("shareDefault", "packageName" + info.activityInfo.packageName + "name"
                                                + info.activityInfo.name);
                                        Intent defaultIntent = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            defaultIntent.setType("audio/*");
                                        } else {
                                            defaultIntent.setType("video/*");
                                        }
                                        defaultIntent.putExtra(Intent.EXTRA_STREAM, uriWeiXin);
                                        defaultIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        defaultIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                        startActivity(defaultIntent);
                                    } else {
                                        ContentValues values = new ContentValues(4);
                                        values.put(Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                        values.put(Video.Media.MIME_TYPE, "video/mp4");
                                        Logger.logInfo("ShareDebug", "share path = " + videoPath);
                                        values.put(Video.Media.DATA, videoPath);
                                        Uri youtubeUri = context.getContentResolver().insert(
                                                Video.Media.EXTERNAL_CONTENT_URI, values);
                                        if (youtubeUri == null) {
                                            String objectUri = findVideoUri(context, videoPath);
                                            if (objectUri == null) {
                                                EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            }
                                            youtubeUri = Uri.parse(objectUri);
                                        }
                                        ComponentName componentNameDefault = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                                info.activityInfo.name);
                                        Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            youtubeIntent.setType("audio/*");
                                        } else {
                                            youtubeIntent.setType("video/*");
                                        }
                                        youtubeIntent.setComponent(componentNameDefault);
                                        youtubeIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                        youtubeIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        youtubeIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        youtubeIntent.putExtra(Intent.EXTRA_STREAM, youtubeUri);
                                        startActivity(youtubeIntent);
                                    }
                                }
                                break;
                            }
                        }
                    });
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 快速导出
     */
    protected void quickExport() {
        // Used by initFromIntent for editMode 0 and for audio-only trims. Unlike shareToTarget, it
        // reads SerializeEditData from the date extra, and on success it only updates this screen
        // and the draft box instead of dispatching to a share channel.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (editMode != -1) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    SerializeEditData mEditorClipArray = (SerializeEditData) getIntent().getSerializableExtra("date");
                    exporter = new Tools(ShareActivity.this, editMode, null, mEditorClipArray, editorType);
                    if (exporter.success) {
                        finishEditorActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        EdToastUtil.showToast(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    exporter.setExportListener(new Tools.ExportListener() {

                        @Override
                        public void onExportSuccess(String path, final MediaDatabase mEditorClipArray) {
                            // A MINI_KIND thumbnail of the new file replaces the preview.
                            // createVideoThumbnail returns null for a file it cannot read, and the
                            // old image then stays.
                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                            if (thumbnail != null) {
                                thumbnailView.setImageBitmap(thumbnail);
                            }
                            reportExportSuccess();

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");

                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            videoPath = path;
                            // A third-party session gets the path back, and the screen closes
                            // before the draft is saved.
                            if(VideoEditorApplication.getInstance().thirdPartEditBundle != null){
                                ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this,videoPath,1,"video export ok");
                                finish();
                                ThirdPartGalleryHelper.resetThirdPartSession(context);
                                return;
                            }

                            shareType = 1;
                            showOutputInfo();
                            new MediaScanner(context, new File(videoPath));

                            MainActivity.sdCardAvailable = true;
                            // The project is saved to the draft box on a worker thread. Unless it
                            // is a draft, it is marked complete first.
                            if (mEditorClipArray != null) {
                                // 将video信息保存到草稿箱
                                if (!mEditorClipArray.isDraft) {
                                    mEditorClipArray.isComplete = true;
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mEditorClipArray);
                                    }
                                }.start();
                            }
                            showRatingDialog();
                        }

                    });
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    /**
     * Set when FxBgExportService connects and cleared when it disconnects. sendMessageToService2
     * sends nothing while it is null.
     */
    Messenger messenger = null;


    /**
     * The current export-quality dialog. showExportDialog creates it, its fast and HD buttons
     * dismiss it, and dismissWatermarkDialog closes it once an ad install is valid.
     */
    Dialog dialog = null;

    private void dismissWatermarkDialog() {

        // Nothing happens until the ad install counts as valid. Then the quality dialog is closed.
        // While UserInfoPrefs.isMarkRemove is false, a success toast is shown and
        // setMarkRemove(true) records the removal, which stops later toasts.
        if (UserInfoPrefs.isAdInstallValid(context)) {

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

            if (!UserInfoPrefs.isMarkRemove(context)) {
                EdToastUtil.showToast(getString(R.string.remove_watermark_success));
                UserInfoPrefs.setMarkRemove(context, true);
            }
        }
    }
  private FrameLayout weixinFriendButton;
  /** 微博分享 */
  private FrameLayout weiboButton;
  private ImageView logoImage;
  /**
   * Channel index stored by showExportDialog.
   */
  int selectedIndex = 0;

  public void initViews() {
    // Views are looked up and listeners attached here. toolbar and scrollView must be assigned
    // before setupExportModeView, which changes the toolbar title and hides the scroll view for
    // third-party sessions.
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getResources().getText(com.jalvomex.editor.slideshow.R.string.share));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    scrollView = (ScrollView) findViewById(R.id.scrollView1);
    setupExportModeView();
    toolbar.setNavigationIcon(com.jalvomex.editor.slideshow.R.drawable.ic_back_white);
    //时长和时间大小
    durationText = (TextView) findViewById(R.id.tv_video_time_size);
    shareButtonsLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
    //保存到我的工作室布局
    bannerLayout = (RelativeLayout) findViewById(R.id.ll_btn_save_to_my_studio);
    //保存到我的工作室
    saveToStudioButton = (RelativeLayout) findViewById(R.id.btn_save_to_my_studio);
    // Save to studio runs the channel 1 export unless the application reports that it is busy.
    saveToStudioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VideoEditorApplication.getInstance();
        if (!VideoEditorApplication.isBusy()) {
          MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
          dispatchShare(1, null);
        }
      }
    });
    adLayout = (RelativeLayout) findViewById(R.id.rl_upload_youtube);
    leftScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);
    logoImage = (ImageView) findViewById(R.id.bt_share_pre);
    firstIcon = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
    playImageLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);
    playImageLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        //注意,传递path是位"file://sdcard/..."这样才对
        String type = "video/*";
        // Tools.getFileType returns 0 for video; any other value opens the file as audio.
        if (Tools.getFileType(videoPath) == 0) {
          type = "video/*";
        } else {
          type = "audio/*";
        }
        it.setDataAndType(Uri.parse("file://" + videoPath), type);
        context.startActivity(it);
      }
    });
    // With an existing file (type 1 or 4), the share buttons are shown and the save banner hidden.
    // Otherwise only the save banner shows.
    if (1 == shareType || 4 == shareType) {
      bannerLayout.setVisibility(View.GONE);
      shareButtonsLayout.setVisibility(View.VISIBLE);
    } else {// 只显示 保存到我的工作室
      shareButtonsLayout.setVisibility(View.GONE);
      bannerLayout.setVisibility(View.VISIBLE);
    }

    // Two overseas panels and two domestic panels. initFromIntent shows one pair, depending on
    // whether the language is zh-CN.
    overseasSharePanelTop = (LinearLayout) findViewById(R.id.share_to_grid1);
    overseasSharePanelBottom = (LinearLayout) findViewById(R.id.share_to_grid2);
    domesticSharePanelTop = (LinearLayout) findViewById(R.id.share_to_grid3);
    domesticSharePanelBottom = (LinearLayout) findViewById(R.id.share_to_grid4);

    // 微信
    shareItemContainer6 = (FrameLayout) findViewById(R.id.to_weixin);
    // Pattern shared by most share buttons. Log the tap and find a handler with findShareTarget,
    // offering the download page if there is none. Run dispatchShare with a channel number when no
    // file exists yet; otherwise set isExporting, so onResume moves on to the result screen, and
    // send the file directly.
    shareItemContainer6.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "微信");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        ResolveInfo weixinInfo = findShareTarget(context, "com.tencent.mm");
        if (weixinInfo == null) {
          showOpenLinkDialog(weixinUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
          // No file yet: export first through channel 2, which shares to WeChat when the export
          // finishes.
          if (1 != shareType && 4 != shareType) {
            dispatchShare(2, null);
          } else {
            if (videoPath != null) {
              // isExporting is set before the share, so returning from WeChat leads to
              // ShareResultActivity.
              isExporting = true;
              Intent shareIntent = new Intent();
              ComponentName componentName =
              new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
              shareIntent.setComponent(componentName);
              shareIntent.setAction(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              File file = new File(videoPath);
              // Without an existing regular file at the path, no intent is sent.
              if ((file != null) && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });

    shareItemContainer8 = (FrameLayout) findViewById(R.id.to_meipai);
    shareItemContainer8.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "美拍");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // Meipai is checked for install and version through ShareHelper rather than
        // findShareTarget. An old version shows the version dialog; a missing app shows the
        // download link.
        if (ShareHelper.isMeipaiInstalled(ShareActivity.this)) {
          if (!ShareHelper.isMeipaiVersionSupported(ShareActivity.this)) {
            MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
            showVersionDialog(meituUrl);
          } else {
            MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
            if (1 != shareType && 4 != shareType) {
              // Channel 16 shares through ShareHelper after the export, and this screen stays
              // open.
              dispatchShare(16, null);
            } else {
              if (videoPath != null) {
                isExporting = true;
                ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                ShareHelper.shareVideo(ShareActivity.this, shareCallback, videoPath);
              }
            }
          }
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
          showOpenLinkDialog(meituUrl);
        }
      }
    });

    // 微信朋友圈
    weixinFriendButton = (FrameLayout) findViewById(R.id.to_weixin_friend);
    weixinFriendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "微信朋友圈");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
        // WeChat Moments only shows a tip; this button sends no file.
        DialogUtils.showTipDialog(ShareActivity.this, getString(R.string.editor_text_dialog_title),
                getString(R.string.share_wei_xin_friend_maseege), true, null);
      }
    });
    // 优酷
    shareItemContainer7 = (FrameLayout) findViewById(R.id.to_youku);
    shareItemContainer7.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "优酷");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // Youku follows the WeChat pattern with channel 3 and passes the ResolveInfo it found,
        // which channel 3 needs.
        ResolveInfo weixinInfo = findShareTarget(context, "com.youku.phone");
        if (weixinInfo == null) {
          showOpenLinkDialog(youkuUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
          if (1 != shareType && 4 != shareType) {
            //普通分享
            dispatchShare(3, weixinInfo);
          } else {
            if (videoPath != null) {
              isExporting = true;
              ActivityInfo activity = weixinInfo.activityInfo;
              ComponentName name = new ComponentName(
                  activity.applicationInfo.packageName,
                  activity.name
              );
              final Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              shareIntent.setComponent(name);

              File file = new File(videoPath);
              if ((file != null) && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });
    // 微博
    weiboButton = (FrameLayout) findViewById(R.id.to_weibo);
    weiboButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "微博");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // Weibo follows the same pattern with channel 4 and the ResolveInfo it found.
        ResolveInfo weibo = findShareTarget(context, "com.sina.weibo");
        if (weibo == null) {
          showOpenLinkDialog(weiboUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(4, weibo);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Intent shareIntent = new Intent();
              ActivityInfo weiboActivity = weibo.activityInfo;
              ComponentName weiboName = new ComponentName(
                  weiboActivity.applicationInfo.packageName,
                  weiboActivity.name
              );
              shareIntent.setComponent(weiboName);
              shareIntent.setAction(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              File file = new File(videoPath);
              if (null != file && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });
    //instagram
    instagramButton = (FrameLayout) findViewById(R.id.to_instagram);
    instagramButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "instagram");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // Instagram uses channel 5 and adds title, subject and hashtag text to the intent.
        ResolveInfo instagram = findShareTarget(context, "com.instagram.android");
        if (instagram == null) {
          showOpenLinkDialog(instagramDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(5, instagram);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Uri uri = Uri.fromFile(new File(videoPath));
              ActivityInfo instagramActivity = instagram.activityInfo;
              ComponentName instagramName = new ComponentName(
                  instagramActivity.applicationInfo.packageName,
                  instagramActivity.name
              );
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(instagramName);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });
    //youtube
    shareItemContainer2 = (FrameLayout) findViewById(R.id.to_youtube);
    shareItemContainer2.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "youtube");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // YouTube uses channel 6. For an existing file it shares a MediaStore content Uri, built
        // the same way as for channel 6 in shareToTarget.
        final ResolveInfo youtube = findShareTarget(context, "com.google.android.youtube");
        if (youtube == null) {
          showOpenLinkDialog(youtubeDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(6, youtube);
          } else {
            // isExporting is set before the MediaStore insert, so it stays set even when the
            // lookup below fails and returns.
            isExporting = true;
            ContentValues values = new ContentValues(4);
            long current = System.currentTimeMillis();
            // DATE_ADDED is stored in seconds, e.g. 12345678 ms becomes 12345.
            values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000L);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Logger.logInfo("cxs", "share path = " + videoPath);
            values.put(MediaStore.Video.Media.DATA, videoPath);
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the row cannot be added. The existing row for the path is
            // used if findVideoUri finds one; otherwise the share stops with a toast.
            if (null == uri) {
              //看看视频是否加入了数据库
              String videoUri = findVideoUri(context, videoPath);
              if (null == videoUri) {
                EdToastUtil.showToast(context.getResources().getString(com.jalvomex.editor.slideshow.R.string.share_info_error), -1, 1);
                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                return;
              } else {
                uri = Uri.parse(videoUri);
              }
            }
            ActivityInfo youtubeActivity = youtube.activityInfo;
            ComponentName youtubeName = new ComponentName(
                youtubeActivity.applicationInfo.packageName, youtubeActivity.name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }
            shareIntent.setComponent(youtubeName);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            shareIntent
                .putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow"
                );
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                "#examplestudio made with @examplestudio");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
          }
        }
      }
    });
    //messenger
    messengerButton = (FrameLayout) findViewById(R.id.to_facebook_messenger);
    messengerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "facebook_messenger");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
        // Messenger has no install check. Without a file it runs channel 14.
        if (1 != shareType && 4 != shareType) {
          dispatchShare(14, null);
        } else {
          isExporting = true;
          createFileUri();
        }
      }
    });
    //facebook
    facebookButton = (FrameLayout) findViewById(R.id.to_facebook);
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "facebook");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        if (facebookLoginPending && !AppPrefs.isSharedToFacebook(ShareActivity.this)) {
          AppPrefs.setSharedToFacebook(ShareActivity.this, true);
          showFacebookTip();
        } else {
          shareToFacebook();
        }
      }
    });
    moreButton = (FrameLayout) findViewById(R.id.to_more);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "更多");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
        // Items are built in list order, and ShareActivityItemCallback receives that same list.
        List<ResolveInfo> targets = queryShareTargets();
        ArrayList<ToastItem> shareItems = new ArrayList<>();
        for (ResolveInfo info : targets) {
          ToastItem item = new ToastItem();
          item.resId = -1;
          item.icon = info.loadIcon(instance.packageManager);
          item.text = info.loadLabel(instance.packageManager);
          shareItems.add(item);

        }
        new GridDialog(instance, shareItems, new ShareActivityItemCallback(instance,
            targets))
            .show();
      }
    });
    moreCnButton = (FrameLayout) findViewById(R.id.to_more_cn);
    // Same grid as the More button, without the analytics JSON.
    moreCnButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
        List<ResolveInfo> targets = queryShareTargets();
        ArrayList<ToastItem> shareItems = new ArrayList<>();
        for (ResolveInfo info : targets) {
          ToastItem item = new ToastItem();
          item.resId = -1;
          item.icon = info.loadIcon(instance.packageManager);
          item.text = info.loadLabel(instance.packageManager);
          shareItems.add(item);
        }
        new GridDialog(instance, shareItems, new ShareActivityItemCallback(instance,
            targets))
            .show();
      }
    });

    lineButton = (FrameLayout) findViewById(R.id.to_line);
    lineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "line");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // LINE uses channel 8. The direct share targets LINE's chat selector through a fixed
        // component rather than the ResolveInfo it found.
        ResolveInfo line = findShareTarget(context, "jp.naver.line.android");
        if (line == null) {
          showOpenLinkDialog(lineDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(8, line);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Uri uri = Uri.fromFile(new File(videoPath));

              ActivityInfo lineActivity = line.activityInfo;
              ComponentName lineName = new ComponentName(
                  "jp.naver.line.android",
                  "jp.naver.line.android.activity.selectchat.SelectChatActivity"
              );
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(lineName);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });
    // whatApp分享
    shareItemContainer11 = (FrameLayout) findViewById(R.id.to_whatApp);
    shareItemContainer11.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "whatApp");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // WhatsApp uses channel 9 with a null ResolveInfo, since both the export path and the
        // direct share use a fixed contact-picker component.
        ResolveInfo whatAppInfo = findShareTarget(context, "com.whatsapp");
        if (whatAppInfo == null) {
          showOpenLinkDialog(whatsAppUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(9, null);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Uri uri = Uri.fromFile(new File(videoPath));
              ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(name);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });

    // 短信分享
    shareItemContainer13 = (FrameLayout) findViewById(R.id.to_SMS);
    shareItemContainer13.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "SMS");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
        // SMS has no install check. It uses channel 10, or a direct ACTION_SEND with smsto: data
        // and subject and body extras.
        if (1 != shareType && 4 != shareType) {
          dispatchShare(10, null);
        } else {
          if (videoPath != null) {
            isExporting = true;
            File file = new File(videoPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            shareIntent.putExtra("subject", file.getName());
            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }
            shareIntent.putExtra("body", context.getResources().getString(com.jalvomex.editor.slideshow.R.string.send_to_friend_sms));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(shareIntent);
          }
        }
      }
    });
    //email
    emailButton = (FrameLayout) findViewById(R.id.to_email);
    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "email");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
        // Email has no install check. It uses channel 13, or a direct send with subject and body
        // extras and no component.
        if (1 != shareType && 4 != shareType) {
          dispatchShare(13, null);
        } else {
          if (videoPath != null) {
            isExporting = true;
            File file = new File(videoPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra("subject", file.getName());
            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }

            shareIntent.putExtra("body", context.getResources().getString(com.jalvomex.editor.slideshow.R.string.send_to_friend_sms));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(shareIntent);
          }
        }
      }
    });
    bottomLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
    shareVideoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
    thumbnailView = (ImageView) findViewById(R.id.share_video_frame);

    // 屏幕宽度的 5/7
    int frameWidth = (int) Tools.getScreenSize(this)[0] * 5 / 7;
    LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    lLP.gravity = Gravity.CENTER;
    lLP.topMargin = getResources().getDimensionPixelSize(com.jalvomex.editor.slideshow.R.dimen.share_act_margintop);
    LinearLayout.LayoutParams lLP5 = new LinearLayout.LayoutParams(frameWidth, frameWidth);
    lLP5.gravity = Gravity.CENTER;
  }
    private FrameLayout frameLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createFileUri() {
        Uri.parse("file://" + videoPath);
    }

    /**
     * Needs the trim_bundle extra: getBundleExtra returns null without it, and the first getInt
     * call would throw. Tools.createTrimEditData turns the bundle's trim parameters into edit
     * data, and editTypeNew and oldPath travel on to ShareResultActivity for channel 1.
     */
    private void exportTrimBundle(int shareChannel, ResolveInfo resolveInfo) {
        Bundle trimBundle = getIntent().getBundleExtra("trim_bundle");
        int editType = trimBundle.getInt("editType", 0);
        ArrayList<String> inputPathList = trimBundle.getStringArrayList("inputPathList");
        String outputPath = trimBundle.getString("outputPath");
        String outputPath2 = trimBundle.getString("outputPath2");
        int startTime = trimBundle.getInt("startTime");
        int endTime = trimBundle.getInt("endTime");
        int compressWidth = trimBundle.getInt("compressWidth");
        int compressHeight = trimBundle.getInt("compressHeight");
        int editTypeNew = trimBundle.getInt("editTypeNew");
        String oldPath = trimBundle.getString("oldPath");
        shareToTarget(shareChannel, Tools.createTrimEditData(this, editType, inputPathList,
                outputPath, outputPath2,
                startTime, endTime, compressWidth, compressHeight, 0), resolveInfo, editTypeNew, oldPath);
    }

    /**
     * Reads the intent extras and sets up the screen. editMode, languageText, shareManager and the
     * views must be set before this runs.
     */
    private void initFromIntent() {
        // Reads the file path, the export name, the ordinal (0 when missing) and the isDraft flag.
        videoPath = getIntent().getStringExtra("path");
        exportName = getIntent().getStringExtra("name");
        exportOrdinal = getIntent().getIntExtra("ordinal", 0);
        Logger.logInfo(null, "视频路径--->" + videoPath);
        hasPendingExport = getIntent().getBooleanExtra("isDraft", false);
        boolean enableads =
                getIntent().getBooleanExtra("enableads", false);
        // Interstitial state is captured only when the caller asked for ads; otherwise adLoaded is
        // forced false.
        if (enableads) {
            InterstitialAdUtil.getInstance(context);
            adLoaded = (InterstitialAdUtil.isLoaded());
        } else {
            adLoaded = false;
        }

        Boolean trimOnlyAudio =
                getIntent().getBooleanExtra("trimOnlyAudio", false);

        // Quick export runs for editMode 0, and for editMode 1 only when trimOnlyAudio is true.
        // Other modes take this branch. 2, 3 and 4 show the output info, and 2 or an export2share
        // flag also runs the success path. 1 without audio-only, and -1, do nothing here and wait
        // for a share button.
        if (editMode != 0 && (editMode != 1 || !trimOnlyAudio)) {
            if (editMode == 3 ||
                    editMode == 2 ||
                    editMode == 4) {

                boolean export2share =
                        getIntent().getBooleanExtra("export2share", false);

                showOutputInfo();
                if (editMode == 2 || export2share) {
                    // Any exception from the success path, reportExport or the recent-list update
                    // is printed, and the rest of initFromIntent continues.
                    try {
                        handleExportSuccess();
                        reportExport();
                        if (editMode == 2) {
                            VideoEditorApplication.getInstance().addExportedVideo(videoPath, !TextUtils.isEmpty(exportName), exportOrdinal);
                        }
                        // The player is released on a worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MediaPin.releasePlayer();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            quickExport();
            // Static flag set after quickExport has been posted.
            VideoEditorApplication.directExportFlag = 1;
        }

        if (languageText.equals("zh-CN")) {
            overseasSharePanelTop.setVisibility(View.GONE);
            overseasSharePanelBottom.setVisibility(View.GONE);
            domesticSharePanelTop.setVisibility(View.VISIBLE);
            domesticSharePanelBottom.setVisibility(View.VISIBLE);
        } else {
            overseasSharePanelTop.setVisibility(View.VISIBLE);
            overseasSharePanelBottom.setVisibility(View.VISIBLE);
            domesticSharePanelTop.setVisibility(View.GONE);
            domesticSharePanelBottom.setVisibility(View.GONE);
        }

        // For an existing file, the thumbnail comes from the file. Otherwise the first clip's path
        // is loaded through ImageLoader, which needs at least one clip in mediaDatabase.
        if (1 == shareType || 4 == shareType) {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bm != null) {
                thumbnailView.setImageBitmap(bm);
            }
        } else {
            if (mediaDatabase != null) {
                shareManager.displayImage(((MediaClip) mediaDatabase.getClipArray().get(0)).path, thumbnailView, "hsview_big");
            }
        }
    }

    private void showOutputInfo() {
        Logger.logInfo(null, "ShareActivity outputVide path:" + videoPath);
        // Runs only for shareType 1 or 4 with a known path. mp3 files show a music background and
        // take the duration from the exportduration extra; videos read index 3 of
        // Tools.getVideoRealWidthHeight. The text shows the duration followed by the formatted
        // file size in brackets.
        if ((1 == shareType || 4 == shareType) && videoPath != null) {
            TextView mTvVideoPath = (TextView) findViewById(R.id.tv_video_path);
            mTvVideoPath.setText(getResources().getString(R.string.file_path) + videoPath);
            durationText.setVisibility(View.VISIBLE);

            String durationStr;
            if (videoPath.endsWith(".mp3")) {
                logoImage.setBackgroundResource(R.drawable.bg_music_play_red);
                thumbnailView.setBackgroundResource(R.drawable.bg_music_mp3);
                firstIcon.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.GONE);
                int duration = getIntent().getIntExtra("exportduration", 0);
                durationStr = SystemUtility.getTimeMinSecFormt(duration) + "(" + FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L) + " )";
            } else {
                logoImage.setBackgroundResource(R.drawable.my_studio_play_icon);
                firstIcon.setVisibility(View.GONE);
                logoImage.setVisibility(View.VISIBLE);
                int videoDuration = Tools.getVideoRealWidthHeight(videoPath)[3];
                durationStr = SystemUtility.getTimeMinSecFormt(videoDuration) + "(" + FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L) + " )";
            }

            durationText.setText(durationStr);
            //更新系统相册
            new MediaScanner(context, new File(videoPath));
            MainActivity.sdCardAvailable = true;
            MainActivity.lastPath = "";
        }
    }

    public void shareVideoTo(final ResolveInfo resolveInfo) {
        // Called with one chosen ResolveInfo. The package name selects an analytics event. An
        // existing file (type 1 or 4) is then sent at once; otherwise channel 7 runs an export
        // first. Any Throwable is only printed.
        try {
            // 友盟
            if (!resolveInfo.activityInfo.packageName
                    .equals("com.google.android.youtube")) {
                if (resolveInfo.activityInfo.packageName
                        .equals("com.instagram.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.facebook.katana")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.snapchat.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.whatsapp")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("jp.naver.line.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.tencent.mm")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.tencent.mobileqq")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.youku.phone")
                        || resolveInfo.activityInfo.packageName
                        .equals("com.youku.tv")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
                }
            } else {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            }

            if (1 == shareType || 4 == shareType) {
                File urlFile = new File(videoPath);
                Uri uri = Uri.fromFile(urlFile);
                // isExporting is set before the send, so the return from the target app leads to
                // ShareResultActivity.
                isExporting = true;
                if (!resolveInfo.activityInfo.packageName
                        .equals("com.google.android.youtube")) {
                    Logger.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    intent.setComponent(comp);
                    startActivity(intent);
                } else {
                    // YouTube needs a content URI from the media store
                    ContentValues content = new ContentValues(4);
                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    Logger.logInfo("share", "share path = " + videoPath);
                    content.put(MediaStore.Video.Media.DATA, videoPath);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uriInsert = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    if (uriInsert == null) {
                        String uriStr = findVideoUri(context, videoPath);
                        if (uriStr == null) {
                            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uriInsert = Uri.parse(uriStr);
                        }
                    }
                    final ActivityInfo info = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(
                            info.applicationInfo.packageName, info.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriInsert);
                    startActivity(shareIntent);
                }
            } else {
                dispatchShare(7, resolveInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private List<ResolveInfo> queryShareTargets() {
        // Lists activities that accept a video ACTION_SEND as default handlers, leaving out the
        // YouTube package and this app's own package.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> resolveInfos = new ArrayList<>();

        int i;
        Iterator<ResolveInfo> iterator = resInfo.iterator();
        for (i = 0; i < resInfo.size(); i++) {
            if (iterator.hasNext()) {
                ResolveInfo next = iterator.next();
                if (!next.activityInfo.packageName.equals("com.google.android.youtube") && !next.activityInfo.packageName.equals(VideoEditorApplication.packageName) && resInfo.get(i).activityInfo.packageName.equals(next.activityInfo.packageName)) {
                    resolveInfos.add(next);
                }
            }
        }
        return resolveInfos;
    }

    private void showFacebookTip() {
        DialogUtils.showTipDialog(context, getString(R.string.abc_action_bar_home_description), getString(R.string.facebook_copyright_tip), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
    }

    /**
     * Offers the download page when Facebook is missing. With a file it sends directly using the
     * component found; otherwise channel 11 exports first.
     */
    private void shareToFacebook() {
        ResolveInfo resolveInfo = findShareTarget(context, "com.facebook.katana");
        if (resolveInfo == null) {
            showOpenLinkDialog(facebookUrl);
        } else {
            MobclickAgent.onEvent(this, "SHARE_VIA_FB");
            if (1 == shareType || 4 == shareType) {
                if (videoPath != null) {
                    isExporting = true;
                    File urlFile = new File(videoPath);
                    Uri uri = Uri.fromFile(urlFile);
                    final ActivityInfo info = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(
                            info.applicationInfo.packageName, info.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                }
            } else {
                dispatchShare(11, resolveInfo);
            }
        }
    }

    private void dispatchShare(int shareChannel, ResolveInfo resolveInfo) {
        // Two paths. Projects (editMode other than 1) choose a quality and go through startExport.
        // Trim-style edits go through FullScreenExportToolsActivity or exportTrimBundle. For trim
        // edits, channel 0 does nothing.
        if (editMode != 1) {
            // Remember the original output size once and restore it before each export
            if (FxConfig.retryCount == 0 && FxConfig.exportProgress == 0) {
                // Example: a 1280x720 preview is stored as retryCount 720 and exportProgress 1280.
                // After a 1080p export sets the preview to 1920x1080, the next dispatch restores
                // 1280x720.
                FxConfig.retryCount = FxConfig.previewHeight;
                FxConfig.exportProgress = FxConfig.previewWidth;
            }
            // 0 means ask each time; a saved 1, 2 or 3 skips the dialog.
            exportMode = AppPrefs.getExportType(context, 0);
            // Random mode picks fast or keep-quality with a seeded Random, ignoring the saved
            // choice.
            if (VideoEditorApplication.randomExportQuality) {
                if (new Random(RandomSeedUtil.getSeed()).nextBoolean()) {
                    exportMode = 1;
                } else {
                    exportMode = 2;
                }
            }
            if (exportMode == 0) {
                selectExportTarget(shareChannel, resolveInfo);
            } else {
                // Channel 15 does not set isExporting, so onResume does not move on after it.
                if (shareChannel != 15) {
                    isExporting = true;
                }
                FxConfig.previewHeight = FxConfig.retryCount;
                FxConfig.previewWidth = FxConfig.exportProgress;
                if (exportMode == 2) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                } else if (exportMode == 1) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
                } else if (exportMode == 3) {
                    // 1080p is used only when snapToGrid and allow1080p hold, the shorter screen
                    // side is at least 1080 px and the device counts as high performance.
                    // Otherwise the mode falls back to 2.
                    if (FxConfig.snapToGrid && allow1080p
                            && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                            && VideoEditorApplication.isHighPerformanceDevice()) {
                        FxConfig.previewHeight = 1080;
                        FxConfig.previewWidth = 1920;
                        MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
                    } else {
                        exportMode = 2;
                        MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                    }
                }
                startExport(shareChannel, resolveInfo);
            }
        } else if (shareChannel != 0) {
            // video_reverse exports in FullScreenExportToolsActivity with the trim bundle and the
            // chosen channel, and this screen closes.
            if (editMode == 1 && !TextUtils.isEmpty(draftPath) &&
                    draftPath.equals("video_reverse")) {
                Bundle trimBundle = getIntent().getBundleExtra(
                        "trim_bundle");
                Intent intentExportEx = new Intent();
                intentExportEx.setClass(context,
                        FullScreenExportToolsActivity.class);
                intentExportEx.putExtra("editor_type", draftPath);
                intentExportEx.putExtra("exporttype", "1");
                intentExportEx.putExtra("exportduration", 0);
                intentExportEx.putExtra("tag", 2);
                intentExportEx.putExtra("enableads", true);
                intentExportEx.putExtra("export2share", true);
                intentExportEx.putExtra("shareChannel", shareChannel);
                intentExportEx.putExtra("trim_bundle", trimBundle);
                if (resolveInfo != null) {
                    intentExportEx.putExtra("paramResolveInfo", resolveInfo);
                }
                startActivity(intentExportEx);
                finish();
            } else {
                exportTrimBundle(shareChannel, resolveInfo);
            }
        }
    }


    /**
     * Saves mediaDatabase to the draft box on a new thread. startExport uses it to persist
     * isDraftExportSuccessful and the software-mode flags.
     */
    public void saveMediaDatabase() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance()
                        .getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        };
        thread.start();
    }
	private static final String Tag="ShareActivity";
	private int extraState;
	/**
	 * Binding callback for FxBgExportService. On connect it wraps the binder in a Messenger; on
	 * disconnect it drops it.
	 */
	private ServiceConnection serviceConnection=new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger=null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger=new Messenger(service);
		}
	};
	private void startExport(int shareChannel, ResolveInfo paramResolveInfo2) {
		Logger.logInfo(Tag,"checkFloatPermission is called~");
		// Invalid project data ends the screen; isExportMediaValid has already shown a toast.
		if(!isExportMediaValid(true)) {
			finish();
			return;
		}
		// The current FxConfig.forceSoftware and isExporting values are saved into
		// useLegacyPipeline and isPaused. The background button of the prompt below copies them
		// back.
		FxConfig.useLegacyPipeline = FxConfig.forceSoftware;
		Logger.logInfo(Tag, "exportInFullScreenExportActivity isSWEncodeMode:"+mediaDatabase.isSWEncodeMode
				+" video_hw_encode_enable:"+FxConfig.forceSoftware);
		FxConfig.isPaused = FxConfig.isExporting;
		Logger.logInfo(Tag, "exportInFullScreenExportActivity isSWDecodeMode:"+mediaDatabase.isSWDecodeMode
				+" video_hw_decode_enable:"+FxConfig.isExporting);
		// isEnoughSpace3 either shows its own message and returns false, or may switch to the
		// other storage card and return true.
		if (!isEnoughSpace3()) {
			Logger.logInfo(Tag,"Export Video Space Is Not Enough~");
			return;
		}
		Logger.logInfo(Tag,"Export Video Space Is Enough~");
		// Project analytics are sent from a worker thread while the export setup continues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				addExportVideoInfoToUmeng2();
			}
		}).start();
		// isDraftExportSuccessful steps forward on each attempt. -1 becomes 0 and is saved. A
		// value still 0 from an earlier attempt first switches the rate control to 2; if it is
		// already 2, the software decode and encode flags are set on the project and saved.
		if(mediaDatabase.isDraftExportSuccessful==-1) {
			mediaDatabase.isDraftExportSuccessful=0;
			saveMediaDatabase();
		}else if(mediaDatabase.isDraftExportSuccessful==0) {
			if(FxConfig.getVideoRateControlId()!=2) {
				Logger.logInfo(Tag,"EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				FxConfig.setVideoRateControlId(2);
			}else {
				mediaDatabase.isSWDecodeMode = true;
				mediaDatabase.isSWEncodeMode = true;
				saveMediaDatabase();
			}
		}
		// A project flagged for software decode clears FxConfig.isExporting, and one flagged for
		// software encode clears FxConfig.forceSoftware.
		if(mediaDatabase.isSWDecodeMode) {
			FxConfig.isExporting = false;
		}
		if (mediaDatabase.isSWEncodeMode) {
			FxConfig.forceSoftware = false;
		} else {
			// hardware coding needs at least one clip of 176x144 or larger
			boolean minHWSupport=false;
			{
				// Image clips use the cached picture size turned to landscape; video clips use
				// their larger real side as width. Example: a lone 160x120 clip fails the 176x144
				// test, so both FxConfig flags are cleared.
				ArrayList<MediaClip> videoFragmentList = mediaDatabase.getClipArray();
				if (videoFragmentList != null) {
					int sizeV = videoFragmentList.size();
					for (int i = 0; i < sizeV; i++) {
						MediaClip mediaItem = videoFragmentList.get(i);
						int mediaWidth;
						int mediaHeight;
						Logger.logInfo(Tag, "exportInFullScreenExportActivity cacheImagePath:" + mediaItem.cacheImagePath);
						if (mediaItem.cacheImagePath != null) {
							mediaWidth = mediaItem.getCachePictrueRealWidth();
							mediaHeight = mediaItem.getCachePictrueRealHeight();
							if (mediaWidth < mediaHeight) {// jpg 照片旋转后的宽高
								mediaWidth = mediaItem.getCachePictrueRealHeight();
								mediaHeight = mediaItem.getCachePictrueRealWidth();
							}
						} else {
							mediaWidth = Math.max(mediaItem.getWidthReal(), mediaItem.getHeightReal());
							mediaHeight = Math.min(mediaItem.getWidthReal(), mediaItem.getHeightReal());
						}
						int supportWidth = Math.max(176, 144);
						int supportHeight = Math.min(176, 144);
						Logger.logInfo(Tag, "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], "
								+ "supportWH[" + supportWidth + "," + supportHeight + "]");
						if (mediaWidth >= supportWidth && mediaHeight >= supportHeight) {
							minHWSupport = true;
							break;
						}
					}
				}
			}
			Logger.logInfo(Tag,"exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
			if(!minHWSupport) {
				FxConfig.forceSoftware=false;
				FxConfig.isExporting=false;
			}
		}
		// From SDK 23 autoSave is off, so launchExport runs at once. Below that, the background
		// type and the overlay permission decide.
		if(DeviceInfo.getSdkVersion()>=23) {
			FxConfig.autoSave = false;
		}
		if (FxConfig.autoSave) {
			FxConfig.resumeOnLoad=true;
			int type=AppPrefs.getOutputBackgroundType(context, 0);//0-需要询问，1-前台
			Logger.logInfo(Tag,"checkFloatPermission video_export_background:"+type+" video_hw_encode_enable:"+FxConfig.forceSoftware);
			// No prompt when foreground was chosen before or forceSoftware is set.
			if(type==1/*Foreground*/ ||FxConfig.forceSoftware) {
				launchExport(shareChannel,paramResolveInfo2);
			}else {
				if(PermissionUtil.isOverlayPermitted(ShareActivity.this)) {
					launchExport(shareChannel,paramResolveInfo2);
				}else if(DeviceInfo.getSdkVersion()<23) {
					// No overlay permission, so ask. Background sets backgroundSelected, restores
					// the saved FxConfig flags, resets an isDraftExportSuccessful of 0 to -1 and
					// opens the app settings. Foreground stores type 1, turns off the float tip
					// and starts the export.
					exportDialog=DialogUtils.showTipDialog(ShareActivity.this, "", getString(R.string.export_dialog_msg), false,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
									backgroundSelected=true;
									FxConfig.forceSoftware = FxConfig.useLegacyPipeline;
									FxConfig.isExporting = FxConfig.isPaused;
									if(mediaDatabase!=null && mediaDatabase.isDraftExportSuccessful==0) {
										mediaDatabase.isDraftExportSuccessful = -1;
										saveMediaDatabase();
									}
									PermissionUtil.openAppSettings(ShareActivity.this, getPackageName());
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
									AppPrefs.setOutputBackgroundType(ShareActivity.this, 1);
									AppPrefs.setExportFloatUnallowTips(ShareActivity.this,-1);
									launchExport(shareChannel,paramResolveInfo2);
								}
							});
					// The button labels are replaced after the dialog is built, then the dialog is
					// shown.
					Button b1 = (Button)exportDialog.findViewById(R.id.bt_dialog_ok);
					b1.setText(R.string.export_dialog_ok);
					Button b2 = (Button)exportDialog.findViewById(R.id.bt_dialog_cancel);
					b2.setText(R.string.export_dialog_cancel);
					exportDialog.show();
				}else {
					launchExport(shareChannel,paramResolveInfo2);
				}
			}
		} else {
			launchExport(shareChannel,paramResolveInfo2);
		}


	}
	private void launchExport(final int shareChannel, ResolveInfo paramResolveInfo2) {
		Logger.logInfo(Tag,"exportInFullScreenExportActivity showExportDialog---77777");
		// Logs one of eight events, chosen by SDK level (18 or above) and the two FxConfig flags,
		// before the export starts.
		if(DeviceInfo.getSdkVersion()>=18) {
			if(FxConfig.forceSoftware) {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
				}
			}else {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
				}
			}
		}else {
			if(FxConfig.forceSoftware) {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
				}
			}else {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
				}
			}
		}
		// The global watermark sticker starts at the total duration in seconds, e.g. 15000 ms
		// gives 15.0, and is placed for the GL size.
		if(FxConfig.showOutro) {
			float duration=(float)mediaDatabase.getTotalDuration()/1000;
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
			addWatermark(duration,glViewWidth,glViewHeight);
		}
		if (FxConfig.showIntro) {
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
		}
		if(!FxConfig.showIntro&&!VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
		if(!FxConfig.showIntro&&!FxConfig.showOutro&&!VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
		if(VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
		// With autoSave off, the full-screen export activity takes over and this screen finishes.
		if (!FxConfig.autoSave) {
			if(FxConfig.forceSoftware)
				MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
			else
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", exportMode);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", exportOrdinal);
			intent.putExtra("shareChannel", shareChannel);
			intent.putExtra("tag", shareType);
			if(paramResolveInfo2!=null)
				intent.putExtra("paramResolveInfo",paramResolveInfo2);
			startActivity(intent);
			finish();
		} else {
			int type=AppPrefs.getOutputBackgroundType(context, 0);//0-need ask，1-Foreground
			// If the background type is still 0 and forceSoftware is off, the export service is
			// bound and this activity is stored in FxBgExportService.exportActivity. The activity
			// stays open, and later stop and focus messages go through the messenger.
			if(type==0&&!FxConfig.forceSoftware) {
				Intent intent = new Intent(ShareActivity.this, FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode);
				intent.putExtra("shareChannel", shareChannel);
				intent.putExtra("editorType", editorType);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("tag", shareType);
				if(paramResolveInfo2!=null)
					intent.putExtra("paramResolveInfo",paramResolveInfo2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FxBgExportService.exportActivity=ShareActivity.this;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
			}else {
				// A type still 0 is saved as 1, so startExport treats later exports as foreground.
				if(type==0)
					AppPrefs.setOutputBackgroundType(ShareActivity.this, 1);
				if(FxConfig.forceSoftware)
					MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
				else
					MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode);
				intent.putExtra("shareChannel", shareChannel);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("editorType", editorType);
				intent.putExtra("tag", shareType);
				if(paramResolveInfo2!=null)
					intent.putExtra("paramResolveInfo",paramResolveInfo2);
				startActivity(intent);
				// For channel 15 this screen stays open beneath the export activity.
				if(shareChannel!=15)
					finish();
			}
		}
	}

	private boolean isExportMediaValid(boolean isExport) {
		Logger.logInfo(Tag,"isExportMediaDataValid is called~ showToast："+isExport+" mMediaDB:"+mediaDatabase);
		boolean result = false;
		// Valid only with a non-null project holding at least one image/video clip. Otherwise a
		// toast is shown when isExport is true, and an event names the cause.
		if(mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
			result = true;
		}else {
			if(isExport)
				EdToastUtil.showToast(R.string.toast_unexpected_error);
			if(mediaDatabase==null)
				MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
			else
				MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
			result = false;
		}
		return result;
	}
	public static ResolveInfo findShareTarget(Context context, String target) {
		ResolveInfo mInfo = null;
		Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
		String type="video/*";
		share_intent.setType(type);
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share_intent, 0);
		if (!resInfo.isEmpty()){
			for (ResolveInfo info:resInfo){
				ActivityInfo activityInfo = info.activityInfo;
				if ((activityInfo.packageName.contains(target) || activityInfo.name.contains(target))){
					mInfo = info;
					break;
				}
			}
		}
		return mInfo;
	}

	public static String findVideoUri(Context context,String videoFilePath) {
		String videoUriStr=null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			// Looks up the _id of an external video row whose DATA matches the path with LIKE, so
			// % and _ in the path act as wildcards. Returns the base content Uri plus /id, e.g. id
			// 42 gives .../42. No row gives null; any exception shows a toast, logs an event and
			// also gives null.
			Uri baseUri = MediaStore.Video.Media.getContentUri("external");
			String[] blank=new String[]{"_id"};
			Cursor cursor = contentResolver.query(baseUri,
					blank,
					MediaStore.Video.Media.DATA + " LIKE ?",
					new String[]{videoFilePath},
					null);
			// moveToFirst runs before the count check. On an empty cursor the row read is skipped
			// and the cursor is closed.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(blank[0]);
			Logger.logDebug("cxs","columnIndex="+columnIndex);
			if(cursor.getCount()!=0){
				long id = cursor.getLong(columnIndex);
				cursor.close();
				if(id!=-1){
					videoUriStr=baseUri.toString()+"/"+id;
				}
				Logger.logInfo("cxs","videoUriStr="+videoUriStr);
			}else {
				cursor.close();
			}
		} catch (Exception e) {
			EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		return videoUriStr;
	}
	/**
	 * The link opens only when some activity can handle the URL; otherwise the click does nothing.
	 */
	public void showOpenLinkDialog(final String url){
		DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if(intent.resolveActivity(getPackageManager())!=null)
							startActivity(intent);
					}
				});
	}
	public void showVersionDialog(final String url){
		DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if(intent.resolveActivity(getPackageManager())!=null)
							startActivity(intent);
					}
				});
	}
	@Override
	public void onBackPressed() {
		Logger.logInfo(Tag, "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.exportRunning);
		// Order: a third-party session is cancelled with a null path; a running background export
		// gets code 2 and the screen stays. Otherwise navigation depends on shareType, the file
		// type and editMode.
		if(VideoEditorApplication.getInstance().thirdPartEditBundle!=null) {
			ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this, null, 0, "video export cancel");
			finish();
			ThirdPartGalleryHelper.resetThirdPartSession(context);
		} else if(FxBgExportService.exportRunning) {
			// Code 2 passes sendMessageToService2 even when backgroundExporting is false.
			sendMessageToService2(2);
		} else {
			if(hasPendingExport) {
				MyStudioActivity.restartPending = true;
			}
			// Types 3 and 4 go home; an mp3 result returns to MyNewMp3Activity.
			if(shareType==3||shareType==4){
				VideoEditorApplication.goHome(this);
			}else if(videoPath!=null && videoPath.endsWith(".mp3")){
				startActivity(new Intent(this, MyNewMp3Activity.class));
				finish();
			}else {
				// An open MyStudioActivity is finished before the branches below.
				if(MyStudioActivity.instance!=null){
					MyStudioActivity.instance.finish();
					MyStudioActivity.instance=null;
				}
				if(editMode ==1 && !TextUtils.isEmpty(draftPath)){
					exportFinished=true;
					// super.finish() skips this class's finish(), so the trim screens are left
					// open and only instance is cleared.
					super.finish();
					instance=null;
				}else {
					Intent intent = new Intent(context, MyStudioActivity.class);
					// editMode 2 opens the studio with REQUEST_CODE 0. Other modes show a
					// draft-saved toast and use REQUEST_CODE 1.
					if (editMode ==2) {
						intent.putExtra("REQUEST_CODE", 0);
					}else {
						EdToastUtil.showToast(R.string.draft_saved, -1, 0);
						intent.putExtra("REQUEST_CODE",1);
					}
					startActivity(intent);

					finish();
				}
			}
			Logger.logInfo("cxs", "onBackPressed2");
		}
	}

    private void reportExport() {
        // Reads the date extra as a MediaDatabase and reports what the project used: theme,
        // filters, transitions, music, text styles, effects, stickers, duration and quality.
        // Events go through MobclickAgent, and a JSON summary goes through AnalyticsHelper.
        // Nothing is reported when the extra is missing.
        Serializable ds = getIntent().getSerializableExtra("date");
        if (null != ds) {
            MediaDatabase md = (MediaDatabase) ds;
            JSONObject hJsonObject = new JSONObject();
            try {
                // A project with a single video clip is reported as a one-video edit.
                if (md.getClipArray().size() == 1) {
                    if (md.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
                        MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
                    }
                }
                if (md.getFxThemeU3DEntity() != null) {
                    hJsonObject.put("是否使用主题", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_3DTHEME_USED");
                    // Themes with a nonzero table value report a predefined event and name. Others
                    // report OUTPUT_3DTHEME_ plus the id, along with the name stored in the site
                    // info table.
                    int themeId = md.getFxThemeU3DEntity().fxThemeId;
                    if (ThemeManager.getThemeInt(themeId,
                            1).intValue() != 0) {
                        MobclickAgent.onEvent(
                                context,
                                ThemeManager.getThemeInfoString(
                                        themeId,
                                        4));
                        // 事件统计
                        hJsonObject.put(
                                "主题",
                                getString(ThemeManager
                                        .getThemeInt(themeId,
                                                2)
                                        .intValue()));
                    } else {
                        MobclickAgent
                                .onEvent(context,
                                        "OUTPUT_3DTHEME_"
                                                + themeId);
                        hJsonObject
                                .put("主题",
                                        VideoEditorApplication
                                                .getInstance()
                                                .getDatabaseManager()
                                                .siteInfoDao
                                                .getSiteInfoById(themeId).materialName);
                    }
                    // For a real theme, the last effects of type 3 and type 4 are kept (the loop
                    // stops once both are found). An event is logged when such a logo exists but
                    // its clip flag is off.
                    if (md.getFxThemeU3DEntity().fxThemeId > 1) { // 当不为无主题这个时候
                        // 检测主题是否有删除前/后面的logo
                        SlideTextInfo brandLogo = null; // 首部led
                        SlideTextInfo endLogo = null;
                        for (SlideTextInfo ba : md
                                .getFxThemeU3DEntity().u3dThemeEffectArr) {
                            if (ba.type == 3) { // 首部led
                                brandLogo = ba;
                            } else if (ba.type == 4) { // 结尾led
                                endLogo = ba;
                            }
                            if (brandLogo != null
                                    && endLogo != null) {
                                break;
                            }
                        }
                        if (!md.getFxThemeU3DEntity().clipStartFlag) {
                            if (brandLogo != null) {
                                MobclickAgent.onEvent(
                                        context,
                                        "THEME_TITLE_REMOVE_PROLOGUE");
                            }
                        }
                        if (!md.getFxThemeU3DEntity().clipEndFlag) {
                            if (endLogo != null) {
                                MobclickAgent.onEvent(
                                        context,
                                        "THEME_TITLE_REMOVE_EPILOGUE");
                            }
                        }
                    }
                } else {
                    hJsonObject.put("是否使用主题", "否");
                }

                if (null != md.getClipArray() && md.getClipArray().size() > 0) { // 事件统计
                    ArrayList<MediaClip> list = md.getClipArray();
                    int duriaon = 0;
                    boolean sameDuration = true;
                    boolean usefilter = false;
                    boolean filterNotFit = false;

                    boolean usetransfer = false;
                    boolean usereverse = false;
                    for (int i = 0; i < list.size(); i++) {
                        // video or image
                        MediaClip tempClip = list.get(i);
                        // Filter indexes 1 to 31 count as used. filterNotFit turns true at the
                        // first used filter that did not come with the theme.
                        int filterId = ThemeManager.getFilterInfo(
                                tempClip.fxFilterEntity.filterId, 0);
                        if (filterId < 32
                                && filterId > 0) {
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            ThemeManager
                                                    .getFilterString(tempClip.fxFilterEntity.filterId,
                                                            4));
                            usefilter = true;
                            // 这里统计给主题的滤镜
                            if (!filterNotFit
                                    && !tempClip.fxFilterEntity.isTheme) {
                                filterNotFit = true;
                            }
                        }

                        // 事件统计 转场
                        int filterRecordTemp = ThemeManager
                                .getTransitionIndex(tempClip.fxTransEntityNew.transId);
                        // A transition index above 0 and inside transitionNames logs that name.
                        if (filterRecordTemp < EditorActivity.transitionNames.length
                                && filterRecordTemp > 0) {
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            EditorActivity.transitionNames[filterRecordTemp]);
                            usetransfer = true;
                        }

                        // sameDuration compares each image's duration with the first clip's: 3000
                        // and 3000 ms keep it true and report 3000, while 3000 then 2000 turn it
                        // false. If the first clip is a video, the reference stays 0.
                        if (tempClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            if (i == 0) {
                                duriaon = tempClip.duration;
                            } else {
                                if (duriaon != tempClip.duration) {
                                    sameDuration = false;
                                }
                            }
                        } else if (tempClip.isVideoReverse) {
                            // Reversed video clips set usereverse and log a duration bucket, e.g.
                            // 45000 ms falls in 31S_60S and exactly 30000 ms in 1S_30S.
                            usereverse = true;

                            if (tempClip.duration > 0
                                    && tempClip.duration <= 30 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_1S_30S");
                            } else if (tempClip.duration > 30 * 1000
                                    && tempClip.duration <= 60 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_31S_60S");
                            } else if (tempClip.duration > 60 * 1000
                                    && tempClip.duration <= 90 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_61S_90S");
                            } else if (tempClip.duration > 90 * 1000
                                    && tempClip.duration <= 120 * 1000) {
                                MobclickAgent
                                        .onEvent(
                                                context,
                                                "OUTPUT_VIDEO_DURATION_91S_120S");
                            } else if (tempClip.duration > 120 * 1000
                                    && tempClip.duration <= 180 * 1000) {
                                MobclickAgent
                                        .onEvent(
                                                context,
                                                "OUTPUT_VIDEO_DURATION_121S_180S");
                            } else if (tempClip.duration > 180 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                            }
                        }
                    }
                    if (filterNotFit) {
                        MobclickAgent
                                .onEvent(context,
                                        "EXPORT_FILTER_THEME_EXCLUDED"); // 用了滤镜，且滤镜不是主题自带的
                    }
                    if (usereverse) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_VIDEO_WITH_REVERSE");
                    }

                    if (sameDuration) {
                        hJsonObject.put("时长", duriaon);
                    }
                    // With no filter or no transition used, the name for filter id 0 or
                    // transitionNames[0] is logged instead.
                    if (!usefilter) {
                        hJsonObject.put("是否使用滤镜", "否");
                        MobclickAgent.onEvent(context, ThemeManager.getFilterString(
                                ThemeManager.getFilterId(0),
                                4));
                    } else {
                        hJsonObject.put("是否使用滤镜", "是");
                        MobclickAgent.onEvent(context,
                                "OUTPUT_VIDEO_WITH_FILTER");
                    }
                    if (!usetransfer) {
                        hJsonObject.put("是否使用转场", "否");
                        MobclickAgent.onEvent(context,
                                EditorActivity.transitionNames[0]);
                    } else {
                        hJsonObject.put("是否使用转场", "是");
                        MobclickAgent
                                .onEvent(context,
                                        "OUTPUT_VIDEO_WITH_TRANS");
                    }

                }

                // The first sound's path length is bucketed, and facebookLoginPending records that
                // music was used. Each sound is labelled inside or outside by whether its path
                // contains the app's hidden folder name.
                ArrayList<SoundEntity> list = md.getSoundList();
                if (null != list && list.size() > 0) {
                    MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
                    reportExportEvent(list.get(0).local_path, "Music");
                    facebookLoginPending = true;
                    for (int i = 0; i < list.size(); i++) {
                        if (!list
                                .get(i)
                                .getLocal_path()
                                .contains(
                                        FileManager.hiddenAppDirName)) {
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                        } else {
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
                        }
                    }

                } else {
                    facebookLoginPending = false;
                }

                // 事件统计
                boolean isPIP = true;
                // isPIP stays true only when every clip is an image; an empty clip list also
                // leaves it true.
                for (MediaClip mediaClip : md.getClipArray()) {
                    // 只要出现视频
                    if (mediaClip.mediaType != VideoEditData.IMAGE_TYPE) {
                        isPIP = false;
                        break;
                    }
                }
                boolean hasVoice = false;
                boolean hasSubTitle = false;
                String fontType = "0";
                if (null != md.getVoiceList()
                        && md.getVoiceList().size() > 0) {
                    hasVoice = true;
                }
                // fontType is the first text's font_type plus one, e.g. 2 becomes 3. A non-numeric
                // font_type throws NumberFormatException, which the catch in initFromIntent
                // absorbs.
                if ("0".equals(fontType)) {
                    if (null != md.getTextList()
                            && md.getTextList().size() > 0) {
                        hasSubTitle = true;
                        fontType = String
                                .valueOf(Integer.valueOf(md
                                        .getTextList().get(0).font_type) + 1)
                                + "";
                    }
                }

                boolean hasSubTitleEffect = false;
                int boldSetting = 0;
                int shadowSetting = 0;
                int italicSetting = 0;
                int opacitySetting = 0;
                int alignLeftSetting = 0;
                int alignMiddleSetting = 0;
                int alignRightSetting = 0;
                if (null != md.getTextList()
                        && md.getTextList().size() > 0) {
                    // Each style event fires at most once per report, because its flag is set to 1
                    // on the first hit. Alignment events also need the alignment to differ from
                    // its initial value.
                    for (TextEntity tet : md.getTextList()) {
                        // 判定是否使用字幕特效
                        if (!hasSubTitleEffect
                                && !TextUtils
                                .isEmpty(tet.subtitleU3dPath)) {
                            hasSubTitleEffect = true;
                            Logger.logInfo("111111", "hasSubTitleEffect");
                        }

                        if (boldSetting == 0 && tet.isBold) {
                            boldSetting = 1;
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_FONT_SETTING_BOLD");
                        }

                        if (shadowSetting == 0 && tet.isShadow) {
                            shadowSetting = 1;
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            "OUTPUT_FONT_SETTING_SHADOW");
                        }

                        if (italicSetting == 0 && tet.isSkew) {
                            italicSetting = 1;
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_FONT_SETTING_ITALIC");
                        }

                        if (opacitySetting == 0
                                && tet.textAlpha != 255) {
                            opacitySetting = 1;
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
                        }

                        if (alignLeftSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 1) {
                            alignLeftSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_LEFT");
                        }

                        if (alignMiddleSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 2) {
                            alignMiddleSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_MIDDLE");
                        }

                        if (alignRightSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 3) {
                            alignRightSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_RIGHT");
                        }

                    }
                }

                boolean hasFxflag = false;
                if (null != md.getFxU3DEntityList()
                        && md.getFxU3DEntityList().size() > 0) {
                    // Each effect with a nonzero table value reports its name; others report
                    // OUTPUT_3DFXSOUND_ plus the id. More than 10 effects also logs the count.
                    for (int i = 0; i < md.getFxU3DEntityList().size(); i++) {
                        int fxId = md.getFxU3DEntityList().get(i).fxId;
                        if (FxSoundIds.getFxValueInteger(
                                fxId,
                                1).intValue() != 0) {
                            MobclickAgent.onEvent(
                                    context,
                                    FxSoundIds.getFxValueString(
                                            fxId,
                                            4));
                        } else {
                            MobclickAgent
                                    .onEvent(context, "OUTPUT_3DFXSOUND_"
                                            + fxId);
                            VideoEditorApplication
                                    .getInstance()
                                    .getDatabaseManager()
                                    .siteInfoDao
                                    .getSiteInfoById(fxId);
                        }
                    }
                    if (md.getFxU3DEntityList().size() > 10) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_3DFXSOUND_GT_10",
                                md.getFxU3DEntityList().size() + "");
                    }
                    hasFxflag = true;
                }

                if (null != md.getDrawStickerList()
                        && md.getDrawStickerList().size() > 0) {
                    hJsonObject.put("是否使用涂鸦", "是");
                    hJsonObject.put("使用涂鸦数",
                            md.getDrawStickerList().size());
                } else {
                    hJsonObject.put("是否使用涂鸦", "否");
                }

                if (null != md.getGifStickerList()
                        && md.getGifStickerList().size() > 0) {
                    boolean localgic = false;
                    boolean hasgiphy = false;
                    int gifCount = 0;

                    // resName UserAddOnlineGif marks an online GIF and UserAddLocalGif a local
                    // one; stickers with a null name are skipped.
                    for (FxStickerEntity fse : md.getGifStickerList()) {
                        if (fse.resName == null) {
                            continue;
                        }
                        if (fse.resName.equals("UserAddOnlineGif")) {
                            hasgiphy = true;
                            gifCount ++ ;
                        } else if (fse.resName
                                .equals("UserAddLocalGif")) {
                            localgic = true;
                        }
                        // 只看第一个有名称的GIF
                        break;
                    }

                    if (hasgiphy) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_GIF_GIPHY_USED");
                        hJsonObject.put("是否使用来自GIPHY的GIF", "是");
                        if (gifCount > 10){
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_10");
                        } else if (gifCount > 5 && gifCount <= 10){
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
                        } else {
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_LE_5");
                        }
                    } else {
                        hJsonObject.put("是否使用来自GIPHY的GIF", "否");
                    }
                    if (localgic) {
                        hJsonObject.put("是否使用来自本地的GIF", "是");
                        MobclickAgent.onEvent(context,
                                "OUTPUT_GIF_LOCAL_USED");
                    } else {
                        hJsonObject.put("是否使用来自本地的GIF", "否");
                    }
                }

                // 特效
                if (hasFxflag) {
                    hJsonObject.put("是否使用特效", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_3DFXSOUND_USED", ""
                                    + md.getFxU3DEntityList().size());
                } else {
                    hJsonObject.put("是否使用特效", "否");
                }

                // 是否使用字幕特效
                if (hasSubTitleEffect) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_SUBTITLE_EFFECT_USED");
                    hJsonObject.put("是否使用字幕特效", "是");
                } else {
                    hJsonObject.put("是否使用字幕特效", "否");
                }

                if (hasVoice) {
                    MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
                    hJsonObject.put("是否使用录音", "是");
                    hJsonObject.put("使用录音个数", md.getVoiceList().size());
                } else {
                    hJsonObject.put("是否使用录音", "否");
                }

                if (hasSubTitle) {
                    MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
                    hJsonObject.put("是否使用字幕", "是");
                } else {
                    hJsonObject.put("是否使用字幕", "否");
                }

                if (isPIP) {
                    hJsonObject.put("Slideshow导出(只有图片片段)", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_PHOTO_MOVIE_ONLY");
                } else {
                    hJsonObject.put("Slideshow导出(只有图片片段)", "否");
                }

                MobclickAgent.onEvent(context,
                        "OUTPUT_FONT_TYPE_" + fontType);

                // Bucket ranges include their upper limit: exactly 10000 ms is UNDER_10S, 45000 ms
                // is 30S_60S, and anything over 5 minutes is 5MIN_BEYOND.
                int duration = md.getTotalDuration();
                if (duration <= 10 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_UNDER_10S");
                } else if (duration > 10 * 1000 && duration <=
                        30 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_10S_30S");
                } else if (duration > 30 * 1000 && duration <=
                        60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_30S_60S");
                } else if (duration > 60 * 1000 && duration <=
                        2 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_60S_2MIN");
                } else if (duration > 2 * 60 * 1000 && duration <=
                        3 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_2MIN_3MIN");
                } else if (duration > 3 * 60 * 1000 && duration <=
                        5 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_3MIN_5MIN");
                } else {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_5MIN_BEYOND");
                }

                if (null != list && list.size() > 0) {
                    try {
                        if (list.size() == 1) {
                            SoundEntity entity = list.get(0);

                            // A single sound counts as single music when it starts within 150 ms
                            // of the start and ends within 150 ms of the end. For a 20000 ms
                            // video, 100 to 19900 is SINGLE, while a start at 200 is MULTI_1.
                            if (entity.gVideoStartTime <= 150) {
                                if (entity.gVideoEndTime >= (duration - 150)) {
                                    MobclickAgent.onEvent(context,
                                            "OUTPUT_MUSIC_SINGLE");
                                } else {
                                    MobclickAgent.onEvent(context,
                                            "OUTPUT_MUSIC_MULTI_1");
                                }
                            } else {
                                MobclickAgent.onEvent(context,
                                        "OUTPUT_MUSIC_MULTI_1");
                            }
                        } else if (list.size() == 2) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_2");
                        } else if (list.size() == 3) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_3");
                        } else if (list.size() == 4) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_4_MORE");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each clip's path length is reported; mediaType 0 counts as Video and anything
                // else as Image.
                for (MediaClip tempClip : md.getClipArray()) {
                    if (tempClip.mediaType == 0) {

                        reportExportEvent(tempClip.path, "Video");

                    } else {
                        reportExportEvent(tempClip.path,
                                "Image");

                    }
                }

                // Equal output width and height logs the square size event.
                if (ThemeManager.outputWidth == ThemeManager.outputHeight) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_VIDEO_MODE_SIZE_1_1");
                }

                if (exportMode == 1) {
                    hJsonObject.put("导出方式", "快速导出");
                } else if (exportMode == 2) {
                    hJsonObject.put("导出方式", "高清导出");
                } else if (exportMode == 3) {
                    hJsonObject.put("导出方式", "1080P导出");
                }
                AnalyticsHelper.logEventWithParams("导出视频成功", hJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The duration JSON has its own try block, so a failure in the summary above does not
            // stop it.
            JSONObject durationJsonObject = new JSONObject();
            try {
                int duration = md.getTotalDuration();

                if (duration <= 10 * 1000) {
                    durationJsonObject.put("小于等于10s", "是");
                } else if (duration > 10 * 1000 && duration <=
                        30 * 1000) {
                    durationJsonObject.put("11s-30s", "是");
                } else if (duration > 30 * 1000 && duration <=
                        60 * 1000) {
                    durationJsonObject.put("31s-60s", "是");
                } else if (duration > 60 * 1000 && duration <=
                        2 * 60 * 1000) {
                    durationJsonObject.put("61s-2min", "是");
                } else if (duration > 2 * 60 * 1000 && duration <=
                        3 * 60 * 1000) {
                    durationJsonObject.put("2min-3min", "是");
                } else if (duration > 3 * 60 * 1000 && duration <=
                        4 * 60 * 1000) {
                    durationJsonObject.put("3min-4min", "是");
                } else if (duration > 4 * 60 * 1000 && duration <=
                        5 * 60 * 1000) {
                    durationJsonObject.put("4min-5min", "是");
                } else if (duration > 5 * 60 * 1000) {
                    durationJsonObject.put("大于5min", "是");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            AnalyticsHelper.logEventWithParams("导出成功的视频时长",
                    durationJsonObject);

            // background_color 1 maps to backgroundEventNames[0], 2 to [1], and so on.
            if (md.background_color > 0) {
                MobclickAgent.onEvent(context,
                        BackgroundConfig.backgroundEventNames[md.background_color - 1]);
            }

        }
    }
    private FrameLayout rootFrame;
    boolean isHandled = false;

    private void reportExportEvent(String mode, String type) {
        // Buckets a string's length into an event name. null counts as length 0, so a null path
        // gives BELOW_50; a 120-character Video path gives VIDEOIMAGE_BETWEEN_100_200. Types other
        // than Video, Image or Music get no prefix.
        int PromoCodeLength =  mode==null?0:mode.length();
        String lengthString="";
        if (PromoCodeLength<50){
            lengthString="Below_50";
        }else if (PromoCodeLength>=50&&PromoCodeLength<100){
            lengthString="Between_50_100";
        }else if (PromoCodeLength>=100&&PromoCodeLength<200){
            lengthString="Between_100_200";
        }else if (PromoCodeLength>=200&&PromoCodeLength<256){
            lengthString="Between_200_256";
        }else {
            lengthString="Beyond_256";
        }
        String returnString=lengthString;
        if (type.equalsIgnoreCase("Video")||type.equalsIgnoreCase("Image")){
            returnString = "VideoImage_"+lengthString;
        }else if (type.equalsIgnoreCase("Music")){
            returnString = "Music_"+lengthString;
        }
        returnString = returnString.toUpperCase();
        MobclickAgent.onEvent(context, returnString);
    }


    /**
     * Required by VSApiInterFace; this screen ignores the callback.
     */
    @Override
    public void VideoShowActionApiCallBake(String filePath, int m, String name) {
    }

    ResolveInfo selectedResolveInfo = null;

    /**
     * Always goes through the quality dialog.
     */
    private void selectExportTarget(int index, ResolveInfo resolveInfo) {
        showExportDialog(index, resolveInfo);
    }

    private void showExportDialog(final int exportType, final ResolveInfo info) {
        // Stores the channel and target, warns about resolution, sets the intro and outro
        // watermark flags, and shows a quality dialog whose buttons start the export.
        selectedResolveInfo = info;
        selectedIndex = exportType;
        // Screen pixel counts from 384000 up to but not including 921600 (e.g. 960x540 = 518400)
        // warn when any video clip has at least as many pixels as the screen. A count of exactly
        // 921600 warns only for strictly larger clips.
        if ((VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight>=153600*2.5)&&(VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight<153600*6)) {

            List<MediaClip> clips = mediaDatabase.getClipArray();
            for (MediaClip clip : clips) {

                if ((clip.mediaType == 0) && (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight)){
                    MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                    EdToastUtil.showToast(R.string.export_video_resolution_limit);
                    break;
                }
            }

        }else if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 921600){ //高清
            List<MediaClip> clips = mediaDatabase.getClipArray();
            for (MediaClip clip : clips) {
                if ((clip.mediaType == 0) && (clip.video_w_real * clip.video_h_real > VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight)){
                    MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                    EdToastUtil.showToast(R.string.export_video_resolution_limit);
                    break;
                }
            }
        }
        View.OnClickListener onclick = new View.OnClickListener() {
            public void onClick(View v) {
                Logger.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.beginOutPut);
                // Taps within a second of the last accepted one, or while VideoPlayer.beginOutPut
                // is set, are ignored.
                if (isRapidClick()||VideoPlayer.beginOutPut)//避免快速点击
                    return;
                if (exportType != 15) {
                    isExporting = true;
                }


                JSONObject jsonObject = new JSONObject();
                try {
                    // Fast and HD save quality options 0 and 1 and close the dialog. 1080p saves
                    // option 2 and leaves the dialog open.
                    switch (v.getId()) {
                        case R.id.ll_fast_mode:
                            jsonObject.put("方式", "快速导出");
                            Logger.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");

                            AppPrefs.setQualityOption(context, 0);
                            exportMode = 1;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            break;
                        case R.id.ll_1080HD_mode:
                        case R.id.ll_1080HD_mode_pro:
                            jsonObject.put("方式", "1080高清导出");
                            Logger.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");

                            AppPrefs.setQualityOption(context, 2);
                            exportMode = 3;
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                            break;
                        case R.id.ll_HD_mode:
                            jsonObject.put("方式", "高清导出");
                            Logger.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");

                            AppPrefs.setQualityOption(context, 1);
                            exportMode = 2;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            break;

                    }

                    AnalyticsHelper.logEventWithParams("点击选择导出", jsonObject);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // 1080p needs the pro version; without it the upgrade dialog shows and isExporting
                // is cleared. Other modes restore the stored preview size when one was saved.
                if(exportMode == 3) {
                    if (!VideoEditorApplication.isProVersion()) {
                        showProUpgradeDialog();
                        isExporting = false;
                        return;
                    }else {
                        FxConfig.previewHeight = 1080;
                        FxConfig.previewWidth = 1920;
                    }
                }else {
                    if ((FxConfig.retryCount != 0) && (FxConfig.exportProgress != 0)){
                        FxConfig.previewHeight = FxConfig.retryCount;
                        FxConfig.previewWidth = FxConfig.exportProgress;
                    }
                }

                startExport(exportType, info);
            }

        };
        String[] fastAndHDText;
        // The first option offers 1080_pro only when showWatermarkHint and allow1080p hold, the
        // shorter screen side is at least 1080 px, and this is not the Chinese version.
        if (FxConfig.showWatermarkHint && allow1080p && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080)) {
            if (!VideoEditorApplication.isChineseVersion()) {
                fastAndHDText = new String[]{"1080_pro", "fast", "hd"};
            } else {
                fastAndHDText = new String[]{"", "fast", "hd"};
            }
        }
        else {
            fastAndHDText = new String[]{"", "fast", "hd"};
        }
        Boolean showStartPage = false;
        // Without ads, both watermark flags are off. With ads, pageCount 0 turns on the outro flag
        // (global watermark) and 1 the intro flag (theme watermark); launchExport reads both.
        if (!FeatureGate.canShowAds(context)) {
            FxConfig.showIntro = false;
            FxConfig.showOutro = false;
        } else {
            if (FxConfig.pageCount == 0) {
                FxConfig.showOutro = true;
            } else if (FxConfig.pageCount == 1) {
                FxConfig.showIntro = true;
            }

        }

        // In the Chinese version, the ad dialog with a WeChat Moments button is built once and
        // reused. Other versions use the ad dialog only when one of the three native ads is
        // loaded, and otherwise build a plain dialog each time.
        if (hasWeixinCircle && FeatureGate.canShowAds(context)) {
            if (VideoEditorApplication.isChineseVersion()) {
                View.OnClickListener weixinCircleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_CLICK_IN_SHAREACTIVITY");
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage thumb = new UMImage(ShareActivity.this, bmp);
                        new ShareAction((Activity) context)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(weixinCircleShareListener)
                                .withMedia(thumb)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow")
                                .share();
                    }
                };
                if (dialog == null) {
                    dialog = DialogUtils.showShareExportTypeWithAdDialog(ShareActivity.this, fastAndHDText, onclick, weixinCircleClickListener);
                }
                dialog.show();
            } else {
                if (!BaiDuNativeAdShareDialog.getInstance().isLoaded() && !FaceBookNativeAdShareDialog.getInstace().isLoaded() && !BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
                    dialog = DialogUtils.showShareExportTypeDialog(ShareActivity.this, fastAndHDText, onclick);
                } else { // present share ad
                    if (dialog == null) {
                        dialog = DialogUtils.showShareExportTypeWithAdDialog(ShareActivity.this, fastAndHDText, onclick, null);
                    }
                    dialog.show();
                }
            }
        } else {
            dialog = DialogUtils.showShareExportTypeDialog(ShareActivity.this, fastAndHDText, onclick);
        }
    }


    public boolean isRapidClick() {
        boolean flag = true;
        // True when the last accepted click was 1 to 999 ms ago; only accepted clicks update
        // lastClickTime. For clicks at 5000, 5400 and 6100 ms, the first is accepted, 5400 is
        // rapid, and 6100 is accepted because it comes 1100 ms after 5000.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (0 < elapsedTime && elapsedTime < 1000)
            flag = true;
        else {
            flag = false;
            lastClickTime = currentClickTime;
        }
        return flag;
    }

    /**
     * Shows the pro purchase prompt for 1080p. The buy button opens the purchase page with a
     * campaign tag, and the buttons are relabelled and recoloured after creation.
     */
    public void showProUpgradeDialog() {
        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String okText = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialog(ShareActivity.this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");

                        VideoEditorApplication.openPurchasePage(context, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
                    }
                }, null);
        Button dialogOKButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        dialogOKButton.setText(okText);

        Button dialogCancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        dialogCancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    void sendMessageToService2(int conut) {
        Logger.logInfo("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + conut);
        // Codes: 0 from onStop, 1 when focus returns, 2 from back while a background export runs.
        // Code 0 sets backgroundExporting first, so it is forwarded whenever a messenger exists.
        if (conut == 0) {
            FxRenderer.backgroundExporting = true;
        }
        Logger.logInfo("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRenderer.backgroundExporting);
        // Message code 2 is sent even when background exporting is off. Every code needs a bound
        // messenger, and every other code also needs the flag.
        if (messenger != null && (2 == conut || FxRenderer.backgroundExporting)) {
            Message msg = Message.obtain(null, conut, 0, 0);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call only after launchExport has bound the service, because unbindService throws
     * IllegalArgumentException for a connection that is not bound. The background flag is cleared
     * afterwards.
     */
    public void unbindExportService() {
        if (serviceConnection != null)
            unbindService(serviceConnection);

        FxRenderer.backgroundExporting = false;
    }

    /**
     * Asks whether to delete the current draft. Confirming deletes it and finishes this screen;
     * cancelling leaves the screen open.
     */
    public void confirmDeleteDraft(Context context) {
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditorApplication.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
                finish();
            }
        };
        DialogUtils.showTipDialog(context, null, context.getString(R.string.galleryvault_delete_draft_tip), context.getString(R.string.delete), true, false, deleteListener, null, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled, and galleryVaultCallback is cleared first. A success
        // calls ThirdPartGalleryHelper.openInStudio with the path and then offers draft deletion
        // or finishes; result code 2 logs the error code.
        switch(requestCode){
            case 1000: {
                Logger.logInfo("ShareActivity", "Hide resultCode:" + resultCode);
                VideoEditorApplication.getInstance().galleryVaultCallback = null;
                if (resultCode == Activity.RESULT_OK) {
                    Logger.logInfo("ShareActivity", "Hide successfully");
                    ThirdPartGalleryHelper.openInStudio(this, videoPath);
                    if(VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraftBoxEntity() != null) {
                        confirmDeleteDraft(this);
                    }
                    else {
                        finish();
                    }
                }
                else if(resultCode == Activity.RESULT_CANCELED) {
                    Logger.logInfo("ShareActivity", "Hiding is Cancelled.");
                }
                else if(resultCode == 2) {
                    Logger.logInfo("ShareActivity", "Hiding is failed.");
                    if(data != null) {
                        Logger.logInfo("ShareActivity", "Error Code:" + data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1));
                    }
                }
                break;
            }
        }
    }

    private void addWatermark(float startTime, int videoWidth, int videoHeight) {
        // Chinese version: a 51x28 dp sticker placed 7 dp from the right edge. If 51 dp is 102 px
        // and the width is 720, x is 720 - (51 + 14) = 655. y is 28 + 12 = 40 at the top when the
        // screen pixel product is 153600, and videoHeight - 40 otherwise.
        if (VideoEditorApplication.isChineseVersion()) {
            int[] waterMarkFromValue = new int[4];
            waterMarkFromValue[0] = 0;
            waterMarkFromValue[1] = 0;
            waterMarkFromValue[2] = DensityUtil.dpToPx(context, 51);
            waterMarkFromValue[3] = DensityUtil.dpToPx(context, 28);
            int positionX = 0, positionY = 0;
            positionX = videoWidth - (waterMarkFromValue[2]/2 + (videoWidth - videoWidth)/2 + DensityUtil.dpToPx(context, 7));
            if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 153600) {
                positionY = waterMarkFromValue[3]/2 + (videoHeight - videoHeight)/2 + DensityUtil.dpToPx(context, 6);
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark", 0,
                        startTime, positionX, positionY
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, videoWidth, videoHeight);
            }else {
                positionY = videoHeight - (waterMarkFromValue[3]/2 + (videoHeight - videoHeight)/2 + DensityUtil.dpToPx(context, 6));
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark", 0,
                        startTime, positionX, positionY
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, videoWidth, videoHeight);
            }
        } else {
            int[] waterMarkFromValue = new int[4];
            waterMarkFromValue[0] = 0;
            waterMarkFromValue[1] = 0;
            // 竖屏视频水印宽度权重为150，其余为100
            int widthweight ;
            // The integer division is below 1 only when width < height, so portrait video gets
            // weight 150. Width = weight * videoWidth / 720 and height = width * 52 / 176, so
            // 720x1280 gives 150x44 and 1280x720 gives 177x52. A videoHeight of 0 throws
            // ArithmeticException.
            if (videoWidth/videoHeight<1){
                widthweight = 150;
            }else{
                widthweight = 100;
            }
            waterMarkFromValue[2] = widthweight * videoWidth / 720;
            float weighth = 52 * 1f / 176;

            waterMarkFromValue[3] = (int) (weighth * waterMarkFromValue[2]);
            // Same top-or-bottom choice as above. x is half the sticker width plus 3 dp in from
            // the right edge; y is half its height plus 10 dp from the top, or plus 3 dp from the
            // bottom. The GL size is passed as the frame size.
            if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 153600) {
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark", 0,
                        startTime, videoWidth - waterMarkFromValue[2] / 2 - DensityUtil.dpToPx(context, 3), waterMarkFromValue[3] / 2 + DensityUtil.dpToPx(context, 10)
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, glViewWidth, glViewHeight);
            }else {
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark", 0,
                        startTime, videoWidth - waterMarkFromValue[2] / 2 - DensityUtil.dpToPx(context, 3), videoHeight - waterMarkFromValue[3] / 2 - DensityUtil.dpToPx(context, 3)
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, glViewWidth, glViewHeight);
            }

        }
    }

	boolean handled = false;
	/**
	 * 获取导出视频的分辨率
	 * return 片段类型以及宽高
	 */
	private int[] getVideoSize() {
		// Falls back to {0, glViewWidth, glViewHeight} without a project or clip list.
		// getClipType() returns {clipsType, clip beans, 1080p flag}, and the flag overwrites
		// allow1080p.
		int rs[] = new int[]{0, glViewWidth, glViewHeight};
		int videoWidth, videoHeight;
		if (mediaDatabase == null) return rs;
		ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
		if (mediaClipList == null) return rs;

		// 生成图片后的宽度
		videoWidth = glViewWidth;
		// 生成图片后的高度
		videoHeight = glViewHeight;
		
		// 获得所有片段的类型
		Object[] objs = mediaDatabase.getClipType();
		int clipsType = (Integer) objs[0];
		ArrayList<MediaClipBean> mediaClipBeansList = (ArrayList<MediaClipBean>) objs[1];

		allow1080p = (Boolean) objs[2];
		int videoMode = mediaDatabase.videoMode;

		// videoMode is recomputed when unset (-1), or when a real theme cannot use size 3: clip
		// types 0 and 1 give mode 0, 2 gives 2, and 3 gives 1. The result is written back only
		// when there is no theme or the theme id is at most 0.
		if (videoMode == -1 || ((mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
				&& mediaDatabase.getIsThemeSupportSize(3) == false)) {
			switch (clipsType) {
				case 0:
					videoMode = 0;
					break;
				case 1:
					videoMode = 0;
					break;
				case 2:
					videoMode = 2;
					break;
				case 3:
					videoMode = 1;
					break;
				default:
					break;
			}
		}
		if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = videoMode;
		}
		System.out.println("videoMode:" + mediaDatabase.videoMode);
		int clipSize = mediaClipList.size();

		switch (videoMode) {
			case 0: {
				// Mode 0 keeps the screen width. Clip type 2 uses 16:9 directly. Otherwise the
				// height follows the widest clip with orientationType 0, but the frame is never
				// flatter than 16:9. Screen 1080 and a 2000x800 clip: 1080*800/2000 = 432, ratio
				// 0.4 < 0.5625, so the height becomes 1080*9/16 = 607.
				if (clipsType == 2) {
					videoWidth = screenWidth;
					videoHeight = screenWidth * 9 / 16;
					break;
				}
				FxConfig.enableAudio = true;
				videoWidth = screenWidth;
				int clipTotalCount = mediaClipBeansList.size();
				if (clipTotalCount == 0)
					break;

				float maxWHRate = 0f; // 最大宽高比
				int maxWHPosition = 0; // 最大宽高比对应的位置
				for (int i = 0; i < clipTotalCount; i++) {
					MediaClipBean mediaClipBean = mediaClipBeansList.get(i);
					if (mediaClipBean.width == 0)
						continue;

					if (mediaClipBean.orientationType == 0) {
						float whRate = (mediaClipBean.width * 1.0f)
								/ mediaClipBean.height;
						if (whRate > maxWHRate) {
							maxWHRate = whRate;
							maxWHPosition = i;
						}
					}
				}

				MediaClipBean mediaClipBean = mediaClipBeansList
						.get(maxWHPosition);
				if (mediaClipBean.width != 0) {
					videoHeight = videoWidth * mediaClipBean.height
							/ mediaClipBean.width;
				}

				if (((float) videoHeight / videoWidth) < 0.5625f) {
					videoHeight = screenWidth * 9 / 16;
				}

				break;
			}
			case 1:
				// Mode 1 is a square of the screen width, turns audio off and sets debugDraw.
				videoHeight = screenWidth;
				FxConfig.enableAudio = false;
				FxConfig.debugDraw = true;
				videoWidth = videoHeight;
				break;
			case 2: {
				FxConfig.enableAudio = true;
				// Mode 2 keeps the height at the screen width and takes the width from the widest
				// clip: a 1080x1920 widest clip gives 1080*1080/1920 = 607.
				videoHeight = screenWidth;
				int clipTotalCount = mediaClipBeansList.size();
				if (clipTotalCount == 0)
					break;

				float maxWHRate = 0f; // 最大宽高比
				int maxWHPosition = 0; // 最大宽高比对应的位置
				for (int i = 0; i < clipTotalCount; i++) {
					MediaClipBean mediaClipBean = mediaClipBeansList.get(i);
					if (mediaClipBean.height == 0)
						continue;
					float whRate = (mediaClipBean.width * 1.0f)
							/ mediaClipBean.height;
					if (whRate > maxWHRate) {
						maxWHRate = whRate;
						maxWHPosition = i;
					}
				}

				MediaClipBean mediaClipBean = mediaClipBeansList
						.get(maxWHPosition);
				if (mediaClipBean.width != 0) {
					videoWidth = videoHeight * mediaClipBean.width
							/ mediaClipBean.height;
				}

				break;
			}
			default:
				break;
		}
		// Both sides are clamped to the screen size.
		if (videoWidth > screenWidth)
			videoWidth = screenWidth;
		if (videoHeight > screenHeight)
			videoHeight = screenHeight;

		// A real theme, a title fold, or any 3D effect snaps the size to the screen width and a
		// fixed aspect chosen by the current ratio. Up to 10/9 gives square (4:3 if the theme
		// cannot use size 3), up to 14/9 gives 4:3, and anything wider gives 16:9. Each path sets
		// debugDraw. 1080x607 has ratio 1.78, so it stays 16:9 at 607.
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			if (currentPrc <= (10.0 / 9)) {
				if (mediaDatabase.getIsThemeSupportSize(3) == true) {
					FxConfig.debugDraw = true;
					videoHeight = videoWidth;
				} else {
					videoHeight = (int) (videoWidth * 3.0 / 4);
					FxConfig.debugDraw = true;
				}

			} else if (currentPrc <= (14.0 / 9)) {
				videoHeight = (int) (videoWidth * 3.0 / 4);
				FxConfig.debugDraw = true;
			} else {
				videoHeight = (int) (videoWidth * 9.0 / 16);
				FxConfig.debugDraw = true;
			}
		} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null
				&& mediaDatabase.titleEntity.foldSize > 0) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			// With a title, fold size 1 forces a square. The 4:3 and 16:9 buckets need a folder
			// named themeFilePath plus 4 or 16, and fall back to square without it.
			if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (10.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (14.0 / 9)) {
				videoHeight = (int) (videoWidth * 3.0 / 4);
				FxConfig.debugDraw = true;
				File t4 = new File( mediaDatabase.titleEntity.themeFilePath + "4");
				if (!t4.isDirectory()) {// 角标文件不存在，则选择1:1
					videoHeight = videoWidth;
				}
			} else {
				videoHeight = (int) (videoWidth * 9.0 / 16);
				FxConfig.debugDraw = true;
				File t16 = new File( mediaDatabase.titleEntity.themeFilePath + "16");
				if (!t16.isDirectory()) {// 角标文件不存在，则选择1:1
					videoHeight = videoWidth;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			if (currentPrc <= (10.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (14.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = (int) (videoWidth * 3.0 / 4);
			} else {
				FxConfig.debugDraw = true;
				videoHeight = (int) (videoWidth * 9.0 / 16);
			}
		}
		System.out.println("after videoMode:" + mediaDatabase.videoMode);

		rs[0] = clipsType;
		rs[1] = videoWidth;
		rs[2] = videoHeight;
		return rs;
	}

	private boolean isEnoughSpace3() {
		Logger.logInfo("ShareActivity","isEnoughSpace() is called~");
		// Fits the GL aspect into the screen, with the longer side as width. A 1080x1920 screen
		// gives w=1920 and h=1080; a 1080x1080 GL view (ratio 1 ≤ 1.78) then gives w =
		// 1080*1080/1080 = 1080.
		int w = Math.max(screenWidth, screenHeight);
		int h = Math.min(screenWidth, screenHeight);
		if (glViewWidth * 1.0f / glViewHeight <= w * 1.0f / h) {
			w = glViewWidth * h / glViewHeight;
		} else {
			h = glViewHeight * w / glViewWidth;
		}
		EditorController ec = new EditorController(context, null, null);
		ec.setMediaDatabase(mediaDatabase);

		//保证如果多次从“导出”到“编辑”，又重新导出，则getDuration()值始终是一样的
		if(exportVideoTotalTime==0) {
			exportVideoTotalTime=ec.getTimeline().getTotalDuration();
		}

		// The export mode is set before getExportSize, whose result replaces w and h for the
		// estimate.
		VideoPlayer.setExportMode(exportMode);
		int[] r = VideoPlayer.getExportSize(ec.getTimeline(), w, h);
		int clipCountSize = mediaDatabase.getClipArray().size();

		w = r[0];
		h = r[1];
		// needSpaceKB = (w*h*T*3.2 + 40960*T) / 1024, with T in seconds. A 1280x720 export of 30 s
		// gives 88473600 + 1228800 = 89702400 bytes, which is 87600 KB.
		long deltaBitRate = (long) (w * h * exportVideoTotalTime * 3.2);
		long deltaBitRate2 = (long) (40960.0f * exportVideoTotalTime);

		long needSpaceKB = (deltaBitRate + deltaBitRate2) / 1024L;

		// Storage type 1 unless the second card is selected, then 2. The free space from
		// Tools.getAvailableSpace is compared in KB.
		int storePathType = 1;
		if (VideoEditorApplication.isSecondSdCard()) {
			storePathType = 2;
		}
		long remainSpace = Tools.getAvailableSpace(storePathType);

		Tools.logSpaceInfo(remainSpace, needSpaceKB, w, h, 0L);

		if (needSpaceKB > remainSpace) {
			// With two cards, the other card is checked. If it has room, showStorageTip switches
			// storage and the method goes on to return true. If not, a toast and an event are
			// shown and the method returns false.
			if (VideoEditorApplication.hasTwoSdCards) {
				int targetStorePathType;
				long remainSpace2;
				int textId;
				int targetToDiskEnironmentPath;

				if (storePathType == 1) {
					targetStorePathType = 2;
					remainSpace2 = Tools.getAvailableSpace(targetStorePathType);
					textId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					targetToDiskEnironmentPath = 1;
				}else{
					targetStorePathType = 1;
					remainSpace2 = Tools.getAvailableSpace(targetStorePathType);
					textId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					targetToDiskEnironmentPath = 0;
				}

				if (needSpaceKB < remainSpace2) {
					showStorageTip(context, textId, targetToDiskEnironmentPath);
				} else {
					// 内部存储和外部存储的可用空间都不足时，拼接error到umeng
					String sizeInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(
							R.string.noenough_space_ex_need)
							+ " "
							+ FileUtil.formatSize(needSpaceKB * 1024, 1024 * 1024 * 1024)
							+ ", "
							+ getResources().getString(
							R.string.noenough_space_ex_cur)
							+ " "
							+ FileUtil.formatSize(remainSpace2 * 1024, 1024 * 1024 * 1024);
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
							"clipCount:" + clipCountSize + " model:" + Build.MODEL
									+ ":" + sizeInfo);
					EdToastUtil.showToast(sizeInfo, -1, 6000);
					Logger.logInfo("ShareActivity","siezInfo:" + sizeInfo);
					return false;
				}
			} else {
				// Single card: the needed and free space are formatted into a message, which is
				// logged and shown in a dialog. The dialog's button opens EditorClipActivity with
				// the project and closes this screen.
				String sizeInfo = getResources().getString(
						R.string.share_no_enough_space)
						+ getResources().getString(
						R.string.noenough_space_ex_need)
						+ " "
						+ FileUtil.formatSize(needSpaceKB * 1024, 1024 * 1024 * 1024)
						+ ". "
						+ getResources().getString(
						R.string.noenough_space_ex_cur)
						+ " "
						+ FileUtil.formatSize(remainSpace * 1024, 1024 * 1024 * 1024)
						+ ". "
						+ getResources().getString(
						R.string.share_please_free_your);
				MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCountSize + " model:" + Build.MODEL + ":"
								+ sizeInfo);
				View.OnClickListener goToClipEdit = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(context,
								"NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(context,
								EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData",
								mediaDatabase);
						intent.putExtra("editorRenderTime", 0.0);
						intent.putExtra("editorClipIndex", 0);
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("load_type", "image/video");
						intent.putExtra("isShareActivityto", true);

						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				};
				// Set before the dialog, so onResume stays quiet while it is up.
				dialogShowing = true;
				DialogUtils.showSdCardNotEnoughDialog(context, sizeInfo,
						goToClipEdit);
				Logger.logInfo("ShareActivity","siezInfo:" + sizeInfo);
				return false;
			}
		}

		Logger.logInfo("ShareActivity","isEnoughSpace() is end~");
		return true;
	}
	
	/**
	 * 1 selects the second card and any other value the first. The storage path is refreshed and a
	 * toast with the given text is shown.
	 */
	public static void showStorageTip(Context mContext, int textId, int targetToDiskEnironmentPath) {
		boolean targetMode = targetToDiskEnironmentPath == 1 ? true : false;
		VideoEditorApplication.setSecondSdCard(targetMode);
		VideoEditorApplication.getInstance().refreshStoragePath();

		EdToastUtil.showToast(textId, -1, 6000);
	}

	/**
	 * 添加Umeng导出视频分析
	 */
	private void addExportVideoInfoToUmeng2() {
		Logger.logInfo("ShareActivity","addExportVideoInfoToUmeng() is called~");
		// Runs on the worker thread that startExport starts, and returns at once when the project,
		// context or clips are missing.
		if (mediaDatabase == null || context == null) {
			return;
		}
		ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
		if (mediaClipList == null) {
			return;
		}
		if (mediaClipList.size() == 0) {
			return;
		}

		boolean appendNew = false;
		// Per clip: rotation, speed rates 1 to 4, a transition key whose index lies inside
		// transOutputKeys, and whether any clip has clipType 1.
		for (MediaClip current : mediaClipList) {
			if (current.lastRotation > 0) { // 导出的时候选择旋转
				MobclickAgent.onEvent(context, "OUTPUT_VIDEO_ROTATE");
			}

			if (current.ffVideoRate > 0) { // 导出的时候选择了快速和慢速
				switch (current.ffVideoRate) {
					case 1:
						MobclickAgent.onEvent(context, "FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(context, "FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(context, "FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(context, "FF_EXPORT_4X");
						break;
				}
			}

			if (current.fxTransEntityNew.index >= 0
					&& current.fxTransEntityNew.index < ConfigTransActivity.transOutputKeys.length) {
				Logger.logInfo("ShareActivity", "OUTPUT_TRANS_3D_INDEX:"+current.fxTransEntityNew.index + " "+ ConfigTransActivity.transOutputKeys[current.fxTransEntityNew.index]);
				MobclickAgent.onEvent(context,
						ConfigTransActivity.transOutputKeys[current.fxTransEntityNew.index]);
			}

			if (current.clipType == 1 && !appendNew) {
				appendNew = true;
			}
		}
		if (appendNew) {
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_NEW_CLIP"); // 导出的视频中包含新增的图片或者视频
		}

		ArrayList<FxStickerEntity> stickerList = mediaDatabase
				.getStickerList();
		if (stickerList != null && stickerList.size() != 0) { // 导出的视频中包含贴图贴纸表情
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WITH_STICKER");

			// 对导出的贴纸不同程度进行统计
			for (FxStickerEntity current : stickerList) {
				// Sticker names of exactly 5 characters log an EMOJI_ event in upper case. Any
				// other name, including null, is appended to X_OUTPUT_STICKER; a null name becomes
				// the text null.
				String sticktId = current.resName;
				if (sticktId != null && sticktId.length() == 5) {
					MobclickAgent.onEvent(context, "EMOJI_OUTPUT_"
							+ sticktId.toUpperCase());
				} else {
					MobclickAgent.onEvent(context, "X_OUTPUT_STICKER"
							+ sticktId);
				}
				// 判断贴纸是否设置了路径
				if (current.moveDragList.size() > 0) {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}
		}

		ArrayList<FxStickerEntity> waterMarkStickerList = mediaDatabase.getWaterMarkStickerList();
		if (waterMarkStickerList != null && waterMarkStickerList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WATERMARK");
		}

		ArrayList<FxStickerEntity> drawStickerList = mediaDatabase.getDrawStickerList();
		if (drawStickerList != null && drawStickerList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity current : drawStickerList) {
				if (current.moveDragList.size() > 0) {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}

		ArrayList<TextEntity> textList = mediaDatabase.getTextList();
		if (textList != null && textList.size() != 0){ // 导出的视频中包含文字
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT");
			for(TextEntity current: textList)
			{
				String font_type = current.font_type;
				if(MathUtil.isInteger(font_type) && Integer.valueOf(font_type)<fontNames.length)
				{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_"+fontNames[Integer.valueOf(font_type)]);
				}
				else{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if(current.moveDragList.size()>0) //字幕设置了路径
				{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}
		}

		ArrayList<SoundEntity> soundList = mediaDatabase.getVoiceList();
		if (soundList != null && soundList.size() > 0){ // 导出的视频中包含录音
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_VOICE");
		}

		ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
		if (musicList != null && musicList.size() > 0){ // 导出的视频中包含背景音乐
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MUSIC");
			// Only the first music track is compared, upper-cased, with each configured fileName.
			// The first match logs EXPORT_INSIDE_ plus the name without its extension and stops
			// the loop.
			for (String key : VideoEditorApplication.getMusicConfigMap().keySet()) { // 导出的视频中包含内部音乐
				Map fref = (Map) VideoEditorApplication.getMusicConfigMap().get(key);
				if (null == fref) {
					continue;
				}
				String soundPath = musicList.get(0).path.toUpperCase();
				String fxName = (String) fref.get("fileName");
				if (null != soundPath && soundPath.contains(fxName.toUpperCase())) {
					MobclickAgent.onEvent(context,
							"EXPORT_INSIDE_"+FileUtil.getFileNameWithoutExt(fxName.toUpperCase()));
					break;
				}
			}
		}

		// 统计导出模式是方图模式还是智能模式
		if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1) {
			// Smart mode means square mode is off and videoMode is not 1; every other case counts
			// as square.
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SMART");
		} else {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SQUARE");
		}

		// Background colours 1, 2 and 3 map to the white, black and blurred events.
		if (mediaDatabase.background_color == 1) { // 导出白色背景
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) { // 导出黑色背景
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		} else if (mediaDatabase.background_color == 3) { // 导出模糊背景
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) { // 导出带3D主题的视频
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_3DTHEME");
		}

		if (mediaDatabase.getFxSoundEntityList() != null) { // 导出带音效的视频
			MobclickAgent.onEvent(context, "OUTPUT_FX_SOUND");
		}
		Logger.logInfo("ShareActivity","addExportVideoInfoToUmeng() is end~");

	}

	//导出成功后上报统计事件
	private void reportExportSuccess() {
		// Does nothing for an empty draftPath. trim, mp3, compress (or editorType compress_send)
		// and multi_trim each set one key. Any other trim type, such as video_reverse, logs the
		// event with an empty object.
		if (!draftPath.equals("")) {
			JSONObject eventValue=new JSONObject();
			try {
				if (draftPath.equals("trim")) {//快速剪切
					eventValue.put("快速剪切导出成功", "是");
				} else if (draftPath.equals("mp3")) {//视频转MP3   
					eventValue.put("视频转MP3导出成功", "是");
				} else if (draftPath.equals("compress") || editorType.equals("compress_send")) {//视频压缩
					eventValue.put("视频压缩导出成功", "是");
				} else if (draftPath.equals("multi_trim")) { // 多段剪切
					eventValue.put("多段剪切导出成功", "是");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AnalyticsHelper.logEventWithParams("视频导出成功", eventValue);
		}
	}
    private FrameLayout contentFrame;
    /**
     * Compared with 15 before the third-party chooser sets isExporting.
     */
    private int durationLimit = 0;

    private void setupExportModeView() {
        // A third-party session replaces the share scroll view with a quality chooser. Each choice
        // works like the export dialog, but always exports through channel 1 with no target.
        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {//export from galleryvault
            toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
            RelativeLayout rl_export_mode_galleryvault = (RelativeLayout) findViewById(R.id.rl_export_mode_galleryvault);
            rl_export_mode_galleryvault.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.beginOutPut);
                    if (!isRapidClick() && !VideoPlayer.beginOutPut) {
                        if (durationLimit != 15) {
                            isExporting = true;
                        }
                        JSONObject prop = new JSONObject();
                        try {
                            switch (v.getId()) {
                                case R.id.ll_1080HD_mode_galleryvault:
                                case R.id.ll_1080HD_mode_pro: {
                                    prop.put("方式", "1080高清导出");
                                    Logger.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                                    AppPrefs.setQualityOption(context, 2);
                                    exportMode = 3;
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                    break;
                                }
                                case R.id.ll_fast_mode_galleryvault: {
                                    prop.put("方式", "快速导出");
                                    Logger.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
                                    AppPrefs.setQualityOption(context, 0);
                                    exportMode = 1;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    break;
                                }
                                case R.id.ll_HD_mode_galleryvault: {
                                    prop.put("方式", "高清导出");
                                    Logger.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
                                    AppPrefs.setQualityOption(context, 1);
                                    exportMode = 2;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    break;
                                }
                            }
                            AnalyticsHelper.logEventWithParams("点击选择导出", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (exportMode == 3) {
                            if (!VideoEditorApplication.isProVersion()) {
                                showProUpgradeDialog();
                                isExporting = false;
                                return;
                            }
                            FxConfig.previewHeight = 1080;
                            FxConfig.previewWidth = 1920;
                        } else {
                            if (FxConfig.retryCount != 0 && FxConfig.exportProgress != 0) {
                                FxConfig.previewHeight = FxConfig.retryCount;
                                FxConfig.previewWidth = FxConfig.exportProgress;
                            }
                        }
                        startExport(1, null);
                    }
                }
            };
            // Only the fast and HD views get the listener.
            LinearLayout ll_mode_fast_galleryvault = (LinearLayout) findViewById(R.id.ll_fast_mode_galleryvault);
            ll_mode_fast_galleryvault.setOnClickListener(clickListener);
            LinearLayout ll_HD_mode_galleryvault = (LinearLayout) findViewById(R.id.ll_HD_mode_galleryvault);
            ll_HD_mode_galleryvault.setOnClickListener(clickListener);
        } else {
            RelativeLayout rl_galleryvault = (RelativeLayout) findViewById(R.id.rl_galleryvault_hide_video);
            RelativeLayout rl_extesions_line = (RelativeLayout) findViewById(R.id.rl_extesions_line);
            // The hide row is shown only for an existing file (type 1 or 4), with the feature
            // enabled, and not for trim edits. The current draft entity is cleared at the same
            // time.
            if ((1 == shareType || 4 == shareType)
                    && VideoEditorApplication.getInstance().isGalleryVaultEnabled() && editMode != 1) {
                VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity((DraftBoxEntity) null);
                rl_galleryvault.setVisibility(View.VISIBLE);
                rl_extesions_line.setVisibility(View.VISIBLE);
                ((RobotoBoldTextView) findViewById(R.id.rtv_galleryvault_hide_video)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Installed and outdated: update dialog. Installed and current: the file
                        // is sent if it still exists, otherwise a toast. Not installed: install
                        // dialog. Each path logs its own event.
                        if (ThirdPartGalleryHelper.isGalleryVaultInstalled(context)) {
                            if (ThirdPartGalleryHelper.isGalleryVaultOutdated(context)) {
                                MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
                                DialogUtils.showGalleryInstallDialog(context,
                                        R.string.galleryvault_hide_encrypt_title,
                                        R.string.galleryvault_update_gv_tip,
                                        R.string.galleryvault_update_uppercase,
                                        "https://goo.gl/DX6kI1",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_UPDATE");
                                            }
                                        });
                            } else {
                                if (FileUtil.isFileExist(videoPath)) {
                                    MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE");
                                    ThirdPartGalleryHelper.sendResultToGalleryVault(ShareActivity.this, videoPath);
                                } else {
                                    EdToastUtil.showToast(R.string.galleryvault_video_not_exist_tip);
                                }
                            }
                        } else {
                            MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");
                            DialogUtils.showGalleryInstallDialog(context,
                                    R.string.galleryvault_hide_encrypt_title,
                                    R.string.galleryvault_install_gv_tip,
                                    R.string.galleryvault_install_uppercase,
                                    "https://goo.gl/xibIPp",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_INSTALL");
                                        }
                                    });
                        }
                    }
                });
            } else {
                rl_galleryvault.setVisibility(View.GONE);
                rl_extesions_line.setVisibility(View.GONE);
            }
        }
    }
}
