/*
 * Runs a full-screen export of the MediaDatabase passed in the launching intent, producing a video
 * or a GIF, and then passes the file to a share screen or a chosen share target. onCreate fits the
 * render surface to the screen and works out the encode size. initViews builds a transparent
 * VideoPlayer surface and the progress UI, and the first gain of window focus calls startExport.
 * From then on the shared handler drives the work through messages: 21 marks the export prepared,
 * 52 calls VideoPlayer.startExport on a worker thread, 22 reports staged progress, 23 reports
 * cancellation, and 24 tears down the renderer and either returns to the editor or routes the file
 * to a share channel. Much of the coordination runs through static flags on VideoPlayer, FxConfig
 * and AppState, which this activity sets and resets around each export.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.ExportProgressNotifier;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.CrashHandler;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ScreenStateMonitor;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaDatabase;

public class FullScreenExportActivity extends BaseActivity {

    /**
     * Static reference to the latest created instance, assigned in onCreate; nothing in this class
     * clears it.
     */
    public static FullScreenExportActivity instance;
    private String TAG = "FullScreenExportActivity";
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private VideoPlayer glView = null;
    private RelativeLayout glViewContainer;
    /**
     * On-screen size of the render surface in pixels. It starts as the glViewWidth and
     * glViewHeight extras, which default to the display size, and onCreate refits it to the
     * screen.
     */
    private int glWidth;
    private int glHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Encode size handed to ThemeManager, EditorController and VideoPlayer.startExport. It is
     * derived from the fitted surface size and rescaled for GIF output.
     */
    private int glExportWidth;
    private int glExportHeight;

    /**
     * Position in fullContextTexts of the next tip to show; message 1000 wraps it back to 0 once
     * it passes the end of the array.
     */
    private int textIndex = 0;
    private Runnable textRotationRunnable;

    private EditorController exportManager = null;
    private MediaDatabase mediaDatabase = null;
    private Context context = null;

    private TextView exportTipsText;
    private Button cancelButton;
    private Button backstageButton;
    private TextView fullContextText;
    private String[] fullContextTexts;
    /**
     * Set by initViews and consumed by the first focus gain, so the export starts once and only
     * after the window has focus.
     */
    private boolean pendingLayout = false;
    private ExportProgressNotifier exportNotifier = null;
    /**
     * True once the user confirms a cancel or message 23 reports cancellation. Message 24 reads it
     * to take the cancel path instead of the success path, then resets it.
     */
    private boolean exportFinished = false;
    /**
     * Gates progress message 22, which is ignored until startExport sets this and after message 24
     * clears it.
     */
    private boolean exporting = false;
    /**
     * Stage reported by the latest progress message. 0 is encoding, 1 is muxing, and 2 is a last
     * stage that only gets progress weight for GIF output. cancelExport picks its abort call from
     * this value.
     */
    private int exportState = 0;
    /**
     * Quality level from the exportvideoquality extra, default 1. Levels 2 and 3 use the larger
     * base size, and level 3 also shows the 1080p tip for non-GIF exports.
     */
    private int exportQuality = 1;
    /**
     * True for two seconds after a first cancel request; a second request inside that window
     * performs the abort.
     */
    private boolean cancelPending = false;
    private boolean screenOn = true;
    private boolean focusChangePending = false; //窗口焦点暂时丢失
    private boolean windowFocused = true;
    private int prevState = 0;
    private int prevProgress = 0;
    private boolean unusedFlag = false;

    /**
     * Share route taken by message 24 after a successful export, from the shareChannel extra. 0
     * opens ShareActivity, 1 opens ShareResultActivity, and the other values send the file to a
     * specific target.
     */
    private int shareChannel = 0;
    /**
     * Stays -1 unless the exporttype extra is present. When present it is parsed as an integer and
     * forwarded to ShareResultActivity.
     */
    private int exportType = -1;
    private String editorType = "";
    private ScreenStateMonitor screenStateListener;

    String instagramUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String whatsappUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    /**
     * Finished file path, copied from AppState.exportingPath in message 24 before that global is
     * cleared, so the share code and onResume can still read it.
     */
    private String exportPath;
    private String exportName = "";

    private int ordinal = 0;

    private PackageManager packageManager;

    private String gifVideoActivity;
    private String gifPhotoActivity;

    boolean outputModeFlag = false;

    /**
     * Set after a successful export. onResume or the share-tip dialog consume it to open
     * ShareResultActivity, clearing it first so the result screen opens at most once.
     */
    private boolean shareReady = false;

    /**
     * Screen wake lock held only between onResume and onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        // Keep screen on while exporting
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Gives the crash handler this activity's message handler; case -1 of that handler expects
        // a String describing the error in msg.obj.
        CrashHandler.getInstance().setHandler(handler);
        packageManager = getPackageManager();

        Intent intent = getIntent();
        // All export inputs come from the intent: the project, the quality, the requested view
        // size, the share channel, the output name and ordinal, and the two GIF marker extras.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal", 0);
        gifVideoActivity = intent.getStringExtra("gif_video_activity");
        gifPhotoActivity = intent.getStringExtra("gif_photo_activity");
        // When present, the exporttype extra must be numeric text, because Integer.valueOf parses
        // it.
        String strExportType = intent.getStringExtra("exporttype");
        if (strExportType != null) {
            exportType = Integer.valueOf(strExportType);
        }
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }
        // landscape depends only on the requested width being larger than the height. rotate90
        // means a landscape project is laid out on a portrait view; the encode size is swapped
        // back to landscape further down.
        boolean rotate90 = false;
        boolean landscape = false;
        if (glWidth > glHeight) {
            landscape = true;
        }
        if (landscape) {
            // Aspect ratio of long side over short side; for example, 1280x720 gives about 1.78.
            float scale = glWidth * 1.0f / glHeight;
            int expScaleHeight = FxConfig.previewHeight;
            int expScaleWidth;
            int vew, veh;


            // Quality 2 and 3 take FxConfig.previewHeight as the base. Otherwise the base depends
            // on the ratio: thumbWidth below 1.3, thumbHeight below 1.7, and thumbHeightSmall for
            // anything wider.
            switch (exportQuality) {
                case 2:
                case 3:
                    expScaleWidth = FxConfig.previewHeight;
                    break;
                default:
                    if (scale < 1.3f) {
                        expScaleWidth = FxConfig.thumbWidth;
                    } else if (scale < 1.7f) {
                        expScaleWidth = FxConfig.thumbHeight;
                    } else {
                        expScaleWidth = FxConfig.thumbHeightSmall;
                    }
                    break;
            }
            {

                // vew is the base times the ratio and veh is the base itself, each rounded down to
                // a multiple of 8 by integer division. Only vew is used below, to test whether the
                // screen is wide enough.
                vew = (int) (expScaleWidth * scale) / 8 * 8;
                veh = expScaleWidth / 8 * 8;
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // A screen narrower than vew is treated as rotated. The screen dimensions are
                // swapped, and the view is fitted inside them keeping its ratio, filling the
                // height if filling the width would overflow.
                if (screenWidth < vew) {
                    screenWidth = dm.heightPixels;
                    screenHeight = dm.widthPixels;
                    if (screenWidth * glHeight / glWidth > screenHeight) {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                    } else {
                        glHeight = screenWidth * glHeight / glWidth;
                        glWidth = screenWidth;
                    }
                    rotate90 = true;
                } else {
                    // Keeps the ratio while fitting the view. If full height would make the view
                    // wider than the screen, it fills the width instead. For example, 1280x720 on
                    // a 1920x1080 screen gives 1080*1280/720 = 1920, which is not above 1920, so
                    // the view becomes 1920x1080.
                    if (screenHeight * glWidth / glHeight > screenWidth) { // 横向填满
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                        rotate90 = false;
                    } else {  // 竖向填满
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                        rotate90 = false;
                    }
                }

            }
        } else {
            // The portrait branch uses height over width, so the ratio is again at least 1 and the
            // same base-size table applies.
            float scale = glHeight * 1.0f / glWidth;
            int expScaleHeight = FxConfig.previewHeight;
            int expScaleWidth;
            int vew, veh;


            switch (exportQuality) {
                case 2:
                case 3:
                    expScaleWidth = FxConfig.previewHeight;
                    break;
                default:
                    if (scale < 1.3f) {
                        expScaleWidth = FxConfig.thumbWidth;
                    } else if (scale < 1.7f) {
                        expScaleWidth = FxConfig.thumbHeight;
                    } else {
                        expScaleWidth = FxConfig.thumbHeightSmall;
                    }
                    break;
            }
            {

                vew = (int) (expScaleWidth * scale) / 8 * 8;
                veh = expScaleWidth / 8 * 8;
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // Same fit for portrait. For example, 720x1280 on a 1080x1920 screen gives
                // 720*1920/1280 = 1080, which is not above 1080, so the view fills the height and
                // becomes 1080x1920.
                if (glWidth * screenHeight / glHeight > screenWidth) { // 横向填满
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {  // 竖向填满
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
            }
        }


        Logger.logInfo(TAG, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);
        // A size within 16 pixels of 720p or 1080p, in either orientation, snaps to the exact
        // standard size. For example, 1076x1916 becomes 1080x1920.
        if (Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16) {
            glWidth = 720;
            glHeight = 1280;
        } else if (Math.abs(glHeight - 720) <= 16 && Math.abs(glWidth - 1280) <= 16) {
            glWidth = 1280;
            glHeight = 720;
        }

        if (Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16) {
            glWidth = 1080;
            glHeight = 1920;
        } else if (Math.abs(glHeight - 1080) <= 16 && Math.abs(glWidth - 1920) <= 16) {
            glWidth = 1920;
            glHeight = 1080;
        }
        Logger.logInfo(TAG, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);
        // The encode size always keeps the project's orientation. With rotate90 the on-screen view
        // is then swapped to portrait, with the short side as width, while the export stays
        // landscape.
        if (rotate90) {
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
            glWidth = glExportHeight;
            glHeight = glExportWidth;
        } else if (landscape) {
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
        } else {
            glExportHeight = Math.max(glWidth, glHeight);
            glExportWidth = Math.min(glWidth, glHeight);
        }

        // GIF output ignores the fitted size for its long side: 320 at quality 1, 480 at quality
        // 2, and 640 otherwise. The short side keeps the ratio, truncated; for example, 1920x1080
        // at quality 2 gives 480x270, and 1080x1920 at quality 1 gives 180x320.
        if ((gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
            float expScaleGif;
            switch (exportQuality) {
                case 1:
                    expScaleGif = 320;
                    break;
                case 2:
                    expScaleGif = 480;
                    break;
                case 3:
                    expScaleGif = 640;
                    break;
                default:
                    expScaleGif = 640;
                    break;
            }
            float scale = glExportWidth * 1.0f / glExportHeight;
            if (glExportWidth > glExportHeight) {
                glExportWidth = (int) expScaleGif;
                glExportHeight = (int) (glExportWidth / scale);
            } else {
                glExportHeight = (int) expScaleGif;
                glExportWidth = (int) (glExportHeight * scale);
            }
        }


        // Uses the compact layout only when width times height is 153600, as on a 480x320 screen.
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 640 * 240) {
            setContentView(R.layout.activity_fullscreen_export_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }
        initViews();
        // The monitor only updates screenOn; onDestroy unregisters it.
        screenStateListener = new ScreenStateMonitor(this);
        screenStateListener.register(new ScreenStateMonitor.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                Logger.logInfo(TAG, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.logInfo(TAG, "onScreenOff");
                screenOn = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both GIF marker extras are compared case-insensitively. Any other export goes through
        // the two-step cancel in cancelExport.
        if ((gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) || (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) {
            //不允许GIF直接取消
            EdToastUtil.showToast(R.string.export_output_title);
        } else {
            cancelExport();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo(TAG, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Losing focus only records the state. The first gain after initViews shows the developer
        // tip, resets progress to 0 and starts the export; later gains only clear
        // focusChangePending.
        windowFocused = hasFocus;
        if (!hasFocus) {
            Logger.logInfo(TAG, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        if (pendingLayout) {
            pendingLayout = false;
            showExportInfoTip();
            updateProgress(0);
            startExport();
            Logger.logInfo(TAG, "onWindowFocusChanged glWidth:" + glView.getSurfaceView().getWidth()
                    + " glHeight:" + glView.getSurfaceView().getHeight() + " glExportWidth:" + glExportWidth + " glExportHeight:" + glExportHeight);
        }
        focusChangePending = false;
    }

    private void initViews() {
        // ThemeManager is reset before the player is built. The player's SurfaceView gets the
        // fitted size but alpha 0, so it renders without being seen.
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        pendingLayout = true;
        ThemeManager.reset();
        glView = new VideoPlayer(this, handler);
        glView.setExportName(exportName);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        glView.getSurfaceView().setLayoutParams(layoutParams);
        glView.getSurfaceView().setVisibility(View.VISIBLE);
        // ThemeManager receives the encode size, not the on-screen size.
        ThemeManager.setExportSize(glExportWidth, glExportHeight);
        glView.getSurfaceView().setAlpha(0.0f);
        // The surface joins the layout only while FxConfig.forceSoftware is false. Message -1
        // attaches it later when it turns that flag off.
        if (!FxConfig.forceSoftware) {
            glViewContainer.addView(glView.getSurfaceView());
        }


        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTipsText = (TextView) findViewById(R.id.tv_export_tips);
        // The 1080p tip is shown only at quality 3 and only when neither GIF marker matches.
        if (exportQuality == 3) {
            if ((gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
                TextView exportTips = (TextView) findViewById(R.id.tv_export_1080p_tips);
                exportTips.setVisibility(View.INVISIBLE);
            } else {
                TextView exportTips = (TextView) findViewById(R.id.tv_export_1080p_tips);
                exportTips.setVisibility(View.VISIBLE);
            }
        }

        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        backstageButton.setVisibility(View.GONE);
        // Cancelling a non-GIF export first logs an analytics event with the project's clip count,
        // then goes through the two-press cancel.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity")) || (gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))) {
                    //不允许GIF直接取消
                    EdToastUtil.showToast(R.string.export_output_title);
                } else {
                    if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("片段数", mediaDatabase.getClipArray().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AnalyticsHelper.logEventWithParams("取消导出", object);
                    }
                    cancelExport();
                }
            }
        };

        cancelButton.setOnClickListener(cancelClickListener);

        // Opens the home screen and leaves this activity and its export running; the button starts
        // hidden.
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });

        // Loads the tip strings before the rotation starts, because message 1000 indexes into this
        // array.
        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);
        startTextRotation();
    }


    @Override
    protected void onRestart() {
        Logger.logInfo(TAG, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Logger.logInfo(TAG, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Logger.logInfo(TAG, "onPause begin");

        // Releasing here and recreating in onResume means the lock is held only while the activity
        // is in the foreground.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.logInfo(TAG, "onResume begin");
        super.onResume();
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright, in addition to the keep-screen-on
        // window flag set in onCreate.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }
        // If a successful export has already run the share routing, resuming, for example on
        // return from a share target, opens ShareResultActivity with the same details as channel 1
        // and finishes. The flag is cleared first, and the global export path is cleared
        // afterwards.
        if (shareReady) {
            shareReady = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("gif_video_activity", gifVideoActivity);
            intent.putExtra("gif_photo_activity", gifPhotoActivity);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            AppState.exportingPath = null;
        }
    }

    @Override
    protected void onStop() {
        Logger.logInfo(TAG, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(TAG, "onDestroy begin");
        Logger.logDebug("WebViewURLAd", "onDestroy");
        // Resets the static export flags so no export appears to be in progress once this screen
        // is gone, and stops the tip rotation and its pending messages.
        outputModeFlag = false;
        VideoPlayer.exportRunning = false;
        VideoPlayer.outPutMode = false;
        FxConfig.resumeOnLoad = false;
        Logger.logInfo(TAG, "Set MyView.outPutMode----6 = " + VideoPlayer.outPutMode);
        if (textRotationRunnable != null) {
            handler.removeCallbacks(textRotationRunnable);
        }
        handler.removeMessages(1000);
        super.onDestroy();
        screenStateListener.unregister();
        // When previewHeight is 1080 and both FxConfig.retryCount and FxConfig.exportProgress are
        // nonzero, previewHeight and previewWidth are restored from those two fields, which are
        // then zeroed so this runs once.
        if (FxConfig.previewHeight == 1080 && FxConfig.retryCount != 0 && FxConfig.exportProgress != 0) {
            FxConfig.previewHeight = FxConfig.retryCount;
            FxConfig.previewWidth = FxConfig.exportProgress;
            FxConfig.retryCount = 0;
            FxConfig.exportProgress = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logInfo(TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }


    private void showExportInfoTip() {
        // Only in developer mode. The label shows the action the next tap performs, and each tap
        // flips the stored FxConfig setting and the label together.
        if (Tools.isDevMode(context)) {
            final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tvShowExportInfoTip = (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isConfigEnabled(context)) {
                tvShowExportInfoTip.setText("关闭导出详情");
            } else {
                tvShowExportInfoTip.setText("打开导出详情");
            }

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = FxConfig.isConfigEnabled(context);
                    if (!flag) {
                        tvShowExportInfoTip.setText("关闭导出详情");
                    } else {
                        tvShowExportInfoTip.setText("打开导出详情");
                    }
                    FxConfig.setConfigEnabled(context, !flag);
                }
            });
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateProgress(int progress) {
        // Expects a percentage from 0 to 100; the text shows the same number with a percent sign.
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * 开始导出
     */
    private void startExport() {
        // The null check makes this run once per activity, even if focus handling reaches it
        // again.
        if (exportManager == null) {
            // Switches the player to output mode (preview off, output on, clip range 0 to 1)
            // before the EditorController is built on the same player and handler.
            glView.setClipRange(0, 1);
            glView.setPreviewEnabled(false);
            glView.setOutputEnabled(true);
            exportManager = new EditorController(this, glView, handler);
            exportManager.setExportSize(glExportWidth, glExportHeight);
            exportManager.setMediaDatabase(mediaDatabase);
            exportManager.prepare(true, 0);
            // Enables message 22, then posts 21 to show the export layout and record the start.
            exporting = true;
            Message msg = new Message();
            msg.what = 21;
            handler.sendMessage(msg);
        }
    }

    /**
     * 取消
     */
    private void cancelExport() {
        // A first request only shows a toast and opens a two-second window. A request inside the
        // window aborts according to exportState. State 1 aborts the muxer. State 0 aborts the
        // encoder, or, when forceSoftware is set, ends frame encoding and also aborts the muxer if
        // FxConfig.isPreviewing is set.
        if (cancelPending) {
            if (1 == exportState) {
                Logger.logInfo("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.forceSoftware) {
                    Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    VideoPlayer.encodeFrameIsNotEnded = false;
                    Logger.logInfo(TAG, "Set encodeFrameIsNotEnded----9 = " + VideoPlayer.encodeFrameIsNotEnded);
                    Logger.logInfo(TAG, "video_hw_decode_encode_asymutex_enable:" + FxConfig.isPreviewing);
                    if (FxConfig.isPreviewing) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        AppState.hwEncodeAborted = true;
                    }
                }
            }
            // Every confirmed cancel, including one in state 2, where no abort call is made, marks
            // the export cancelled so that message 24 deletes the file and returns to the editor.
            exportFinished = true;
            MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
        } else {
            EdToastUtil.showToast(context.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            // second press within 2 seconds cancels the export
            new Thread() {
                public void run() {
                    cancelPending = true;
                    try {
                        Thread.sleep(2000);
                        cancelPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 动画
     *
     * @param button
     */
    public void showAnimation(View button) {
        // Rotates the view 270 degrees about its centre in 10 ms and keeps the end state, so the
        // view effectively snaps to the rotated position.
        RotateAnimation anim = new RotateAnimation(0, 270,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(10);
        anim.setFillAfter(true);
        button.startAnimation(anim);
    }

    /**
     * Finds the MediaStore video row whose DATA column matches videoPath with LIKE. The path
     * itself is the pattern, so any % or _ in it acts as a wildcard. Returns the external video
     * content URI with the row id appended, or null when no row matches. Any exception shows the
     * share-error toast, logs an analytics event and returns null.
     */
    public static String queryVideoUri(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        String videoUriStr = null;
        try {
            Uri mediaUri = MediaStore.Video.Media.getContentUri("external");
            String[] columns = new String[]{MediaStore.Video.Media._ID};
            String where = MediaStore.Video.Media.DATA + " LIKE ?";
            Cursor cursor = contentResolver.query(mediaUri, columns, where, new String[]{videoPath}, null);
            cursor.moveToFirst();
            int idColumn = cursor.getColumnIndex(columns[0]);
            Logger.logDebug("ShareLog", "columnIndex" + "=" + idColumn);
            if (cursor.getCount() == 0) {
                videoUriStr = null;
            } else {
                long id = cursor.getLong(idColumn);
                cursor.close();
                if (id != -1) {
                    videoUriStr = mediaUri.toString() + "/" + id;
                } else {
                    videoUriStr = null;
                }
                Logger.logInfo("ShareLog", "videoUriStr" + "=" + videoUriStr);
            }
        } catch (Exception e) {
            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * 将草稿保存到db
     */
    public void saveDraft() {
        // Each call starts a new thread that saves the current project through the draft box
        // handler; callers do not wait for it.
        new Thread() {
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * The handler is built during construction on the main thread, so every case runs there; cases
     * 52 and 1000 and cancelExport start their own threads or runnables for work off that path.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: {
                    if (msg.obj != null) {
                        // Only error text that mentions MediaCodecRecorder or EncodeThread
                        // triggers recovery; other text is only logged.
                        String exInfo = (String) msg.obj;
                        Logger.logInfo(null, "FullScreenExportActivity exInfo:" + exInfo);
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread"))) {
                            EdToastUtil.showToast(R.string.export_hw_encoder_err_auto_change_to_sw);
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR");
                            HashMap<String, String> mapValue = new HashMap<String, String>();
                            mapValue.put("osVersion", DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion());
                            mapValue.put("device", DeviceInfo.getDeviceModel());
                            mapValue.put("cpuCommand", DeviceInfo.getCpuCommand());
                            mapValue.put("cpuName", DeviceInfo.getCpuName());
                            mapValue.put("cpuCoreNum", "" + DeviceInfo.getCpuCoreCount());
                            mapValue.put("romMemory", "" + FileUtil.formatSize(Tools.getStorageSize(1), 1073741824L));
                            mapValue.put("screenWH", DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", mapValue.toString());
                            // The first such failure only switches rate control to id 2 and
                            // retries. A failure while rate control is already id 2 records the
                            // hardware encoder error in preferences, sets the output background
                            // type to 0, increments the tip counter and changes the encode flags
                            // before retrying.
                            if (FxConfig.getVideoRateControlId() != 2) {
                                Logger.logInfo(TAG, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                FxConfig.setVideoRateControlId(2);
                            } else {
                                AppPrefs.setHwEncoderErr(context, true);
                                AppPrefs.setOutputBackgroundType(context, 0);
                                AppPrefs.setHwEncoderErrTipCounter(context, AppPrefs.getHwEncoderErrTipCounter(context) + 1);
                                // While forceSoftware is true the surface was never attached in
                                // initViews, so it is attached before the flag is cleared.
                                if (FxConfig.forceSoftware) {
                                    glViewContainer.addView(glView.getSurfaceView());
                                }
                                FxConfig.forceSoftware = false;
                                FxConfig.hasCustomFilter = true;
                                if (mediaDatabase != null) {
                                    mediaDatabase.isSWEncodeMode = true;
                                    // The draft is saved unless both GIF marker extras are
                                    // present.
                                    if ((gifPhotoActivity == null || gifVideoActivity == null)) {
                                        saveDraft();//    保存草稿
                                    }
                                }
                            }

                            // Both branches restart encoding through message 52.
                            handler.sendEmptyMessage(52);
                        }
                    }
                    break;
                }
                case 21: { // export prepared
                    // Sets the app-wide state to 4, shows the export layout and records the start
                    // with ExportCrashUtil, which message 24 later marks idle.
                    AppState.setState(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    ExportCrashUtil.getInstance().startExportFromProject(glView.getExportInfo(), 1);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;
                }
                case 22: { // export progress update
                    // Progress arrives as a Bundle with state and progress; it is ignored while no
                    // export is running.
                    if (!exporting) {
                        break;
                    }
                    Bundle data = msg.getData();
                    exportState = data.getInt("state");
                    int progress1 = data.getInt("progress");
                    Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress1);

                    // Encoding gets rateCount of the bar (0.8, or 0.9 for GIF and 0.95 otherwise
                    // when FxConfig.isPreviewing is set). For GIF output the last stage gets the
                    // rest, and muxing gets whatever is left.
                    float rateCount = 0.8f; //三阶段权重
                    float rateGif = 0.0f;
                    if (FxConfig.isPreviewing) {
                        if (AppState.isGifExport) {
                            rateCount = 0.9f;
                        } else {
                            rateCount = 0.95f;
                        }
                    }
                    if (AppState.isGifExport) {
                        rateGif = 1.0f - rateCount;
                    }

                    Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rateCount + " rateGif:" + rateGif + " state:" + exportState);

                    // Each stage starts where the previous one ends. For example, with rateCount
                    // 0.8 and no GIF stage, raw progress 50 in state 0 shows as 40, and state 1
                    // starts at 80 and fills about the last fifth.
                    if (2 == exportState) {
                        progress1 = (int) (100.0f * (1.0f - rateGif)) + (int) (rateGif * progress1);
                    } else if (1 == exportState) {
                        progress1 = (int) ((1.0f - rateCount - rateGif) * progress1) + (int) (100.0f * rateCount);
                    } else if (exportState == 0) {
                        progress1 = (int) (rateCount * progress1);
                    }

                    // The stored percentage is the weighted value the user sees, not the raw stage
                    // progress.
                    ExportCrashUtil.getInstance().saveExportProgress("" + progress1);
                    updateProgress(progress1);
                    Logger.logInfo(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress1);
                    if (1 == exportState || exportState != 0) {
                    }
                    // The notification is shown only when needsRedraw or forceSoftware is set;
                    // otherwise the on-screen bar is the only progress display.
                    if (!FxConfig.needsRedraw && !FxConfig.forceSoftware) {
                        break;
                    }

                    ExportNotifyBean bean = new ExportNotifyBean();
                    bean.title = getResources().getString(R.string.app_name);
                    bean.progress = progress1;
                    bean.speedStr = "";
                    bean.exportInfo = "";
                    // State 2 leaves the tip unset.
                    if (1 == exportState) {
                        bean.tip = getString(R.string.export_output_muxer_tip);
                    } else if (exportState == 0) {
                        bean.tip = context.getString(R.string.export_output_title);
                    }
                    // The notifier is created on first use and also published on
                    // VideoEditorApplication.
                    if (exportNotifier == null) {
                        exportNotifier = new ExportProgressNotifier(context);
                        VideoEditorApplication.exportNotifier = exportNotifier;
                    }
                    exportNotifier.show(bean, false);
                    break;
                }
                case 23: { // export cancelled
                    // Passing null with true to the notifier is the cancel signal. exportFinished
                    // then sends message 24 down the cancel path.
                    if (exportNotifier != null) {
                        exportNotifier.show(null, true);
                    }
                    exportFinished = true;
                    handler.sendEmptyMessage(24);
                    break;
                }
                case 24: { // export end
                    // The project's export result is recorded only while it is still 0: -1 for a
                    // cancel and 1 for a success. The draft is saved unless both GIF marker extras
                    // are present.
                    if (exportFinished) {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {//初始值
                            mediaDatabase.isDraftExportSuccessful = -1;
                            if ((gifPhotoActivity == null || gifVideoActivity == null)) {
                                saveDraft();//    保存草稿
                            }

                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {//初始值
                            mediaDatabase.isDraftExportSuccessful = 1;
                            if ((gifPhotoActivity == null || gifVideoActivity == null)) {
                                saveDraft();//    保存草稿
                            }

                        }
                    }
                    // One second later, forceSoftware is restored from useLegacyPipeline and
                    // isExporting from isPaused, undoing changes made for this export, for example
                    // by message -1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.forceSoftware
                                    + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.useLegacyPipeline);
                            FxConfig.forceSoftware = FxConfig.useLegacyPipeline;
                            Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.isExporting
                                    + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.isPaused);
                            FxConfig.isExporting = FxConfig.isPaused;
                        }
                    }, 1000);
                    /**解除导出标记*/
                    ExportCrashUtil.getInstance().markExportIdle();
                    // Frees the encoder buffer, clears the GL colour and depth buffers and puts
                    // the renderer back into preview mode before the player is released.
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    // Nulling glView makes any later message-52 thread skip its work.
                    if (glView != null) {
                        glView.setRendering(false);
                        glView.release();
                        glViewContainer.removeView(glView.getSurfaceView());

                        if (true == FxConfig.needsRedraw && null != glView.getSurfaceView()) {
                            HLRenderThread.clearLastSurface();
                        }
                        glView = null;
                    }
                    // Cancel path: the partial file at AppState.exportingPath is deleted, the
                    // static export flags are reset, and the editor reopens with the project and
                    // the current draft entity.
                    if (exportFinished) { //取消导出完成
                        FileUtil.deleteFile(AppState.exportingPath);
                        exportFinished = false;
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.needsRedraw = false;
                        VideoPlayer.outPutMode = false;
                        VideoPlayer.exportRunning = false;
                        FxConfig.resumeOnLoad = false;
                        Logger.logInfo(TAG, "Set MyView.outPutMode----7 = " + VideoPlayer.outPutMode);
                        exporting = false;
                        Intent intent = new Intent(FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraftBoxEntity());
                        startActivity(intent);
                        finish();

                        if (!FxConfig.forceSoftware) {
                            MobclickAgent.onEvent(context, "EXPORT_SW_FG_CANCEL");
                        } else {
                            MobclickAgent.onEvent(context, "EXPORT_HW_BG_CANCEL");
                        }
                    } else {
                        // Success path: an analytics event is logged, and a successful hardware
                        // encode is recorded once in preferences.
                        if (!FxConfig.forceSoftware) {
                            MobclickAgent.onEvent(context, "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(context, "EXPORT_HW_BG_SUCCESSFUL");
                            if (!AppPrefs.isHwEncoderSuccessful(context)) {
                                AppPrefs.setHwEncoderSuccessful(context, true);
                            }
                        }
                        //导出完成通知
                        if ((FxConfig.needsRedraw || FxConfig.forceSoftware) && exportNotifier != null) {
                            // A completion notification goes out only if progress notifications
                            // were shown during this export.
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(R.string.export_output_complete);
                            bean.clsName = "activity.MyStudioActivity";
                            exportNotifier.show(bean, false);
                        }
                        VideoPlayer.outPutMode = false;
                        VideoPlayer.exportRunning = false;
                        FxConfig.resumeOnLoad = false;
                        Logger.logInfo(TAG, "Set MyView.outPutMode----8 = " + VideoPlayer.outPutMode);
                        exporting = false;


                        FxConfig.needsRedraw = false;


                        MobclickAgent.onEvent(context,
                                "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // shareReady lets onResume or the share dialog open the result screen
                        // later. exportPath is captured before AppState.exportingPath is cleared.
                        shareReady = true;
                        exportPath = AppState.exportingPath;
                        // A finished video is registered with the application, flagged by whether
                        // a name was given. A GIF export instead deletes the sibling MP4 with the
                        // same base name, for example a.mp4 next to a.gif.
                        if(!AppState.isGifExport)
                        {
                            VideoEditorApplication.getInstance().addExportedVideo(exportPath, !TextUtils.isEmpty(exportName), ordinal);
                        }
                        else
                        {
                            FileUtil.deleteFile(FileUtil.getParentPath(exportPath) + File.separator + FileUtil.getFileNameWithoutExt(FileUtil.getFileName(exportPath)) + ".mp4");
                        }
                        AppState.exportingPath = null;
                        switch (shareChannel) {
                            // Opens the general share screen with exporttype "4" and the project,
                            // sets the export result code to 0 and finishes.
                            case 0: {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareActivity.class);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("exporttype", "4");
                                intent.putExtra("date", mediaDatabase);
                                intent.putExtra("isDraft", true);
                                intent.putExtra("enableads", true);
                                intent.putExtra("export2share", true);
                                intent.putExtra("shareChannel", shareChannel);
                                VideoEditorApplication.exportResultCode = 0;
                                context.startActivity(intent);
                                ((Activity) context).finish();

                                AppState.exportingPath = null;
                                break;
                            }
                            // Opens ShareResultActivity with all export details and finishes.
                            case 1: {
                                Intent intent2 = new Intent();
                                intent2.setClass(context, ShareResultActivity.class
                                );
                                intent2.putExtra("shareChannel",
                                        shareChannel);
                                intent2.putExtra("export2share", true);
                                intent2.putExtra("path", exportPath);
                                intent2.putExtra("trimOrCompress", false);
                                intent2.putExtra("exporttype", exportType);
                                intent2.putExtra("editorType",
                                        editorType);
                                intent2.putExtra("gif_video_activity", gifVideoActivity);
                                intent2.putExtra("gif_photo_activity", gifPhotoActivity);
                                intent2.putExtra("date", mediaDatabase);
                                intent2.putExtra("exportvideoquality",
                                        exportQuality);
                                VideoEditorApplication.exportResultCode = 0;
                                context.startActivity(intent2);
                                ((Activity) context).finish();
                                break;
                            }
                            case 15:
                                break;
                            // Sends the file through ACTION_SEND to one fixed component of a
                            // messaging app, named by package and class. It is sent only when the
                            // path is an existing regular file.
                            case 2: {
                                if (exportPath != null) {
                                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                    Intent it = new Intent();
                                    it.setComponent(comp);
                                    it.setAction(Intent.ACTION_SEND);
                                    it.setType("video/*");
                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        it.setType("video/*");
                                        Uri uri = Uri.fromFile(file);
                                        it.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(it);
                                    }
                                }
                                break;
                            }
                            // Shares through ShareHelper; shareCallback may show a tip dialog that
                            // leads on to the result screen.
                            case 16: {
                                ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                                ShareHelper.shareVideo(FullScreenExportActivity.this, shareCallback, exportPath);
                                break;
                            }
                            // Channels 3 and 4 send the file to the activity in the
                            // paramResolveInfo extra, and only if the file exists.
                            case 3: {
                                final ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                if (exportPath != null) {
                                    ActivityInfo ai = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                    Intent newIntent = new Intent(Intent.ACTION_SEND);
                                    newIntent.setType("video/*");
                                    newIntent.setComponent(comp);
                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        newIntent.setType("video/*");
                                        newIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        startActivity(newIntent);
                                    }
                                }
                                break;
                            }
                            case 4: {
                                final ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                if (exportPath != null) {
                                    Intent tempIntent = new Intent();
                                    ActivityInfo ai = resolveInfo.activityInfo;
                                    tempIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                                    tempIntent.setAction(Intent.ACTION_SEND);
                                    tempIntent.setType("video/*");
                                    File file = new File(exportPath);
                                    if (file != null && file.exists() && file.isFile()) {
                                        tempIntent.setType("video/*");
                                        Uri uri = Uri.fromFile(file);
                                        tempIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(tempIntent);
                                    }
                                }
                                break;
                            }
                            // Like channel 3, but it adds title, subject and text extras and does
                            // not check that the file exists.
                            case 5: {
                                final ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                if (exportPath != null) {
                                    Uri uri = Uri.fromFile(new File(exportPath));
                                    ActivityInfo ai = resolveInfo.activityInfo;
                                    ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                    Intent newIntent = new Intent(Intent.ACTION_SEND);
                                    newIntent.setType("video/*");
                                    newIntent.setComponent(comp);
                                    newIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    newIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                    newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(newIntent);
                                }
                                break;
                            }
                            // Gets a content URI by inserting a MediaStore row for the file, with
                            // the date in seconds. If the insert returns null, it looks the row up
                            // with queryVideoUri; if that also fails it shows an error and stops
                            // without sharing.
                            case 6: {
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.logInfo("ShareLog", "share path = " + exportPath);
                                content.put(MediaStore.Video.VideoColumns.DATA, exportPath);
                                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (uri == null) {
                                    String videoUriStr = queryVideoUri(context, exportPath);
                                    if (videoUriStr == null) {
                                        EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        break;
                                    }
                                    uri = Uri.parse(videoUriStr);
                                }
                                ActivityInfo ai = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                                ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                Intent newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("video/*");
                                newIntent.setComponent(comp);
                                newIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                newIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
                                newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(newIntent);
                                break;
                            }
                            // Sends the file to one fixed chat-selection component named by
                            // package and class.
                            case 8: {
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ActivityInfo ai = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
                                ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                                Intent newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("video/*");
                                newIntent.setComponent(comp);
                                newIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                newIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(newIntent);
                                break;
                            }
                            // Sends the file to one fixed contact-picker component named by
                            // package and class.
                            case 9: {
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                                Intent newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("video/*");
                                newIntent.setComponent(comp);
                                newIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                newIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(newIntent);
                                break;
                            }
                            // Builds an smsto: send with the file name as subject, a friend-invite
                            // body and the file as stream, leaving the system to pick the app.
                            case 10: {
                                File file = new File(exportPath);
                                Intent it = new Intent(
                                        Intent.ACTION_SEND,
                                        Uri.parse("smsto:"));
                                it.putExtra("subject", file.getName());
                                it.setType("video/*");
                                it.putExtra("body", context
                                        .getResources()
                                        .getString(
                                                R.string.send_to_friend_sms));
                                it.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(it);
                                break;
                            }
                            // Sends a file URI with a text extra to the activity in the
                            // paramResolveInfo extra.
                            case 11: {
                                final ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ActivityInfo ai = resolveInfo.activityInfo;
                                ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                Intent newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("video/*");
                                newIntent.setComponent(comp);
                                newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(newIntent);
                                break;
                            }
                            case 14: {
                                Uri.parse("file://" + exportPath);
                                break;
                            }
                            // Same extras as channel 10 but without the smsto: data, so any app
                            // that accepts video can receive it.
                            case 13: {
                                File file = new File(exportPath);
                                Intent it = new Intent(
                                        Intent.ACTION_SEND);
                                it.putExtra("subject", file.getName());
                                it.setType("video/*");
                                it.putExtra("body", context
                                        .getResources()
                                        .getString(
                                                R.string.send_to_friend_sms));
                                it.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(it);
                                break;
                            }
                            // Any target other than one specific package gets the plain file URI.
                            // That package instead gets a MediaStore content URI, using the same
                            // insert-then-query fallback as channel 6.
                            case 7: {
                                final ResolveInfo resolveInfo = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
                                Uri uri = Uri.fromFile(new File(exportPath));
                                if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                    Logger.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                                    Intent newIntent = new Intent(Intent.ACTION_SEND);
                                    newIntent.setType("video/*");
                                    newIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                    newIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                                    startActivity(newIntent);
                                    break;
                                }
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.logInfo("ShareLog", "share path = " + exportPath);
                                content.put(MediaStore.Video.VideoColumns.DATA, exportPath);
                                Uri insertedUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (insertedUri == null) {
                                    String videoUriStr = queryVideoUri(context, exportPath);
                                    if (videoUriStr == null) {
                                        EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        break;
                                    }
                                    insertedUri = Uri.parse(videoUriStr);
                                }
                                ActivityInfo ai = resolveInfo.activityInfo;
                                ComponentName comp = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                Intent newIntent = new Intent(Intent.ACTION_SEND);
                                newIntent.setType("video/*");
                                newIntent.setComponent(comp);
                                newIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                newIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                newIntent.putExtra(Intent.EXTRA_TEXT, "#demoreel made with @demoreel");
                                newIntent.putExtra(Intent.EXTRA_STREAM, insertedUri);
                                startActivity(newIntent);
                                break;
                            }
                            default:
                                break;
                        }

                    }
                    break;
                }
                // startExport runs on a worker thread. The GIF flags in AppState are set first,
                // because case 22 reads isGifExport to weight the progress.
                case 52: { // background export init finished
                    // The worker thread checks glView, since message 24 may have released it in
                    // the meantime.
                    Logger.logInfo(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (glView != null) {
                                Logger.logInfo(null, "Export BeginOutput start~");
                                if ((gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity")) || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
                                    AppState.isGifExport = true;
                                    AppState.gifExportWidth = glExportWidth;
                                    AppState.gifExportHeight = glExportHeight;
                                } else {
                                    AppState.isGifExport = false;
                                }
                                glView.startExport(exportQuality, glExportWidth, glExportHeight);
                            }
                        }
                    }).start();
                    break;
                }
                case 1000: { // rotate the tip text
                    // Wraps the index before reading, so the tips cycle in order from the first.
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex++;
                    break;
                }
                default:
                    break;
            }
        }

    };


    /**
     * 三方分享回调
     */
    private ShareHelper.MeipaiCallback shareCallback = new ShareHelper.MeipaiCallback() {
        // Shows a tip dialog. Both the button click and the dismiss listener open
        // ShareResultActivity, but each clears shareReady first, so only the first one to run
        // launches it.
        @Override
        public void onShowTip() {
            DialogUtils.showTipDialog(
                    context,
                    getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到ShareResultActivity
                            if (shareReady) {
                                shareReady = false;
                                Intent wintent = new Intent();
                                wintent.setClass(
                                        context,
                                        ShareResultActivity.class);
                                wintent.putExtra("shareChannel",
                                        shareChannel);
                                wintent.putExtra("export2share", true);
                                wintent.putExtra("path", exportPath);
                                wintent.putExtra("trimOrCompress",
                                        false);
                                wintent.putExtra("exporttype", exportType);
                                wintent.putExtra("gif_video_activity",
                                        gifVideoActivity);
                                wintent.putExtra("gif_photo_activity", gifPhotoActivity);
                                wintent.putExtra("editorType",
                                        editorType);
                                wintent.putExtra("date", mediaDatabase);
                                wintent.putExtra(
                                        "exportvideoquality",
                                        exportQuality);
                                context.startActivity(wintent);
                                ((Activity) context).finish();
                                AppState.exportingPath = null;
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //跳转到ShareResultActivity
                    if (shareReady) {
                        shareReady = false;
                        Intent wintent = new Intent();
                        wintent.setClass(
                                context,
                                ShareResultActivity.class);
                        wintent.putExtra("shareChannel",
                                shareChannel);
                        wintent.putExtra("export2share", true);
                        wintent.putExtra("path", exportPath);
                        wintent.putExtra("trimOrCompress",
                                false);
                        wintent.putExtra("exporttype", exportType);
                        wintent.putExtra("editorType",
                                editorType);
                        wintent.putExtra("gif_video_activity",
                                gifVideoActivity);
                        wintent.putExtra("gif_photo_activity", gifPhotoActivity);
                        wintent.putExtra("date", mediaDatabase);
                        wintent.putExtra(
                                "exportvideoquality",
                                exportQuality);
                        context.startActivity(wintent);
                        ((Activity) context).finish();
                        AppState.exportingPath = null;
                    }
                }
            });
        }
    };


    /**
     * Shows the first tip at once, then posts itself again every 5 seconds; onDestroy removes the
     * runnable and any queued 1000 messages.
     */
    private void startTextRotation() {
        textRotationRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
                handler.postDelayed(this, 5000);
            }
        };
        handler.post(textRotationRunnable);
    }
}
