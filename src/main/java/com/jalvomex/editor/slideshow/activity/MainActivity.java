/*
 * Runs the app's home screen. onCreate stores static references to the activity, records
 * preferences, loads a native library, builds the views and posts a delayed message. That
 * message's handler checks storage, loads the ffmpeg library (offering a download when the
 * expected copy is missing) and validates channel meta-data, then reports any interrupted export,
 * checks for an update and starts the badge service. The first time the window gains focus, a
 * cover layout fades out, the single-page pager adapter is attached and the nav indicator moves to
 * the page chosen by the launching intent's request code. Back presses step back inside a popup
 * panel, show an exit ad, or need a second press within two seconds before every activity is
 * finished and the process exits. A daily login counter kept in preferences decides which rewards
 * dialog is shown; the dialog's radio group and checkbox set fields that its OK button reads
 * later.
 */
package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviren.android.Norviren;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.billing.util.BillingHelper;
import com.jalvomex.editor.debug.DebugInfo;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.ActivityTracker;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.ads.AdsInitUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdExitHome;
import com.jalvomex.editor.slideshow.ads.BatMobiAdExitHome;
import com.jalvomex.editor.slideshow.ads.FacebookAdExitHome;
import com.jalvomex.editor.slideshow.ads.InterstitialAdUtil;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.bean.ShuffleAdResponse;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.PictureUrlStore;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.ExportCrashData;
import com.jalvomex.editor.slideshow.entity.MusicEntity;
import com.jalvomex.editor.slideshow.entity.SoundEntity;
import com.jalvomex.editor.slideshow.entity.VideoClip;
import com.jalvomex.editor.slideshow.fragment.HomeFragment;
import com.jalvomex.editor.slideshow.receiver.BusinessTimeTaskReceiver;
import com.jalvomex.editor.slideshow.service.BadgesService;
import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.GifPopupWindow;
import com.jalvomex.editor.slideshow.tool.LanguageHelper;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MyViewPager;
import com.jalvomex.editor.slideshow.tool.NumberProgressBar;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.CameraUtil;
import com.jalvomex.editor.slideshow.util.DeviceIdUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.FileMd5Util;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;
import com.jalvomex.editor.slideshow.util.MemoryClearUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.SdCardUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.jalvomex.editor.slideshow.util.ZipUtils;
import com.jalvomex.editor.slideshow.view.panel.PopupPanel;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.render.RenderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

