/*
 * Runs a video or GIF export inside a service, shows its progress in a floating overlay window,
 * and hands the finished file to a share screen. Setup happens in initFromIntent, which onStart
 * and onBind both call: it reads the draft and options from the intent, works out the render-view
 * size and the output size, adds the overlay with addOverlayView, builds the views and the
 * VideoPlayer in initViews, then calls startExport. From then on exportHandler drives the work.
 * Renderer and engine messages start encoding on a worker thread, report staged progress, and at
 * the end release the player, record the result in the draft and launch the next activity. A bound
 * activity reports resume, stop and back-key events through the Messenger to IncomingHandler,
 * which hides or restores the overlay or asks to stop. Much of the state is static and shared with
 * other classes (exportActivity, exportRunning, AppState, FxConfig, FxRenderer and VideoPlayer
 * flags), so the end path and onDestroy reset it.
 */
package com.jalvomex.editor.slideshow.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.BaseActivity;
import com.jalvomex.editor.slideshow.activity.ConfigTextActivity;
import com.jalvomex.editor.slideshow.activity.ShareActivity;
import com.jalvomex.editor.slideshow.activity.ShareBackgroundActivity;
import com.jalvomex.editor.slideshow.activity.ShareResultActivity;
import com.jalvomex.editor.slideshow.audio.ExportProgressNotifier;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.HomeKeyWatcher;
import com.jalvomex.editor.slideshow.util.ScreenStateMonitor;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Per-export state lives in instance fields that initFromIntent overwrites on every call, while
 * the static fields are shared with the activities that start and bind this service.
 */
public class FxBgExportService extends Service {

    /**
     * Activity that started the export, assigned outside this class. onCreate uses it as the
     * context when it is non-null, and the end paths unbind it from the service, finish it and set
     * it back to null.
     */
    public static BaseActivity exportActivity = null;

    private static final String TAG = "FxBgExportService";
    String shareUrlInstagram = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.instagram.android";
    String shareUrlYouTube = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.google.android.youtube";
    String shareUrlFacebook = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.facebook.katana";
    String shareUrlWhatsApp = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=com.whatsapp";
    String shareUrlLine = VideoEditorApplication.playStoreUrlPrefix + "apps/details?id=jp.naver.line.android";
    String shareUrlWeChat = "http://weixin.qq.com/";

    String shareUrlYouku = "http://mobile.youku.com/index/wireless";

    String shareUrlWeibo = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    String shareHashtag = "#examplestudio made with @examplestudio";

    /** 当前值为true表示正在导出视频 */
    public static boolean exportRunning = false;
    /** 当前视频输出的分辨率-宽 */
    private int exportWidth;
    /** 当前视频输出的分辨率-高 */
    private int exportHeight;
    /**
     * Copied from the intent extra of the same key. When it equals "gif_video_activity" (ignoring
     * case), the export counts as a GIF: the output is resized to the GIF sizes, cancel and back
     * only show a toast, and case 52 sets AppState.isGifExport.
     */
    private String gifVideoType;
    /**
     * Same role as gifVideoType for the "gif_photo_activity" extra; a match on either field makes
     * the export a GIF.
     */
    private String gifPhotoType;
    /**
     * Root of the overlay layout, inflated and added to the window manager in addOverlayView.
     * onDestroy removes it and sets it to null, which also stops the tip-rotation loop.
     */
    RelativeLayout exportLayout;
    /** 悬浮窗管理对象 */
    WindowManager windowManager;
    /** 悬浮窗布局管理对象 */
    WindowManager.LayoutParams windowParams;
    /** 屏幕宽度 */
    private int screenWidth;
    /** 屏幕高度 */
    private int screenHeight;
    /** windowManager添加进度条的窗口容器 */
    private RelativeLayout exportFrame;
    /** windowManager进度条 */
    private ProgressBar progressBar;
    /** windowManager进度条转圈提示文字 */
    private TextView progressText;
    /** windowManager进度条转圈提示文字 */
    private TextView exportTipsText;

    /**
     * Holder for the VideoPlayer's view. The view is added here only when FxConfig.forceSoftware
     * is false, and it is removed again on message 24.
     */
    private RelativeLayout openGlContainer;
    /**
     * Renders and encodes the export and posts its state messages to exportHandler. It is created
     * in initViews and released and nulled on message 24.
     */
    private VideoPlayer renderView = null;
    /**
     * Created once by startExport; while it is non-null, further startExport calls do nothing.
     */
    private EditorController exportEngine = null;

    /**
     * Project read from the intent's serializable extra. It is handed to the engine, gets its
     * export result saved on message 24, and is passed on as the "date" extra to whichever
     * activity opens next.
     */
    private MediaDatabase draftData = null;
    /**
     * Context used for toasts, notifications and activity launches: the exporting activity if one
     * was set before onCreate, otherwise the application instance.
     */
    private Context appContext = null;
    /**
     * Set to true by initViews and consumed once in initFromIntent, which is what starts the
     * export after the views exist.
     */
    private boolean windowPending = false;
    /**
     * Created on the first progress update that needs a notification. Once it exists, every later
     * progress update and the final 100% update are posted to it.
     */
    private ExportProgressNotifier progressNotifier = null;
    /**
     * Set by stopExport or by message 23. Message 24 reads it and clears it, and its value there
     * decides between the cancel path and the success path.
     */
    private boolean exportAborted = false;
    /**
     * True from startExport until message 24. While it is false, progress messages are ignored and
     * the home and resume handlers leave the overlay size alone.
     */
    private boolean isExporting = false;
    /**
     * Stage value carried by the last progress message. Values 0, 1 and 2 are handled; the stage
     * picks the progress band and decides which native abort stopExport calls.
     */
    private int exportState = 0;

