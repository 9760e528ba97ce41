/*
 * Lets the user place, time, move and remove 3D effects on a slideshow, with a live preview, and
 * hands the edited project back to the editor screen. The project arrives as a MediaDatabase in
 * the intent and is changed in place. The preview (VideoPlayer plus EditorController) is built on
 * the first window focus. Timeline callbacks, FreePuzzleView token gestures, the effect picker
 * popup and the volume bar all update the selected effect, then post a message to PlaybackHandler,
 * which pushes the database back to the controller. A bound FxSoundService plays each effect's
 * sounds in step with the player. On leaving, the work is either kept or replaced by a deep copy
 * taken in onCreate, and the database is returned with result code 6.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.audio.FxSoundIds;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.FxU3DEntity;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.FxSoundEntity;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.FxTimelineView;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.jalvomex.editor.slideshow.util.UpgradeDialogs;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Acts as the volume seek bar listener, the material download listener and the timeline listener,
 * so most user input and download progress arrive through the overridden methods below.
 */
public class ConfigFxActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener, FxTimelineView.OnTimelineListener {
    /**
     * Set from the display metrics in onCreate. Used both as the height of the square preview
     * frame and as the width of the fixed-ratio preview sizes chosen in addFx.
     */
    public static int screenWidth;
    public static int screenHeight;

