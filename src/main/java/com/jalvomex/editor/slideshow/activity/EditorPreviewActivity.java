/*
 * Plays a full-screen preview of a slideshow project held in a MediaDatabase, which comes either
 * from the editor in intent extras or from a file shared to or opened with the app. onCreate loads
 * the project and fits the preview size to the screen. The first window-focus event builds the
 * VideoPlayer and EditorController, then sends message 8 so the controller prepares the timeline.
 * From then on, messageHandler receives the player's state messages and keeps the seek bar, time
 * labels, current clip and three bound sound services (music, voice-over, sound effects) on the
 * same render time. The services are bound when playback resumes, paused with the player and
 * unbound on stop or exit.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdsInitUtil;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.ThirdPartCompressHelper;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorPreviewActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Tag used for the log lines that exitPreview writes.
     */
    private final String logTag = "EditorPreviewActivity";
    /**
     * Set in onCreate. The listeners, analytics calls and toasts in this class use it as their
     * Context.
     */
    public static EditorPreviewActivity instance;

    /**
     * Display size in pixels, taken once in onCreate from the default display's metrics. Every
     * fit-to-screen calculation and the final clamp in computeGlSize divide or compare against
     * these two values.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Filled from the third slot of the array that getClipType returns, each time computeGlSize
     * runs.
     */
    private boolean hasMixedClips;
    /* 时间轴 */
    private Toolbar toolbar;
    private RelativeLayout seekBarLayout;
    private RelativeLayout editorLayout;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private Button playButton;
    private MSeekbarNew seekBar;
    private Handler handler;
    /* 音乐特效播放服务 */
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    private RelativeLayout glViewContainer;
    private VideoPlayer player = null;
    private EditorController previewController = null;
    private boolean wasPlayingOnPause = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * Timeline position in seconds, taken from the player's time updates or from a dragged seek
     * bar. It is compared with totalTime for the end-of-playback display, and with lastPlayTime to
     * decide whether a prepared video needs a seek.
     */
    private float playTime = 0;
    private float lastPlayTime = 0;
    private float totalTime = 0;
    /**
     * Render time in milliseconds, pushed to each bound sound service on every time update.
     */
    private int currentTimeMs;
    /**
     * A value of -1 means no clip has been recorded yet. The time-update, drag and seek-complete
     * handlers treat a negative value as "work it out from the render time or accept the first
     * index".
     */
    private int currentClipIndex = -1;
    /**
     * Set when a drag ends on a different video clip. The video-prepared handler consumes it: it
     * forces a seek and then clears the flag.
     */
    private boolean needSeekVideo = false;
    private boolean hasWindowFocus = false;
    /**
     * Pixel size of the player view. It starts from the editor's extras or the screen size, may be
     * replaced by computeGlSize, and is then fitted to the screen in onCreate or resetGlView.
     */
    private int glWidth = 0;
    private int glHeight = 0;
    /**
     * Timeline position in seconds where the editor left off. It becomes the player's first render
     * time and the target of the initial seek in onWindowFocusChanged.
     */
    private float renderTime = 0f;
    private RelativeLayout controlView;
    private int clipIndex = 0;
    /**
     * Set in initViews so that only the first onWindowFocusChanged builds the player. Later focus
     * changes leave the existing player alone.
     */
    private boolean needLayout = false;
    /**
     * True when the project was built from an incoming share or view intent instead of being
     * passed by the editor. It controls the up arrow and edit menu item, screen-based sizing, and
     * leaving the app on back.
     */
    private boolean isExternalIntent = false;
    private String loadType;
    float touchX = 0f;
    float touchY = 0f;
    int pointerCount = 0;
    float scaleFactor = 0f;
    /**
     * True while the preview is paused and its controls should stay visible. The delayed hide
     * runnables in setPlaying check that it is still false before hiding controlView, so a pause
     * within the delay keeps the controls on screen.
     */
    private boolean isPlayingUi = false;
    /**
     * Static playing flag, taken from the editor's "isPlaying" extra or forced true for incoming
     * intents. Message 8 reads it to decide whether to start the sound services and resume
     * playback once the timeline is prepared.
     */
    public static boolean isPlayingPreview = true;
    final Handler messageHandler = new Handler() {
        // Receives state messages from the VideoPlayer and EditorController, and drag messages
        // from the seek bar. All messages arrive on the main thread and are ignored until both the
        // player and the controller exist. Times in the bundles and in msg.obj are seconds as
        // floats; they are converted to whole milliseconds for the services and the player's seek
        // calls.
        @Override
        public void handleMessage(Message msg) {
            if (player == null || previewController == null) {
                return;
            }
            Bundle bundle;
            switch (msg.what) {
                case 0: // playback completed
                    // Setting isPlayingUi and then calling setPlaying with true for both playing
                    // and control view pauses the player and services and leaves the controls
                    // showing, ready for the next play press.
                    isPlayingUi = true;
                    setPlaying(true, true, false);
                    playTime = 0;
                    // Clearing the index before selecting clip 0 lets the next time update treat
                    // its index as the first one seen.
                    currentClipIndex = -1;
                    setCurrentClipIndex(0, true);

                    seekBar.setProgress(0.0f);

                    // Each bound service is rewound to 0 ms with the playing flag false, so the
                    // music, voice and effects line up with the rewound timeline.
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }

                    player.resetPlayback();
                    break;

                case 3: { // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                    bundle = msg.getData();
                    playTime = bundle.getFloat("cur_time");
                    totalTime = bundle.getFloat("total_time");
                    if (player != null) {
                        // The services get the renderer's own time rather than playTime from the
                        // bundle, so music, voice and effects follow the frame actually drawn.
                        // Only the music service is also given the controller to sync against.
                        currentTimeMs = (int) (player.getRenderTime() * 1000);
                        if (audioService != null) {
                            audioService.updateTime(currentTimeMs);
                            audioService.sync(previewController, currentTimeMs);
                        }
                        if (voiceService != null) {
                            voiceService.updateTime(currentTimeMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.updateTime(currentTimeMs);
                        }
                        // Within 50 ms of the end, the label shows the total duration so it ends
                        // on the full length. Example: totalTime 10.0 and playTime 9.96 give 40
                        // ms, so the label shows the time for 10000 ms.
                        if (((totalTime - playTime) * 1000) < 50) {
                            currentTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        } else {
                            currentTimeText.setText(SystemUtility
                                    .getTimeMinSecNoMilliFormt((int) (playTime * 1000)));
                        }
                        seekBar.setMax(totalTime);
                        seekBar.setProgress(playTime);

                        int index = Integer.valueOf(previewController
                                .getClipIndex(playTime));


                        // Runs only when playback crosses into another clip. The very first index
                        // seen (currentClipIndex -1) is applied with background false, which also
                        // re-seeks the services; later changes skip that re-seek.
                        if (currentClipIndex != index) {
                            Logger.logDebug("ClearVideoPath",
                                    "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + currentClipIndex
                                            + "index:"
                                            + index
                                            + "fx_play_cur_time:"
                                            + playTime);
                            if (currentClipIndex == (-1)) {
                                setCurrentClipIndex(index, false);
                            } else {
                                setCurrentClipIndex(index, true);
                            }
                            ArrayList<ClipInfo> listClip_info = null;
                            listClip_info = previewController.getTimeline()
                                    .getClipList();
                            // Both indexes are bounds-checked against the controller's clip list
                            // before either clip is read. Leaving a video clip for an image clip
                            // stops the decoder and clears its file path, so the image is not
                            // drawn under a stale video.
                            if (currentClipIndex >= 0
                                    && listClip_info != null
                                    && listClip_info.size() - 1 >= currentClipIndex
                                    && index >= 0 && listClip_info.size() - 1 >= index) {
                                ClipInfo clipCur = listClip_info
                                        .get(currentClipIndex);
                                ClipInfo clipNext = listClip_info.get(index);
                                if (clipCur.type == MediaType.Video
                                        && clipNext.type == MediaType.Image) {
                                    player.stopVideo();

                                    player.resetVideoFilePath();
                                } else if (clipCur.type == MediaType.Image
                                        && clipNext.type == MediaType.Video) {

                                }
                            }
                            // Stored after the comparison above, because that comparison needs
                            // both the old index and the new one.
                            currentClipIndex = index;
                        }
                        Logger.logDebug("handler", "index:" + index);
                    }
                    break;
                }

                case 5: // FX_STATE_PLAY_DRAG_PROGRESS
                    bundle = msg.getData();
                    // The dragged position arrives in msg.obj as a Float in seconds. The bundle's
                    // "state" is "move" while the finger is down and "up" on release.
                    player.setPlayState(-1);

                    playTime = (Float) msg.obj;
                    int durationMs = (int) (totalTime * 1000);
                    int currTimeMs = (int) (playTime * 1000);
                    Logger.logDebug("Seek", "mag: curTime==0");
                    // A drag very close to the start snaps to 0. Example: a 10 s project is 10000
                    // ms, and a drag to 150 ms gives 10000 / 150 = 66, which is 50 or more, so
                    // playTime becomes 0. A drag to 250 ms gives 40 and is kept. The zero check
                    // keeps the integer division from dividing by zero.
                    if (currTimeMs != 0) {
                        int mag = durationMs / currTimeMs;
                        Logger.logDebug("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            playTime = 0;
                        }
                    }else
                    {
                        Logger.logDebug("Seek", "mag: curTime==0");
                    }

                    currentTimeText.setText(SystemUtility
                            .getTimeMinSecNoMilliFormt((int) playTime * 1000));
                    float last_play_time = player.getRenderTime();
                    // The render time is moved first, because updateServices reads it back from
                    // the player to seek each sound service.
                    player.setRenderTime(playTime);
                    updateServices(-1);
                    Logger.logDebug("EDITORACTIVITY",
                            "last_play_time:" + last_play_time
                                    + ",fx_play_cur_time:" + playTime);
                    // Clip switching and video seeking are done only when the finger is released.
                    // "move" messages update just the time, the renderer and the services.
                    if (!bundle.getString("state").equals("move")) {
                        int index = Integer.valueOf(previewController
                                .getClipIndex(playTime));
                        ArrayList<ClipInfo> listClip_info = null;
                        listClip_info = previewController.getTimeline()
                                .getClipList();
                        if (listClip_info != null) {
                            // With no recorded index, the clip under the new render time is taken
                            // as the current one. Because setRenderTime was just called with
                            // playTime, this equals the target index, so the same-clip branch
                            // below applies.
                            if (currentClipIndex < 0) {
                                currentClipIndex = previewController
                                        .getClipIndex(player.getRenderTime());
                            }
                            int listSize = listClip_info.size();
                            if (currentClipIndex < listSize && index < listSize) {
                                ClipInfo clipCur = listClip_info
                                        .get(currentClipIndex);
                                ClipInfo clipNext = listClip_info.get(index);

                                // An int "state" of 2 marks the player as seeking. Any other value
                                // clears the seeking flag after 200 ms.
                                if (bundle.getInt("state") == 2) {
                                    if (player != null) {
                                        player.setSeeking(true);
                                    }
                                } else {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.setSeeking(false);
                                            }
                                        }
                                    }, 200);
                                }
                                Logger.logDebug("EDITORACTIVITY",
                                        "cur_clip_index:" + currentClipIndex
                                                + ",index:" + index
                                                + "clipCur.type="
                                                + clipCur.type.toString());
                                if (((currentClipIndex != index) && clipCur.type == MediaType.Video && clipNext.type == MediaType.Image)) {
                                    player.stopVideo();

                                } else if ((currentClipIndex == index && clipCur.type == MediaType.Video)) {
                                    float trimStartTime = clipCur.trimStartTime;
                                    float seekTime = playTime
                                            - clipCur.gVideoClipStartTime
                                            + trimStartTime;
                                    Logger.logDebug("Seek",
                                            "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                    + seekTime);
                                    player.seekVideo((int) (seekTime * 1000));
                                }

                                // On a clip change the shared pinned video path is cleared. A
                                // video target on release raises needSeekVideo and reloads the
                                // player's video path, so message 26 seeks once the new file is
                                // prepared. An image target switches the renderer to image
                                // drawing.
                                if (currentClipIndex != index) {
                                    Logger.logDebug("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                    + currentClipIndex
                                                    + " index" + index);
                                    MediaPin.resetVideoFilePath();

                                    if (clipNext.type == MediaType.Video) {
                                        if (bundle.getString("state").equals(
                                                "up")) {
                                            needSeekVideo = true;
                                            Logger.logDebug("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            player.resetVideoFilePath();
                                        }
                                    } else {
                                        player.switchToImage();
                                    }
                                    currentClipIndex = index;
                                    setCurrentClipIndex(index, true);
                                }
                                Logger.logDebug("handler", "index:" + index);

                            }
                        }

                    }
                    break;

                case 8: // FX_STATE_PLAY_RESET_MEDIABASE
                    // Nothing happens until onWindowFocusChanged has built the player and set
                    // readyToSeek. The controller is given the project and prepared with arguments
                    // true and 0, and the play state is set to 1.
                    if (readyToSeek) {
                        previewController.setMediaDatabase(mediaDatabase);
                        previewController.prepare(true, 0);

                        player.setPlayState(1);

                        // After 800 ms the services are bound if the preview should play, and a
                        // stopped player is resumed through setPlaying. The isSeek argument of
                        // true stops setPlaying from binding the services a second time.
                        // playResetDone is set whether or not playback starts, which lets
                        // exitPreview close on the next back press.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlayingPreview) {
                                    bindAllServices();
                                    if (player != null && !player.isPlaying()) {
                                        setPlaying(player.isPlaying(), true, true);
                                    }
                                }
                                playResetDone = true;
                            }
                        }, 800);

                    }
                    break;

                case 26: { // FX_STATE_PLAY_VIDEO_PREPARED
                    bundle = msg.getData();
                    boolean isReset = bundle.getBoolean("state");
                    // Work is done only if a seek is pending, the play time has moved since the
                    // last prepare, or the bundle's "state" boolean reports a reset. lastPlayTime
                    // is updated at once, so a repeated prepare at the same time with no pending
                    // seek is skipped.
                    if (needSeekVideo || lastPlayTime != playTime || isReset) {
                        lastPlayTime = playTime;
                        int tmp_cur_clip_index = previewController
                                .getClipIndex(player.getRenderTime());
                        ArrayList<ClipInfo> listClip_info = null;
                        listClip_info = previewController.getTimeline()
                                .getClipList();
                        Logger.logDebug("ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);
                        if (listClip_info != null) {
                            // The clip is looked up by the player's render time, not by
                            // currentClipIndex, so the video that was just prepared is matched
                            // with the timeline position it belongs to.
                            ClipInfo clipCur = listClip_info
                                    .get(tmp_cur_clip_index);
                            if (clipCur.type != MediaType.Image) {
                                float local_time = playTime
                                        - clipCur.gVideoClipStartTime
                                        + clipCur.trimStartTime;
                                Logger.logDebug("Seek",
                                        "prepared: fx_play_cur_time:"
                                                + playTime
                                                + " clipCur1.gVideoClipStartTime:"
                                                + clipCur.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:"
                                                + clipCur.trimStartTime);
                                Logger.logDebug("Seek", "prepared: local_time:"
                                        + local_time + " needSeekVideo:"
                                        + needSeekVideo);

                                // a trimmed clip or a pending seek needs an explicit seek
                                if (clipCur.trimStartTime > 0f || needSeekVideo) {
                                    // The seek is skipped for positions within 0.1 s of the source
                                    // start unless a seek is pending. Example: playTime 6.0, clip
                                    // start 4.0 and trim 1.5 give local_time 3.5, so
                                    // seekVideo(3510). The extra 10 ms is added to every such
                                    // seek.
                                    if (local_time > 0.1 || needSeekVideo) {
                                        messageHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.logDebug("Seek",
                                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (player != null) {
                                                    player.seekVideo((int) (local_time * 1000) + 10);

                                                }
                                            }
                                        }, 0);
                                    }
                                    needSeekVideo = false;
                                }

                                // Both runnables are posted with no delay, so they run after this
                                // message in posting order: the seek, when there is one, always
                                // comes before playVideo.
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player != null) {
                                            player.playVideo();

                                        }
                                    }
                                }, 0);
                            }
                        }
                    } else {
                        Logger.logDebug("Seek", "prepared: break; fx_play_cur_time:" + playTime);
                    }
                    break;
                }

                case 27: { // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    // Only logs where the seek landed on the timeline. Before indexing the clip
                    // list, currentClipIndex is recomputed from the render time when it is
                    // negative or past the end of the list.
                    if (currentClipIndex < 0) {
                        currentClipIndex = previewController
                                .getClipIndex(player.getRenderTime());
                    }
                    bundle = msg.getData();
                    int seek_complete = bundle
                            .getInt("cur_time_seek_complete");
                    ArrayList<ClipInfo> listClip_info = null;
                    listClip_info = previewController.getTimeline()
                            .getClipList();
                    if (listClip_info != null) {
                        if (currentClipIndex >= listClip_info.size()) {
                            currentClipIndex = previewController
                                    .getClipIndex(player.getRenderTime());
                        }
                        float trimStartTime = listClip_info.get(
                                currentClipIndex).trimStartTime;
                        Logger.logDebug(
                                "Seek",
                                "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                        + seek_complete + " trimStartTime="
                                        + trimStartTime
                                        + " new_time_float="
                                        + (previewController
                                        .getClipStartTime(currentClipIndex)
                                        + ((float) seek_complete
                                        / 1000f - trimStartTime)));
                    }

                    break;

                }

                default:
                    break;
            }
        }
    };

    /**
     * Becomes true once the delayed step of message 8 has run, or on a first back press that
     * arrives before that step.
     */
    private boolean playResetDone = false;

    /**
     * When the editor passes no project, the incoming intent is parsed instead. If that fails, the
     * method returns before any layout is set, and handleIncomingIntent or its follow-ups have
     * shown a message, opened another screen or exited. The ads are initialised at most once per
     * process through the static flag in AdsInitUtil.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's current data is cleared so that nothing from an earlier session is
        // carried into this preview.
        VideoEditorApplication.getInstance().currentData = null;
        instance = this;
        // The screen stays on while the preview activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();

        Intent intent = getIntent();

        renderTime = intent.getFloatExtra("editorRenderTime", 0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlayingPreview = intent.getBooleanExtra("isPlaying", false);
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        if (mediaDatabase == null) {
            if (!handleIncomingIntent()) {
                isExternalIntent = true;
                return;
            } else {
                isPlayingPreview = true;
                if (!AdsInitUtil.is_ads_init) {
                    AdsInitUtil.is_ads_init = true;
                    AdsInitUtil.initAllAds(instance,handler);
                }
                isExternalIntent = true;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The editor's GL size is used when it is passed. A missing extra, or a width or height of
        // 0, falls back to the full screen so that the scaling below never divides by zero.
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);

        if (glWidth == 0 || glHeight == 0) {
            glWidth = screenWidth;
            glHeight = screenHeight;
        }

        // An incoming-intent project starts at full screen; resetGlView later recomputes its size
        // from the clips. An editor project locks the orientation to its shape and is scaled to
        // fit the screen with its aspect ratio kept, using integer math. Example: a 1920x1080
        // project on a 1080x1920 screen gives 1080 * 1080 / 1920 = 607, which is not above 1920,
        // so the view becomes 1080x607.
        if (isExternalIntent) {
            glWidth = screenWidth;
            glHeight = screenHeight;
        } else if (glWidth > glHeight) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (glHeight * screenWidth / glWidth > screenHeight) {
                glWidth = (glWidth * screenHeight / glHeight);
                glHeight = screenHeight;
            } else {
                glHeight = (glHeight * screenWidth / glWidth);
                glWidth = screenWidth;
            }
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Portrait fit. If the height-scaled width would overflow the screen, the width is
            // pinned to the screen and the height is scaled; otherwise the height is pinned.
            // Example: 1080x1920 on a 1080x1920 screen gives 1080, which is not above 1080, so the
            // size stays 1080x1920.
            if (glWidth * screenHeight / glHeight > screenWidth) {
                glHeight = (glHeight * screenWidth / glWidth);
                glWidth = screenWidth;
            } else {
                glWidth = (glWidth * screenHeight / glHeight);
                glHeight = screenHeight;
            }
        }

        setContentView(R.layout.activity_editor_preview);

        initViews();

        seekBar.setList(mediaDatabase);
        // The clip chosen in the editor becomes the current clip, so the preview starts on it.
        mediaDatabase.setCurrentClip(clipIndex);

        currentClip = mediaDatabase.getCurrentClip();

    }

    /**
     * Finds the views and wires the tap, seek and play listeners. Setting needLayout here defers
     * building the player until the first window-focus event, when the container exists on screen.
     */
    public void initViews() {
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        needLayout = true;
        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        editorLayout.setOnClickListener(new View.OnClickListener() {
            // 隐藏/显示 FULL播放控制按钮
            @Override
            public void onClick(View view) {
                // A tap on the preview while it plays calls setPlaying(true, false, false), which
                // shows the controls and hides them again after the delay_control_view_time
                // resource unless the preview is paused first.
                if (player != null && player.isPlaying()) {
                    setPlaying(player.isPlaying(), false, false);
                }
            }
        });

        // 时间轴
        seekBarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
        seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        seekBar.setTouchable(true);
        seekBar.setProgress(0.0f);
        // Both callbacks send message 5 to messageHandler, with the seconds value boxed into
        // msg.obj. "move" is sent on each progress change and "up" on release. Only "up" makes the
        // handler change clips or seek video.
        seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
            @Override
            public void onProgressChanged(float progress) {
                Logger.logDebug("cxs", "OnSeekBarChange value=" + progress);
                Message msgSeek = new Message();
                msgSeek.what = 5;
                Bundle dataSeek = new Bundle();
                dataSeek.putString("state", "move");
                msgSeek.setData(dataSeek);
                msgSeek.obj = progress;
                messageHandler.sendMessage(msgSeek);
            }

            @Override
            public void onStartTrackingTouch(float progress) {

            }

            @Override
            public void onStopTrackingTouch(float progress) {
                Message msgSeek = new Message();
                msgSeek.what = 5;
                Bundle dataSeek = new Bundle();
                dataSeek.putString("state", "up");
                msgSeek.setData(dataSeek);
                msgSeek.obj = progress;
                messageHandler.sendMessage(msgSeek);
            }
        });

        /* 播放控制按钮 */
        playButton = (Button) findViewById(R.id.bt_video_play);
        // Toggles playback based on the player's current state, then sets the button enabled after
        // the delay_response_time resource.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (player != null) {
                    setPlaying(player.isPlaying(), true, false);

                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }

            }
        });

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        findViewById(R.id.appbar_layout).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        toolbar.setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editpreview_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opened from an incoming intent, the screen shows an edit item instead of an up arrow.
        // Opened from the editor, it shows the up arrow and hides the edit item.
        if (isExternalIntent) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            Intent intent1 = new Intent(instance, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", "editor_preview");
            bundle.putSerializable("serializableImgData", mediaDatabase);
            intent1.putExtras(bundle);
            ArrayList<String> list1 = new ArrayList<>();
            if (mediaDatabase.getClipArray().size() > 0) {
                list1.add(mediaDatabase.getClipArray().get(0).path);
            }
            intent1.putExtra("selected", 0);
            intent1.putExtra("playlist", list1);
            intent1.putExtra("is_from_editor_choose", false);
            startActivity(intent1);
            if (player != null) {
                glViewContainer.removeView(player.getView());
                player.release();
                player = null;
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a temporary project from a share or view intent and returns true only when it has at
     * least one clip. Every false return has already shown a toast or dialog, or has moved
     * elsewhere (compression app, web page, exit); the final toast covers the cases that fall
     * through. The load type is always set to "image/video" for these intents.
     */
    protected boolean handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        loadType = "image/video";

        if (action == null) {
            return false;
        }

        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)) {

            if (action.equals(Intent.ACTION_SEND)) {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            // With a single share that has neither EXTRA_STREAM nor EXTRA_TEXT, the intent's data
            // URI is used. A share carrying only EXTRA_TEXT skips all of this and reaches the
            // "unavailable" toast at the end.
            if (extras == null
                    || !extras.containsKey(Intent.EXTRA_STREAM)) {
                if (extras == null
                        || !extras.containsKey(Intent.EXTRA_TEXT)) {
                    if (intent.getData() != null
                            && intent.getData().getPath() != null) {
                        String path = FileUtil.getPathFromUri(instance, intent
                                .getData());
                        if (path == null) {
                            return false;
                        }
                        // An unsupported format ends the import. If the compression helper is
                        // installed, its launch intent is started and this activity finishes;
                        // otherwise a web page is opened. Either way the method returns false.
                        if (Tools.isUnsupportedFormat(path)) {
                            EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                            if (ThirdPartCompressHelper.isCompressAppInstalled(instance)) {
                                MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                Intent intentCompress = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                                if (intentCompress != null) {
                                    startActivity(intentCompress);
                                }
                                finish();
                            } else {
                                MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                VideoEditorApplication.openUrl(instance, "https://link.example/compress");
                            }
                            return false;
                        }
                        // A new project is created in the temp output directory, which is created
                        // first if it is missing.
                        String tempprojectPath = FileManager
                                .getOutputDir(3) ;
                        String projectName = FileManager.getTempDir();
                        File dirPath = new File(tempprojectPath);
                        if (!dirPath.exists()) {
                            dirPath.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(tempprojectPath, projectName);
                        // A blocked file leaves the app through exitApp, which also returns false.
                        if (FileUtil.isFileBlocked(instance, path, false)) {
                            return exitApp();
                        }
                        // Status codes from addClip for a single file: 0 accepts it; 1, 2, 3, 4
                        // and 5 show a toast and reject it; 6 opens the pro dialog. Any other code
                        // falls out of the switch to the "unavailable" toast.
                        switch (mediaDatabase.addClip(path, loadType, true)) {
                            case 1:

                                EdToastUtil.showToast(R.string.too_big_video);
                                return false;
                            case 2:
                                EdToastUtil.showToast(R.string.unregnizeformat);
                                return false;
                            case 3:
                                EdToastUtil.showToast(R.string.unregnizeformat);
                                return false;
                            case 0:
                                return true;
                            case 5:
                                if ("image".equals(loadType)) {
                                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                                }
                                return false;
                            case 4:
                                EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                                return false;
                            case 6:
                                showProDialog();
                                return false;
                        }
                    }
                }
            } else {
                try {
                    // ACTION_SEND_MULTIPLE reads a list of stream URIs and ACTION_SEND reads one.
                    // A null or empty list ends the import.
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND_MULTIPLE");
                        imageUris = extras
                                .getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_SEND");
                        Uri imageUri = extras
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            imageUris.add(imageUri);
                        }
                    }
                    if (imageUris == null || imageUris.size() == 0) {
                        return false;
                    }

                    String tempprojectPath = FileManager
                            .getOutputDir(3) ;
                    String projectName = FileManager.getTempDir();
                    File dirPath = new File(tempprojectPath);
                    if (!dirPath.exists()) {
                        dirPath.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(tempprojectPath, projectName);

                    for (Uri imageUri : imageUris) {
                        String path = FileUtil.getPathFromUri(instance,
                                imageUri);
                        Logger.logDebug("VIDEO EDITOR", "sendPath-->" + path);
                        if (path == null) {
                            Logger.logError("VIDEO EDITOR", "intent.getDataString is null!222");

                            if (imageUri.toString().contains("file://")) {
                                path = imageUri.getPath();
                            }
                            if (path == null) {
                                continue;
                            }
                        }
                        // One unsupported file aborts the whole batch, including clips already
                        // added. The analytics event names change when more than one URI was
                        // shared.
                        if (Tools.isUnsupportedFormat(path)) {
                            EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                            if (ThirdPartCompressHelper.isCompressAppInstalled(instance)) {
                                if (imageUris.size() > 1) {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");

                                } else {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                Intent intentCompress = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                                if (intentCompress != null) {
                                    startActivity(intentCompress);
                                }
                                finish();
                            } else {
                                if (imageUris.size() > 1) {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");

                                } else {
                                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.openUrl(instance, "https://link.example/compress");
                            }
                            return false;
                        }
                        if (FileUtil.isFileBlocked(instance, path, false)) {
                            return exitApp();
                        }
                        // In a batch, codes 1 to 5 only show a toast and move on to the next file,
                        // while 6 shows the pro dialog and stops. The import succeeds when at
                        // least one clip was accepted.
                        switch (mediaDatabase.addClip(path, loadType, true)) {
                            case 0:
                                break;
                            case 1:
                                EdToastUtil.showToast(R.string.too_big_video);
                                break;
                            case 2:

                                EdToastUtil.showToast(R.string.unregnizeformat);
                                break;
                            case 3:

                                EdToastUtil.showToast(R.string.unregnizeformat);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 4:
                                EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 6:
                                showProDialog();
                                return false;
                        }
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {

                        return false;
                    }
                } catch (Exception e) {
                    Logger.logError("VIDEO EDITOR", e.toString());
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }

            MobclickAgent.onEvent(instance, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");

            String path = FileUtil.getPathFromUri(instance, uri);
            if (path == null) {
                Logger.logError("VIDEO EDITOR", "intent.getDataString is null!222");
            }
            if (path == null) {
                if (uri.toString().contains("file://")) {
                    path = uri.getPath();
                }
                if (path == null) {
                    return false;
                }
            }
            if (Tools.isUnsupportedFormat(path)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                if (ThirdPartCompressHelper.isCompressAppInstalled(instance)) {
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent intentCompress = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                    if (intentCompress != null) {
                        startActivity(intentCompress);
                    }
                    finish();
                } else {
                    MobclickAgent.onEvent(instance, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.openUrl(instance, "https://link.example/compress");
                }

                return false;
            }
            String tempprojectPath = FileManager
                    .getOutputDir(3) ;
            String projectName = FileManager.getTempDir();
            File dirPath = new File(tempprojectPath);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            mediaDatabase = new MediaDatabase(tempprojectPath, projectName);
            if (FileUtil.isFileBlocked(instance, path, false)) {
                return exitApp();
            }
            switch (mediaDatabase.addClip(path, loadType, true)) {
                case 1:

                    EdToastUtil.showToast(R.string.too_big_video);
                    return false;
                case 2:

                    EdToastUtil.showToast(R.string.unregnizeformat);
                    return false;
                case 3:

                    EdToastUtil.showToast(R.string.unregnizeformat);
                    return false;
                case 0:
                    return true;
                case 5:
                    if ("image".equals(loadType)) {
                        EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                    }
                    return false;
                case 4:
                    EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                    return false;
                case 6:
                    showProDialog();
                    return false;
            }
        }
        EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;

    }

    /**
     * The first argument is the player's state before the press. true pauses it: with
     * is_control_view true the player is paused and the controls are shown; with false the
     * controls are only shown and then faded out after a delay. false resumes the player and
     * video, sets play state -1, binds the services unless isSeek is true, and schedules the
     * controls to fade out.
     */
    public void setPlaying(boolean is_playing, boolean is_control_view, boolean isSeek) {
        Logger.logDebug("VIDEOSHOW", "$$$ click play/pause button");
        if (player == null || previewController == null) {
            return;
        }

        if (is_playing == true) {
            if (is_control_view) {

                isPlayingUi = true;

                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                controlView.setVisibility(View.VISIBLE);
                startPlayback();
            } else {

                // 隐藏、显示控制条
                isPlayingUi = false;

                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                controlView.setVisibility(View.VISIBLE);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlayingUi) {
                            Animation hyperspaceJumpAnimation = AnimationUtils
                                    .loadAnimation(instance, R.anim.anim_alpha_out);
                            controlView.setAnimation(hyperspaceJumpAnimation);
                            controlView.setVisibility(View.GONE);
                        }

                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));

            }

        } else {
            isPlayingUi = false;

            playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);

            player.play();
            player.playVideo();
            player.setPlayState(-1);

            // Callers that have just bound the services (message 8) pass isSeek true, so the
            // services are not asked to play twice.
            if (!isSeek)
                bindAllServices();

            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPlayingUi) {
                        controlView.setVisibility(View.GONE);
                        Animation hyperspaceJumpAnimation = AnimationUtils
                                .loadAnimation(instance, R.anim.anim_alpha_out);
                        controlView.setAnimation(hyperspaceJumpAnimation);
                    }
                }
            }, getResources().getInteger(R.integer.delay_control_view_time));
        }

    }

    /**
     * Pauses the renderer, the video and every bound service, and keeps the play button visible
     * for the next press.
     */
    private void startPlayback() {
        player.pause();
        player.pauseVideo();
        pauseAllServices();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Pauses first, so that sound from the services stops before the screen closes.
        if (player != null && player.isPlaying()) {
            setPlaying(player.isPlaying(), true, false);
        }
        if (!isFinishing()) {
            // Opened from an incoming intent, the app's exitActivity handling also runs;
            // exitPreview then applies its reset rule either way.
            if (isExternalIntent) {
                VideoEditorApplication.exitActivity(this);
            }
            exitPreview();
        }
    }

    /**
     * The first call only marks the reset as done; later calls release the player and close the preview.
     */
    private void exitPreview() {
        Logger.logInfo(logTag, "isLoadPlayReset:" + playResetDone);
        if (!playResetDone) {
            playResetDone = true;
            return;
        }

        // The video is stopped before the player is released, and the player is dropped before the
        // container is cleared.
        if (player != null) {
            player.stopVideo();
            player.release();
            player = null;
        }
        if (glViewContainer != null) {
            glViewContainer.removeAllViews();
        }
        unbindAllServices();
        Intent intent = new Intent();
        // The possibly modified project goes back to the caller with result code 15.
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(15, intent);
        finish();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /* 音乐特效服务 */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        // Binding is asynchronous, so playback of the music list starts here once the service is
        // connected. The service gets the project's music volume on both channels and the player's
        // current time, so it starts in step with the picture.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioClipService.AudioBinder binder = (AudioClipService.AudioBinder) service;
            audioService = binder.getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                if (player != null) {
                    audioService.updateTime((int) (player.getRenderTime() * 1000));
                }
                audioService.play();
                audioService.setPlayer(player);
            }
        }
    };

    /**
     * An already-bound service is just told to play again. Otherwise binding starts, and the
     * connection callback does the setup and starts playback. The voice and effect binders below
     * follow the same pattern.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(player);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(player);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 绑定特效服务
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(player);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 解除绑定音乐特效服务
     */
    private synchronized void unbindAudioService() {
        // The field is cleared before unbinding. Exceptions from stop or unbind are caught and
        // printed, so one service failing does not stop the others from being unbound.
        if (audioService != null) {
            try {
                audioService.stop();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解除绑定配音服务
     */
    private synchronized void unbindVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stop();
                voiceService = null;

                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解除绑定特效服务
     */
    private synchronized void unbindFxService() {
        // Unlike the other two, the field is cleared only after unbindService succeeds. If the
        // unbind throws, the reference stays set.
        try {
            if (fxSoundService != null) {
                fxSoundService.stop();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when playback resumes. Services that are already bound resume at once; the others
     * start from their connection callbacks.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Only bound services are paused. A binding that is still pending starts playing when it
     * connects.
     */
    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
        if (fxSoundService != null) {
            fxSoundService.pause();
        }
    }

    /**
     * 配音
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
            voiceService = binder.getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                if (player != null) {
                    voiceService.updateTime((int) (player.getRenderTime() * 1000));
                }
                voiceService.play();
                voiceService.setPlayer(player);
            }
        }
    };

    /**
     * 特效
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FxSoundService.FxSoundBinder binder = (FxSoundService.FxSoundBinder) service;
            fxSoundService = binder.getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (player != null) {
                    fxSoundService.updateTime((int) (player.getRenderTime() * 1000));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(player);
            }
        }
    };

    /**
     * Seeks each bound service to the player's render time in milliseconds and passes whether the
     * player is playing. A state of 0 then binds or resumes all services, 1 pauses them, and
     * anything else does only the seek; the callers in this class pass -1.
     */
    private synchronized void updateServices(int state) {
        if (audioService != null) {
            audioService.seekTo((int) (player.getRenderTime() * 1000),
                    player.isPlaying());
        }
        if (voiceService != null) {
            voiceService.seekTo((int) (player.getRenderTime() * 1000),
                    player.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int) (player.getRenderTime() * 1000),
                    player.isPlaying());
        }
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
            default:
                break;
        }

    }

    /**
     * Records whether playback was running so that onResume can restart it, and turns off
     * rendering while the screen is hidden. When finishing, the player is released here as well as
     * in onDestroy; the null check there keeps it from being released twice.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Logger.logDebug("VIDEOEDIT", "EditorPreviewActivity onPause");
        hasWindowFocus = false;

        MobclickAgent.onPause(this);

        if (player != null && player.isPlaying()) {
            wasPlayingOnPause = true;

            player.pause();

            player.pauseVideo();
            pauseAllServices();
        } else {
            wasPlayingOnPause = false;
        }

        if (player != null) {
            player.setRendering(false);

            if (isFinishing()) {
                player.release();
                player = null;

            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Playback is restarted 800 ms after resume, and only if it was running at pause. Rendering is
     * turned back on at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.logDebug("EditorPreviewActivity", "onResume=====");

        MobclickAgent.onResume(this);

        if (wasPlayingOnPause) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.play();
                        player.playVideo();
                    }
                    bindAllServices();
                }
            }, 800);
        }
        if (player != null) {
            player.setRendering(true);
        }
    }

    /**
     * Services are unbound every time the screen stops. A later bindAllServices, from onResume or
     * from a play press, binds them again through their connections.
     */
    @Override
    public void onStop() {
        super.onStop();
        SystemMemoryInfo.logMemory("EditorActivity onStop before:");
        Logger.logDebug("VIDEOEDIT", "EditorActivity onStop");
        unbindAllServices();
        Logger.logDebug("ClearVideoPath", "EditorActivity.onStop");
        SystemMemoryInfo.logMemory("EditorActivity onStop after:");
    }

    /**
     * Rebuilds the player and controller from scratch. Because previewController is set to null
     * just before the check below, a new controller is always created, message 8 is always queued,
     * and the total-time label is always refreshed.
     */
    private void resetGlView() {
        // Incoming-intent projects get their size from computeGlSize and are then fitted to the
        // screen with the same landscape and portrait rules as onCreate.
        if (isExternalIntent) {
            int[] tempWh = computeGlSize();
            int videoMode = tempWh[0];
            glWidth = tempWh[1];
            glHeight = tempWh[2];
            if (glWidth > glHeight) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (glHeight * screenWidth / glWidth > screenHeight) {
                    glWidth = (glWidth * screenHeight / glHeight);
                    glHeight = screenHeight;
                } else {
                    glHeight = (glHeight * screenWidth / glWidth);
                    glWidth = screenWidth;
                }
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (glWidth * screenHeight / glHeight > screenWidth) {
                    glHeight = (glHeight * screenWidth / glWidth);
                    glWidth = screenWidth;
                } else {
                    glWidth = (glWidth * screenHeight / glHeight);
                    glHeight = screenHeight;
                }

            }
        }

        if (player != null) {
            if (glViewContainer != null) {
                glViewContainer.removeView(player.getView());
            }
            player.release();
            player = null;
        }
        // The theme state is reset before the new view size is given to it, so the new player
        // draws at glWidth by glHeight.
        ThemeManager.reset();
        previewController = null;
        player = new VideoPlayer(this, messageHandler);
        RelativeLayout.LayoutParams videoViewparams = new RelativeLayout.LayoutParams(
                glWidth, glHeight);

        player.getView().setLayoutParams(videoViewparams);
        ThemeManager.setViewSize(glWidth, glHeight);


        player.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(player.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        if (previewController == null) {
            // The new player starts at the editor's render time and clip, and receives the clip
            // count. messageHandler receives all of its state messages.
            player.setRenderTime(renderTime);
            player.setClipRange(clipIndex, mediaDatabase.getClipArray().size());
            previewController = new EditorController(this, player, messageHandler);
            Logger.logDebug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // Message 8 is only queued here. onWindowFocusChanged sets readyToSeek right after
            // this method returns, before the queue gets to the message, so the prepare step goes
            // ahead.
            Message message = new Message();
            message.what = 8;
            messageHandler.sendMessage(message);
            // Posted after message 8 in the same queue, so the total duration is read after the
            // controller has been given the project and prepared.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (previewController.getTimeline() != null) {
                        totalTime = previewController.getTimeline().getTotalDuration();
                        totalTimeText.setText(""
                                + SystemUtility.getTimeMinSecNoMilliFormt((int) (totalTime * 1000)));
                        Logger.logDebug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalTime);
                    }
                }
            });
        }
    }

    /**
     * Both are set to glWidth on the first window-focus event. computeGlSize uses them as the
     * pinned width in mode 0 and the pinned height in mode 2.
     */
    int fixedHeight = 0;
    int fixedWidth = 0;

    /**
     * Returns {clip-type mode, width, height}. With no project or no clip list it returns mode 0
     * and the current size. The mode comes from getClipType, whose array holds the mode, the clip
     * sizes and the mixed-clips flag. Besides returning the size, the method may store the chosen
     * mode in the project and change the audio and debug-draw flags in FxConfig.
     */
    private int[] computeGlSize() {
        if (mediaDatabase == null) {
            return new int[]{0, glWidth, glHeight};
        }
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        if (list == null) {
            return new int[]{0, glWidth, glHeight};
        }
        int videoMode = 0;
        Object[] ratioArray = mediaDatabase.getClipType();
        videoMode = (int) ratioArray[0];
        ArrayList<MediaClipBean> list_size = (ArrayList<MediaClipBean>) ratioArray[1];
        hasMixedClips = (boolean) ratioArray[2];
        int value = mediaDatabase.videoMode;

        // no mode set yet (or an fx theme): derive it from the clip types
        if (value == -1 || (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
            // Maps the clip-type mode to a video mode: 0 and 1 become 0, 2 stays 2, 3 becomes 1,
            // and any other value keeps the project's mode.
            switch (videoMode) {
                case 0: {
                    value = 0;
                    break;
                }
                case 1: {
                    value = 0;
                    break;
                }
                case 2: {
                    value = 2;
                    break;
                }
                case 3: {
                    value = 1;
                    break;
                }

                default:
                    break;
            }
        }

        // The chosen mode is written back only for projects without an fx theme or with a theme id
        // of 0 or less.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = value;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        int clipListSize = list.size();

        switch (value) {

            case 0: {

                // Clip-type 2 in mode 0 uses a 16:9 box at screen width. Example: a width of 1080
                // gives 1080 * 9 / 16 = 607.
                if (videoMode == 2) {
                    glWidth = screenWidth;
                    glHeight = screenWidth * 9 / 16;

                } else {
                    FxConfig.enableAudio = true;
                    glWidth = fixedWidth;
                    int listsize = list_size.size();
                    float ratio = 0.0f;
                    int position = 0;
                    // With no clip sizes, the loop is skipped and the height is left as it was.
                    if (listsize == 0) {
                        break;
                    }
                    // pick the widest landscape clip
                    for (int i = 0; i < listsize; i++) {
                        MediaClipBean item = list_size.get(i);
                        if (item.width == 0) {
                            continue;
                        }
                        // Only landscape clips (orientationType 0) with a nonzero width are
                        // compared. If none qualify, position stays 0 and the first clip sets the
                        // height. Example: fixedWidth 1080 with clips of 1920x1080 (ratio 1.78)
                        // and 1280x960 (ratio 1.33) picks the first, so the height is 1080 * 1080
                        // / 1920 = 607.
                        if (item.orientationType == 0) {
                            float ratioItem = item.width * 1.0f / item.height;
                            if (ratioItem > ratio) {
                                ratio = ratioItem;

                                position = i;
                            }
                        }
                    }
                    MediaClipBean itemDef = list_size.get(position);
                    clipIndexHint = -1;
                    glHeight = itemDef.width == 0 ? glHeight : itemDef.height * glWidth / itemDef.width;
                }

                break;
            }
            case 1: {
                // Mode 1 is a square with the screen width as its side. Audio is turned off here
                // and debug drawing is turned on.
                int max = screenWidth;
                FxConfig.enableAudio = false;
                FxConfig.debugDraw = true;
                glHeight = max;
                glWidth = glHeight;
                break;
            }
            case 2: {
                FxConfig.enableAudio = true;
                glHeight = fixedHeight;
                int listsize = list_size.size();
                float ratio = 0.0f;
                int position = 0;
                if (listsize == 0) {
                    break;
                }
                // pick the widest clip
                for (int i = 0; i < listsize; i++) {
                    MediaClipBean item = list_size.get(i);
                    if (item.height == 0) {
                        continue;
                    }
                    float ratioItem = item.width * 1.0f / item.height;
                    if (ratioItem > ratio) {
                        ratio = ratioItem;
                        position = i;
                    }
                }
                MediaClipBean itemDef = list_size.get(position);
                clipIndexHint = -1;
                glWidth = itemDef.width == 0 ? glWidth : itemDef.width * glHeight / itemDef.height;
                break;
            }

            default:
                break;
        }

        // Whatever the mode, the result is clamped to the screen size.
        if (glWidth > screenWidth) {
            glWidth = screenWidth;
        }
        if (glHeight > screenHeight) {
            glHeight = screenHeight;
        }


        // Fx themes above id 1 use the full screen width with a height of three quarters of the
        // width for ratios up to 14/9, and nine sixteenths for wider ones. Example: 1080x607 has a
        // ratio of 1.78, which is above 1.56, so the height is 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float theRatio = glWidth / (float) glHeight;
            glWidth = screenWidth;
            if (theRatio <= 10.0 / 9.0 || theRatio <= 14.0 / 9.0) {
                glHeight = (int) (glWidth * 3.0 / 4.0);
                FxConfig.debugDraw = true;
            } else {
                glHeight = (int) (glWidth * 9.0 / 16.0);
                FxConfig.debugDraw = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float theRatio = glWidth / (float) glHeight;
            glWidth = screenWidth;
            if (mediaDatabase.titleEntity.foldSize == 1 && glWidth != glHeight) {
                FxConfig.debugDraw = true;
                glHeight = glWidth;
            } else {
                if (theRatio <= 10.0 / 9.0) {
                    FxConfig.debugDraw = true;
                    glHeight = glWidth;
                } else if (theRatio <= 14.0 / 9.0) {
                    FxConfig.debugDraw = true;
                    File file = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                    if (!file.isDirectory()) {
                        glHeight = glWidth;
                    } else {
                        glHeight = (int) (glWidth * 3.0 / 4.0);
                    }
                } else {
                    glHeight = (int) (glWidth * 9.0 / 16.0);
                    FxConfig.debugDraw = true;
                    File file = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                    if (!file.isDirectory()) {
                        glHeight = glWidth;
                    }
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{videoMode, glWidth, glHeight};
    }

    /**
     * Only the first focus event acts. It pins fixedWidth and fixedHeight to glWidth, builds the
     * player, and allows message 8 to prepare the timeline.
     */
    @Override
    public void onWindowFocusChanged(boolean b) {
        Logger.logDebug("EditorPreviewActivity", "onWindowFocusChanged==============" + b);
        hasWindowFocus = true;

        if (needLayout) {
            needLayout = false;
            fixedHeight = glWidth;
            fixedWidth = glWidth;

            resetGlView();
            readyToSeek = true;

            // After 800 ms, a starting clip that is a video is sought to its trim start plus the
            // offset of renderTime inside the clip, in milliseconds. Example: renderTime 6.0 in a
            // clip placed at 4.0 s adds 2000 to the trim start. The time label is set to
            // renderTime in either case.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (player != null) {
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float start = previewController.getClipStartTime(clipIndex);
                            player.seekVideo(clip.getTrimStartTime() + (int) ((renderTime - start) * 1000));
                        }
                    }
                    currentTimeText.setText(SystemUtility
                            .getTimeMinSecNoMilliFormt((int) (renderTime * 1000)));
                }
            }, 800);

        }

    }

    private final int stateNone = -1;
    private final int stateZero = 0;
    private final int stateOne = 1;

    boolean seekFlag = false;
    int seekState = stateZero;
    /**
     * computeGlSize sets this to -1 whenever it chooses a size from the clip list.
     */
    int clipIndexHint = -1;

    /**
     * Set on the first window-focus event, right after resetGlView. Message 8 does nothing while
     * it is false.
     */
    private boolean readyToSeek = false;


    @Override
    protected void onDestroy() {
        // The player's view is removed and the player released, the services are unbound, and the
        // shared MediaPin state is cleared so that none of it outlives this screen.
        super.onDestroy();

        // 释放原GlView资源
        if (player != null) {

            if (glViewContainer != null) {
                glViewContainer.removeView(player.getView());
            }

            player.release();
            player = null;
        }
        unbindAllServices();
        Logger.logDebug("ClearVideoPath", "EditorActivity.onDestroy");
        MediaPin.clear();
    }

    /**
     * An index with no clip falls back to clip 0, so currentClip is not left null when the clip
     * list is non-empty. With background false, the sound services are also re-seeked to the
     * render time. The project is marked as executing in either case.
     */
    public void setCurrentClipIndex(int cur_clip_index, boolean background) {
        mediaDatabase.setCurrentClip(cur_clip_index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!background) {
            updateServices(-1);
        }

        mediaDatabase.isExecution = true;
    }

    /**
     * Shown when addClip returns 6. The purchase button opens the purchase page with a fixed
     * tracking query. The other button and any key press on the dialog leave through exitActivity.
     * After the dialog is built, bt_dialog_ok gets the purchase label and bt_dialog_cancel gets
     * the cancel colour.
     */
    public void showProDialog() {
        MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String buttonText = getString(R.string.setting_purchase);
        Dialog proDialog = DialogUtils.showTipDialog(EditorPreviewActivity.this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(instance, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                VideoEditorApplication.openPurchasePage(instance, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.exitActivity(EditorPreviewActivity.this);
            }
        }, new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                VideoEditorApplication.exitActivity(EditorPreviewActivity.this);
                return false;

            }
        }, false);
        Button cancelBtn = (Button) proDialog.findViewById(R.id.bt_dialog_ok);
        cancelBtn.setText(buttonText);
        Button purchaseBtn = (Button) proDialog.findViewById(R.id.bt_dialog_cancel);
        purchaseBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Returns false so that handleIncomingIntent can end an import with "return exitApp()".
     */
    private boolean exitApp() {
        VideoEditorApplication.exitActivity(this);
        return false;
    }

}