    /**
     * Quality level from the intent, default 1. Levels 2 and 3 keep FxConfig.previewHeight when
     * the size is computed, and level 3 can show the high-resolution tip. For a GIF, levels 1, 2
     * and 3 give 320, 480 and 640 pixels on the longer side, and any other value gives 640.
     */
    private int exportQuality = 1;
    /**
     * True for one second after a first stop request. A second request inside that window really
     * aborts the export.
     */
    private boolean stopConfirmPending = false;
    private Button cancelButton;
    private Button backstageButton;
    private TextView fullContextText;
    private String[] fullContextTexts;
    /**
     * Index of the next tip text to show; message 1000 wraps it back to 0 when it reaches the
     * array length.
     */
    private int textIndex = 0;
    private boolean screenOn = true;
    private boolean homeKeyPressed = false;
    private HomeKeyWatcher homeKeyWatcher;
    private ScreenStateMonitor screenStateReceiver;
    private boolean readyFlag = true;
    private int spareCounter1 = 0;
    private int spareCounter2 = 0;
    private boolean pendingFlag = false;
    /**
     * Destination for the finished file, from the intent, default 0. 0 opens ShareActivity, 1
     * opens ShareResultActivity, and the values listed in case 24 open ShareBackgroundActivity.
     * Any value not listed there opens nothing.
     */
    private int shareChannel = 0;
    /**
     * Passed with the path to addExportedVideo when a non-GIF export succeeds.
     */
    private int exportOrdinal = 0;
    /**
     * Name extra handed to the player. Whether it is empty is also reported to addExportedVideo.
     */
    private String exportName = "";
    /**
     * Last intent passed to initFromIntent. Message 24 reads it again to get the ResolveInfo for
     * some share channels.
     */
    Intent startIntent = null;
    /**
     * Screen size captured before glWidth and glHeight are scaled. It sets the overlay's size and
     * restores that size after the home handler has shrunk the overlay to 1 by 1.
     */
    private int savedGlWidth = 0;
    private int savedGlHeight = 0;
    boolean serviceDestroyed = false;
    private boolean exportFinished = false;


    /**
     * 1 after the bound activity last reported resume, 0 after it reported stop.
     * onHomeKeyBackHandler checks it 500 ms after a resume before it turns background mode off.
     */
    public int foregroundState = 1;
    /**
     * Activity状态Handler
     */
    final IncomingHandler incomingHandler = new IncomingHandler();
    /**
     * 与Activity通信的信使
     */
    final Messenger messenger = new Messenger(incomingHandler);

    /**
     * 导出服务与Activity交互的Handler管理类
     */
    class IncomingHandler extends Handler {
        /**
         * Code 1 restores the overlay and code 0 shrinks it for background export. Code 2 is a
         * back press: it asks to stop, except for a GIF, where only a toast is shown. Any other
         * code goes to the base Handler.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Activity在前台
                case 1:
                    foregroundState = 1;
                    Logger.logInfo(TAG, "IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
                    onHomeKeyBackHandler();
                    break;
                // Activity退后台
                case 0:
                    foregroundState = 0;
                    Logger.logInfo(TAG, "IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
                    onHomeKeyPressedHandler();
                    break;
                case 2:
                    Logger.logInfo(TAG, "IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");

                    if (gifVideoType != null && gifVideoType.equalsIgnoreCase("gif_video_activity")) {
                        EdToastUtil.showToast(R.string.export_output_title);
                    } else if (gifPhotoType != null && gifPhotoType.equalsIgnoreCase("gif_photo_activity")) {
                        EdToastUtil.showToast(R.string.export_output_title);
                    } else {
                        stopExport();
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }


    }

    /**
     * Receives messages from the VideoPlayer and EditorController built with it, plus the ones it
     * sends to itself: 21 from startExport, 24 from 23, and 1000 from the tip timer. It is created
     * with the looper of the thread that constructs the service, so its UI work runs there.
     */
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.logInfo(TAG, "ShareActivity.bgExportHandler.handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                // FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED
                case 52:
                    Logger.logInfo(TAG, "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Message 24 may release and null renderView before this thread runs,
                            // so the check keeps startExport off a released player.
                            if (renderView != null) {
                                exportRunning = true;
                                if (gifPhotoType != null && gifPhotoType.equalsIgnoreCase("gif_photo_activity")) {
                                    AppState.isGifExport = true;
                                    AppState.gifExportWidth = exportWidth;
                                    AppState.gifExportHeight = exportHeight;
                                } else if (gifVideoType != null && gifVideoType.equalsIgnoreCase("gif_video_activity")) {
                                    AppState.isGifExport = true;
                                    AppState.gifExportWidth = exportWidth;
                                    AppState.gifExportHeight = exportHeight;
                                } else {
                                    AppState.isGifExport = false;
                                }
                                renderView.startExport(exportQuality, exportWidth, exportHeight);
                            }
                        }
                    }).start();
                    break;
                // 导出准备完成
                case 21:
                    AppState.setState(4);
                    exportFrame.setVisibility(View.VISIBLE);
                    ExportCrashUtil.getInstance().startExportFromProject(FxBgExportService.this.renderView.getExportInfo(), 1);
                    MobclickAgent.onEvent(appContext, "BG_EXPORT_PREPARED");
                    break;
                // FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
                case 22:
                    Logger.logInfo(TAG, "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:" + isExporting);
                    if (isExporting) {
                        // Each progress message carries its stage as "state" and a raw percentage
                        // for that stage as "progress".
                        Bundle bundle = msg.getData();

                        exportState = bundle.getInt("state");

                        int progress = bundle.getInt("progress");

                        Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);

                        // The bar is split into bands. rate is the share given to stage 0, and for
                        // a GIF the last 1 - rate goes to stage 2, which leaves stage 1 almost no
                        // width. Without FxConfig.isPreviewing, rate is 0.8; with it, rate is 0.9
                        // for a GIF and 0.95 otherwise.
                        float rate = 0.8F;
                        if (FxConfig.isPreviewing) {

                            if (AppState.isGifExport) {
                                rate = 0.9F;
                            } else {
                                rate = 0.95F;
                            }
                        }

                        float rateGif = 0f;
                        if (AppState.isGifExport) {
                            rateGif = 1F - rate;
                        }
                        Logger.logInfo(TAG,
                                "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:"
                                        + rate
                                        + " rateGif:"
                                        + rateGif
                                        + " state:"
                                        + exportState);