//首页
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static popup panel. While it is non-null and showing, onBackPressed steps back inside it, or
     * dismisses it through remove(), instead of running the exit flow.
     */
    public static PopupPanel setMainActivityField;
    /**
     * Static reference to the current instance, set in onCreate. The static handleExportCrash
     * method uses it as the context for one analytics event, because it has no instance of its
     * own.
     */
    public static Context topContext;
    /**
     * Built by initMainHandler during the delayed startup message, so it stays null until then.
     * The download thread and the update check post their UI work through it. Message what 0
     * finishes the activity that created it.
     */
    public static Handler mainHandler;
    /**
     * Created lazily by HomePagerAdapter.getItem(0) and kept static, so a later adapter instance
     * reuses the same fragment. remove() and onBackPressed cast it to HomeFragment, and
     * onWindowFocusChanged passes each focus change to it.
     */
    static BaseFragment homeFragment;
    public static MainActivity instance;
    /**
     * Saved in onSaveInstanceState and read back in onCreate when a saved bundle exists; this
     * class changes it nowhere else.
     */
    private static boolean admobFlag;
    /**
     * Action string formed by adding ".RequestAuth" to the package name; for a package "a.b" it
     * becomes "a.b.RequestAuth", and the parameter key below adds ".param" to that.
     */
    public static final String requestAuthAction = VideoEditorApplication.packageName
            + ".RequestAuth";
    public static final String requestAuthParamKey = VideoEditorApplication.packageName
            + ".RequestAuth.param";

    public static List<AlbumInfo> pendingItems = new ArrayList<AlbumInfo>();
    public static List<AlbumInfo> queuedItems = new ArrayList<AlbumInfo>();
    public static List<AlbumInfo> completedItems = new ArrayList<AlbumInfo>();
    public static String lastPath = "";
    public static boolean sdCardAvailable = true;
    /**
     * Created in handleExportCrash only when an interrupted export was found and debug logging is
     * on. The zip thread sends it 1, 4 or 3; message 4 starts the upload and message 8 deletes the
     * zip and restarts logcat.
     */
    private static Handler logHandler = null;
    /**
     * Set to this activity in onCreate. The download completion and failure runnables check it is
     * not finishing before they dismiss the progress dialog.
     */
    private static Activity activeActivity = null;

    public static Uri pendingUri = null;
    public static boolean editorTypeChanged = false;
    public static boolean needRefreshStudio = false;

    public Context context;
    private String[] tabTitles;
    /**
     * Page count for the pager adapter and divisor for the indicator width; initViews sets it to
     * 1, so the pager holds only the home page.
     */
    private int tabCount = 1;
    private LinearLayout tabLayout;
    private ImageView iv_setting_read;
    private ImageView iv_new_contest;
    private LinearLayout navBar;

    private ImageButton homeNavButton;
    private RelativeLayout contestNavlay;
    private ImageButton contestNavButton;
    private ImageButton featuredNavButton;
    private ImageButton appStoreNavButton;

    /**
     * Underline view that slides beneath the selected nav button; switchToPage animates it and
     * onWindowFocusChanged sets its first margin.
     */
    private ImageView navIndicator;
    private MyViewPager viewPager;
    private NumberProgressBar npb_download_so;
    private View view;

    private PushAgent mPushAgent;

    private RelativeLayout action_item_help, action_item_setting, home_bar_layout;

    private RelativeLayout layout_screen;

    private String langCountry;
    private String languageCode;

    private final String logTag = "MainActivity";

    /**
     * X position the indicator last animated to. The next TranslateAnimation starts from it, so
     * each switch slides on from where the previous one ended.
     */
    private int indicatorOffset = 0;

    private TabEventListener pageEventListener = new TabEventListener();

    /**
     * onScanCompleted below disconnects this field, so it has to hold the live connection before a
     * scan can complete.
     */
    MediaScannerConnection mediaScanner = null;

    MediaScannerConnection.MediaScannerConnectionClient mediaScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            Logger.logDebug("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            Logger.logDebug("tag", "onMediaScannerConnected");
        }
    };

    private boolean needSoDownload = false;

    /**
     * Read from the "REQUEST_CODE" intent extra in onCreate and onNewIntent, keeping the previous
     * value when the extra is absent. 4 shows a GIF popup; 0, 3 and 1 choose the first page on
     * first focus; 1 also zeroes the indicator margin on the first navigation.
     */
    private int mRequestCode = 0;
    /**
     * Index into tabTitles, set by every nav click and page selection and passed to setTabTitle at
     * the end of switchToPage.
     */
    private int selectedTab = 0;
    /**
     * Pixel inset from the dimension resource. It is subtracted twice from the indicator width and
     * added to a nav child's left edge when that position is computed.
     */
    private int navIndicatorMargin = 0;
    /**
     * True once onWindowFocusChanged has run and false again after onPause.
     */
    private boolean windowFocused = false;

    boolean adsEnabled = true;

    /**
     * Margin parameters of the indicator, captured at the end of initViews with width set to
     * indicatorWidth. switchToPage and onWindowFocusChanged change leftMargin and apply it with
     * setLayoutParams.
     */
    private ViewGroup.MarginLayoutParams layoutParams;

    /**
     * Receives the empty message that onCreate sends 500 ms after start, and also posts the space
     * toast and the delayed shortcut and draft runnables. Each failed check finishes the activity
     * and returns before any later step runs.
     */
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Storage comes first because most later steps write files; checkStorageAccess has
            // already shown its own toast on failure.
            if (!checkStorageAccess()) {
                finish();
                return;
            }

            // Returns false only when the CPU ABI is neither ARM nor x86 outside debug mode, or
            // when a reload after an exception fails. A missing or outdated library opens the
            // download dialog but still returns true, so startup continues.
            if (!loadNativeLibs()) {
                finish();
                return;
            }

            // A wrong channel value for the current build ends startup here, after the toast
            // inside checkUmengChannel.
            if (!checkUmengChannel()) {
                finish();
                return;
            }

            LanguageHelper.applySavedLanguage(context);
            // mainHandler is created only at this point, so anything that posts to it must run
            // after this step; the library-download dialog's click arrives later and finds it set.
            initMainHandler();

            FileManager.clearTempDirsAsync();

            // Separate from checkStorageAccess: it requires the primary external storage to be
            // mounted and finishes with the SD error toast otherwise.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                EdToastUtil
                        .showToast(getResources().getString(R.string.error_sd), -1, 1);
                finish();
                return;
            }

            // Free space is measured on a worker thread and the toast is posted back through
            // startupHandler; a low result only warns and never stops startup.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasEnoughStorage = hasEnoughSpace();
                    if (!hasEnoughStorage) {
                        startupHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EdToastUtil.showToast(
                                        getResources().getString(R.string.noenough_space_20m_tip),
                                        -1, 6000);
                            }
                        });
                    }
                }
            }).start();

            // add app shortcut
            boolean firstRun = UserInfoPrefs.getAppFirstRun(context);
            // Only on first run: removes any existing shortcut, then adds it one second later so
            // the remove broadcast is handled first. The flag is cleared right away, so later
            // launches skip this even if the delayed creation never runs.
            if (firstRun) {
                try {
                    removeDeskShortCut();
                    startupHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createDeskShortCut();
                        }
                    }, 1000L);
                    UserInfoPrefs.setAppFirstRun(context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Handle Crash
            handleExportCrash();
            // Cache directory for picture URLs is prepared before any view uses it; onDestroy
            // closes the matching database.
            PictureUrlStore.initCacheDir(MainActivity.this);

            // Request code 4 shows the GIF popup raised by the hidden strip under the visible
            // frame: with a decor height of 1920 and a visible bottom of 1776 it sits 144 px above
            // the screen bottom. onNewIntent repeats this.
            if (mRequestCode == 4) {
                Rect r = new Rect();
                MainActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(r);
                int bottom = MainActivity.this.getWindow().getDecorView()
                        .getHeight();
                GifPopupWindow gpw = new GifPopupWindow(context);
                gpw.showAtLocation(MainActivity.this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, bottom - r.bottom);
            }

            // Builds flagged as Chinese publish channel 22 with "china" instead of calling
            // onStartupFinished, which has an empty body here.
            if (VideoEditorApplication.isChineseVersion()) {
                MessageBus.getInstance().publish(22, "china");
            } else {
                onStartupFinished();
            }

            // Runs on every start; its callbacks post to mainHandler, which already exists at this
            // point.
            checkUpdateInfo();

            // Only labs builds send the device report and the one-time ARM compatibility events.
            if (VideoEditorApplication.isLabsBuild()) {
                reportDevice();
                reportArmCompatibility();
            }

            // umeng统计界面基本信息
            MobclickAgent.onEvent(MainActivity.this, "MainActivity_V4_VideoShow");
            // Push start-up is wrapped so that an exception here does not skip the draft
            // conversion and badge service steps below.
            try {
                mPushAgent = PushAgent.getInstance(context);
                mPushAgent.onAppStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Draft conversion runs 10 ms later and only while the preference flag is set; the
            // flag is cleared after a conversion, so it runs once per flag.
            startupHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppPrefs.isDraftBoxJsonUp(
                            context)) {
                        VideoEditorApplication.getInstance().getDraftBoxHandler().draftSerialToJson();
                        AppPrefs.setDraftBoxJsonUp(context, false);
                    }
                }
            }, 10);

            // 启动角标服务
            Logger.logInfo(logTag,
                    "---manufacturer---:" + android.os.Build.MANUFACTURER + "=======time==" + UserInfoPrefs.getAppIconBadgeTime(context));
            // Starts the badge service only when it is not already running. Each branch writes one
            // line to the shared debug file and sends one of two analytics events.
            boolean serviceRunning = VideoEditorApplication.isServiceRunning(
                    context, BadgesService.class.getName());
            if (!serviceRunning) {
                Intent intent = new Intent(context, BadgesService.class);
                intent.setAction(
                        "com.jalvomex.editor.slideshow.activity.MainActivity");
                startService(intent);
                Logger.logInfo(logTag,
                        "MainActivity ---> BadgesService is starting...");
                FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                        "MainActivity ---> BadgesService is starting...");
                MobclickAgent.onEvent(context, "BGS_MAINACTIVITY_CALL_BGS_YES");
            } else {
                Logger.logInfo(logTag,
                        "MainActivity ---> BadgesService has started！");
                FileWriterUtil.getInstance().writeToShareFile("bgDaemon.txt",
                        "MainActivity ---> BadgesService has started！");
                MobclickAgent.onEvent(context, "BGS_MAINACTIVITY_CALL_BGS_NO");
            }
        }
    };

    /**
     * Written by the download thread and read by runnables it posts; each runnable shows the value
     * current when it runs, not when it was posted.
     */
    private int downloadProgress;

    /**
     * True from onCreate until the first switchToPage call, which uses it to zero the indicator
     * margin once for request code 1.
     */
    private boolean firstNavigation = false;
    /**
     * Still false during the first onResume, so the main-page analytics event fires only from the
     * second resume onward.
     */
    private boolean firstResume = false;

    /**
     * Checked before posting the update dialog; while it is false, every successful check that
     * finds a newer version posts the dialog.
     */
    private boolean updateDialogShown;


    /**
     * Screen width divided by the tab count, minus the margin on both sides; with a 1080 px
     * screen, one tab and a 16 px margin it is 1048. onWindowFocusChanged also uses multiples of
     * it as left margins.
     */
    private int indicatorWidth = 0;

    /**
     * Time of the back press that last showed the exit toast; 0 means none yet. A second press no
     * more than 2000 ms later exits the app.
     */
    long lastBackPressTime = 0;

    /**
     * Runs once per install: the "checkflag" preference is switched to "true" before any event is
     * sent, so later calls return at once. Below SDK 14 only ARM v6 counts as compatible; from SDK
     * 14 on, ARM v6 counts as incompatible and every other value as compatible.
     */
    private void reportArmCompatibility() {
        SharedPreferences armCheck = getSharedPreferences("armcheck",
                Context.MODE_WORLD_WRITEABLE);
        String check = armCheck.getString("checkflag", "false");
        if (check.equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = armCheck.edit();
            editor.putString("checkflag", "true");
            editor.commit();
        } else {
            return;
        }
        // Example: SDK 19 with ARM 7 sends the 14_7 event and stays compatible, so no detail event
        // follows; SDK 19 with ARM 6 sends 14_6 and then the detail string.
        boolean compatible = true;
        int osVersion = DeviceInfo.getSdkVersion();
        int armArch = DeviceInfo.getArmVersion();
        if (osVersion < 14) {
            if (armArch == 6) {
                compatible = true;
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_6");
            } else {
                compatible = false;
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_13_7");
            }
        } else {
            if (armArch == 6) {
                compatible = false;
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_6");
            } else {
                MobclickAgent.onEvent(this, "DEVICE_COMPATIBLE_14_7");
            }
        }
        if (!compatible) {
            String osversion = "osVersion:" + osVersion;
            String armversion = " armArch:" + armArch;
            String model = " model:" + DeviceInfo.getDeviceModel();
            String cpunum = " cpuName:" + DeviceInfo.getCpuName();
            String cpucmd = " cpuCommand:" + DeviceInfo.getCpuCommand();
            String productor = " phoneProductor:" + DeviceInfo.getManufacturer();
            // Detail string joins labelled fields, such as "osVersion:19 armArch:6 model:...", and
            // is sent as the value of one analytics event.
            String info = osversion + armversion + model + cpunum + cpucmd
                    + productor;
            MobclickAgent.onEvent(this, "DEVICE_NOT_COMPATIBLE_INFO", info);
        }
    }

    /**
     * Threshold is 20 * 1024 KB (20 MB) on the card currently in use, type 2 for the second card
     * and 1 otherwise. With two cards, a short current card is tolerated when the other card has
     * more than the threshold: export storage switches there and true is returned.
     */
    private boolean hasEnoughSpace() {
        boolean res = true;
        boolean isSecondSdCard = VideoEditorApplication.isSecondSdCard();
        int type = isSecondSdCard ? 2 : 1;
        long mediasize = Tools.getSdFreeSizeKb(type);
        String videoSizeStr = "";
        // Example: the current card has 15000 KB and the other has 30000 KB, so export switches to
        // the other card and the result stays true; with 20480 KB on the other card it counts as
        // short, because this side uses >=.
        if (mediasize < 20 * 1024) {
            // 剩余空间不够20M
            if (VideoEditorApplication.hasTwoSdCards) {
                // 如果是双子卡，则检测另外一张卡的空间是否足够
                boolean tag_export_to_sd = false;
                int tag_change_config_tips = 0;

                long mediasizeTo = 0;
                // Moving from card 1 to card 2 exports to the SD card (flag 1) with the
                // SD-then-USB tip; the opposite move passes 0 and the reverse tip.
                if (type == 1) {
                    mediasizeTo = Tools.getSdFreeSizeKb(2);
                    tag_export_to_sd = true;
                    tag_change_config_tips = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {
                    mediasizeTo = Tools.getSdFreeSizeKb(1);
                    tag_export_to_sd = false;
                    tag_change_config_tips = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }

                if (20 * 1024 >= mediasizeTo) { // 两张卡空间都不够
                    res = false;
                    videoSizeStr = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + 20 * 1024
                            + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + mediasizeTo + " KB ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + android.os.Build.MODEL + ":" + videoSizeStr);
                } else {
                    EditorActivity.switchExportStorage(MainActivity.this, tag_change_config_tips,
                            tag_export_to_sd ? 1 : 0);
                }
            } else {
                // One card below the threshold always returns false and records the model and the
                // free size in an analytics event.
                videoSizeStr = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need) + " " + 20 * 1024
                        + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + mediasize + " KB ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + android.os.Build.MODEL + ":" + videoSizeStr);
                res = false;
            }
        }
        return res;
    }

    /**
     * 初始化广告
     */
    public static void initAdMode(Context context, int adPosition) {
        // Ads are skipped for a null context and when ads are removed or the build is ad-free. A
        // set language flag is cleared and causes exactly one skipped load. A "zh-CN" device
        // language also skips; otherwise interstitials load for the position. Exceptions are only
        // logged. onCreate and every onResume call it with position 0.
        if (context == null || VideoEditorApplication.adsRemoved
                || VideoEditorApplication.isAdFree()) {
            return;
        }
        try {
            boolean isUserAdClick = LanguageHelper.isLanguageFlagSet(
                    context);
            if (isUserAdClick) {
                LanguageHelper.setLanguageFlag(context, false);
                return;
            }

            String currLanguage = DeviceInfo.getLanguage();
            if (currLanguage.equals("zh-CN")) {
                return;
            }

            // 设置广告
            InterstitialAdUtil.getInstance(context).loadAds(adPosition);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("MainActivity", "MainActivity.initAdMode init failed~");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only updates mRequestCode and reacts to 4. Page selection for codes 0, 1
        // and 3 happens only on the first window focus, so those codes in a later intent do not
        // move the pager.
        Logger.logInfo(logTag, "xxw onNewIntent()");
        if (intent != null) {
            mRequestCode = intent.getIntExtra("REQUEST_CODE", mRequestCode);
            Logger.logInfo(logTag, "xxw mRequestCode:" + mRequestCode);
            if (mRequestCode == 4) {

                Rect r = new Rect();
                MainActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(r);
                int bottom = MainActivity.this.getWindow().getDecorView()
                        .getHeight();
                GifPopupWindow gpw = new GifPopupWindow(context);
                gpw.showAtLocation(MainActivity.this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, bottom - r.bottom);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static references are set before anything else so the static helpers called later
        // (handleExportCrash, initAdMode, remove) can reach this instance.
        context = this;
        topContext = MainActivity.this;
        instance = MainActivity.this;
        // Set so that the first gain of focus runs the cover fade and the pager setup in
        // onWindowFocusChanged.
        firstWindowFocus = true;
        activeActivity = (Activity) context;
        VideoEditorApplication.getInstance().initApp();
        // Running flag is stored as the string "true"; onDestroy and every exit path store
        // "false".
        AppPrefs.setAppRunning(
                context, "true");
        // Automatic memory clearing starts only when the kill-background-processes permission is
        // held; otherwise an event records whether the SDK is at least 23.
        if (PermissionUtil.hasPermission(MainActivity.this, Manifest.permission.KILL_BACKGROUND_PROCESSES)) {
            MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CAN_INIT");
            MemoryClearUtil.getInstance().startAutoClear(this);
        } else {
            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M) {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_ABOVE23");
            } else {
                MobclickAgent.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_BELOW23");
            }
        }
        // Non-pro builds run the login-rewards check, marking it as from a push when the intent
        // action is the rewards push action. Pro builds only record the first login date, once,
        // while the stored value is still the default "0".
        if (!VideoEditorApplication.isProBuild()) {
            // 连续登录奖励
            if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("continuous_login_rewards_push")) {
                checkLoginRewards(true);
            } else {
                checkLoginRewards(false);
            }
        } else {
            if (AppPrefs.getFirstRunAppLoginDate(context, "0").equals("0")) {
                String nowTime = TimeUtil.formatNow("yyyy-MM-dd");
                AppPrefs.setFirstRunAppLoginDate(context, nowTime);
            }
        }
        VideoEditorApplication.activityRegistry.put(logTag, context);
        Logger.logInfo(logTag, "onCreate Load OpenGLES2 lib");
        // Loaded on the main thread before any layout is inflated; a failure propagates out of
        // onCreate.
        System.loadLibrary("MobileFXV2");
        initAdMode(this, 0);
        SystemMemoryInfo.logMemory(logTag + " onCreate before:");

        // Restores admobFlag only when the activity is recreated from a saved state.
        if (savedInstanceState != null) {
            admobFlag = savedInstanceState.getBoolean("admobFlag");
            Logger.logInfo(logTag, "admobFlag=====>" + admobFlag);
        }
        view = LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_main, null);
        setContentView(view);
        Norviren.getInstance().syncSubcribedMessageTopics(false);
        layout_screen = (RelativeLayout) findViewById(R.id.layout_screen);
        home_bar_layout = (RelativeLayout) findViewById(R.id.home_bar_layout);
        navIndicatorMargin = getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
        // Read before initViews, because initViews preselects a nav button from it.
        mRequestCode = getIntent().getIntExtra("REQUEST_CODE", mRequestCode);
        firstNavigation = true;

        Logger.logInfo("onCreate BeginTime", "" + System.currentTimeMillis());

        initViews();
        // Listens on channels 11 and 12 until onDestroy removes the listener.
        registerPagerEvents();

        Intent intent = getIntent();
        // A launch whose action is neither MAIN nor the rewards push action, and whose flags are
        // nonzero, opens the camera for video capture with request code 2. onActivityResult only
        // forwards to super, so the result is not handled here.
        if (intent.getAction() != null && !intent.getAction().equalsIgnoreCase(Intent.ACTION_MAIN)
                && !intent.getAction().equalsIgnoreCase("continuous_login_rewards_push") && intent.getFlags() != 0) {
            Intent intentv = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intentv, 2);
        }

        // Sends the current app language as one parameter, under the key written in the code,
        // together with the device id.
        JSONObject langMap = new JSONObject();
        try {
            langMap.put("语言", VideoEditorApplication.appLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams(DeviceIdUtil.getDeviceId(context), langMap);

        // The startup checks run 500 ms later in startupHandler.handleMessage, after the layout
        // has been set.
        startupHandler.sendEmptyMessageDelayed(0, 500);

        boolean needShare = UserInfoPrefs.getFirstRun(this);
        if (needShare) {

        }

        SystemMemoryInfo.logMemory(logTag + " onCreate after:");

        // Outside the disabled case: a null or ARM ABI needs no download. An x86 ABI needs one
        // when nothing was downloaded, the downloaded file is missing, or the packaged library's
        // MD5 differs from the stored one. Any other ABI keeps false from the first test.
        if (!AppPrefs.isSoCheckDisabled(getApplicationContext())) {
            String abi = DeviceInfo.getCpuAbi();
            if (abi == null || !abi.toUpperCase().contains("ARM") && !abi.toUpperCase().contains("X86")) {
                needSoDownload = false;
            }
            SharedPreferences updateV7Md5Info = getSharedPreferences("so_info", Context.MODE_PRIVATE);
            Boolean is_download = updateV7Md5Info.getBoolean("is_download", false);
            if (abi == null || abi.toUpperCase().contains("ARM")) {
                needSoDownload = false;
            } else if (abi.toUpperCase().contains("X86")) {
                File ffmpegFile = new File(FileManager.getFfmpegLibPath(2));
                if (!is_download || !ffmpegFile.exists()) {
                    needSoDownload = true;
                } else {
                    String packagelibPath = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                    String v7MD5 = FileMd5Util.getFileMd5(packagelibPath);
                    String md5 = UserInfoPrefs.getV7Md5(this);
                    if (md5.equalsIgnoreCase(v7MD5)) {
                        needSoDownload = false;
                    } else {
                        needSoDownload = true;
                    }
                }
            }
        }
        // The static flag makes the ad SDKs initialize once per process even when the activity is
        // recreated.
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, startupHandler);
        }

        // Enter the autotest page
        if (VideoEditorApplication.debugMode) {
            // Debug mode only: builds a media database in output directory 3, copies one asset per
            // clipData row into the app root, adds the default theme and opens EditorActivity with
            // the database, index 0 and the path list.
            String dbRoot = FileManager.getOutputDir(3);
            String databaseKey = VideoEditorApplication.getMediaDbName();
            File f = new File(dbRoot);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (mediaDatabase == null) {
                mediaDatabase = new MediaDatabase(dbRoot, databaseKey);
            }
            ArrayList<String> pathArray = new ArrayList<String>();

            int[][] clipData = {};
            for (int i = 0; i < clipData.length; i++) {
                String path = FileManager.getAppRootDir() + "autotest" + "_" + "clip" + i;
                Logger.logInfo("xxw", "TestinDebug File: " + path);

                // Column 1 of each row picks the extension (1 gives ".mp4", anything else ".jpg");
                // column 0 is the asset id passed to copyAsset.
                path = (clipData[i][1] == 1) ? path + ".mp4" : path + ".jpg";
                try {
                    FileUtil.copyAsset(context, path, clipData[i][0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaDatabase.addClip(path);
                pathArray.add(path);
            }
            mediaDatabase.addThemeDefault(false, 0, "image");
            Intent intent2 = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent2.putExtras(bundle);

            // After the loop, the first clip's path is appended once more to the playlist.
            pathArray.add(((MediaClip) mediaDatabase.getClipArray().get(0)).path);
            intent2.putExtra("selected", 0);
            intent2.putExtra("playlist", pathArray);
            startActivity(intent2);
        }
    }

    /**
     * 注册activity间的页面切换通信事件
     */
    private void registerPagerEvents() {
        // Both channels share one listener object; unregisterPagerEvents must remove both in
        // onDestroy, otherwise the bus keeps delivering to a destroyed activity's views.
        MessageBus.getInstance().addListener(11,
                pageEventListener);

        MessageBus.getInstance().addListener(12,
                pageEventListener);
    }

    private void unregisterPagerEvents() {
        MessageBus.getInstance().removeListener(
                11, pageEventListener);

        MessageBus.getInstance().removeListener(
                12, pageEventListener);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.logInfo(logTag, "====>onRestart");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Maps positions 0 to 3 to their nav button and selectedTab. Any other value falls through to
     * position 0 without changing selectedTab. switchToPage then calls setCurrentItem on the page
     * already selected.
     */
    @Override
    public void onPageSelected(int arg0) {
        int position = 0;
        switch (arg0) {
            case 0:
                position = 0;
                selectNavButton(homeNavButton);
                selectedTab = 0;
                break;

            case 1:
                position = 1;
                selectNavButton(contestNavButton);
                selectedTab = 1;
                break;

            case 2:
                position = 2;
                selectNavButton(featuredNavButton);
                selectedTab = 2;
                break;

            case 3:
                position = 3;
                selectNavButton(appStoreNavButton);
                selectedTab = 3;
                break;

            default:
                break;
        }
        switchToPage(position);
    }

    /**
     * Moves the pager with smooth scrolling, sends events for positions 1 and 2, and slides the
     * indicator from indicatorOffset to the child's left edge plus the margin. With offset 16,
     * child left 540 and margin 16 it slides from 16 to 556, and 556 becomes the new offset.
     */
    private void switchToPage(int position) {
        viewPager.setCurrentItem(position, true);
        if (position == 1) {
            MobclickAgent.onEvent(context, "VSC_CLICK_MAIN_CONTEST_FRAGMENT");
        } else if (position == 2) {
            MobclickAgent.onEvent(context, "VSC_CLICK_MAIN_RECOMMEND_FRAGMENT");
        }
        TranslateAnimation ta = new TranslateAnimation(
                indicatorOffset,
                navBar.getChildAt(position).getLeft() + navIndicatorMargin,
                0, 0);
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        // fillAfter keeps the indicator at the end position after the animation; without it the
        // view would jump back to its layout position.
        ta.setFillAfter(true);
        // Only on the very first navigation, and only for request code 1, the indicator's left
        // margin is set to 0 and applied before the animation starts.
        if (firstNavigation) {
            if (mRequestCode == 1) {
                layoutParams.leftMargin = 0;
                navIndicator.setLayoutParams(layoutParams);
            }
        }
        firstNavigation = false;
        navIndicator.startAnimation(ta);
        indicatorOffset = navBar.getChildAt(position).getLeft() + navIndicatorMargin;
        // Uses selectedTab, not position, so a title index left from an earlier selection is kept
        // when onPageSelected receives an unmapped value.
        setTabTitle(tabTitles[selectedTab]);
    }


    private void setTabCount(int tabCount) {
        this.tabCount = tabCount;
    }

    private int getTabCount() {
        return tabCount;
    }

    /**
     * Device report runs on a worker thread; the JSON may be null when building fails, and both
     * server callbacks only log.
     */
    private void reportDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = buildReportJson(context);
                    ServerApi.reportDevice(json, new AppStartConfigLoader.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Logger.logInfo("cxs",
                                    "initReportDevice=" + result);
                        }

                        @Override
                        public void onFailed(String reason) {
                            Logger.logInfo("cxs",
                                    "resReportDevice=" + reason);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null when any field lookup throws, since result is assigned only after every put
     * succeeds. osType is always 1, and clientTime is a 17-digit timestamp down to milliseconds.
     */
    public static String buildReportJson(Context context) {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("osVersion", DeviceInfo.getOsVersion());
            json.put("phoneModel", DeviceInfo.getDeviceModel());
            json.put("appVersion", DeviceInfo.getAppVersion(context));
            json.put("appVerCode",
                    DeviceInfo.getVersionCode(context));
            json.put("osId", DeviceInfo.getAndroidId(context));
            json.put("imei", DeviceInfo.getImei(context));
            json.put("uuId", DeviceIdUtil.getDeviceId(context));
            json.put("osLang", DeviceInfo.getLanguage(context));
            // android is 1
            json.put("osType", 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            json.put("clientTime", sdf.format(new Date()));
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the card in use; on failure it flips the second-card setting and checks once more
     * with a cleared error list. The flipped setting stays even when both checks fail.
     */
    private boolean checkStorageAccess() {
        ArrayList<String> errStrs = new ArrayList<String>();
        boolean ret = SdCardUtil.isSdCardAvailable(errStrs);
        if (!ret) {
            // 检测到一个不可用，自动切换另外一个
            VideoEditorApplication.setSecondSdCard(!VideoEditorApplication.isSecondSdCard());
            errStrs.clear();

            ret = SdCardUtil.isSdCardAvailable(errStrs);
        }

        if (!ret) {
            // A first error containing "EACCES" gets the permission toast; any other failure,
            // including an empty error list, gets the general SD error toast.
            if (errStrs.size() > 0 && errStrs.get(0).contains("EACCES")) {
                EdToastUtil.showToast(R.string.sd_permission_invalid, -1,
                        6000);
            } else {
                EdToastUtil.showToast(R.string.error_sd, -1, 6000);
            }
        }

        return ret;
    }

    /**
     * Debug mode skips the whole check and returns true. Otherwise the ABI decides: ARM v6 and x86
     * load the downloaded copy only when the download flag is set, the file exists and the
     * packaged library's MD5 equals the stored one; any other ARM CPU loads the bundled "ffmpeg"
     * library.
     */
    private boolean loadNativeLibs() {
        boolean isLibsLoaded = true;

        boolean isDebugMode = VideoEditorApplication.debugMode;
        try {
            if (!isDebugMode) {
                String cpuName = DeviceInfo.getCpuAbi();
                Logger.logInfo(logTag,
                        "MainActivity.initEnvironment cpuName:" + cpuName);
                boolean SoConfigPass = (cpuName != null && (cpuName.toUpperCase()
                        .contains("ARM") || cpuName.toUpperCase().contains("X86")));
                if (SoConfigPass) {
                    boolean libIsDownload = getSharedPreferences("so_info", Context.MODE_PRIVATE).getBoolean("is_download", false);
                    if (cpuName.toUpperCase().contains("ARM")) {
                        // Load the v6/v7 ffmpeg lib
                        if (6 == Tools.getCpuArmVersion()) {
                            // ARM v6 uses download path 1. Example: stored MD5 "A", packaged now
                            // "B": the stored value becomes "B" and the download dialog opens;
                            // after a successful download the next start finds the flag, the file
                            // and a matching MD5, and loads path 1.
                            Logger.logInfo(logTag,
                                    "loadLibrary ffmpegv6");

                            File ffmpegv7File = new File(FileManager.getFfmpegLibPath(1));
                            String packageLibPathinfo;

                            if (libIsDownload && ffmpegv7File.exists()) {
                                packageLibPathinfo = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                                String libv7MD5 = FileMd5Util.getFileMd5(packageLibPathinfo);
                                String md5 = UserInfoPrefs.getV7Md5(this);
                                if (md5.equalsIgnoreCase(libv7MD5)) {
                                    try {
                                        MobclickAgent.onEvent(
                                                VideoEditorApplication.appContext,
                                                "LOAD_LIB_CHECK_V6SO_OK_ARMV6");
                                        // If loading the downloaded file fails, it falls back to
                                        // the bundled "ffmpeg" library, with an analytics event
                                        // marking the fallback.
                                        System.load(FileManager.getFfmpegLibPath(1));

                                    } catch (Exception | UnsatisfiedLinkError e) {
                                        e.printStackTrace();
                                        MobclickAgent.onEvent(
                                                VideoEditorApplication.appContext,
                                                "LOAD_LIB_CHECK_V6SO_OK_ARMV7");
                                        System.loadLibrary("ffmpeg");
                                    }
                                } else {
                                    UserInfoPrefs.setV7Md5(this, libv7MD5);
                                    MobclickAgent.onEvent(
                                            VideoEditorApplication.appContext,
                                            "LOAD_LIB_CHECK_V6SO_UPDATE");
                                    showSoMissingDialog(1);
                                }
                            } else {
                                packageLibPathinfo = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                                String libv7MD5 = FileMd5Util.getFileMd5(packageLibPathinfo);
                                // Nothing downloaded yet: the current packaged MD5 is stored
                                // first, so after the download the next start's comparison
                                // succeeds.
                                UserInfoPrefs.setV7Md5(this, libv7MD5);

                                MobclickAgent.onEvent(
                                        VideoEditorApplication.appContext,
                                        "LOAD_LIB_CHECK_V6SO_MISS");
                                showSoMissingDialog(1);

                            }
                        } else {
                            Logger.logInfo(logTag,
                                    "loadLibrary ffmpeg");
                            MobclickAgent.onEvent(
                                    VideoEditorApplication.appContext,
                                    "LOAD_LIB_CHECK_V6SO_NOTOK_ARMV7");
                            System.loadLibrary("ffmpeg");
                        }
                    } else {
                        // x86 follows the same flag, file and MD5 rule with download path 2, but
                        // without a fallback when System.load fails.
                        File ffmpegv7File = new File(FileManager.getFfmpegLibPath(2));
                        if (libIsDownload && ffmpegv7File.exists()) {
                            String packageLibPathinfo = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                            String libv7MD5 = FileMd5Util.getFileMd5(packageLibPathinfo);
                            String md5 = UserInfoPrefs.getV7Md5(this);
                            if (md5.equalsIgnoreCase(libv7MD5)) {
                                MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_OK");
                                System.load(FileManager.getFfmpegLibPath(2));
                                Logger.logInfo(logTag, "is_download为" + libIsDownload);
                            } else {
                                UserInfoPrefs.setV7Md5(this, libv7MD5);
                                MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_UPDATE");
                                showSoMissingDialog(2);
                            }
                        } else {
                            String packageLibPathinfo = getApplicationInfo().dataDir + "/lib/libffmpeg.so";
                            String libv7MD5 = FileMd5Util.getFileMd5(packageLibPathinfo);
                            UserInfoPrefs.setV7Md5(this, libv7MD5);
                            MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_CHECK_X86SO_MISS");
                            showSoMissingDialog(2);
                        }
                    }
                } else {
                    // An ABI that contains neither ARM nor X86, or a null ABI, shows the
                    // incompatibility toast, records the model and is the only non-exception path
                    // that returns false.
                    EdToastUtil.showToast(R.string.cpunotcompatible, -1,
                            6000);
                    Map<String, String> dataMaps = new HashMap<>();
                    dataMaps.put("device", DeviceInfo.getDeviceModel());
                    MobclickAgent.onEvent(context, "SO_NOT_MATCH_EXIT_APP", dataMaps.toString());
                    isLibsLoaded = false;
                }
            }
        } catch (Exception e) {
            // Any exception from the checks triggers one reload attempt through Tools; only when
            // that also throws does the method report failure.
            Logger.logInfo("initEnviroment", "The load problem");
            try {
                MobclickAgent.onEvent(MainActivity.this,
                        "LOAD_LIB_CHECK_TRY_RELOAD");
                Tools.reloadNativeLibs();
            } catch (Exception e2) {
                MobclickAgent.onEvent(MainActivity.this,
                        "LOAD_LIB_CHECK_DEVICE_NOT_COMPATIBLE");
                EdToastUtil.showToast(R.string.cpunotcompatible2, -1,
                        6000);
                isLibsLoaded = false;
            }
        }

        return isLibsLoaded;
    }

    /**
     * libType 1 is labelled "v6" and anything else "x86", both in the event data and in the
     * download file name. The positive button downloads when the network is available and only
     * shows a toast otherwise; the negative button finishes the activity.
     */
    private void showSoMissingDialog(final int libType) {
        Map<String, String> dataMaps = new HashMap<>();
        dataMaps.put("device", DeviceInfo.getDeviceModel());
        String appLibType = libType == 1 ? "v6" : "x86";
        dataMaps.put("type", appLibType);
        if (libType == 1) {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", dataMaps.toString());
        } else {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP", dataMaps.toString());
        }
        DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title),
                getString(R.string.download_so_tips),
                true, true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isNetWorkOk = NetworkUtil
                                .isNetworkAvailable(context);
                        if (isNetWorkOk) {
                            downloadSoLibrary(libType);
                        } else {
                            EdToastUtil.showToast(getResources().getString(R.string.network_bad), -1, 0);
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Shows a progress dialog dimmed to 0.7 and downloads on a worker thread into the app's
     * private files. The file is named by type, matching the paths loadNativeLibs checks on the
     * next start.
     */
    private void downloadSoLibrary(final int libType) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_download_so, null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(view);
        setDialogDimAmount(dialog, 0.7f);
        npb_download_so = (NumberProgressBar) dialog.findViewById(R.id.npb_download_so);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int totalSize;
                InputStream is;
                FileOutputStream fos;
                try {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        URL url = new URL(ConfigServer.getSoDownloadUrl(libType));
                        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                        httpConnection.connect();
                        // totalSize comes from the response's content length and is the divisor
                        // for the progress percentage below.
                        totalSize = httpConnection.getContentLength();
                        is = httpConnection.getInputStream();
                        String fname = libType == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
                        fos = VideoEditorApplication.getInstance().openFileOutput(fname, Context.MODE_PRIVATE);

                        byte[] buffer = new byte[1024];
                        int len;
                        int readSize = 0;
                        // Reads 1 KB at a time and posts one progress update per read. Example:
                        // 512 KB read of 2048 KB gives (512 / 2048) * 100 = 25.
                        while ((len = is.read(buffer)) != -1) {
                            readSize += len;
                            //得到当前下载进度
                            downloadProgress = (int) (((float) readSize / totalSize) * 100);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    npb_download_so.incrementProgressBy(1);
                                    npb_download_so.setProgress(downloadProgress);
                                }
                            });
                            fos.write(buffer, 0, len);
                        }
                        // Completion runs on the main thread: it dismisses the dialog only if it
                        // is showing and the activity is not finishing, then loads the library and
                        // sets the download flag that loadNativeLibs requires.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 关闭下载对话框
                                if (dialog != null && dialog.isShowing()
                                        && activeActivity != null
                                        && !activeActivity.isFinishing()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                EdToastUtil.showToast(getResources().getString(R.string.download_so_success), -1, 0);
                                if (libType == 1) {
                                    try {
                                        // The v6 library falls back to the bundled "ffmpeg"
                                        // library if loading the downloaded file fails; the x86
                                        // branch loads without a fallback.
                                        System.load(FileManager.getFfmpegLibPath(libType));
                                    } catch (Exception | UnsatisfiedLinkError e) {
                                        e.printStackTrace();
                                        MobclickAgent.onEvent(
                                                VideoEditorApplication.appContext,
                                                "LOAD_LIB_FFMPEGV6_ERROR",
                                                "MainActivity");
                                        try {
                                            System.loadLibrary("ffmpeg");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    System.load(FileManager.getFfmpegLibPath(libType));
                                }

                                SharedPreferences updataV7Md5Info = getSharedPreferences("so_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = updataV7Md5Info.edit();
                                editor.putBoolean("is_download", true);
                                editor.commit();
                                Map<String, String> dataMaps = new HashMap<>();
                                dataMaps.put("device", DeviceInfo.getDeviceModel());
                                String appLibType = libType == 1 ? "v6" : "x86";
                                dataMaps.put("type", appLibType);
                                if (libType == 1) {
                                    MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", dataMaps.toString());
                                } else {
                                    MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP", dataMaps.toString());
                                }
                            }
                        });
                        fos.flush();
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception dismisses the dialog, shows the failure toast and reopens the
                    // missing-library dialog, so the user can retry as often as needed or quit.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing() && activeActivity != null && !activeActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                            EdToastUtil.showToast(getResources().getString(R.string.download_fail_try_again), -1, 0);
                            showSoMissingDialog(libType);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Labs builds require the channel value "VIDEOSHOWLABS" and lite builds "VIDEOSHOWLITE",
     * compared ignoring case. Every other build rejects a null value and both of those values. A
     * mismatch shows a toast and makes startup finish.
     */
    private boolean checkUmengChannel() {
        if (VideoEditorApplication.isLabsBuild()) {
            String umengChannelMetaData = FileUtil.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umengChannelMetaData == null || !umengChannelMetaData.equalsIgnoreCase("VIDEOSHOWLABS")) {
                EdToastUtil.showToast("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else if (VideoEditorApplication.isLiteBuild()) {
            String umengChannelMetaData = FileUtil.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLITE");
            if (umengChannelMetaData == null || !umengChannelMetaData.equalsIgnoreCase("VIDEOSHOWLITE")) {
                EdToastUtil.showToast("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else {
            String umengChannelMetaData = FileUtil.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umengChannelMetaData == null ||
                    umengChannelMetaData.equalsIgnoreCase("VIDEOSHOWLABS") || umengChannelMetaData.equalsIgnoreCase("VIDEOSHOWLITE")) {
                EdToastUtil.showToast("Umeng_channel is wrong,please check it!");
                return false;
            }
        }
        return true;
    }

    /**
     * The server result must be a JSON string with app_down_url, version_info and version_code;
     * version_name is optional. A missing required key throws JSONException, which is caught, so
     * nothing is stored.
     */
    private void checkUpdateInfo() {
        AppStartConfigLoader.fetchAppStartConfig(this, new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String jsonStr = (String) result;
                Logger.logInfo(logTag, "initUpdateInfo:" + jsonStr);
                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    String versionName = "";
                    if (jObject.has("version_name")) {
                        versionName = jObject.getString("version_name");
                    }
                    String updateUrl = jObject.getString("app_down_url");

                    final String tipInfo = jObject.getString("version_info");

                    int versionCode = jObject.getInt("version_code");

                    PackageManager manager = getApplicationContext().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    SharedPreferences sharedPreferences = getSharedPreferences("update_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Name, URL and code are stored in "update_info" for every check that parses;
                    // the settings click and the update dialog read them back from there.
                    editor.putString("version_name", versionName);
                    editor.putString("app_down_url", updateUrl);
                    editor.putInt("version_code", versionCode);

                    // Example: installed code 100 and server code 105 set need_update to true, may
                    // publish channel 23, and post the dialog; an equal or higher installed code
                    // stores false.
                    if (info.versionCode < versionCode) {
                        editor.putBoolean("need_update", true);
                        if (AppPrefs.isSettingUpdateVerMain(context, versionCode)) {
                            MessageBus.getInstance().publish(23, null);
                        }
                        if (!updateDialogShown) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MobclickAgent.onEvent(context, "UPDATE_WINDOW_SHOW");
                                    showUpdateDialog(tipInfo);
                                }
                            });
                        }
                    } else {
                        editor.putBoolean("need_update", false);
                    }

                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // A failed request clears need_update, so no earlier result survives a failed check.
            @Override
            public void onFailed(String reason) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "update_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }

    /**
     * On the language broadcast, this instance finishes and a fresh MainActivity starts with
     * CLEAR_TOP, so the new language is applied when the views are built again.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(logTag, "SETTING_LANGUAGE_BROADER=====<<>>");
            finish();
            Intent intentFinish = new Intent();
            intentFinish.setClass(context, MainActivity.class);
            intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentFinish);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, "====>onResume");
        SystemMemoryInfo.logMemory(logTag + " onResume before:");
        MobclickAgent.onResume(this);

        // See firstResume: the event skips the first resume and skips resumes while the app
        // language is "zh-CN".
        if (firstResume) {
            Logger.logInfo(logTag, "isFirstInMainPage");
            if (!VideoEditorApplication.appLanguage.equals("zh-CN")) {
                MobclickAgent.onEvent(MainActivity.this, "INTO_MAINPAGE");
            }
        }

        firstResume = true;

        // Ads are requested again on every resume with position 0; the flag and language checks in
        // initAdMode still apply.
        initAdMode(this, 0);

        // 监听设置语言广播，等到后直接关闭，主页重新启动一遍
        IntentFilter filter = new IntentFilter();
        // Registered on every resume, and unregistered only in onDestroy.
        filter.addAction("SETTING_LANGUAGE_BROADER");
        registerReceiver(languageReceiver, filter);

        SystemMemoryInfo.logMemory(logTag + " onResume after:");
        Logger.logInfo("onresume endTime", "" + System.currentTimeMillis());
    }


    @Override
    public void onPause() {
        super.onPause();
        windowFocused = false;
        Log.i(logTag, "=====>onPause");

        MobclickAgent.onPause(this);
        SystemMemoryInfo.logMemory(logTag + " onPause after:");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logInfo(logTag, "=====>onStart");
        SystemMemoryInfo.logMemory(logTag + " onStart after:");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(logTag, "=====>onStop");
        SystemMemoryInfo.logMemory(logTag + " onStop after:");
    }

    /**
     * 对本地缓存的广告购买记录进行校验
     */
    private void checkAdPurchase() {
        // Nothing is checked once ads are removed or when billing is unavailable. A locally cached
        // purchase of the remove-ads SKU sets adsRemoved right away. Otherwise, with billing
        // enabled, purchases are queried online and the callback handler repeats the same check.
        if (!VideoEditorApplication.adsRemoved
                && BillingHelper.isAvailable()) {
            if (BillingHelper.getInstance().getPurchasedSku(MainActivity.this,
                    "android.xvideostdio.billing.wipeoffad").equals("android.xvideostdio.billing.wipeoffad")) {
                VideoEditorApplication.adsRemoved = true;
            } else {
                // 判断在线查询
                if (VideoEditorApplication.billingEnabled) {
                    BillingHelper.getInstance().queryPurchases(MainActivity.this,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (BillingHelper.getInstance().getPurchasedSku(MainActivity.this,
                                            "android.xvideostdio.billing.wipeoffad")
                                            .equals("android.xvideostdio.billing.wipeoffad")) {
                                        VideoEditorApplication.adsRemoved = true;
                                    }
                                }
                            }, 4);
                }
            }
        }
    }

    /**
     * 本地的崩溃日志，在应用启动时，会把日志上传至服务器
     */
    public static void handleExportCrash() {
        // Export state is read from ExportCrashUtil; any value other than "idle" means an export
        // was interrupted, and the remaining keys then describe it.
        Map<String, String> crashInfo = ExportCrashUtil.getInstance().getExportState();
        String exportFlag = crashInfo.get("export_state");
        final String crashLogFolder = crashInfo.get("debug_log_path");
        String crashDataPath = crashInfo.get("crash_data_path");
        final String currentClipPath = crashInfo.get("current_exporting_clip_path");
        final String currentClipType = crashInfo.get("current_exporting_clip_type");
        final String exportingProgress = crashInfo.get("exporting_progress");
        String runningOnBg = crashInfo.get("exporting_running_on_background");
        String hwEncoding = crashInfo.get("exporting_with_hwencoding");

        Logger.logInfo("ExportCrashUtil", "export_flag:" + exportFlag);
        boolean hasCrashInfo = false;
        ExportCrashData exportCrashData = null;
        // 导出过程中发生闪退，导出flag不为空，进入有闪退视频的应用处理流程
        if (!exportFlag.equalsIgnoreCase("idle")) {
            Logger.logInfo("ExportCrashUtil", "debug_log_path:" + crashLogFolder);
            Logger.logInfo("ExportCrashUtil", "crash_data_path:" + crashDataPath);
            Logger.logInfo("ExportCrashUtil", "current_exporting_clip_type:" + currentClipType);
            Logger.logInfo("ExportCrashUtil", "current_exporting_clip_path:" + currentClipPath);
            Logger.logInfo("ExportCrashUtil", "crash_progress:" + exportingProgress);
            Logger.logInfo("ExportCrashUtil", "crash_runnnig_on_bg:" + runningOnBg);
            Logger.logInfo("ExportCrashUtil", "isHWEncoding:" + hwEncoding);
            hasCrashInfo = true;
            // Crash data is read from the stored path; when it is null, only the idle mark below
            // runs, so the crash is not reported again on the next start.
            exportCrashData = ExportCrashUtil.getInstance().readCrashDataFile(crashDataPath);
            if (exportCrashData != null) {
                String umId = null;
                // Export types 1 to 7 map to event ids; any other type leaves umId null, which
                // skips the whole report block below.
                switch (exportCrashData.exportType) {
                    case 1:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL";
                        break;
                    case 2:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                        break;
                    case 3:
                        umId = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                        break;
                    case 4:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                        break;
                    case 5:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                        break;
                    case 6:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                        break;
                    case 7:
                        umId = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                        break;
                    default:
                        break;
                }
                // Report text starts with the debug crash header and grows one labelled line per
                // field; the umHash map gathers the same fields and is only logged.
                String crashInfo1 = DebugInfo.getCrashHeader(VideoEditorApplication.getInstance());
                crashInfo1 += "\n\n" + "exportCrashInfo:";
                crashInfo1 += "\n" + "crashType:" + umId;
                if (umId != null) {
                    Logger.logInfo("ExportCrashUtil", "umId:" + umId);
                    Map<String, String> umHash = new HashMap<String, String>();
                    String osVersion = DeviceInfo.getOsVersion() + "(" + DeviceInfo.getSdkVersion() + ")";
                    String appVersion = DeviceInfo.getAppVersion(VideoEditorApplication.getInstance()) + "(" + DeviceInfo.getVersionCode(VideoEditorApplication.getInstance()) + ")";
                    String deviceInfo = DeviceInfo.getDeviceModel() + "(" + DeviceInfo.getManufacturer() + ")";
                    String totalDuration = "" + exportCrashData.mediaTotalTime;
                    umHash.put("osVer", osVersion);
                    umHash.put("appVer", appVersion);
                    umHash.put("model", deviceInfo);
                    umHash.put("totalDuration", totalDuration);
                    umHash.put("crashProgress", exportingProgress);
                    umHash.put("crash_runnnig_on_bg", runningOnBg);
                    umHash.put("isHWEncoding", hwEncoding);
                    crashInfo1 += "\ncrash_runnnig_on_bg:" + runningOnBg;
                    crashInfo1 += "\nisHWEncoding:" + hwEncoding;
                    crashInfo1 += "\ncrashProgress:" + exportingProgress;
                    crashInfo1 += "\ntotalDuration:" + totalDuration;

                    // Theme id 1 is shown as "fade" and ids of 0 or below as "none"; other ids
                    // keep the stored theme path.
                    if (exportCrashData.fxThemeU3DEntity != null) {
                        int themeId = exportCrashData.fxThemeU3DEntity.fxThemeId;
                        String themePath = exportCrashData.fxThemeU3DEntity.u3dThemePath;
                        if (themeId == 1) {
                            themePath = "fade";
                        } else if (themeId <= 0) {
                            themePath = "none";
                        }
                        crashInfo1 += "\nu3dThemeInfo{" + themeId + "," + themePath + "}";
                    } else {
                        crashInfo1 += "\nu3dThemeInfo{null}";
                    }

                    // Each music entry adds a line with path, duration, trim and timeline ranges
                    // and file size. Only the last entry goes into umHash. An empty list writes
                    // "music = null"; a null list writes nothing.
                    if (exportCrashData.musicList != null) {
                        int sum = exportCrashData.musicList.size();
                        String verBackgroundSound = "";
                        for (int i = 0; i < sum; i++) {
                            VideoClip vc = exportCrashData.musicList.get(i);
                            String msg = "path:" + vc.srcPath;
                            msg += ",duration:" + vc.musicDuration;
                            msg += ",trimTime[" + vc.trimStartTime + "," + vc.trimEndTime + "]";
                            msg += ",gVideoTime[" + vc.gVideoStartTime + "," + vc.gVideoEndTime + "]";
                            if (i == sum - 1) {
                                umHash.put("music", i + ":" + msg);
                            }
                            verBackgroundSound += "\n";
                            verBackgroundSound += i + " : " + msg;
                            verBackgroundSound += " " + "fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(vc.srcPath), 1073741824L);
                        }
                        if (verBackgroundSound.length() == 0) {
                            crashInfo1 = crashInfo1 + "\n" + "music = null";
                        } else {
                            crashInfo1 = crashInfo1 + "\n" + "music = " + verBackgroundSound;
                        }
                    }
                    // Same layout for sound effects; a non-empty list also sends an extra
                    // analytics event through topContext.
                    if (exportCrashData.fxSoundList != null) {
                        int sum = exportCrashData.fxSoundList.size();
                        String verBackgroundSound = "";
                        for (int i = 0; i < sum; i++) {
                            SoundEntity vc = exportCrashData.fxSoundList.get(i);
                            String msg = "path:" + vc.srcPath;
                            msg += ",duration:" + vc.soundDuration;
                            msg += ",trimTime[" + vc.trimStartTime + "," + vc.trimEndTime + "]";
                            msg += ",gVideoTime[" + vc.gVideoStartTime + "," + vc.gVideoEndTime + "]";
                            if (i == sum - 1) {
                                umHash.put("fx_sound", i + ":" + msg);
                            }
                            verBackgroundSound += "\n";
                            verBackgroundSound += i + " : " + msg;
                            verBackgroundSound += " " + "fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(vc.srcPath), 1073741824L);
                        }
                        if (verBackgroundSound.length() == 0) {
                            crashInfo1 = crashInfo1 + "\n" + "fx_sound = null";
                        } else {
                            crashInfo1 = crashInfo1 + "\n" + "fx_sound = " + verBackgroundSound;
                            MobclickAgent.onEvent(MainActivity.topContext, "EXPORT_ERROR_WTTH_FX_SOUND");
                        }
                    }
                    // Same layout for voice recordings, with voiceDuration and no extra event.
                    if (exportCrashData.voiceList != null) {
                        int sum = exportCrashData.voiceList.size();
                        String verVoice = "";
                        for (int i = 0; i < sum; i++) {
                            MusicEntity vc = exportCrashData.voiceList.get(i);
                            String msg = "path:" + vc.srcPath;
                            msg += ",duration:" + vc.voiceDuration;
                            msg += ",trimTime[" + vc.trimStartTime + "," + vc.trimEndTime + "]";
                            msg += ",gVideoTime[" + vc.gVideoStartTime + "," + vc.gVideoEndTime + "]";
                            if (i == sum - 1) {
                                umHash.put("voice", i + ":" + msg);
                            }
                            verVoice += "\n";
                            verVoice += i + ":" + msg;
                            verVoice += " " + "fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(vc.srcPath), 1073741824L);
                        }
                        if (verVoice.length() == 0) {
                            crashInfo1 = crashInfo1 + "\n" + "voice = null";
                        } else {
                            crashInfo1 = crashInfo1 + "\n" + "voice = " + verVoice;
                        }
                    }
                    String clipsCntMsg = null;
                    int imCnt = 0;
                    int videoCnt = 0;
                    // Counts clips by type: images are clips whose type equals MediaType.Image and
                    // every other type counts as video. A clip with a cached image path is
                    // reported by that path instead of its source path.
                    if (exportCrashData.mediaClipsList != null) {
                        int sum = exportCrashData.mediaClipsList.size();
                        crashInfo1 = crashInfo1 + "\n" + "clipsInfo:";
                        for (int i = 0; i < sum; i++) {
                            ClipInfo cInfo = exportCrashData.mediaClipsList.get(i);
                            if (cInfo.type == MediaType.Image) {
                                imCnt++;
                            } else {
                                videoCnt++;
                            }
                            String msg = "duration:" + cInfo.duration;
                            msg += ",trimTime[" + cInfo.trimStartTime + "," + cInfo.trimEndTime + "]";
                            msg += ",gVideoTime[" + cInfo.gVideoClipStartTime + "," + cInfo.gVideoClipEndTime + "]";
                            if (cInfo.cacheImagePath == null) {
                                crashInfo1 = crashInfo1
                                        + "\n" + i + ":" + "path:" + cInfo.path
                                        + "," + msg + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(cInfo.path), 1073741824L);
                            } else {
                                crashInfo1 = crashInfo1
                                        + "\n" + i + ":" + "cacheImgPath:" + cInfo.cacheImagePath
                                        + "," + msg + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(cInfo.cacheImagePath), 1073741824L);
                            }
                        }
                        clipsCntMsg = "imageCnt:" + imCnt + "," + "videoCnt:" + videoCnt;
                        umHash.put("clipsCnt", clipsCntMsg);
                    }
                    crashInfo1 += "\nclipsCnt:" + clipsCntMsg;
                    // Progress is parsed as an integer; an unparsable value stays 0 and is
                    // classified as a zero-progress crash.
                    int curExportingProgress = 0;
                    try {
                        curExportingProgress = Integer.parseInt(exportingProgress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For type 1, ranges are checked in order: exactly 80, then 92 to 93, then
                    // anything above 80, then 0. Example: "85" sends the 8099 event, "93" the 93
                    // event, and "40" adds the current clip to the report.
                    if (exportCrashData.exportType == 1) {
                        if (curExportingProgress == 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                        } else if (curExportingProgress >= 92 && curExportingProgress <= 93) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                        } else if (curExportingProgress > 80) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                        } else if (curExportingProgress == 0) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                        } else {
                            umHash.put("curClip", currentClipPath);
                            crashInfo1 += "\ncurExportingClip:" + currentClipPath;
                        }
                    } else {
                        if (curExportingProgress == 0) {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                        } else {
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                        }
                    }
                    Logger.logInfo("ExportCrashUtil", "umHash:" + umHash);
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), umId + "_NEW");
                    Logger.logInfo("ExportCrashUtil", "crashInfo:" + crashInfo1);
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_ALL_NEW");
                    // Text is appended to crashInfo.txt in the log folder only when that folder
                    // path was provided.
                    if (crashLogFolder != null) {
                        String crashInfoFile1 = crashLogFolder + "crashInfo.txt";
                        FileUtil.appendToFile(crashInfoFile1, crashInfo1, false);
                    }
                }
            }
            // State returns to idle after handling, so the same crash is reported only once.
            ExportCrashUtil.getInstance().markExportIdle();
        }

        if (DebugInfo.isDebugEnabled(VideoEditorApplication.getInstance())) {
            if (hasCrashInfo) {
                // 有导出闪退，生成上传日志文件，需要确保debug_log_path的正确性
                if (DebugInfo.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    // Handles the zip and upload sequence: message 4 carries the zip path and
                    // starts the upload, and message 8 deletes the uploaded zip. Then a worker
                    // thread clears the logs and restarts logcat, and the debug tip may be shown.
                    logHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4:
                                    Logger.logInfo("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        String generatedLogPath = (String) msg.obj;
                                        DebugInfo.uploadLog(logHandler, generatedLogPath, exportingProgress);
                                    }
                                    break;
                                case 8:
                                    Logger.logInfo("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            String generatedLogPath = (String) msg.obj;
                                            FileUtil.deleteFile(generatedLogPath);
                                        }
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FileUtil.deleteFile(DebugInfo.getLogPath(VideoEditorApplication.getInstance()));
                                                DebugInfo.clearLogs();
                                                DebugInfo.getLogcatHelper(VideoEditorApplication.getInstance()).startLogcat();
                                            }
                                        }).start();

                                        if (Tools.isDebugTipEnabled(VideoEditorApplication.getInstance())) {
                                            showDebugModeTip();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    final ExportCrashData crashDataInfo = exportCrashData;
                    DebugInfo.getLogcatHelper(VideoEditorApplication.getInstance());

                    if (crashLogFolder != null) {
                        // On a worker thread, media files named in the crash data are copied into
                        // the log folder until their total would pass 10485760 bytes (10 MB). The
                        // folder is then zipped and message 4 is sent, or message 3 if zipping
                        // throws.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (logHandler != null) {
                                    logHandler.sendEmptyMessage(1);
                                }
                                long allSize = 0;
                                if (crashDataInfo != null) {
                                    if (crashDataInfo.musicList != null) {
                                        int length = crashDataInfo.musicList.size();
                                        Map<String, String> map = new HashMap<>();
                                        // Duplicate source paths are skipped through the map. A
                                        // file that doesn't fit is left out but later smaller ones
                                        // may still fit: with 6 MB, 5 MB and 3 MB files, 6 is
                                        // copied, 5 skipped and 3 copied, for 9 MB in total.
                                        for (int i = 0; i < length; i++) {
                                            VideoClip vc = crashDataInfo.musicList.get(i);
                                            if (map.containsKey(vc.srcPath)) {
                                                continue;
                                            }
                                            long fileSize = FileUtil.getFileSize(vc.srcPath);
                                            Logger.logInfo("ExportCrashUtil", "music copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                            if (allSize + fileSize <= 10485760L) {
                                                allSize += fileSize;
                                                map.put(vc.srcPath, i + "");
                                                FileUtil.copyFile(vc.srcPath, crashLogFolder + "music_" + i + "_" + FileUtil.getExtension(vc.srcPath));
                                            }
                                        }
                                    }
                                    if (crashDataInfo.voiceList != null) {
                                        int length = crashDataInfo.voiceList.size();
                                        Map<String, String> map = new HashMap<>();
                                        for (int i = 0; i < length; i++) {
                                            MusicEntity vc = crashDataInfo.voiceList.get(i);
                                            if (map.containsKey(vc.srcPath)) {
                                                continue;
                                            }
                                            long fileSize = FileUtil.getFileSize(vc.srcPath);
                                            Logger.logInfo("ExportCrashUtil", "voice copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                            if (allSize + fileSize <= 10485760L) {
                                                allSize += fileSize;
                                                map.put(vc.srcPath, i + "");
                                                FileUtil.copyFile(vc.srcPath, crashLogFolder + "voice_" + i + "_" + FileUtil.getExtension(vc.srcPath));
                                            }
                                        }
                                    }
                                }
                                // The current clip is copied only when its type is "clip_image",
                                // under the same 10 MB total shared with the music and voice
                                // copies.
                                if (currentClipType != null && currentClipType
                                        .equalsIgnoreCase("clip_image")) {
                                    if (currentClipPath != null) {
                                        long fileSize = FileUtil.getFileSize(currentClipPath);
                                        Logger.logInfo("ExportCrashUtil", "image copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                        if (allSize + fileSize <= 10485760L) {
                                            allSize += fileSize;
                                            FileUtil.copyFile(currentClipPath, crashLogFolder + "pre_" + FileUtil.getExtension(currentClipPath));
                                        }
                                    }
                                }
                                String crashLogZipPath1 = DebugInfo.getLogZipPath(VideoEditorApplication.getInstance());
                                try {
                                    // The zip is made only when DebugInfo reports the folder as
                                    // ready; otherwise no message follows the initial 1.
                                    if (DebugInfo.isLogZipReady(crashLogFolder)) {
                                        ZipUtils.zipFiles(crashLogFolder, crashLogZipPath1);
                                        if (logHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 4;
                                            msg.obj = crashLogZipPath1;
                                            logHandler.sendMessage(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (logHandler != null) {
                                        logHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugInfo.isDebugEnabled(VideoEditorApplication.getInstance())) {
                                    DebugInfo.clearLogs();
                                    DebugInfo.getLogcatHelper(VideoEditorApplication.getInstance()).startLogcat();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Debug mode without an interrupted export deletes the old log file and restarts
                // logcat on a worker thread.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteFile(DebugInfo.getLogPath(VideoEditorApplication.getInstance()));
                            if (DebugInfo.isDebugEnabled(VideoEditorApplication.getInstance())) {
                                DebugInfo.getLogcatHelper(VideoEditorApplication.getInstance()).startLogcat();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setTabTitle(String title) {
    }

    private void initViews() {
        // Cached purchases are checked before the views are configured, so adsRemoved is current
        // for later ad decisions.
        checkAdPurchase();

        tabTitles = getResources().getStringArray(R.array.home_tab_title_new);

        action_item_help = (RelativeLayout) findViewById(R.id.action_item_help_new);
        action_item_setting = (RelativeLayout) findViewById(R.id.action_item_setting);
        iv_setting_read = (ImageView) findViewById(R.id.iv_setting_read);

        tabLayout = (LinearLayout) findViewById(R.id.main_tab_lay);

        navBar = (LinearLayout) findViewById(R.id.main_nav_bar);
        homeNavButton = (ImageButton) findViewById(R.id.main_nav_home);
        contestNavlay = (RelativeLayout) findViewById(R.id.rl_main_nav_contest);
        iv_new_contest = (ImageView) findViewById(R.id.iv_new_contest);
        contestNavButton = (ImageButton) findViewById(R.id.main_nav_contest);
        featuredNavButton = (ImageButton) findViewById(R.id.main_nav_featured);
        appStoreNavButton = (ImageButton) findViewById(R.id.main_nav_appstore);

        // Shared by the four nav buttons; it casts the clicked view to ImageButton and maps its id
        // to a position, with unknown ids going to 0. The contest button also hides its new-badge
        // and stores that the tip was seen.
        OnClickListener navClickListener = new OnClickListener() {
            public void onClick(View v) {
                int position = 0;
                ImageButton clickBtn = (ImageButton) v;
                selectNavButton(clickBtn);

                switch (v.getId()) {
                    case R.id.main_nav_home:
                        selectedTab = 0;
                        position = 0;
                        break;
                    case R.id.main_nav_contest:
                        selectedTab = 1;
                        iv_new_contest.setVisibility(View.GONE);
                        AppPrefs.setHomeContestTabTip(context, false);
                        position = 1;
                        break;
                    case R.id.main_nav_featured:
                        selectedTab = 2;
                        position = 2;
                        break;
                    case R.id.main_nav_appstore:
                        selectedTab = 3;
                        position = 3;
                        break;
                    default:
                        position = 0;
                        break;
                }


                switchToPage(position);
            }
        };

        homeNavButton.setOnClickListener(navClickListener);
        // The wrapper around the contest button repeats the contest case, so a tap on either one
        // clears the contest tip.
        contestNavlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectNavButton(contestNavButton);
                selectedTab = 1;
                AppPrefs.setHomeContestTabTip(context, false);
                iv_new_contest.setVisibility(View.GONE);
                switchToPage(1);
            }
        });
        contestNavButton.setOnClickListener(navClickListener);
        featuredNavButton.setOnClickListener(navClickListener);
        appStoreNavButton.setOnClickListener(navClickListener);

        navIndicator = (ImageView) findViewById(R.id.main_nav_indicator);
        // On tablets the nav bar grows to 1.1 times its height and the indicator to 1.5 times its
        // height.
        if (DeviceInfo.isTablet(this)) {
            LinearLayout.LayoutParams navParams = (LinearLayout.LayoutParams) navBar
                    .getLayoutParams();
            navParams.height = (int) (navParams.height * 1.1f);
            navBar.setLayoutParams(navParams);

            LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) navIndicator
                    .getLayoutParams();
            indicatorParams.height = (int) (indicatorParams.height * 1.5f);
            navIndicator.setLayoutParams(indicatorParams);
        }

        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        langCountry = DeviceInfo.getLanguage(context);
        // Language code is the first two characters of the language-country string, so that string
        // must have at least two characters.
        languageCode = langCountry.substring(0, 2);
        Logger.logInfo("langCountry", langCountry);

        VideoEditorApplication.appLanguage = langCountry;
        VideoEditorApplication.language = languageCode;

        // Request codes 3 and 1 preselect the contest or featured button, except when the language
        // is "zh-CN" or the code is "ar"; onWindowFocusChanged skips the same cases.
        if (!langCountry.equals("zh-CN") && !languageCode.equals("ar")) {
            if (mRequestCode == 3) {
                selectNavButton(contestNavButton);
            } else if (mRequestCode == 1) {
                selectNavButton(featuredNavButton);
            }
        }

        // Opening settings also hides the red dot, if it is visible, and records the stored
        // version_code (0 if none) so that dot stays off for that version.
        action_item_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettings(context);
                if (iv_setting_read.getVisibility() == View.VISIBLE) {
                    iv_setting_read.setVisibility(View.GONE);
                    SharedPreferences sp = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
                    final int localApkVarCode = sp.getInt("version_code", 0);
                    AppPrefs.setSettingUpdateVerMain(context, localApkVarCode, false);
                }
            }
        });

        // Pro builds and Chinese builds hide the button that opens the purchase screen.
        if (VideoEditorApplication.isProBuild() || VideoEditorApplication.isChineseVersion()) {
            action_item_help.setVisibility(View.GONE);
        } else {
            action_item_help.setVisibility(View.VISIBLE);
        }

        action_item_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "UBA_HOMEPAGE_CLICK_PROICON");
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO");
                Intent intentBuy = new Intent(context, BuyVipActivity.class);
                startActivity(intentBuy);
            }
        });

        // Hides the top bar, contest and featured buttons and the tab strip, and fixes the pager
        // at one page.
        home_bar_layout.setVisibility(View.GONE);
        contestNavlay.setVisibility(View.GONE);
        contestNavButton.setVisibility(View.GONE);
        featuredNavButton.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        setTabCount(1);

        // Width is computed after the tab count is set; see indicatorWidth for a worked value.
        indicatorWidth = (int) Tools.getScreenSize(this)[0] / getTabCount()
                - navIndicatorMargin * 2;
        layoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        layoutParams.width = indicatorWidth;
    }

    /**
     * Clears all four buttons before selecting the given one, so one button is selected when the
     * argument is one of the four.
     */
    private void selectNavButton(ImageButton button) {
        homeNavButton.setSelected(false);
        contestNavButton.setSelected(false);
        featuredNavButton.setSelected(false);
        appStoreNavButton.setSelected(false);

        button.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initMainHandler() {
        // Replaces the static handler on every call; message 0 finishes the instance that created
        // the latest handler.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The platform scales the dim behind the dialog from 0 (no dim) to 1 (fully dark); the
     * download dialog uses 0.7.
     */
    public static void setDialogDimAmount(Dialog dialog, float amount) {
        // 获取Dialog的窗口
        Window window = dialog.getWindow();
        // 设置窗口外的背景灰暗度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = amount;
        window.setAttributes(lp);
    }

    public static void showDebugModeTip() {
        // Static so the log handler can call it; it builds the dialog on the application context
        // rather than on an activity.
        LayoutInflater inflater = (LayoutInflater) VideoEditorApplication.getInstance()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_debug_mode_tip, null);

        final Dialog dialog = new Dialog(VideoEditorApplication.getInstance(), R.style.Transparent);
        dialog.setContentView(view);

        Button bt_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    public static void remove(View v) {
        // Dismisses the panel when present, then stops the home banner scroll; homeFragment must
        // already exist as a HomeFragment.
        if (setMainActivityField != null) {
            setMainActivityField.dismiss();
        }
        ((HomeFragment) homeFragment).stopBannerScroll();
    }

    @Override
    public void onBackPressed() {

        // When the visible panel can go back, it steps back once, and if that closes the panel the
        // banner scroll stops. A visible panel that cannot go back is closed through remove().
        // With no visible panel the exit flow runs.
        if (MainActivity.setMainActivityField != null
                && MainActivity.setMainActivityField.isShowing()
                && MainActivity.setMainActivityField.canGoBack()) {
            MainActivity.setMainActivityField.goBack();
            if (!MainActivity.setMainActivityField.isShowing()) {
                ((HomeFragment) homeFragment).stopBannerScroll();
            }

        } else if (MainActivity.setMainActivityField != null
                && MainActivity.setMainActivityField.isShowing()) {
            remove(null);
        } else {
            handleExit();
        }
    }

    /**
     * Left false, so the toasts naming each ad provider are not shown.
     */
    private boolean debugToast = false;

    /**
     * Set true in onCreate and cleared on the first focus gain, so the cover fade and the pager
     * setup run once per instance.
     */
    private boolean firstWindowFocus = false;

    private boolean exitAdShown;

    private boolean skipExitAd;

    private void handleExit() {
        // Without an ad response from traffic control, or when skipExitAd is set, the app exits on
        // the first press. Status 1 tries the three exit-ad providers in a fixed order and shows
        // the first one loaded. Any other status uses the two-press rule.
        ShuffleAdResponse adResponse = AdTrafficControl.getInstace().getmShuffleAdResponse();
        if (adResponse != null && !skipExitAd) {
            Logger.logDebug(logTag, "shuffleAdResponse.getExitappChooseStatus()" + adResponse.getExitappChooseStatus());

            // An ad is tried only if none was shown, the build is not pro, the language is not
            // "zh-CN", the activity is not finishing and ads are not removed; if no provider is
            // loaded, the two-press rule applies.
            if (adResponse.getExitappChooseStatus() == 1) {
                // 随机线上的广告配置
                if (!exitAdShown && !VideoEditorApplication.isProBuild()
                        && !DeviceInfo.getLanguage(context).equals("zh-CN")
                        && !isFinishing() && !VideoEditorApplication.adsRemoved) {
                    if (FacebookAdExitHome.getInstance().isLoaded()) {
                        if (debugToast) {
                            Toast.makeText(this, "fb", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        MobclickAgent.onEvent(context,
                                "SHOW_EXIT_HOME_FACEBOOK_AD");
                        FacebookAdExitHome.getInstance().show(context);
                    } else if (BaiduAdExitHome.getInstance().isLoaded()) {
                        MobclickAgent.onEvent(context,
                                "ADS_EXIT_SHOW_BAIDU");
                        if (debugToast) {
                            Toast.makeText(this, "baidu", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        BaiduAdExitHome.getInstance().show(context);
                    } else if (BatMobiAdExitHome.getInstance().isLoaded()) {
                        MobclickAgent.onEvent(context,
                                "ADS_EXIT_SHOW_BATMOBI");
                        if (debugToast) {
                            Toast.makeText(this, "BatMobi", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        BatMobiAdExitHome.getInstance().show(context);
                    } else {
                        exitWithToast();
                    }
                } else {
                    exitWithToast();
                }
            } else {
                // Example: a press at t = 1000 shows the toast; a press at 2500 is within 2000 ms
                // and exits; a press at 3500 instead records a new time and shows the toast again.
                if (lastBackPressTime > 0
                        && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                    ActivityTracker.getInstance().finishAll(context);
                    AppPrefs.setAppRunning(
                            context, "false");
                    RenderManager.release();
                    Logger.logInfo(logTag, "exitRender");

                    System.exit(0);
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    String toastText = context.getResources().getString(
                            R.string.app_exit_toast_tips);
                    EdToastUtil.showToast(toastText, -1, 0);
                }
            }
        } else {
            exitApp();
        }

    }

    /**
     * Finishes every tracked activity, stores "false" for the running flag and releases the
     * renderer before System.exit ends the process, because onDestroy may not run afterwards.
     */
    private void exitApp() {
        ActivityTracker.getInstance().finishAll(context);
        AppPrefs.setAppRunning(
                context, "false");
        RenderManager.release();
        Logger.logInfo(logTag, "exitRender");

        System.exit(0);
    }

    /**
     * Same two-press rule as the inline branch in handleExit, used when no exit ad is shown.
     */
    private void exitWithToast() {
        if (lastBackPressTime > 0
                && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            ActivityTracker.getInstance().finishAll(context);
            AppPrefs.setAppRunning(
                    context, "false");
            RenderManager.release();
            Logger.logInfo(logTag, "exitRender");

            System.exit(0);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            String toastText = context.getResources().getString(
                    R.string.app_exit_toast_tips);
            EdToastUtil.showToast(toastText, -1, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change, not only the first, is passed to the home fragment.
        if (homeFragment != null) {
            homeFragment.setRefreshing2(hasFocus);
        }

        if (firstWindowFocus && hasFocus) {
            firstWindowFocus = false;
            // The cover layout fades over 300 ms and is set to GONE when the animation ends, so it
            // no longer catches touches.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(300);
            layout_screen.setAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout_screen.setVisibility(View.GONE);
                }
            });
            alphaAnimation.startNow();
            // The adapter is attached only on the first focus, so the home fragment is created
            // after the window is visible.
            viewPager.setAdapter(new HomePagerAdapter(
                    getSupportFragmentManager()));

            // 如果为0的时候，默认显示首页
            if (mRequestCode == 0) {
                // Code 0 selects page 0 and the home button; codes 3 and 1 select pages 1 and 2
                // with left margins of one and two indicator widths, except for "zh-CN" and "ar".
                // Any other code leaves the pager and the margin unchanged.
                viewPager.setCurrentItem(0);
                setTabTitle(tabTitles[0]);
                switchToPage(0);
                selectNavButton(homeNavButton);
            }
            // 如果为3显示热门界面
            else if (mRequestCode == 3) {
                if (langCountry.equals("zh-CN")
                        || languageCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(1);
                    setTabTitle(tabTitles[1]);
                    selectNavButton(contestNavButton);
                    switchToPage(1);
                    layoutParams.leftMargin = indicatorWidth;
                }
            } else if (mRequestCode == 1) {
                if (langCountry.equals("zh-CN")
                        || languageCode.equals("ar")) {
                } else {
                    viewPager.setCurrentItem(2);
                    setTabTitle(tabTitles[2]);
                    selectNavButton(featuredNavButton);
                    switchToPage(2);
                    layoutParams.leftMargin = indicatorWidth * 2;
                }
            }

            // The page listener is attached after the first selection, so that setCurrentItem call
            // does not trigger onPageSelected.
            navIndicator.setLayoutParams(layoutParams);
            viewPager.setOnPageChangeListener(this);
        }

        windowFocused = true;
    }

    @Override
    public void finish() {
        super.finish();
        Logger.logInfo(logTag, "=====>finish");
    }

    private MediaDatabase mediaDatabase = null;

    @Override
    protected void onDestroy() {
        // Tears down in order: analytics pause, bus listeners, debug logcat, picture database,
        // billing and language receiver, then clears the running flag before super.onDestroy.
        AnalyticsHelper.onPause();
        unregisterPagerEvents();
        if (DebugInfo.isDebugEnabled(MainActivity.this)) {
            DebugInfo.getLogcatHelper(MainActivity.this).stopLogcat();
        }
        PictureUrlStore.closeDatabase();
        if (BillingHelper.isAvailable()) {
            BillingHelper.getInstance().release();
        }
        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
        }
        AppPrefs.setAppRunning(
                context, "false");
        Logger.logInfo(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Saved after super so the key is added to the same bundle onCreate later reads.
        outState.putBoolean("admobFlag", admobFlag);
    }

    public void showProDialog() {
        String okMsg = getString(R.string.setting_purchase);
        String msgCancel = getString(R.string.app_pro_version);
        String msgContent = getString(R.string.buy_pro_tip_content_new);

        // The positive button opens the purchase page with a fixed, already URL-encoded tracking
        // string; the button texts and the cancel colour are changed after the dialog is created.
        Dialog dialog = DialogUtils.showTipDialog(this,
                msgCancel, msgContent, true,
                false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO_BUY");
                        String utmStr = "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro";
                        VideoEditorApplication.openPurchasePage(context, utmStr);

                    }
                }, null);
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(okMsg);
        Button cancelBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void createDeskShortCut() {
        MobclickAgent.onEvent(this, "CREATE_DESK_SHORT_CUT");
        Logger.logInfo("coder", "------createShortCut--------");
        // 创建快捷方式的Intent
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 需要现实的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        // Icon follows the build: the default build keeps the standard icon, and labs, pro and
        // lite builds use their own; any other non-default build also keeps the standard icon.
        int idResId = R.mipmap.ic_launcher;
        if (!VideoEditorApplication.isDefaultBuild()) {
            if (VideoEditorApplication.isLabsBuild()) {
                idResId = R.mipmap.ic_launcher_beta;
            } else if (VideoEditorApplication.isProBuild()) {
                idResId = R.mipmap.ic_launcher_pro;
            } else if (VideoEditorApplication.isLiteBuild()) {
                idResId = R.mipmap.ic_launcher_lite;
            }
        }

        // 快捷图片
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), idResId));

        // 点击快捷图片，运行的程序主入口
        Intent start = new Intent(getApplicationContext(), SplashActivity.class);
        // The shortcut launches SplashActivity as a MAIN/LAUNCHER intent, matching the intent
        // removeDeskShortCut sends, so the launcher can pair the two.
        start.setAction(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, start);

        // 发送广播
        sendBroadcast(shortcut);
    }

    public void removeDeskShortCut() {
        // Uses the same name and target intent as createDeskShortCut so the launcher can match the
        // shortcut created earlier; exceptions are only printed.
        try {
            // 删除快捷方式的Intent
            Intent installIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 需要现实的名称
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            Intent start = new Intent();
            start.setClass(getApplicationContext(), SplashActivity.class);
            start.setAction(Intent.ACTION_MAIN);
            start.addCategory(Intent.CATEGORY_LAUNCHER);

            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, start);

            // 发送广播
            sendBroadcast(installIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog(String tipInfo) {
        String okText = getString(R.string.tip_app_upgrad_dialog_ok);
        String cancelText = getString(R.string.tip_app_upgrad_dialog_cancel);
        // The update button reads the URL that checkUpdateInfo stored, falling back to the
        // application's default store URL. When the store app is installed and the URL starts with
        // its prefix, the intent targets the store's browser activity directly. Later only sends
        // an event.
        Dialog dialog = DialogUtils.showTipDialog(this,
                getString(R.string.tip_app_upgrad_dialog_title), tipInfo, true, false,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "UPDATE_WINDOW_CLICK_UPDATE");
                        String updateUrl = context.getSharedPreferences("update_info", Context.MODE_PRIVATE)
                                .getString("app_down_url", VideoEditorApplication.googlePlayUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.isGooglePlayInstalled()
                                && updateUrl.startsWith(VideoEditorApplication.playStoreUrlPrefix)) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        intent.setData(Uri.parse(updateUrl));
                        context.startActivity(intent);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "UPDATE_WINDOW_CLICK_REMINDER_LATER");
                    }
                }, null, true);
        ((TextView) dialog.findViewById(R.id.bt_dialog_ok)).setText(okText);
        ((TextView) dialog.findViewById(R.id.bt_dialog_cancel))
                .setText(Html.fromHtml("<u>" + cancelText + "</ul>"));
    }

    /**
     * Fragment source for the pager: position 0 returns the shared static home fragment and every
     * other position returns null, while getCount follows tabCount, which initViews sets to 1.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            int size = getTabCount();
            return size;
        }

    }

    /**
     * Bus channel 11 moves the pager to page 1 and channel 12 to page 2; both select the featured
     * button.
     */
    private class TabEventListener implements MessageListener {

        @Override
        public void onMessage(BusMessage message) {
            switch (message.getChannel()) {
                case 11:
                    viewPager.setCurrentItem(1);
                    selectNavButton(featuredNavButton);
                    break;
                case 12:
                    viewPager.setCurrentItem(2);
                    selectNavButton(featuredNavButton);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 连续登录奖励打开配置的自定义弹出框
     */
    Dialog loginRewardsDialog = null;
    /**
     * Choice in the expired-rewards dialog: -1 when nothing is chosen, 0 to restart the count from
     * day one, and 1 to show the pro dialog. Index 255 presets 0 and the radio group overwrites
     * it.
     */
    int loginRewardsExpiredIndex = -1;
    /**
     * Choice about reward push messages: -1 when untouched, 0 to keep them, 1 to close them and
     * cancel the reminder alarm. It is not reset between dialogs, so a later dialog can reuse an
     * earlier choice.
     */
    int loginRewardsClosePushState = -1;


    /**
     * 连续登录奖励
     *
     * @param fromPush
     */
    public void checkLoginRewards(boolean fromPush) {
        // Counter -1 means no reward run yet, and 1 to 3 are consecutive days. Each call resets
        // FxConfig.isLandscape to false; the day-3 step and the 30-day window set it to true
        // unless the close-give-pro flag is set. Days are compared with the stored date in
        // yyyy-MM-dd form.
        Logger.logInfo(null, "checkLoginRewards fromPush:" + fromPush);
        int counter = AppPrefs.getContinuousLoginRewardsDays(context, -1);
        String nowTime = TimeUtil.formatNow("yyyy-MM-dd");
        Logger.logInfo(null, "checkLoginRewards " + TimeUtil.dateDiffDays("2016-01-25", nowTime, "yyyy-MM-dd") + "," + TimeUtil.dateDiffDays("2016-01-26", nowTime, "yyyy-MM-dd") + "," + TimeUtil.dateDiffDays("2016-01-27", nowTime, "yyyy-MM-dd"));
        Logger.logInfo(null, "checkLoginRewards counter:" + counter);
        FxConfig.isLandscape = false;
        if (fromPush) {
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH");
        }
        // First run: clears the close-give-pro flag so the dialog can show, shows day 1, and
        // stores counter 1 with today as both the begin date and the first login date.
        if (counter == -1) {
            // 首次安装
            AppPrefs.setContinuousLoginRewardsCloseGivePro(this, false);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME_CLOSE_GET_PRO");
            Logger.logInfo(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_CLOSE_GET_PRO");
            showLoginRewardsDialog(this, 1, fromPush);
            AppPrefs.setContinuousLoginRewardsDays(this, 1);
            AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
            MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME");
            if (fromPush) {
                MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_1");
            }
            AppPrefs.setFirstRunAppLoginDate(context, nowTime);
        } else if (counter == 1) {
            // Day 1 stored: a gap of 0 days does nothing more today, 1 day advances to day 2, and
            // a longer or negative gap restarts at day 1. An empty date restarts at day 1 without
            // any event.
            String lastDate = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (lastDate == null || lastDate.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                AppPrefs.setContinuousLoginRewardsDays(this, 1);
                AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
            } else {
                long diffDays = TimeUtil.dateDiffDays(lastDate, nowTime, "yyyy-MM-dd");
                if (diffDays == 0) {
                    // 第一天今天已经显示过不需要再显示
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_NOT_FIRST_TIME");
                } else if (diffDays == 1) {
                    // 第二天连续登录
                    showLoginRewardsDialog(this, 2, fromPush);
                    AppPrefs.setContinuousLoginRewardsDays(this, 2);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_FIRST_TIME");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_CONTINUOUS");
                    }
                } else if (diffDays > 1 || diffDays < 0) {
                    showLoginRewardsDialog(this, 1, fromPush);
                    AppPrefs.setContinuousLoginRewardsDays(this, 1);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (counter == 2) {
            // Day 2 stored: a gap of 1 day reaches day 3 and sets FxConfig.isLandscape unless the
            // close flag is set. Example: begun on day D, D+1 shows day 2, D+2 shows day 3, and a
            // jump from D+1 to D+3 restarts at day 1.
            String lastDate = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (lastDate == null || lastDate.length() == 0) {
                showLoginRewardsDialog(this, 1, fromPush);
                AppPrefs.setContinuousLoginRewardsDays(this, 1);
                AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
            } else {
                long diffDays = TimeUtil.dateDiffDays(lastDate, nowTime, "yyyy-MM-dd");
                if (diffDays == 0) {
                    // 第二天今天已经显示过不需要再显示
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_FIRST_TIME");
                } else if (diffDays == 1) {
                    // 第三天连续登录
                    if (!AppPrefs.isContinuousLoginRewardsCloseGivePro(this, false)) {
                        FxConfig.isLandscape = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                        Logger.logInfo(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                    } else {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                        Logger.logInfo(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                    }
                    showLoginRewardsDialog(this, 3, fromPush);
                    AppPrefs.setContinuousLoginRewardsDays(this, 3);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME");
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_CONTINUOUS");
                    }
                } else if (diffDays > 1 || diffDays < 0) {
                    showLoginRewardsDialog(this, 1, fromPush);
                    AppPrefs.setContinuousLoginRewardsDays(this, 1);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (counter == 3) {
            // Day 3 is the reward window: gaps of 0 to 29 days keep FxConfig.isLandscape true
            // unless closed. From day 30 on, the close flag is cleared and the expired dialog
            // shows; counter and date stay unchanged, so it shows at each start until the OK
            // choice 0 restarts at day 1.
            String lastDate = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (lastDate == null || lastDate.length() == 0) {
                AppPrefs.setContinuousLoginRewardsBeginDate(this, nowTime);
            } else {
                long diffDays = TimeUtil.dateDiffDays(lastDate, nowTime, "yyyy-MM-dd");
                if (diffDays >= 0 && diffDays < 30) {
                    // 奖励有效期（30天）内
                    if (!AppPrefs.isContinuousLoginRewardsCloseGivePro(this, false)) {
                        FxConfig.isLandscape = true;
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                        Logger.logInfo(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                    } else {
                        Logger.logInfo(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                    }
                } else {
                    // 奖励已过期
                    AppPrefs.setContinuousLoginRewardsCloseGivePro(this, false);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE_CLOSE_GET_PRO");
                    showLoginRewardsDialog(this, 255, fromPush);
                    MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE");
                    if (fromPush) {
                        MobclickAgent.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_HAS_GETTEN_PROFUNC_DEACTIVE");
                    }
                }
            }
        }
    }

    /**
     * 自定义连续登陆奖励弹出框
     *
     * @param context     上下文
     * @param loginIndex  1、2、3为连续登录天数，255为奖励过期
     * @param fromPushMsg 是否从推送消息点击直接打开
     */
    public void showLoginRewardsDialog(final Context context, int loginIndex, boolean fromPushMsg) {
        // Returns early while the close-give-pro flag is set; checkLoginRewards clears that flag
        // before the first-run and expired dialogs so those can still appear.
        if (AppPrefs.isContinuousLoginRewardsCloseGivePro(this, false)) {
            Logger.logInfo(null, "MainActivity.showDialogLoginRewards return");
            return;
        }
        // Reset each time so a previous dialog's expired choice is not reused; only index 255 sets
        // it back to 0 before showing.
        loginRewardsExpiredIndex = -1;
        OnClickListener dialogButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The pro-purchase tip closes this dialog and opens the pro dialog without
                    // acting on any choice.
                    case R.id.tv_login_rewards_purchase_pro_tip:
                        if (loginRewardsDialog != null) {
                            loginRewardsDialog.dismiss();
                        }
                        loginRewardsDialog = null;
                        showProDialog();
                        break;
                    case R.id.bt_login_rewards_ok:
                        if (loginRewardsDialog != null) {
                            loginRewardsDialog.dismiss();
                        }
                        loginRewardsDialog = null;
                        Logger.logInfo(null, "showDialogLoginRewards login_rewards_expired_checked_index:" + loginRewardsExpiredIndex + " login_rewards_close_push_state:" + loginRewardsClosePushState);
                        // On OK, a pending expired choice is handled before the push choice and
                        // excludes it. Choice 0 shows a toast with "2" filled into its format and
                        // restarts at day 1 from today.
                        if (loginRewardsExpiredIndex != -1) {
                            switch (loginRewardsExpiredIndex) {
                                case 0:
                                    // 重新从第一天开始计算
                                    EdToastUtil.showToast(String.format(context.getString(R.string.login_rewards_expired_again), "2"), Gravity.BOTTOM, 6000);
                                    String nowTime = TimeUtil.formatNow("yyyy-MM-dd");
                                    AppPrefs.setContinuousLoginRewardsDays(context, 1);
                                    AppPrefs.setContinuousLoginRewardsBeginDate(context, nowTime);
                                    break;
                                case 1:
                                    showProDialog();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (loginRewardsClosePushState != -1) {
                                switch (loginRewardsClosePushState) {
                                    case 0:
                                        AppPrefs.setContinuousLoginRewardsClosePush(context, false);
                                        break;
                                    case 1:
                                        AppPrefs.setContinuousLoginRewardsClosePush(context, true);
                                        // 关闭智能提醒消息定时器
                                        if (AppPrefs.getFileScanNotificationOpen(context) == 2) {
                                            // Cancelling needs a PendingIntent equal to the one
                                            // used when the alarm was set: same receiver class,
                                            // request code 0 and a plain intent. The alarm is
                                            // cancelled only when the file-scan notification
                                            // setting is 2.
                                            Intent intent = new Intent(MainActivity.this, BusinessTimeTaskReceiver.class);
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
                                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                            alarmManager.cancel(pendingIntent);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String title = null;
        String popupTipTxt = null;
        String purchaseProTipTxt = null;
        String closePushMsgTxt = null;
        String closeKeepTxt = null;
        String keepContentTxt = null;
        String keepTitleTxt = null;
        String okTxt = null;
        switch (loginIndex) {
            case 1:
                title = "";
                popupTipTxt = "";
                purchaseProTipTxt = "";
                closePushMsgTxt = "";
                break;
            case 2:
                closeKeepTxt = "";
                popupTipTxt = "";
                purchaseProTipTxt = "";
                // Day 2 opened from a push leaves the close-push text null and presets the push
                // choice from the stored preference: 1 if pushes are already closed, else 0.
                if (fromPushMsg) {
                    if (AppPrefs.isContinuousLoginRewardsClosePush(context, false)) {
                        closePushMsgTxt = null;
                        loginRewardsClosePushState = 1;
                    } else {
                        closePushMsgTxt = null;
                        loginRewardsClosePushState = 0;
                    }
                } else {
                    closePushMsgTxt = "";
                }
                break;
            case 3:
                title = context.getString(R.string.login_rewards_congratulations_tip);
                keepTitleTxt = getString(R.string.login_rewards_unlock_successful_tip);
                closeKeepTxt = "";
                popupTipTxt = "";
                purchaseProTipTxt = "";
                closePushMsgTxt = "";
                break;
            // The expired dialog presets the restart choice, so OK without touching the radio
            // group restarts the count at day 1.
            case 255:
                title = "";
                keepTitleTxt = context.getString(R.string.login_rewards_expired_tip);
                keepContentTxt = "";
                closeKeepTxt = "";
                closePushMsgTxt = "";
                loginRewardsExpiredIndex = 0;
                break;
            default:
                break;
        }
        // The dialog is built by DialogUtils from these texts; the radio group and checkbox looked
        // up below must exist in its layout, since their listeners are attached without a null
        // check.
        loginRewardsDialog = DialogUtils.showLoginRewardsDialog(context, null, title, keepTitleTxt, keepContentTxt, closeKeepTxt, popupTipTxt, purchaseProTipTxt, closePushMsgTxt, okTxt, dialogButtonClickListener);
        RadioGroup rg_login_rewards_expired = (RadioGroup) loginRewardsDialog.findViewById(R.id.rg_login_rewards_expired);
        rg_login_rewards_expired.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the "yes" radio button restarts the count; any other checked id opens
                // the pro dialog on OK.
                if (R.id.rb_login_rewards_expired_yes == checkedId) {
                    loginRewardsExpiredIndex = 0;
                } else {
                    loginRewardsExpiredIndex = 1;
                }
            }
        });
        CheckBox cb_login_rewards_close_push = (CheckBox) loginRewardsDialog.findViewById(R.id.cb_login_rewards_close_push);
        cb_login_rewards_close_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box closes push reminders on OK and an unchecked box keeps them.
                if (isChecked) {
                    loginRewardsClosePushState = 1;
                } else {
                    loginRewardsClosePushState = 0;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        // Request 1 is the camera permission: if granted, CameraActivity opens when the device has
        // a camera; otherwise a toast explains. Request 4 starts automatic memory clearing once
        // granted, matching the check in onCreate.
        switch (requestCode) {
            case 1: {
                // An empty result array, which the platform delivers when the request was
                // interrupted, is treated the same as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.setAction("com.jalvomex.editor.slideshow.intent.action.CAMERA");
                    if (CameraUtil.hasCamera(this)) {
                        startActivity(intent);
                    } else {
                        EdToastUtil.showToast(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    EdToastUtil.showToast(R.string.user_refuse_permission_camera_tip);
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MemoryClearUtil.getInstance().startAutoClear(this);
                }
                break;
            }
            default:
                break;
        }
    }

    private void onStartupFinished() {
    }

}
