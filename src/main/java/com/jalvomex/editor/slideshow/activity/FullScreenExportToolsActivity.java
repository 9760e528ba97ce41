/*
 * Drives a full-screen progress screen for a tool export, and in the shown code only the video
 * reverse job is started. onCreate reads the clip data from the trim_bundle extra and builds the
 * views. The first time the window gains focus, startReverse runs. It calls prepareReverse to pick
 * paths and check free space, then hands the job to Tools.reverseVideo, which reports back through
 * reverseHandler (5 progress, 7 finished, 8 user stop, 9 abort). On completion, onExportSuccess
 * records the file and sends it to the screen or external app chosen by shareChannel.
 * exportHandler serves a separate message set (-1, 21 to 24, 52) for engine errors, progress
 * notifications and a second share-routing path, while shareReady acts as a one-shot guard shared
 * by onResume and the tip dialog.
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
import android.os.Build;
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
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.ExportProgressNotifier;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.tool.ShareHelper.MeipaiCallback;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.CrashHandler;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.ScreenStateMonitor;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenExportToolsActivity extends BaseActivity {

    private String TAG = "FullScreenExportToolsActivity";
    /**
     * Set to the newest instance in onCreate so other screens can reach this one through the
     * static field.
     */
    public static FullScreenExportToolsActivity instance;
    /**
     * Index of the next fullContextTexts entry to show; reverseHandler case 1000 resets it to 0
     * once it reaches the array length, before reading.
     */
    private int textIndex = 0;
    /**
     * Runnable from startTextRotation that reposts itself; it is kept in a field so onDestroy can
     * remove it from reverseHandler.
     */
    private Runnable textRotationRunnable;
    private Context context = null;
    /**
     * Path given to share targets and result screens; reverseHandler case 7 sets it through
     * onExportSuccess, and exportHandler case 24 sets it from AppState.draftPath.
     */
    private String outputPath;
    private PackageManager packageManager;
    /**
     * Set by initViews and cleared on the first focus gain, so onWindowFocusChanged starts the
     * reverse only once per instance.
     */
    private boolean needsLayout = false;// 标识窗口布局是否布局
    /**
     * Created by the first progress update in exportHandler case 22 that shows a notification;
     * case 24 only posts its completion notice when this already exists.
     */
    private ExportProgressNotifier exportNotifier = null;
    private boolean exportDone = false;// 导出完成标记
    /**
     * True from startReverse until a result or a cancel; exportHandler case 22 drops progress
     * messages while it is false.
     */
    private boolean exporting = false;// 导出标记
    /**
     * Export phase from the last progress message: 0 maps into the first part of the bar and 1
     * into the remainder (see case 22).
     */
    private int exportState = 0;// 导出状态
    private int exportQuality = 1;// 导出视频的质量，3为全高清1080

    /**
     * Written by the helper thread in requestCancel, true for 2000 ms after a first press; a
     * second press inside that window stops the export.
     */
    private boolean cancelPending = false; // 两秒内再次点击即取消导出

    private boolean screenOn = true;// 屏幕是否亮屏
    private boolean windowFocusHandled = false;// 窗口焦点改变处理完成
    private boolean windowFocused = true;// 是否有焦点

    private String[] fullContextTexts;
    /**
     * Read from the shareChannel extra (default 0). onExportSuccess and exportHandler case 24
     * branch on it: 1 opens ShareResultActivity, 15 launches nothing, and most other values build
     * an ACTION_SEND intent for an outside app.
     */
    private int shareChannel = 0;

    private int exportType = -1;// 导出视频类型，传给分享页面
    private String editorType = "";

    private String draftName = "";
    private int draftType = 0;
    private int exportMode = 0;
    /**
     * Source clips, passed unchanged to Tools.reverseVideo.
     */
    private ArrayList<String> inputPathList = null;
    private String editType = null;
    private int editTypeNew = 0;
    /**
     * Clip range in milliseconds from trim_bundle, as the millisecond buckets in case 7 and the
     * division by 1000 in prepareReverse show; startTime and endTime both 0 means the whole clip.
     */
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    /**
     * Source video path; prepareReverse builds the output file name from it when no outputPath is
     * given in the bundle.
     */
    private String oldPath = "";
    /**
     * Final location of the reversed video. If the bundle has it empty, prepareReverse builds a
     * deterministic name, so a repeat with the same range finds the existing file.
     */
    String outputFilePath;
    /**
     * File the encoder writes into. Case 5 renames it to outputFilePath on completion, and the
     * stop thread in case 8 deletes it.
     */
    String tmpFilePath;
    /**
     * Working directory for the encoder. prepareReverse may move it to the other storage when the
     * first lacks space.
     */
    String reverseTempDir;
    boolean exportRunning = false;
    /**
     * Target size for the encoder. prepareReverse leaves the output width in longSide and the
     * height in shortSide in every branch.
     */
    int longSide;
    int shortSide;
    /**
     * One-shot flag set when the file is ready. Whichever of onResume, the tip dialog button or
     * its dismiss runs first clears it and opens ShareResultActivity, so that screen opens once.
     */
    private boolean shareReady = false;
    /**
     * Held only between onResume and onPause so the screen stays bright while this screen is in
     * front.
     */
    private PowerManager.WakeLock wakeLock = null;
    private int screenWidth;
    private int screenHeight;

    /**
     * Result codes of prepareReverse that startReverse acts on: modeNone means the output already
     * exists, modeOne means encode, modeTwo means not enough space and modeFour means the
     * transcoder is busy.
     */
    final int modeNone = 0;
    final int modeOne = 1;

    final int modeTwo = 2;
    final int modeThree = 3;
    final int modeFour = 4;
    boolean needsDownscale = false;
    private RelativeLayout exportLayout;
    private Button cancelButton;
    private Button backstageButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView fullContextText;
    private TextView exportTipsText;
    /**
     * Registered in onCreate and unregistered in onDestroy; its callbacks only update screenOn.
     */
    private ScreenStateMonitor screenMonitor;

    /**
     * Built in a field initializer while the activity is constructed, so it is bound to the main
     * looper; the encoder and this class's worker threads reach the UI through it. It also carries
     * the text rotation message 1000.
     */
    final Handler reverseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int progress;
            int duration;
            boolean encodeFile;
            String outputPath;

            switch (msg.what) {
                // Progress from the reverse encoder: arg1 is the position, arg2 the total, and obj
                // is a Boolean that turns true once the whole file has been written.
                case 5:
                    progress = msg.arg1;
                    duration = msg.arg2;
                    encodeFile = ((Boolean) msg.obj).booleanValue();

                    // The progress is published on EditorClipActivity so other screens can read
                    // it; the bar is left alone once a stop has begun, so it does not move after
                    // the user cancels.
                    EditorClipActivity.reverseProgress = progress;
                    if (!EditorClipActivity.reverseStopping) {
                        updateProgress(progress, duration);
                    }

                    // The rename happens only after the final chunk and only if no stop is under
                    // way. So outputFilePath never holds a partial file, which matters because
                    // prepareReverse treats any file there as a finished result.
                    if (encodeFile && !EditorClipActivity.reverseStopping) {
                        FileUtil.renameFile(tmpFilePath, outputFilePath);

                        // Completion goes through case 7, the same path the existing-file shortcut
                        // in startReverse uses, so both end identically.
                        Message msg2 = new Message();
                        msg2.what = 7;
                        msg2.obj = outputFilePath;

                        if (reverseHandler != null) {
                            reverseHandler.sendMessage(msg2);
                        }
                    }

                    break;

                // Finished output. obj carries the path, and the clip length is measured for a
                // duration-bucket analytics event before the share routing.
                case 7:
                    exporting = false;
                    outputPath = (String) msg.obj;

                    // The end falls back to the full duration when endTime is 0. Example:
                    // startTime 10000, endTime 0, duration 45000 gives cutTime 35000, which falls
                    // in the 31S_60S bucket.
                    progress = endTime == 0 ? FullScreenExportToolsActivity.this.duration : endTime;
                    int cutTime = progress - startTime;

                    // The buckets are closed at their upper edge, so exactly 30000 ms counts as
                    // 1S_30S; a cutTime of 0 or less sends no event.
                    if (cutTime > 0 && cutTime <= 30000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if (cutTime > 30000 && cutTime <= 60000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if (cutTime > 60000 && cutTime <= 90000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if (cutTime > 90000 && cutTime <= 120000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
                    } else if (cutTime > 120000 && cutTime <= 180000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                    } else if (cutTime > 180000) {
                        MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                    }

                    // The share flow runs first, then the share and trim screens left behind are
                    // closed and their static handles cleared so they are not reused.
                    onExportSuccess(outputPath);

                    if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if (TrimActivity.current != null && !TrimActivity.current.finished) {
                        TrimActivity.current.finish();
                    }
                    TrimActivity.current = null;

                    break;
                // User stop, sent by requestCancel on a second press. The flag set first makes
                // case 5 stop updating the bar and skip the rename.
                case 8:
                    EditorClipActivity.reverseStopping = true;
                    MobclickAgent.onEvent(context, "REVERSE_TOOLS_STOP_ENCODING");
                    exportTipsText.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
                    // Aborting runs on a separate thread because it sleeps in a loop until the
                    // native transcoder reports idle, which would block the UI.
                    Thread t = new Thread((new Runnable() {
                        public void run() {
                            try {
                                // Calls nativeAbortTranscoding every 100 ms until
                                // Tools.transcodeIdle turns true. Only then is the temp file
                                // deleted, so the encoder is no longer writing it when it goes.
                                while (!Tools.transcodeIdle) {
                                    Logger.logInfo(
                                            null,
                                            "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }

                                boolean result = FileUtil.deleteFile(tmpFilePath);

                                EditorClipActivity.reverseStopping = false;
                                exporting = false;
                                // finish() and the ShareActivity cleanup touch UI state, so they
                                // are posted back to the main thread through reverseHandler rather
                                // than run on this worker.
                                reverseHandler.post(new Runnable() {
                                    public void run() {
                                        ShareActivity.exportFinished = true;
                                        finish();

                                        if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                                            ShareActivity.instance.finish();
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });

                                Logger.logInfo(null,
                                        "ReverseVideo delete file result:"
                                                + result);
                            } catch (Exception e) {
                                // 删除异常
                            }
                        }
                    }));

                    t.start();

                    break;
                // Ends the screen without a result; startReverse sends it when prepareReverse
                // reports not enough space. It also closes ShareActivity and marks the export
                // finished for it.
                case 9:
                    ShareActivity.exportFinished = true;
                    finish();

                    if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;

                    break;
                // Text rotation tick from startTextRotation. fullContextTexts is null unless
                // editType is video_reverse, in which case the tick does nothing. With 4 texts,
                // index 4 wraps to 0 before it is read, so the texts cycle 0,1,2,3,0.
                case 1000:
                    if (fullContextTexts == null) {
                        break;
                    }
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex++;
                    break;
            }
        }
    };

    /**
     * Handles messages from the general export path: -1 error text, 21 export prepared, 22
     * progress, 23 and 24 completion, 52 log only. onCreate registers this handler with
     * CrashHandler.
     */
    final Handler exportHandler = new Handler() {
        public void handleMessage(Message msg) {
            ExportNotifyBean notifyBean;
            Intent intent;

            switch (msg.what) {
                case -1:
                    // Error text in obj is only logged unless it names one of the two classes
                    // checked here. In that case the export is treated as a hardware encoder
                    // failure: the user gets a toast and device details go to analytics.
                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        Logger.logInfo(null, "FullScreenExportActivity exInfo:"
                                + exInfo);
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread"))) {
                            // 硬编码初始化错误提示
                            EdToastUtil.showToast(R.string.export_hw_encoder_err_auto_change_to_sw);
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR");

                            // Device details are gathered into a map and sent as its toString()
                            // text in a single event parameter.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("osVersion", DeviceInfo.getOsName() + " "
                                    + DeviceInfo.getOsVersion());
                            map.put("device", DeviceInfo.getDeviceModel());
                            String cpuCommand = DeviceInfo.getCpuCommand();
                            map.put("cpuCommand", cpuCommand);
                            String cpuName = DeviceInfo.getCpuName();
                            map.put("cpuName", cpuName);
                            int coreNum = DeviceInfo.getCpuCoreCount();
                            map.put("cpuCoreNum", "" + coreNum);
                            long romMemory = Tools.getTotalStorage(1);
                            map.put("romMemory",
                                    "" + FileUtil.formatSize(romMemory, 1024L * 1024 * 1024));
                            map.put("screenWH",
                                    DeviceInfo.getScreenWidth(
                                            context)
                                            + "*"
                                            + DeviceInfo.getScreenHeight(
                                            context));
                            MobclickAgent.onEvent(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());

                            // Message 52 only writes a log line (see case 52).
                            exportHandler.sendEmptyMessage(52);
                        }
                    }
                    break;

                // Export prepared: marks the app-wide state as exporting and shows the progress
                // layout.
                case 21:
                    // 开始导出视频
                    AppState.setState(4);// 标识正在导出视频
                    // 显示导出布局
                    exportLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(context, "FG_EXPORT_PREPARED");
                    break;

                // Progress update, honored only while exporting is true; the bundle carries the
                // phase in state and the raw value in progress.
                case 22:
                    Bundle bundle = null;
                    if (exporting) {
                        bundle = msg.getData();
                        exportState = bundle.getInt("state");
                        // The two phases share one 0 to 100 bar. With precent 0.8, phase 0 at raw
                        // 50 shows 40; phase 1 starts at 80 when raw is 0 and rises to the end.
                        float precent = 0.8F;
                        int progress1 = bundle.getInt("progress");
                        Logger.logInfo(TAG,
                                "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"
                                        + progress1);
                        // isPreviewing gives the first phase 95 of the 100 points and leaves 5
                        // for state 1.
                        if (FxConfig.isPreviewing) {
                            precent = 0.95F;
                        }
                        Logger.logInfo(TAG,
                                "FullScreenExportActivity rate:" + precent);
                        int progress2 = progress1;
                        // Any state other than 0 or 1 leaves the raw value unchanged.
                        if (1 == exportState) {
                            progress2 = (int) ((1.0F - precent) * progress1)
                                    + (int) (100.0F * precent);
                        } else if (exportState == 0) {
                            progress2 = (int) (precent * progress1);
                        }
                        // 写入本地化日志
                        ExportCrashUtil.getInstance().saveExportProgress("" + progress2);
                        updateProgress(progress2, 1);
                        Logger.logInfo(null,
                                "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"
                                        + progress2);
                        if (1 == exportState) {
                        } else if (exportState == 0) {
                        } else {
                        }

                        // The notification is updated only when background export or export
                        // notices are on. The ExportProgressNotifier is created on the first such update
                        // and also published as VideoEditorApplication.exportNotifier.
                        if (FxConfig.needsRedraw
                                || FxConfig.forceSoftware) {
                            notifyBean = new ExportNotifyBean();
                            notifyBean.title = getResources().getString(
                                    R.string.app_name);
                            notifyBean.progress = progress2;
                            notifyBean.speedStr = "";
                            notifyBean.exportInfo = "";
                            if (1 == exportState) {
                                notifyBean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportState == 0) {
                                notifyBean.tip = context
                                        .getString(R.string.export_output_title);
                            }
                            if (exportNotifier == null) {
                                exportNotifier = new ExportProgressNotifier(context);

                                // 供后台导出通知使用
                                VideoEditorApplication.exportNotifier = exportNotifier;
                            }
                            exportNotifier.show(notifyBean, false);
                        }
                    }
                    break;

                // Completion signal. The notifier, if one was created, is called with a null bean
                // and the finished flag, then case 24 is queued to do the completion work.
                case 23:
                    if(exportNotifier != null) {
                        exportNotifier.show(null, true);
                    }
                    exportDone = true;
                    exportHandler
                            .sendEmptyMessage(24);
                    break;

                // Completion work: posts a finished notice, resets the global export flags,
                // records the video and routes the file by shareChannel.
                case 24:
                    if(exportDone){

                    }
                    // The completion notice needs an ExportProgressNotifier made by an earlier progress
                    // update; without one, no notice is shown.
                    if((FxConfig.needsRedraw
                            || FxConfig.forceSoftware)
                            && exportNotifier != null) {
                        notifyBean = new ExportNotifyBean();
                        notifyBean.title = getResources().getString(
                                R.string.app_name);
                        notifyBean.progress = 100;
                        notifyBean.speedStr = "";
                        notifyBean.exportInfo = "";
                        notifyBean.tip = getResources().getString(
                                R.string.export_output_complete);
                        notifyBean.clsName = "activity.MyStudioActivity";
                        exportNotifier.show(notifyBean, false);
                    }

                    // These global flags are cleared here so a later export starts from an idle
                    // state.
                    FxConfig.isExporting = false;
                    exporting = false;
                    FxConfig.needsRedraw = false;

                    MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");


                    shareReady = true;

                    // The finished path comes from AppState.draftPath and must be read before the
                    // line below sets that field to null.
                    outputPath = AppState.draftPath;

                    // The video counts as a draft export when draftName is non-empty.
                    VideoEditorApplication.getInstance().addExportedVideo(outputPath, !TextUtils.isEmpty(draftName), draftType);

                    AppState.draftPath = null;
                    // Channel 0 opens ShareActivity and passes exporttype as the String "4";
                    // channel 1 opens ShareResultActivity and passes the int exportType instead.
                    if (shareChannel == 0) {
                        intent = new Intent();
                        intent.setClass(context, ShareActivity.class);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("isDraft", true);
                        intent.putExtra("enableads", true);
                        intent.putExtra("export2share", true);
                        intent.putExtra("shareChannel", shareChannel);
                        VideoEditorApplication.shareStartMode = 0;
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        AppState.draftPath = null;
                    } else if (shareChannel == 1) {
                        intent = new Intent();
                        intent.setClass(context, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();

                    } else if (shareChannel != 15) {
                        // Fixed package and activity. The intent is sent only when the output
                        // exists as a regular file; otherwise nothing happens.
                        if (shareChannel == 2) {
                            if (outputPath != null) {
                                Intent wechatIntent = new Intent();
                                ComponentName componentName = new ComponentName(
                                        "com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI");
                                wechatIntent.setComponent(componentName);
                                wechatIntent.setAction(Intent.ACTION_SEND);
                                wechatIntent.setType("video/*");
                                File f = new File(outputPath);
                                if (f != null && f.exists() && f.isFile()) {
                                    wechatIntent.setType("video/*");
                                    Uri uri2 = Uri.fromFile(f);
                                    wechatIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri2);
                                    startActivity(wechatIntent);
                                }

                            }
                        } else if (shareChannel == 16) {
                            ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                            ShareHelper.shareVideo(FullScreenExportToolsActivity.this,
                                    meipaiCallback, outputPath);
                        } else if (shareChannel == 3) {
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            if (outputPath != null) {
                                ActivityInfo activity = ri.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                Intent intent1 = new Intent(
                                        Intent.ACTION_SEND);
                                intent1.setType("video/*");
                                intent1.setComponent(componentName);
                                File f = new File(outputPath);
                                if (f != null && f.exists() && f.isFile()) {
                                    intent1.setType("video/*");
                                    Uri uri1 = Uri.fromFile(f);
                                    intent1.putExtra(Intent.EXTRA_STREAM,
                                            uri1);
                                    startActivity(intent1);
                                }
                            }

                        } else if (shareChannel == 4) {
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            if (outputPath != null) {
                                Intent wechatIntent = new Intent();
                                ActivityInfo activity = ri.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                wechatIntent.setComponent(componentName);

                                wechatIntent.setAction(Intent.ACTION_SEND);
                                wechatIntent.setType("video/*");
                                File f = new File(outputPath);
                                if (f != null && f.exists() && f.isFile()) {
                                    wechatIntent.setType("video/*");
                                    Uri uri3 = Uri.fromFile(f);
                                    wechatIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri3);
                                    startActivity(wechatIntent);
                                }

                            }

                        } else if (shareChannel == 5) {
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            if (outputPath != null) {
                                Uri videoOrImage = Uri.fromFile(new File(outputPath));
                                ActivityInfo activity = ri.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                Intent intent1 = new Intent(
                                        Intent.ACTION_SEND);
                                intent1.setType("video/*");
                                intent1.setComponent(componentName);
                                intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent1.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                intent1.putExtra(Intent.EXTRA_TEXT,
                                        "#exampleapp made with @exampleapp");
                                intent1.putExtra(Intent.EXTRA_STREAM,
                                        videoOrImage);
                                startActivity(intent1);
                            }

                        } else if (shareChannel == 6) {
                            ContentValues earlierValues = new ContentValues(4);
                            earlierValues.put(
                                    MediaStore.Video.VideoColumns.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            earlierValues.put(
                                    MediaStore.Video.VideoColumns.MIME_TYPE,
                                    "video/mp4");
                            String shareSavedVideoPath = outputPath;
                            Logger.logInfo("shareLog", "share path = "
                                    + shareSavedVideoPath);
                            earlierValues.put(
                                    MediaStore.Video.VideoColumns.DATA,
                                    shareSavedVideoPath);
                            Uri uri = context
                                    .getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            earlierValues);

                            // insert can return null, for example when a row for this path already
                            // exists. Then queryVideoUri looks up the existing row. If that also
                            // fails, return leaves handleMessage altogether, so nothing is shared.
                            if (uri == null) {
                                String result = null;
                                // 判断uri是否存在
                                result = queryVideoUri(context, outputPath);
                                if (result == null) {
                                    EdToastUtil.showToast( context.getResources().getString(
                                            R.string.share_info_error),
                                            -1,
                                            1);
                                    MobclickAgent
                                            .onEvent(context,
                                                    "SHARE_VIA_YOUTUBE_FAIL");
                                    return;
                                } else {
                                    uri = Uri.parse(result);
                                }

                            }

                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            ActivityInfo activity = ri.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("video/*");
                            intent1.setComponent(componentName);
                            intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent1.putExtra(Intent.EXTRA_SUBJECT,
                                    "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
                            intent1.putExtra(Intent.EXTRA_TEXT,
                                    "#exampleapp made with @exampleapp");
                            intent1.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent1);

                        } else if (shareChannel == 8) {
                            Uri videoOrImage = Uri.fromFile(new File(outputPath));
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            ActivityInfo activity = ri.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    "jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("video/*");
                            intent1.setComponent(componentName);
                            intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent1.putExtra(Intent.EXTRA_TEXT,
                                    "#exampleapp made with @exampleapp");
                            intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                            startActivity(intent1);

                        } else if (shareChannel == 9) {
                            Uri videoOrImage = Uri.fromFile(new File(outputPath));
                            ComponentName componentName = new ComponentName(
                                    "com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("video/*");
                            intent1.setComponent(componentName);
                            intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent1.putExtra(Intent.EXTRA_TEXT,
                                    "#exampleapp made with @exampleapp");
                            intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                            startActivity(intent1);
                        } else if (shareChannel == 10) {
                            File toBeAttached = new File(outputPath);
                            Intent sendSMS = new Intent(Intent.ACTION_SEND,
                                    Uri.parse("smsto:"));
                            sendSMS.putExtra("subject", toBeAttached.getName());
                            sendSMS.setType("video/*");
                            sendSMS.putExtra(
                                    "body",
                                    context.getResources().getString(
                                            R.string.send_to_friend_sms));
                            sendSMS.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(toBeAttached));
                            startActivity(sendSMS);
                        } else if (shareChannel == 11) {
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            Uri videoOrImage = Uri.fromFile(new File(
                                    outputPath));
                            ActivityInfo activity = ri.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("video/*");
                            intent1.setComponent(componentName);
                            intent1.putExtra(Intent.EXTRA_TEXT,
                                    "#exampleapp made with @exampleapp");
                            intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                            startActivity(intent1);

                        } else if (shareChannel == 14) {
                            openFileUri();

                        } else if (shareChannel == 13) {
                            File toBeAttached = new File(outputPath);
                            Intent sendSMS = new Intent(Intent.ACTION_SEND);
                            sendSMS.putExtra("subject", toBeAttached.getName());
                            sendSMS.setType("video/*");
                            sendSMS.putExtra(
                                    "body",
                                    context.getResources().getString(
                                            R.string.send_to_friend_sms));
                            sendSMS.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(toBeAttached));
                            startActivity(sendSMS);
                        } else if (shareChannel == 7) {
                            ResolveInfo ri = (ResolveInfo) getIntent()
                                    .getParcelableExtra("paramResolveInfo");

                            Uri videoOrImage = Uri.fromFile(new File(
                                    outputPath));
                            if (ri.activityInfo.packageName.equals("com.google.android.youtube")) {
                                ContentValues earlierValues = new ContentValues(
                                        4);
                                earlierValues
                                        .put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                                System.currentTimeMillis() / 1000);
                                earlierValues
                                        .put(MediaStore.Video.VideoColumns.MIME_TYPE,
                                                "video/mp4");
                                String shareSavedVideoPath = outputPath;
                                Logger.logInfo("shareLog", "share path = "
                                        + shareSavedVideoPath);
                                earlierValues.put(
                                        MediaStore.Video.VideoColumns.DATA,
                                        shareSavedVideoPath);
                                Uri uri = context
                                        .getContentResolver()
                                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                earlierValues);

                                if (uri == null) {
                                    String result = null;
                                    // 判断uri是否存在
                                    result = queryVideoUri(context, outputPath);
                                    if (result == null) {
                                        EdToastUtil.showToast(context.getResources().getString(
                                                R.string.share_info_error),
                                                -1,
                                                1);
                                        MobclickAgent
                                                .onEvent(context,
                                                        "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    } else {
                                        uri = Uri.parse(result);
                                    }

                                }

                                ActivityInfo activity = ri.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                Intent intent1 = new Intent(Intent.ACTION_SEND);
                                intent1.setType("video/*");
                                intent1.setComponent(componentName);
                                intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent1.putExtra(Intent.EXTRA_SUBJECT,
                                        "Subject");
                                intent1.putExtra(Intent.EXTRA_TEXT,
                                        "#exampleapp made with @exampleapp");
                                intent1.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intent1);
                            } else {
                                Logger.logDebug(
                                        "shareDefault",
                                        "packageName"
                                                + ri.activityInfo.packageName
                                                + "name" + ri.activityInfo.name);
                                Intent wechatIntent = new Intent(
                                        Intent.ACTION_SEND);
                                wechatIntent.setType("video/*");
                                wechatIntent.putExtra(Intent.EXTRA_STREAM,
                                        videoOrImage);
                                wechatIntent
                                        .putExtra(Intent.EXTRA_TEXT,
                                                "#exampleapp made with @exampleapp");
                                wechatIntent.setComponent(new ComponentName(
                                        ri.activityInfo.packageName,
                                        ri.activityInfo.name));
                                startActivity(wechatIntent);
                            }

                        }

                    }

                    break;

                // Sent by case -1 after a hardware encoder error; only logged.
                case 52:
                    Logger.logInfo(null,
                            "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
            }
            ;
        }
    };

    ;

    /**
     * Reads every export parameter from the intent and builds the screen. The reverse itself waits
     * for the first focus gain in onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logInfo(TAG, "onCreate begin");

        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        // 导出过程中保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Routes crash reports to exportHandler, where case -1 inspects their text.
        CrashHandler.getInstance().setHandler(exportHandler);
        packageManager = getPackageManager();

        Intent intent = getIntent();

        // Stays "" when the extra is missing, so the equals() checks later never see null.
        editType = intent.getStringExtra("editor_type");

        if (editType == null) {
            editType = "";
        }

        shareChannel = intent.getIntExtra("shareChannel", 0);

        // 初始化所有用于导出的参数
        Bundle trimMsg = intent
                .getBundleExtra("trim_bundle");
        inputPathList = trimMsg
                .getStringArrayList("inputPathList");
        startTime = trimMsg.getInt("startTime", 0);
        endTime = trimMsg.getInt("endTime", 0);
        duration = trimMsg.getInt("duration", 0);
        oldPath = trimMsg.getString("oldPath", "");
        editTypeNew = trimMsg.getInt("editTypeNew", 0);
        // The bundle's outputPath key fills outputFilePath, not outputPath; empty means
        // prepareReverse chooses the name.
        outputFilePath = trimMsg.getString(
                "outputPath", "");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 屏幕宽度
        screenWidth = dm.widthPixels;
        // 屏幕高度
        screenHeight = dm.heightPixels;

        // The 480x320 layout is used only when the width times screenHeight equals 153600 exactly;
        // any other size gets the normal layout.
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.activity_fullscreen_export_tools_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export_tools);
        }

        // initViews sets needsLayout and starts text rotation, so it has to run after
        // setContentView and before the first focus callback.
        initViews();
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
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

    ;

    @Override
    public void onBackPressed() {
        // Back goes through the same two-press stop as the cancel button, so a single press never
        // leaves the screen.
        requestCancel();
    }

    /**
     * 窗口焦点改变触发，首次获得焦点时开始倒放导出
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo(TAG, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (!hasFocus) {
            Logger.logInfo(TAG,
                    "onWindowFocusChanged-wh hasFocus == false");

        } else {
            // 重新获得焦点，焦点处理标记取消
            if (needsLayout) {
                // needsLayout is cleared before the work starts, so later focus gains, such as
                // returning from a dialog, skip this block and the reverse starts only once.
                needsLayout = false;
                onLayoutReady();
                // Resets the bar to 0%; updateProgress turns the 0 total into 1 to avoid dividing
                // by zero.
                updateProgress(0, 0);

                startReverseIfNeeded();

                Logger.logInfo(TAG, "onWindowFocusChanged glWidth:");
            }

            windowFocusHandled = false;
        }
    }

    ;

    /**
     * Binds the views and wires the buttons. Setting needsLayout here is what arms the first-focus
     * start in onWindowFocusChanged.
     */
    private void initViews() {
        needsLayout = true;
        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTipsText = (TextView) findViewById(R.id.tv_export_tips);

        //全高清widget显示
        if (exportQuality == 3) {
            TextView exportTipsText1080 = (TextView) findViewById(R.id.tv_export_1080p_tips);
            exportTipsText1080.setVisibility(View.VISIBLE);
        }

        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        backstageButton.getPaint().setAntiAlias(true);// 抗锯齿
        // The button starts hidden; if shown, its handler below sends the user to the launcher
        // while this screen keeps encoding.
        backstageButton.setVisibility(View.GONE);
        View.OnClickListener clicklistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCancel();
            }

        };
        cancelButton.setOnClickListener(clicklistener);
        // Starts the launcher through a MAIN intent with the HOME category; this activity is not
        // finished, so the encoder keeps running.
        backstageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent home = new Intent();
                home.setAction("android.intent.action.MAIN");
                home.addCategory("android.intent.category.HOME");
                startActivity(home);
            }

        });

        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        // Only the reverse tool gets the rotating texts; for other edit types the array stays null
        // and case 1000 does nothing.
        if(editType.equals("video_reverse")){
            fullContextTexts = new String[4];
            fullContextTexts[0] = getString(R.string.reverse_text_full_context_0);
            fullContextTexts[1] = getString(R.string.reverse_text_full_context_1);
            fullContextTexts[2] = getString(R.string.reverse_text_full_context_2);
            fullContextTexts[3] = getString(R.string.reverse_text_full_context_3);

        }

        // Rotation starts for every edit type and runs until onDestroy removes it.
        startTextRotation();
    }

    ;

    @Override
    protected void onRestart() {

        Logger.logInfo(TAG, "onRestart begin");
        super.onRestart();
    }

    ;

    @Override
    protected void onStart() {

        Logger.logInfo(TAG, "onStart begin");
        super.onStart();
    }

    ;

    @Override
    protected void onPause() {

        Logger.logInfo(TAG, "onPause begin");
        // Releases the lock taken in onResume, so it is held only while the screen is in front.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();

    }

    ;

    @Override
    protected void onResume() {

        Logger.logInfo(TAG, "onResume begin");
        super.onResume();
        // Acquires a bright-screen wake lock; the null check stops a second acquire if onResume
        // runs twice without an onPause.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }
        // After an outside share app returns, the screen is resumed with shareReady set by
        // onExportSuccess. This forwards once to ShareResultActivity and closes the export screen.
        if (shareReady) {
            shareReady = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", outputPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("exportvideoquality", exportQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            AppState.draftPath = null;
        }
    }

    ;

    @Override
    protected void onStop() {

        Logger.logInfo(TAG, "onStop begin");
        super.onStop();

    }

    ;

    @Override
    protected void onDestroy() {

        Logger.logInfo(TAG, "onDestroy begin");
        Logger.logDebug("WebViewURLAd", "onDestroy");
        // The text rotation is stopped in two ways: the runnable is removed so it cannot repost
        // itself, and any tick already queued as message 1000 is dropped.
        exportRunning = false;
        if (textRotationRunnable != null) {
            reverseHandler.removeCallbacks(textRotationRunnable);
        }
        reverseHandler.removeMessages(1000);
        super.onDestroy();
        // Matches the register call in onCreate.
        screenMonitor.unregister();
    }

    ;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Logger.logInfo(TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    ;

    private void onLayoutReady() {

    }

    ;

    /*
     * 更新导出进度
     */
    private void updateProgress(int progress, int duration) {
        if (progress > duration) {
            progress = duration;
        }

        if (duration == 0) {
            duration = 1;
        }
        progressBar.setMax(duration);
        progressBar.setProgress(progress);

        // Integer percent, rounded down. Example: progress 1500 of 6000 gives max 6000 and a label
        // of 25%.
        progressText.setText(progress * 100 / duration + "%");
    }

    ;

    /**
     * Only the video_reverse edit type starts work here; any other editType leaves the screen
     * idle.
     */
    private void startReverseIfNeeded() {
        // 处理视频倒放
        if (editType.equals("video_reverse"))
            startReverse();
    }

    /**
     * Two-press stop. The first press shows a toast and opens a two-second window; a second press
     * inside it sends case 8. Presses are ignored while a stop is already running.
     */
    private void requestCancel() {
        if (!EditorClipActivity.reverseStopping) {
            if (cancelPending) {
                // exportDone is set before the stop message, and reverseStopping is checked again
                // just before sending.
                exportDone = true;
                if (!EditorClipActivity.reverseStopping) {
                    reverseHandler.sendEmptyMessage(8);
                }
            } else {
                EdToastUtil.showToast(context.getResources().getString( R.string.pressagain_stopexport),
                        -1,
                        1);
                // 开启线程计数2秒，在2秒内，再次点击取消导出后进入导出取消模式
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
                    ;
                }.start();
            }
        }
    }

    ;

    /**
     * Rotates the view 270 degrees about its center over 10 ms and keeps the end state, which
     * amounts to setting the rotation at once.
     */
    public void showAnimation(View view) {
        RotateAnimation animation = new RotateAnimation(0F, 270F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        // 设置动画的执行时间
        animation.setDuration(10);
        // 设置动画结束后的保留状态
        animation.setFillAfter(true);
        // 将动画绑定到什么控件上
        view.startAnimation(animation);
    }

    /*
     * 开始倒放导出
     */
    private void startReverse() {

        EditorClipActivity.reverseProgress = 0;// 重置进度标记为0
        EditorClipActivity.reverseStopping = false;
        exporting = true;

        // prepareReverse also fills tmpFilePath, outputFilePath, reverseTempDir, longSide and
        // shortSide, which the encoder call below uses.
        int result = prepareReverse();
        if (result == modeOne) {
            // 调用reverse算法，生成反向编码文件
            if (startTime == 0 && endTime == 0) {
                Tools.reverseVideo((Activity) context,
                        reverseHandler, inputPathList,
                        tmpFilePath, 0, 0, 1, longSide, shortSide,
                        reverseTempDir, true);
            } else {
                Tools.reverseVideo((Activity) context,
                        reverseHandler, inputPathList,
                        tmpFilePath, startTime, endTime,
                        1, longSide, shortSide, reverseTempDir, true);
            }

        } else if (result == modeNone) {
            // 文件已存在
            MobclickAgent.onEvent(context,
                    "REVERSE_ENCODE_FILE_EXIST");
            Message m = new Message();
            m.what = 7;
            m.obj = outputFilePath;

            if (reverseHandler != null) {
                reverseHandler.sendMessage(m);
            }

        } else if (result == modeTwo) {
            // 没有剩余空间
            MobclickAgent.onEvent(context,
                    "REVERSE_ENCODE_NO_SPACE");
            Message m = new Message();
            m.what = 9;
            m.obj = outputFilePath;

            if (reverseHandler != null) {
                reverseHandler.sendMessage(m);
            }

        } else if (result == modeThree) {
            // 视频时间太短
            MobclickAgent.onEvent(context,
                    "REVERSE_ENCODE_TOO_SHORT");

        } else if (result == modeFour) {
            // 正在转码
            MobclickAgent.onEvent(context,
                    "REVERSE_ENCODE_TRANSCOING");
            EdToastUtil.showToast(R.string.loading_shuffle_ad_toast);
        }
    }

    /*
     * 准备反向视频编码，返回编码状态值
     */
    private int prepareReverse() {
        // Starts as modeTwo so each early return in the space check below reports not enough
        // space.
        int result = modeTwo;
        int switchFlag = 0;

        if (!Tools.transcodeIdle) {
            return modeFour;
        }

        reverseTempDir = FileManager
                .getReverseTmpDir(3);
        FileUtil.makeDirs(reverseTempDir);

        String editedFileName;
        // Builds a name from the source file name plus duration, start and end. With a base of
        // clip, duration 45000 and range 0 to 0, the name is clip_reversevideo_45000_0_0_0.mp4, so
        // the same request maps to the same file.
        if (TextUtils.isEmpty(outputFilePath)) {
            String reversePath = FileManager
                    .getOutputDir(3);
            FileUtil.makeDirs(FileManager
                    .getAppRootDir());
            FileUtil.makeDirs(reversePath);

            editedFileName = FileUtil.getFileNameWithoutExt(FileUtil
                    .getFileName(oldPath)) + "_reversevideo_"
                    + duration + "_"
                    + startTime + "_" + endTime + "_" + 0
                    + ".mp4";

            outputFilePath = reversePath + editedFileName;
        } else {
            editedFileName = FileUtil
                    .getFileName(outputFilePath);
        }

        // The temp name adds a timestamp to the final name, so each run writes a separate temp
        // file in the temp directory.
        tmpFilePath = reverseTempDir + editedFileName + "_"
                + TimeUtil.formatTimestamp(TimeUtil.currentTime(), false) + ".mp4";

        Logger.logInfo("REVERSE", "outFilePath:"
                + outputFilePath);
        Logger.logInfo("REVERSE", "outFilePathTmp:"
                + tmpFilePath);
        Logger.logInfo("REVERSE", "reverseTempDir:"
                + reverseTempDir);

        // Any file at outputFilePath counts as done, and the encode is skipped.
        if (FileUtil.isFileExist(outputFilePath)) {
            // 文件已存在
            result = modeNone;
        } else {
            needsDownscale = false;
            // 超过720p的视频，生成720p的文件
            Bundle clipBundle = getIntent().getBundleExtra(
                    "trim_bundle");
            int compressWidth = clipBundle.getInt(
                    "compressWidth", 0);
            int compressHeight = clipBundle.getInt(
                    "compressHeight", 0);
            // Sizes at or above 1280 on the long side are scaled to 1280, and the other side is
            // rounded down to a multiple of 8. Example: 1920x1080 gives 1280 by 720; 1366x768
            // gives 719, which becomes 712. For a portrait 1080x1920, shortSide becomes 1280 and
            // longSide 720, so longSide always ends up as the width.
            longSide = Math.max(compressHeight, compressWidth);
            shortSide = Math.min(compressHeight, compressWidth);
            if (longSide >= 1280) {
                if (longSide == compressWidth) {
                    longSide = 1280;
                    shortSide = longSide * compressHeight / compressWidth;
                    shortSide -= shortSide % 8; // 取8的倍数

                } else {
                    shortSide = 1280;
                    longSide = shortSide * compressWidth / compressHeight;
                    longSide -= longSide % 8;
                }
                needsDownscale = true;
            } else {
                // Below 1280 the size is passed through unchanged. A missing size reads as 0 and
                // lands here, so no division by zero happens.
                longSide = compressWidth;
                shortSide = compressHeight;
            }

            // 比较剩余空间是否充足
            long needSpace = (long) (compressHeight * compressWidth
                    * ((endTime - startTime) * 1.0F / 1000) * 2.0F / 3.0F) / 1024;
            // Storage 1 is used unless the app is set to the second card, which is storage 2; the
            // free space of that storage is compared with the estimate.
            int filePathFlag = 1;
            if (VideoEditorApplication.isSecondSdCard()) {
                filePathFlag = 2;
            }
            long curSpace = Tools.getFreeStorage(filePathFlag);

            if (needSpace > curSpace) {
                // 空间不充足
                if (!VideoEditorApplication.hasTwoSdCards) {
                    String errStr = this.getResources().getString(R.string.share_no_enough_space)
                            + this.getResources().getString(R.string.noenough_space_ex)
                            + ", "
                            + this.getResources().getString(R.string.noenough_space_ex_need)
                            + " "
                            + needSpace
                            + " KB. "
                            + this.getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + curSpace + " KB. ";

                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + errStr);

                    EdToastUtil.showToast(errStr,
                            -1,
                            5000);

                    return result;
                }
                long otherSpace;

                int switchStringId;
                // Checks the other storage. switchFlag becomes 1 only when moving from storage 1
                // to storage 2, and the tip string follows the same direction.
                if (filePathFlag == 1) {
                    // 检查另一存储的剩余空间
                    otherSpace = Tools.getFreeStorage(2);
                    switchStringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    switchFlag = 1;
                } else {
                    otherSpace = Tools.getFreeStorage(1);
                    switchStringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }
                // The other storage must have strictly more space than the estimate, or the export
                // is refused with modeTwo.
                if (needSpace >= otherSpace) {
                    String errStr = "Have two sd card~"
                            + this.getResources().getString(R.string.noenough_space_ex) + ", "
                            + this.getResources().getString(R.string.noenough_space_ex_need) + " "
                            + needSpace + " KB, "
                            + this.getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + otherSpace + " KB ";

                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + errStr);

                    EdToastUtil.showToast(errStr,
                            -1,
                            5000);
                    return result;
                } else {
                    // 重新设置存储路径
                    reverseTempDir = FileManager
                            .getReverseTmpDir(filePathFlag == 1 ? 2 : 1);
                    FileUtil.makeDirs(reverseTempDir);
                    tmpFilePath = reverseTempDir + editedFileName + "_"
                            + TimeUtil.formatTimestamp(TimeUtil.currentTime(), false) + ".mp4";

                    FileUtil.makeDirs(FileManager.getAppRootDir());

                    EditorActivity.switchExportStorage(context, switchStringId, switchFlag);
                }
            }

            // Reached when the file is absent and the space check passed or moved storage.
            result = modeOne;
        }
        return result;
    }

    /**
     * 导出成功，根据分享渠道跳转
     */
    private void onExportSuccess(String outPath) {
        // Sends the per-tool success event, then closes the editor screen so going back does not
        // return to it.
        reportExportSuccess(); //上报统计，导出成功
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");// 返回导出成功
        Logger.logInfo(TAG, "EXPORT_VIDEO_SUCCESS---1");
        MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");// 返回导出成功

        Logger.logInfo(TAG, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");

        if (EditorActivity.instance != null) {
            EditorActivity.instance.finish();
            EditorActivity.instance = null;
        }

        outputPath = outPath;
        // When the edit came from an outside app, the result goes back to it and the session is
        // reset; the share channels are skipped.
        if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
            // 视频编辑第三方接口
            ThirdPartGalleryHelper.returnToThirdPartApp(this, outputPath,
                    1, "video export ok");
            finish();
            ThirdPartGalleryHelper.resetThirdPartSession(context);
        } else {
            // This is null when the intent has no paramResolveInfo. Channels 3, 4, 5, 6, 7 and 11
            // below dereference it.
            ResolveInfo ri = (ResolveInfo) getIntent()
                    .getParcelableExtra("paramResolveInfo");

            VideoEditorApplication.getInstance().addExportedVideo(outputPath, !TextUtils.isEmpty(draftName), draftType);
            // Asks the media scanner to index the new file so galleries can see it.
            new MediaScanner(context, new File(outputPath));
            MainActivity.sdCardAvailable = true;
            // Setting shareReady before launching an outside app makes onResume forward to
            // ShareResultActivity when the user comes back.
            shareReady = true;
            AppState.draftPath = null;
            // Channel 1 opens ShareResultActivity right away, with trimOrCompress true and the
            // edit type and source path that exportHandler case 24 does not pass.
            if (shareChannel == 1) {
                Intent intent = new Intent();
                intent.setClass(context, ShareResultActivity.class);
                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("export2share", true);
                intent.putExtra("trimOrCompress", true);
                intent.putExtra("path", outputPath);
                intent.putExtra("exporttype", exportType);
                intent.putExtra("editorType", editorType);
                intent.putExtra("editTypeNew", editTypeNew);
                intent.putExtra("oldPath", oldPath);
                context.startActivity(intent);
                finish();

            } else if (shareChannel != 15) {
                if (shareChannel == 2) {

                    if (outputPath != null) {
                        Intent wechatIntent = new Intent();
                        ComponentName componentName = new ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI");
                        wechatIntent.setComponent(componentName);
                        wechatIntent.setAction(Intent.ACTION_SEND);
                        wechatIntent.setType("video/*");
                        File f = new File(outputPath);
                        if (f != null && f.exists() && f.isFile()) {
                            wechatIntent.setType("video/*");
                            Uri uri2 = Uri.fromFile(f);
                            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri2);
                            startActivity(wechatIntent);
                        }

                    }
                } else if (shareChannel == 16) {
                    ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                    ShareHelper.shareVideo(context, meipaiCallback,
                            outputPath);
                } else if (shareChannel == 3) {
                    if (outputPath != null) {
                        ActivityInfo activity = ri.activityInfo;
                        ComponentName componentName = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setType("video/*");
                        intent1.setComponent(componentName);
                        File f = new File(outputPath);
                        if (f != null && f.exists() && f.isFile()) {
                            intent1.setType("video/*");
                            Uri uri1 = Uri.fromFile(f);
                            intent1.putExtra(Intent.EXTRA_STREAM, uri1);
                            startActivity(intent1);
                        }
                    }

                } else if (shareChannel == 4) {
                    if (outputPath != null) {
                        Intent wechatIntent = new Intent();
                        ActivityInfo activity = ri.activityInfo;
                        ComponentName componentName = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        wechatIntent.setComponent(componentName);

                        wechatIntent.setAction(Intent.ACTION_SEND);
                        wechatIntent.setType("video/*");
                        File f = new File(outputPath);
                        if (f != null && f.exists() && f.isFile()) {
                            wechatIntent.setType("video/*");
                            Uri uri3 = Uri.fromFile(f);
                            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri3);
                            startActivity(wechatIntent);
                        }

                    }

                } else if (shareChannel == 5) {

                    if (outputPath != null) {
                        Uri videoOrImage = Uri.fromFile(new File(outputPath));
                        ActivityInfo activity = ri.activityInfo;
                        ComponentName componentName = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setType("video/*");
                        intent1.setComponent(componentName);
                        intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent1.putExtra(Intent.EXTRA_TEXT,
                                "#exampleapp made with @exampleapp");
                        intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                        startActivity(intent1);
                    }

                } else if (shareChannel == 6) {
                    ContentValues earlierValues = new ContentValues(4);
                    earlierValues.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    earlierValues.put(MediaStore.Video.VideoColumns.MIME_TYPE,
                            "video/mp4");
                    String shareSavedVideoPath = outputPath;
                    Logger.logInfo("shareLog", "share path = "
                            + shareSavedVideoPath);
                    earlierValues.put(MediaStore.Video.VideoColumns.DATA,
                            shareSavedVideoPath);
                    Uri uri = context
                            .getContentResolver()
                            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    earlierValues);

                    if (uri == null) {
                        String result = null;

                        // 判断uri是否存在
                        result = queryVideoUri(context, outputPath);
                        if (result == null) {
                            EdToastUtil.showToast( context.getResources().getString(
                                            R.string.share_info_error),
                                    -1,
                                    1);
                            MobclickAgent.onEvent(context,
                                    "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uri = Uri.parse(result);
                        }
                    }

                    ActivityInfo activity = ri.activityInfo;
                    ComponentName componentName = new ComponentName(
                            activity.applicationInfo.packageName,
                            activity.name);
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("video/*");
                    intent1.setComponent(componentName);
                    intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent1.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
                    intent1.putExtra(Intent.EXTRA_TEXT,
                            "#exampleapp made with @exampleapp");
                    intent1.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent1);

                } else if (shareChannel == 8) {

                    Uri videoOrImage = Uri.fromFile(new File(outputPath));
                    ComponentName componentName = new ComponentName(
                            "jp.naver.line.android",
                            "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("video/*");
                    intent1.setComponent(componentName);
                    intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent1.putExtra(Intent.EXTRA_TEXT,
                            "#exampleapp made with @exampleapp");
                    intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                    startActivity(intent1);

                } else if (shareChannel == 9) {

                    Uri videoOrImage = Uri.fromFile(new File(outputPath));
                    ComponentName componentName = new ComponentName(
                            "com.whatsapp", "com.whatsapp.ContactPicker");
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("video/*");
                    intent1.setComponent(componentName);
                    intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                    intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    intent1.putExtra(Intent.EXTRA_TEXT,
                            "#exampleapp made with @exampleapp");
                    intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                    startActivity(intent1);

                } else if (shareChannel == 10) {
                    File toBeAttached = new File(outputPath);
                    Intent sendSMS = new Intent(Intent.ACTION_SEND,
                            Uri.parse("smsto:"));
                    sendSMS.putExtra("subject", toBeAttached.getName());
                    sendSMS.setType("video/*");
                    sendSMS.putExtra(
                            "body",
                            context.getResources().getString(
                                    R.string.send_to_friend_sms));
                    sendSMS.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(toBeAttached));
                    startActivity(sendSMS);
                } else if (shareChannel == 11) {

                    Uri videoOrImage = Uri.fromFile(new File(outputPath));
                    ActivityInfo activity = ri.activityInfo;
                    ComponentName componentName = new ComponentName(
                            activity.applicationInfo.packageName,
                            activity.name);
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("video/*");
                    intent1.setComponent(componentName);
                    intent1.putExtra(Intent.EXTRA_TEXT,
                            "#exampleapp made with @exampleapp");
                    intent1.putExtra(Intent.EXTRA_STREAM, videoOrImage);
                    startActivity(intent1);
                } else if (shareChannel == 14) {
                    openFileUri();
                } else if (shareChannel == 13) {
                    File toBeAttached = new File(outputPath);
                    Intent sendSMS = new Intent(Intent.ACTION_SEND);
                    sendSMS.putExtra("subject", toBeAttached.getName());
                    sendSMS.setType("video/*");
                    sendSMS.putExtra(
                            "body",
                            context.getResources().getString(
                                    R.string.send_to_friend_sms));
                    sendSMS.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(toBeAttached));
                    startActivity(sendSMS);
                } else if (shareChannel == 7) {
                    Uri videoOrImage = Uri.fromFile(new File(outputPath));
                    if (ri.activityInfo.packageName
                            .equals("com.google.android.youtube")) {
                        ContentValues earlierValues = new ContentValues(4);
                        earlierValues
                                .put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                        earlierValues.put(
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                "video/mp4");
                        String shareSavedVideoPath = outputPath;
                        Logger.logInfo("shareLog", "share path = "
                                + shareSavedVideoPath);
                        earlierValues.put(MediaStore.Video.VideoColumns.DATA,
                                shareSavedVideoPath);
                        Uri uri = context
                                .getContentResolver()
                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        earlierValues);

                        if (uri == null) {
                            String result = null;

                            // 判断uri是否存在
                            result = queryVideoUri(context, outputPath);
                            if (result == null) {
                                EdToastUtil.showToast( context
                                        .getResources()
                                        .getString(R.string.share_info_error),
                                        -1,
                                        1);
                                MobclickAgent.onEvent(context,
                                        "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(result);
                            }
                        }

                        ActivityInfo activity = ri.activityInfo;
                        ComponentName componentName = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setType("video/*");
                        intent1.setComponent(componentName);
                        intent1.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent1.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        intent1.putExtra(Intent.EXTRA_TEXT,
                                "#exampleapp made with @exampleapp");
                        intent1.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent1);

                    } else {
                        Logger.logDebug(
                                "shareDefault",
                                "packageName"
                                        + ri.activityInfo.packageName
                                        + "name"
                                        + ri.activityInfo.name);
                        Intent wechatIntent = new Intent(Intent.ACTION_SEND);
                        wechatIntent.setType("video/*");
                        wechatIntent.putExtra(Intent.EXTRA_STREAM,
                                videoOrImage);
                        wechatIntent.putExtra(Intent.EXTRA_TEXT,
                                "#exampleapp made with @exampleapp");
                        wechatIntent.setComponent(new ComponentName(
                                ri.activityInfo.packageName,
                                ri.activityInfo.name));
                        startActivity(wechatIntent);
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore video row whose DATA column matches path through LIKE and returns
     * its content Uri string. Example: id 42 gives the external video content Uri followed by /42.
     * It returns null when no row matches.
     */
    public static String queryVideoUri(Context context, String path) {
        ContentResolver localContentResolver = context.getContentResolver();
        String result = null;
        try {
            Uri contentUri = MediaStore.Video.Media.getContentUri("external");
            String[] mediaProjection = {MediaStore.Video.Media._ID};
            Cursor cursor = localContentResolver.query(contentUri,
                    mediaProjection, MediaStore.Video.Media.DATA + " LIKE ?",
                    new String[]{path}, null);
            // The row count is checked after moveToFirst, so the column read happens only when a
            // row exists.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(mediaProjection[0]);
            Logger.logDebug("shareLog", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                cursor.close();
                result = null;
            } else {
                long video_id = cursor.getLong(columnIndex);
                cursor.close();
                if (video_id != -1) {
                    result = contentUri.toString() + "/" + video_id;
                } else {
                    result = null;
                }
                Logger.logInfo("shareLog", "videoUriStr=" + result);
            }
        } catch (Exception exception) {
            EdToastUtil.showToast( context.getResources().getString(
                            R.string.share_info_error),
                    -1,
                    1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return result;

    }


    /**
     * Callback from ShareHelper.shareVideo for channel 16. onShowTip shows a tip dialog, and both
     * its button and its dismiss forward to ShareResultActivity.
     */
    private MeipaiCallback meipaiCallback = new MeipaiCallback() {

        @Override
        public void onShowTip() {
            DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button and the dismiss listener both check and clear shareReady,
                            // so whichever runs first opens the result screen once and the other
                            // does nothing.
                            if (shareReady) {
                                shareReady = false;
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", outputPath);
                                intent.putExtra("trimOrCompress", false);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("exportvideoquality",
                                        exportQuality);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                AppState.draftPath = null;
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (shareReady) {
                        shareReady = false;
                        Intent intent = new Intent();
                        intent.setClass(context, ShareResultActivity.class);
                        intent.putExtra("shareChannel", shareChannel);
                        intent.putExtra("export2share", true);
                        intent.putExtra("path", outputPath);
                        intent.putExtra("trimOrCompress", false);
                        intent.putExtra("exporttype", exportType);
                        intent.putExtra("editorType", editorType);
                        intent.putExtra("exportvideoquality", exportQuality);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        AppState.draftPath = null;
                    }
                }
            });

        }
    };

    // 每5秒轮换一次提示文字
    private void startTextRotation() {
        // Each run queues message 1000 and posts itself again 5000 ms later. The first run is
        // posted at once, so the first text appears immediately.
        textRotationRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1000;
                reverseHandler.sendMessage(msg);
                reverseHandler.postDelayed(this, 5000);
            }
        };
        reverseHandler.post(textRotationRunnable);
    }

    /**
     * 判断导出成功是否需要上报
     */
    private void reportExportSuccess(){
        if(!editType.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (editType.equals("trim")) {
                    jsonObject.put("快速剪切导出成功", "是");
                } else if (editType.equals("mp3")) {
                    jsonObject.put("视频转MP3导出成功", "是");
                } else if (editType.equals("compress")
                        || editorType.equals("compress_send")) {
                    jsonObject.put("视频压缩导出成功", "是");
                } else if (editType.equals("multi_trim")) {
                    jsonObject.put("多段剪切导出成功", "是");
                } else if (editType.equals("video_reverse")) {
                    jsonObject.put("倒放导出成功", "是");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsHelper.logEventWithParams("导出视频成功", jsonObject);
        }
    }

    private void openFileUri() {
        Uri.parse("file://" + outputPath);
    }

}