                        // Worked examples without the preview flag. Non-GIF: stage 0 at 50 gives
                        // 40, stage 1 runs from 80 toward 100, and stage 2 gives 100 because
                        // rateGif is 0. GIF (rateGif 0.2): stage 0 at 50 gives 40, stage 1 stays
                        // at 80, and stage 2 at 50 gives 10 + 80 = 90.
                        if (2 == exportState) {
                            progress = (int) (progress * rateGif) + (int) (100 * (1F - rateGif));
                        } else if (1 == exportState) {
                            progress = (int) (progress * (1F - rate - rateGif)) + (int) (100 * rate);
                        } else if (exportState == 0) {
                            progress = (int) (progress * rate);
                        }
                        // The mapped value is stored with ExportCrashUtil before the bar is
                        // updated, so the stored figure and the shown figure match.
                        ExportCrashUtil.getInstance().saveExportProgress("" + progress);
                        updateProgress(progress);

                        Logger.logInfo(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        // A notification is posted once the export has gone to the background, or
                        // when FxConfig.needsRedraw is set. After the notifier exists, the first
                        // condition keeps updates going even after the app returns to the
                        // foreground.
                        if (progressNotifier != null || FxRenderer.backgroundExporting || FxConfig.needsRedraw) {
                            ExportNotifyBean exportBean = new ExportNotifyBean();
                            exportBean.title = getResources().getString(R.string.app_name);
                            exportBean.progress = progress;
                            exportBean.speedStr = "";
                            exportBean.exportInfo = "";
                            // Stage 1 and stage 0 get their own tip text; stage 2 leaves tip unset
                            // on the bean.
                            if (1 == exportState) {
                                exportBean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                exportBean.tip = appContext.getString(R.string.export_output_title);
                            }
                            if (progressNotifier == null) {
                                progressNotifier = new ExportProgressNotifier(appContext);
                            }

                            progressNotifier.show(exportBean, false);
                        }
                    }
                    break;

