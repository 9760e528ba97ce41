package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.ExportManager;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.BackgroundAdapter;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.BadgeNotifier;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.ExportTracker;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import com.jalvomex.editor.slideshow.view.VerticalProgressBar;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderState;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.view.MyView;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen: it hosts the preview view, keeps three audio services in step with the render
 * time, and runs the export. Most state changes arrive as numbered messages on uiHandler, which
 * runs on the main thread. Static fields are shared by every instance. At export end appContext is
 * cast to Activity and finished, so it must hold an Activity by then.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] iconResIds = {com.jalvomex.editor.slideshow.R.drawable.icon_music_local,
            com.jalvomex.editor.slideshow.R.drawable.icon_effect_none};
    public static int[] labelResIds = {com.jalvomex.editor.slideshow.R.string.music_preload_loacal,
            com.jalvomex.editor.slideshow.R.string.effectnone};
    /**
     * Static state survives this activity. Export mode 4 and the end of export finish the activity
     * without clearing it.
     */
    public static Intent launchIntent = null;
    public static int exportVideoWidth = 0;
    public static int exportVideoHeight = 0;
    /**
     * Shared by all instances. It is cleared for one reset and restored to true after each reset
     * runs.
     */
    public static boolean canAutoPlay = true;
    /**
     * Render time in milliseconds, taken on each play update and handed to the audio services.
     */
    private int currentTimeMs;
    private RelativeLayout glContainer;
    private RelativeLayout bottomBarLayout;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeView;
    private TextView totalTimeText;
    private Button playButton;
    private boolean isLeaving;
    private HorizontalListView effectListView;
    private SlidingThemeFilterTransAdapter soundAdapter;
    private boolean resumeAfterDrag;
    /**
     * True from a drag start until the drag-end message clears it. Meanwhile the end, play-update,
     * prepared and seek-complete messages do nothing.
     */
    private boolean isSeeking;
    private SlidingThemeFilterTransAdapter themeAdapter;
    private RelativeLayout.LayoutParams glLayoutParams;
    private LoadingDialog loadingDialog;
    private int contestId;
    private boolean isClip1080p;
    int glViewWidth;
    int glViewHeight;
    private final String TAG;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int currentFrame;
    private MyView myView;
    private int toolIndex;
    public boolean isMuteUpdating;
    private boolean isFirstShow;
    private float touchStartX;
    private int selectedMusicIndex;
    private String[] musicClickEvents;
    private String[] advanceClickEvents;
    private EditorController clipManager;
    private boolean isModified;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportVideoQuality;
    private int clipIndex;
    private String singleClipFlag;
    private PowerManager.WakeLock wakeLock;
    private float fxPlayCurTime;
    /**
     * Time of the last handled video-prepared message. It lets repeats at the same time be
     * skipped.
     */
    private float lastPreparedTime;
    private float fxPlayTotalTime;
    private int curClipIndex;
    /**
     * Set when a video seek has to wait until the video reports it is prepared. Message 26
     * consumes and clears it.
     */
    private boolean needSeekVideo;
    private boolean isAdShown;
    private boolean fromEditorChoose;
    private String themeName;
    private int ordinal;
    private boolean ignoreToolClicks;
    /**
     * Set by the reset messages 9, 46 and 47, which also block 46 and 47 from overlapping. It is
     * cleared when their work is done.
     */
    private boolean isResetting;
    private BadgeNotifier exportNotifier;
    private int applyThemeId;
    Dialog progressDialog;
    private boolean isMenuShown;
    private int defaultMusicIndex;
    private boolean clipDeleted;
    private boolean isCancelled;
    private boolean isTrimming;
    private boolean isFirstLaunchTip;
    private int exportWidth;
    private int exportHeight;
    private UMShareListener shareListener;
    private float scaleX;
    private float scaleY;
    float lastTouchX;
    float lastTouchY;
    int exportState;
    float trimPlayTime;
    private boolean isLongPress;
    private int longPressIndex;
    final Handler uiHandler;
    boolean isUserSeeking;
    private boolean isAudioReady;
    private boolean isVoiceReady;
    private boolean isTrimPreview;
    private int selectedTabIndex;
    private float dragStartTime;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxSoundConnection;
    private final int REQUEST_NONE;
    private final int REQUEST_NORMAL;
    private final int REQUEST_PLAY;
    private BroadcastReceiver watermarkReceiver;
    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;
    int layoutMargin;
    int selectedLayoutIndex;
    private boolean isEditorReady;
    private boolean pendingSeek;
    Dialog exportDialog;
    SeekBar exportProgressBar;
    TextView exportTitleView;
    /**
     * Set only by the cancel message (23). It is read and cleared by the end-of-export message
     * (24).
     */
    boolean exportCancelled;
    boolean isExporting;
    private Handler downloadHandler;
    boolean isToolbarShown;
    boolean isMenuExpanded;
    private View.OnClickListener toolClickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener longPressTouchListener;
    private BackgroundAdapter backgroundAdapter;
    private Dialog musicDialog;
    private RadioGroup filterGroup;
    private int selectedFilterIndex;
    private int lastFilterIndex;

    /**
     * Bus channels 6 to 9 refresh the player. Other channels are ignored.
     */
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            // Channels 6, 7, 8 and 9 all lead to the same refresh.
            switch (message.getChannel()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshPlayer();
                    break;
                default:
                    break;
            }
        }
    }

    public EditorActivity() {
        TAG = "EditorActivity";
        audioClipService = null;
        voiceClipService = null;
        fxSoundService = null;
        currentFrame = 0;
        myView = null;
        toolIndex = 0;
        isMuteUpdating = false;
        isFirstShow = true;
        touchStartX = 0.0F;
        selectedMusicIndex = -1;
        musicClickEvents = new String[]{"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
                "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
                "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
                "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
        advanceClickEvents = new String[]{"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND", "CLICK_ADVACNE_GIF",
                "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_FX_FILTER",
                "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"};
        clipManager = null;
        isModified = false;
        mediaDatabase = null;
        currentClip = null;
        exportVideoQuality = 0;
        clipIndex = 0;
        singleClipFlag = "false";
        wakeLock = null;
        // Playback position and total length are kept in seconds. They are multiplied by 1000
        // wherever milliseconds are needed.
        fxPlayCurTime = 0.0F;
        lastPreparedTime = 0.0F;
        fxPlayTotalTime = 0.0F;
        // -1 means no clip tracked yet. The handler recomputes it from render time when it sees a
        // negative value.
        curClipIndex = -1;
        needSeekVideo = false;
        isAdShown = false;
        fromEditorChoose = false;
        themeName = "";
        ordinal = 0;
        ignoreToolClicks = false;
        isResetting = false;
        exportNotifier = null;
        applyThemeId = 0;
        progressDialog = null;
        isMenuShown = false;
        defaultMusicIndex = -1;
        clipDeleted = false;
        isCancelled = false;
        isTrimming = false;
        isFirstLaunchTip = true;
        exportWidth = 0;
        exportHeight = 0;
        // A successful share turns off the intro and outro and refreshes the watermark. A failed
        // share shows a toast. A cancel does nothing.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_EDITORACTIVITY");
                UserInfoPrefs.recordAdInstall(EditorActivity.appContext);
                FxConfig.showIntro = false;
                FxConfig.showOutro = false;
                EditorActivity.this.updateWatermark();
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable e1) {
                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_EDITORACTIVITY");
                EdToastUtil.showToast("\u5206\u4eab\u5931\u8d25", 0);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {}
        };
        scaleX = 0.0F;
        scaleY = 0.0F;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        exportState = 0;
        trimPlayTime = 0.0F;
        isLongPress = false;
        longPressIndex = 0;
        // Drives the preview, the audio services and the export from the render thread's state messages.
        uiHandler = new Handler() {
            final int minTimeGap;

            {
                minTimeGap = 50;
            }

            @Override
            public void handleMessage(Message message) {
                boolean defaultFlag = false;
                // Every message is dropped while myView or clipManager is null. After export mode
                // 4 or release, myView is set to null, so later state messages do nothing instead
                // of touching a released view.
                if (EditorActivity.this.myView != null && EditorActivity.this.clipManager != null) {
                    switch (message.what) {
                        case 0:
                            // End of playback is ignored while the user is seeking, so a drag that
                            // crosses the end does not rewind.
                            if (!EditorActivity.this.isSeeking) {
                                EditorActivity.this.resetPlayState();
                                EditorActivity.this.fxPlayCurTime = 0.0F;
                                EditorActivity.this.curClipIndex = -1;
                                EditorActivity.this.selectClip(0, true);
                                EditorActivity.this.progressSeekBar.setProgress(0.0F);
                                if (EditorActivity.this.audioClipService != null) {
                                    EditorActivity.this.audioClipService.seek(0, false);
                                }
                                if (EditorActivity.this.voiceClipService != null) {
                                    EditorActivity.this.voiceClipService.seek(0, false);
                                }
                                if (EditorActivity.this.fxSoundService != null) {
                                    EditorActivity.this.fxSoundService.seek(0, false);
                                }
                                // After a trim preview, the video goes back to the clip's trim
                                // start instead of the beginning. The break skips resetToStart.
                                if (EditorActivity.this.isTrimPreview) {
                                    EditorActivity.this.isTrimPreview = false;
                                    EditorActivity.this.myView.setRenderTime(0.0F);
                                    EditorActivity.this.myView.seekVideo(EditorActivity.this.currentClip.getTrimStartTime());
                                    break;
                                }
                                EditorActivity.this.myView.resetToStart();
                            }
                            break;
                        case 3:
                            if (!EditorActivity.this.isSeeking) {
                                Bundle data = message.getData();
                                EditorActivity.this.fxPlayCurTime = data.getFloat("cur_time");
                                EditorActivity.this.fxPlayTotalTime = data.getFloat("total_time");
                                // currentTimeMs is the view's render time in milliseconds, and the
                                // audio services are driven by it. fxPlayCurTime is in seconds.
                                EditorActivity.this.currentTimeMs = (int) (EditorActivity.this.myView.getRenderTime() * 1000.0F);
                                if (EditorActivity.this.audioClipService != null) {
                                    EditorActivity.this.audioClipService.updatePlayTime(EditorActivity.this.currentTimeMs);
                                    EditorActivity.this.audioClipService.syncClips(EditorActivity.this.clipManager, EditorActivity.this.currentTimeMs);
                                }
                                if (EditorActivity.this.voiceClipService != null) {
                                    EditorActivity.this.voiceClipService.updatePlayTime(EditorActivity.this.currentTimeMs);
                                }
                                if (EditorActivity.this.fxSoundService != null) {
                                    EditorActivity.this.fxSoundService.updatePlayTime(EditorActivity.this.currentTimeMs);
                                }
                                // Within 50 ms of the end the label shows the total, so it ends on
                                // the full length. Example: total 12.0 s, current 11.97 s leaves
                                // 30 ms, so the label shows 12.0 s.
                                if ((EditorActivity.this.fxPlayTotalTime - EditorActivity.this.fxPlayCurTime) * 1000.0F < 50.0F) {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                            * 1000.0F)));
                                } else {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayCurTime
                                            * 1000.0F)));
                                }
                                EditorActivity.this.progressSeekBar.setMax(EditorActivity.this.fxPlayTotalTime);
                                EditorActivity.this.progressSeekBar.setProgress(EditorActivity.this.fxPlayCurTime);
                                // Clip under the current time. The clip-changed flag is cleared on
                                // every update.
                                int intValue = Integer.valueOf(EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.fxPlayCurTime));
                                EditorActivity.this.clipManager.setClipChanged(false);
                                if (EditorActivity.this.curClipIndex != intValue) {
                                    Logger.logInfo("ClearVideoPath",
                                            "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + EditorActivity.this.curClipIndex + "index:" + intValue + "fx_play_cur_time:"
                                            + EditorActivity.this.fxPlayCurTime);
                                    ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClips();
                                    // Both indexes are checked against the clip list before use.
                                    // The catch handles a list that shrinks between the check and
                                    // get().
                                    if (EditorActivity.this.curClipIndex >= 0 && list != null
                                            && list.size() - 1 >= EditorActivity.this.curClipIndex && intValue >= 0
                                            && list.size() - 1 >= intValue) {
                                        try {
                                            ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                            ClipInfo clipNext = list.get(intValue);
                                            // Moving from a video clip to an image clip stops the
                                            // video and drops its file path, so the decoder does
                                            // not keep running under a still image.
                                            if (clipCur != null && clipNext != null && clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                                EditorActivity.this.myView.pauseVideo();
                                                EditorActivity.this.myView.resetVideoFilePath();
                                            }
                                        } catch (IndexOutOfBoundsException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // curClipIndex is updated after the transition check, which
                                    // needs the old value.
                                    EditorActivity.this.curClipIndex = intValue;
                                }
                                Logger.logInfo("handler", "index:" + intValue);
                            }
                            break;
                        case 4:
                            {
                                // Total length in seconds arrives in message.obj as a Float. The
                                // current-time label is reset to zero along with it.
                                EditorActivity.this.fxPlayTotalTime = (Float) message.obj;
                                EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                                EditorActivity.this.totalTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                        * 1000.0F)));
                                EditorActivity.this.progressSeekBar.setMax(EditorActivity.this.fxPlayTotalTime);
                                break;
                            }
                        case 5:
                            {
                                Bundle data = message.getData();
                                // Dragging sets the play state to -1 before time and selection are
                                // updated.
                                EditorActivity.this.myView.setPlayState(-1);
                                EditorActivity.this.fxPlayCurTime = (Float) message.obj;
                                int totalMs = (int) (EditorActivity.this.fxPlayTotalTime * 1000.0F);
                                int curMs = (int) (EditorActivity.this.fxPlayCurTime * 1000.0F);
                                // Snaps a drag that lands very near the start back to zero: if the
                                // total is 50 or more times the current time, the time becomes 0.
                                // Example: total 10000 ms, drop at 150 ms gives 66, which resets
                                // to 0. A drop at 250 ms gives 40 and is kept. The curMs != 0
                                // check also keeps this division from dividing by zero.
                                if (curMs != 0 && totalMs / curMs >= 50) {
                                    EditorActivity.this.fxPlayCurTime = 0.0F;
                                }
                                // Same rule as the play update: within 50 ms of the end, the label
                                // shows the total.
                                if (totalMs - curMs < 50) {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                            * 1000.0F)));
                                } else {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayCurTime
                                            * 1000.0F)));
                                }
                                EditorActivity.this.myView.getRenderTime();
                                EditorActivity.this.myView.setRenderTime(EditorActivity.this.fxPlayCurTime);
                                EditorActivity.this.updateSelectedItem(-1);
                                int intValue = Integer.valueOf(EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.fxPlayCurTime));
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClips();
                                if (list != null) {
                                    // curClipIndex is -1 when no clip has been tracked yet, so it
                                    // is taken from the view's render time.
                                    if (EditorActivity.this.curClipIndex < 0) {
                                        EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.myView.getRenderTime());
                                    }
                                    int size = list.size();
                                    // Both indexes must be inside the clip list before get().
                                    if (EditorActivity.this.curClipIndex < size && intValue < size) {
                                        ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                        ClipInfo clipNext = list.get(intValue);
                                        Logger.logInfo("EDITORACTIVITY",
                                                "cur_clip_index:" + EditorActivity.this.curClipIndex + ",index:" + intValue
                                                + "clipCur.type=" + clipCur.type.toString());
                                        // State 2 means the drag is still in progress. Otherwise
                                        // the dragging flag is cleared 200 ms later, and the null
                                        // check covers the view being released in between.
                                        if (data.getInt("state") == 2) {
                                            EditorActivity.this.myView.setDragging(true);
                                        } else {
                                            EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (EditorActivity.this.myView != null) {
                                                        EditorActivity.this.myView.setDragging(false);
                                                    }
                                                }
                                            }, 200L);
                                        }
                                        // On devices where RenderState reports no seek support, a
                                        // drag that stays inside the same clip with state 2 does
                                        // not seek now. It only sets needSeekVideo, which the
                                        // video-prepared message (26) consumes, and it leaves
                                        // before isSeeking is cleared below.
                                        if (!RenderState.isSeekSupported && EditorActivity.this.curClipIndex == intValue && data.getInt("state") == 2) {
                                            EditorActivity.this.needSeekVideo = true;
                                            break;
                                        }
                                        // Crossing from video into an image pauses the video and
                                        // drops its path. A drag inside one video clip seeks
                                        // within the source.
                                        if (EditorActivity.this.curClipIndex != intValue && clipCur.type == MediaType.Video
                                                && clipNext.type == MediaType.Image) {
                                            EditorActivity.this.myView.pauseVideo();
                                            EditorActivity.this.myView.resetVideoFilePath();
                                        } else if (EditorActivity.this.curClipIndex == intValue && clipCur.type == MediaType.Video) {
                                            float trimStartTime = clipCur.trimStartTime;
                                            // Converts timeline time to time inside the source
                                            // file: subtract the clip's start on the timeline,
                                            // then add its trim start. Example: clip starts at 4.0
                                            // s, trim start 1.5 s, position 5.0 s gives 2.5 s, so
                                            // the seek goes to 2500 ms.
                                            float seekTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime;
                                            Logger.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                            EditorActivity.this.myView.seekVideo((int) (seekTime * 1000.0F));
                                        }
                                        // On a clip change the video path is cleared. Entering a
                                        // video sets needSeekVideo so the seek happens after the
                                        // new file is prepared. Entering an image switches the
                                        // view to image mode.
                                        if (EditorActivity.this.curClipIndex != intValue) {
                                            Logger.logInfo("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                    + EditorActivity.this.curClipIndex + " index" + intValue);
                                            RenderState.clearVideoPath();
                                            if (clipNext.type == MediaType.Video) {
                                                EditorActivity.this.needSeekVideo = true;
                                                Logger.logInfo("ClearVideoPath",
                                                        "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                EditorActivity.this.myView.resetVideoFilePath();
                                            } else {
                                                EditorActivity.this.myView.switchToImage();
                                            }
                                            EditorActivity.this.curClipIndex = intValue;
                                            EditorActivity.this.selectClip(intValue, true);
                                        }
                                        // If playback was running before the drag, it restarts.
                                        // The playback state is resumed only when more than 0.1 s
                                        // remains. Example: total 20 s, drop at 19.95 s does not
                                        // resume.
                                        if (EditorActivity.this.resumeAfterDrag) {
                                            EditorActivity.this.resumeAfterDrag = false;
                                            EditorActivity.this.myView.play();
                                            EditorActivity.this.myView.playVideo();
                                            if (EditorActivity.this.fxPlayCurTime < EditorActivity.this.fxPlayTotalTime - 0.1F) {
                                                EditorActivity.this.resumePlayback();
                                            }
                                        }
                                        // Seeking ends here. Cases 0, 3, 26 and 27 stay inert
                                        // until this flag is cleared.
                                        EditorActivity.this.isSeeking = false;
                                    }
                                }
                                break;
                            }
                        case 6:
                            {
                                int arg1 = message.arg1;
                                int intValue = (Integer) message.obj;
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClips();
                                if (list != null && list.size() > 0) {
                                    // An out-of-range index wraps to the first clip. The list is
                                    // known to be non-empty here, so index 0 is always valid.
                                    if (intValue >= list.size()) {
                                        intValue = 0;
                                    }
                                    Logger.logInfo("ClearVideoPath",
                                            "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + EditorActivity.this.curClipIndex
                                            + " index:" + intValue + " auto:" + arg1);
                                    // Compare before overwriting curClipIndex. A click on the clip
                                    // already shown must not reset the video path (see the arg1 ==
                                    // 0 branch below).
                                    int sameClip = EditorActivity.this.curClipIndex == intValue ? 1 : 0;
                                    EditorActivity.this.curClipIndex = intValue;
                                    ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                    // arg1 == 0 is a user click: it forces playback state 1,
                                    // requests a seek, and moves render time to the clip's seek
                                    // time. arg1 == 1 (sent by the reset paths) keeps the current
                                    // render time.
                                    if (arg1 == 0) {
                                        EditorActivity.this.myView.setPlayState(1);
                                    }
                                    if (clipCur.type == MediaType.Video) {
                                        // A clicked video always requests a seek after prepare.
                                        // Its path is reset only when the clip changed, so the
                                        // same clip is not reloaded.
                                        if (arg1 == 0) {
                                            EditorActivity.this.needSeekVideo = true;
                                            Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                            if (sameClip == 0) {
                                                EditorActivity.this.myView.resetVideoFilePath();
                                            }
                                        }
                                        // An untrimmed clip seeks by gVideoClipStartTime. A
                                        // trimmed clip maps timeline time to source time in
                                        // milliseconds, as in the drag case.
                                        float trimStartTime = clipCur.trimStartTime;
                                        if (trimStartTime == 0.0F) {
                                            EditorActivity.this.myView.seekVideo((int) clipCur.gVideoClipStartTime);
                                        } else {
                                            float localTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime;
                                            EditorActivity.this.myView.seekVideo((int) (localTime * 1000.0F));
                                        }
                                    } else {
                                        EditorActivity.this.myView.pauseVideo();
                                        if (arg1 == 0) {
                                            EditorActivity.this.myView.resetVideoFilePath();
                                        }
                                        EditorActivity.this.myView.switchToImage();
                                    }
                                    // Only a user click moves the render time to the clip's seek
                                    // time. Automatic re-selection keeps playing from where it is.
                                    if (arg1 == 0) {
                                        EditorActivity.this.myView.setRenderTime(EditorActivity.this.clipManager.getClipSeekTime(intValue));
                                    }
                                    // fxPlayCurTime is read back from the view after any
                                    // setRenderTime above, so the label and the audio services
                                    // follow the time the view actually uses.
                                    EditorActivity.this.fxPlayCurTime = EditorActivity.this.myView.getRenderTime();
                                    EditorActivity.this.selectClip(intValue, arg1 == 1 ? true : defaultFlag);
                                    EditorActivity.this.clipManager.setClipSelected(true);
                                    EditorActivity.this.scrollToClip(EditorActivity.this.curClipIndex);
                                }
                                break;
                            }
                        case 7:
                            {
                                Bundle data = message.getData();
                                int position = data.getInt("position");
                                data.getString("path");
                                EditorActivity.this.clipManager.updateClip(position, true);
                                EditorActivity.this.refreshClipList();
                                break;
                            }
                        case 8:
                            // Reset requests are ignored until the editor is ready, and again once
                            // it is leaving, so the database is not reloaded into a torn-down
                            // view.
                            if (EditorActivity.this.isEditorReady && !EditorActivity.this.isLeaving) {
                                EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                EditorActivity.this.clipManager.refresh(true, 0);
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                                        new StringBuilder()
                                        .append(String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                        Boolean.toString(!EditorActivity.this.isExporting), Boolean.toString(EditorActivity.canAutoPlay),
                                        Boolean.toString(!EditorActivity.this.myView.isPlaying()))).append("@")
                                        .append(Boolean.toString(!EditorActivity.this.isExporting && EditorActivity.canAutoPlay
                                        && !EditorActivity.this.myView.isPlaying() ? true : defaultFlag)).toString());
                                // Auto-plays after a reset unless an export runs, auto-play was
                                // suppressed, or the view is already playing.
                                if (!EditorActivity.this.isExporting && EditorActivity.canAutoPlay && !EditorActivity.this.myView.isPlaying()) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.myView.isPlaying(), true);
                                }
                                // canAutoPlay only suppresses one reset. Case 18 clears it right
                                // before sending 8, and it is set back to true here whether or not
                                // playback started.
                                EditorActivity.canAutoPlay = true;
                                // 200 ms after the reset, it re-selects the clip under the current
                                // time through message 6. arg1 = 1 marks this as automatic, so
                                // render time and the video path are left as they are.
                                EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 6;
                                        message.obj = Integer.valueOf(EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.fxPlayCurTime))
                                                .intValue();
                                        message.arg1 = 1;
                                        EditorActivity.this.uiHandler.sendMessage(message);
                                    }
                                }, 200L);
                            }
                            break;
                        case 9:
                            // Full reset runs on a worker thread behind the loading dialog.
                            // isResetting is cleared when the refresh ends.
                            if (EditorActivity.this.isEditorReady && !EditorActivity.this.isLeaving) {
                                if (EditorActivity.this.loadingDialog == null) {
                                    EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                                }
                                EditorActivity.this.showLoadingDialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EditorActivity.this.prepareMediaReset();
                                        EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                        EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                        EditorActivity.this.clipManager.refresh(true, 0, true);
                                        EditorActivity.this.isResetting = false;
                                    }
                                }).start();
                            }
                            break;
                        case 10:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                                // Filter, transition, theme, hide-record and insert-clip changes
                                // all go through the same reset (message 8).
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 11:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 18:
                            {
                                // Inserting a clip suppresses the auto-play in the next reset
                                // only.
                                EditorActivity.canAutoPlay = false;
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 19:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 20:
                            {
                                Logger.logInfo("showExportDialog", "showExportDialog---22222");
                                EditorActivity.this.exportCancelled = false;
                                EditorActivity.this.isExporting = true;
                                EditorActivity.this.updatePlayButton();
                                // Preview playback is stopped before the export starts.
                                // isExporting is already true, so the reset paths will not
                                // auto-play during export.
                                if (EditorActivity.this.myView.isPlaying()) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.myView.isPlaying(), true);
                                }
                                // The actual export start runs as a separate message (21), after
                                // this handler has updated the play button.
                                EditorActivity.this.uiHandler.sendEmptyMessage(21);
                                break;
                            }
                        case 21:
                            Logger.logInfo("showExportDialog", "showExportDialog---11111");
                            // Export mode 4 skips the progress dialog. It tears down the preview
                            // and opens the share page, handing over the media database, the view
                            // size and the quality.
                            if (ExportManager.getExportMode() != 4) {
                                EditorActivity.this.showExportDialog();
                            }
                            // The view is detached and released before the new activity starts.
                            // The render thread itself is released only for background export with
                            // a live view.
                            if (ExportManager.getExportMode() == 4) {
                                if (EditorActivity.this.myView != null) {
                                    EditorActivity.this.myView.setRendering(false);
                                    EditorActivity.this.myView.release();
                                    EditorActivity.this.glContainer.removeView(EditorActivity.this.myView.getView());
                                    if (true == FxConfig.backgroundExport && EditorActivity.this.myView.getView() != null) {
                                        HLRenderThread.releaseRender();
                                    }
                                    EditorActivity.this.myView = null;
                                }
                                // isLeaving blocks the reset messages 8 and 9 for the rest of this
                                // activity's life.
                                EditorActivity.this.isLeaving = true;
                                Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                                intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                                intent.putExtra("glViewWidth", EditorActivity.this.glViewWidth);
                                intent.putExtra("glViewHeight", EditorActivity.this.glViewHeight);
                                intent.putExtra("exportvideoquality", EditorActivity.this.exportVideoQuality);
                                intent.putExtra("exporttype", "4");
                                intent.putExtra("videoLength",
                                        SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTotalTime * 1000.0F)));
                                intent.putExtra("exportVideoTotalTime", EditorActivity.this.fxPlayTotalTime);
                                intent.putExtra("tag", 2);
                                intent.putExtra("contest_id", EditorActivity.this.contestId);
                                intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                intent.putExtra("name", EditorActivity.this.themeName);
                                intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                VideoEditorApplication.exportStatus = 0;
                                EditorActivity.this.startActivity(intent);
                                EditorActivity.this.finish();
                                break;
                            }
                            // Mode 0 hands the export to ExportManager on a worker thread, after
                            // the view has prepared for export on the main thread.
                            if (ExportManager.getExportMode() == 0) {
                                if (EditorActivity.this.myView != null) {
                                    EditorActivity.this.myView.prepareExport();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportTracker.getInstance().start(EditorActivity.this.myView.getRenderContext(), 2);
                                        ExportManager.startExport(VideoEditorApplication.getInstance(), FileManager.getExportDir(),
                                                FileManager.getTempDir(), 100, EditorActivity.this.themeName);
                                    }
                                }).start();
                                break;
                            }
                            // Mode 3 encodes from the preview view itself, at its current
                            // on-screen width and height.
                            if (ExportManager.getExportMode() == 3) {
                                if (EditorActivity.this.myView != null) {
                                    EditorActivity.this.myView.prepareExport();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportTracker.getInstance().start(EditorActivity.this.myView.getRenderContext(), 1);
                                        // The output size is the view's current width and height,
                                        // read on the worker thread.
                                        EditorActivity.this.myView.startExport(EditorActivity.this.exportVideoQuality,
                                                EditorActivity.this.myView.getView().getWidth(),
                                                EditorActivity.this.myView.getView().getHeight());
                                    }
                                }).start();
                                break;
                            }
                            if (ExportManager.getExportMode() == 2) {
                                MediaClip clip = (MediaClip) EditorActivity.this.mediaDatabase.getClipArray().get(0);
                                if (clip != null) {
                                    // Reports the copy progress and opens the share page once the copy is done.
                                    Handler copyHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message message) {
                                            switch (message.what) {
                                                case 0:
                                                    {
                                                        Bundle data = message.getData();
                                                        // Multiplies in long before dividing, so large files
                                                        // do not overflow int. Example: 3,000,000 of
                                                        // 12,000,000 bytes gives 25.
                                                        int progress = (int) (data.getLong("progress") * 100L
                                                                / data.getLong("total"));
                                                        EditorActivity.this.exportProgressBar.setProgress(progress);
                                                        EditorActivity.this.exportProgressBar.setMax(100);
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        Intent intent = new Intent();
                                                        intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                                        intent.putExtra("path", ExportManager.exportPath);
                                                        intent.putExtra("exporttype", "2");
                                                        intent.putExtra("date", EditorActivity.this.mediaDatabase);
                                                        intent.putExtra("isDraft", true);
                                                        intent.putExtra("enableads", true);
                                                        intent.putExtra("export2share", false);
                                                        intent.putExtra("tag", 1);
                                                        intent.putExtra("contest_id", EditorActivity.this.contestId);
                                                        intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                                        intent.putExtra("name", EditorActivity.this.themeName);
                                                        intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                                        VideoEditorApplication.exportStatus = 0;
                                                        if (true == FxConfig.backgroundExport) {
                                                            EditorActivity.this.myView.getView().setVisibility(4);
                                                        }
                                                        EditorActivity.this.myView.release();
                                                        EditorActivity.appContext.startActivity(intent);
                                                        // The output flags are cleared only after the share
                                                        // page has been started and the view released.
                                                        // isExporting goes false before the dialog is
                                                        // dropped.
                                                        MyView.outPutMode = false;
                                                        MyView.outPutAudioMode = false;
                                                        FxConfig.exportRunning = false;
                                                        Logger.logInfo("EditorActivity",
                                                                "Set MyView.outPutMode----2 = " + MyView.outPutMode);
                                                        EditorActivity.this.isExporting = false;
                                                        ExportTracker.getInstance().finish();
                                                        if (EditorActivity.this.exportDialog != null
                                                                && EditorActivity.this.exportDialog.isShowing()) {
                                                            EditorActivity.this.exportDialog.dismiss();
                                                        }
                                                        EditorActivity.this.exportDialog = null;
                                                        ((Activity) EditorActivity.appContext).finish();
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                    String sourcePath = clip.path;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ExportTracker.getInstance().start(EditorActivity.this.myView.getRenderContext(), 3);
                                            ExportManager.exportPath = FileManager.getExportDir()
                                                    + FileManager.createFileName(EditorActivity.this,
                                                    ".mp4", EditorActivity.this.themeName);
                                            // Mode 2 exports by copying the first clip's file to a
                                            // new .mp4 in the export directory. copyHandler gets
                                            // progress messages during the copy, then 1 on success
                                            // or 2 on failure.
                                            if (FileUtil.copyFile(sourcePath, ExportManager.exportPath, copyHandler)) {
                                                copyHandler.sendEmptyMessage(1);
                                            } else {
                                                copyHandler.sendEmptyMessage(2);
                                            }
                                        }
                                    }).start();
                                }
                            }
                            break;
                        case 22:
                            // Progress messages are ignored unless an export is active, so a late
                            // update after the end or a cancel cannot reopen the progress UI.
                            if (EditorActivity.this.isExporting) {
                                Bundle data = message.getData();
                                EditorActivity.this.exportState = data.getInt("state");
                                int progress = data.getInt("progress");
                                ExportTracker.getInstance().updateProgress("" + progress);
                                if (EditorActivity.this.exportProgressBar != null && EditorActivity.this.exportTitleView != null) {
                                    EditorActivity.this.exportProgressBar.setProgress(progress);
                                    EditorActivity.this.exportTitleView.setText(EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.export_output_title)
                                            + String.format("   %d/100", Integer.valueOf(progress)));
                                }
                                // exportState 1 replaces the progress title with the muxing tip.
                                // Other states keep the "title   N/100" text set just above.
                                if (1 == EditorActivity.this.exportState) {
                                    EditorActivity.this.exportTitleView.setText(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                } else if (EditorActivity.this.exportState == 0) {}
                                // With background export, progress is mirrored into a
                                // notification. The notifier is created on first use and then
                                // reused, including by the end and cancel handlers.
                                if (FxConfig.backgroundExport) {
                                    ExportNotifyBean bean = new ExportNotifyBean();
                                    bean.title = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.app_name);
                                    bean.progress = progress;
                                    bean.speedStr = "";
                                    bean.exportInfo = "";
                                    if (1 == EditorActivity.this.exportState) {
                                        EditorActivity.this.exportTitleView.setText(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                        bean.tip = EditorActivity.this.getString(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                    } else if (EditorActivity.this.exportState == 0) {
                                        bean.tip = EditorActivity.this.getString(com.jalvomex.editor.slideshow.R.string.export_output_title);
                                    }
                                    if (EditorActivity.this.exportNotifier == null) {
                                        EditorActivity.this.exportNotifier = new BadgeNotifier(EditorActivity.this);
                                    }
                                    EditorActivity.this.exportNotifier.showNotification(bean, false);
                                }
                            }
                            break;
                        case 23:
                            {
                                MyView.outPutMode = false;
                                MyView.outPutAudioMode = false;
                                FxConfig.exportRunning = false;
                                Logger.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + MyView.outPutMode);
                                EditorActivity.this.isExporting = false;
                                EditorActivity.this.fxPlayCurTime = 0.0F;
                                if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                                    EditorActivity.this.exportDialog.dismiss();
                                }
                                EditorActivity.this.exportDialog = null;
                                if (FxConfig.backgroundExport && EditorActivity.this.exportNotifier != null) {
                                    EditorActivity.this.exportNotifier.showNotification(null, true);
                                }
                                // The export size set for this run is reset to the static
                                // exportVideoWidth and exportVideoHeight.
                                ThemeManager.resetExportSize(EditorActivity.exportVideoWidth, EditorActivity.exportVideoHeight);
                                // Setting exportCancelled before sending 24 makes the shared
                                // end-of-export handler take its cancel branch: it deletes the
                                // partial file and restarts the preview.
                                EditorActivity.this.exportCancelled = true;
                                EditorActivity.this.uiHandler.sendEmptyMessage(24);
                                break;
                            }
                        case 24:
                            {
                                MyView.outPutMode = false;
                                MyView.outPutAudioMode = false;
                                FxConfig.exportRunning = false;
                                Logger.logInfo("EditorActivity", "Set MyView.outPutMode----5 = " + MyView.outPutMode);
                                EditorActivity.this.isExporting = false;
                                // The tracker is finished and the encoding buffer is released on
                                // both the normal and the cancel path, before the branch splits.
                                ExportTracker.getInstance().finish();
                                VideoEncoder.ReleaseEncodingBuffer();
                                Logger.logInfo("showExportDialog", "showExportDialog---00000");
                                if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                                    Logger.logInfo("showExportDialog", "showExportDialog---aaaaa");
                                    EditorActivity.this.exportDialog.dismiss();
                                }
                                EditorActivity.this.exportDialog = null;
                                // Cancel branch: returns to the start, deletes whatever was
                                // written to exportPath, clears the flag so the next export starts
                                // clean, and reloads the preview through message 8. No share page
                                // is opened.
                                if (EditorActivity.this.exportCancelled) {
                                    EditorActivity.this.fxPlayCurTime = 0.0F;
                                    EditorActivity.this.myView.resetToStart();
                                    FileUtil.deleteFile(ExportManager.exportPath);
                                    EditorActivity.this.exportCancelled = false;
                                    Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                                    EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                    break;
                                }
                                if (FxConfig.backgroundExport && EditorActivity.this.exportNotifier != null) {
                                    ExportNotifyBean bean = new ExportNotifyBean();
                                    bean.title = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.app_name);
                                    bean.progress = 100;
                                    bean.speedStr = "";
                                    bean.exportInfo = "";
                                    bean.tip = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.export_output_complete);
                                    bean.clsName = "activity.ShareActivity";
                                    EditorActivity.this.exportNotifier.showNotification(bean, false);
                                }
                                // Export speed details are reported only when
                                // MyView.exportSpeedRate is above 5 and reporting is enabled for
                                // the app context.
                                if (MyView.exportSpeedRate > 5.0F && FxConfig.isReportEnabled(EditorActivity.appContext)) {
                                    HashMap map = new HashMap<>();
                                    map.put("appver", DeviceInfo.getAppVersion(EditorActivity.appContext));
                                    map.put("rate", "1-" + MyView.exportSpeedRate);
                                    map.put("passtime", "" + MyView.exportPassTime);
                                    map.put("outwh", MyView.exportOutWidth + "*" + MyView.exportOutHeight);
                                    map.put("phonewh", EditorActivity.screenWidth + "*" + EditorActivity.screenHeight);
                                    map.put("os:", "" + DeviceInfo.getOsVersion());
                                    map.put("cpuname", DeviceInfo.getCpuName());
                                    map.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
                                    map.put("cpufreq", DeviceInfo.getMaxCpuFreq());
                                    map.put("model", DeviceInfo.getDeviceModel());
                                    MobclickAgent.onEvent(EditorActivity.appContext, "EXPORT_VIDEO_SPEED_INFO", map.toString());
                                }
                                // onVideoExported and the share intent both read
                                // ExportManager.exportPath. It is cleared only after both, further
                                // down.
                                VideoEditorApplication.getInstance()
                                        .onVideoExported(ExportManager.exportPath, !TextUtils.isEmpty(EditorActivity.this.themeName), EditorActivity.this.ordinal);
                                Intent intent = new Intent();
                                intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                intent.putExtra("path", ExportManager.exportPath);
                                intent.putExtra("exporttype", "3");
                                intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                                intent.putExtra("tag", 1);
                                intent.putExtra("isDraft", true);
                                intent.putExtra("enableads", true);
                                intent.putExtra("export2share", true);
                                intent.putExtra("contest_id", EditorActivity.this.contestId);
                                intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                intent.putExtra("name", EditorActivity.this.themeName);
                                intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                VideoEditorApplication.exportStatus = 0;
                                EditorActivity.appContext.startActivity(intent);
                                ((Activity) EditorActivity.appContext).finish();
                                if (true == FxConfig.backgroundExport) {
                                    EditorActivity.this.myView.getView().setVisibility(4);
                                }
                                EditorActivity.this.myView.release();
                                // Cleared last. The share intent already holds the path string, so
                                // clearing the static does not affect it.
                                ExportManager.exportPath = null;
                                break;
                            }
                        case 25:
                            // Reloads the controller from the current database without the full
                            // reset path and without auto-play.
                            EditorActivity.this.clipManager.reloadMediaDatabase(EditorActivity.this.mediaDatabase);
                            break;
                        case 26:
                            if (!EditorActivity.this.isSeeking) {
                                boolean prepared = message.getData().getBoolean("state");
                                // Skips repeated prepared messages. If no seek is pending, the
                                // time has not moved since the last one, and the state flag is
                                // false, it only logs. lastPreparedTime is updated only after this
                                // check passes.
                                if (!EditorActivity.this.needSeekVideo && EditorActivity.this.lastPreparedTime == EditorActivity.this.fxPlayCurTime && !prepared) {
                                    Logger.logInfo("Seek", "prepared: break; fx_play_cur_time:" + EditorActivity.this.fxPlayCurTime);
                                    break;
                                }
                                EditorActivity.this.lastPreparedTime = EditorActivity.this.fxPlayCurTime;
                                int tmpCurClipIndex = EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.myView.getRenderTime());
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClips();
                                Logger.logInfo("ClearVideoPath",
                                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmpCurClipIndex);
                                if (list != null && list.size() != 0) {
                                    ClipInfo clipCur = list.get(tmpCurClipIndex);
                                    if (clipCur.type != MediaType.Image) {
                                        float localTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
                                        Logger.logInfo("Seek",
                                                "prepared: fx_play_cur_time:" + EditorActivity.this.fxPlayCurTime
                                                + " clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:" + clipCur.trimStartTime);
                                        Logger.logInfo("Seek",
                                                "prepared: local_time:" + localTime + " needSeekVideo:" + EditorActivity.this.needSeekVideo);
                                        // A video is sought after prepare only when it is trimmed
                                        // or a seek was requested. Inside that, the seek runs only
                                        // past 0.1 s into the source unless needSeekVideo forces
                                        // it. The flag is cleared either way, so each request is
                                        // served once.
                                        if (clipCur.trimStartTime > 0.0F || EditorActivity.this.needSeekVideo) {
                                            if (localTime > 0.1 || EditorActivity.this.needSeekVideo) {
                                                EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.logInfo("Seek",
                                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                        if (EditorActivity.this.myView != null) {
                                                            // Seeks 10 ms past the computed source time, in
                                                            // milliseconds. The null check covers the view being
                                                            // released before the posted runnable runs.
                                                            EditorActivity.this.myView.seekVideo((int) (localTime * 1000.0F) + 10);
                                                        }
                                                    }
                                                }, 0L);
                                            }
                                            EditorActivity.this.needSeekVideo = false;
                                        }
                                        // Video playback resumes after any seek posted above. Both
                                        // runnables go to the same queue with a zero delay, so
                                        // they run in posting order.
                                        EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (EditorActivity.this.myView != null) {
                                                    EditorActivity.this.myView.playVideo();
                                                }
                                            }
                                        }, 0L);
                                    }
                                }
                            }
                            break;
                        case 27:
                            if (!EditorActivity.this.isSeeking) {
                                if (EditorActivity.this.curClipIndex < 0) {
                                    EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.myView.getRenderTime());
                                }
                                int seekComplete = message.getData().getInt("cur_time_seek_complete");
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClips();
                                if (list != null && list.size() != 0) {
                                    if (EditorActivity.this.curClipIndex >= list.size()) {
                                        EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.myView.getRenderTime());
                                    }
                                    // curClipIndex is refreshed if it is unset or outside the
                                    // list. The new timeline time is clip start + (seek result in
                                    // s − trim start). Example: start 4.0 s, seek result 2500 ms,
                                    // trim 1.5 s gives 5.0 s.
                                    float trimStartTime = list.get(EditorActivity.this.curClipIndex).trimStartTime;
                                    Logger.logInfo("Seek",
                                            "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seekComplete
                                            + " trimStartTime=" + trimStartTime + " new_time_float="
                                            + (EditorActivity.this.clipManager.getClipStartTime(EditorActivity.this.curClipIndex)
                                            + (seekComplete / 1000.0F - trimStartTime)));
                                }
                            }
                            break;
                        case 29:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                                // The reset (8) is queued before the play/exit runnable, so the
                                // runnable runs after the reloaded timeline has been applied.
                                String string = message.getData().getString("state");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                // "play" restarts from trimPlayTime. "exit" drops the video path
                                // and returns to time 0 stopped. Other values only reset.
                                if (string.equals("play")) {
                                    EditorActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.myView.setPlayState(1);
                                            EditorActivity.this.myView.setRenderTime(EditorActivity.this.trimPlayTime);
                                            EditorActivity.this.myView.play();
                                            EditorActivity.this.updatePlayButton();
                                        }
                                    });
                                    break;
                                }
                                if (string.equals("exit")) {
                                    EditorActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.myView.resetVideoFilePath();
                                            EditorActivity.this.myView.setPlayState(-1);
                                            EditorActivity.this.myView.setRenderTime(0.0F);
                                        }
                                    });
                                }
                                break;
                            }
                        case 30:
                            {
                                Bundle data = message.getData();
                                int trimStart = data.getInt("trim_start_time");
                                int trimEnd = data.getInt("trim_end_time");
                                int selectThumb = data.getInt("trim_select_thumb");
                                // Moving a trim handle stops playback first, so the seek shows a
                                // still frame at the handle.
                                if (EditorActivity.this.myView != null && EditorActivity.this.myView.isPlaying()) {
                                    EditorActivity.this.myView.pause();
                                    EditorActivity.this.myView.pauseVideo();
                                    EditorActivity.this.playButton.setBackgroundResource(com.jalvomex.editor.slideshow.R.drawable.btn_preview_play_select);
                                    EditorActivity.this.playButton.setVisibility(0);
                                }
                                Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + selectThumb);
                                // Thumb 0 is the start handle and 1 the end handle. The time from
                                // the bundle is passed to seekVideo unchanged. Other values do not
                                // seek.
                                if (selectThumb == 0) {
                                    Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimStart);
                                    EditorActivity.this.myView.seekVideo(trimStart);
                                    break;
                                }
                                if (selectThumb == 1) {
                                    Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimEnd);
                                    EditorActivity.this.myView.seekVideo(trimEnd);
                                }
                                break;
                            }
                        case 37:
                            EditorActivity.this.refreshMaterialList();
                            break;
                        case 38:
                            EditorActivity.this.switchToolTab(10);
                            break;
                        case 40:
                            // Acts only when a seek is pending and clears it afterwards, so
                            // repeated 40s apply one seek.
                            if (EditorActivity.this.pendingSeek) {
                                int arg1 = message.arg1;
                                // A non-negative arg1 is a time in milliseconds. A negative one
                                // means the start of the current clip.
                                float seekTime = arg1 >= 0 ? arg1 / 1000.0F : EditorActivity.this.clipManager.getClipStartTime(EditorActivity.this.curClipIndex);
                                EditorActivity.this.myView.setRenderTime(seekTime);
                                EditorActivity.this.pendingSeek = false;
                            }
                            break;
                        case 41:
                            EditorActivity.this.switchToolTab(12);
                            break;
                        case 42:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 44:
                            // isMuteUpdating prevents re-entry while the mute is applied. The
                            // database is marked unmuted before it is pushed to the controller.
                            if (!EditorActivity.this.isMuteUpdating && EditorActivity.this.clipManager != null) {
                                EditorActivity.this.isMuteUpdating = true;
                                EditorActivity.this.mediaDatabase.isVideosMute = false;
                                EditorActivity.this.clipManager.applyVideoMute(EditorActivity.this.mediaDatabase);
                                EditorActivity.this.isMuteUpdating = false;
                            }
                            break;
                        case 45:
                            EditorActivity.this.updateMusicState(true);
                            break;
                        case 46:
                        case 47:
                            // isResetting stops a second effect reload from starting while one is
                            // running. For 47 the flag is cleared on the worker thread when the
                            // reload ends. For 46 it is cleared when message 54 is handled.
                            if (!EditorActivity.this.isResetting && EditorActivity.this.clipManager != null) {
                                EditorActivity.this.isResetting = true;
                                // 47 reloads on a background thread behind the loading dialog. 46
                                // refreshes inline and then posts 54 with obj 8.
                                if (message.what == 47) {
                                    if (EditorActivity.this.loadingDialog == null) {
                                        EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                                    }
                                    EditorActivity.this.showLoadingDialog();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.clipManager.reloadEffects(EditorActivity.this.mediaDatabase);
                                            EditorActivity.this.isResetting = false;
                                        }
                                    }).start();
                                    break;
                                }
                                EditorActivity.this.clipManager.refreshEffects(EditorActivity.this.mediaDatabase);
                                Message message1 = new Message();
                                message1.what = 54;
                                message1.obj = 8;
                                EditorActivity.this.uiHandler.sendMessage(message1);
                            }
                            break;
                        case 54:
                            {
                                int intValue = (Integer) message.obj;
                                switch (intValue) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        {
                                            // obj 8 (sent by message 46) skips the bottom-menu
                                            // refresh. 0 and 10 also rebuild the menu. Any other
                                            // value does nothing and leaves isResetting as it was.
                                            if (intValue != 8) {
                                                EditorActivity.this.refreshBottomMenu();
                                            }
                                            EditorActivity.this.updateTimeline();
                                            if (!EditorActivity.this.isExporting && EditorActivity.canAutoPlay && !EditorActivity.this.myView.isPlaying()) {
                                                EditorActivity.this.togglePlayback(EditorActivity.this.myView.isPlaying(), true);
                                            }
                                            EditorActivity.canAutoPlay = true;
                                            EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message message = new Message();
                                                    message.what = 6;
                                                    message.obj = Integer.valueOf(EditorActivity.this.clipManager.getClipIndexByTime(EditorActivity.this.fxPlayCurTime))
                                                            .intValue();
                                                    message.arg1 = 1;
                                                    EditorActivity.this.uiHandler.sendMessage(message);
                                                }
                                            }, 200L);
                                            EditorActivity.this.isResetting = false;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        };
        isUserSeeking = false;
        isAudioReady = false;
        isVoiceReady = false;
        isTrimPreview = false;
        selectedTabIndex = 0;
        dragStartTime = 0.0F;
        // Each connection pushes its list from the database, aligns the service to the view's
        // render time in milliseconds, attaches the view, and starts playing. On disconnect the
        // field is nulled, so the handler's null checks skip that service.
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.audioClipService = ((AudioClipService.LocalBinder) binder).getService();
                if (EditorActivity.this.audioClipService != null) {
                    EditorActivity.this.audioClipService.setSoundList(EditorActivity.this.mediaDatabase.getSoundList());
                    if (EditorActivity.this.myView != null) {
                        // Render time is in seconds. Example: 3.25 s becomes 3250 ms.
                        EditorActivity.this.audioClipService.updatePlayTime((int) (EditorActivity.this.myView.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.audioClipService.setPlayer(EditorActivity.this.myView);
                    EditorActivity.this.audioClipService.startPlay();
                }
            }
        };
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
                if (EditorActivity.this.voiceClipService != null) {
                    // The same volume value is passed for both arguments.
                    EditorActivity.this.voiceClipService.setVolume(EditorActivity.this.mediaDatabase.f_music, EditorActivity.this.mediaDatabase.f_music);
                    EditorActivity.this.voiceClipService.setVoiceList(EditorActivity.this.mediaDatabase.getVoiceList());
                    if (EditorActivity.this.myView != null) {
                        EditorActivity.this.voiceClipService.updatePlayTime((int) (EditorActivity.this.myView.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.voiceClipService.setPlayer(EditorActivity.this.myView);
                    EditorActivity.this.voiceClipService.startPlay();
                }
            }
        };
        fxSoundConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (EditorActivity.this.fxSoundService != null) {
                    EditorActivity.this.fxSoundService.setFxSoundList(EditorActivity.this.mediaDatabase.getFxSoundEntityList());
                    if (EditorActivity.this.myView != null) {
                        EditorActivity.this.fxSoundService.updatePlayTime((int) (EditorActivity.this.myView.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.fxSoundService.setPlayer(EditorActivity.this.myView);
                    EditorActivity.this.fxSoundService.startPlay();
                }
            }
        };
        // Fixed request codes: none is -1, normal is 0, play is 1.
        REQUEST_NONE = -1;
        REQUEST_NORMAL = 0;
        REQUEST_PLAY = 1;
        watermarkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.logDebug("test", "Shareactity has reached ");
                // Only the "ad_install_watermark" action is handled. It records the install and
                // refreshes the watermark.
                if (intent.getAction().equals("ad_install_watermark")) {
                    UserInfoPrefs.recordAdInstall(context);
                    EditorActivity.this.updateWatermark();
                    // The extra analytics event is sent only when an install time is already
                    // stored.
                    if (!UserInfoPrefs.isAdInstallTimeEmpty(context)) {
                        MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EDITORACTIVITY");
                    }
                }
            }
        };
        layoutLeft = 0;
        layoutTop = 0;
        layoutRight = 0;
        layoutBottom = 0;
        layoutMargin = 0;
        selectedLayoutIndex = -1;
        isEditorReady = false;
        pendingSeek = false;
        exportDialog = null;
        exportProgressBar = null;
        exportTitleView = null;
        exportCancelled = false;
        isExporting = false;
        // Updates the material list while a material is downloading.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 3:
                        {
                            SiteInfoBean serializable = (SiteInfoBean) message.getData().getSerializable("item");
                            if (serializable != null) {
                                if (EditorActivity.this.soundAdapter != null) {
                                    EditorActivity.this.soundAdapter.notifyDataSetChanged();
                                }
                                // Stops with a toast when free space is less than the bytes still
                                // to fetch. Example: 8,000,000-byte file with 3,000,000 downloaded
                                // needs 5,000,000 free.
                                if (MaterialDownloadUtils.getFreeSpace()
                                        < serializable.fileSize - serializable.downloadLength) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                // A lost connection only shows a warning. The handler does not
                                // stop or retry.
                                if (!NetworkUtil.isNetworkAvailable(EditorActivity.appContext)) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    case 4:
                        {
                            int materialId = message.getData().getInt("materialID");
                            if (EditorActivity.this.soundAdapter != null) {
                                EditorActivity.this.soundAdapter.notifyDataSetChanged();
                            }
                            if (EditorActivity.this.effectListView != null) {
                                // Row views are found by tag plus material id. A row that is not
                                // currently in the list is not found, and nothing is updated for
                                // it.
                                VerticalProgressBar bar = (VerticalProgressBar) EditorActivity.this.effectListView.findViewWithTag("pb"
                                        + materialId);
                                // A finished download hides the progress bar and the download icon
                                // (8 is View.GONE).
                                if (bar != null && bar.getVisibility() != 8) {
                                    bar.setVisibility(8);
                                }
                                ImageView view = (ImageView) EditorActivity.this.effectListView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                            }
                            break;
                        }
                    case 5:
                        {
                            int materialId = message.getData().getInt("materialID");
                            int process = message.getData().getInt("process");
                            // A progress of 0 is skipped. Otherwise the bar is made visible (0 is
                            // View.VISIBLE) and set out of 100, the download icon is hidden, and
                            // the percentage text is shown.
                            if (EditorActivity.this.effectListView != null && process != 0) {
                                VerticalProgressBar bar = (VerticalProgressBar) EditorActivity.this.effectListView.findViewWithTag("pb"
                                        + materialId);
                                if (bar != null) {
                                    if (bar.getVisibility() != 0) {
                                        bar.setVisibility(0);
                                    }
                                    bar.setMax(100);
                                    bar.setProgress(process);
                                }
                                ImageView view = (ImageView) EditorActivity.this.effectListView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                                TextView processView = (TextView) EditorActivity.this.effectListView.findViewWithTag("tv_process" + materialId);
                                if (processView != null) {
                                    if (processView.getVisibility() != 0) {
                                        processView.setVisibility(0);
                                    }
                                    processView.setText(process + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        isToolbarShown = false;
        isMenuExpanded = false;
        toolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
        touchDownTime = 0L;
        touchUpTime = 0L;
        // A press longer than one second counts as a long click on the tool item.
        longPressTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                        {
                            EditorActivity.this.touchDownTime = System.currentTimeMillis();
                            break;
                        }
                    case 1:
                        {
                            EditorActivity.this.touchUpTime = System.currentTimeMillis();
                            if (EditorActivity.this.touchUpTime - EditorActivity.this.touchDownTime > 1000L) {
                                // The tool item's tag must be an integer string. Anything else
                                // makes parseInt throw.
                                int parseInt = Integer.parseInt(view.getTag().toString());
                                EditorActivity.this.onToolItemLongClick(null, view, parseInt, 0L);
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Returns false so the same touch still reaches the normal click handling.
                return false;
            }
        };
        backgroundAdapter = null;
        musicDialog = null;
        filterGroup = null;
        selectedFilterIndex = 0;
        lastFilterIndex = 0;
    }
}