    private final String TAG = "ConfigFxActivity";
    private RelativeLayout glViewContainer;
    private VideoPlayer videoRenderer;
    private Context context;
    private FrameLayout previewContainer;
    private FrameLayout previewFrame;
    private TextView textLength;
    private FxTimelineView timelineView;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton cancelMusicButton;
    private Button previewButton;
    private Button muteButton;
    private TextView seekText;
    /**
     * Total timeline length in milliseconds, known only after the renderer is built in
     * onWindowFocusChanged. seekToMsec does nothing while it is still zero.
     */
    private int durationMsec;
    private int clipIndex = 0;
    private PuzzleToken selectedToken;
    /**
     * Deep-copied snapshot of the effect list, filled by a background thread in onCreate. It is
     * volatile so the UI thread reading it in finishWithResult sees the finished list. While it is
     * still null, leaving without saving keeps the current list.
     */
    private volatile ArrayList<FxU3DEntity> u3dEntityCache;
    private LinearLayout volumeSeekLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private PopupWindow optionsPopup;
    /**
     * PlaybackHandler instance created in initViews. It is handed to both VideoPlayer and
     * EditorController, so player state messages and this class's own refresh requests share one
     * queue on the main thread.
     */
    private Handler messageHandler;
    private EditorController clipController;
    private MediaDatabase mediaDatabase;
    private FxSoundService fxSoundService = null;
    /**
     * When the binding completes, the current sound list is loaded before play is called, and the
     * renderer is attached so the service can follow the player's time.
     */
    private ServiceConnection fxServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            fxSoundService = null;
            Logger.logInfo(TAG, "onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            Logger.logInfo(TAG, "onServiceConnected =============绑定成功============");
            fxSoundService = ((FxSoundService.FxSoundBinder) arg1).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                Logger.logInfo(TAG, "onServiceConnected====>" + timelineView.getMsecForTimeline());
                fxSoundService.play();
                fxSoundService.setPlayer(videoRenderer);
            }
        }
    };
    private Button okButton;
    /**
     * The effect the controls act on. Many callbacks reassign it directly, and applyFxSelection
     * reassigns it while also updating the buttons and the volume bar. Null means no effect covers
     * the current time.
     */
    private FxU3DEntity curFx;
    /**
     * Handles only what == 10, which redraws the timeline. The timeline gets this handler in
     * onWindowFocusChanged, and showPreciseTimeTip posts its delayed tip through it.
     */
    private Handler popupHandler;
    /**
     * Total timeline duration in seconds, refreshed on every timeline touch. The edge-drag
     * callbacks use it to keep an end edge inside the timeline.
     */
    private float totalTime = 0.0F;
    private boolean isWindowFocused = false;
    /**
     * Preview start position in seconds, read from the intent. addFx overwrites it with the new
     * effect's start before rebuilding the renderer, and rebuildRenderer starts playback from it.
     */
    private float renderTime = 0;
    private int editorClipIndex = 0;
    private int popupDelay = 0;
    /**
     * Set while an effect is being added or replaced. Effect list clicks are ignored while it is
     * true, and most handler paths clear it when their work completes.
     */
    private boolean isBusy;
    /**
     * Last measured size of the GL view, shared between instances through static fields. These are
     * the fallback sizes when the intent carries no editor size, and they are returned to the
     * editor in finishWithResult.
     */
    private static int glWidthConfig;
    private static int glHeightConfig;
    private Toolbar toolbar;
    private FreePuzzleView freePuzzleView;
    private LinearLayout effectLayout;
    private RecyclerView effectRecycler;
    private EffectListAdapter effectAdapter;
    /**
     * Kept in step with the effect adapter's items: index N holds the path of item N. It maps a
     * clicked position to a path and maps curFx.u3dFxPath back to a selected position.
     */
    ArrayList<String> fxPaths = new ArrayList<String>();
    private String loadType;
    private boolean isFirstLoad = true;
    private boolean isRestarted;
    /**
     * Set by every edit. onBackPressed reads it to decide between the save prompt and leaving
     * straight away.
     */
    private Boolean isModified = false;
    private boolean tipShown = false;
    private boolean isTipsPending = false;
    private Button preciseTimeButton;
    /**
     * Read by onPrepareOptionsMenu to show or hide the tick item. It is cleared 400 ms after the
     * effect popup opens and set again when the popup is dismissed.
     */
    private boolean isNextVisible = true;
    /**
     * Records in onPause whether the player was playing, so onResume can restart playback 800 ms
     * later.
     */
    boolean isResumePending = false;
    /**
     * True while one effect plays from its start to its end as a preview. PlaybackHandler stops
     * playback at curFx.endTime while this is set, and most edit controls ignore taps until it
     * clears.
     */
    private boolean isPlayingFx = false;
    boolean isFirstFocus = true;
    private LoadingDialog loadingDialog;
    private boolean isPendingDismiss = false;
    private boolean isRenderReady = false;
    /**
     * reloadEffectList rebuilds the adapter only when this is true. An effect item click sets it
     * back to false.
     */
    private boolean isEffectReloadPending = false;
    /**
     * True while a token is dragged during playback to record a motion path. While it is set, each
     * move event appends a FxMoveDragEntity to dragEntityList.
     */
    private boolean isDragging;
    private boolean isFxViewShowing;
    /**
     * Time in seconds where the recorded path starts. onMoveDrag may move it to the end of the
     * last path segment that is kept.
     */
    private float dragStartTime;
    /**
     * The effect's end time before recording started. When recording ends, the end is set back to
     * at least this value.
     */
    private float dragEndBound;
    private List<FxMoveDragEntity> dragEntityList = null;
    private FxMoveDragEntity dragEntity = null;
    private FxU3DEntity cachedFx = null;
    private int fxIndex = 0;
    /**
     * Clip index seen at the previous time update, -1 before the first one. PlaybackHandler
     * compares it with the current index to spot a move from a video clip to an image clip.
     */
    int lastClipIndex = -1;
    int touchDownX = 0;
    int touchDownY = 0;
    int touchMoveX = 0;
    int touchMoveY = 0;
    int lastSelectedPosition = -1;
    private int itemWidthDp = 45;
    private int itemMarginDp = 10;
    private int progressStep = 25;

    /**
     * Current preview size in pixels. Token positions and cell offsets are scaled against it, and
     * addFx may replace it with a 1:1, 4:3 or 16:9 size.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static int curFxId = 0;
    /**
     * Static flag for whether tokens are being drawn. Many paths set or clear it, and onDestroy
     * resets it together with curFxId.
     */
    public static boolean isFxDrawing = false;
    public static boolean isFirstRun = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_fx);
        Logger.logInfo(TAG, "xxw onCreate===>");
        context = this;
        Intent intent = getIntent();
        // The whole project travels as a serialized extra, so this activity edits its own copy.
        // finishWithResult returns that copy to the editor.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");

        // Without editor extras, the sizes left by a previous instance in the static config fields
        // are used.
        glViewWidth = intent.getIntExtra("glWidthEditor", glWidthConfig);
        glViewHeight = intent.getIntExtra("glHeightEditor", glHeightConfig);

        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

        // Keep a copy of the fx list so that leaving without saving can restore it
        new Thread() {
            @Override
            public void run() {
                // When the database has no effect list, the snapshot is an empty list, so
                // discarding changes later leaves the project with no effects.
                ArrayList<FxU3DEntity> copy = new ArrayList<FxU3DEntity>();
                if (mediaDatabase.getFxU3DEntityList() != null) {
                    copy.addAll(SerializationUtil.deepCopyList(mediaDatabase.getFxU3DEntityList()));
                }
                u3dEntityCache = copy;
            }
        }.start();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // Taken before initViews, which sizes the preview frame from screenWidth.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        initViews();
        initFxHandler();
        // Read here, but showPreciseTimeTip reads the same resource again for its own delay.
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
        Tools.initialize();
    }

    private void initFxHandler() {
        // A plain Handler bound to the main thread's looper, because onCreate runs on the main
        // thread.
        popupHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (isModified) {
            showSaveConfirmDialog();
        } else {
            finishWithResult(false);
        }
    }

    private void showSaveConfirmDialog() {
        // The first click listener keeps the edits (true) and the second restores the snapshot
        // (false). The key listener dismisses the dialog and returns false, so the key event is
        // not consumed.
        DialogUtils.showTipDialog(this, "", getString(R.string.save_operation),
                false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    private void initViews() {
        previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);

        textLength = (TextView) findViewById(R.id.conf_text_length);
        volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        videoVolumeText.setText("0%");
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (FxTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);

        // The preview frame is as tall as the screen is wide, so the preview area is square before
        // the GL view is sized inside it.
        LinearLayout.LayoutParams currentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ConfigFxActivity.screenWidth);
        previewFrame.setLayoutParams(currentParams);

        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        PreviewClickListener listener = new PreviewClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewFrame.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        addMusicButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        cancelMusicButton.setOnClickListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(listener);

        // These controls stay disabled until the renderer is ready. The first-focus runnable
        // enables the volume bar and delete button, and applyFxSelection enables the add button.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        // Created before any renderer exists, because rebuildRenderer passes this handler to
        // VideoPlayer and EditorController.
        messageHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        preciseTimeButton = (Button) findViewById(R.id.bt_duration_selection);
        preciseTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The precise-time picker is not offered while a single effect is previewing.
                if (!isPlayingFx) {
                    showFastSettingPicker();
                }
            }
        });
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_fx);
        // Receives the gestures made on effect tokens and writes the resulting position, matrix,
        // scale and rotation back into curFx.
        freePuzzleView.setCellChangeListener(new FreePuzzleView.CellChangeListener() {
            @Override
            public void onCellChanged(int mode, Matrix matrix, float sx, float sy, float scale_sx,
                                     float scale_sy, float rotation, float[] regionPointsTmp, float posX, float posY,
                                     float rotate_rest, double rotationChangeDegrees, float centerTmpX,
                                     boolean isPointInRegion) {
                // Mode 1 is handled as a move (it writes offsets and motion path points) and mode
                // 3 as a rotate or scale (it writes scale, rotation and cell size). Other modes
                // are ignored.
                switch (mode) {
                    case 1:
                        // Without a selected effect, the timeline entity at the current render
                        // time in milliseconds is taken. The gesture is dropped when that also
                        // yields null.
                        if (curFx == null) {
                            curFx = timelineView.createFrameBitmap((int) (videoRenderer.getRenderTime() * 1000));
                            Logger.logInfo("xxw3", "curFx is null 找不到字幕");
                            if (curFx == null) {
                                return;
                            }
                        }

                        // While recording, every move appends a segment that starts where the
                        // previous one ended. For example, with dragStartTime 2.0 and moves at 2.3
                        // and 2.5, the segments are 2.0–2.3 and 2.3–2.5, each holding the finger
                        // position.
                        if (isDragging) {
                            int moveDragListSize = dragEntityList.size();
                            if (moveDragListSize == 0) {
                                dragEntity = new FxMoveDragEntity(dragStartTime,
                                        videoRenderer.getRenderTime(), posX, posY);
                                dragEntityList.add(dragEntity);
                            } else {
                                float curRenderTime = videoRenderer.getRenderTime();
                                // A render time of 0 adds no segment, so no segment ends at the
                                // timeline start.
                                if (curRenderTime > 0f) {
                                    dragEntity = new FxMoveDragEntity(
                                            dragEntityList.get(moveDragListSize - 1).endTime,
                                            curRenderTime, posX, posY);
                                    dragEntityList.add(dragEntity);

                                    // Segments go straight into the effect's own list only when it
                                    // already has a path. Otherwise onCellChangeEnd copies the
                                    // whole recorded list in one step.
                                    if (curFx.moveDragList.size() > 0) {
                                        curFx.moveDragList.add(dragEntity);
                                    }
                                }
                            }
                        } else {
                            // Outside recording, a move edits the position of the path segment
                            // covering the current time. Before the first segment the first one is
                            // edited, at or after the last end the last one, and otherwise the
                            // loop stops as soon as a segment starts after now.
                            int moveDragListSize = curFx.moveDragList.size();
                            if (moveDragListSize > 0) {
                                float curRenderTime = videoRenderer.getRenderTime();
                                FxMoveDragEntity moveDragEntity = curFx.moveDragList
                                        .get(0);
                                if (curRenderTime <= moveDragEntity.startTime) {
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else if (curRenderTime >= curFx.moveDragList.get(
                                            moveDragListSize - 1).endTime) {
                                    moveDragEntity = curFx.moveDragList
                                            .get(moveDragListSize - 1);
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else {
                                    for (FxMoveDragEntity entity : curFx.moveDragList) {
                                        if (curRenderTime >= entity.startTime
                                                && curRenderTime < entity.endTime) {
                                            entity.posX = posX;
                                            entity.posY = posY;
                                        } else {
                                            if (entity.startTime > curRenderTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The static matrix and offsets are updated as well, so an effect without
                        // a path still follows the token.
                        matrix.getValues(curFx.matrix_value);
                        curFx.offset_x = (int) posX;
                        curFx.offset_y = (int) posY;

                        // What 49 makes PlaybackHandler push the database to the controller, so
                        // the preview shows the new position.
                        Message msg = new Message();
                        msg.what = 49;
                        messageHandler.sendMessage(msg);

                        break;
                    case 3:
                        if (curFx != null) {
                            if (freePuzzleView.getTokenList() != null) {
                                PuzzleToken token_tmp = freePuzzleView.getTokenList().getCurrentToken();
                                if (token_tmp != null) {
                                    // Copies the token's initial rotation and its on-screen cell
                                    // size into the effect.
                                    curFx.rotate_init = token_tmp.initRotation;
                                    PointF textCenter = token_tmp.getCellSize(matrix);
                                    curFx.cellWidth = textCenter.x;
                                    curFx.cellHeight = textCenter.y;
                                }
                            }

                            // startScale is captured on touch down, so the gesture's scale
                            // multiplies the scale at gesture start rather than the previous move.
                            // For example, 1.2 at touch down and scale_sx 1.5 give 1.8.
                            curFx.fxScale = startScale * scale_sx;
                            Logger.logInfo("", "CENTER_ROTATE scale_sx: " + scale_sx
                                    + " | subtitleScale2: " + curFx.fxScale
                                    + " | curFx.cellWidth:" + curFx.cellWidth);
                            matrix.getValues(curFx.matrix_value);

                            Logger.logInfo("xxw1", "curFx.cellWidth:" + curFx.cellWidth);

                            if (mode == 3) {
                                Logger.logInfo("Text", "rotationChange:" + rotate_rest);
                                curFx.rotate_rest = rotate_rest;
                            }

                            // What 48 also pushes the database to the controller, as case 49 does.
                            msg = new Message();
                            msg.what = 48;
                            messageHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCellChangeEnd(int mode, Matrix matrix, float sx, float sy, float scale_sx,
                                      float posX, float posY,
                                      boolean isPointInRegion, boolean isCallback) {
                // Any finished gesture counts as an edit, including one ignored below.
                isModified = true;

                // Rotate or scale gestures (mode 3) finish in onCellChanged. Only moves are
                // finalised here.
                if (curFx != null && mode != 3) {
                    if (isDragging) {
                        isDragging = false;

                        // Stops recording on the view and the timeline, then pauses playback, so
                        // the render time read below is the point where the path ends.
                        freePuzzleView.finishDrag();
                        timelineView.setIsDragSelect(false);

                        if (videoRenderer.isPlaying()) {
                            videoRenderer.pause();
                        }

                        if (dragEntityList != null && dragEntityList.size() > 0) {
                            float curRenderTime = videoRenderer.getRenderTime();
                            if (curRenderTime > 0f) {
                                // A last segment runs from the previous segment's end to now. Its
                                // end is kept at least 0.5 s after the effect start: with a start
                                // of 3.0 and now at 3.2, the end becomes 3.5.
                                dragEntity = new FxMoveDragEntity(0f, curRenderTime,
                                        posX, posY);
                                dragEntity.startTime = dragEntityList
                                        .get(dragEntityList.size() - 1).endTime;
                                if (dragEntity.endTime - curFx.startTime < 0.5f) {
                                    dragEntity.endTime = curFx.startTime + 0.5f;
                                }
                                dragEntityList.add(dragEntity);
                            } else {
                                // With a render time of 0, the previous segment is reused instead
                                // of adding a zero-time one.
                                dragEntity = dragEntityList.get(dragEntityList.size() - 1);
                            }

                            // The effect ends at the later of the path end and its pre-recording
                            // end. A path ending at 7.0 with a bound of 5.0 gives 7.0, and the
                            // millisecond field is set from it below.
                            if (dragEntity.endTime >= dragEndBound) {
                                curFx.endTime = dragEntity.endTime;
                            } else {
                                curFx.endTime = dragEndBound;
                            }

                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);

                            // If segments were already appended one by one during the drag, only
                            // the last is added. Otherwise the whole recorded list becomes the
                            // path.
                            if (curFx.moveDragList.size() > 0) {
                                curFx.moveDragList.add(dragEntity);
                            } else {
                                curFx.moveDragList.addAll(dragEntityList);
                            }
                        } else {
                            // Nothing was recorded, so the end that onMoveDrag stretched to the
                            // timeline end goes back to the pre-recording value.
                            curFx.endTime = dragEndBound;

                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                        }

                        dragEntityList = null;
                        dragEntity = null;

                        // After 100 ms the preview moves to one millisecond before the new end, so
                        // the time still falls inside the effect's start–end range. The token's
                        // time range is updated and the token is placed from the effect data.
                        messageHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                float curRenderTime = curFx.endTime - 0.001f;
                                syncClipAtTime(curRenderTime);
                                timelineView.seekTimeline((int) (curRenderTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (curRenderTime * 1000)));
                                PuzzleToken token_tmp = freePuzzleView.getTokenList().getCurrentToken();
                                if (token_tmp != null) {
                                    token_tmp.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                                }
                                updateFreeCellMatrix(false);
                            }
                        }, 100);
                    } else {
                        // A move outside recording edits the same covering segment chosen in
                        // onCellChanged, so the final finger position is stored.
                        int moveDragListSize = curFx.moveDragList.size();
                        if (moveDragListSize > 0) {
                            float curRenderTime = videoRenderer.getRenderTime();
                            FxMoveDragEntity moveDragEntity = curFx.moveDragList
                                    .get(0);
                            if (curRenderTime <= moveDragEntity.startTime) {
                                moveDragEntity.posX = posX;
                                moveDragEntity.posY = posY;
                            } else if (curRenderTime >= curFx.moveDragList.get(
                                        moveDragListSize - 1).endTime) {
                                moveDragEntity = curFx.moveDragList
                                        .get(moveDragListSize - 1);
                                moveDragEntity.posX = posX;
                                moveDragEntity.posY = posY;
                            } else {
                                for (FxMoveDragEntity entity : curFx.moveDragList) {
                                    if (curRenderTime >= entity.startTime
                                            && curRenderTime < entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else {
                                        if (entity.startTime > curRenderTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    curFx.offset_x = (int) posX;
                    curFx.offset_y = (int) posY;

                    matrix.getValues(curFx.matrix_value);

                    // The refresh message is sent here only when isPointInRegion is false.
                    if (!isPointInRegion) {
                        Message msg = new Message();
                        msg.what = 49;
                        messageHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onMoveDrag(boolean isDraging) {
                // Prepares recording a motion path. Existing path segments after the current time
                // are dropped, the effect is stretched to the timeline end, and playback starts so
                // that time advances while the finger moves.
                if (curFx != null && videoRenderer != null && clipController != null) {
                    startScale = curFx.fxScale;
                    if (isDraging) {
                        dragEntityList = new ArrayList<FxMoveDragEntity>();
                        dragStartTime = videoRenderer.getRenderTime();
                        dragEndBound = curFx.endTime;

                        if (curFx.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> tmpMoveList = new ArrayList<FxMoveDragEntity>();
                            for (FxMoveDragEntity entity : curFx.moveDragList) {
                                // Keeps segments that start at or before now. The loop stops at
                                // the first later segment whose end is past now. With segments
                                // 0–1, 1–2 and 2–4 and now at 1.5, it keeps 0–1 and 1–2 and stops
                                // at 2–4.
                                if (entity.startTime <= dragStartTime) {
                                    tmpMoveList.add(entity);
                                } else {
                                    if (entity.endTime > dragStartTime) {
                                        break;
                                    }
                                }
                            }

                            if (tmpMoveList.size() > 0) {
                                // Recording continues from the last kept segment's end. In the
                                // example above dragStartTime becomes 2.0, not 1.5.
                                dragStartTime = tmpMoveList
                                        .get(tmpMoveList.size() - 1).endTime;
                            } else {
                                if (freePuzzleView.getTokenList() != null) {
                                    PuzzleToken token_tmp = freePuzzleView.getTokenList().getCurrentToken();

                                    if (token_tmp != null) {
                                        PointF centerTmp = token_tmp.getCenter();

                                        // Without a kept path, the token's current center becomes
                                        // the effect's static offset.
                                        curFx.offset_x = centerTmp.x;
                                        curFx.offset_y = centerTmp.y;
                                    }
                                }
                            }

                            curFx.moveDragList = tmpMoveList;
                        }
                        // The effect is stretched to 0.01 s before the timeline end so it stays
                        // visible for the whole recording. onCellChangeEnd or PlaybackHandler case
                        // 0 sets the final end.
                        curFx.endTime = clipController.getTimeline().getTotalDuration() - 0.01f;

                        Message msg = new Message();
                        msg.what = 49;
                        messageHandler.sendMessage(msg);

                        if (!videoRenderer.isPlaying()) {
                            videoRenderer.play();
                        }

                        // Set last, after playback starts, so the move callbacks begin appending
                        // segments only once everything is ready.
                        isDragging = true;
                    }
                }
            }

            @Override
            public void onCellTouchDown() {
                if (curFx != null) {
                    // Scale and offsets at touch down. Scale gestures multiply startScale, and
                    // addFx places the next effect at the saved offsets.
                    startScale = curFx.fxScale;
                    savedOffsetX = curFx.offset_x;
                    savedOffsetY = curFx.offset_y;
                }
            }

            @Override
            public void onCellTouchUp() {
                if (isDragging) {
                }
            }

            @Override
            public void onCellClick(float x, float y) {
                if (curFx != null && videoRenderer != null) {
                    if (freePuzzleView.getTokenList() != null) {
                        float curRenderTime = videoRenderer.getRenderTime();
                        // Looks for a type-3 token at the tap point that is active at the current
                        // time in milliseconds, passing the current effect's id.
                        PuzzleToken currentToekn = freePuzzleView.getTokenList().hitTest(
                                3, curFx.id, (int) (curRenderTime * 1000), x, y);

                        // Only a tap on a different effect changes the selection: the old effect's
                        // fade flag is cleared, the new one is selected on the timeline and the
                        // token list, and its sort order in the database is updated.
                        if (currentToekn != null && curFx.id != currentToekn.id) {
                            curFx.fxIsFadeShow = 0;
                            curFx = timelineView.getEntityById(currentToekn.id);

                            if (curFx != null) {
                                curFx.fxIsFadeShow = 1;
                                timelineView.setCurFxU3DEntity(curFx);
                                freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
                                // When the effect was last laid out for a different view size, the
                                // token is first placed without a refresh message. The second call
                                // then places it again and sends what 48.
                                if (!isFxViewShowing
                                        && (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight)) {
                                    updateFreeCellMatrix(false);
                                }
                                updateFreeCellMatrix(true);
                                isFxViewShowing = true;
                                freePuzzleView.setIsDrawShow(true);

                                mediaDatabase.updateFxSort(curFx);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragSelectChanged(boolean isDragSelect) {
                // Mirrors the drag-select state onto the timeline. An analytics event is logged
                // only when it turns on.
                timelineView.setIsDragSelect(isDragSelect);
                if (isDragSelect) {
                    MobclickAgent.onEvent(context,
                            "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow goes through onBackPressed, so unsaved edits still bring up the prompt.
        // The tick keeps the edits.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            finishWithResult(true);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the tick item's visibility in step with isNextVisible. invalidateOptionsMenu makes
        // the menu call this again.
        if (isNextVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isWindowFocused = false;
        MobclickAgent.onPause(this);
        // If the player was running, it is paused along with the sound service, and onResume
        // restarts both.
        if (videoRenderer != null && videoRenderer.isPlaying()) {
            isResumePending = true;
            videoRenderer.pause();
            videoRenderer.pause();
            pauseFxService();
        } else {
            isResumePending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers this instance under a fixed key in the application's activity registry.
        VideoEditorApplication.activityRegistry.put("ConfigFxActivity", this);
        if (isResumePending) {
            isResumePending = false;

            // Playback restarts 800 ms after resuming, together with the effect sounds, and the
            // preview button is hidden to match.
            messageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    videoRenderer.play();
                    resumeFxService();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        if (videoRenderer != null) {
            // Counterpart of setRendering(false) in onStop.
            videoRenderer.setRendering(true);
        }
        // Rebuilds the effect list on a worker thread when a reload is pending.
        reloadEffectList();
    }

    /**
     * For a non-image clip at the given time, moves the decoder to the matching point and posts
     * playVideo. The decoder position is render time minus clip start plus trim start. For
     * example, 6.0 − 4.0 + 1.5 = 3.5 s, which seeks to 3510 ms.
     */
    private void seekToRenderTime(float renderTime) {
        if (videoRenderer != null && clipController != null) {
            int tmp_cur_clip_index = clipController.getClipIndex(renderTime);
            ArrayList<ClipInfo> iClips = clipController.getTimeline().getClipList();
            if (iClips != null) {
                Logger.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);

                // The clip is looked up by the renderTime argument, while the seek position is
                // computed from the player's current render time.
                final ClipInfo clip = iClips.get(tmp_cur_clip_index);
                if (clip.type != MediaType.Image) {
                    final float seekPositionF = (videoRenderer.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime);
                    Logger.logInfo(TAG, "prepared===" + videoRenderer.getRenderTime() + "===" + clip.gVideoClipStartTime
                            + "===" + clip.trimStartTime);
                    // Positions of 0.1 s or less are not sought, so playback begins where the
                    // decoder already is.
                    if (seekPositionF > 0.1) {
                        // Both runnables are posted with zero delay, so they run in order after
                        // the current message: first the seek, then playVideo.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logInfo("Seek", "seekVideo"
                                        + " EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                videoRenderer.seekVideo((int) (seekPositionF * 1000) + 10);
                            }
                        }, 0);
                    }
                    this.messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoRenderer != null) {
                                videoRenderer.playVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * Moves the paused preview to a timeline position in milliseconds. Nothing happens while the
     * player is playing or before the duration is known.
     */
    private void seekToMsec(int msec) {
        if (videoRenderer != null && clipController != null
                && !videoRenderer.isPlaying() && durationMsec != 0) {
            // The exact end is pulled back by 1 ms so the render time still falls inside the last
            // clip.
            if (msec == durationMsec) {
                msec = msec - 1;
            }
            float renderPos = msec / 1000.0F;
            videoRenderer.setRenderTime(renderPos);
            // A play state other than -1 is reset to -1 after every timeline seek.
            int clipIndex = videoRenderer.getPlayState();
            if (clipIndex != -1) {
                videoRenderer.setPlayState(-1);
            }
            ArrayList<ClipInfo> iClips = clipController.getTimeline().getClipList();
            if (iClips != null) {
                ClipInfo clip = iClips.get(clipController.getClipIndex(renderPos));
                if (clip.type == MediaType.Video) {
                    // For a video clip, the decoder seeks to trim start plus the offset into the
                    // clip. Render 10.0 with clip start 8.0 and trim 0.5 gives 2.5 s, so 2500 ms.
                    // A negative result skips the seek.
                    float trimStart = renderPos - clip.gVideoClipStartTime;
                    float seekTime = clip.trimStartTime + trimStart;
                    if (seekTime >= 0) {
                        videoRenderer.seekVideo((int) (seekTime * 1000));
                    }
                }
            }
        }
    }

    /**
     * Sets the player's render time and seeks a video clip's decoder to the matching frame. The
     * clip index is returned so callers can inspect that clip. It returns 0 when there is no
     * renderer, and it expects clipController to be set whenever the renderer exists.
     */
    private int syncClipAtTime(float renderPos) {
        if (videoRenderer == null) {
            return 0;
        }
        videoRenderer.setRenderTime(renderPos);
        int clipIndex;
        clipIndex = clipController.getClipIndex(renderPos);
        MediaClip mClip = mediaDatabase.getClip(clipIndex);
        if (mClip != null
                && mClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float rhythmClipStartTime = clipController.getClipStartTime(clipIndex);
            videoRenderer
                    .seekVideo(mClip.getTrimStartTime()
                            + (int) ((renderPos - rhythmClipStartTime) * 1000));
        }
        return clipIndex;
    }

    @Override
    public void onEntitySelected(FxU3DEntity entity) {
        // Re-applies the button and volume state for the current effect.
        applyFxSelection(curFx, false);
    }

    @Override
    public void onTimelineOffsetChanged(float time) {
        isFxDrawing = false;
        int msec = timelineView.timelineToMsec(time);
        Logger.logInfo(TAG, "================>" + msec);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(msec));
        if (videoRenderer != null) {
            videoRenderer.setSeeking(true);
        }
        seekToMsec(msec);
    }

    @Override
    public void onTimelineTouched(FxTimelineView timeline) {
        if (videoRenderer == null || clipController == null) {
            return;
        }
        // Refreshes the cached total used by the edge-drag clamps, then stops any playback and its
        // sounds so the scrub starts from a paused state.
        totalTime = clipController.getTimeline().getTotalDuration();
        if (videoRenderer.isPlaying()) {
            videoRenderer.pause();
            isPlayingFx = false;
            if (fxSoundService != null) {
                fxSoundService.pause();
            }
            previewButton.setVisibility(View.VISIBLE);
        }

        if (preciseTimeButton.getVisibility() != View.GONE) {
            preciseTimeButton.setVisibility(View.GONE);
        }

        // All tokens are hidden while scrubbing. onTimelineSeek shows the token for the effect
        // under the new position.
        if (freePuzzleView != null) {
            isFxDrawing = false;
            freePuzzleView.setIsDrawShowAll(false);
        }
    }

    @Override
    public void onTimelineSeek(boolean isEntitySelcted, float position) {
        Logger.logInfo("xxw2", "onTouchTimelineUp:" + isEntitySelcted);
        if (isEntitySelcted) {
            // A tap on an effect selects it. For a type-2 effect, the preview jumps to whichever
            // edge is closer. With start 2.0, end 6.0 and a tap at 5.0, the midpoint is 4.0, so
            // render time becomes 5.999.
            curFx = mediaDatabase.findFxCell(position);
            if (curFx != null && curFx.fxType == 2) {
                // The second-based times are refreshed from the millisecond fields, which the
                // timeline edits.
                curFx.startTime = curFx.gVideoStartTime / 1000F;
                curFx.endTime = curFx.gVideoEndTime / 1000F;
                float curRenderTime = 0f;
                if (position >= (curFx.startTime + curFx.endTime) / 2F) {
                    curRenderTime = curFx.endTime - 0.001f;
                } else {
                    curRenderTime = curFx.startTime + 0.001f;
                }

                syncClipAtTime(curRenderTime);
                timelineView.seekTimeline((int) (curRenderTime * 1000), false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (curRenderTime * 1000)));
                selectedToken = freePuzzleView.getTokenList().findTokenAtTime(3, (int) (position * 1000));
            }
        } else {
            // A tap on empty timeline selects whatever effect covers the current render time and
            // syncs the decoder there.
            selectedToken = null;
            if (videoRenderer != null) {
                float curRenderTime = videoRenderer.getRenderTime();
                curFx = mediaDatabase.findFxCell(curRenderTime);
                syncClipAtTime(curRenderTime);
            }
        }

        // A type-2 effect gets its token shown and selected. It is re-placed from the effect data
        // only when a token was found at the tapped time.
        if (curFx != null && curFx.fxType == 2) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
            isFxDrawing = true;
            freePuzzleView.setIsDrawShow(true);
            if (selectedToken != null) {
                selectedToken = freePuzzleView.getTokenList().getCurrentToken();
                if (selectedToken != null) {
                    updateFreeCellMatrix(false);
                }
            }
            Message msg = new Message();
            msg.what = 49;
            messageHandler.sendMessage(msg);

            mediaDatabase.updateFxSort(curFx);
        }

        isPlayingFx = false;

        applyFxSelection(curFx, true);
        curFxId = 0;
        // After 200 ms, the sound service moves to the player's time and the seeking flag is
        // cleared, ending the scrub started in onTimelineOffsetChanged.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (fxSoundService != null) {
                    fxSoundService.seekTo((int) (videoRenderer.getRenderTime() * 1000),
                            videoRenderer.isPlaying());
                }

                videoRenderer.setSeeking(false);
            }
        }, 200);
    }

    @Override
    public void onEdgeDragging(int type, FxU3DEntity entity) {
        float renderTime = 0.0f;
        // Type 0 is the start edge and any other type the end edge. Type-3 tokens get their time
        // range updated, and the label shows the edge time.
        if (type == 0) {
            if (entity.fxType == 3 && selectedToken != null) {
                selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            renderTime = (entity.gVideoStartTime / 1000F);
            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
        } else {
            if (entity.fxType == 3 && selectedToken != null) {
                selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            renderTime = (entity.gVideoEndTime / 1000F);
            entity.endTime = 1f + renderTime;
            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoEndTime));
            // The end edge preview is kept 1 ms inside the total duration, so the sync below does
            // not run past the last clip.
            if (renderTime >= totalTime) {
                renderTime = totalTime - 0.001f;
            }
        }
        isModified = true;
        isFxDrawing = true;
        Message msg = new Message();
        msg.what = 49;
        // Moves the preview to the edge being dragged so the user sees the frame there.
        syncClipAtTime(renderTime);
    }

    /**
     * Finalises a dragged edge. It snaps or clamps the edge, converts it to seconds, moves child
     * sound times to follow it, selects the effect again and positions the preview at the edge.
     */
    @Override
    public void onEdgeDragEnd(int type, FxU3DEntity entity) {
        if (videoRenderer == null || clipController == null) {
            return;
        }
        float renderTime = 0.0f;
        if (type == 0) {
            ClipInfo upClip;
            renderTime = (entity.gVideoStartTime / 1000F);
            int tmp_cur_clip_index = syncClipAtTime(renderTime);
            upClip = clipController.getClipInfo(tmp_cur_clip_index);
            // Only when the start edge lands on a video clip and the effect is first in the list
            // is the start replaced by the decoder's actual position.
            if (upClip != null
                    && upClip.type == MediaType.Video
                    && mediaDatabase.getFxU3DEntityList().indexOf(entity) == 0) {
                int curPlayingTime = MediaPin.getVideoPositionStatic();

                Logger.logInfo("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" + curPlayingTime
                        + " render_time:" + (videoRenderer.getRenderTime() * 1000));
                // The decoder position is mapped back to timeline time: with a clip start of
                // 4.0, a trim of 1.5 and a decoder position of 3200, the result is 2500 + 3200
                // = 5700 ms.
                int render_time = (int) ((upClip.gVideoClipStartTime - upClip.trimStartTime) * 1000)
                        + curPlayingTime;
                Logger.logInfo("Music", "ConfigMusicActivity onTouchThumbUp render_time:"
                        + render_time);
                // Keeps the snapped start at least 500 ms before the end. Values of 20 ms or less
                // become exactly 0.
                if (render_time >= entity.gVideoEndTime) {
                    render_time = entity.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                videoRenderer.setRenderTime(render_time / 1000.0f);
                entity.gVideoStartTime = render_time;
                renderTime = render_time / 1000.0f;
                syncClipAtTime(renderTime);
            }

            if (entity.fxType == 3 && selectedToken != null) {
                selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }

            entity.startTime = (entity.gVideoStartTime / 1000F);

            // Child sounds move with the effect. A sound starts at the effect start plus its own
            // offset, and a non-looping one lasts its own length, capped at the effect end. With
            // start 2000, offset 300 and length 1200, it spans 2300–3500.
            if (entity.u3dFxSoundArr.size() > 0) {
                for (FxSoundEntity fxSoundEntity : entity.u3dFxSoundArr) {
                    fxSoundEntity.gVideoStartTime = entity.gVideoStartTime
                            + fxSoundEntity.fxStartTime;
                    if (!fxSoundEntity.isLoop) {
                        fxSoundEntity.gVideoEndTime = fxSoundEntity.gVideoStartTime
                                + (fxSoundEntity.end_time - fxSoundEntity.start_time);
                        if (fxSoundEntity.gVideoEndTime > entity.gVideoEndTime) {
                            fxSoundEntity.gVideoEndTime = entity.gVideoEndTime;
                        }
                    }
                }
            }
        } else {
            // An end edge within 10 ms of the total is set to exactly 10 ms before the end of the
            // timeline.
            if (entity.gVideoEndTime >= totalTime * 1000 - 10) {
                entity.gVideoEndTime = (int) (clipController.getTimeline()
                        .getTotalDuration() * 1000 - 10);
            }
            entity.endTime = (entity.gVideoEndTime / 1000F);
            if (entity.fxType == 3) {
                if (selectedToken != null) {
                    selectedToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
                }

                freePuzzleView.getTokenList().setCurrentToken(3, entity.id);
            }
            // The preview sits 1 ms before the end so that the end frame still shows the effect.
            renderTime = entity.endTime - 0.001F;
            syncClipAtTime(renderTime);
            if (entity.u3dFxSoundArr.size() > 0) {
                for (FxSoundEntity fxSoundEntity : entity.u3dFxSoundArr) {
                    // Looping sounds always stretch to the new end. Non-looping ones are only cut
                    // back when they would run past it.
                    if (fxSoundEntity.isLoop) {
                        fxSoundEntity.gVideoEndTime = entity.gVideoEndTime;
                    } else {
                        if (!fxSoundEntity.isLoop
                                && fxSoundEntity.gVideoEndTime > entity.gVideoEndTime) {
                            fxSoundEntity.gVideoEndTime = entity.gVideoEndTime;
                        }
                    }
                }
            }
        }

        if (entity != null && entity.fxType == 2) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().setCurrentToken(3, entity.id);
            isFxDrawing = true;
            freePuzzleView.setIsDrawShow(true);
        }

        timelineView.seekTimeline((int) (renderTime * 1000), false);

        isPlayingFx = false;
        Message msg = new Message();
        msg.what = 49;
        // Refreshes the controller with the edited times before the selection UI is updated.
        messageHandler.sendMessage(msg);

        applyFxSelection(entity, false);

        timelineView.setTimelineByMsec((int) (renderTime * 1000));
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));

        curFxId = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo(TAG, "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG, "xxw onActivityResult>> resultCode:" + resultCode);
        // Result code 10 carries a newly applied material id. At the effect limit (20 for the pro
        // version, 10 otherwise) a toast or an upgrade dialog is shown and nothing is added.
        switch (resultCode) {
            case 10:
                if (!isPlayingFx) {
                    isBusy = true;
                    List<FxU3DEntity> fxEntity = mediaDatabase.getFxU3DEntityList();
                    int maxFxNum = VideoEditorApplication.isProVersion() ? 20 : 10;
                    if (fxEntity != null && fxEntity.size() >= maxFxNum) {
                        if (VideoEditorApplication.isProVersion()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_20");
                            EdToastUtil.showToast(R.string.fx_num_limit_pro, -1, 1);
                        } else if (VideoEditorApplication.isChineseVersion()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10_CN");
                            EdToastUtil.showToast(R.string.fx_num_limit, -1, 1);
                        } else {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10");
                            UpgradeDialogs.showProDialog(context, -1000001);
                        }
                        isBusy = false;
                        break;
                    }
                    int tid = data.getIntExtra("apply_new_material_id", 0);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
                            .getSiteInfoById(tid);
                    // The material folder is the site file path, then the material id followed by
                    // "material", then a trailing separator.
                    String filePath = siteInfoBean.sFilePath
                            + File.separator
                            + siteInfoBean.materialID
                            + "material"
                            + File.separator;

                    // The effect under the current render time is removed first, so the new one
                    // takes its place.
                    curFx = mediaDatabase.findFxCell(videoRenderer.getRenderTime());
                    replaceCurFx();

                    addFx(tid, filePath);
                    isBusy = false;
                }
                break;
            default:
        }
    }

    /**
     * Creates an effect at the current render time and loads its settings. It fits the effect into
     * the timeline, may resize the preview for the first effect, places a type-2 effect's token,
     * and finally refreshes the preview. A zero duration after loading, or no room on the
     * timeline, aborts the add.
     */
    public void addFx(int fxId, String fxPath) {
        if (videoRenderer == null) {
            isBusy = false;
            return;
        }
        isPlayingFx = false;
        float curRenderTime = videoRenderer.getRenderTime();

        FxU3DEntity fxU3DEntity = new FxU3DEntity();
        fxU3DEntity.fxId = fxId;
        fxU3DEntity.u3dFxPath = fxPath;
        fxU3DEntity.startTime = curRenderTime;

        ThemeManager.loadFxConfig(context, fxU3DEntity);

        // A zero duration after loading the config means nothing usable was loaded, so the add
        // stops here.
        if (fxU3DEntity.duration == 0) {
            return;
        }

        timelineView.setMediaDatabase(mediaDatabase);
        timelineView.setTimelineByMsec((int) (videoRenderer.getRenderTime() * 1000));

        // A false return is treated as no room on the timeline. The current time and every
        // effect's range are joined into one string and logged to the console and analytics.
        if (!timelineView.addFxEntity(fxU3DEntity)) {
            EdToastUtil.showToast(R.string.timeline_not_space);
            String nospaceStr = "dura=" + durationMsec + " - cur=" + timelineView.getMsecForTimeline() + "{";
            for (int i = 0; i < mediaDatabase.getFxU3DEntityList().size(); i++) {
                FxU3DEntity entity = mediaDatabase.getFxU3DEntityList().get(i);
                nospaceStr += "g0=" + entity.gVideoStartTime
                        + "-g1=" + entity.gVideoEndTime + " | ";
            }
            nospaceStr += "}";
            System.out.println("====" + nospaceStr);
            MobclickAgent.onEvent(context, "CONFIG_FX_NO_SPACE_NEW",
                    nospaceStr);
            return;
        }
        FxConfig.enableExport = true;
        int VideoEditW = glViewWidth;
        int VideoEditH = glViewHeight;
        boolean vChangeSize = false;

        // The first fx fixes the preview size to a 1:1, 4:3 or 16:9 frame
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            // The ratio picks a size at screen width: up to 1.111 gives a square, up to 1.556
            // gives 4:3, and anything wider gives 16:9. For example, 1080x608 has a ratio of about
            // 1.78, so it becomes 1080 by 607.
            float curratio = (float) glViewWidth / glViewHeight;
            if (curratio <= 1.1111111111111112) {
                VideoEditW = ConfigFxActivity.screenWidth;
                VideoEditH = ConfigFxActivity.screenWidth;
            } else if (curratio <= 1.5555555555555556) {
                VideoEditW = ConfigFxActivity.screenWidth;
                VideoEditH = (int) (VideoEditW * 3.0 / 4.0);
            } else {
                VideoEditW = ConfigFxActivity.screenWidth;
                VideoEditH = (int) (VideoEditW * 9.0 / 16.0);
            }

            if (VideoEditW != glViewWidth || VideoEditH != glViewHeight) {
                // Clip zoom is reset when the widths differ after rounding down to multiples of
                // 16, when the heights differ by 125 px or more, or when either size is square.
                // From 1080x608 to 1080x810 the heights differ by 202, so zoom is cleared.
                if ((glViewWidth - glViewWidth % 16) != (VideoEditW - VideoEditW % 16) ||
                        (glViewHeight != VideoEditH && (Math.abs(glViewHeight - VideoEditH) >= 125)) || VideoEditW == VideoEditH || glViewWidth == glViewHeight) {
                    mediaDatabase.clearClipZoomValue();
                }
                glViewWidth = VideoEditW;
                glViewHeight = VideoEditH;
                vChangeSize = true;
            }
        }

        if (fxU3DEntity.fxType == 2) {
            isPlayingFx = true;
            isFxDrawing = false;
            fxU3DEntity.fxIsFadeShow = 0;

            // Gravity values 1 to 9 place the cell on a 3x3 grid of the view, read left to right
            // and top to bottom. For example, 1 puts its center half a cell in from the top-left
            // corner, 5 at the view center, and 9 half a cell in from the bottom-right corner.
            if (fxU3DEntity.fxInitIsGravity == 1) {
                switch (fxU3DEntity.fxInitGravity) {
                    case 1:
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                        break;
                    case 2:
                        fxU3DEntity.offset_x = glViewWidth / 2f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                        break;
                    case 3:
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                        break;
                    case 4:
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight / 2f;
                        break;
                    case 5:
                        fxU3DEntity.offset_x = glViewWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight / 2f;
                        break;
                    case 6:
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight / 2f;
                        break;
                    case 7:
                        fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                        break;
                    case 8:
                        fxU3DEntity.offset_x = glViewWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                        break;
                    case 9:
                        fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                        fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                        break;
                    default:
                        break;
                }
            } else {
                // Without gravity, the new effect uses the offset saved by the last touch or
                // restore, clamped into the view. When both saved values are zero, it uses the
                // view center.
                if (savedOffsetX == 0 && savedOffsetY == 0) {
                    savedOffsetX = glViewWidth / 2;
                    savedOffsetY = glViewHeight / 2;
                } else {
                    if (savedOffsetX < 0) {
                        savedOffsetX = 0;
                    }
                    if (savedOffsetY < 0) {
                        savedOffsetY = 0;
                    }
                    if (savedOffsetX > glViewWidth) {
                        savedOffsetX = glViewWidth;
                    }
                    if (savedOffsetY > glViewHeight) {
                        savedOffsetY = glViewHeight;
                    }
                }

                fxU3DEntity.offset_x = savedOffsetX;
                fxU3DEntity.offset_y = savedOffsetY;
            }
        }
        curFx = fxU3DEntity;

        // The sound list is refreshed so the service includes the new effect's sounds.
        if (fxSoundService != null) {
            fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
        }

        if (curFx.fxType == 1) {
            isPlayingFx = true;
        }

        // After a size change the whole renderer is rebuilt at the effect's start, because the GL
        // view has new dimensions. If no preview will play, the seek and selection run on the next
        // main-thread turn.
        if (vChangeSize) {
            renderTime = fxU3DEntity.startTime;
            editorClipIndex = clipController.getClipIndex(
                    fxU3DEntity.startTime);
            rebuildRenderer();
            if (!isPlayingFx) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip mClip = mediaDatabase
                                .getClip(editorClipIndex);
                        if (mClip != null
                                && mClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float rhythmClipStartTime = clipController
                                    .getClipStartTime(editorClipIndex);
                            videoRenderer
                                    .seekVideo(mClip.getTrimStartTime()
                                            + (int) ((renderTime - rhythmClipStartTime) * 1000));
                        }
                        timelineView.seekTimeline((int) (renderTime * 1000), false);
                        if (curFx == null) {
                            curFx = timelineView.selectEntityAtTimeline(false);
                        }
                        applyFxSelection(curFx, true);
                    }
                });
            }
        } else {
            // Without a size change, what 50 pushes the database to the controller on a worker
            // thread behind a loading dialog, and starts preview playback when isPlayingFx is set.
            Message msg = new Message();
            msg.what = 50;
            messageHandler.sendMessage(msg);
            if (curFx == null) {
                curFx = timelineView.getCurFxU3DEntity();
            }
            applyFxSelection(curFx, true);
        }

        // A type-2 effect gets a token carrying its time range and id. The token stays hidden
        // until playback or a seek shows it again, and its matrix listener writes every change
        // back into curFx.
        if (fxU3DEntity.fxType == 2) {
            isPlayingFx = true;
            isFxDrawing = false;
            fxU3DEntity.fxIsFadeShow = 0;

            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShow(false);
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");

            int[] r_tmp = new int[]{0, 0,
                    fxU3DEntity.fx_width, fxU3DEntity.fx_height};
            Logger.logInfo("xxw", "fxU3DEntity.startTime : "
                    + fxU3DEntity.startTime + " | " + fxU3DEntity.endTime
                    + " | fxU3DEntity.text_width:" + fxU3DEntity.fx_width
                    + " | fxU3DEntity.text_height:" + fxU3DEntity.fx_height);
            Logger.logInfo("xxw", "glViewWidth:"
                    + glViewWidth + " | glViewHeight:" + glViewHeight);

            final PuzzleToken token = freePuzzleView.addToken("s", r_tmp,
                    3, 2,
                    fxU3DEntity.offset_x, fxU3DEntity.offset_y);
            freePuzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelected(PuzzleToken token) {
                    ConfigFxActivity.this.onTokenSelected(token);
                }
            });

            freePuzzleView.finishDrag();

            timelineView.dragSelect = false;
            token.setTimeRange(fxU3DEntity.gVideoStartTime, fxU3DEntity.gVideoEndTime);
            token.setId(fxU3DEntity.id);
            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] regionPoints, Matrix matrixCurrent) {
                    if (curFx != null) {
                        isModified = true;
                        // needInitCenter is set by refreshTextViews when the view had no known
                        // center. On the first matrix change whose center y differs from the
                        // stored offset, the token is moved back to that offset once.
                        if (needInitCenter) {
                            if ((int) token.getCenter().y != curFx.offset_y) {
                                needInitCenter = false;
                                Logger.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y
                                        + "  | textPosY:" + curFx.offset_y);
                                freePuzzleView.moveTokenTo((int) curFx.offset_x, (int) curFx.offset_y);
                            }
                        }
                        // The token matrix and center are copied into the effect and then pushed
                        // with what 50, so the preview follows the token.
                        token.getMatrix().getValues(curFx.matrix_value);

                        PointF centerTmp = token.getCenter();
                        curFx.offset_x = centerTmp.x;
                        curFx.offset_y = centerTmp.y;

                        if (mediaDatabase.getFxU3DEntityList().size() <= 1) {
                            FxConfig.enableExport = true;
                        }

                        Message msg = new Message();
                        msg.what = 50;
                        messageHandler.sendMessage(msg);

                        Logger.logInfo("xxw", "cur myView.getRenderTime() : "
                                + videoRenderer.getRenderTime());
                    }
                }
            });
        }

        seekText.setText(SystemUtility.getTimeMinSecFormt(fxU3DEntity.gVideoStartTime));
        isBusy = false;
        isModified = true;
    }

    private void finishWithResult(boolean is_back) {
        // false restores the snapshot taken in onCreate. true keeps the edits and runs the
        // database's camera clip audio step before returning.
        if (!is_back) {
            if (u3dEntityCache != null) {
                mediaDatabase.setFxU3DEntityList(u3dEntityCache);
            }
        } else {
            mediaDatabase.upCameraClipAudio();
        }

        if (videoRenderer != null) {
            // The player switches off its video source and is released before its view is removed.
            // The sound service is unbound too, so nothing keeps playing after the screen closes.
            videoRenderer.switchToImage();
            videoRenderer.release();
        }
        glViewContainer.removeAllViews();

        unbindFxService();

        Intent intent = new Intent(ConfigFxActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", glWidthConfig);
        intent.putExtra("glHeightConfig", glHeightConfig);
        // Result code 6 carries the database and the last measured GL size back to the editor.
        setResult(6, intent);
        finish();
    }

    /**
     * Removes the current effect's token, its timeline entry and, when no effect in the database
     * still uses its fxId, its resources. Afterwards the effect under the current render time is
     * selected, and the sound list and token state are refreshed.
     */
    private void replaceCurFx() {
        if (curFx != null) {
            if (curFx.fxType == 2) {
                if (freePuzzleView.getTokenList() != null) {
                    PuzzleToken currentToken = freePuzzleView.getTokenList().getCurrentToken();
                    if (currentToken != null) {
                        freePuzzleView.getTokenList().removeToken(currentToken);
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                }
            }

            timelineView.removeFxEntity(curFx);

            Message msg = new Message();
            // What 51 pushes the database to the controller and clears isUpdating.
            msg.what = 51;
            msg.obj = curFx.id;
            messageHandler.sendMessage(msg);

            // Release the fx resources only when no other fx still uses them
            boolean isDelete = true;
            if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                for (FxU3DEntity tmp : mediaDatabase
                        .getFxU3DEntityList()) {
                    if (tmp.fxId == curFx.fxId) {
                        isDelete = false;
                        break;
                    }
                }
            }
            if (isDelete) {
                ThemeManager.releaseFxRes(curFx.u3dFxPath);
            }

            // The selection moves to whatever effect now covers the render time, possibly none.
            curFx = mediaDatabase.findFxCell(videoRenderer.getRenderTime());
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
            }

            timelineView.setCurFxU3DEntity(curFx);
            applyFxSelection(curFx, true);

            if (curFx != null && curFx.fxType == 2) {
                if (freePuzzleView.getTokenList() != null) {
                    freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
                    isFxDrawing = true;
                    freePuzzleView.setIsDrawShow(true);
                    updateFreeCellMatrix(false);
                }
            }

            FxConfig.enableExport = true;
        }
    }

    private void togglePlayback(boolean pause) {
        // Pausing stops the sounds and the player, shows the play button and selects the effect at
        // the new position. Resuming hides both buttons, rebuilds the timeline frames, resets a
        // non -1 play state and restarts the sounds.
        if (pause) {
            pauseFxService();
            videoRenderer.pause();

            previewButton.setVisibility(View.VISIBLE);

            curFx = timelineView.selectEntityAtTimeline(true);
            applyFxSelection(curFx, false);
        } else {
            previewButton.setVisibility(View.GONE);
            preciseTimeButton.setVisibility(View.GONE);

            timelineView.buildFrameList();
            videoRenderer.play();
            if (videoRenderer.getPlayState() != -1) {
                videoRenderer.setPlayState(-1);
            }
            resumeFxService();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the timeline's frames and the puzzle view, and resets the static drawing flags so
        // the next instance starts clean.
        if (timelineView != null) {
            timelineView.recycleFrames();
        }

        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        isFxDrawing = false;
        curFxId = 0;
        super.onDestroy();
    }

    private void bindFxService() {
        // Binds only when no service is held. The connection callback then sets the sound list and
        // starts playback.
        if (fxSoundService == null) {
            bindService(new Intent(this, FxSoundService.class),
                    fxServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void unbindFxService() {
        if (fxSoundService != null) {
            try {
                // The service is stopped and the field cleared before unbinding. Any exception
                // from these calls is printed and otherwise ignored.
                fxSoundService.stop();
                fxSoundService = null;
                unbindService(fxServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the service is already bound, it resumes at the player's current time. Otherwise
     * binding starts, and playback begins in onServiceConnected.
     */
    private synchronized void resumeFxService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(videoRenderer);
            fxSoundService.seekTo(
                    (int) (videoRenderer.getRenderTime() * 1000),
                    videoRenderer.isPlaying());
        } else {
            bindFxService();
        }
    }

    private synchronized void pauseFxService() {
        if (fxSoundService != null) {
            fxSoundService.pause();
        }
    }

    /**
     * Makes fx the current effect and updates the controls. With an effect, the add button hides
     * and the delete and precise-time buttons show. With null, the add button shows and the others
     * hide. batch forces the volume bar to be refreshed from the effect's first sound.
     */
    private void applyFxSelection(FxU3DEntity fx, boolean batch) {
        if (videoRenderer == null) {
            return;
        }
        if (fx != null) {
            fx.fxIsFadeShow = 1;
            if (addMusicButton.getVisibility() != View.GONE) {
                addMusicButton.setVisibility(View.GONE);
            }
            if (deleteMusicButton.getVisibility() != View.VISIBLE) {
                deleteMusicButton.setVisibility(View.VISIBLE);
            }
            if (preciseTimeButton.getVisibility() != View.VISIBLE) {
                preciseTimeButton.setVisibility(View.VISIBLE);
            }
            if (!isTipsPending) {
                showPreciseTimeTip();
            }
            if (fx.u3dFxSoundArr.size() > 0) {
                // The volume bar refreshes on a batch call, when it is hidden, or when fx differs
                // from the old curFx. It stays hidden while the effect popup is showing.
                if (batch || volumeSeekLayout.getVisibility() != View.VISIBLE || !fx.equals(curFx)) {
                    if (optionsPopup != null && optionsPopup.isShowing()) {
                        volumeSeekLayout.setVisibility(View.GONE);
                    } else {
                        volumeSeekLayout.setVisibility(View.VISIBLE);
                    }
                    // The bar measures the video share, so it is the inverse of the sound volume.
                    // A volume of 0.7 gives 70, bar progress 30, music 70% and video 30%.
                    int volumePercent = (int) (fx.u3dFxSoundArr.get(0).volume * 100);
                    volumeSeekBar.setProgress(100 - volumePercent);

                    musicVolumeText.setText(volumePercent + "%");
                    videoVolumeText.setText((100 - volumePercent) + "%");
                }
            } else {
                if (volumeSeekLayout.getVisibility() != View.GONE) {
                    volumeSeekLayout.setVisibility(View.GONE);
                }
            }
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            volumeSeekLayout.setVisibility(View.GONE);
            preciseTimeButton.setVisibility(View.GONE);
        }
        curFx = fx;

        // The add button stays disabled only until the first call, which runs once a renderer
        // exists.
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    /**
     * Replaces the preview with a new VideoPlayer at glViewWidth by glViewHeight. It resets the
     * theme state and creates a new EditorController on the same handler. Message 8 then prepares
     * the timeline once isRenderReady is set.
     */
    private void rebuildRenderer() {
        if (mediaDatabase != null) {
            if (videoRenderer != null) {
                glViewContainer.removeView(videoRenderer.getView());
                videoRenderer.release();
                videoRenderer = null;
            }
            ThemeManager.reset();
            clipController = null;

            videoRenderer = new VideoPlayer(this, messageHandler);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    glViewWidth, glViewHeight);
            videoRenderer.getView().setLayoutParams(params);
            ThemeManager.setViewSize(glViewWidth, glViewHeight);
            videoRenderer.getView().setVisibility(View.VISIBLE);
            glViewContainer.removeAllViews();
            glViewContainer.addView(videoRenderer.getView());
            glViewContainer.setVisibility(View.VISIBLE);

            freePuzzleView.setVisibility(View.GONE);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    glViewWidth, glViewHeight, Gravity.CENTER);
            previewContainer.setLayoutParams(params2);

            Logger.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);

            // Before layout the view reports 0, so the requested size is stored as the config
            // size.
            glWidthConfig = videoRenderer.getView().getWidth() == 0 ? glViewWidth
                    : videoRenderer.getView().getWidth();
            glHeightConfig = videoRenderer.getView().getHeight() == 0 ? glViewHeight
                    : videoRenderer.getView().getHeight();
            if (clipController == null) {
                isFxDrawing = true;
                videoRenderer.setRenderTime(renderTime);
                // Playback is limited to the clip holding renderTime until the controller prepares
                // the full timeline.
                videoRenderer.setClipRange(editorClipIndex,
                        editorClipIndex + 1);
                clipController = new EditorController(ConfigFxActivity.this,
                        videoRenderer, messageHandler);
                Message msg = new Message();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread and receives messages from the player and the controller as well as
     * the refresh messages posted in this class. Nothing is handled until both the renderer and
     * the controller exist.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (videoRenderer == null || clipController == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // In an effect preview, what 0 rewinds to the effect start. A second seek runs
                    // 250 ms later if the timeline did not land exactly on the start.
                    if (isPlayingFx && curFx != null) {
                        isPlayingFx = false;
                        pauseFxService();
                        syncClipAtTime(curFx.startTime);
                        final int startMsec = (int) (curFx.startTime * 1000);
                        timelineView.seekTimeline(startMsec, true);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                        isBusy = false;
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != startMsec) {
                                    timelineView.seekTimeline(startMsec, false);
                                    applyFxSelection(curFx, false);
                                }
                            }
                        }, 250);
                    } else {
                        // When a path recording is still open at this point, it is finished here.
                        // The effect then ends 0.01 s before the timeline end and a toast tells
                        // the user recording stopped.
                        if (isDragging) {
                            isDragging = false;
                            freePuzzleView.setVisibility(View.GONE);
                            if (curFx.moveDragList.size() > 0) {
                                if (dragEntity != null && !curFx.moveDragList.contains(dragEntity)) {
                                    curFx.moveDragList.add(dragEntity);
                                }
                            } else {
                                curFx.moveDragList.addAll(dragEntityList);
                            }
                            curFx.endTime = clipController
                                    .getTimeline().getTotalDuration() - 0.01f;
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                            freePuzzleView.finishDrag();
                            PuzzleToken token_tmp = freePuzzleView.getTokenList()
                                    .getCurrentToken();
                            if (token_tmp != null) {
                                token_tmp.setTimeRange(curFx.gVideoStartTime, curFx.gVideoEndTime);
                            }
                            EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                            dragEntityList = null;
                            dragEntity = null;
                        }

                        isPlayingFx = false;
                        videoRenderer.pause();
                        previewButton.setVisibility(View.VISIBLE);
                        freePuzzleView.setVisibility(View.VISIBLE);

                        // After stopping, the timeline entity at time 0 becomes the current
                        // effect. A type-3 effect there gets its token shown, and otherwise all
                        // tokens are hidden.
                        curFx = timelineView
                                .createFrameBitmap(0);
                        if (curFx != null && curFx.fxType == 3) {
                            freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
                            updateFreeCellMatrix(true);
                            isFxDrawing = true;
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShowAll(false);
                        }

                        timelineView.dragSelect = false;

                        timelineView.setCurFxU3DEntity(curFx);
                        applyFxSelection(curFx, true);

                        if (fxSoundService != null) {
                            fxSoundService.seekTo(0, false);
                        }
                    }
                    break;
                case 3: {
                    Bundle bundle = msg.getData();
                    float curRenderTime = bundle.getFloat("cur_time");
                    float totalTime = bundle.getFloat("total_time");
                    int curTime = (int) (curRenderTime * 1000);
                    // A time one millisecond short of the end is rounded up to the total, so the
                    // label and the sounds reach it. With a total of 12.0, 11999 becomes 12000.
                    if (curTime == (int) (totalTime * 1000) - 1) {
                        curTime = (int) (totalTime * 1000);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.updateTime(curTime);
                    }
                    Logger.logInfo(TAG, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>"
                            + curRenderTime + "--->" + curTime);
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(curTime));

                    // At time 0 the timeline is rewound and the effect there selected, unless an
                    // effect preview is running. When paused, the sounds stop too.
                    if (curRenderTime == 0) {
                        if (!videoRenderer.isPlaying() && fxSoundService != null) {
                            fxSoundService.stop();
                        }
                        if (isPlayingFx && curFx != null) {
                        } else {
                            timelineView.seekTimeline(0, false);
                            seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                            FxU3DEntity fx = timelineView.selectEntityAtTimeline(true);

                            applyFxSelection(fx, false);
                            seekToRenderTime(curRenderTime);
                        }
                    } else if (videoRenderer.isPlaying()) {
                        timelineView.seekTimeline(curTime, false);
                        if (isPlayingFx && curFx != null) {
                            // An effect preview stops at the effect end, or within 0.1 s of the
                            // timeline end. The preview rewinds to the effect start and a type-2
                            // token is shown again.
                            if (curRenderTime >= curFx.endTime || curRenderTime >= totalTime - 0.1f) {
                                isPlayingFx = false;
                                videoRenderer.pause();
                                pauseFxService();
                                syncClipAtTime(curFx.startTime);
                                timelineView.seekTimeline((int) (curFx.startTime * 1000), true);

                                if (curFx.fxType == 2) {
                                    freePuzzleView.setVisibility(View.VISIBLE);
                                    freePuzzleView.setIsDrawShow(true);
                                    isFxDrawing = true;
                                    curFx.fxIsFadeShow = 1;
                                }

                                isBusy = false;
                            }
                        } else {
                            // During normal playback, the selection follows the effect under the
                            // moving time.
                            FxU3DEntity fx = timelineView.selectEntityAtTimeline(false);
                            applyFxSelection(fx, false);
                        }
                    }

                    // Release the video decoder when playback moves from a video clip to an image clip
                    if (!isPlayingFx) {
                        int tmp_cur_clip_index = clipController.getClipIndex(curRenderTime);
                        if (lastClipIndex != tmp_cur_clip_index) {
                            ArrayList<ClipInfo> iClips = clipController.getTimeline().getClipList();
                            // Both indexes are checked against the clip list before use, since the
                            // clip index can come from a time outside any clip.
                            if (lastClipIndex >= 0 && iClips.size() - 1 >= lastClipIndex
                                    && tmp_cur_clip_index >= 0 && iClips.size() - 1 >= tmp_cur_clip_index) {
                                ClipInfo lastClip = iClips.get(lastClipIndex);
                                ClipInfo nextClip = iClips.get(tmp_cur_clip_index);
                                if (lastClip.type == MediaType.Video && nextClip.type == MediaType.Image) {
                                    videoRenderer.switchToImage();
                                    videoRenderer.refreshFrame();
                                } else if (lastClip.type == MediaType.Image && nextClip.type == MediaType.Image) {
                                    videoRenderer.refreshFrame();
                                }
                            }
                            lastClipIndex = tmp_cur_clip_index;
                        }
                    }
                }
                break;
                case 26: {
                    boolean truncate = msg.getData().getBoolean("state");
                    // Re-applies the decoder seek for the player's current time.
                    seekToRenderTime(videoRenderer.getRenderTime());
                }
                break;
                case 8:
                    // Message 8 is sent by rebuildRenderer. The controller prepares only after
                    // isRenderReady is set, and a pending effect preview starts once preparation
                    // is done.
                    if (isRenderReady) {
                        clipController.setMediaDatabase(mediaDatabase);
                        clipController.prepare(true, 0);
                        videoRenderer.setPlayState(1);
                        isBusy = false;
                        if (isPlayingFx) {
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    videoRenderer.play();
                                    resumeFxService();
                                }
                            });
                        }
                    }
                    break;
                case 48:
                    // isUpdating stops a refresh from starting while one is running. Cases 48 and
                    // 49 both push the database to the controller and clear isBusy.
                    if (!isUpdating && clipController != null) {
                        isUpdating = true;
                        clipController.setMediaDatabase(mediaDatabase);
                        isUpdating = false;
                        isBusy = false;
                    }
                    break;
                case 49:
                    if (!isUpdating && clipController != null) {
                        isUpdating = true;
                        if (curFx == null) {
                            clipController.setMediaDatabase(mediaDatabase);
                        } else {
                            clipController.setMediaDatabase(mediaDatabase);
                        }
                        isUpdating = false;
                        isBusy = false;
                    }
                    break;
                case 50: {
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.showLoading(ConfigFxActivity.this);
                    }

                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    // The database push runs on a worker thread behind a loading dialog. Playback
                    // is resumed and the dialog dismissed through the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (curFx == null) {
                                clipController.setMediaDatabase(mediaDatabase);
                            } else {
                                clipController.setMediaDatabase(mediaDatabase);
                            }
                            isBusy = false;
                            if (isPlayingFx) {
                                messageHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        videoRenderer.play();
                                        resumeFxService();
                                    }
                                });
                            }

                            dismissLoadingDialog();
                        }
                    }).start();
                }
                break;
                case 51: {
                    int curFxId = (Integer) msg.obj;
                    clipController.setMediaDatabase(mediaDatabase);
                    isUpdating = false;
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by the refresh cases of PlaybackHandler, so an update already running is not started
     * again.
     */
    public boolean isUpdating = false;

    /**
     * Puts the current effect's token where the effect data says at the current render time,
     * scaled from the view size the effect was last edited in. Tokens of other effects that have
     * an active path are moved too. isFxUpdate also pushes the database afterwards.
     */
    private void updateFreeCellMatrix(boolean isFxUpdate) {
        PuzzleToken token_tmp = freePuzzleView.getTokenList().getCurrentToken();

        if (token_tmp == null || curFx == null) {
            return;
        }

        // A stored edit size of 0 counts as the current size, so the factor is 1.
        float curFxModifyViewWidth = curFx.fxModifyViewWidth == 0 ? glViewWidth : curFx.fxModifyViewWidth;
        float curFxModifyViewHeight = curFx.fxModifyViewHeight == 0 ? glViewHeight : curFx.fxModifyViewHeight;

        // The same factor on both axes keeps the aspect ratio. Edited at 1080x1080 and shown at
        // 1080x608, it is min(1, 0.563) = 0.563.
        float resultF = Math.min(glViewWidth / curFxModifyViewWidth,
                glViewHeight / curFxModifyViewHeight);

        float renderPos = videoRenderer.getRenderTime();
        for (FxU3DEntity etmp : mediaDatabase.getFxU3DEntityList()) {
            etmp.fxIsFadeShow = 0;
            // Each other effect with a path that covers the current time is made current in turn.
            // Its path position, scaled to the view, is used to move the token when the integer
            // centers differ.
            if (etmp.id != curFx.id && etmp.moveDragList.size() != 0
                    && renderPos >= etmp.startTime
                    && renderPos < etmp.endTime) {
                freePuzzleView.getTokenList().setCurrentToken(3, etmp.id);
                float textOffsetX = etmp.offset_x;
                float textOffsetY = etmp.offset_y;

                if (etmp.moveDragList.size() > 0) {
                    FxMoveDragEntity moveDragEntity = findDragEntity(etmp,
                            renderPos);
                    if (moveDragEntity != null) {
                        textOffsetX = moveDragEntity.posX;
                        textOffsetY = moveDragEntity.posY;
                    }
                }

                float cx_new = textOffsetX * glViewWidth / curFxModifyViewWidth;
                float cy_new = textOffsetY * glViewHeight / curFxModifyViewHeight;

                PointF centerF_new = token_tmp.getCenter();
                if ((int) centerF_new.x != (int) cx_new
                        || (int) centerF_new.y != (int) cy_new) {
                    freePuzzleView.moveTokenTo(cx_new, cy_new);
                }
            }
        }

        curFx.fxIsFadeShow = 1;
        freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);

        float textOffsetX = curFx.offset_x;
        float textOffsetY = curFx.offset_y;

        FxMoveDragEntity moveDragEntity = null;
        // A path position at the current time overrides the static offset. Each axis is scaled by
        // its own ratio of current size to edit size.
        if (curFx.moveDragList.size() > 0) {
            moveDragEntity = findDragEntity(curFx,
                    renderPos);
            if (moveDragEntity != null) {
                textOffsetX = moveDragEntity.posX;
                textOffsetY = moveDragEntity.posY;
            }
        }
        float cx_new = textOffsetX * glViewWidth / curFxModifyViewWidth;
        float cy_new = glViewHeight * textOffsetY / curFxModifyViewHeight;

        PointF centerF_new = token_tmp.getCenter();
        boolean layout_changed_tmp = false;
        if ((int) centerF_new.x != (int) cx_new
                || (int) centerF_new.y != (int) cy_new) {
            freePuzzleView.moveTokenTo(cx_new, cy_new);
            layout_changed_tmp = true;
        }

        if (resultF != 1) {
            freePuzzleView.scaleToken(resultF, resultF, 0f);
            layout_changed_tmp = true;
        }

        // After a move or rescale in a new view size, fxScale takes the factor and the stored edit
        // size becomes the current one, so the next call computes a factor of 1. The matrix is
        // stored only when no path segment applies.
        if (layout_changed_tmp) {
            if (curFx.fxModifyViewWidth != glViewWidth ||
                    curFx.fxModifyViewHeight != glViewHeight) {
                curFx.fxScale *= resultF;
                curFx.fxModifyViewWidth = glViewWidth;
                curFx.fxModifyViewHeight = glViewHeight;
            }
            if (moveDragEntity == null) {
                token_tmp.getMatrix().getValues(curFx.matrix_value);
            }
        }

        if (isFxUpdate) {
            Logger.logInfo("SubtitleByStyle", "setFreeCellMatrix() curFx.fxIsFadeShow:" + curFx.fxIsFadeShow);
            Message msg = new Message();
            msg.what = 48;
            messageHandler.sendMessage(msg);
        }
    }

    public void onTokenSelected(PuzzleToken token) {
    }

    /**
     * Returns the path segment to use at a time. Before the first start it returns the first
     * segment, at or after the last end the last one, and otherwise the segment whose range covers
     * the time. It returns null for a null effect, an empty path or a gap.
     */
    private FxMoveDragEntity findDragEntity(FxU3DEntity etmp,
                                            float renderPos) {
        if (etmp != null) {
            int moveDragListSize = etmp.moveDragList.size();
            if (moveDragListSize > 0) {
                FxMoveDragEntity moveDragEntity = etmp.moveDragList.get(0);
                if (renderPos <= moveDragEntity.startTime) {
                    return moveDragEntity;
                } else if (renderPos >= etmp.moveDragList.get(moveDragListSize - 1).endTime) {
                    moveDragEntity = etmp.moveDragList.get(moveDragListSize - 1);

                    return moveDragEntity;
                } else {
                    // Each segment's start is taken as the previous segment's end. With segments
                    // ending at 2.0 and 3.5 and a time of 2.7, the first fails (2.7 ≥ 2.0) and the
                    // second matches.
                    float startTime = moveDragEntity.startTime;
                    for (FxMoveDragEntity entity : etmp.moveDragList) {
                        if (renderPos >= startTime
                                && renderPos < entity.endTime) {
                            return entity;
                        } else {
                            startTime = entity.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }

    float offsetX = 0;
    private float offsetY = 0;
    /**
     * Offsets saved on touch down and in refreshTextViews. addFx uses them as the position of the
     * next effect that has no gravity.
     */
    private float savedOffsetX = 0;
    private float savedOffsetY = 0;
    private float startScale;

    private void dismissLoadingDialog() {
        // Dismissal is posted to the main thread because the caller is the worker thread of
        // message 50. A finishing activity is skipped and any exception is printed.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != ConfigFxActivity.this && !ConfigFxActivity.this.isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a dialog for entering the current effect's start and end in milliseconds. The result
     * comes back in the clicked view's tag as [start, end], and the new times are clamped against
     * the neighbouring effects in the database list.
     */
    private void showFastSettingPicker() {
        if (videoRenderer == null || clipController == null || curFx == null) {
            return;
        }
        if (videoRenderer.isPlaying()) {
            EdToastUtil.showToast(R.string.voice_info1);
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] values = (int[]) v.getTag();
                int gVideoStartTime = values[0];
                int gVideoEndTime = values[1];
                boolean isupdate = false;

                // When both values changed, the end is cut at the next effect's start and the
                // start at the previous effect's end, unless the effect is last or first. For
                // example, a chosen end of 9000 before a neighbour starting at 8000 becomes 8000.
                if (gVideoEndTime != curFx.gVideoEndTime
                        && gVideoStartTime != curFx.gVideoStartTime) {
                    int curFxIndex = mediaDatabase.getFxU3DEntityList().indexOf(
                            curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1
                            || curFxIndex == mediaDatabase.getFxU3DEntityList()
                            .size() - 1) {
                        curFx.gVideoEndTime = (gVideoEndTime);
                    } else {
                        curFx.gVideoEndTime = (gVideoEndTime);

                        FxU3DEntity tmpCurFxU3DEntity = mediaDatabase
                                .getFxU3DEntityList().get(curFxIndex + 1);
                        if (curFx.gVideoEndTime > tmpCurFxU3DEntity.gVideoStartTime) {
                            curFx.gVideoEndTime = tmpCurFxU3DEntity.gVideoStartTime;
                        }
                    }

                    if (mediaDatabase.getFxU3DEntityList().size() == 1
                            || curFxIndex == 0) {
                        curFx.gVideoStartTime = gVideoStartTime;
                    } else {
                        curFx.gVideoStartTime = gVideoStartTime;

                        FxU3DEntity tmpCurFxU3DEntity = mediaDatabase
                                .getFxU3DEntityList().get(curFxIndex - 1);
                        if (curFx.gVideoStartTime < tmpCurFxU3DEntity.gVideoEndTime) {
                            curFx.gVideoStartTime = tmpCurFxU3DEntity.gVideoEndTime;
                        }
                    }
                    curFx.startTime = (curFx.gVideoStartTime / 1000F);
                    curFx.endTime = (curFx.gVideoEndTime / 1000F);

                    // Child sounds follow the new times. Looping sounds end with the effect, and
                    // the others keep their length, capped at the effect end.
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        for (FxSoundEntity tmpFxSoundEntity : curFx.u3dFxSoundArr) {
                            tmpFxSoundEntity.gVideoStartTime = curFx.gVideoStartTime
                                    + tmpFxSoundEntity.fxStartTime;
                            if (tmpFxSoundEntity.isLoop) {
                                tmpFxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                tmpFxSoundEntity.gVideoEndTime = tmpFxSoundEntity.gVideoStartTime
                                        + (tmpFxSoundEntity.end_time - tmpFxSoundEntity.start_time);
                                if (tmpFxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                    tmpFxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }

                    isupdate = true;
                    timelineView.seekTimeline(curFx.gVideoStartTime, true);
                } else {
                    // When only the end changed, just the end and the sound ends are updated, and
                    // the timeline moves to the new end.
                    if (gVideoEndTime != curFx.gVideoEndTime) {
                        int curFxIndex = mediaDatabase.getFxU3DEntityList().indexOf(
                                curFx);
                        if (mediaDatabase.getFxU3DEntityList().size() == 1
                                || curFxIndex == mediaDatabase.getFxU3DEntityList()
                                .size() - 1) {
                            curFx.gVideoEndTime = (gVideoEndTime);
                        } else {
                            curFx.gVideoEndTime = (gVideoEndTime);

                            FxU3DEntity tmpCurFxU3DEntity = mediaDatabase
                                    .getFxU3DEntityList().get(curFxIndex + 1);
                            if (curFx.gVideoEndTime > tmpCurFxU3DEntity.gVideoStartTime) {
                                curFx.gVideoEndTime = tmpCurFxU3DEntity.gVideoStartTime;
                            }
                        }

                        curFx.endTime = (curFx.gVideoEndTime / 1000F);
                        if (curFx.u3dFxSoundArr.size() > 0) {
                            for (FxSoundEntity tmpFxSoundEntity : curFx.u3dFxSoundArr) {
                                if (tmpFxSoundEntity.isLoop) {
                                    tmpFxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                } else {
                                    if (!tmpFxSoundEntity.isLoop
                                            && tmpFxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                        tmpFxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                    }
                                }
                            }
                        }
                        isupdate = true;
                        timelineView.seekTimeline(curFx.gVideoEndTime, true);
                    } else if (gVideoStartTime != curFx.gVideoStartTime) {
                        int curFxIndex = mediaDatabase.getFxU3DEntityList().indexOf(
                                curFx);
                        if (mediaDatabase.getFxU3DEntityList().size() == 1
                                || curFxIndex == 0) {
                            curFx.gVideoStartTime = (gVideoStartTime);
                        } else {
                            curFx.gVideoStartTime = (gVideoStartTime);

                            FxU3DEntity tmpCurFxU3DEntity = mediaDatabase
                                    .getFxU3DEntityList().get(curFxIndex - 1);

                            if (curFx.gVideoStartTime < tmpCurFxU3DEntity.gVideoEndTime) {
                                curFx.gVideoStartTime = tmpCurFxU3DEntity.gVideoEndTime;
                            }
                        }

                        curFx.startTime = (curFx.gVideoStartTime / 1000F);
                        if (curFx.u3dFxSoundArr.size() > 0) {
                            for (FxSoundEntity tmpFxSoundEntity : curFx.u3dFxSoundArr) {
                                tmpFxSoundEntity.gVideoStartTime = curFx.gVideoStartTime
                                        + tmpFxSoundEntity.fxStartTime;
                                if (!tmpFxSoundEntity.isLoop) {
                                    tmpFxSoundEntity.gVideoEndTime = tmpFxSoundEntity.gVideoStartTime
                                            + (tmpFxSoundEntity.end_time - tmpFxSoundEntity.start_time);
                                    if (tmpFxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                        tmpFxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                    }
                                }
                            }
                        }
                        isupdate = true;
                        timelineView.seekTimeline(curFx.gVideoStartTime, true);
                    }
                }
                // A change logs an analytics event and sends what 48, so the controller gets the
                // new times.
                if (isupdate) {
                    AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());
                    Message msg = new Message();
                    msg.what = 48;
                    messageHandler.sendMessage(msg);
                }
            }
        };

        int seekTime = (int) (videoRenderer.getRenderTime() * 1000);
        int videoDuration = (int) (clipController.getTimeline().getTotalDuration() * 1000);

        int endTime = 0;
        // The dialog's end value is capped at the video duration.
        if (curFx.gVideoEndTime > videoDuration) {
            endTime = videoDuration;
        } else {
            endTime = curFx.gVideoEndTime;
        }

        DialogUtils.showDurationInputDialogShort(this, listener,
                null, videoDuration, seekTime, curFx.gVideoStartTime,
                endTime, 10);
    }

    /**
     * Shows the effect picker at the bottom of the screen, hiding the play button and the time
     * labels while it is open. The popup is created when the field is null, and the dismiss
     * listener sets it back to null, so each opening builds it again.
     */
    private void showEffectPopupAt(View view) {
        if (videoRenderer == null || clipController == null) {
            return;
        }

        if (videoRenderer.isPlaying()) {
            EdToastUtil.showToast(R.string.voice_info1);
            return;
        }
        previewButton.setVisibility(View.GONE);
        textLength.setVisibility(View.GONE);
        seekText.setVisibility(View.GONE);
        if (optionsPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout mPopupView = (LinearLayout) layoutInflater
                    .inflate(R.layout.popwindow_config_fx, null);
            okButton = (Button) mPopupView.findViewById(R.id.btn_config_text_ok);
            MobclickAgent.onEvent(context, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
            int popupHeight = getResources().getDimensionPixelSize(
                    R.dimen.pop_config_fx_height);
            optionsPopup = new PopupWindow(mPopupView,
                    FrameLayout.LayoutParams.MATCH_PARENT, popupHeight);
            initEffectList(mPopupView);
            optionsPopup.setAnimationStyle(R.style.sticker_popup_animation);
            optionsPopup.setFocusable(true);
            optionsPopup.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x0);
            optionsPopup.setBackgroundDrawable(dw);
            optionsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Dismissing restores the labels, the tick item and the volume bar (when an effect is
        // selected) and clears isBusy.
        optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                optionsPopup = null;
                previewButton.setVisibility(View.VISIBLE);
                textLength.setVisibility(View.VISIBLE);
                seekText.setVisibility(View.VISIBLE);
                isBusy = false;
                showPreciseTimeTip();
                isNextVisible = true;
                invalidateOptionsMenu();
                if (curFx != null) {
                    volumeSeekLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        optionsPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        showEffectPopup();

        // After 400 ms the tick item and the volume bar are hidden while the picker is open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextVisible = false;
                invalidateOptionsMenu();
                volumeSeekLayout.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Builds the picker items and rebuilds fxPaths alongside them. The order is the default item
     * at position 0, downloaded materials of type 10, two built-in sound effects, then recommended
     * materials from preferences that are not already downloaded.
     */
    private List<EditItem> loadEffectMaterials() {
        final List<EditItem> localEffects = new ArrayList<EditItem>();
        fxPaths = new ArrayList<String>();

        EditItem defaultItem = new EditItem();
        defaultItem.iconRes = FxSoundIds
                .getFxValueInteger(0, 1);
        defaultItem.name = getResources().getString(FxSoundIds.getFxValueInteger(0, 2));
        localEffects.add(defaultItem);
        fxPaths.add(FxSoundIds
                .getFxValueString(0, 6));

        final List<EditItem> tmp = new ArrayList<EditItem>();
        List<Material> sourceList = VideoEditorApplication.getInstance()
                .getDatabaseManager().siteInfoDao
                .getMaterialsByType(10);
        final Map<Integer, EditItem> downloadedMap = new HashMap<Integer, EditItem>();
        final ArrayList<Material> downloads = new ArrayList<Material>();

        int sourceListSz = sourceList.size();
        if (sourceListSz > 0) {
            for (int i = 0; i < sourceListSz; i++) {
                Material source = sourceList.get(i);
                EditItem inf = new EditItem();
                inf.id = source.getId();
                inf.musicId = source.getMusic_id();
                inf.iconRes = 0;
                inf.path = source.getSave_path();
                // Every path ends with a separator, so file names can be appended directly.
                if (!inf.path.endsWith(File.separator)) {
                    inf.path += File.separator;
                }
                inf.name = source.getMaterial_name();
                inf.verCode = source.getVer_code();
                tmp.add(inf);
                downloadedMap.put(inf.id, inf);
                Logger.logDebug("DownMaterial", "material: " + source.getMaterial_name() + " | inf.verCode: "
                        + inf.verCode);
            }
        }

        if (sourceListSz > 0) {
            for (EditItem inf : tmp) {
                localEffects.add(inf);
                fxPaths.add(inf.path);
            }
            tmp.clear();
        }

        for (int i = 0; i < 2; i++) {
            EditItem midEffect = new EditItem();
            int tempid = FxSoundIds.getFxSoundId(i + 1);
            midEffect.id = tempid;
            midEffect.iconRes = FxSoundIds
                    .getFxValueInteger(tempid, 1);
            midEffect.name = getResources().getString(FxSoundIds.getFxValueInteger(tempid, 2));

            String tmpFilePath = FxSoundIds
                    .getFxValueString(tempid, 6);
            int isNeedDownload = FxSoundIds
                    .getFxValueInteger(tempid, 5);
            // A built-in effect marked for download counts as present when its sound.json already
            // exists.
            if (isNeedDownload == 1) {
                String fpath = tmpFilePath + "sound.json";
                if (FileUtil.isFileExist(fpath)) {
                    isNeedDownload = 0;
                }
            }
            midEffect.selectState = 0;
            midEffect.needDownload = isNeedDownload;
            midEffect.path = tmpFilePath;
            localEffects.add(midEffect);
            fxPaths.add(midEffect.path);
        }

        String fxJson = AppPrefs.getFxRecommendMaterialList(context);
        if (!TextUtils.isEmpty(fxJson)) {
            try {
                JSONArray jsonMaterials = new JSONArray(fxJson);
                for (int i = 0; i < jsonMaterials.length(); i++) {
                    JSONObject obj = jsonMaterials.getJSONObject(i);
                    int id = obj.getInt("id");
                    EditItem midEffect;
                    // A recommended id that is already downloaded reuses its item. Otherwise a new
                    // item is built from the JSON, and its path holds the icon address until it is
                    // downloaded.
                    if (downloadedMap.containsKey(id)) {
                        midEffect = downloadedMap.get(id);
                    } else {
                        midEffect = new EditItem();
                        midEffect.id = id;
                        midEffect.musicId = obj.getInt("music_id");
                        midEffect.iconRes = 0;
                        midEffect.path = obj.getString("material_icon");
                        midEffect.name = obj.getString("material_name");
                        midEffect.verCode = obj.getInt("ver_code");
                        midEffect.needDownload = 1;
                    }
                    // Items that still need downloading get a Material describing them attached.
                    if (midEffect.needDownload == 1) {
                        Material material = new Material();
                        material.setId(midEffect.id);
                        material.setMaterial_name(midEffect.name);
                        material.setMaterial_icon(midEffect.path);
                        material.setMaterial_type(10);
                        material.setMusic_id(midEffect.musicId);
                        downloads.add(material);
                        midEffect.setMaterial(material);
                    }
                    if (!downloadedMap.containsKey(midEffect.id)) {
                        localEffects.add(midEffect);
                        fxPaths.add(midEffect.path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return localEffects;
    }

    private void initEffectList(LinearLayout view) {
        effectLayout = (LinearLayout) view.findViewById(R.id.layout_config_fx_effect);
        effectRecycler = (RecyclerView) view.findViewById(R.id.rv_effect);
        // Lays the items out in two rows that scroll horizontally.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(staggeredGridLayoutManager);
        effectAdapter = new EffectListAdapter(context, loadEffectMaterials(), true, 7);
        effectRecycler.setAdapter(effectAdapter);
    }

    private void showEffectPopup() {
        effectLayout.setVisibility(View.VISIBLE);
        // Reloads when there are no items, then selects curFx's position in fxPaths, or position 1
        // when no effect is current.
        if (fxPaths == null || effectAdapter.getItemCount() == 0) {
            List<EditItem> effects = loadEffectMaterials();
            effectAdapter.replaceItems(effects);
        }
        if (curFx != null && curFx.u3dFxPath != null) {
            effectAdapter.setSelectedPosition(fxPaths.indexOf(curFx.u3dFxPath));
        } else {
            effectAdapter.setSelectedPosition(1);
        }
        isBusy = false;

        effectAdapter.setOnItemClickListener(new EffectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A second tap within 1000 ms is ignored.
                if (TimeUtil.getInstance().isFastDoubleClick(view, 1000)) {
                    return;
                }

                // Tapping during an effect preview stops it and rewinds to that effect's start.
                if (isPlayingFx) {
                    isPlayingFx = false;
                    videoRenderer.pause();
                    pauseFxService();
                    if (curFx != null) {
                        syncClipAtTime(curFx.startTime);
                        timelineView.seekTimeline((int) (curFx.startTime * 1000),
                                true);
                    }
                    isBusy = false;
                }

                // Taps beyond the known paths, before the renderer exists, or while busy are
                // ignored.
                if (position >= fxPaths.size() || videoRenderer == null || isBusy) {
                    return;
                }
                isTipsPending = true;
                isBusy = true;
                isEffectReloadPending = false;
                EffectListAdapter.ItemHolder holder = (EffectListAdapter.ItemHolder) view.getTag();
                Object object = holder.itemText.getTag();
                if (object != null) {
                    EditItem itemMaterial = (EditItem) object;
                    int materialId = itemMaterial.id;
                    // Items that still need downloading are ignored here.
                    if (itemMaterial.needDownload == 1) {
                        isBusy = false;
                        return;
                    }
                    // Effects with a built-in icon log their own analytics event name. Downloaded
                    // ones log an event built from their id.
                    if (FxSoundIds.getFxValueInteger(materialId, 1) != 0) {
                        MobclickAgent.onEvent(context, FxSoundIds.getFxValueString(materialId, 3));
                    } else {
                        MobclickAgent.onEvent(context, "CLICK_3DFXSOUND_" + itemMaterial.id);
                    }
                    // Tapping the effect already in use previews it again from its start. The
                    // player seeks only when it is more than 0.15 s away from that start.
                    if (position == effectAdapter.getSelectedPosition() && curFx != null
                            && (curFx.fxId == materialId)) {
                        isBusy = false;
                        if (Math.abs(videoRenderer.getRenderTime() - curFx.startTime) > 0.15f) {
                            syncClipAtTime(curFx.startTime);
                        }
                        isPlayingFx = true;
                        videoRenderer.play();
                        resumeFxService();
                        return;
                    } else {
                        isModified = true;
                        effectAdapter.setSelectedPosition(position);
                        // A different item replaces the effect under the current time with the
                        // chosen one.
                        if (position < fxPaths.size()) {
                            curFx = mediaDatabase.findFxCell(videoRenderer.getRenderTime());
                            Logger.logInfo(TAG, "curFx1:" + String.valueOf(curFx));
                            replaceCurFx();
                            Logger.logInfo(TAG, "curFx2:" + String.valueOf(curFx));
                            String fxPath = fxPaths.get(position);
                            addFx(materialId, fxPath);
                            Logger.logInfo(TAG, "curFx3:" + String.valueOf(curFx));
                        }
                        isBusy = false;
                    }
                }
                isBusy = false;
            }
        });

        // OK only closes the popup, and the dismiss listener restores the screen.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBusy = false;
                if (optionsPopup != null && optionsPopup.isShowing()) {
                    optionsPopup.dismiss();
                }
            }
        });
    }

    public void reloadEffectList() {
        new Thread() {
            @Override
            public void run() {
                // The list is built on this worker thread, and the adapter is updated on the main
                // thread through messageHandler.
                if (isEffectReloadPending) {
                    final List<EditItem> tmp = loadEffectMaterials();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (effectAdapter == null || effectRecycler == null) {
                                return;
                            }
                            effectAdapter.replaceItems(tmp);
                            if (curFx != null && curFx.u3dFxPath != null) {
                                effectAdapter.setSelectedPosition(fxPaths.indexOf(curFx.u3dFxPath));
                            } else {
                                effectAdapter.setSelectedPosition(1);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onStart2(Object obj) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        if (siteInfoBean != null) {
            // The progress is divided by 10 before it is sent as "process". For example, 550
            // becomes 55, shown against a maximum of 100.
            int p = siteInfoBean.getProgress() / 10;
            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", p);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception arg0, String downloadResultMessage,
                                      Object obj) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        if (siteInfoBean != null) {
            // The item is marked with state 6 and passed with the message to downloadHandler case
            // 3.
            siteInfoBean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", downloadResultMessage);
            bundle.putSerializable("item", siteInfoBean);
            Message m = Message.obtain();
            m.setData(bundle);
            m.what = 3;
            downloadHandler.sendMessage(m);
        }
    }

    @Override
    public void onFinish(Object obj) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        String sFileName = siteInfoBean.sFileName;
        String filep = siteInfoBean.sFilePath
                + File.separator + sFileName;
        String fileSizeStr = filep + ".size";

        // Resets the downloaded length and tells downloadHandler case 4 which material finished.
        siteInfoBean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message m = Message.obtain();
        m.setData(bundle);
        m.what = 4;
        downloadHandler.sendMessage(m);
    }

    /**
     * Updates the picker from download callbacks on the main thread. Views are found by tags made
     * of a prefix and the material id: "pb" for the progress bar, "iv_down" for the download icon
     * and "tv_process" for the percent text.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    SiteInfoBean info = (SiteInfoBean) (msg.getData()
                            .getSerializable("item"));
                    if (info != null) {
                        if (effectAdapter != null) {
                            effectAdapter.notifyDataSetChanged();
                        }
                        // After a failure the remaining size is compared with free external
                        // storage. A toast reports full storage first, otherwise a missing
                        // network.
                        long fileSizeLong = info.fileSize
                                - info.downloadLength;
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < fileSizeLong) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                case 4:
                    int id3 = msg.getData().getInt("materialID");
                    if (effectRecycler != null) {
                        final View view = effectRecycler.findViewWithTag("pb" + id3);
                        if (null != view) {
                            ProgressBar pb = (ProgressBar) view;
                            if (pb.getVisibility() != View.GONE) {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        final View view2 = effectRecycler.findViewWithTag("iv_down" + id3);
                        if (null != view2) {
                            ImageView iv_down = (ImageView) view2;
                            if (iv_down.getVisibility() != View.GONE) {
                                iv_down.setVisibility(View.GONE);
                            }
                        }
                    }
                    // On completion the list is rebuilt, and the current effect's fxId stays
                    // selected.
                    if (effectAdapter != null) {
                        if (curFx != null) {
                            effectAdapter.setSelectedId(curFx.fxId);
                        }
                        effectAdapter.setItems(loadEffectMaterials());
                    }
                    break;
                case 5:
                    int materialID1 = msg.getData().getInt("materialID");
                    int progress = msg.getData().getInt("process");
                    if (effectRecycler != null) {
                        // A progress of 0 changes nothing. Otherwise the bar and percent text are
                        // shown and the download icon is hidden.
                        if (progress != 0) {
                            final View view = effectRecycler.findViewWithTag("pb" + materialID1);
                            if (null != view) {
                                ProgressBar pb = (ProgressBar) view;
                                if (pb.getVisibility() != View.VISIBLE) {
                                    pb.setVisibility(View.VISIBLE);
                                }
                                pb.setMax(100);
                                pb.setProgress(progress);
                            }
                            final View view2 = effectRecycler.findViewWithTag("iv_down" + materialID1);
                            if (null != view2) {
                                ImageView iv_down = (ImageView) view2;
                                if (iv_down.getVisibility() != View.GONE) {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }
                            final View view3 = effectRecycler.findViewWithTag("tv_process" + materialID1);
                            if (null != view3) {
                                TextView tv_process = (TextView) view3;
                                if (tv_process.getVisibility() != View.VISIBLE) {
                                    tv_process.setVisibility(View.VISIBLE);
                                }
                                tv_process.setText(progress + "%");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by refreshTextViews when the puzzle view had no center yet, and read by the token matrix
     * listener added in addFx.
     */
    private boolean needInitCenter;

    /**
     * Recreates tokens for the saved effects after the preview is ready, then selects and places
     * the current one. Effects of type 1 and effects without a matrix get no token, and restored
     * tokens are not editable.
     */
    private void refreshTextViews() {
        // With no center yet, the token is moved to the view's static center and needInitCenter is
        // set.
        if (freePuzzleView.centerX == 0
                && freePuzzleView.centerY == 0) {
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerX:"
                    + freePuzzleView.centerX + "  | centerY:"
                    + freePuzzleView.centerY);
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);

            float centerXTmp = FreePuzzleView.centerTmpX;
            float centerYTmp = FreePuzzleView.centerTmpY;

            freePuzzleView.moveTokenTo(centerXTmp, centerYTmp);
            needInitCenter = true;
        }

        if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            FxConfig.enableExport = true;

            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");

            freePuzzleView.setVisibility(View.VISIBLE);
            for (FxU3DEntity etmp : mediaDatabase.getFxU3DEntityList()) {
                if (etmp.fxType == 1
                        || etmp.matrix_value == null) {
                    continue;
                }

                int[] r_tmp = new int[] { 0, 0, etmp.fx_width,
                        etmp.fx_height };

                PuzzleToken token = freePuzzleView.addToken("s", r_tmp,
                        3, 1,
                        etmp.offset_x, etmp.offset_y);
                freePuzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelected(PuzzleToken token) {
                        ConfigFxActivity.this.onTokenSelected(token);
                    }
                });

                // The saved offsets end up as those of the last restored effect, or of curFx
                // below.
                savedOffsetX = etmp.offset_x;
                savedOffsetY = etmp.offset_y;

                token.setId(etmp.id);

                token.setTimeRange(
                        (int) (etmp.startTime * 1000),
                        (int) (etmp.endTime * 1000));
                token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] regionPointsTmp, Matrix matrixCurrent) {
                    }
                });

                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(r_tmp);
                token.setEditable(false);
                token.setTimeRange((int) (etmp.startTime * 1000), (int) (etmp.endTime * 1000));
                if (etmp.rotate_init != 0) {
                    token.initRotation = etmp.rotate_init;
                    token.useDefaultRotation = false;
                }

                // Each token gets the matrix saved in its effect, so it reappears with its saved
                // transform.
                Matrix matrixTmp = new Matrix();
                matrixTmp.setValues(etmp.matrix_value);
                token.setMatrix(matrixTmp);
            }

            final float renderNow = videoRenderer.getRenderTime();

            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;

                isFxDrawing = true;
                freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
                // After 250 ms the current effect's token is shown and placed. When the effect was
                // edited at another view size, what 48 is sent and a seek at the same time follows
                // 500 ms later.
                messageHandler.postDelayed(new Thread() {
                    public void run() {
                        if (curFx == null) {
                            curFx = mediaDatabase.findFxCell(renderNow);
                        }

                        if (curFx != null) {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);

                            boolean setMatrixFlag = false;
                            if (curFx.fxModifyViewWidth != glViewWidth
                                    || curFx.fxModifyViewHeight != glViewHeight) {
                                setMatrixFlag = true;
                            }

                            if (setMatrixFlag) {
                                Message msg = new Message();
                                msg.what = 48;
                                messageHandler.sendMessage(msg);
                            }

                            if (curFx.fxModifyViewWidth != glViewWidth
                                    || curFx.fxModifyViewHeight != glViewHeight) {
                                updateFreeCellMatrix(false);
                            }

                            updateFreeCellMatrix(false);

                            if (setMatrixFlag) {
                                messageHandler.postDelayed(new Thread() {
                                    public void run() {
                                        onTimelineSeek(false, renderNow);
                                    }
                                }, 500);
                            }
                        }
                    }
                }, 250);

                savedOffsetX = curFx.offset_x;
                savedOffsetY = curFx.offset_y;
            }
        }

        // Runs even without effects, so the buttons match the effect selected in
        // onWindowFocusChanged.
        applyFxSelection(curFx, false);
    }

    private void showPreciseTimeTip() {
        // Shown at most once per activity, only if the preference allows it. It is delayed, and it
        // is skipped if the activity is finishing or not focused by then.
        if (!tipShown) {
            tipShown = true;
            if (AppPrefs.shouldShowClickFastSettingTip(this)) {
                int delayTime = getResources().getInteger(
                        R.integer.popup_delay_time);
                popupHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing() && isWindowFocused) {
                            PopupWindowHelper.showBottom(
                                    ConfigFxActivity.this,
                                    preciseTimeButton,
                                    R.string.set_precise_time,
                                    0,
                                    5,
                                    3,
                                    null);
                        }
                    }
                }, delayTime);
            }
        }
    }

    private class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes the taps on the preview area, the play button, the mute button and the delete
            // and add buttons.
            switch (v.getId()) {
                case R.id.conf_preview_container:
                    // Tapping the preview while it plays pauses it, selects the effect at that
                    // point and shows its token.
                    if (!isPlayingFx && videoRenderer != null) {
                        isFxDrawing = true;
                        curFxId = 0;

                        if (videoRenderer.isPlaying()) {
                            togglePlayback(true);

                            curFx = timelineView.selectEntityAtTimeline(true);
                            applyFxSelection(curFx, false);

                            if (curFx != null && curFx.fxType == 2) {
                                freePuzzleView.setVisibility(View.VISIBLE);
                                freePuzzleView.getTokenList().setCurrentToken(3, curFx.id);
                                updateFreeCellMatrix(true);
                                freePuzzleView.setIsDrawShow(true);

                                mediaDatabase.updateFxSort(curFx);
                            }
                        }
                    }
                    break;
                case R.id.conf_btn_preview: {
                    if (!isPlayingFx && videoRenderer != null) {
                        isFxDrawing = false;
                        curFxId = 0;

                        if (!videoRenderer.isPlaying()) {
                            freePuzzleView.setVisibility(View.GONE);
                            freePuzzleView.setIsDrawShowAll(false);

                            // If the timeline is still fast scrolling, the scroll is stopped and
                            // playback starts 500 ms later.
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);
                                messageHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        togglePlayback(false);
                                    }
                                }, 500);
                            } else {
                                togglePlayback(false);
                            }
                        }
                    }
                }
                break;
                case R.id.bt_video_sound_mute:
                    if (videoRenderer != null) {
                        // The mute button is disabled for 1 s, so repeated taps cannot toggle
                        // playback quickly.
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        if (videoRenderer.isPlaying()) {
                            togglePlayback(true);
                        }
                    }
                    break;
                case R.id.conf_del_music:
                    if (isPlayingFx || videoRenderer == null) {
                        return;
                    }

                    // Deleting is refused while playing. Otherwise the effect under the current
                    // time is removed.
                    if (videoRenderer.isPlaying()) {
                        EdToastUtil.showToast(R.string.voice_info1);
                        return;
                    }

                    isModified = true;
                    curFxId = 0;
                    replaceCurFx();
                    break;
                case R.id.conf_add_music:
                    if (isPlayingFx || videoRenderer == null || clipController == null) {
                        return;
                    }
                    MobclickAgent.onEvent(ConfigFxActivity.this,
                            "CLICK_FX_ADD_FX_U3D");
                    List<FxU3DEntity> fxEntity = mediaDatabase.getFxU3DEntityList();
                    // Same limit as in onActivityResult: 20 effects for the pro version and 10
                    // otherwise.
                    int maxFxNum = VideoEditorApplication.isProVersion() ? 20 : 10;
                    if (fxEntity != null && fxEntity.size() >= maxFxNum) {
                        if (VideoEditorApplication.isProVersion()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_20");
                            EdToastUtil.showToast(R.string.fx_num_limit_pro, -1, 1);
                        } else if (VideoEditorApplication.isChineseVersion()) {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10_CN");
                            EdToastUtil.showToast(R.string.fx_num_limit, -1, 1);
                        } else {
                            MobclickAgent.onEvent(context, "FX_NUM_LIMIT_10");
                            UpgradeDialogs.showProDialog(context, -1000001);
                        }
                        return;
                    }
                    // Free room on the timeline at the current time is asked for before the picker
                    // opens.
                    if (!mediaDatabase.requestFxU3DSpace(
                            timelineView.getMsecForTimeline(),
                            timelineView.getDurationMsec())) {
                        EdToastUtil.showToast(R.string.timeline_not_space);
                        MobclickAgent.onEvent(ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D_NO_SPACE");
                        return;
                    }
                    videoRenderer.pause();
                    showEffectPopupAt(v);
                    curFxId = 0;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set to true on every focus change.
        isWindowFocused = true;
        // The preview is built only on the first focus. Then the effect at the start time is
        // selected, the renderer is created, and isRenderReady lets message 8 prepare the
        // controller.
        if (isFirstFocus) {
            isFirstFocus = false;

            curFx = mediaDatabase.findFxCell(renderTime);

            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                curFxId = curFx.id;
            }

            rebuildRenderer();

            isRenderReady = true;
            // Posted after rebuildRenderer, so the controller exists. It sets the duration, gives
            // the timeline its data and handler, enables the controls, seeks the decoder to
            // renderTime and restores the tokens.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipController != null && clipController.getTimeline() != null) {
                        float sduration = clipController.getTimeline().getTotalDuration();
                        Logger.logInfo(TAG, "视频片段的总时间：" + sduration);
                        durationMsec = (int) (sduration * 1000);
                        timelineView.setDatabaseAndDuration(mediaDatabase, durationMsec);
                        timelineView.setMEventHandler(popupHandler);
                        textLength.setText("" + SystemUtility.getTimeMinSecFormt((int) (sduration * 1000)));
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + sduration);
                    }
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);

                    MediaClip mClip = mediaDatabase.getClip(editorClipIndex);
                    if (mClip != null
                            && mClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float rhythmClipStartTime = clipController
                                .getClipStartTime(editorClipIndex);
                        videoRenderer
                                .seekVideo(mClip.getTrimStartTime()
                                        + (int) ((renderTime - rhythmClipStartTime) * 1000));
                    }

                    timelineView.seekTimeline((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    refreshTextViews();
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 100 is held at 99, so the sound volume never drops below 1%. Progress 30 gives
        // the effect sounds 70% (0.70) and the video 30%.
        if (progress == 100) {
            progress = progress - 1;
            volumeSeekBar.setProgress(progress);
        }
        int motionBgVolume = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(motionBgVolume + "%");

        // When volumeByUserOnly is set, only user moves change the sound volumes, and changes made
        // by code affect just the labels and the service.
        if (FxConfig.volumeByUserOnly) {
            if (fromUser) {
                if (curFx != null) {
                    for (FxSoundEntity tmpFxSoundEntity : curFx.u3dFxSoundArr) {
                        tmpFxSoundEntity.volume = motionBgVolume / 100f;
                    }
                }
            }
        } else {
            if (curFx != null) {
                for (FxSoundEntity tmpFxSoundEntity : curFx.u3dFxSoundArr) {
                    tmpFxSoundEntity.volume = motionBgVolume / 100f;
                }
            }
        }

        if (fxSoundService != null) {
            fxSoundService.setVolume(
                    motionBgVolume / 100F, motionBgVolume / 100F);
        }

        // A user move marks the project's video volume as adjusted, and a move to 0 shows the mute
        // tip.
        if (fromUser) {
            if (progress == 0) {
                EdToastUtil.showToast(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // What 48 pushes the new volumes to the controller.
        Message msg = new Message();
        msg.what = 48;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.logInfo(TAG, "ConfigMusicActivity stopped");

        if (videoRenderer != null) {
            // Rendering stops while the activity is not visible, and onResume turns it back on.
            // The last GL surface is cleared when FxConfig.needsRedraw is set.
            videoRenderer.setRendering(false);
            if (true == FxConfig.needsRedraw
                    && videoRenderer.getView() != null) {
                HLRenderThread.clearLastSurface();
            }
        }
    }
}