                // FX_STATE_VIDEO_EXPORT_ABORT
                case 23:
                    Logger.logInfo(TAG, "ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
                    if (progressNotifier != null) {
                        progressNotifier.show(null, true);
                    }
                    exportAborted = true;
                    exportHandler.sendEmptyMessage(24);
                    break;

                // FX_STATE_VIDEO_EXPORT_END
                case 24:
                    Logger.logInfo(TAG, "ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END "
                            + " isExportAbortByUser:" + exportAborted + " shareChannel:" + shareChannel);
                    // The abort flag is copied here because the cancel branch below clears
                    // exportAborted before the one-second runnable runs. Without the copy, a
                    // cancelled export would be saved as a success.
                    final boolean abortedAtEnd = exportAborted;
                    exportHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logInfo(
                                    TAG,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.forceSoftware:"
                                            + FxConfig.forceSoftware
                                            + " FxConfig.useLegacyPipeline:"
                                            + FxConfig.useLegacyPipeline);
                            // One second after the end, these two FxConfig flags are set from
                            // FxConfig.useLegacyPipeline and FxConfig.isPaused respectively.
                            FxConfig.forceSoftware = FxConfig.useLegacyPipeline;
                            Logger.logInfo(
                                    TAG,
                                    "FX_STATE_VIDEO_EXPORT_END FxConfig.isExporting:"
                                            + FxConfig.isExporting
                                            + " FxConfig.isPaused:"
                                            + FxConfig.isPaused);
                            FxConfig.isExporting = FxConfig.isPaused;
                            if (abortedAtEnd) {
                                if (draftData != null) {
                                    // The draft result changes only from 0: to -1 after an abort,
                                    // or to 1 after success. Any other value is left as it is and
                                    // not saved again.
                                    if (draftData.isDraftExportSuccessful == 0) {
                                        draftData.isDraftExportSuccessful = -1;
                                        if (gifPhotoType == null || gifVideoType == null) {
                                            saveDraft();
                                        }
                                    }
                                }
                            } else {
                                if (draftData != null) {
                                    if (draftData.isDraftExportSuccessful == 0) {
                                        draftData.isDraftExportSuccessful = 1;
                                        if (gifPhotoType == null || gifVideoType == null) {
                                            saveDraft();
                                        }
                                    }
                                }
                            }
                        }
                    }, 1000);

                    // Cleanup in order: mark the export idle, free the encoder buffer, clear the
                    // colour and depth buffers to black, and put the renderer back in preview mode
                    // before the player is released.
                    exportRunning = false;
                    VideoEncoder.ReleaseEncodingBuffer();
                    ExportCrashUtil.getInstance().markExportIdle();
                    GLES20.glClearColor(0, 0, 0, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);

                    // The player is stopped and released and its view removed from the container.
                    // renderView is nulled so a late case 52 thread skips startExport.
                    if (renderView != null) {
                        renderView.setRendering(false);
                        renderView.release();
                        openGlContainer.removeView(renderView.getView());
                        if (true == FxConfig.needsRedraw && renderView.getView() != null) {
                            HLRenderThread.clearLastSurface();
                        }
                        renderView = null;
                    }

                    // Cancel branch: the partial output at AppState.exportingPath is deleted and
                    // every export flag is reset. The exporting activity is unbound and forgotten
                    // without being finished, and the break skips the success notification and the
                    // share routing.
                    if (exportAborted) {
                        FileUtil.deleteFile(AppState.exportingPath);
                        exportAborted = false;
                        Logger.logInfo(TAG, "EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.needsRedraw = false;
                        VideoPlayer.outPutMode = false;
                        VideoPlayer.exportRunning = false;
                        FxConfig.resumeOnLoad = false;
                        Logger.logInfo(TAG, "Set MyView.outPutMode----A = " + VideoPlayer.outPutMode);
                        isExporting = false;
                        if (exportActivity instanceof ShareActivity) {
                            ((ShareActivity) exportActivity).unbindExportService();
                        } else if (exportActivity instanceof ConfigTextActivity) {
                            ((ConfigTextActivity) exportActivity).unbindPlayerService();
                        }

                        FxRenderer.backgroundExporting = false;
                        exportActivity = null;

                        MobclickAgent.onEvent(appContext, "BG_EXPORT_CANCEL");
                        break;
                    }
                    MobclickAgent.onEvent(appContext, "BG_EXPORT_SUCCESSFUL");

                    // The completion notification at 100% is posted only when the export was in
                    // background mode or needed a redraw, and only if a notifier already exists
                    // from the progress updates.
                    if (FxRenderer.backgroundExporting || FxConfig.needsRedraw) {
                        if (progressNotifier != null) {
                            ExportNotifyBean exportBean = new ExportNotifyBean();
                            exportBean.title = getResources().getString(R.string.app_name);
                            exportBean.progress = 100;
                            exportBean.speedStr = "";
                            exportBean.exportInfo = "";
                            exportBean.tip = getResources().getString(R.string.export_output_complete);
                            exportBean.clsName = "activity.MyStudioActivity";
                            progressNotifier.show(exportBean, false);
                        }
                    }

                    // These static flags are reset here for success in the same way the cancel
                    // branch resets them, so the next export starts from a clean state.
                    VideoPlayer.outPutMode = false;
                    VideoPlayer.exportRunning = false;
                    FxConfig.resumeOnLoad = false;
                    Logger.logInfo(TAG, "Set MyView.outPutMode----B = " + VideoPlayer.outPutMode);
                    isExporting = false;
                    FxConfig.needsRedraw = false;
                    FxRenderer.backgroundExporting = false;

                    MobclickAgent.onEvent(appContext, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                    exportFinished = true;
                    // The output path is copied before AppState.exportingPath is cleared below;
                    // everything after this point uses the copy. For a GIF, the intermediate video
                    // with the same base name is removed, for example /d/a.gif removes /d/a.mp4.
                    exportPath = AppState.exportingPath;
                    if (!AppState.isGifExport) {
                        // Only non-GIF outputs are registered with addExportedVideo, along with
                        // whether a name was given and the ordinal from the intent.
                        VideoEditorApplication.getInstance().addExportedVideo(exportPath,
                                !TextUtils.isEmpty(exportName), exportOrdinal);
                    } else {
                        //delete the mp4 not need
                        FileUtil.deleteFile(FileUtil.getParentPath(exportPath) + File.separator
                                + FileUtil.getFileNameWithoutExt(FileUtil.getFileName(exportPath)) + ".mp4");
                    }
                    // AppState.exportingPath is cleared once the path has been copied, so a later
                    // export does not see this file.
                    AppState.exportingPath = null;

                    if (shareChannel != 0) {
                        // Channel 1 opens ShareResultActivity as a new task with the path, draft,
                        // quality and GIF types. It then finishes the exporting activity and nulls
                        // it, after posting a delayed unbind step.
                        if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(appContext, ShareResultActivity.class);
                            VideoEditorApplication.shareFlag = 0;
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("date", draftData);
                            intent.putExtra("exportvideoquality", exportQuality);
                            intent.putExtra("gif_video_activity", gifVideoType);
                            intent.putExtra("gif_photo_activity", gifPhotoType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);

                            if (exportActivity != null && !exportActivity.isFinishing()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 解绑Activity与服务的绑定
                                        if (exportActivity instanceof ShareActivity) {
                                            ((ShareActivity) exportActivity).unbindExportService();
                                        } else if (exportActivity instanceof ConfigTextActivity) {
                                            ((ConfigTextActivity) exportActivity).unbindPlayerService();
                                        }
                                    }
                                }, 1500);
                                exportActivity.finish();
                                exportActivity = null;
                            }
                        } else if (shareChannel == 15) {
                            // Channels 15 and 16, and the group below, open
                            // ShareBackgroundActivity without a ResolveInfo. Nothing opens if the
                            // copied path is null.
                            if (exportPath != null) {
                                startShareActivity(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 16) {
                            if (exportPath != null) {
                                startShareActivity(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 2 || shareChannel == 8 || shareChannel == 9 || shareChannel == 10 || shareChannel == 14 || shareChannel == 13) {
                            if (exportPath != null) {
                                startShareActivity(shareChannel, exportPath, null);
                            }
                        } else if (shareChannel == 3 || shareChannel == 4 || shareChannel == 5 || shareChannel == 6 || shareChannel == 11 || shareChannel == 7) {
                            if (exportPath != null) {
                                ResolveInfo resolveInfo = (ResolveInfo) startIntent.getParcelableExtra("paramResolveInfo");
                                startShareActivity(shareChannel, exportPath, resolveInfo);
                            }
                        }
                    } else {
                        // Channel 0 opens ShareActivity as a new task in draft mode with
                        // "export2share" set, then unbinds the exporting activity, finishes it and
                        // forgets it.
                        Intent intent = new Intent();
                        intent.setClass(appContext, ShareActivity.class);
                        intent.putExtra("path", exportPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("date", draftData);
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        // 设置为导出后视频分享还是直接到分享平台
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareFlag = 0;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);

                        if (exportActivity != null && !exportActivity.isFinishing()) {
                            // 解绑Activity与服务的绑定
                            if (exportActivity instanceof ShareActivity) {
                                ((ShareActivity) exportActivity).unbindExportService();
                            } else if (exportActivity instanceof ConfigTextActivity) {
                                ((ConfigTextActivity) exportActivity).unbindPlayerService();
                            }
                            exportActivity.finish();
                            exportActivity = null;
                        }
                        AppState.exportingPath = null;
                    }
                    break;

                // Tip rotation tick, sent every five seconds by startFullContextScroll. It shows
                // the next text and wraps the index to 0 after the last entry.
                case 1000:
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex++;
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds the overlay's content. It must run after addOverlayView, which inflates exportLayout,
     * and after initFromIntent has set glWidth, glHeight and the export size. It creates the
     * VideoPlayer that reports to exportHandler, wires up the buttons, and starts the tip
     * rotation.
     */
    private void initViews() {
        openGlContainer = (RelativeLayout) exportLayout.findViewById(R.id.rl_fx_openglview);
        // Tells initFromIntent that the views are ready, so it goes on to start the export.
        windowPending = true;
        ThemeManager.reset();
        renderView = new VideoPlayer(this, exportHandler);
        renderView.setExportName(exportName);
        // The render view is laid out at the computed glWidth by glHeight, not at the overlay
        // size.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        renderView.getView().setLayoutParams(previewParams);
        renderView.getView().setVisibility(View.VISIBLE);

        ThemeManager.setExportSize(exportWidth, exportHeight);
        // The view stays VISIBLE but has alpha 0, so it is laid out at its size without being seen
        // behind the progress UI.
        renderView.getView().setAlpha(0.0F);
        if (!FxConfig.forceSoftware) {
            openGlContainer.addView(renderView.getView());
        }
        exportFrame = (RelativeLayout) exportLayout.findViewById(R.id.fm_export);
        progressBar = (ProgressBar) exportLayout.findViewById(R.id.ProgressBar_circular);
        progressText = (TextView) exportLayout.findViewById(R.id.ProgressBar_circular_text);
        exportTipsText = (TextView) exportLayout.findViewById(R.id.tv_export_tips);
        // At quality 3 the high-resolution tip is shown for a video export and hidden for a GIF;
        // at other qualities its layout default is left unchanged.
        if (exportQuality == 3) {

            if (gifPhotoType != null && gifPhotoType.equalsIgnoreCase("gif_photo_activity")) {
                ((TextView) exportLayout.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
            } else if (gifVideoType != null && gifVideoType.equalsIgnoreCase("gif_video_activity")) {
                ((TextView) exportLayout.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
            } else
                ((TextView) exportLayout.findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) exportLayout.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) exportLayout
                .findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        if (AppPrefs.getOutputBackgroundType(appContext, 0) == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }

        // Cancel shows only a toast for a GIF. Otherwise it logs an analytics event whose
        // parameter is the draft's clip count, then calls stopExport, so the first tap only arms
        // the one-second confirm window.
        View.OnClickListener cancelExportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gifVideoType != null && gifVideoType.equalsIgnoreCase("gif_video_activity")) {
                    EdToastUtil.showToast(R.string.export_output_title);
                } else if (gifPhotoType != null && gifPhotoType.equalsIgnoreCase("gif_photo_activity")) {
                    EdToastUtil.showToast(R.string.export_output_title);
                } else {
                    Logger.logInfo(TAG, "bt_export_cancel.onClick is called~");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("片段数", draftData.getClipArray().size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsHelper.logEventWithParams("取消导出", jsonObject);
                    stopExport();
                }
            }
        };
        cancelButton.setOnClickListener(cancelExportListener);
        backstageButton.setVisibility(View.GONE);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToHome(false);
            }
        });
        // The tip texts come from a string array resource. Rotation starts right away and stops
        // once exportLayout is null.
        fullContextText = (TextView) exportLayout.findViewById(R.id.tv_full_context);
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);
        startFullContextScroll();
    }

    /**
     * Sends the user to the launcher while the export continues. A toast is shown when the
     * background-export-tips preference check returns false. Home is launched only when this was
     * not caused by the home key, since the launcher is already opening in that case.
     */
    private void sendToHome(boolean triggerByHomeKey) {
        if (!AppPrefs.shouldShowBackgroundExportTips(exportActivity)) {
            EdToastUtil.showToast(R.string.background_export_tips, Gravity.BOTTOM, 5000);
        }
        if (!triggerByHomeKey) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            if (exportActivity != null) {
                // Starting from the activity keeps the launch in its task. The service path needs
                // FLAG_ACTIVITY_NEW_TASK because a non-activity context cannot start an activity
                // without it.
                exportActivity.startActivity(intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.this.startActivity(intent);
            }
        }

        MobclickAgent.onEvent(appContext, "BG_EXPORT_ONCLICK_TO_HOME");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logInfo(TAG, "onConfigurationChanged begin");

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Debug builds only: shows a toggle that flips FxConfig's config-enabled preference. The label
     * names the action the next tap performs: "关闭导出详情" (turn off export details) when it is on,
     * and "打开导出详情" (turn on) when it is off.
     */
    private void showExportInfoToggle() {
        if (Tools.isDebugMode(appContext)) {
            final RelativeLayout toggleLayout = (RelativeLayout) exportLayout.findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tip = (TextView) exportLayout.findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isConfigEnabled(appContext)) {
                tip.setText("关闭导出详情");
            } else {
                tip.setText("打开导出详情");
            }
            toggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isEnabled = FxConfig.isConfigEnabled(appContext);
                    if (!isEnabled) {
                        tip.setText("关闭导出详情");
                    } else {
                        tip.setText("打开导出详情");
                    }
                    FxConfig.setConfigEnabled(appContext, !isEnabled);
                }
            });
            toggleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the circular bar and its percentage text; callers pass the already-mapped 0 to 100
     * value.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Sets the player to output-only mode and creates, sizes and prepares the EditorController on
     * the project. The guard makes repeat calls do nothing. Message 21 is sent through the handler
     * rather than handled inline, so the UI change runs after this call returns.
     */
    private void startExport() {
        if (exportEngine == null) {
            renderView.setClipRange(0, 1);
            renderView.setPreviewEnabled(false);
            renderView.setOutputEnabled(true);

            exportEngine = new EditorController(this, renderView, exportHandler);
            exportEngine.setExportSize(exportWidth, exportHeight);
            exportEngine.setMediaDatabase(draftData);
            exportEngine.prepare(true, 0);
            isExporting = true;
            Message guideMsg = new Message();
            guideMsg.what = 21;

            exportHandler.sendMessage(guideMsg);
        }
    }

    /**
     * Two-step stop. The first call shows a toast and opens a one-second window; a second call
     * inside the window aborts the stage reported in exportState. The abort itself does not clean
     * up: exportAborted is read later when message 24 arrives.
     */
    private void stopExport() {
        Logger.logInfo(TAG, "stopExportTip() is called~  isfinished:"
                + stopConfirmPending);
        // 1秒内再次调用时才真正停止导出
        if (stopConfirmPending) {

            // Stage 1 aborts the muxer. Stage 0 aborts the encoder, or, when
            // FxConfig.forceSoftware is set, clears the player's encode flag and, if
            // FxConfig.isPreviewing is set, also aborts the muxer and records the abort in
            // AppState. Stage 2 calls no native abort, but exportAborted is still set.
            if (1 == exportState) {
                Logger.logInfo("JNIMsg",
                        "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.forceSoftware) {
                    Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    VideoPlayer.encodeFrameIsNotEnded = false;
                    Logger.logInfo(TAG, "Set encodeFrameIsNotEnded----1 = " + VideoPlayer.encodeFrameIsNotEnded);
                    Logger.logInfo(TAG, "video_hw_decode_encode_asymutex_enable:" + FxConfig.isPreviewing);
                    if (FxConfig.isPreviewing) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                        AppState.hwEncodeAborted = true;
                    }
                }
            }
            exportAborted = true;
            MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");

        } else {
            Logger.logInfo(TAG, "stopExportTip() press again to exit export.");
            EdToastUtil.showToast(appContext.getResources().getString(
                    R.string.stop_exporting_video_tip),
                    -1, 1);

            // The confirm window is timed on its own thread, so the caller, usually the main
            // thread, is not blocked. The flag is set to true when the thread runs and cleared
            // after 1000 ms.
            new Thread() {

                @Override
                public void run() {
                    stopConfirmPending = true;
                    try {
                        Thread.sleep(1000);
                        stopConfirmPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }.start();

        }
    }


    /**
     * Opens ShareBackgroundActivity as a new task with the channel, path and draft, plus the
     * ResolveInfo when one is given. It then unbinds and finishes the exporting activity if it is
     * still alive and forgets it.
     */
    private void startShareActivity(int shareChannel, String sharePath, ResolveInfo resolveInfo) {
        Intent shareIntent = new Intent();
        shareIntent.setClass(appContext, ShareBackgroundActivity.class);
        shareIntent.putExtra("shareChannel", shareChannel);
        shareIntent.putExtra("path", sharePath);
        shareIntent.putExtra("date", draftData);
        if (resolveInfo != null) {
            shareIntent.putExtra("paramResolveInfo", resolveInfo);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(shareIntent);

        if (exportActivity != null && !exportActivity.isFinishing()) {
            // 解绑Activity与服务的绑定
            if (exportActivity instanceof ShareActivity) {
                ((ShareActivity) exportActivity).unbindExportService();
            } else if (exportActivity instanceof ConfigTextActivity) {
                ((ConfigTextActivity) exportActivity).unbindPlayerService();
            }
            exportActivity.finish();
            exportActivity = null;
        }
    }

    /**
     * Saves draftData through the application's draft box handler on a new thread, keeping the
     * file work off the caller's thread.
     */
    public void saveDraft() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler()
                        .saveDraft(draftData);
            }
        }.start();
    }

    /**
     * Picks the context and registers the home-key watcher. The export itself is not set up here;
     * that waits for onStart or onBind to supply an intent.
     */
    @Override
    public void onCreate() {
        Logger.logInfo(TAG, "FxBgExportService.onCreate() is called~");
        super.onCreate();

        // exportActivity has to be set before the service is created for the activity to be used
        // as the context; otherwise the application context is used for this service's lifetime.
        if (exportActivity != null) {
            appContext = exportActivity;
        } else {
            appContext = VideoEditorApplication.getInstance();
        }

        // Init home key watcher receiver
        homeKeyWatcher = new HomeKeyWatcher(this);
        // A home-key press moves to background mode through sendToHome(true), which only shows the
        // tip and logs, because the launcher is already coming up.
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onRecentAppsPressed() {
                Logger.logInfo(TAG, "FxBgExportService.onHomeLongPressed() is called~");
            }

            @Override
            public void onHomeKeyPressed() {
                Logger.logInfo(TAG, "FxBgExportService.onHomePressed() is called~");

                sendToHome(true);

                homeKeyPressed = true;

                MobclickAgent.onEvent(appContext, "BG_EXPORT_ONCLICK_HOME_KEY");
            }
        });
        homeKeyWatcher.register();

    }


    /**
     * Each start request runs initFromIntent with the delivered intent.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        Logger.logInfo(TAG, "FxBgExportService.onStart() is called~ " + "intent:" + intent + " startId:"
                + startId);
        super.onStart(intent, startId);
        initFromIntent(intent);
    }

    /**
     * Reads the export options from the intent, derives the render-view size and the output size,
     * then creates the overlay and views and starts the export. Nothing is set up when the intent
     * is null. The size work: scale glWidth and glHeight to fit the screen, snap them to common
     * sizes, decide the orientation, then shrink the output for a GIF.
     */
    void initFromIntent(Intent intent) {
        Logger.logInfo(TAG, "FxBgExportService.init() is called~ " + "intent:" + intent);
        exportRunning = false;
        if (intent != null) {

            Logger.logInfo(TAG, "init begin");

            startIntent = intent;

            FxRenderer.backgroundExporting = false;

            // Any of these extras that is absent falls back to null or to the given default:
            // quality 1, share channel 0, ordinal 0.
            draftData = (MediaDatabase) this.startIntent.getSerializableExtra("serializableImgData");

            exportQuality = this.startIntent.getIntExtra("exportvideoquality", 1);

            // The screen size is kept in savedGlWidth and savedGlHeight for the overlay, while
            // glWidth and glHeight default to the screen size when the intent does not give a view
            // size.
            screenWidth = VideoEditorApplication.screenWidth;
            screenHeight = VideoEditorApplication.screenHeight;
            savedGlWidth = screenWidth;
            savedGlHeight = screenHeight;
            glWidth = this.startIntent.getIntExtra("glViewWidth", screenWidth);
            glHeight = this.startIntent.getIntExtra("glViewHeight", screenHeight);

            shareChannel = this.startIntent.getIntExtra("shareChannel", 0);

            String type = this.startIntent.getStringExtra("exporttype");
            exportName = this.startIntent.getStringExtra("name");
            gifVideoType = this.startIntent.getStringExtra("gif_video_activity");
            gifPhotoType = this.startIntent.getStringExtra("gif_photo_activity");

            exportOrdinal = this.startIntent.getIntExtra("ordinal", 0);

            // "exporttype" must be a decimal integer string when present, since Integer.valueOf
            // throws otherwise.
            if (type != null) {
                exportType = Integer.valueOf(type);
            }
            editorType = this.startIntent.getStringExtra("editorType");
            if (editorType == null) {
                editorType = "";
            }

            // 按屏幕尺寸缩放glWidth/glHeight，并确定导出方向
            boolean isLandscapeMode = glWidth > glHeight;
            // isLandscapeMode ends up true only when a landscape view is wider than the screen and
            // is turned into a portrait-shaped view. isLandscapeExport marks a landscape export
            // that keeps its shape.
            boolean isLandscapeExport;
            float aspectRatio = 0;
            // For a landscape view, a base height is chosen from FxConfig: the preview height at
            // quality 2 or 3, otherwise a smaller height based on the aspect ratio, with
            // thresholds at 1.3 and 1.7.
            if (isLandscapeMode) {
                aspectRatio = 1.0f * glWidth / glHeight;
                int thumbnailHeight = FxConfig.previewHeight;
                if (exportQuality == 2 || exportQuality == 3) {
                    thumbnailHeight = FxConfig.previewHeight;
                } else if (aspectRatio < 1.3f) {
                    thumbnailHeight = FxConfig.thumbWidth;
                } else if (aspectRatio < 1.7f) {
                    thumbnailHeight = FxConfig.thumbHeight;
                } else {
                    thumbnailHeight = FxConfig.thumbHeightSmall;
                }

                // The width implied by that height is rounded down to a multiple of 8. For
                // example, a ratio of 1.78 with a height of 360 gives (int)(640.8) = 640. That
                // width decides whether the screen axes are swapped.
                int videoWidth = (int) (aspectRatio * thumbnailHeight) / 8 * 8;
                thumbnailHeight = thumbnailHeight / 8 * 8;

                screenWidth = VideoEditorApplication.screenWidth;
                screenHeight = VideoEditorApplication.screenHeight;

                // When the implied width exceeds the screen width, the screen's width and height
                // are swapped and the view is fitted to that rotated screen. isLandscapeMode stays
                // true, so the final step swaps the view dimensions.
                if (videoWidth > screenWidth) {
                    screenWidth = VideoEditorApplication.screenHeight;
                    screenHeight = VideoEditorApplication.screenWidth;
                    if (glHeight * screenWidth / glWidth > screenHeight) {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                    } else {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                    }
                    isLandscapeExport = false;
                } else {
                    // The view is fitted to the screen while keeping its ratio. For a 1920x1080
                    // view on a 1080x2160 screen, 1920*2160/1080 = 3840 exceeds 1080, so the view
                    // becomes 1080 wide and 1080*1080/1920 = 607 high. The multiplication comes
                    // before the division, so only the result is truncated.
                    if (glWidth * screenHeight / glHeight > screenWidth) {
                        glHeight = glHeight * screenWidth / glWidth;
                        glWidth = screenWidth;
                    } else {
                        glWidth = glWidth * screenHeight / glHeight;
                        glHeight = screenHeight;
                    }
                    isLandscapeMode = false;
                    isLandscapeExport = true;
                }
            } else {
                // A portrait view uses the same fit. For 1080x1920 on a 1080x2160 screen,
                // 1080*2160/1920 = 1215 exceeds 1080, so the view becomes 1080 by 1920*1080/1080 =
                // 1920.
                aspectRatio = 1.0f * glHeight / glWidth;
                int thumbnailHeight = FxConfig.previewHeight;
                if (exportQuality == 2 || exportQuality == 3) {
                    thumbnailHeight = FxConfig.previewHeight;
                } else if (aspectRatio < 1.3f) {
                    thumbnailHeight = FxConfig.thumbWidth;
                } else if (aspectRatio < 1.7f) {
                    thumbnailHeight = FxConfig.thumbHeight;
                } else {
                    thumbnailHeight = FxConfig.thumbHeightSmall;
                }

                int videoWidth = (int) (aspectRatio * thumbnailHeight) / 8 * 8;
                thumbnailHeight = thumbnailHeight / 8 * 8;

                screenWidth = VideoEditorApplication.screenWidth;
                screenHeight = VideoEditorApplication.screenHeight;

                if (glWidth * screenHeight / glHeight > screenWidth) {
                    glHeight = glHeight * screenWidth / glWidth;
                    glWidth = screenWidth;
                } else {
                    glWidth = glWidth * screenHeight / glHeight;
                    glHeight = screenHeight;
                }
                isLandscapeExport = false;
            }
            Logger.logInfo(TAG, "onCreate formatExportSize befor" + " glWidth:" + glWidth + " glHeight:" + glHeight);
            // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, are snapped
            // to those exact sizes. For example, 1080x1912 becomes 1080x1920.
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
            Logger.logInfo(TAG, "onCreate formatExportSize after" + " glWidth:" + glWidth + " glHeight:" + glHeight);


            // The output size always takes the longer side as its width for a landscape export and
            // as its height for a portrait export. In the rotated-landscape case the view size is
            // also swapped, making the view portrait-shaped while the output stays landscape.
            if (isLandscapeMode) {
                exportWidth = Math.max(glWidth, glHeight);
                exportHeight = Math.min(glWidth, glHeight);
                glWidth = exportHeight;
                glHeight = exportWidth;
            } else if (isLandscapeExport) {
                exportWidth = Math.max(glWidth, glHeight);
                exportHeight = Math.min(glWidth, glHeight);
            } else {
                exportHeight = Math.max(glWidth, glHeight);
                exportWidth = Math.min(glWidth, glHeight);
            }
            // A GIF keeps the output's ratio but puts the quality-based size on the longer side,
            // or on the height when both sides are equal. For example, a 1080x1920 output at
            // quality 2 becomes 270x480, since 480 * 0.5625 = 270.
            if ((gifPhotoType != null && gifPhotoType.equalsIgnoreCase("gif_photo_activity"))
                    || (gifVideoType != null && gifVideoType.equalsIgnoreCase("gif_video_activity"))) {
                final int minGifSize = 320;
                final int midGifSize = 480;
                final int maxGifSize = 640;
                int gifSize = maxGifSize;
                switch (exportQuality) {
                    case 1:
                        gifSize = minGifSize;
                        break;
                    case 2:
                        gifSize = midGifSize;
                        break;
                    case 3:
                        gifSize = maxGifSize;
                        break;
                    default:
                        break;
                }
                float gifRatio = 1.0f * exportWidth / exportHeight;
                if (exportWidth > exportHeight) {
                    exportWidth = gifSize;
                    exportHeight = (int) (exportWidth / gifRatio);
                } else {
                    exportHeight = gifSize;
                    exportWidth = (int) (exportHeight * gifRatio);
                }
            }

            // Register screen state receiver
            screenStateReceiver = new ScreenStateMonitor(this);
            // The screen receiver only records whether the screen is on.
            screenStateReceiver.register(new ScreenStateMonitor.ScreenStateListener() {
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

            // Order matters here: the overlay must exist before initViews looks up its children,
            // and the export starts only after initViews has created the player and set
            // windowPending.
            addOverlayView();

            initViews();

            readyFlag = true;

            if (windowPending) {
                windowPending = false;
                showExportInfoToggle();
                updateProgress(0);
                startExport();
                // The logged view size may still be 0, because the overlay has not been laid out
                // yet when this runs.
                Logger.logInfo(TAG, "onWindowFocusChanged glWidth:" + renderView.getView().getWidth()
                        + " glHeight:" + renderView.getView().getHeight()
                        + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
            }

            homeKeyPressed = false;

        }
    }

    /**
     * Adds the export UI as a non-focusable system overlay window, anchored bottom-right and sized
     * to the saved screen size. Because the window is not focusable, other windows can still
     * receive input. The overlay has to be added before initViews runs, and onDestroy removes it.
     */
    private void addOverlayView() {

        windowParams = new WindowManager.LayoutParams();
        Application app = getApplication();
        windowManager = (WindowManager) app.getSystemService(
                Context.WINDOW_SERVICE);
        Logger.logInfo(TAG, "mWindowManager--->" + windowManager);
        // 设置window type
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明
        windowParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗显示的停靠位置为右下角
        windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // 设置x、y初始值，相对于gravity
        windowParams.x = 0;
        windowParams.y = 0;
        // 设置悬浮窗口长宽数据
        windowParams.width = savedGlWidth;
        windowParams.height = savedGlHeight;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // 获取浮动窗口视图所在布局
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 320 * 480) {
            exportLayout = (RelativeLayout) inflater.inflate(
                    R.layout.activity_fullscreen_export_480x320, null);
        } else {
            exportLayout = (RelativeLayout) inflater.inflate(
                    R.layout.activity_fullscreen_export, null);
        }
        // After the overlay is added, it is measured with unspecified specs so its views have
        // sizes before the first layout pass.
        windowManager.addView(exportLayout, windowParams);
        // 主动计算出当前View的宽高信息
        exportLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
    }

    /**
     * Resets the static player and FxConfig flags, removes the overlay, and unregisters both
     * receivers. Setting exportLayout to null also ends the tip-rotation loop on its next tick.
     */
    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "FxBgExportService.onDestroy() is called~");
        VideoPlayer.exportRunning = false;
        VideoPlayer.outPutMode = false;
        FxConfig.resumeOnLoad = false;
        Logger.logInfo(TAG, "Set MyView.outPutMode----9 = " + VideoPlayer.outPutMode);

        super.onDestroy();

        // exportLayout is null if no intent ever reached initFromIntent, and then there is no
        // window to remove.
        if (null != exportLayout) {
            windowManager.removeView(exportLayout);// 删除悬浮窗口
        }
        exportLayout = null;
        windowParams = null;
        serviceDestroyed = false;
        // 释放home-key的监听
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister();
        }

        if (screenStateReceiver != null) {
            screenStateReceiver.unregister();
        }
        // When the preview height is 1080 and both FxConfig.retryCount and FxConfig.exportProgress
        // are non-zero, they are copied back into previewHeight and previewWidth and then zeroed,
        // so the restore happens once.
        if (FxConfig.previewHeight == 1080) {
            if (FxConfig.retryCount != 0 && FxConfig.exportProgress != 0) {
                FxConfig.previewHeight = FxConfig.retryCount;
                FxConfig.previewWidth = FxConfig.exportProgress;
                FxConfig.retryCount = 0;
                FxConfig.exportProgress = 0;
            }
        }
    }

    /**
     * Called when the bound activity stops. During an export the overlay shrinks to a 1x1
     * transparent window instead of being removed, so the render view keeps its window, and the
     * renderer is switched to background mode.
     */
    private void onHomeKeyPressedHandler() {

        Logger.logInfo(TAG, "FxBgExportService.onHomeKeyPressedHandler() is called~  "
                + "isExporting:" + isExporting);

        if (isExporting && null != exportLayout
                && null != windowParams) {
            FxRenderer.backgroundExporting = true;
            windowParams.width = 1;
            windowParams.height = 1;
            windowParams.alpha = 0.f;
            windowManager.updateViewLayout(exportLayout, windowParams);
        }
    }

    /**
     * Called when the bound activity resumes. During an export the overlay gets back its saved
     * screen size and full opacity.
     */
    private void onHomeKeyBackHandler() {
        Logger.logInfo(TAG, "FxBgExportService.onHomeKeyBackHandler() is called~  " + "isExporting:" + isExporting);

        if (isExporting && null != exportLayout && null != windowParams) {
            windowParams.width = savedGlWidth;
            windowParams.height = savedGlHeight;
            windowParams.alpha = 1.f;
            windowManager.updateViewLayout(exportLayout, windowParams);

            // Background mode is cleared only if the activity is still in the foreground 500 ms
            // later, so a resume quickly followed by a stop keeps the export in background mode.
            incomingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (foregroundState == 1) {
                        FxRenderer.backgroundExporting = false;
                    }
                }
            }, 500);

        }
    }

    /**
     * Binding also runs initFromIntent with the bind intent, then returns the Messenger's binder
     * so the activity can send codes 0, 1 and 2 to IncomingHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logInfo(TAG, "FxBgExportService.onBind() is called~  intent:" + intent);
        initFromIntent(intent);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo(TAG, "FxBgExportService.onUnbind() is called~  intent:" + intent);
        return super.onUnbind(intent);
    }

    /**
     * Posts the first tip tick right away and reposts itself every 5000 ms. Each tick sends
     * message 1000 so the text change runs in exportHandler. The loop ends on the first tick after
     * exportLayout becomes null.
     */
    private void startFullContextScroll() {
        Logger.logDebug(TAG, fullContextTexts.length + "1");

        // 每5秒轮换一次全屏提示文案
        exportHandler.post(new Runnable() {

            @Override
            public void run() {
                Logger.logDebug(TAG, fullContextTexts.length + "2");
                if (exportLayout == null) {
                    return;
                }
                Message message = new Message();
                message.what = 1000;
                exportHandler.sendMessage(message);
                exportHandler.postDelayed(this, 5000);

            }
        });
    }

    /**
     * Size of the render view in pixels: taken from the intent, fitted to the screen, snapped and
     * possibly swapped in initFromIntent, then applied to the view in initViews.
     */
    private int glWidth;
    private int glHeight;
    /**
     * Parsed from the "exporttype" extra; stays -1 when the extra is absent.
     */
    private int exportType = -1;
    /**
     * Editor type from the intent; initFromIntent replaces a null value with an empty string.
     */
    private String editorType = "";
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Output path copied on message 24 before AppState.exportingPath is cleared. It is used for
     * registration, GIF cleanup and the share intents.
     */
    private String exportPath;
}
