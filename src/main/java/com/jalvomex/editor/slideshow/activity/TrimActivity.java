/*
 * Plays one video in a preview surface, lets the user pick a start and end time on a trim seek
 * bar, and hands that range to the export chosen by the editor_type extra: a plain trim, an MP3, a
 * compressed copy or a reversed copy. Player callbacks and a 50 ms timer task post messages to one
 * main-thread Handler, and only that Handler updates the labels, the seek bar and the play button.
 * trimStart and trimEnd, in milliseconds, are the state every part shares. onCreate must run
 * initTrimControls before initViews, and initHandler before the surfaces exist, because a surface
 * creates the player and the player's callbacks post to that handler. Each export checks the range
 * length, compares an estimate of the needed space with free storage, builds an output path and
 * starts ShareActivity with a bundle; the MP3 export instead ends in a call on Tools.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.view.TrimToolSeekBar;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;

/**
 * The activity class that previews a video, lets the user select a time range
 * and exports it as a trimmed video, an MP3, a compressed or a reversed video
 */
public class TrimActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Intent extra key for the source video path. initViews reads the path with it and passes it
     * to the seek bar, the frame alignment, the size checks and the bundle's inputPathList.
     */
    private static String pathExtraKey = "path";
    private final String logTag = "TrimActivity";
    private Context context;
    /**
     * Static handle to the most recently created instance, set in onCreate; nothing in this class
     * clears it.
     */
    public static TrimActivity current;
    /**
     * Set on ACTION_DOWN only when a real thumb (not -1) is grabbed, and only then does ACTION_UP
     * or ACTION_CANCEL update a label and seek. touchedThumb remembers which thumb it was: 0 for
     * the start, 1 for the end.
     */
    private boolean seekBarTouched;
    private int touchedThumb;
    private String inputPath;
    /**
     * Holds the one path added in initViews. launchShareActivity sends it as inputPathList and
     * reads its first entry as oldPath.
     */
    private ArrayList<String> inputPathList = new ArrayList<>();
    File outputDir;
    File musicOutputDir;
    /**
     * Checked before MSG_PLAYPOSITION writes the current time into timeText; it starts false.
     */
    private boolean userSeeking = false;

    /**
     * The single player instance. It is null before a surface is created and after
     * launchShareActivity, releasePlayer or onDestroy frees it, so most callers check for null
     * before using it.
     */
    private AbsMediaPlayer mediaPlayer = null;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;
    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;

    private Handler messageHandler;

    /**
     * Playlist built by readIntent and the index into it. onCreate finishes the activity when the
     * list is null or empty, so later code indexes it directly.
     */
    private ArrayList<String> playlist = null;
    private int selectedIndex = -1;
    /**
     * playerReady turns true on MSG_PREPARE. playing guards resumePlayer, so the player starts and
     * the timer restarts only once, until onResume after an export, the purchase button or
     * onRestart clears it.
     */
    private boolean playerReady = false;
    private boolean playing = false;
    /**
     * Latest position in ms, written by the timer task and read by the handler to place the seek
     * bar progress.
     */
    private int playPosition = -1;
    /**
     * Video length in ms. It is -1 until MSG_PREPARE or the timer task reads a positive value from
     * the player, and every conversion between seek bar fractions and trim times multiplies or
     * divides by it.
     */
    private int videoDuration = -1;
    /**
     * Mode passed to adjustVideoSize; it stays 0 here, which sizes the surface to the video's own
     * aspect ratio.
     */
    private int displayMode = 0;
    private String outFilePath = null;
    private String mp3OutFilePath = null;
    /**
     * needsRewind is set on every MSG_PREPARE, so the next MSG_PLAYPOSITION pauses and rewinds to
     * trimStart. playFromStart, set by onRestart, makes that rewind show the selected length
     * instead of zero.
     */
    private Boolean needsRewind = false;
    private Boolean playFromStart = false;
    /**
     * Daemon timer and its current task, created by startProgressTimer and cancelled in onDestroy.
     */
    private Timer progressTimer = null;
    private PlaybackProgressTask progressTask = null;
    /**
     * Slack in ms for deciding that playback has reached trimEnd; both the timer task and the play
     * button use it.
     */
    private final int seekTolerance = 50;

    private String fileName;
    /**
     * Selected range in ms. A trimEnd of 0 means the end is not set yet: it is filled with
     * videoDuration on prepare or by the first check that needs it. Some exports write 0 back when
     * the whole video is selected.
     */
    private int trimStart;
    private int trimEnd;
    private int trimOffset;
    /**
     * Time the duration dialog opens at. The timer copies each playback position here, and
     * dragging a thumb sets it to trimStart.
     */
    private int lastSeekTime;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView timeText;
    /**
     * Makes the duration label and the initial trim range be set only once, by whichever of
     * MSG_PREPARE and MSG_PLAYPOSITION arrives first.
     */
    private boolean durationShown;
    private int outputDuration;
    private TrimToolSeekBar trimSeekBar;
    /**
     * Chooses the toolbar title, the export path and the dialog type code. Every use compares it
     * with equals, so the editor_type extra must be present.
     */
    private String editorType;
    private Button playButton;
    /**
     * Last seek bar fraction (0 to 1) acted on for each thumb. onTrimChanged ignores a move
     * smaller than minChangeThreshold, which on a 60000 ms video is 0.005 × 60000 = 300 ms.
     */
    private float lastMinValue = 0;
    private float lastMaxValue = 0;
    private final float minChangeThreshold = 0.005f;
    private Toolbar toolbar;

    /**
     * The order of the init calls matters. initTrimControls finds trimSeekBar, which initViews
     * then uses. messageHandler must exist before initSurfaces, because a created surface starts
     * the player and the player's callbacks post to the handler. updateSurfaceVisibility then
     * shows one of the two surfaces for the selected URI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().currentData = null;
        Tools.init();
        setContentView(R.layout.trim_activity);
        context = this;
        current = this;
        // Init UI
        initTrimControls();
        initViews();
        initHook();
        initHandler();
        readIntent();
        // readIntent already calls finish on an empty list, but this return is what stops onCreate
        // from indexing that list below.
        if (playlist == null || playlist.size() == 0) {
            finish();
            return;
        }
        // Initialize the player
        initSurfaces();
        String uri = playlist.get(selectedIndex);
        Logger.logInfo("cxs", "uri=" + uri);
        updateSurfaceVisibility(uri, false);
        PushAgent.getInstance(context).onAppStart();

    }

    /**
     * Export video according to the current trim setting
     */
    
    private void confirmTrimExport() {
        // A trimEnd of 0 means the end was never set, so it falls back to the full length before
        // the comparison.
        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        if (trimStart >= trimEnd) {
            EdToastUtil.showToast(context.getResources().getString(
                    R.string.invalid_param),
                    -1, 1);
        } else {
            // The chosen way is stored in AppPrefs, and exportTrimmedVideo reads it back from
            // there, so the radio choice and the export agree.
            DialogUtils.showSingleOptionDialog(this, "",
                    context.getResources()
                            .getStringArray(
                                    R.array.trim_option_dialog_message),
                    -1,
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            switch (checkedId) {
                                case R.id.rb_0: {
                                    AppPrefs.setTrimVideoWay(
                                            TrimActivity.this.context,
                                            0);
                                    break;
                                }
                                case R.id.rb_1: {
                                    AppPrefs.setTrimVideoWay(
                                            TrimActivity.this.context,
                                            1);
                                    break;
                                }
                            }
                            // Any other checked id leaves the stored way unchanged, and the export
                            // still runs with that stored way.
                            TrimActivity.this.exportTrimmedVideo();
                        }
                    });
        }

    }

    /**
     * Runs the export for the stored trim way. Way 0 keeps the selected range and is sent as
     * editType 0; way 1 is sent as editType 3. Both cases follow the same order: estimate the
     * needed KB, compare it with free space on the current storage and maybe on the other one,
     * build the output .mp4 path, then launch.
     */
    private void exportTrimmedVideo() {
        int newExportStorage;
        switch (AppPrefs.getTrimVideoWay(context)) {
            case 0: {
                long selectDuration = trimEnd - trimStart; // millisecond

                long inputFileSize_4 = FileUtil.getFileSize(inputPath);
                // The estimate is 1.1 times the share of the file the selection covers. A
                // 104857600-byte file of 60000 ms with 15000 ms selected gives a ratio of 0.25, so
                // 1.1 × 104857600 × 0.25 = 28835840 bytes, which is 28160 KB after dividing by
                // 1024.
                double intervalTimeBei_1 = (((selectDuration) * 1.0f) / videoDuration);
                double tempValue_4 = 1.1 * inputFileSize_4 * intervalTimeBei_1;
                // byte to kb
                long needSizeByte_4 = (long) tempValue_4 / 1024;
                // check sdcard space
                if (VideoEditorApplication.isSecondSdCard()) {
                    newExportStorage = 2;
                } else {
                    newExportStorage = 1;
                }
                // Storage 2 is used when the app reports the second card as current, otherwise
                // storage 1. getFreeSpaceKb answers in KB, the same unit as the estimate.
                long currentSize_4 = Tools.getFreeSpaceKb(newExportStorage);
                Tools.logSpaceInfo(
                        currentSize_4,
                        needSizeByte_4,
                        0,
                        0,
                        inputFileSize_4 / 1024
                );
                // When the estimate exceeds free space, a device with one card stops the export
                // with a toast and an analytics event. With two cards the other card's free space
                // is checked. Only if it is large enough does switchExportStorage run, with flag 1
                // when moving away from storage 1 and 0 otherwise, and the export goes on.
                if (needSizeByte_4 > currentSize_4) {
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        String noFreeSpace_4 = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + needSizeByte_4
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + currentSize_4 + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":" + noFreeSpace_4);
                        EdToastUtil.showToast(noFreeSpace_4, -1, 6000);
                        // break leaves the switch, so like the return below it ends the method
                        // without exporting.
                        break;
                    }

                    int tipMessage = 0;
                    long tempSize = 0;
                    int sdOrPhoneFlag = 0;
                    if (newExportStorage == 1) {
                        tempSize = Tools.getFreeSpaceKb(2);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        sdOrPhoneFlag = 1;
                    } else {
                        tempSize = Tools.getFreeSpaceKb(1);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (needSizeByte_4 >= tempSize) {
                        String noFreeSpace_2detail = "Have two sd card~"
                                + getResources().getString(
                                R.string.noenough_space_ex) + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need) + " "
                                + needSizeByte_4 + " KB, "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + tempSize + " KB ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":"
                                        + noFreeSpace_2detail);
                        EdToastUtil.showToast(noFreeSpace_2detail, -1, 6000);

                        return;
                    }

                    EditorActivity.switchExportStorage(this,
                            tipMessage, sdOrPhoneFlag);
                }

                outputDir = new File(
                        FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // If the base of the source name is alphanumeric by MathUtil's test, the output
                // name is derived from it; any other name gets a generated one. Both get .mp4 and
                // go under outputDir.
                if (MathUtil.isAlphanumeric(FileUtil
                        .getFileNameWithoutExt(fileName))) {
                    outFilePath = outputDir + "/"
                            + FileManager.getTrimFileName(context, ".mp4",
                            fileName, 0);
                } else {
                    outFilePath = outputDir
                            + "/"
                            + FileManager.getOutputFileName(context,
                            ".mp4", "");
                }
                Logger.logInfo("FileManager", "410outFilePath = "
                        + outFilePath);

                MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");

                // Log start/end time
                Logger.logInfo("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
                if (outputDuration == 0) {
                    outputDuration = trimEnd - trimStart;
                }
                if (trimOffset < 0) {
                    trimOffset = 0;
                }

                 // The range is passed as it stands, because exportTrim already refused a range
                 // that covers the whole video.
                 launchShareActivity(0, 0,0, 0,trimStart, trimEnd);
                break;
            }
            case 1: {
                long selectDuration = trimEnd - trimStart; // millisecond
                long deleteDuration = videoDuration - selectDuration;
                long inputFileSize_5 = FileUtil.getFileSize(inputPath);// byte
                // Here the estimate scales with the share that is not selected, times 2.2. The
                // same 104857600-byte, 60000 ms file with 15000 ms selected has 45000 ms outside
                // the selection, a ratio of 0.75, so 2.2 × 104857600 × 0.75 = 173015040 bytes,
                // which is 168960 KB.
                double intervalTimeBei_1 = (((deleteDuration) * 1.0f) / videoDuration);
                double tempValue_5 = 2.2 * inputFileSize_5
                        * intervalTimeBei_1;
                // byte to kb
                long needSizeByte_5 = (long) tempValue_5 / 1024;

                // check sdcard space
                if (VideoEditorApplication.isSecondSdCard()) {
                    newExportStorage = 2;
                } else {
                    newExportStorage = 1;
                }
                long currentSize_5 = Tools.getFreeSpaceKb(newExportStorage);
                Tools.logSpaceInfo(
                        currentSize_5,
                        needSizeByte_5,
                        0,
                        0,
                        inputFileSize_5 / 1024
                );
                // Same two-step space check as way 0, including the switch to the other card when
                // it has room.
                if (needSizeByte_5 > currentSize_5) {
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        String noFreeSpace_5 = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + needSizeByte_5
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + currentSize_5 + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":" + noFreeSpace_5);
                        EdToastUtil.showToast(noFreeSpace_5, -1, 6000);
                        break;
                    }

                    int tipMessage = 0;
                    long tempSize = 0;
                    int sdOrPhoneFlag = 0;
                    if (newExportStorage == 1) {
                        tempSize = Tools.getFreeSpaceKb(2);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        sdOrPhoneFlag = 1;
                    } else {
                        tempSize = Tools.getFreeSpaceKb(1);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (needSizeByte_5 >= tempSize) {
                        String noDetaiSpace = "Have two sd card~"
                                + getResources().getString(
                                R.string.noenough_space_ex) + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need) + " "
                                + needSizeByte_5 + " KB, "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + tempSize + " KB ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":" + noDetaiSpace);
                        EdToastUtil.showToast(noDetaiSpace, -1, 6000);
                        return;
                    }

                    EditorActivity.switchExportStorage(this,
                            tipMessage, sdOrPhoneFlag);
                }

                outputDir = new File(
                        FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (MathUtil.isAlphanumeric(FileUtil
                        .getFileNameWithoutExt(fileName))) {
                    outFilePath = outputDir + "/"
                            + FileManager.getTrimFileName(context, ".mp4",
                            fileName, 0);
                } else {
                    outFilePath = outputDir
                            + "/"
                            + FileManager.getOutputFileName(context,
                            ".mp4", "");
                }
                Logger.logInfo("FileManager", "536outFilePath = "
                        + outFilePath);

                MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_DELETE_SELECTED");

                if (outputDuration == 0) {
                    outputDuration = trimEnd - trimStart;
                }

                // editType 3 marks this way; the range sent is still the part the user selected.
                launchShareActivity(3, 0,  0, 0,trimStart, trimEnd);
                break;
            }
        }
    }

    /**
     * Finishes any ShareActivity still open, then stops and releases the player, so onRestart sees
     * a null player and rebuilds the preview on return. The parameters trimStart and trimEnd hide
     * the fields of the same name. editTypes and editTypeNew pass through as editType and
     * editTypeNew. width and height become compressWidth and compressHeight, and are 0 except for
     * compress and reverse.
     */
    protected void launchShareActivity(int editTypes, int editTypeNew,int width,int height,int  trimStart,int trimEnd) {

        if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
            ShareActivity.instance.finish();
        }

        // A failure while tearing down the player is printed and ignored, so the export still
        // starts.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("editor_type",editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("exportduration", 0);
        intent.putExtra("tag", 2);
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        Bundle bundle = new Bundle();
        bundle.putInt("editType", editTypes);
        bundle.putStringArrayList("inputPathList", inputPathList);
        bundle.putString("outputPath", outFilePath);
        bundle.putString("outputPath2", "");
        bundle.putInt("startTime", trimStart);
        bundle.putInt("endTime", trimEnd);
        bundle.putInt("compressWidth", width);
        bundle.putInt("compressHeight", height);
        bundle.putInt("editTypeNew", editTypeNew);
        bundle.putString("oldPath",inputPathList.get(0));
        // duration comes from the launching intent, not from videoDuration, and is 0 when that
        // extra is absent.
        bundle.putInt("duration",getIntent().getIntExtra("duration",0));
        intent.putExtra("trim_bundle", bundle);
        VideoEditorApplication.exportState = 0;
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    /**
     * The export item dispatches on editorType. "compress_send" takes the same path as "compress",
     * and an unknown type does nothing but still consumes the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_video_export) {
            if (editorType.equals("trim")) {
                exportTrim();
            } else if (editorType.equals("mp3")) {
                exportMp3();
            } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
                exportCompress();
            } else if (editorType.equals("video_reverse")) {
                exportReverse();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Reads name, path and editor_type from the intent, and trimaudio can override the type. It
     * needs trimSeekBar from initTrimControls. It makes both output folders, sets the toolbar
     * title for the type and wires the play button.
     */
    public void initViews() {
        fileName = this.getIntent().getStringExtra("name");
        inputPath = this.getIntent().getStringExtra(pathExtraKey);
        editorType = this.getIntent().getStringExtra("editor_type");
        // The mp3 callers (chooser, TrimFastViewActivity) send "trim" with trimaudio 1.
        if (getIntent().getIntExtra("trimaudio", 0) == 1) {
            editorType = "mp3";
        }
        trimSeekBar.setVideoPath(inputPath);
        inputPathList.add(inputPath);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmm");
        String date = sDateFormat.format(new Date());
        createProgressDialog(this,
                getString(R.string.editor_triming));

        outputDir = new File(FileManager.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        musicOutputDir = new File(FileManager.getOutputDirPath(3));
        if (!musicOutputDir.exists()) {
            musicOutputDir.mkdirs();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (editorType.equals("trim")) {
            toolbar.setTitle(getResources().getText(R.string.editor_trim));
        } else if (editorType.equals("mp3")) {
            toolbar.setTitle(getResources().getText(R.string.main_mp3));
        } else if (editorType.equals("compress") || editorType.equals("compress_send")) {
            toolbar.setTitle(getResources().getText(R.string.main_video_compress));
        } else if (editorType.equals("video_reverse")) {
            toolbar.setTitle(getResources().getText(R.string.main_reverse));
        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        playButton = (Button) findViewById(R.id.img_video);
        // Toggles playback. Pausing also puts the seek bar back into trimming mode and shows the
        // play icon; starting goes through startPlayback.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming(true);
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Pressing play at the end of the range restarts it. With trimEnd 12000 and a position of
     * 11970 the gap is 30, within the 50 ms tolerance, so the player first seeks to trimStart. The
     * volume goes to 1 here because startPlayer muted the player. resumePlayer then starts the
     * timer only while playing is still false.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            Logger.logInfo(logTag, "bt_start onClick getCurrentPosition:" + mediaPlayer.getCurrentPosition() + " trim_end:" + trimEnd);
            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= seekTolerance) {
                mediaPlayer.seekTo(trimStart);
            }
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
            resumePlayer();
            trimSeekBar.setTriming(false);
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * Lists the target heights below the source's short side, always starting at 240 and rising,
     * so a list index equals the case number in showCompressDialog. A short side of 720 gives 240,
     * 320 and 480; a short side of 1080, or up to 1088, adds 720; above 1088 adds 1080. 240 or
     * less gives an empty list, but exportCompress stops before that case.
     */
    private ArrayList<String> buildCompressOptions(int videoH) {
        ArrayList<String> options = new ArrayList<>();
        if (videoH > 240) {
            if (videoH <= 320) {
                options.add(getString(R.string.compress_p240));
            } else if (videoH <= 480) {
                options.add(getString(R.string.compress_p240));
                options.add(getString(R.string.compress_p320));
            } else if (videoH <= 720) {
                options.add(getString(R.string.compress_p240));
                options.add(getString(R.string.compress_p320));
                options.add(getString(R.string.compress_p480));
            } else if (videoH <= 1080) {
                options.add(getString(R.string.compress_p240));
                options.add(getString(R.string.compress_p320));
                options.add(getString(R.string.compress_p480));
                options.add(getString(R.string.compress_p720));
            } else if (videoH <= 1088) {
                options.add(getString(R.string.compress_p240));
                options.add(getString(R.string.compress_p320));
                options.add(getString(R.string.compress_p480));
                options.add(getString(R.string.compress_p720));
            } else {
                options.add(getString(R.string.compress_p240));
                options.add(getString(R.string.compress_p320));
                options.add(getString(R.string.compress_p480));
                options.add(getString(R.string.compress_p720));
                options.add(getString(R.string.compress_p1080));
            }
        }
        return options;
    }

    /**
     * Each option becomes a RadioButton whose id is its list index, so checkedId selects the
     * scaling case. A pick computes the output size and checks space. On success it launches
     * ShareActivity and dismisses the dialog; when space is short it returns and the dialog stays
     * open.
     */
    private void showCompressDialog(final ArrayList<String> compressVideoValue, final int[] videoScreenWH) {

        View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_compress_select, null);
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(outerView);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.compress_radio_group);

        // 0->240P 1->320P 2->480P 3->720P 4->1080P
        for (int i = 0; i < compressVideoValue.size(); i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setBackgroundColor(getResources().getColor(R.color.transparent));
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_selector));
            rb.setPadding((int) getResources().getDimension(R.dimen.dialog_button_radio_padding), 0, 0, 0);
            rb.setHeight(160);
            rb.setText(compressVideoValue.get(i));
            rb.setTextColor(getResources().getColor(R.color.black));
            rb.setTextSize(16);
            rg.addView(rb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int width;
                int height;
                int newExportStorage;

                // The short side is set to the chosen height and the long side is scaled to keep
                // the aspect ratio; a square source takes the portrait branch. A 1920x1080 source
                // with option 2 gets height 480 and width round(1920 × 480 / 1080) = round(853.33)
                // = 853.
                switch (checkedId) {
                    case 0: {
                        if (videoScreenWH[0] > videoScreenWH[1]) {
                            height = 240;
                            width = Math.round((float) videoScreenWH[0] * height / videoScreenWH[1]);
                        } else {
                            width = 240;
                            height = Math.round((float) videoScreenWH[1] * width / videoScreenWH[0]);
                        }
                        break;
                    }
                    case 1: {
                        if (videoScreenWH[0] > videoScreenWH[1]) {
                            height = 320;
                            width = Math.round((float) videoScreenWH[0] * height / videoScreenWH[1]);
                        } else {
                            width = 320;
                            height = Math.round((float) videoScreenWH[1] * width / videoScreenWH[0]);
                        }
                        break;
                    }
                    case 2: {
                        if (videoScreenWH[0] > videoScreenWH[1]) {
                            height = 480;
                            width = Math.round((float) videoScreenWH[0] * height / videoScreenWH[1]);
                        } else {
                            width = 480;
                            height = Math.round((float) videoScreenWH[1] * width / videoScreenWH[0]);
                        }
                        break;
                    }
                    case 3: {
                        if (videoScreenWH[0] > videoScreenWH[1]) {
                            // 1920x1088 is treated as 1920x1080
                            if (videoScreenWH[0] * videoScreenWH[1] == 2088960) {
                                videoScreenWH[1] = 1080;
                            }
                            height = 720;
                            width = Math.round((float) videoScreenWH[0] * height / videoScreenWH[1]);
                        } else {
                            if (videoScreenWH[0] * videoScreenWH[1] == 2088960) {
                                videoScreenWH[0] = 1080;
                            }
                            width = 720;
                            height = Math.round((float) videoScreenWH[1] * width / videoScreenWH[0]);
                        }
                        break;
                    }
                    case 4: {
                        if (videoScreenWH[0] > videoScreenWH[1]) {
                            height = 1080;
                            width = Math.round((float) videoScreenWH[0] * height / videoScreenWH[1]);
                        } else {
                            width = 1080;
                            height = Math.round((float) videoScreenWH[1] * width / videoScreenWH[0]);
                        }
                        break;
                    }
                    default:
                        width = 0;
                        height = 0;
                        break;
                }
                // Both sides drop to a multiple of 8, so 853 becomes 853 − 5 = 848 and 480 stays.
                // With option 3, a 1920x1088 source first has its short side set to 1080 and so
                // gives 1280x720.
                width = width - (width % 8);
                height = height - (height % 8);

                // The estimate is width × height × seconds × 1.2 bytes. A 1280x720 output of 10000
                // ms needs 921600 × 10 × 1.2 = 11059200 bytes, which is 10800 KB.
                double needSizeByte = width * height * ((trimEnd - trimStart) / 1000f) * 1.2;
                // byte to kb
                long needSizeByte_4 = (long) needSizeByte / 1024;
                // check sdcard space
                if (VideoEditorApplication.isSecondSdCard()) {
                    newExportStorage = 2;
                } else {
                    newExportStorage = 1;
                }
                long currentSize_4 = Tools.getFreeSpaceKb(newExportStorage);
                Tools.logSpaceInfo(currentSize_4, needSizeByte_4,
                        width, height, 0);
                // Same two-step space check as the trim export; a failure returns before the
                // dialog is dismissed.
                if (needSizeByte_4 > currentSize_4) {
                    if (!VideoEditorApplication.hasTwoSdCards) {
                        String noFreeSpace_4 = getResources().getString(
                                R.string.share_no_enough_space)
                                + getResources().getString(
                                R.string.noenough_space_ex)
                                + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need)
                                + " "
                                + needSizeByte_4
                                + " KB. "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + currentSize_4 + " KB. ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":" + noFreeSpace_4);
                        EdToastUtil.showToast(noFreeSpace_4, -1, 6000);
                        return;
                    }

                    int tipMessage = 0;
                    long tempSize = 0;
                    int sdOrPhoneFlag = 0;
                    if (newExportStorage == 1) {
                        tempSize = Tools.getFreeSpaceKb(2);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        sdOrPhoneFlag = 1;
                    } else {
                        tempSize = Tools.getFreeSpaceKb(1);
                        tipMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    }
                    if (needSizeByte_4 >= tempSize) {
                        String noFreeSpace_2detail = "Have two sd card~"
                                + getResources().getString(
                                R.string.noenough_space_ex) + ", "
                                + getResources().getString(
                                R.string.noenough_space_ex_need) + " "
                                + needSizeByte_4 + " KB, "
                                + getResources().getString(
                                R.string.noenough_space_ex_cur) + " "
                                + tempSize + " KB ";
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                                "model:" + Build.MODEL + ":"
                                        + noFreeSpace_2detail);
                        EdToastUtil.showToast(noFreeSpace_2detail, -1, 6000);

                        return;
                    }

                    EditorActivity.switchExportStorage(TrimActivity.this,
                            tipMessage, sdOrPhoneFlag);
                }

                outputDir = new File(FileManager.getOutputDir(3));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                if (MathUtil.isAlphanumeric(FileUtil.getFileNameWithoutExt(fileName))) {
                    outFilePath = outputDir + "/" + FileManager.getTrimFileName(context, ".mp4", fileName, 0);
                } else {
                    outFilePath = outputDir + "/" + FileManager.getOutputFileName(context, ".mp4", "");
                }
                Logger.logInfo("FileManager", "1069outFilePath = " + outFilePath);


                MobclickAgent.onEvent(context, "OUTPUT_" + "COMPRESS_" + width);

                if (trimStart == 0 && trimEnd == 0) {
                    trimEnd = 0;
                }

                // A selection covering the whole video is sent with end 0, the value trimEnd holds
                // before it is set.
                if (trimStart == 0 && trimEnd == videoDuration) {
                    trimEnd = 0;
                }

                if (outputDuration == 0) {
                    outputDuration = trimEnd - trimStart;
                }
                if (trimOffset < 0) {
                    trimOffset = 0;
                }

                // editType 0 together with editTypeNew 1 and the computed size marks the compress
                // export.
                launchShareActivity(0, 1,width, height,trimStart, trimEnd);

                dialog.dismiss();
            }
        };
        rg.setOnCheckedChangeListener(checkedListener);
        dialog.show();
    }

    /**
     * Empty; onCreate calls it once, between initViews and initHandler.
     */
    public void initHook() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the logic while returning to the activity
     */
    @Override
    public void onResume() {
        // After ShareActivity reports a finished export, playing is cleared and the flag is
        // consumed. The next resumePlayer can then start the player and restart the progress
        // timer.
        super.onResume();
        if (ShareActivity.exportFinished) {
            playing = false;
            ShareActivity.exportFinished = false;
        }
        MobclickAgent.onResume(this);
    }

    /**
     * When launchShareActivity or a surface teardown has released the player, the preview is
     * rebuilt. playFromStart makes the first rewind show the selected length. The surfaces are
     * bound only if they were never set up, because their existing callbacks start a new player
     * when a surface is created again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer == null) {
            playing = false;
            playFromStart = true;
            if (vlcSurfaceHolder == null) {
                initSurfaces();
            }
            String uri = playlist.get(selectedIndex);
            Logger.logInfo("cxs", "uri=" + uri);
            updateSurfaceVisibility(uri, false);
        }
    }

    /**
     * Create the media player
     */

    protected void startPlayer(boolean useDefPlayer, String path,
                               SurfaceHolder holder) {
        // The flag picks the default player or the other kind through the factory, and every
        // listener is this activity, whose callbacks forward to messageHandler. prepareAsync
        // returns at once and onPrepared comes later. The volume starts at 0, so the automatic
        // start after prepare is silent until startPlayback raises it.
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefPlayer);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();

        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
        mediaPlayer.setVolume(0, 0);

    }

    /**
     * Initialize the surface managers for supporting extended decoders and
     * default installed decoder
     */
    protected void initSurfaces() {
        // The VLC-side surface starts a player with useDefPlayer false and the default surface
        // with true. updateSurfaceVisibility hides one of the two, so the visible surface decides
        // which player runs. surfaceChanged rebinds the display on the current player.
        // surfaceDestroyed passes its own kind to releasePlayer.
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                startPlayer(false, playlist.get(selectedIndex),
                        vlcSurfaceHolder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                mediaPlayer.setDisplay(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.logVerbose("emmaplayer", "destroyMediaPlayer\n");
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                startPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                releasePlayer(true);
            }
        });

    }

    /**
     * Stubs for the implemented interfaces. The trim seek bar has its own listener set in
     * initTrimControls, and onTouch returns false, so touches on the surfaces are not consumed.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onClick(View v) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Each player callback only packs its arguments into a Message for messageHandler. That
     * Handler was created on the main thread in onCreate, so all UI changes happen in
     * handleMessage there, whatever thread the player calls from.
     */
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_BUFFERING_UPDATE;
        m.arg1 = percent;
        messageHandler.sendMessage(m);
    }

    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_COMPLETION;
        messageHandler.sendMessage(m);
    }

    /**
     * Returning true reports the error as handled; the handler then shows a toast and finishes the
     * activity.
     */
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_ERROR;
        m.arg1 = what;
        m.arg2 = extra;
        messageHandler.sendMessage(m);
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_INFO;
        m.arg1 = what;
        m.arg2 = extra;
        messageHandler.sendMessage(m);
        return true;
    }

    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_PREPARE;
        // arg2 carries the duration read at prepare time, and MSG_PREPARE uses it only if it is
        // positive.
        m.arg2 = mp.getDuration();
        messageHandler.sendMessage(m);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int current, int total) {
        Logger.logInfo(logTag, "onProgressUpdate time:" + current + " length:" + total);

    }

    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = MSG_VIDEOSIZECHANGED;
        m.arg1 = width;
        m.arg2 = height;
        messageHandler.sendMessage(m);
    }

    /**
     * The timer stop flag is set on any live player, but the player is released only when the
     * caller's kind matches its class. Destroying the hidden surface therefore does not free the
     * player of the shown one.
     */
    protected void releasePlayer(boolean useDefPlayer) {
        Logger.logInfo("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.setTimerStop(true);
            if (useDefPlayer == isDefPlayer(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * A VIEW intent plays its data URI as a one-item list at index 0. An empty URI returns with
     * playlist still null, and onCreate turns that into finish. Any other intent supplies the
     * selected index (default 0) and the playlist extra.
     */
    protected void readIntent() {
        Intent intent = getIntent();
        String playingURI = null;
        String action = intent.getAction();

        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            playingURI = intent.getDataString();
            if (TextUtils.isEmpty(playingURI)) {
                return;
            } else {
                selectedIndex = 0;
                playlist = new ArrayList<String>();
                playlist.add(playingURI);
            }
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    /**
     * Update the timer slider in the trim SeekBar
     */
    private class PlaybackProgressTask extends TimerTask {

        /**
         * Runs on the timer thread every 50 ms but acts only while the player is playing, so
         * pausing needs no change to the timer. It loops at the end of the range: with trimEnd
         * 8000 and a position of 7960, 7960 + 50 ≥ 8000, so it seeks to trimStart and pauses. All
         * UI work is left to the handler through MSG_PLAYPOSITION.
         */
        @Override
        public void run() {
            try {
                boolean atEnd = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    Logger.logInfo(logTag, "getCurrentPosition:" + time + " trim_start:" + trimStart + " trim_end:" + trimEnd);

                    // If for some reason we don't have get the duration during prepare, try to reget it again
                    if (videoDuration <= 0) {
                        videoDuration = mediaPlayer.getDuration();
                    }

                    // A negative position from the player is treated as the start of the range, or
                    // as 0 when trimStart is negative.
                    if (time < 0) {
                        if (trimStart >= 0) {
                            time = trimStart;
                        } else {
                            time = 0;
                        }
                    }
                    playPosition = time;

                    lastSeekTime = playPosition;

                    Logger.logInfo(logTag, "VideoPlayerTimerTask time:" + time);
                    // An unset end is filled here too, because MSG_PREPARE sets it only when
                    // prepare returned a positive duration.
                    if (trimEnd <= 0) {
                        trimEnd = videoDuration;
                        Logger.logInfo(logTag, "VideoPlayerTimerTask trim_end:" + trimEnd);
                    }

                    // Check if we've played past the selected endpoint
                    if (time + seekTolerance >= trimEnd) {
                        Logger.logInfo(logTag, "VideoPlayerTimerTask reach trim_end:" + trimEnd + " seekto trim_start:" + trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        // Send a message to the main message loop that we're at the end.
                        // This permits us to update the UI from within the task's thread.
                        atEnd = true;
                    }

                    // obj carries the end flag as a Boolean, which the handler casts back. arg1
                    // and arg2 carry the position and the length.
                    Message m = new Message();
                    m.obj = atEnd;
                    m.what = MSG_PLAYPOSITION;
                    m.arg1 = time;
                    m.arg2 = videoDuration;
                    messageHandler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts a timer to update the timer slider for video playback
     */
    private void startProgressTimer() {
        // Reuses one daemon timer and purges its cancelled tasks, then replaces the old task so
        // only one runs. The new task fires at once and then every 50 ms.
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }
        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new PlaybackProgressTask();
        progressTimer.schedule(progressTask, 0, 50);

    }

    /**
     * Distinct what codes for messageHandler; the code compares them only with each other.
     */
    private final static int MSG_BUFFERING_UPDATE = 0x4001;
    private final static int MSG_COMPLETION = 0x4002;
    private final static int MSG_ERROR = 0x4003;
    private final static int MSG_INFO = 0x4004;
    private final static int MSG_PREPARE = 0x4005;
    private final static int MSG_UPDATETIME = 0xa;
    private final static int MSG_PLAYPOSITION = 0x4006;
    private final static int MSG_VIDEOSIZECHANGED = 0x4007;

    /**
     * Handler() binds to the calling thread's looper, here the main thread from onCreate, so every
     * case may touch views.
     */
    protected void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Nothing in this class posts MSG_UPDATETIME; the handler itself is passed to
                    // trimSeekBar.setDuration in MSG_PREPARE.
                    case MSG_UPDATETIME: {
                        trimSeekBar.invalidate();
                        break;
                    }
                    case MSG_BUFFERING_UPDATE: {
                        if (playerReady) {
                        }
                        break;
                    }
                    // At the natural end of the video the UI shows the selected length, and the
                    // player rewinds to trimStart, ready to play the range again.
                    case MSG_COMPLETION: {
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimSeekBar.setProgress(0);
                        trimSeekBar.setTriming(true);
                        break;
                    }
                    case MSG_ERROR: {
                        EdToastUtil.showToast(getResources().getString(R.string.openvideo_error),
                                -1, 1);
                        finish();
                        break;
                    }
                    case MSG_INFO: {
                        break;
                    }
                    case MSG_PLAYPOSITION:
                        Object objAtEnd = msg.obj;
                        boolean atEnd = (Boolean) objAtEnd;
                        // On the first position message, the duration label and the trim range are
                        // drawn if MSG_PREPARE did not already draw them.
                        if (!durationShown) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                            durationShown = true;
                        }

                        // Progress is the played share of the range: trimStart 2000, trimEnd 12000
                        // and a position of 7000 give 5000 / 10000 = 0.5. The guard skips
                        // positions before trimStart and an empty range, which would divide by
                        // zero.
                        if ((playPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                            if (!userSeeking) {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(playPosition));
                            }
                            trimSeekBar.setProgress((playPosition - trimStart) / (float) (trimEnd - trimStart));
                        }
                        if (atEnd) {
                            trimSeekBar.setTriming(true);
                            trimSeekBar.setProgress(0);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        }
                        // MSG_PREPARE sets needsRewind, so the first tick after prepare pauses and
                        // rewinds. The preview starts silently, stops on the start of the range
                        // and waits for the play button.
                        if (needsRewind) {
                            needsRewind = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }
                            if (playFromStart) {
                                playFromStart = false;
                                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if ((playPosition - trimStart) >= 0 && (trimEnd - trimStart) > 0) {
                                    trimSeekBar.setProgress((playPosition - trimStart) / (float) (trimEnd - trimStart));
                                }
                            } else {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(0));
                                trimSeekBar.setProgress((float) 0);
                            }
                            trimSeekBar.setTriming(true);
                        }
                        break;
                    case MSG_PREPARE:
                        Object obj1 = msg.obj;
                        // A player counts as ready only when its class name exactly matches one of
                        // the known players.
                        if (isDefPlayer(obj1) || isVlcPlayer(obj1)) {
                            playerReady = true;
                        }

                        int duration = msg.arg2;

                        // The duration is taken once, from the first positive value. An unset
                        // trimEnd then becomes the full length, and the seek bar receives the
                        // range.
                        if (videoDuration <= 0 && duration > 0) {
                            trimSeekBar.setDuration(duration, messageHandler);
                            videoDuration = duration;
                            if (trimEnd == 0) {
                                trimEnd = videoDuration;
                            }

                            if (!durationShown) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                                durationShown = true;
                            }
                            timeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                        }
                        // A range that does not begin at 0 is sought to before the player starts.
                        if (trimStart > 0) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(trimStart);
                            }
                        }
                        resumePlayer();
                        needsRewind = true;
                        trimSeekBar.setTriming(false);
                        break;
                    // Sizes the surface that belongs to the player reporting the change, using
                    // displayMode.
                    case MSG_VIDEOSIZECHANGED: {
                        AbsMediaPlayer playerp = (AbsMediaPlayer) msg.obj;
                        SurfaceView surfaceView = (isDefPlayer(playerp)) ? defSurfaceView
                                : vlcSurfaceView;
                        int newDisplayMode = displayMode;
                        adjustVideoSize(playerp, surfaceView, newDisplayMode);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Shows the surface of the default player, or the surface of the VLC
     * player for formats the default player can't play or when it is forced
     */
    protected void updateSurfaceVisibility(String uri, boolean forceMediaPlayer) {
        // The extension is everything from the last dot, lowercased. "clip.MKV" gives ".mkv" and
        // shows the VLC-side surface; a URI with no dot keeps the default surface.
        boolean showDefSurface = true;
        int offset = uri.lastIndexOf('.');
        if (offset != -1) {
            String ext = uri.substring(offset).toLowerCase();
            if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
                    || ext.compareTo(".m3u8") == 0
                    || ext.compareTo(".mkv") == 0 || ext.compareTo(".rm") == 0
                    || ext.compareTo(".rmvb") == 0) {
                showDefSurface = false;
            }
        }
        if (forceMediaPlayer) {
            showDefSurface = false;
        }
        defSurfaceView.setVisibility(showDefSurface ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(showDefSurface ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares exact class names, so a subclass of DefMediaPlayer does not count. isVlcPlayer
     * accepts either of two VLC player classes.
     */
    private static boolean isDefPlayer(Object test) {
        return test.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    private static boolean isVlcPlayer(Object test) {
        return test.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0
                || test.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0;
    }

    /**
     * Starts the video playback
     */
    protected void resumePlayer() {
        // Does nothing until MSG_PREPARE has set playerReady, or while playing is already true.
        // The first start also starts the progress timer and shows the pause icon.
        if (!playing && playerReady && mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
            startProgressTimer();
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * displayMode picks the target shape: 0 uses the video's size, 3 to 5 use fixed ratios, 1 and
     * unknown modes use the full screen, and 2 uses the raw video size. For a ratio, the screen
     * box is shrunk on one side. On a 1080x1920 screen with a 1920x1080 video in mode 0, 0.5625 <
     * 1.78, so the height becomes 1080 × 1080 / 1920 = 607.
     */
    protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView surfaceView,
                                   int displayMode) {
        int currentW;
        int currentH;
        currentW = mp.getVideoWidth();
        currentH = mp.getVideoHeight();
        // A video size of zero on either side leaves the layout untouched.
        if (currentW > 0 && currentH > 0) {
            surfaceView.getHolder().setFixedSize(currentW, currentH);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenW = dm.widthPixels;
            int screenH = dm.heightPixels;
            int videoW, videoH;

            switch (displayMode) {
                case 0:
                    videoW = currentW;
                    videoH = currentH;
                    break;
                case 1:
                    videoW = -1;
                    videoH = -1;
                    break;
                case 2:
                    videoW = -1;
                    videoH = -1;
                    screenW = currentW;
                    screenH = currentH;
                    break;
                case 3:
                    videoW = 4;
                    videoH = 3;
                    break;
                case 4:
                    videoW = 16;
                    videoH = 9;
                    break;
                case 5:
                    videoW = 16;
                    videoH = 10;
                    break;
                default:
                    videoW = -1;
                    videoH = -1;
                    break;
            }
            if (videoW > 0 && videoH > 0) {
                double ar = (double) screenW / screenH;
                double vr = (double) videoW / videoH;
                if (ar > vr) {
                    screenW = (screenH * videoW) / videoH;
                } else {
                    screenH = (screenW * videoH) / videoW;
                }
            }
            android.view.ViewGroup.LayoutParams lp = surfaceView
                    .getLayoutParams();
            // If the view is shorter than the box, both sides scale to the view's height: a view
            // 500 pixels tall gives a width of 1080 × 500 / 607 = 889, so the layout becomes
            // 889x500.
            int surfaceH = surfaceView.getBottom() - surfaceView.getTop();
            if (surfaceH < screenH) {
                int active_width;
                int active_height;
                active_width = screenW * surfaceH / screenH;
                active_height = surfaceH;
                lp.width = active_width;
                lp.height = active_height;
            } else {
                lp.width = screenW;
                lp.height = screenH;
            }
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
        }
    }

    /**
     * Processes the activity's result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 only logs the returned music path and the start and end strings; nothing is
        // applied to the trim state.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String musicPath = bundle.getString("path");
                        String startTimeString = bundle.getString("starttime");
                        String endTimeString = bundle.getString("endtime");
                        Logger.logInfo("cxs", "musicPath=" + musicPath
                                + "---startTimeString=" + startTimeString
                                + "---endTimeString=" + endTimeString);
                    }

                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen pauses the player but keeps it; it is released by surfaceDestroyed,
        // launchShareActivity or onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    /**
     * Must run before initViews, which uses trimSeekBar. onSeek maps a fraction of the selected
     * range to a time, and onTrimChanged moves the ends of the range.
     */
    public void initTrimControls() {
        startTimeText = (TextView) this.findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) this.findViewById(R.id.tx_trim_2);
        timeText = (TextView) this.findViewById(R.id.tv_touch_tip);
        trimSeekBar = (TrimToolSeekBar) this.findViewById(R.id.tool_video_seekbar);
        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.OnTrimSeekListener() {
            @Override
            public void onSeek(TrimToolSeekBar seekBar, float seekBarPosition) {
                // trimStart 2000, trimEnd 12000 and a fraction of 0.25 give 10000 × 0.25 + 2000 =
                // 4500 ms.
                int timeMilli = (int) ((trimEnd - trimStart) * seekBarPosition) + trimStart;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(timeMilli);
                }
            }

            @Override
            public void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int thumb, MotionEvent event) {
                if (mediaPlayer != null) {
                    // Thumb 0 moves the start; any other value, -1 included, moves the end. A move
                    // below the threshold returns at once, so the touch-phase steps below run only
                    // after a real change.
                    if (thumb == 0) {
                        if (Math.abs(lastMinValue - minValue) < minChangeThreshold) {
                            return;
                        }
                        Logger.logInfo(null, "TrimActivity.initTrim.onSeekBar minValueLast:" + lastMinValue + " minValue:" + minValue);
                        lastMinValue = minValue;

                        // Fractions are of the whole video, so 0.1 on 60000 ms gives 6000 before
                        // the start is snapped to a frame; the end is not snapped. Each side
                        // clamps trimEnd so that trimStart never exceeds it.
                        trimStart = (int) (videoDuration * minValue);
                        trimStart = Tools.alignToFrame(inputPath, trimStart, Tools.AlignMode.mode_closer);
                        if (trimStart > trimEnd) {
                            trimEnd = trimStart;
                        }
                    } else {
                        if (Math.abs(lastMaxValue - maxValue) < minChangeThreshold) {
                            return;
                        }
                        Logger.logInfo(null, "TrimActivity.initTrim.onSeekBar maxValueLast:" + lastMaxValue + " maxValue:" + maxValue);
                        lastMaxValue = maxValue;
                        trimEnd = (int) (videoDuration * maxValue);
                        if (trimEnd < trimStart) {
                            trimEnd = trimStart;
                        }
                    }

                    switch (event.getAction()) {
                        // Grabbing a thumb pauses a playing preview and remembers the thumb for
                        // the release step. Touching elsewhere (thumb -1) clears seekBarTouched.
                        case MotionEvent.ACTION_DOWN:
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                            if (thumb != -1) {
                                if (mediaPlayer.isPlaying()) {
                                    trimSeekBar.setProgress((float) 0);
                                    mediaPlayer.pause();
                                    trimSeekBar.setTriming(true);
                                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                                }
                                touchedThumb = thumb;
                                seekBarTouched = true;
                            } else {
                                seekBarTouched = false;
                            }
                            break;
                        // On release the moved edge's label is updated and the player seeks to
                        // that edge, so the frame shown matches it.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (seekBarTouched) {
                                timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if (touchedThumb == 0) {
                                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                    mediaPlayer.seekTo(trimStart);
                                } else if (touchedThumb == 1) {
                                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                    mediaPlayer.seekTo(trimEnd);
                                }
                                syncPlayback();
                                Logger.logInfo("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                            }
                            break;
                        // While dragging, the player seeks to the moving edge as a live preview,
                        // and lastSeekTime follows trimStart.
                        case MotionEvent.ACTION_MOVE:
                            timeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));

                            if (thumb == 0) {
                                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                mediaPlayer.seekTo(trimStart);
                            } else if (thumb == 1) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                mediaPlayer.seekTo(trimEnd);
                            }

                            lastSeekTime = trimStart;
                            Logger.logInfo("TRIM SEEK", "trim_start " + trimStart + ",trim_end " + trimEnd);
                            break;
                    }
                }
            }
        });

        trimSeekBar.setProgress(0);
        Button btnDuration = (Button) findViewById(R.id.bt_duration_selection);
        btnDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });
    }

    /**
     * Opens a dialog for typing the range. It needs a player and a known duration, and it pauses
     * playback first. The OK view's tag carries the typed start and end in ms as an int array.
     */
    private void showDurationSelection() {
        if (mediaPlayer == null || videoDuration <= 0) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            trimSeekBar.setProgress((float) 0);
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
        }

        View.OnClickListener okHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean modified = false;
                int[] seekTimeInput = (int[]) v.getTag();
                // A changed start is snapped to a frame, as a dragged one is; the end is used as
                // typed. Only when something changed are the labels, the range and the seek bar
                // reset and the player sought to the new start.
                if (seekTimeInput[0] != trimStart) {
                    trimStart = seekTimeInput[0];
                    trimStart = Tools.alignToFrame(inputPath, trimStart, Tools.AlignMode.mode_closer);
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                    modified = true;
                }
                if (seekTimeInput[1] != trimEnd) {
                    trimEnd = seekTimeInput[1];
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                    modified = true;
                }

                if (modified) {
                    AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());

                    timeText.setText(SystemUtility
                            .getTimeMinSecFormt(trimEnd - trimStart));
                    trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                    trimSeekBar.setProgress((float) 0);
                    mediaPlayer.seekTo(trimStart);
                    syncPlayback();
                    touchedThumb = 0;
                }
            }
        };

        // Dialog type code for each editor type; an unknown type keeps 2, the trim code.
        int type = 2;
        if (editorType.equals("trim")) {
            type = 2;
        } else if (editorType.equals("mp3")) {
            type = 4;
        } else if (editorType.equals("compress")) {
            type = 3;
        } else if (editorType.equals("compress_send")) {
            type = 3;
        } else if (editorType.equals("video_reverse")) {
            type = 15;
        }
        DialogUtils.showDurationInputDialogShort(context, okHandler, null, videoDuration, lastSeekTime, trimStart, trimEnd, type);
    }

    /**
     * Builds a horizontal, cancelable progress dialog with the given message and returns it
     * without showing it.
     */
    public static ProgressDialog createProgressDialog(Activity act,
                                                      String message) {

        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_menu_upload);
        dialog.setIndeterminate(false);
        dialog.setProgress(100);
        dialog.setCancelable(true);

        return dialog;

    }

    /**
     * Handles the video trimming functionality
     */
  
    private void exportTrim() {
        // A range that starts at 0 and ends unset or at the full length is the whole video, so the
        // user gets an info toast instead of an export.
        if (trimStart == 0) {
            if (trimEnd == 0 || trimEnd == videoDuration) {
                EdToastUtil
                        .showToast(getResources().getString(R.string.export_info),
                                -1, 1);
                return;
            }
        }
        // A very short range can't be exported
        if (trimEnd - trimStart <= 100) {
            // With trimStart 5000 and trimEnd 5080 the span is 80 ms, not above 100, so only the
            // invalid-parameter toast is shown.
            EdToastUtil.showToast(context.getResources().getString(
                    R.string.invalid_param),
                    -1, 1);
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }

        confirmTrimExport();
    }

    /**
     * Pauses, fills an unset end, rejects spans of 100 ms or less, checks space as the video
     * exports do, and builds an .mp3 path before the final call on Tools.
     */
    private void exportMp3() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }

        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }

        if ((trimEnd - trimStart) <= 100) {
            EdToastUtil.showToast(context.getResources().getString(
                    R.string.invalid_param),
                    -1, 1);
            return;
        }

        int newExportStorage;
        // Space is sized at 40960 bytes per second: 30000 ms gives 1228800 bytes, which is 1200
        // KB.
        double needSizeByte = 40960.0f * ((trimEnd - trimStart) / 1000f);

        // byte to kb
        long needSizeByte_4 = (long) needSizeByte / 1024;
        // check sdcard space
        if (VideoEditorApplication.isSecondSdCard()) {
            newExportStorage = 2;
        } else {
            newExportStorage = 1;
        }
        long currentSize_4 = Tools.getFreeSpaceKb(newExportStorage);
        Tools.logSpaceInfo(currentSize_4, needSizeByte_4, 0, 0, 0);

        if (needSizeByte_4 > currentSize_4) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                String noFreeSpace_4 = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + needSizeByte_4
                        + " KB. "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur) + " "
                        + currentSize_4 + " KB. ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + noFreeSpace_4);
                EdToastUtil.showToast(noFreeSpace_4, -1, 6000);
                return;
            }

            int tipMessage = 0;
            long tempSize = 0;
            int sdOrPhoneFlag = 0;
            if (newExportStorage == 1) {
                tempSize = Tools.getFreeSpaceKb(2);
                tipMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                sdOrPhoneFlag = 1;
            } else {
                tempSize = Tools.getFreeSpaceKb(1);
                tipMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
            }
            if (needSizeByte_4 >= tempSize) {
                String noFreeSpace_2detail = "Have two sd card~"
                        + getResources().getString(
                        R.string.noenough_space_ex) + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need) + " "
                        + needSizeByte_4 + " KB, "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur) + " "
                        + tempSize + " KB ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                        "model:" + Build.MODEL + ":"
                                + noFreeSpace_2detail);
                EdToastUtil.showToast(noFreeSpace_2detail, -1, 6000);

                return;
            }

            EditorActivity.switchExportStorage(TrimActivity.this,
                    tipMessage, sdOrPhoneFlag);
        }

        musicOutputDir = new File(
                FileManager.getOutputDirPath(3));
        if (!musicOutputDir.exists()) {
            musicOutputDir.mkdirs();
        }
        if (MathUtil.isAlphanumeric(FileUtil
                .getFileNameWithoutExt(fileName))) {
            mp3OutFilePath = outputDir
                    + "/"
                    + FileManager.getTrimFileName(context,
                    ".mp3",
                    fileName,
                    1);
        } else {
            mp3OutFilePath = musicOutputDir + "/"
                    + FileManager.getOutputFileName(context, ".mp3", "");
        }
        Logger.logInfo("FileManager", "737music_outFilePath = "
                + mp3OutFilePath);

        MobclickAgent.onEvent(context, "OUTPUT_QUICK_ONE_VIDEO_TRANS_MP3");

        // duration is taken before trimEnd may be zeroed below, so it keeps the real selected
        // length, and it is never below 0.
        int duration = trimEnd - trimStart;
        if (duration < 0) {
            duration = 0;
        }

        // A selection covering the whole video is passed on with end 0.
        if (trimStart == 0 && trimEnd == videoDuration) {
            trimEnd = 0;
        }

        if (outputDuration == 0) {
            outputDuration = trimEnd - trimStart;
        }
        if (trimOffset < 0) {
            trimOffset = 0;
        }

        Tools.a(this,
                0,
                inputPathList,
                mp3OutFilePath,
                "",
                trimStart,
                trimEnd, 0, 0, duration,
                editorType);
    }

    /**
     * Rejects a short side of 240 or less, since buildCompressOptions has nothing below 240 to
     * offer. A 1920x1080 source has a short side of 1080 and gets the options 240 to 720. The same
     * size array goes to the dialog for the scaling.
     */
    private void exportCompress() {
        // check video size small
        int[] videoWH = Tools.getVideoRealWidthHeight(inputPath);
        // Either side being 0 means the first reader gave no size, so BitmapRotator's reading is
        // used instead.
        if(videoWH[0] == 0 || videoWH[1] == 0){
            videoWH = BitmapRotator.getVideoWidthHeight(inputPath);
        }
        int videoShortWH = videoWH[0] > videoWH[1] ? videoWH[1] : videoWH[0];
        if (videoShortWH <= 240) {
            EdToastUtil.showToast(R.string.video_size_too_small);
            return;
        }

        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        // A very short range can't be exported
        if (trimEnd - trimStart <= 100) {
            EdToastUtil.showToast(context.getResources().getString(
                    R.string.invalid_param),
                    -1, 1);
        } else {
            ArrayList<String> compressValueStrings = buildCompressOptions(videoShortWH);
            showCompressDialog(compressValueStrings, videoWH);
        }
    }

    private void exportReverse() {

        if (trimEnd == 0) {
            trimEnd = videoDuration;
        }
        // A very short range can't be exported
        if (trimEnd - trimStart <= 100) {
            EdToastUtil.showToast(context.getResources().getString(
                    R.string.invalid_param),
                    -1, 1);
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }

        final long REVERSE_DURATION_LIMITED = 60 * 3 * 1000;

        // Ranges over 60 × 3 × 1000 = 180000 ms need the pro version. Without it a purchase dialog
        // opens instead of an export, and its OK button opens the purchase page and clears
        // playing. Shorter ranges, or any range with the pro version, export at once.
        if ((trimEnd - trimStart) > REVERSE_DURATION_LIMITED && !VideoEditorApplication.isProVersion()) {
            MobclickAgent.onEvent(context, "REVERSE_DURATION_LIMITED_TIP");
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_REVERSE_DURATION_LIMITED_TIP");
            String sureStr = getString(R.string.setting_purchase);

            Dialog dialog = DialogUtils.showTipDialog(TrimActivity.this,
                    getString(R.string.reverse_gt120s_buypro_title),
                    getString(R.string.setting_pay) + "\n" + getString(R.string.buy_pro_tip_content_new), false, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "PRO_BUY_CLICK_TOOLS");

                            String utmSource = "utm_source%3Dreverse120tools";
                            VideoEditorApplication.openPurchasePage(context, utmSource);

                            playing = false;
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    },
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            return false;
                        }
                    },
                    true);
            ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(sureStr);
            final int color = getResources().getColor(R.color.bt_dialog_cancel_color);
            ((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(color);

        } else {
            exportReverseNow();
        }
    }

    /**
     * Uses the same estimate as trim way 0, 1.1 times the selected share of the file. It then
     * launches editType 6 with the width and height extras of the launching intent, which are 0
     * when absent.
     */
    private void exportReverseNow() {
        int newExportStorage;
        long selectDuration = trimEnd - trimStart; // millisecond

        long inputFileSize_4 = FileUtil.getFileSize(inputPath);
        double intervalTimeBei_1 = (((selectDuration) * 1.0f) / videoDuration);
        double tempValue_4 = 1.1 * inputFileSize_4 * intervalTimeBei_1;
        // byte to kb
        long needSizeByte_4 = (long) tempValue_4 / 1024;
        // check sdcard space
        if (VideoEditorApplication.isSecondSdCard()) {
            newExportStorage = 2;
        } else {
            newExportStorage = 1;
        }
        long currentSize_4 = Tools.getFreeSpaceKb(newExportStorage);
        Tools.logSpaceInfo(
                currentSize_4,
                needSizeByte_4,
                0,
                0,
                inputFileSize_4 / 1024
        );
        if (needSizeByte_4 > currentSize_4) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                String noFreeSpace_4 = getResources().getString(
                        R.string.share_no_enough_space)
                        + getResources().getString(
                        R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " "
                        + needSizeByte_4
                        + " KB. "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur) + " "
                        + currentSize_4 + " KB. ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                        "model:" + Build.MODEL + ":" + noFreeSpace_4);
                EdToastUtil.showToast(noFreeSpace_4, -1, 6000);
                return;
            }

            int tipMessage = 0;
            long tempSize = 0;
            int sdOrPhoneFlag = 0;
            if (newExportStorage == 1) {
                tempSize = Tools.getFreeSpaceKb(2);
                tipMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                sdOrPhoneFlag = 1;
            } else {
                tempSize = Tools.getFreeSpaceKb(1);
                tipMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
            }
            if (needSizeByte_4 >= tempSize) {
                String noFreeSpace_2detail = "Have two sd card~"
                        + getResources().getString(
                        R.string.noenough_space_ex) + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need) + " "
                        + needSizeByte_4 + " KB, "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur) + " "
                        + tempSize + " KB ";
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
                        "model:" + Build.MODEL + ":"
                                + noFreeSpace_2detail);
                EdToastUtil.showToast(noFreeSpace_2detail, -1, 6000);

                return;
            }

            EditorActivity.switchExportStorage(TrimActivity.this,
                    tipMessage, sdOrPhoneFlag);
        }

        outputDir = new File(
                FileManager.getOutputDir(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        if (MathUtil.isAlphanumeric(FileUtil
                .getFileNameWithoutExt(fileName))) {
            outFilePath = outputDir + "/"
                    + FileManager.getTrimFileName(context, ".mp4",
                    fileName, 0);
        } else {
            outFilePath = outputDir
                    + "/"
                    + FileManager.getOutputFileName(context,
                    ".mp4", "");
        }
        Logger.logInfo("FileManager", "1069outFilePath = "
                + outFilePath);

        if (trimStart == 0 && trimEnd == 0) {
            trimEnd = 0;
        }

        // A selection covering the whole video is sent with end 0, as the compress export does.
        if (trimStart == 0 && trimEnd == videoDuration) {
            trimEnd = 0;
        }

        if (outputDuration == 0) {
            outputDuration = trimEnd - trimStart;
        }
        if (trimOffset < 0) {
            trimOffset = 0;
        }

        launchShareActivity(6, 0, getIntent().getIntExtra("width", 0),getIntent().getIntExtra("height", 0),trimStart, trimEnd);
    }

    /**
     * Handles the back key function
     */
    @Override
    public void onBackPressed() {
        // Back goes through the application's exitActivity instead of the default finish.
        VideoEditorApplication.exitActivity(this);
    }

    /**
     * Handles the onDestroy functions
     */
    @Override
    protected void onDestroy() {
        // Frees the seek bar, the player, the task and the timer. The try block keeps a failed
        // step from skipping super.onDestroy, but the steps after the failed one are skipped.
        try {
            if (trimSeekBar != null) {
                trimSeekBar.release();
            }

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Empty; called after a thumb is released and after the duration dialog changes the range.
     */
    private void syncPlayback() {
    }

}
