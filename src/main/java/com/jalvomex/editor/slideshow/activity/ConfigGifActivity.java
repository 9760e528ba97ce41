/*
 * Hosts the screen where GIF stickers are placed, moved, timed and given motion paths over a
 * slideshow preview, and then hands the edited project back to the editor screen. onCreate reads
 * the serialized project and removes boundary clips flagged isAppendClip. It also snapshots the
 * GIF sticker list on a background thread, so that a discard can restore it. The player,
 * controller and sticker overlay are built on the first window-focus event. Overlay gestures,
 * timeline touches and trim callbacks all change currentSticker and its overlay token, then post
 * message 34 so PlaybackHandler reapplies the project to the controller; playback progress comes
 * back as message 3 and drives the timeline, the time label and three bound audio services.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.emoji.EmojiView;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.gif.GifInfo;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.media.StringChecker;
import com.jalvomex.editor.slideshow.media.TextFileReader;
import com.jalvomex.editor.slideshow.media.UriPathResolver;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.GifTimelineView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.ucrop.UCrop;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.sticker.StickerEffect;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Receives timeline callbacks (scrolling, touch down, seek on release, trim handles) from
 * GifTimelineView and maps each one onto the player, the overlay tokens and the selected sticker.
 */
public class ConfigGifActivity extends BaseActivity implements GifTimelineView.TimelineListener {
    private final String logTag = "ConfigGifActivity";

    /**
     * Read in onResume: a non-empty value is added as an online GIF sticker at the playhead and
     * then reset to an empty string; onDestroy sets it to null.
     */
    public static String pendingGifPath = "";
    public static boolean isPreviewHintEnabled = true;
    /**
     * GL preview height from the editor intent; it defaults to the screen width, so a missing
     * extra gives a square preview. Sticker sizes and overlay positions are scaled against it.
     */
    private static int editorGlHeight = 0;
    private static int screenHeight;

    /**
     * Set in onPause when the player was running; onResume clears it and restarts the player and
     * audio services 800 ms later.
     */
    boolean wasPlayingOnPause;
    /**
     * One-shot guard, so that onWindowFocusChanged builds the player and loads stickers only on
     * the first focus event.
     */
    boolean needsSetup = true;
    /**
     * Screen width in pixels, set in onCreate; it is the default GL size and the square height of
     * the preview container, and it is the fixed width given to drawn stickers.
     */
    private static int screenWidth;
    /**
     * GL preview width from the editor intent. It is used for the player view size, the default
     * sticker size, and the scale factor in syncStickerView.
     */
    private static int editorGlWidth = 0;

    /**
     * Project being edited. It is received serialized from the intent and returned through the
     * result intent in finishWithResult.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Render controller for the player; rebuildPlayer recreates it. PlaybackHandler ignores every
     * message while it is null.
     */
    private EditorController clipController;
    /**
     * Snapshot of the GIF sticker list taken at start-up. It is written by the background thread
     * in onCreate and read on the UI thread in finishWithResult, and volatile makes the written
     * reference visible to the UI thread.
     */
    private volatile ArrayList<FxStickerEntity> gifStickerList;

    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private GifTimelineView timelineView;

    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;

    private Button durationButton;
    private RelativeLayout openGlContainer;
    private Toolbar toolbar;
    private FrameLayout commonPreviewContainer;
    private WindowManager windowManager;
    private VideoPlayer mediaPlayer;
    /**
     * Receives the player and controller messages and is also used to post delayed UI work
     * throughout the activity.
     */
    private PlaybackHandler uiHandler;
    /**
     * Handles message 10 by redrawing the timeline. It is handed to the timeline view in
     * rebuildPlayer and also posts the duration tip.
     */
    private Handler timelineHandler;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * URI of the crop output file, set together with capturedImagePath in createStickerOutputUri.
     */
    private Uri stickerOutputUri;

    private ConfigGifActivity activity;
    /**
     * Sticker being edited; every gesture, trim and duration change writes to it. It can be null,
     * and several paths then fall back to the sticker under the playhead.
     */
    private FxStickerEntity currentSticker;

    int lastRenderClip = -1;

    private ToolMenuListener toolMenuListener = new ToolMenuListener();
    private EmojiView emojiPanel;

    /**
     * Clip index seen on the previous progress message; -1 means none, so the first clip change
     * only records the index without refreshing frames.
     */
    int lastClipIndex = -1;
    /**
     * Screen position of the GL view, recorded once the timeline is ready in rebuildPlayer; it
     * stays -1 until then and is passed to the database with each new sticker.
     */
    float glViewX = -1;
    float glViewY = -1;
    /**
     * Message 8 prepares the controller only when this is true. rebuildPlayer queues message 8
     * before onWindowFocusChanged sets the flag, but the handler runs the message later on the
     * same thread, so the flag is already set by then.
     */
    private boolean isPlayerReady = false;
    /**
     * Reentrancy guard for message 34, so that setMediaDatabase is not entered again while it is
     * running.
     */
    private boolean isUpdatingSticker = false;

    /**
     * Time window in seconds for the next sticker. It is computed by the add button or
     * addGifSticker and consumed by createStickerEntity.
     */
    private float stickerStartTime = 0;
    private float stickerEndTime = 0;
    /**
     * Timeline length in milliseconds. It stays 0 until rebuildPlayer's posted runnable reads the
     * controller timeline, and seekPlayback does nothing until then.
     */
    private int totalTimelineMs;
    /**
     * Project length in seconds. When it is still 0, the add paths fill it from mediaDatabase
     * before clamping the sticker end.
     */
    float totalDuration = 0;
    private int popupDelayMs = 0;
    private String tempDir = FileManager.getMaterialDir() + File.separator + "Temp" + File.separator;
    /**
     * Folder for cropped user stickers; createStickerOutputUri creates it on demand.
     */
    private String userStickerDir = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
    /**
     * Full path of the file the crop screen writes to; handleCropResult adds this path as a
     * sticker.
     */
    private String capturedImagePath = "";
    private File stickerFile;
    /**
     * When this is set, result code 21 starts a crop from this image.
     */
    private Uri pendingImageUri;

    /**
     * Playhead in seconds passed from the editor; it becomes the player's start time. It is reset
     * to 0 when a leading append clip is removed, and nudged by 1 ms in findStickerAtTime.
     */
    private float editorRenderTime = 0;
    /**
     * Editor's current clip, clamped in onCreate to the trimmed clip list; it sets the player's
     * initial clip range and the first video seek.
     */
    private int clipIndex = 0;
    /**
     * Set when the overlay had no centre yet and a token was moved to the fallback centre; the
     * first matrix change of a new token then moves it back to the sticker's stored position and
     * clears the flag.
     */
    private boolean needsInitialCenter;
    /**
     * findStickerAtTime uses a different lookup, with a boundary nudge, only on its first call.
     */
    private boolean isFirstLookup = true;
    private boolean hasPendingGifAdd;
    /**
     * Gate for the duration tip popup: set by onWindowFocusChanged and cleared in onPause.
     */
    private boolean isWindowFocused = false;

    /**
     * Duration of a removed leading append clip. Audio services run in the full project's time, so
     * this is added to every audio seek and time update. For example, a 3000 ms prepended clip and
     * a 2.5 s playhead give 5500 ms.
     */
    private int audioOffsetMs = 0;

    /**
     * When this is true, back press asks whether to save instead of finishing straight away with a
     * discard.
     */
    private boolean hasStickerEdits = false;

    /**
     * True while a motion path is being recorded. It is set in onMoveDrag and cleared by
     * onCellChangeEnd or by the playback-end message 0.
     */
    private boolean isDragging;
    /**
     * Start time in seconds of the first new path segment. It is moved to the end of the last kept
     * segment when an existing path is truncated.
     */
    private float dragStartTime;
    /**
     * Sticker end time before recording; it was replaced by the timeline end during the drag and
     * is restored when the recorded path is shorter.
     */
    private float originalEndTime;
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * Segments recorded during the current drag. They are merged into the sticker's moveDragList
     * when the drag ends and then nulled.
     */
    private List<FxMoveDragEntity> moveDragBuffer = null;
    /**
     * After the first tap selection, onCellClick skips the extra pre-sync for stickers laid out at
     * another view size.
     */
    private boolean hasSelectedSticker;
    /**
     * Crop result that came back before the player existed; onWindowFocusChanged adds it 800 ms
     * after loading stickers.
     */
    private String pendingStickerPath = null;
    private String lastAddedStickerPath = null;
    private boolean hasShownPopup = false;
    private int startOffsetX;
    private int startOffsetY;
    /**
     * Overlay token found by time in onSeek. The trim callbacks update its time range while a
     * handle is dragged.
     */
    private PuzzleToken currentToken;
    private FreePuzzleView puzzleView;

    private boolean wasRestarted;
    /**
     * When the connection arrives, the music service gets the project's volume and sound list,
     * starts playing, and is tied to the player.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                // The same f_music value is used for both channels.
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(mediaPlayer);
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            // Unlike music, voice is sought to the playhead first. For example, a 1.2 s render
            // time and a 3000 ms offset give 4200 ms, and the second argument tells the service
            // whether to resume playing.
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (mediaPlayer.getRenderTime() * 1000) + audioOffsetMs, mediaPlayer.isPlaying());
                voiceService.play();
                voiceService.setPlayer(mediaPlayer);
            }
        }
    };

    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                // The time update is skipped when the player does not exist yet; the service is
                // still started and tied to whatever player reference is current.
                if (mediaPlayer != null) {
                    fxSoundService.updateTime((int) (mediaPlayer.getRenderTime() * 1000));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(mediaPlayer);
            }
        }
    };

    private Dialog activeDialog = null;
    private boolean showInitialHint = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activity = this;

        DisplayMetrics metric = new DisplayMetrics();
        // Screen size is stored in static fields, so the last created instance's metrics are what
        // all code here reads.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        setContentView(R.layout.activity_conf_gif);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Intent intent = getIntent();
        // The project arrives serialized under this key, and finishWithResult returns it under the
        // same key.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        editorGlWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        editorGlHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();

        // A trailing clip flagged isAppendClip is removed for the time of this screen and kept in
        // appendClip, so the timeline covers only the user's clips; finishWithResult puts it back
        // at the end.
        appendClip = clipList.get(clipList.size() - 1);
        if (appendClip.isAppendClip) {
            clipList.remove(clipList.size() - 1);
        } else {
            appendClip = null;
        }

        // A leading append clip is removed in the same way. Playback then starts at 0 and its
        // duration becomes the audio offset, because the audio services still count from the start
        // of the full project.
        prependClip = clipList.get(0);
        if (prependClip.isAppendClip) {
            clipList.remove(0);
            editorRenderTime = 0.0f;
            audioOffsetMs = prependClip.duration;
        } else {
            prependClip = null;
        }

        // An editor clip index past the shortened list is clamped to the last clip. The start time
        // is set 100 ms before the project end; for example, a 12000 ms project gives 11.9 s.
        if (clipIndex >= clipList.size()) {
            clipIndex = clipList.size() - 1;
            editorRenderTime = (float) (mediaDatabase.getTotalDuration() - 100) / (float) 1000;
        }

        Logger.logDebug("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + clipIndex);

        // Keep a copy of the original list so that the changes can be discarded
        new Thread() {
            @Override
            public void run() {
                // The list built here replaces the database list on discard. Until this thread
                // assigns it, gifStickerList is null and finishWithResult leaves the live list
                // unchanged.
                ArrayList<FxStickerEntity> copy = new ArrayList<>();
                if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
                    copy.addAll(SerializationUtil.deepCopyList(mediaDatabase.getGifStickerList()));
                }
                gifStickerList = copy;
            }
        }.start();

        initViews();
        initTimelineHandler();

        // Read from resources, but showDurationTip reads the same integer again for its delay.
        popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void initTimelineHandler() {
        // Only message 10 is handled; it redraws the timeline view.
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                }
            }
        };
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        // The preview area is made square: full width, and a height equal to the screen width.
        LinearLayout.LayoutParams defaultFrame = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(defaultFrame);

        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView = (GifTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        openGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);

        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ControlClickListener controlListener = new ControlClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_gif));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(controlListener);
        previewButton.setOnClickListener(controlListener);
        deleteStickerButton.setOnClickListener(controlListener);

        addStickerButton.setOnClickListener(controlListener);
        // Both buttons start disabled. updateStickerControls enables the add button on its first
        // call, and the delete button is enabled once rebuildPlayer's runnable has read the
        // timeline.
        addStickerButton.setEnabled(false);

        deleteStickerButton.setEnabled(false);

        uiHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText(SystemUtility.getTimeMinSecFormt(0) + "");

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        // Overlay gesture callbacks: onCellChanged fires during a gesture, onCellChangeEnd when it
        // finishes, and onMoveDrag when a motion recording starts.
        puzzleView.setCellChangeListener(new FreePuzzleView.CellChangeListener() {
            @Override
            public void onCellChanged(int orientation, Matrix matrix, float translate_dx, float translate_dy,
                           float scale_sx, float scale_sy, float rotate_degrees, float[] values, float centerX, float centerY, float rotationChange, double cosDegree, float rotationRadian, boolean uniformScale) {
                Logger.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + orientation + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX + " centerY:" + centerY + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);
                // Without a selection, the sticker 0.01 s past the render time is used; if none is
                // found, the gesture is ignored.
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(mediaPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                if (mediaPlayer == null) {
                    return;
                }

                switch (orientation) {
                    // Orientation 1 updates the sticker position; when a motion path exists, it
                    // also updates the path segment at the playhead.
                    case 1:
                        // While recording, each move event adds a segment. The first spans
                        // dragStartTime to now, and later ones run from the previous segment's end
                        // to now, all at the current centre.
                        if (isDragging) {
                            int cnt = moveDragBuffer.size();
                            if (cnt == 0) {
                                currentMoveDrag = new FxMoveDragEntity(dragStartTime, mediaPlayer.getRenderTime(), centerX, centerY);
                                moveDragBuffer.add(currentMoveDrag);
                            } else {
                                float startTime = mediaPlayer.getRenderTime();
                                // A render time of 0 adds no segment. Segments go straight into
                                // the sticker's list only when it already had a path; otherwise
                                // the buffer is copied in at drag end.
                                if (startTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragBuffer.get(--cnt).endTime, startTime, centerX, centerY);
                                    moveDragBuffer.add(currentMoveDrag);
                                    if (currentSticker.moveDragList.size() > 0) {
                                        currentSticker.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            // Outside recording, moving a sticker with a path rewrites one
                            // segment: the first if the playhead is at or before its start, the
                            // last if the playhead is at or past its end, otherwise the segment
                            // containing the playhead.
                            int cnt = currentSticker.moveDragList.size();
                            if (cnt > 0) {
                                float posTime = mediaPlayer.getRenderTime();
                                FxMoveDragEntity moveDrag_temp = currentSticker.moveDragList.get(0);
                                if (posTime <= moveDrag_temp.startTime) {
                                    moveDrag_temp.posX = centerX;
                                    moveDrag_temp.posY = centerY;
                                } else {
                                    moveDrag_temp = currentSticker.moveDragList.get(--cnt);
                                    if (posTime >= moveDrag_temp.endTime) {
                                        moveDrag_temp.posX = centerX;
                                        moveDrag_temp.posY = centerY;
                                    } else {
                                        for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                                            if (posTime >= moveDrag.startTime && posTime < moveDrag.endTime) {
                                                moveDrag.posX = centerX;
                                                moveDrag.posY = centerY;
                                            } else if (moveDrag.startTime > posTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The centre is stored on the sticker, and the overlay matrix is written
                        // into the sticker's existing matrix_value array in place.
                        currentSticker.stickerPosX = centerX;
                        currentSticker.stickerPosY = centerY;
                        float[] tempvalues = currentSticker.matrix_value;
                        matrix.getValues(tempvalues);

                        // Message 34 makes PlaybackHandler reapply the project to the controller,
                        // so the preview renders the new position.
                        Message msgSend1 = new Message();
                        msgSend1.what = 34;
                        uiHandler.sendMessage(msgSend1);
                        break;
                    // Orientation 3 carries scale and rotation. Sizes are scaled from the width
                    // and height at gesture start, because onCellChangeEnd resets the init sizes
                    // to the final ones.
                    case 3:
                        currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                        currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;

                        if (puzzleView.getTokenList() != null) {
                            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                            if (token != null) {
                                currentSticker.rotate_init = token.initRotation;
                            }
                        }

                        if (orientation == 3) {
                            Logger.logInfo("Sticker", "rotationChange-1:" + rotationChange);
                            float rot;
                            // The overlay reports rotation with the opposite sign, and the stored
                            // value is kept in 0 to 360. For example, -30 becomes 30 and 45
                            // becomes 315.
                            if (rotationChange < 0) {
                                rot = -rotationChange;
                            } else {
                                rot = 360 - rotationChange;
                            }

                            Logger.logInfo("Sticker", "rotationChange-2:" + rot);
                            currentSticker.stickerRotation = rot;
                        }

                        Logger.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener " + "oldRotation:" + currentSticker.stickerInitRotation + " curRot:" + currentSticker.stickerRotation + " changeRot:" + rotate_degrees);
                        float[] tempvalues1 = currentSticker.matrix_value;
                        matrix.getValues(tempvalues1);
                        // The changed entity is written back through updateGifStickerEntity before
                        // the preview is refreshed.
                        mediaDatabase.updateGifStickerEntity(currentSticker);

                        Message msgSend2 = new Message();
                        msgSend2.what = 34;
                        uiHandler.sendMessage(msgSend2);
                        break;
                }
            }

            @Override
            public void onCellChangeEnd(int orientation, Matrix matrix, float translate_dx, float translate_dy,
                           float scale_d, float midPoint_x, float midPoint_y, boolean uniformScale,
                           boolean valueChanged) {

                // Any finished gesture marks the project as edited, even if no sticker is then
                // found.
                hasStickerEdits = true;
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(mediaPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }

                // For a scale or rotate gesture, only the init sizes and rotation below are
                // updated.
                if (orientation != 3) {
                    // Ends a motion recording: playback pauses and the last position becomes a
                    // closing segment.
                    if (isDragging) {
                        isDragging = false;

                        timelineView.setIsDragSelect(isDragging);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        if (moveDragBuffer != null && moveDragBuffer.size() > 0) {
                            float endTime = mediaPlayer.getRenderTime();
                            // The closing segment runs from the last buffered end to the current
                            // time. If it ends less than 0.5 s after the sticker's start, its end
                            // is moved to start + 0.5. For example, with a start of 2.0 and an end
                            // of 2.3, the end becomes 2.5.
                            if (endTime > 0) {
                                currentMoveDrag = new FxMoveDragEntity(0.0f, endTime, midPoint_x, midPoint_y);
                                currentMoveDrag.startTime = moveDragBuffer.get(moveDragBuffer.size() - 1).endTime;
                                if ((currentMoveDrag.endTime - currentSticker.startTime) < 0.5f) {
                                    currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                                }
                                moveDragBuffer.add(currentMoveDrag);
                            } else {
                                currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
                            }

                            // The sticker ends at the later of the recorded path end and its end
                            // before recording. For example, with an original end of 5.0, a path
                            // to 7.2 gives 7.2 and a path to 4.0 gives 5.0.
                            if (currentMoveDrag.endTime >= originalEndTime) {
                                currentSticker.endTime = currentMoveDrag.endTime;
                            } else {
                                currentSticker.endTime = originalEndTime;
                            }
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

                            // A sticker that already had a path gets only the closing segment,
                            // because earlier segments were added during the drag; a new path
                            // takes the whole buffer.
                            if (currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            } else {
                                currentSticker.moveDragList.addAll(moveDragBuffer);
                            }
                        } else {
                            currentSticker.endTime = originalEndTime;
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        }

                        puzzleView.finishDrag();
                        moveDragBuffer = null;
                        currentMoveDrag = null;

                        // After 100 ms, the preview is parked 1 ms before the sticker's end. That
                        // keeps it inside its half-open range, and the token's range is updated to
                        // the new end before resyncing.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float pauseTime = currentSticker.endTime - 0.001f;
                                seekToRenderTime(pauseTime);
                                timelineView.seekToTime((int) (pauseTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (pauseTime * 1000)) + "");

                                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                                }
                                syncStickerView(false);
                            }
                        }, 100);
                    } else {
                        // A plain move outside recording rewrites the path segment at the
                        // playhead, using the same first, last or containing rule as in
                        // onCellChanged.
                        int cnt = currentSticker.moveDragList.size();
                        if (cnt > 0) {
                            float posTime = mediaPlayer.getRenderTime();
                            FxMoveDragEntity moveDrag_temp = currentSticker.moveDragList.get(0);
                            if (posTime <= moveDrag_temp.startTime) {
                                moveDrag_temp.posX = midPoint_x;
                                moveDrag_temp.posY = midPoint_y;
                            } else {
                                moveDrag_temp = currentSticker.moveDragList.get(--cnt);
                                if (posTime >= moveDrag_temp.endTime) {
                                    moveDrag_temp.posX = midPoint_x;
                                    moveDrag_temp.posY = midPoint_y;
                                } else {
                                    for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                                        if (posTime >= moveDrag.startTime && posTime < moveDrag.endTime) {
                                            moveDrag.posX = midPoint_x;
                                            moveDrag.posY = midPoint_y;
                                        } else if (moveDrag.startTime > posTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    currentSticker.stickerPosX = midPoint_x;
                    currentSticker.stickerPosY = midPoint_y;

                    float[] tempvalues = currentSticker.matrix_value;
                    matrix.getValues(tempvalues);
                    mediaDatabase.updateGifStickerEntity(currentSticker);

                    // The preview refresh is skipped when the overlay reports uniformScale.
                    if (!uniformScale) {
                        Message msgSend1 = new Message();
                        msgSend1.what = 34;
                        uiHandler.sendMessage(msgSend1);
                    }
                }

                // The final size and rotation become the baseline that the next scale gesture
                // multiplies.
                currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                currentSticker.stickerInitRotation = currentSticker.stickerRotation;
            }

            @Override
            public void onMoveDrag(boolean isTouch) {
                if (isTouch && (currentSticker != null && mediaPlayer != null && clipController != null)) {

                    moveDragBuffer = new ArrayList<FxMoveDragEntity>();
                    dragStartTime = mediaPlayer.getRenderTime();
                    originalEndTime = currentSticker.endTime;

                    if (currentSticker.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> moveDragList_temp = new ArrayList<FxMoveDragEntity>();
                        // Example: with segments [1,2), [2,3) and [3,4) and a drag at 2.5 s, the
                        // first two are kept and recording continues from 3.0.
                        for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {
                            if (moveDrag.startTime <= dragStartTime) {
                                moveDragList_temp.add(moveDrag);
                            } else if (moveDrag.endTime > dragStartTime) {
                                break;
                            }
                        }

                        if (moveDragList_temp.size() > 0) {
                            dragStartTime = moveDragList_temp.get(moveDragList_temp.size() - 1).endTime;
                        } else {
                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken curToken = puzzleView.getTokenList().getCurrentToken();
                                if (curToken != null) {
                                    PointF point = curToken.getCenter();
                                    currentSticker.stickerPosX = point.x;
                                    currentSticker.stickerPosY = point.y;
                                }
                            }
                        }

                        currentSticker.moveDragList = moveDragList_temp;
                    }

                    // The end is set 0.01 s before the timeline end, so the sticker covers the
                    // rest of playback while recording; onCellChangeEnd or message 0 sets the
                    // final end.
                    currentSticker.endTime = clipController.getTimeline().getTotalDuration() - 0.01f;
                    Message msgSend1 = new Message();
                    msgSend1.what = 34;
                    uiHandler.sendMessage(msgSend1);

                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.play();
                    }
                    isDragging = true;
                }
            }

            @Override
            public void onCellTouchDown() {
            }

            @Override
            public void onCellTouchUp() {
            }

            @Override
            public void onDragSelectChanged(boolean isre) {
                timelineView.setIsDragSelect(isre);
                if (isre)
                    MobclickAgent.onEvent(activity,
                            "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
            }

            @Override
            public void onCellClick(float x, float y) {
                if (currentSticker == null || mediaPlayer == null)
                    return;
                if (puzzleView.getTokenList() == null)
                    return;

                int time = (int) (mediaPlayer.getRenderTime() * 1000);
                PuzzleToken newToken = puzzleView.getTokenList().hitTest(4, currentSticker.id, time, x, y);
                if (newToken != null && currentSticker.id != newToken.id) {
                    currentSticker = timelineView.findStickerById(newToken.id);
                    if (currentSticker != null) {
                        timelineView.setCurStickerEntity(currentSticker);
                        puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);

                        // A sticker laid out at another view size is synced an extra time before
                        // the unconditional sync: the first pass rescales it and records the
                        // current view size, and the second then runs with a scale of 1.
                        if (!hasSelectedSticker && (currentSticker.stickerModifyViewWidth != editorGlWidth || currentSticker.stickerModifyViewHeight != editorGlHeight)) {
                            syncStickerView(false);
                        }
                        syncStickerView(false);
                        hasSelectedSticker = true;

                        puzzleView.setIsDrawShow(true);

                        mediaDatabase.updateGifStickerSort(currentSticker);
                    }
                }
            }
        });

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationSelector();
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
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            finishWithResult(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isWindowFocused = false;
        MobclickAgent.onPause(this);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            wasPlayingOnPause = true;
            mediaPlayer.pause();
            mediaPlayer.pause();
            pauseAllServices();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wasRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (mediaPlayer != null) {
            mediaPlayer.setRendering(true);
        }

        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.play();
                    resumeAudioServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        if (!TextUtils.isEmpty(pendingGifPath)) {
            addGifSticker(0, "UserAddOnlineGif", pendingGifPath, 0);
            pendingGifPath = "";
        }

    }

    /**
     * Reacts to bus messages: channels 1 to 4 refresh the emoji panel when it exists, and channel
     * 5 opens the drawing screen with request 51, whose result is added as a sticker in
     * onActivityResult.
     */
    private class ToolMenuListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getChannel()) {
                case 1: {
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                }

                case 2: {
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                }

                case 3: {
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                }

                case 4: {
                    if (emojiPanel != null) {
                        emojiPanel.refresh();
                    }
                    break;
                }

                case 5: {
                    Intent intent = new Intent(activity, DrawStickerActivity.class);
                    startActivityForResult(intent, 51);
                    break;
                }
            }
        }
    }

    /**
     * Services that are already bound are resumed. Missing ones are bound, and their connection
     * callbacks start playback when they arrive, so the result can be asynchronous.
     */
    private synchronized void resumeAudioServices() {
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }

        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }

        if (fxSoundService != null) {
            fxSoundService.play();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * For a video clip at the given time, moves the decoder to the matching source position and
     * restarts video playback. Image clips are left alone.
     */
    private void seekVideoToClip(float from) {
        if (mediaPlayer != null && clipController != null) {
            int tmp_cur_clip_index = clipController.getClipIndex(from);
            ArrayList<ClipInfo> clipList = clipController.getTimeline().getClipList();
            if (clipList != null) {
                Logger.logInfo("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                ClipInfo tempClipInfo = clipList.get(tmp_cur_clip_index);
                if (tempClipInfo.type != MediaType.Image) {
                    // The source position is the render time minus the clip's place on the
                    // timeline, plus its trim start. For example, 6.0 - 4.0 + 1.5 = 3.5 s, which
                    // seeks to 3510 ms.
                    final float seekTime = mediaPlayer.getRenderTime() - tempClipInfo.gVideoClipStartTime + tempClipInfo.trimStartTime;
                    Logger.logInfo("ConfigGifActivity",
                            "prepared===" + mediaPlayer.getRenderTime() + "===" + tempClipInfo.gVideoClipStartTime + "===" + tempClipInfo.trimStartTime);
                    // Positions up to 0.1 s are not sought. Both tasks are posted with no delay,
                    // so they run after the current message, seek before play.
                    if (seekTime > 0.1) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logInfo("Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                mediaPlayer.seekVideo((int) (seekTime * 1000) + 10);

                            }
                        }, 0);
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null)
                                mediaPlayer.playVideo();
                        }
                    }, 0);

                }
            }
        }
    }

    @Override
    public void onTimeChanged(int newPlaybackTimeMs) {
        int timeline_time = timelineView.timelineToMsec((float) newPlaybackTimeMs);

        Logger.logInfo(logTag, "================>" + timeline_time);

        seekText.setText(SystemUtility.getTimeMinSecFormt(timeline_time) + "");
        mediaPlayer.setSeeking(true);
        seekPlayback(timeline_time);

        if (mediaPlayer.getPlayState() != -1) {
            mediaPlayer.setPlayState(-1);
        }

    }

    @Override
    public void onStickerSelected(FxStickerEntity curSticker) {

    }

    @Override
    public void onTouchDown(GifTimelineView timeline) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            if (voiceService != null) {
                voiceService.pause();
            }

            if (audioService != null) {
                audioService.pause();
            }

            if (fxSoundService != null) {
                fxSoundService.pause();
            }

            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
        }
        if (puzzleView != null) {
            puzzleView.setIsDrawShowAll(false);
        }

        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onSeek(boolean hasSticker, float time) {
        Logger.logInfo("xxw2", "onTouchTimelineUp:" + hasSticker);
        if (mediaPlayer != null) {
            if (hasSticker) {
                currentSticker = findStickerAtTime(time);
                if (currentSticker != null) {

                    // Float times are rebuilt from the millisecond fields, which the timeline
                    // edits.
                    currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000f;
                    currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000f;

                    // The playhead snaps to whichever edge of the sticker is nearer, 1 ms inside.
                    // For example, for a sticker from 2.0 to 6.0, a touch at 5.0 (at least the
                    // midpoint 4.0) gives 5.999, and a touch at 3.0 gives 2.001.
                    float pauseTime = time >= (currentSticker.startTime + currentSticker.endTime) / 2 ? currentSticker.endTime - 0.001f : currentSticker.startTime + 0.001f;
                    seekToRenderTime(pauseTime);
                    timelineView.seekToTime((int) (pauseTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (pauseTime * 1000)) + "");

                    currentToken = puzzleView.getTokenList().findTokenAtTime(4, (int) (time * 1000));

                }
            } else {
                currentToken = null;

                float curTime = mediaPlayer.getRenderTime();
                currentSticker = timelineView.findStickerAtSeconds(curTime);
            }

            if (currentSticker != null) {
                puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);
                syncStickerView(false);
                puzzleView.setIsDrawShow(true);

                Message msgSend1 = new Message();
                msgSend1.what = 34;
                uiHandler.sendMessage(msgSend1);

                mediaDatabase.updateGifStickerSort(currentSticker);
            }
            updateStickerControls(currentSticker);
            // After 200 ms each service seeks to the new render time plus the audio offset, and
            // the seeking flag is cleared.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekTo((int) (mediaPlayer.getRenderTime() * 1000) + audioOffsetMs, mediaPlayer.isPlaying());
                    }

                    if (voiceService != null) {
                        voiceService.seekTo((int) (mediaPlayer.getRenderTime() * 1000) + audioOffsetMs, mediaPlayer.isPlaying());
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seekTo((int) (mediaPlayer.getRenderTime() * 1000) + audioOffsetMs, mediaPlayer.isPlaying());
                    }

                    mediaPlayer.setSeeking(false);
                }
            }, 200);

        }
    }

    /**
     * The first call selects through the timeline at the given time. If the editor's start time
     * lies exactly on that sticker's end, the player is nudged 1 ms forward and the sticker near
     * the new time is taken, or nudged 1 ms back at the project end. Later calls look up by
     * milliseconds through createFrameBitmap.
     */
    private FxStickerEntity findStickerAtTime(float renderTime) {
        FxStickerEntity configStickerEntity = null;
        Logger.logInfo(logTag, "====>findStickerEntityForRenderTime");

        if (isFirstLookup) {
            isFirstLookup = false;
            configStickerEntity = timelineView.selectStickerAtSeconds(true, renderTime);
            if (configStickerEntity != null && editorRenderTime == configStickerEntity.endTime) {
                if (editorRenderTime < totalDuration) {
                    editorRenderTime += 0.001f;
                    mediaPlayer.setRenderTime(editorRenderTime);
                    Logger.logInfo(logTag, "editorRenderTime=" + editorRenderTime);
                    configStickerEntity = timelineView.findStickerNear((int) (editorRenderTime * 1000));
                } else {
                    editorRenderTime -= 0.001f;
                    Logger.logInfo(logTag, "editorRenderTime=" + editorRenderTime);
                    mediaPlayer.setRenderTime(editorRenderTime);
                }
            }
        } else {
            configStickerEntity = timelineView.createFrameBitmap((int) (renderTime * 1000));
        }
        return configStickerEntity;
    }

    @Override
    public void onStickerTrimming(int type, FxStickerEntity curSticker) {
        float seekTime;

        if (type == 0) {

            if (currentToken != null) {
                currentToken.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(curSticker.gVideoStartTime) + "");
            seekTime = (float) curSticker.gVideoStartTime / 1000;

            curSticker.startTime = seekTime - 1.0f;

        } else {

            if (currentToken != null) {
                currentToken.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(curSticker.gVideoEndTime) + "");
            seekTime = (float) curSticker.gVideoEndTime / 1000;

            curSticker.endTime = seekTime + 1.0f;
        }

        // Preview refresh is requested before seeking, so the widened range is in the project when
        // the new frame renders.
        uiHandler.sendEmptyMessage(34);

        seekToRenderTime(seekTime);
    }

    @Override
    public void onStickerTrimmed(int type, FxStickerEntity curSticker) {
        float timeChanged;
        if (type == 0) {
            int seektmp = seekToRenderTime((float) curSticker.gVideoStartTime / 1000);
            ClipInfo tmpInfo = clipController.getClipInfo(seektmp);
            // On a video clip, the start is taken from the decoder's actual position mapped back
            // to timeline time. For example, a clip at 4.0 s with a 1.0 s trim playing at 1800 ms
            // gives 3000 + 1800 = 4800 ms.
            if (tmpInfo != null && tmpInfo.type == MediaType.Video) {
                int curPlayingTime = MediaPin.getVideoPositionStatic();
                Logger.logInfo("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " " + "render_time:" + mediaPlayer.getRenderTime() * 1000);
                int render_time = (int) ((tmpInfo.gVideoClipStartTime - tmpInfo.trimStartTime) * 1000) + curPlayingTime;
                Logger.logInfo("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);
                // The start is kept at least 500 ms before the end; for example, with an end of
                // 5000 a position of 5200 becomes 4500. Values up to 20 ms snap to 0.
                if (render_time >= curSticker.gVideoEndTime) {
                    render_time = curSticker.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                seekToRenderTime((float) render_time / 1000);
                curSticker.gVideoStartTime = render_time;
            }
            if (currentToken != null) {
                currentToken.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
            }
            curSticker.startTime = (float) curSticker.gVideoStartTime / 1000f;

            puzzleView.getTokenList().setCurrentToken(4, curSticker.id);

            timeChanged = curSticker.startTime;
        } else {

            // A sticker with a motion path may not end within the last 100 ms of the timeline. For
            // example, in a 10 s timeline the end is capped at 9900 ms.
            if (curSticker.moveDragList.size() > 0) {

                if (clipController != null) {
                    if (curSticker.gVideoEndTime >= (clipController.getTimeline().getTotalDuration() * 1000 - 100)) {
                        curSticker.gVideoEndTime = (int) (clipController.getTimeline().getTotalDuration() * 1000 - 100);
                    }
                }
            }

            if (currentToken != null) {
                currentToken.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
            }
            curSticker.endTime = (float) curSticker.gVideoEndTime / 1000f;

            puzzleView.getTokenList().setCurrentToken(4, curSticker.id);

            // The playhead parks 1 ms before the end, because token ranges are half-open: the
            // check below shows the overlay only for start <= time < end.
            timeChanged = curSticker.endTime - 0.001f;
            seekToRenderTime(timeChanged);
        }

        timelineView.seekToTime((int) (timeChanged * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (timeChanged * 1000)) + "");
        updateStickerControls(curSticker);

        final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
        }

        if (curSticker.moveDragList.size() > 0) {
            syncStickerView(false);
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && token != null) {
                    int time = (int) (mediaPlayer.getRenderTime() * 1000);
                    if (time >= token.startTimeMs && time < token.endTimeMs) {
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);
        hasStickerEdits = true;

        Message msgSend1 = new Message();
        msgSend1.what = 34;
        uiHandler.sendMessage(msgSend1);

    }

    @Override
    public void onBackPressed() {
        if (hasStickerEdits) {
            showSaveDialog();
        } else {
            finishWithResult(false);
        }
    }

    /**
     * true pauses everything and shows the overlay and the sticker under the playhead for editing.
     * false hides the overlay, binds or resumes audio, starts playback, and rebuilds the timeline
     * frames.
     */
    private void setPreviewMode(boolean showAll) {
        if (showAll) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            pauseAllServices();

            float curTime = mediaPlayer.getRenderTime();
            // selectStickerAtSeconds is told to select; syncStickerView(true) also posts message
            // 34 to refresh the preview.
            currentSticker = timelineView.selectStickerAtSeconds(true, curTime);
            if (currentSticker != null) {
                puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);
                syncStickerView(true);

                puzzleView.setIsDrawShow(true);

                mediaDatabase.updateGifStickerSort(currentSticker);
            }
            updateStickerControls(currentSticker);
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            mediaPlayer.play();
            timelineView.buildFrameList();

            if (mediaPlayer.getPlayState() != -1) {
                mediaPlayer.setPlayState(-1);
            }

        }

    }

    /**
     * Routes clicks: tapping the preview while playing pauses into edit mode, and the play button
     * resumes. The add button checks the time window and opens the GIF picker.
     */
    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_sticker:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        setPreviewMode(true);
                    }
                    break;
                case R.id.btn_preview_conf_sticker:
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        // If the timeline is still fast-scrolling, that is stopped first and
                        // playback starts 500 ms later.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPreviewMode(false);
                                }
                            }, 500);
                        } else {
                            setPreviewMode(false);
                        }
                    }
                    break;
                case R.id.ib_add_sticker_conf_sticker:
                    if (mediaPlayer == null) {
                        return;
                    }
                    // The project must have room for another sticker between the timeline position
                    // and its duration.
                    if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        EdToastUtil.showToast(R.string.timeline_not_space);
                        return;
                    }

                    // At most 5 stickers may overlap at the playhead; the sixth is refused.
                    boolean limitReached = timelineView.countStickersAt((int) (mediaPlayer.getRenderTime() * 1000)) >= 5;
                    if (limitReached) {
                        EdToastUtil.showToast(R.string.sticker_count_limit_info);
                        return;
                    }
                    stickerStartTime = mediaPlayer.getRenderTime();
                    if (totalDuration == 0) {
                        totalDuration = mediaDatabase.getTotalDuration();
                    }
                    // The sticker gets a default 2 s window, clamped to the project end. For
                    // example, in a 10 s project a start of 3.0 ends at 5.0, and 9.7 ends at 10.0
                    // and is refused, because 0.3 s is under the 0.5 s minimum.
                    if (totalDuration <= 2.0f) {
                        stickerEndTime = totalDuration;
                    } else {
                        stickerEndTime = stickerStartTime + 2.0f;
                        if (stickerEndTime > totalDuration) {
                            stickerEndTime = totalDuration;
                        }
                    }
                    Logger.logInfo("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
                    if (stickerEndTime - stickerStartTime < 0.5f) {
                        EdToastUtil.showToast(R.string.timeline_not_space);
                        MobclickAgent.onEvent(activity, "CONFIG_STICKER_NO_SPACE_NEW_1",
                                "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getGifStickerList().size() + " editorRenderTime:" + editorRenderTime);
                        break;
                    }
                    // The picker returns under request 15, where onActivityResult adds the chosen
                    // GIF at the render time read at that point.
                    mediaPlayer.pause();
                    MobclickAgent.onEvent(activity, "GIF_CLICK_ADD_GIPHY_CHOOSE");
                    Bundle bundle = new Bundle();
                    int catetoryIndex = 4;
                    String categoryTitle = activity.getString(R.string.config_text_toolbox_gip);
                    int category_type = 1;
                    bundle.putInt("categoryIndex", catetoryIndex);
                    bundle.putString("categoryTitle", categoryTitle);
                    bundle.putInt("category_type", category_type);
                    ActivityLauncher.openMaterialCategoryForResult(activity, bundle, 15);
                    previewButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Replaces any existing player with a new one sized to the editor's GL dimensions, then
     * creates the controller for the current clip range. The total duration is read on the next
     * handler turn.
     */
    private void rebuildPlayer() {
        if (mediaPlayer != null) {
            openGlContainer.removeView(mediaPlayer.getView());
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ThemeManager.reset();
        clipController = null;

        mediaPlayer = new VideoPlayer(this, uiHandler);
        final RelativeLayout.LayoutParams glLayoutParams = new RelativeLayout.LayoutParams(editorGlWidth, editorGlHeight);
        mediaPlayer.getView().setLayoutParams(glLayoutParams);

        ThemeManager.setViewSize(editorGlWidth, editorGlHeight);

        mediaPlayer.getView().setVisibility(View.VISIBLE);
        openGlContainer.removeAllViews();
        openGlContainer.addView(mediaPlayer.getView());
        openGlContainer.setVisibility(View.VISIBLE);

        puzzleView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(editorGlWidth, editorGlHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(frameLayoutParams);

        Logger.logInfo("StickerActivity", "StickerActivity: 1:"
                + commonPreviewContainer.getWidth() + "-"
                + commonPreviewContainer.getHeight());

        Logger.logInfo("StickerActivity", "StickerActivity: 2:"
                + openGlContainer.getWidth() + "-"
                + openGlContainer.getHeight());

        Logger.logInfo("StickerActivity", "StickerActivity: 3:"
                + puzzleView.getWidth() + "-"
                + puzzleView.getHeight());

        Logger.logInfo("OpenGL", "changeGlViewSizeDynamic" + " width:" + editorGlWidth
                + " height:" + editorGlHeight);

        // clipController was cleared above, so this block runs on every rebuild.
        if (clipController == null) {
            mediaPlayer.setRenderTime(editorRenderTime);
            // The player starts on the editor's clip and its render time.
            mediaPlayer.setClipRange(clipIndex, clipIndex + 1);
            clipController = new EditorController(ConfigGifActivity.this, mediaPlayer, uiHandler);

            Message msgSend = new Message();
            // Message 8 is handled only once isPlayerReady is set, which onWindowFocusChanged does
            // right after this method returns.
            msgSend.what = 8;
            uiHandler.sendMessage(msgSend);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Once the controller has a timeline, its length sets the timeline view, the
                    // length label and totalTimelineMs, which enables seekPlayback. The GL view's
                    // position is recorded for new stickers.
                    if (clipController.getTimeline() != null) {
                        totalDuration = clipController.getTimeline().getTotalDuration();

                        totalTimelineMs = (int) (totalDuration * 1000);
                        timelineView.setDatabaseAndDuration(mediaDatabase, totalTimelineMs);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText(SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)) + "");
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteStickerButton.setEnabled(true);
                    glViewX = mediaPlayer.getView().getX();
                    glViewY = mediaPlayer.getView().getY();

                }
            });
        }

    }

    /**
     * Runs player and controller messages on the UI thread; all are dropped until both the player
     * and controller exist.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null || clipController == null)
                return;

            switch (msg.what) {
                case 8: {
                    // Gives the controller the project, prepares it, and sets play state 1.
                    if (isPlayerReady) {
                        clipController.setMediaDatabase(mediaDatabase);
                        clipController.prepare(true, 0);
                        mediaPlayer.setPlayState(1);
                    }
                    break;
                }

                case 3: {
                    // Progress report with the current and total time in seconds.
                    Bundle playTimeBundle = msg.getData();
                    float curTime = playTimeBundle.getFloat("cur_time");
                    float total_time = playTimeBundle.getFloat("total_time");

                    int curTimeline = (int) (curTime * 1000);
                    int toatalTimeline = (int) (total_time * 1000);

                    // A position 1 ms short of the end is shown as the end. For example, with a
                    // total of 10 s, 9999 becomes 10000.
                    if (curTimeline == toatalTimeline - 1) {
                        curTimeline = (int) (total_time * 1000);
                    }
                    int timeline_time = timelineView.getMsecForTimeline();

                    // Audio is driven from the timeline view's position, shifted by the offset of
                    // any removed leading clip.
                    if (audioService != null) {
                        audioService.updateTime(audioOffsetMs + timeline_time);
                        audioService.sync(clipController, audioOffsetMs + curTimeline);
                    }

                    if (voiceService != null) {
                        voiceService.updateTime(audioOffsetMs + timeline_time);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.updateTime((timeline_time + audioOffsetMs));
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(curTimeline));

                    Logger.logInfo(logTag, "================>" + curTime + "--->" + curTimeline);

                    // A report at time 0: stopped audio is reset, the timeline and label go back
                    // to 0, and video is reseated for the first clip.
                    if (curTime == 0f) {
                        if (!mediaPlayer.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }

                            if (audioService != null) {
                                audioService.stop();
                            }

                            if (fxSoundService != null) {
                                fxSoundService.stop();
                            }
                        }

                        timelineView.seekToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0) + "");

                        if (mediaPlayer.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }

                        seekVideoToClip(curTime);
                    } else {

                        if (mediaPlayer.isPlaying()) {

                            // While recording a path, once the playhead comes within 0.25 s of the
                            // sticker's millisecond end, that end is set to the current time. For
                            // example, an end of 9990 at 9.8 s becomes 9800.
                            if (isDragging) {
                                if (currentSticker != null) {
                                    if ((curTime + 0.25f) * 1000 > currentSticker.gVideoEndTime) {
                                        currentSticker.gVideoEndTime = (int) (curTime * 1000);
                                    }
                                }
                            }

                            timelineView.seekToTime(curTimeline, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(curTimeline));

                        }
                    }

                    // When playback crosses into another clip, a change from video to image stops
                    // video and refreshes the frame, and an image-to-image change refreshes it.
                    // Both indices must be inside the clip list.
                    int clipIndex = Integer.valueOf(clipController.getClipIndex(curTime));
                    if (lastClipIndex != clipIndex) {
                        ArrayList<ClipInfo> clipList = clipController.getTimeline().getClipList();
                        if (clipList != null) {
                            if (lastClipIndex >= 0 && clipList.size() - 1 >= lastClipIndex &&
                                    clipIndex >= 0 && (clipList.size() - 1 >= clipIndex)) {
                                ClipInfo curClip = clipList.get(lastClipIndex);
                                ClipInfo nextClip = clipList.get(clipIndex);
                                if (curClip.type == MediaType.Video
                                        && nextClip.type == MediaType.Image) {
                                    mediaPlayer.stopVideo();
                                    mediaPlayer.refreshFrame();
                                } else if (curClip.type == MediaType.Image
                                        && nextClip.type == MediaType.Image) {
                                    mediaPlayer.refreshFrame();
                                }
                            }
                            lastClipIndex = clipIndex;
                        }
                    }

                    break;
                }

                case 0: {
                    // Playback reached the end during a recording. The path is merged like in
                    // onCellChangeEnd, but the sticker ends 0.01 s before the timeline end and a
                    // toast says the recording stopped.
                    if (isDragging) {
                        isDragging = false;

                        puzzleView.setVisibility(View.GONE);

                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null && !currentSticker.moveDragList.contains(currentMoveDrag)) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(moveDragBuffer);
                        }
                        currentSticker.endTime = clipController.getTimeline().getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        puzzleView.finishDrag();

                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }

                        EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                        moveDragBuffer = null;
                        currentMoveDrag = null;
                    }
                    // Everything rewinds to 0, and the sticker nearest 0 becomes selected, or the
                    // overlay is cleared if there is none.
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }

                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }

                    mediaPlayer.resetPlayback();

                    puzzleView.setVisibility(View.VISIBLE);

                    currentSticker = timelineView.findStickerNear(0);
                    if (currentSticker != null) {
                        puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);
                        syncStickerView(true);

                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }

                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);

                    updateStickerControls(currentSticker);
                    break;
                }

                case 26: {
                    msg.getData().getBoolean("state");
                    // Reseats the video decoder for the clip under the current render time.
                    seekVideoToClip(mediaPlayer.getRenderTime());

                    break;
                }

                case 34: {
                    // Pushes the edited project into the controller, so the preview renders the
                    // latest sticker changes.
                    if (!isUpdatingSticker && clipController != null) {
                        isUpdatingSticker = true;
                        clipController.setMediaDatabase(mediaDatabase);
                        isUpdatingSticker = false;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isWindowFocused = true;

        if (needsSetup) {
            needsSetup = false;

            rebuildPlayer();
            isPlayerReady = true;

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                    if (mediaClip != null
                            && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        // The source position is the trim start plus the offset into the clip. For
                        // example, with a 1000 ms trim, a clip starting at 4.0 s and a start time
                        // of 5.5 s, it is 2500 ms.
                        float clip_start_time = clipController.getClipStartTime(clipIndex);
                        int seektime = mediaClip.getTrimStartTime()
                                + (int) ((editorRenderTime - clip_start_time) * 1000);

                        mediaPlayer.seekVideo(seektime);
                    }

                    timelineView.seekToTime((int) (editorRenderTime * 1000), false);

                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (editorRenderTime * 1000)) + "");

                    loadStickers();

                    if (pendingStickerPath != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The deferred crop is added 800 ms after the stickers are loaded.
                                // Without an emoji panel, its path is kept in
                                // lastAddedStickerPath.
                                addGifSticker(0, "UserAddLocalGif", pendingStickerPath, 0);
                                hasPendingGifAdd = true;

                                if (emojiPanel != null) {
                                    emojiPanel.addUserSticker(pendingStickerPath, 3);
                                    lastAddedStickerPath = null;
                                } else {
                                    lastAddedStickerPath = pendingStickerPath;
                                }
                                pendingStickerPath = null;
                            }
                        }, 800);
                    }
                }
            });
        }
    }

    /**
     * Sets the render time and, for a video clip, seeks the decoder to the matching source
     * position. It returns the clip index, or 0 when there is no player. For example, a clip at
     * 4.0 s with a 1500 ms trim seeks 5.2 s to 2700 ms.
     */
    private int seekToRenderTime(float seekTime) {
        int tmpcurClip = 0;
        if (mediaPlayer == null) {
            return tmpcurClip;
        }
        mediaPlayer.setRenderTime(seekTime);
        tmpcurClip = clipController.getClipIndex(seekTime);
        MediaClip mMediaClip = mediaDatabase.getClip(tmpcurClip);
        if (mMediaClip != null
                && mMediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clip_start_time = clipController.getClipStartTime(tmpcurClip);
            int seektime = mMediaClip.getTrimStartTime()
                    + (int) ((seekTime - clip_start_time) * 1000);
            mediaPlayer.seekVideo(seektime);
        }

        return tmpcurClip;

    }

    private void seekPlayback(int timeMs) {
        // Works only while paused and after the timeline length is known. A seek to the exact end
        // is moved back 1 ms; for example, 10000 of 10000 gives 9.999 s.
        if (!mediaPlayer.isPlaying() && totalTimelineMs != 0) {
            float renderTime = (timeMs == totalTimelineMs ? timeMs - 1 : timeMs) / 1000.0f;
            mediaPlayer.setRenderTime(renderTime);
            ArrayList<ClipInfo> clipList = clipController.getTimeline().getClipList();
            if (clipList != null) {
                ClipInfo clipInfo = clipList.get(clipController.getClipIndex(renderTime));
                if (clipInfo.type == MediaType.Video) {
                    float clipTime = renderTime - clipInfo.gVideoClipStartTime;
                    float videoTime = clipInfo.trimStartTime + clipTime;
                    // A negative source position, before the clip's trimmed start, is not sought.
                    if (videoTime >= 0.0f) {
                        mediaPlayer.seekVideo((int) (videoTime * 1000));
                    }
                }
            }
        }
    }

    /**
     * Adds a sticker at the render time. For a .gif file, its length comes from the frame count,
     * and short GIFs repeat to at least 0.5 s. Other files use 2 s. The window is clamped to the
     * project end and must span at least 0.5 s.
     */
    private void addGifSticker(int type, String from, String path, int width) {

        if (mediaPlayer == null || mediaDatabase == null) {
            return;
        } else {
            float gifSpeedDefault = 2.0f;
            if (type == 0 && path != null) {
                String subfix = FileUtil.getExtension(path).toLowerCase();
                if (subfix.equals("gif")) {
                    GifInfo info = StickerEffect.loadGifTrack(path);
                    if (info != null && info.frameCount > 0) {
                        gifSpeedDefault = (float) info.frameCount / 1000f;
                        // Short gifs are repeated until they last at least half a second
                        if (!(gifSpeedDefault >= 1.0f)) {
                            // Example: a frame count of 200 gives 0.2; doubling gives 0.4, still
                            // under 0.5, so one more 0.2 is added, giving 0.6. Since the frame
                            // count is above 0, the loop always ends.
                            float addTime = 2.0f * gifSpeedDefault;
                            while (addTime < 0.5f) {
                                addTime += gifSpeedDefault;
                            }
                            gifSpeedDefault = addTime;
                        }
                        if (Tools.isDebugBuild(VideoEditorApplication.getInstance())) {
                            EdToastUtil.showToast("Gif duration:" + (float) info.frameCount / 1000f + " | Add time:" + gifSpeedDefault, Toast.LENGTH_LONG, 3000);
                        }
                    }
                }
            }

            stickerStartTime = mediaPlayer.getRenderTime();
            if (totalDuration == 0) {
                totalDuration = mediaDatabase.getTotalDuration();
            }
            // When the project is no longer than the GIF, the sticker runs to the project end from
            // the current start. For example, with a 1.5 s project, a 2 s GIF and a start of 0.4,
            // the end is 1.5.
            if (totalDuration <= gifSpeedDefault) {
                stickerEndTime = totalDuration;
            } else {
                stickerEndTime = stickerStartTime + gifSpeedDefault;
                if (stickerEndTime > totalDuration) {
                    stickerEndTime = totalDuration;
                }
            }

            Logger.logInfo("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
            if (stickerEndTime - stickerStartTime < 0.5f) {
                EdToastUtil.showToast(R.string.timeline_not_space);
                MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                        "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getGifStickerList().size() + " editorRenderTime:" + editorRenderTime);
                return;
            }

            // The first GIF sticker sets the overlay's token list.
            if (mediaDatabase.getGifStickerList().size() == 0) {
                puzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");

            }

            // The overlay has no centre yet, so tokens go to its static fallback centre, and the
            // first matrix change moves them back to the stored position.
            if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
                Logger.logDebug("xxw2", "addStickerMethod centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
                Logger.logDebug("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                puzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                needsInitialCenter = true;
            }

            createStickerEntity(type, from, path, width);
        }
    }

    /**
     * Creates the overlay token and the database sticker for the current window. It returns false
     * when there is neither a positive type nor a path, or when the database rejects the sticker;
     * it returns true even if the timeline has no room for it.
     */
    private boolean createStickerEntity(int type, String from, String path, int width) {
        if ((type > 0) || path != null) {

            currentSticker = null;

            puzzleView.setVisibility(View.VISIBLE);
            puzzleView.setIsDrawShow(true);

            int stickerW = 0;
            int stickerH = 0;

            int[] border = new int[]{
                    0, 0, 0, 0
            };

            // A positive width gives a square of that size. Otherwise the width is 128 scaled to
            // the GL width against 720, times the image width over 200 (at least 1), and the image
            // aspect ratio sets the height. For example, a 400 x 300 image in a 1080 GL view gives
            // 384 x 288.
            if (width > 0) {
                border[2] = width;
                border[3] = border[2];
            } else {
                float scale = 1f;
                float aspectRatio = 1.0f;
                if (path != null) {
                    int[] fileWH = BitmapRotator.getImageSize(path);
                    scale = fileWH[0] / 200f;
                    if (scale < 1.0f) {
                        scale = 1.0f;
                    }
                    aspectRatio = (fileWH[1] * 1.0f) / fileWH[0];
                }
                stickerW = (int) (scale * 128 * editorGlWidth / 720);
                border[2] = stickerW;
                stickerH = (int) ((aspectRatio * stickerW));
                border[3] = stickerH;
            }

            final PuzzleToken token = puzzleView.addToken("s", border, 4);

            RectF rectF = token.getFrameRect();
            // The database entry starts at the centre of the GL view, with the token's frame size,
            // no rotation, and the current GL view size and position.
            currentSticker = mediaDatabase.addGifSticker(path, type, from, stickerStartTime, stickerEndTime,
                    editorGlWidth / 2, editorGlHeight / 2,
                    rectF.right - rectF.left, rectF.bottom - rectF.top, 0, border, glViewX, glViewY,
                    editorGlWidth, editorGlHeight);

            if (currentSticker == null) {
                return false;
            }

            // A cell selection on the overlay is routed to onTokenSelectedFromPuzzle.
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelected(PuzzleToken selectedToken) {
                    onTokenSelectedFromPuzzle(selectedToken);
                }
            });
            puzzleView.finishDrag();

            timelineView.dragSelect = false;
            // The millisecond times come from the window computed before the call, and the token
            // gets the same range and the sticker's id.
            currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
            currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);

            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);

            token.setId(currentSticker.id);
            // Each overlay transform of the new token copies the matrix and centre into the
            // sticker and refreshes the preview.
            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] values, Matrix imgMatrix) {
                    if (currentSticker == null) {
                        return;
                    }
                    hasStickerEdits = true;

                    currentSticker.change_x = 0;
                    currentSticker.change_y = 0;

                    if (needsInitialCenter) {
                        // A freshly placed token reports the fallback centre; the first change
                        // whose y differs from the stored position moves it back to the stored
                        // position and ends this correction.
                        if ((int) token.getCenter().y != currentSticker.stickerPosY) {
                            needsInitialCenter = false;
                            Logger.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | stickerPosY:" + currentSticker.stickerPosY);
                            puzzleView.moveTokenTo((float) (int) currentSticker.stickerPosX, (float) (int) currentSticker.stickerPosY);
                        }
                    }

                    float[] tMatrixValue = currentSticker.matrix_value;
                    token.getMatrix().getValues(tMatrixValue);
                    PointF point = token.getCenter();
                    currentSticker.stickerPosX = point.x;
                    currentSticker.stickerPosY = point.y;

                    // With at most one GIF sticker, the export flag is set on every matrix change.
                    if (mediaDatabase.getGifStickerList().size() <= 1) {
                        FxConfig.enableExport = true;
                    }

                    Message msgSend1 = new Message();
                    msgSend1.what = 34;
                    uiHandler.sendMessage(msgSend1);
                }
            });

            // The timeline decides whether the new window fits. If it does not, only a toast and
            // an analytics event follow, and the sticker stays added.
            if (timelineView.applyStickerTiming(currentSticker)) {
                updateStickerControls(currentSticker);
            } else {
                EdToastUtil.showToast(R.string.timeline_not_space);
                MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2",
                        "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
            }

            return true;
        }
        return false;
    }

    /**
     * Rebuilds one non-editable overlay token per saved GIF sticker, with its border, matrix,
     * rotation and time range. It then selects the sticker at the current render time and, after
     * 50 ms, shows the overlay and syncs it to the preview size.
     */
    private void loadStickers() {

        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.logDebug("xxw2", "initStickerFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            Logger.logDebug("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsInitialCenter = true;
        }

        if (mediaDatabase.getGifStickerList().size() > 0) {
            FxConfig.enableExport = true;

            puzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");

            for (FxStickerEntity tSticker : mediaDatabase.getGifStickerList()) {

                // Left and top border offsets are forced to zero before the token is created.
                if (tSticker.border[0] != 0 || tSticker.border[1] != 0) {
                    tSticker.border[0] = 0;
                    tSticker.border[1] = 0;
                    tSticker.border[2] -= tSticker.border[0];
                    tSticker.border[3] -= tSticker.border[1];
                }

                PuzzleToken tToken = puzzleView.addToken("s", tSticker.border, 4);
                puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelected(PuzzleToken token) {
                        onTokenSelectedFromPuzzle(token);
                    }
                });
                // Token ranges are in milliseconds, converted from the sticker's float seconds;
                // for example, 2.5 s becomes 2500.
                tToken.setTimeRange((int) (tSticker.startTime * 1000), (int) (tSticker.endTime * 1000));

                tToken.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] values, Matrix imgMatrix) {
                    }
                });

                puzzleView.setResetLayout(false);
                puzzleView.setBorder(tSticker.border);

                tToken.setEditable(false);
                tToken.setId(tSticker.id);

                // A stored rotation of 0 leaves the token on its default rotation.
                if (tSticker.rotate_init != 0) {
                    tToken.initRotation = tSticker.rotate_init;
                    tToken.useDefaultRotation = false;
                }

                Matrix tMatrix = new Matrix();
                tMatrix.setValues(tSticker.matrix_value);
                tToken.setMatrix(tMatrix);
            }
            currentSticker = findStickerAtTime(mediaPlayer.getRenderTime());
            if (currentSticker != null) {
                puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);

                uiHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        puzzleView.setVisibility(View.VISIBLE);
                        puzzleView.setIsDrawShow(true);
                        // Like in onCellClick, a sticker laid out at another view size is synced
                        // twice, and the second pass then runs with a scale of 1.
                        if (currentSticker.stickerModifyViewWidth != editorGlWidth
                                || currentSticker.stickerModifyViewHeight != editorGlHeight) {
                            syncStickerView(false);
                        }
                        syncStickerView(false);
                    }
                }, 50);
            }
        }
        updateStickerControls(currentSticker);
    }

    /**
     * Moves overlay tokens to where their stickers are at the current render time. The selected
     * sticker is scaled from the view size it was laid out in to the current GL size, and that
     * size is then recorded. The flag only controls whether message 34 is posted at the end.
     */
    private void syncStickerView(boolean animate) {
        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token == null || currentSticker == null) {
            return;
        }

        boolean modifyToken = false;
        // A stored view size of 0 counts as the current one. The scale is the smaller axis ratio;
        // for example, 720 x 720 to 1080 x 1080 gives 1.5, and a stored x of 360 maps to 540.
        float stickerModifyViewWidth = currentSticker.stickerModifyViewWidth == 0 ? editorGlWidth
                : currentSticker.stickerModifyViewWidth;
        float stickerModifyViewHeight = currentSticker.stickerModifyViewHeight == 0 ? editorGlHeight
                : currentSticker.stickerModifyViewHeight;
        float scale = Math.min(editorGlWidth / stickerModifyViewWidth, editorGlHeight
                / stickerModifyViewHeight);

        float curTime = mediaPlayer.getRenderTime();

        float X = 0;
        float Y = 0;
        // Place the other moving stickers that are visible at the current time
        for (FxStickerEntity tSticker : mediaDatabase.getGifStickerList()) {
            // Other stickers with motion paths that are visible now are moved to their path
            // position. Each is made current for the move, and the selected sticker's token is
            // restored afterwards.
            if (tSticker.id != currentSticker.id && tSticker.moveDragList.size() != 0) {

                if (curTime >= tSticker.startTime && curTime < tSticker.endTime) {
                    puzzleView.getTokenList().setCurrentToken(4, tSticker.id);

                    X = tSticker.stickerPosX;
                    Y = tSticker.stickerPosY;
                    if (tSticker.moveDragList.size() > 0) {
                        FxMoveDragEntity move = findMoveDragAt(tSticker, curTime);

                        if (move != null) {
                            X = move.posX;
                            Y = move.posY;

                        }
                    }

                    float ttmX = X * editorGlWidth / stickerModifyViewWidth;
                    float ttmY = Y * editorGlHeight / stickerModifyViewHeight;
                    PointF tmap = token.getCenter();
                    // Tokens are moved only when the whole-pixel centre differs, to avoid
                    // redundant moves.
                    if ((int) tmap.x != (int) (ttmX) || (int) tmap.y != (int) (ttmY)) {
                        puzzleView.moveTokenTo(ttmX, ttmY);
                    }
                }
            }
        }
        puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);

        X = currentSticker.stickerPosX;
        Y = currentSticker.stickerPosY;
        FxMoveDragEntity move = null;
        if (currentSticker.moveDragList.size() > 0) {
            move = findMoveDragAt(currentSticker, curTime);
            if (move != null) {
                X = move.posX;
                Y = move.posY;
            }
        }

        float ttmX = X * editorGlWidth / stickerModifyViewWidth;
        float ttmY = Y * editorGlHeight / stickerModifyViewHeight;
        PointF tmap = token.getCenter();
        if ((int) tmap.x != (int) (ttmX) || (int) tmap.y != (int) (ttmY)) {
            puzzleView.moveTokenTo(ttmX, ttmY);
            modifyToken = true;
        }

        if (scale != 1.0f) {
            puzzleView.scaleToken(scale, scale, 0);
            modifyToken = true;
        }

        if (modifyToken) {
            // Size fields are scaled and the view size is recorded only once per change of view
            // size, so later syncs compute a scale of 1.
            if (currentSticker.stickerModifyViewWidth != editorGlWidth
                    || currentSticker.stickerModifyViewHeight != editorGlHeight) {
                currentSticker.stickerWidth *= scale;
                currentSticker.stickerHeight *= scale;

                currentSticker.stickerModifyViewWidth = editorGlWidth;
                currentSticker.stickerModifyViewHeight = editorGlHeight;
            }
            // The matrix is copied back into the sticker only when no path segment supplied the
            // position.
            if (move == null) {
                float[] tmatrix_value = currentSticker.matrix_value;
                token.getMatrix().getValues(tmatrix_value);
            }
        }

        if (animate) {
            Message msgSend3 = new Message();
            msgSend3.what = 34;
            uiHandler.sendMessage(msgSend3);
        }
    }

    /**
     * Posts the handling of an overlay cell selection to the UI thread; a token of type 4 deletes
     * the current sticker.
     */
    public void onTokenSelectedFromPuzzle(final PuzzleToken token) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                switch (token.type) {
                    case 4:
                        if (puzzleView != null) {
                            deleteSticker(false);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Removes the current sticker from the project and, unless the flag says otherwise, its
     * overlay token. It then selects whatever sticker is at the playhead and refreshes the
     * preview. It does nothing without a player or a selection.
     */
    private void deleteSticker(boolean deleteFromPuzzleView) {
        if (mediaPlayer != null && currentSticker != null) {
            mediaDatabase.deleteGifSticker(currentSticker);
            currentSticker = null;
            hasStickerEdits = true;

            if (!deleteFromPuzzleView && puzzleView.getTokenList() != null) {
                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                    puzzleView.setIsDrawShowAll(false);
                }
            }

            currentSticker = timelineView.findStickerAtSeconds(mediaPlayer.getRenderTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateStickerControls(currentSticker);

            if (currentSticker != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().setCurrentToken(4, currentSticker.id);
                puzzleView.setIsDrawShow(true);
                syncStickerView(false);
            }

            Message msgSend3 = new Message();
            msgSend3.what = 34;
            uiHandler.sendMessage(msgSend3);

        }
    }

    /**
     * Builds the crop output file in the user sticker folder and records its path in
     * capturedImagePath. The name is "sticker" plus a 14-digit timestamp, with the source's
     * extension or png. It returns null when external storage is not mounted.
     */
    private Uri createStickerOutputUri(Uri sourceUri) {
        Uri uri = null;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File file = new File(userStickerDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // The path is taken from the URI directly when possible, and otherwise from a content
            // query.
            String sourcePath = UriPathResolver.toFilePath(sourceUri);

            if (StringChecker.isEmpty(sourcePath)) {
                sourcePath = UriPathResolver.queryDataPath(activity, sourceUri);
            }

            String ext = TextFileReader.getFileExtension(sourcePath);

            if (StringChecker.isEmpty(ext)) {
                ext = "png";
            }

            Logger.logError("test", "========ext=" + ext);

            String fileName = "sticker" + date + "." + ext;
            capturedImagePath = userStickerDir + fileName;
            stickerFile = new File(capturedImagePath);
            Logger.logError("test", "========protraitFile=" + stickerFile);

            stickerOutputUri = Uri.fromFile(stickerFile);
            uri = stickerOutputUri;
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("ConfigGifActivity", "onActivityResult===========" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 15:
                    if (data != null) {
                        String onlinePath = data.getStringExtra("gif_path");
                        // An online pick sends a gif_path extra; without it, the returned data URI
                        // is resolved to a file path.
                        if (TextUtils.isEmpty(onlinePath)) {
                            addGifSticker(0,
                                    "UserAddOnlineGif",
                                    FileUtil.getPathFromUri(this, data.getData()), 0);
                        } else {
                            addGifSticker(0, "UserAddOnlineGif",
                                    onlinePath, 0);
                        }
                    }
                    break;

                case 21:
                    if (pendingImageUri != null) {
                        startCrop(pendingImageUri);
                    }
                    break;
                case 22:
                    if (data != null && data.getData() != null) {

                        String path = FileUtil.getPathFromUri(activity, data.getData());

                        if (!StringChecker.isEmpty(path)) {
                            // A local GIF is added directly only if its width is between 1 and 512
                            // pixels, so a 600-pixel GIF is refused. Other images go through the
                            // crop screen first.
                            if (path.toLowerCase().endsWith(".gif")) {
                                int[] widthHeight = BitmapRotator.getImageSize(path);
                                if (widthHeight[0] != 0 && widthHeight[0] <= 512) {
                                    addGifSticker(0, "UserAddLocalGif", path, 0);
                                } else {
                                    EdToastUtil.showToast(R.string.import_gif_width_limit);
                                }
                            } else {
                                pendingCropSource = path;
                                startCrop(data.getData());
                            }
                        }
                    }
                    break;
                case 23:
                    if (data != null && data.getData() != null) {
                        String path = UriPathResolver.toFilePath(data.getData());

                        if (StringChecker.isEmpty(path)) {
                            path = UriPathResolver.queryDataPath(activity, data.getData());
                        }

                        if (!StringChecker.isEmpty(path)) {
                            addGifSticker(0, "UserAddLocalGif", path, 0);
                        }
                    }
                    break;
                case 24:
                    if (data != null) {
                        // The chosen material's position in the type-1 material list, plus 4, is
                        // saved as the emoji tab to open. For example, the third material gives
                        // tab 6.
                        int emojiId = data.getIntExtra("apply_new_material_id", 0);
                        List<Material> materialList = VideoEditorApplication
                                .getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(1);
                        for (int i = 0; i < materialList.size(); i++) {
                            if (materialList.get(i).getId() == emojiId) {
                                SharedPreferences pref =
                                        getSharedPreferences("emoji_preferences", 0);
                                pref.edit().putInt("last_tab", i + 4).commit();
                                break;
                            }
                        }

                        if (emojiPanel != null && emojiId != 0) {
                            emojiPanel.refresh();
                        }
                    }
                    break;
                case 51:
                    if (data != null) {
                        hasPendingGifAdd = true;
                        // Drawn stickers are added as a square of screen width, and are also added
                        // to the emoji panel when it exists.
                        addGifSticker(0, "UserAddLocalGif", data.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiPanel != null) {
                            emojiPanel.addUserSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(logTag, "ConfigStickerActivity stopped");
        if (mediaPlayer != null) {
            mediaPlayer.setRendering(false);
            if (true == FxConfig.needsRedraw) {
                if (mediaPlayer.getView() != null) {
                    HLRenderThread.clearLastSurface();
                }
            }
        }
    }

    /**
     * Opens the precise-time dialog for the selected sticker. It is refused while playing, and
     * first syncs the millisecond fields from the float times. The dialog is bounded by the
     * timeline length in milliseconds.
     */
    private void showDurationSelector() {
        if (mediaPlayer == null || clipController == null) {
            return;
        }
        if (currentSticker == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            EdToastUtil.showToast(R.string.voice_info1);
            return;
        }

        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] result = (int[]) v.getTag();
                boolean valueChanged = false;

                // Each edge is written only if it changed. After a start change the timeline seeks
                // 1 ms past the start; after an end-only change it seeks 1 ms before the end.
                if (result[0] != currentSticker.gVideoStartTime && result[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoStartTime = result[0];
                    currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000f;
                    currentSticker.gVideoEndTime = result[1];
                    currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                    valueChanged = true;
                } else if (result[0] != currentSticker.gVideoStartTime) {
                    currentSticker.gVideoStartTime = result[0];
                    currentSticker.startTime = (float) currentSticker.gVideoStartTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoStartTime + 1, true);
                    valueChanged = true;

                } else if (result[1] != currentSticker.gVideoEndTime) {
                    // An end-only change is stored 1 ms later. For example, 4000 becomes 4001
                    // (4.001 s) and the timeline seeks to 4000, which stays inside the half-open
                    // range.
                    currentSticker.gVideoEndTime = result[1] + 1;
                    currentSticker.endTime = (float) currentSticker.gVideoEndTime / 1000f;
                    timelineView.seekToTime(currentSticker.gVideoEndTime - 1, true);
                    valueChanged = true;

                }

                if (valueChanged) {
                    AnalyticsHelper.logEventWithParams("\u4f7f\u7528FastSetting", new JSONObject());

                    hasStickerEdits = true;

                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        syncStickerView(false);
                    }

                    Message msgSend1 = new Message();
                    msgSend1.what = 34;
                    uiHandler.sendMessage(msgSend1);

                }
            }
        };

        int curTime = (int) (mediaPlayer.getRenderTime() * 1000);
        DialogUtils.showDurationInputDialogShort(activity,
                listener,
                null,
                (int) (clipController.getTimeline().getTotalDuration() * 1000),
                curTime,
                currentSticker.gVideoStartTime,
                currentSticker.gVideoEndTime,
                14);

    }

    /**
     * A bound service is resumed and tied to the current player. Otherwise binding starts, and the
     * connection callback plays it when it arrives.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(mediaPlayer);
        } else {
            Intent fxSound = new Intent(this, FxSoundService.class);
            bindService(fxSound, fxSoundConnection, Service.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(mediaPlayer);
        } else {
            Intent voiceMusic = new Intent(activity, VoiceClipService.class);
            bindService(voiceMusic, voiceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(mediaPlayer);
        } else {
            Intent music = new Intent(activity, AudioClipService.class);
            bindService(music, audioConnection, Service.BIND_AUTO_CREATE);

        }
    }

    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    /**
     * Stops and unbinds the service and clears the reference; errors are printed and ignored, so
     * shutdown continues to the next service.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stop();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stop();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stop();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Trailing append clip removed in onCreate, or null; finishWithResult reappends it.
     */
    private MediaClip appendClip;

    /**
     * Leading append clip removed in onCreate, or null; finishWithResult reinserts it at index 0.
     */
    private MediaClip prependClip;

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

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleFrames();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }

        pendingGifPath = null;

        super.onDestroy();
    }

    /**
     * Returns to the editor. Discarding restores the snapshot taken in onCreate. The removed
     * boundary clips are put back, the player is released, audio is unbound, and the project is
     * sent back with result code 7.
     */
    private void finishWithResult(boolean saveChanges) {
        // If the snapshot thread has not finished, gifStickerList is null and the live list is
        // kept.
        if (!saveChanges && gifStickerList != null) {
            mediaDatabase.setGifStickerList(gifStickerList);
        }

        if (prependClip != null) {
            mediaDatabase.getClipArray().add(0, prependClip);
        }

        if (appendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
        }

        if (mediaPlayer != null) {
            mediaPlayer.stopVideo();
            mediaPlayer.release();
        }
        openGlContainer.removeAllViews();

        unbindAllServices();

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", editorGlWidth);
        intent.putExtra("glHeightConfig", editorGlHeight);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigGifEditor", saveChanges);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(7, intent);
        finish();
    }

    /**
     * Returns the path segment for a time: the first segment if the time is at or before its
     * start, the last if at or past its end. Otherwise it returns the segment whose range from the
     * previous segment's end to its own end holds the time, or null. For example, with [0,2) and
     * [2,4), 3.0 gives the second.
     */
    private FxMoveDragEntity findMoveDragAt(FxStickerEntity tSticker, float posTime) {
        if (tSticker != null) {
            int cnt = tSticker.moveDragList.size();
            if (cnt > 0) {
                FxMoveDragEntity move = null;
                move = tSticker.moveDragList.get(0);
                if (posTime <= move.startTime) {
                    move = tSticker.moveDragList.get(0);
                } else {
                    float lastTime = move.startTime;
                    move = tSticker.moveDragList.get(--cnt);
                    if (!(posTime >= move.endTime)) {
                        for (FxMoveDragEntity mvdrag : tSticker.moveDragList) {
                            move = mvdrag;
                            if (posTime >= lastTime && posTime < move.endTime) {
                                break;
                            } else {
                                lastTime = move.endTime;
                            }
                            move = null;
                        }
                    }
                }
                return move;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));

        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EdToastUtil.showToast(R.string.user_permit_permission_take_picture_tip);
                } else {
                    EdToastUtil.showToast(R.string.user_refuse_permission_camera_tip);
                }
                break;
        }
    }

    /**
     * Asks whether to save: one button saves and returns, the other discards and returns, and a
     * key press just dismisses the dialog.
     */
    private void showSaveDialog() {
        DialogUtils.showTipDialog(this, "",
                getString(R.string.save_operation),
                false,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true);
    }

    /**
     * Opens the crop screen with lossless PNG output at full quality into a new file in the user
     * sticker folder.
     */
    private void startCrop(Uri uri) {
        UCrop uCrop = UCrop.of(uri, createStickerOutputUri(uri));

        UCrop.Options ucropOptions = new UCrop.Options();
        ucropOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
        ucropOptions.setCompressionQuality(100);

        uCrop.withOptions(ucropOptions);
        uCrop.start(activity);
    }

    private void handleCropResult(Intent result) {
        // A file URI from the crop is added at once if the player exists, and is otherwise kept in
        // pendingStickerPath until onWindowFocusChanged adds it. Any other scheme, or no URI,
        // shows an error toast.
        Uri uri = UCrop.getOutput(result);

        if (uri != null) {
            if (uri.getScheme().equals("file")) {
                if (mediaPlayer != null) {
                    addGifSticker(0, "UserAddLocalGif", capturedImagePath, 0);
                    hasPendingGifAdd = true;
                    if (emojiPanel != null) {
                        emojiPanel.addUserSticker(capturedImagePath, 3);
                    }
                } else {
                    pendingStickerPath = capturedImagePath;
                }
            } else {
                EdToastUtil.showToast(R.string.toast_unexpected_error);
            }
        } else {
            EdToastUtil.showToast(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    private void handleCropError(Intent result) {
        // Shows the crop error's message, or a generic error when the result carries none.
        Throwable cropError = UCrop.getError(result);

        if (cropError != null) {
            Logger.logErrorWithException("ConfigGifActivity", "handleCropError: ", cropError);
            EdToastUtil.showToast(cropError.getMessage());
        } else {
            EdToastUtil.showToast(R.string.toast_unexpected_error);
        }
    }

    private String pendingCropSource = null;

    /**
     * Shows the precise-time tip under the duration button at most once per activity, and only if
     * the preference allows it. The popup is delayed and skipped if the screen is finishing or has
     * lost focus.
     */
    private void showDurationTip() {
        if (!hasShownPopup) {
            hasShownPopup = true;

            if (AppPrefs.shouldShowClickFastSettingTip(this)) {
                int delay = getResources().getInteger(R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && isWindowFocused) {
                            PopupWindowHelper.showBottom(ConfigGifActivity.this, durationButton,
                                    R.string.set_precise_time, 0, 5,
                                    3, null);
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * The duration button is shown only with a selected sticker. The add button, disabled in
     * initViews, is enabled on the first call.
     */
    private void updateStickerControls(FxStickerEntity curSticker) {
        if (curSticker != null) {
            durationButton.setVisibility(View.VISIBLE);
            showDurationTip();
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

}
