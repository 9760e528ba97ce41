/*
 * Lets the user place image, emoji and GIF stickers on a slideshow project and set each sticker's
 * position, size, rotation, time range and recorded move path. onCreate takes the MediaDatabase
 * from the intent, removes appended head and tail clips, and deep-copies the sticker list on a
 * background thread so a discard can restore it. The first window focus builds the VideoPlayer and
 * EditorController, and FreePuzzleView tokens are drawn over the GL view while StickerTimelineView
 * shows each sticker's range. Callbacks from the puzzle view, timeline, emoji panel and picker
 * results change FxStickerEntity fields, then send message 34 so PlaybackHandler reloads the
 * database into the controller. On exit the clips are put back, the player and services are
 * released, and the database goes back to EditorActivity with result code 7.
 */
package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.emoji.EmojiView;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gif.GifInfo;
import com.jalvomex.editor.slideshow.gifdecoder.GifView;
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
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.StickerTimelineView;
import com.jalvomex.editor.slideshow.ucrop.UCrop;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.CameraUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.sticker.StickerEffect;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The activity is its own listener for EmojiView (sticker chosen, long-press preview, category
 * actions) and for StickerTimelineView (seeks, handle drags, touches), so all sticker edits are
 * funnelled through methods of this one class.
 */
public class ConfigStickerActivity extends BaseActivity implements
        EmojiView.EmojiEventListener, StickerTimelineView.TimelineListener {

    /**
     * Self reference kept so anonymous listeners and inner classes can pass a Context or start
     * activities without qualifying the outer instance.
     */
    private ConfigStickerActivity activity;


    /**
     * Folder for the camera capture file; createCameraOutputUri creates it on demand and always
     * writes to the same temp.png inside it.
     */
    private String tempDirPath = FileManager.getMaterialDir() + File.separator + "Temp" + File.separator;
    private String tempImagePath;
    private File tempImageFile;
    /**
     * Destination file for the cropped image, built by createSavePath; its path string is kept
     * separately in protraitFilePath for handleCropResult.
     */
    private File protraitFile;
    /**
     * Set when a camera capture is started; request 21 in onActivityResult reads it to start
     * cropping the captured file.
     */
    private Uri cameraUri;
    private Uri outputUri;

    /**
     * Created lazily by showStickerPopup and set back to null in its dismiss listener, so each
     * showing after a dismiss builds a fresh popup and EmojiView.
     */
    private PopupWindow emojiPopup;
    private EmojiView emojiPanel;
    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private StickerTimelineView timelineView;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    private RelativeLayout glViewContainer;
    private FrameLayout commonPreviewContainer;
    private FreePuzzleView freePuzzleView;
    private Toolbar toolbar;
    private Button durationButton;

    private final String TAG = "ConfigStickerActivity";
    /**
     * Screen and GL view sizes are static, so they are shared by every instance and keep the
     * values written by the most recent onCreate.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int glWidth = 0;
    private static int glHeight = 0;


    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Clip index seen in the previous progress message; -1 means none yet, so the first progress
     * message only records the index and skips the clip-type switch logic.
     */
    int lastClipIndex = -1;

    private EditorController clipController;
    private VideoPlayer videoPlayer;


    private MediaDatabase mediaDatabase;
    /**
     * The appended head clip is taken out of the clip array while editing so sticker times start
     * at the first real clip; finishWithResult puts it back at index 0. Null when the first clip
     * is not an appended clip.
     */
    private MediaClip headClip;
    /**
     * Same as headClip for an appended last clip; finishWithResult re-adds it at the end of the
     * clip array.
     */
    private MediaClip tailClip;

    private boolean restarted;

    private FxStickerEntity currentSticker;
    private PuzzleToken currentToken;
    /**
     * Deep copy of the stickers as they were on entry, written by the thread started in onCreate
     * and read on the UI thread in finishWithResult; volatile makes the background write visible.
     * It stays null until that thread finishes.
     */
    private volatile ArrayList<FxStickerEntity> stickerList;
    /**
     * Segment most recently appended while a move path is being recorded; cleared when recording
     * stops.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * Path segments gathered during one recording session; non-null only between onMoveDrag(true)
     * and the point where recording is closed in onCellChangeEnd or PlaybackHandler message 0.
     */
    private List<FxMoveDragEntity> moveDragList = null;
    /**
     * Guards message 34 so a reload already in progress on this handler is not started again.
     */
    private boolean updatingStickers = false;
    private Handler timelineHandler;
    /**
     * Render time, in seconds, from which the recording of a move path begins; onMoveDrag may push
     * it forward to the end of the last kept segment.
     */
    private float moveDragStartTime;
    /**
     * The sticker's end time before recording started; when recording stops the sticker end is set
     * to at least this value.
     */
    private float moveDragEndLimit;
    private boolean isMoveDragging;
    private String userStickerDirPath = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
    private String protraitFilePath = "";

    /**
     * Project length in seconds; 0 means not loaded yet, and several paths fill it from the
     * database on demand.
     */
    float totalDuration = 0;
    /**
     * Project length in milliseconds, set once the controller's timeline is ready; while it is 0,
     * seekToTime ignores timeline scrolls.
     */
    private int totalDurationMsec;
    /**
     * Set after the first sticker switch by tap so later switches skip the extra rescale pass in
     * onCellClick.
     */
    private boolean stickerViewInitialized;
    /**
     * Start and end of the sticker about to be added, in seconds; computed by the add button and
     * addSticker, then stored into the new entity by addStickerToView.
     */
    private float stickerStartTime = 0;
    private float stickerEndTime = 0;
    /**
     * Render time handed over by the editor; used as the player's start position and nudged by
     * findStickerAtTime when it sits exactly on a sticker end.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    /**
     * True until the first call to findStickerAtTime, which takes a different lookup path on that
     * call only.
     */
    private boolean firstRender = true;
    /**
     * Stream opened for a GIF long-press preview; removePopupView closes it when the preview is
     * taken down.
     */
    private InputStream gifInputStream = null;
    /**
     * Last raw touch coordinates, used to move the preview popup by the delta of each ACTION_MOVE.
     */
    private int touchLastX = 0;
    private int touchLastY = 0;

    private WindowManager windowManager;
    private View popupView;
    private android.view.WindowManager.LayoutParams popupLayoutParams;

    private StickerEventListener stickerEventListener = new StickerEventListener();

    private Handler eventHandler;

    /**
     * Cropped sticker path that arrived before the player existed; the first-focus setup adds it
     * once the player is ready.
     */
    private String pendingStickerPath;
    /**
     * Sticker path waiting for the emoji panel to be built so it can be added to the user tab when
     * the popup is next created.
     */
    private String pendingEmojiPath;
    private String pendingPickedPath;
    private int popupDelayTime = 0;


    float touchDownX = 0;
    private float touchDownY = 0;

    /**
     * Set on any focus change and cleared in onPause; the precise-time tip is shown only while it
     * is true.
     */
    private boolean activityVisible = false;
    int lastSelectedTab = -1;
    private int headClipDuration = 0;
    /**
     * Makes the precise-time tip popup appear at most once per activity instance.
     */
    private boolean tipShown;
    public static boolean isFirstLaunch = true;
    private boolean menuFlag = true;

    /**
     * Shared click handler for the preview area, the play button and the add button; ids without a
     * case fall through and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_sticker:
                    // Tapping the picture while it plays pauses playback and switches to sticker
                    // edit mode.
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        setPreviewMode(true);
                    }

                    break;
                case R.id.btn_preview_conf_sticker:
                    if (videoPlayer != null && !videoPlayer.isPlaying()) {
                        // If the timeline is still fast-scrolling, it is stopped first and
                        // playback starts 500 ms later so the scroll does not fight the player.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            eventHandler.postDelayed(new Runnable() {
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
                    if (videoPlayer != null) {
                        // Asks the database whether the timeline has room at the current timeline
                        // position for the given duration; no room gives a toast and no popup.
                        boolean hasSpace = mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(),timelineView.getDurationMsec());
    
                        if (!hasSpace) {
                            EdToastUtil.showToast(R.string.timeline_not_space);
                            return;
                        }
    
                        // Counts stickers covering the current render time in milliseconds; with 5
                        // already present, no more can be added there.
                        int stickerCount = timelineView.countStickersAt(
                                (int) (videoPlayer.getRenderTime() * 1000));
                        if (stickerCount >= 5) {
                            EdToastUtil.showToast(R.string.sticker_count_limit_info);
                            return;
                        }
    
                        // New stickers start at the current render time and last 2 s, clipped to
                        // the project length. Example: total 10 s and start 9.2 s gives end 10 s,
                        // a 0.8 s span, which is accepted.
                        stickerStartTime = videoPlayer.getRenderTime();
                        if (totalDuration == 0)
                            totalDuration = mediaDatabase.getTotalDuration();
    
    
                        // With a project of 2 s or less the end is the project end. Example: total
                        // 1.8 s and start 1.5 s gives a 0.3 s span, which the next check rejects.
                        if (totalDuration <= 2.0f) {
                            stickerEndTime = totalDuration;
                        }
                        else {
                            stickerEndTime = stickerStartTime + 2.0f;
                            if (stickerEndTime > totalDuration) {
                                stickerEndTime = totalDuration;
                            }
                        }

                        Logger.logDebug("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
                        // Spans shorter than 0.5 s are refused, and the times are logged as an
                        // analytics event. Example: total 10 s and start 9.7 s gives 0.3 s, so
                        // nothing is added.
                        if (stickerEndTime - stickerStartTime < 0.5f) {
                            EdToastUtil.showToast(R.string.timeline_not_space);
                            MobclickAgent.onEvent(ConfigStickerActivity.this, "CONFIG_STICKER_NO_SPACE_NEW_1",  "stickerStartTime:" + stickerStartTime +" stickerEndTime:"+ stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size() + " editorRenderTime:" + editorRenderTime);
                            return;
                        }
    
                        // Playback is paused before the popup opens so the sticker lands at a
                        // fixed render time; a second tap while the popup shows closes it instead.
                        videoPlayer.pause();
                        if (emojiPopup != null && emojiPopup.isShowing()) {
                            emojiPopup.dismiss();
                        }
                        else {
                            showStickerPopup(v);
                        }
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        activity = this;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();

        // Screen size is read before the layout is set because the preview height and popup sizes
        // are derived from the screen width.
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        screenWidth = localDisplayMetrics.widthPixels;
        screenHeight = localDisplayMetrics.heightPixels;

        setContentView(R.layout.activity_conf_sticker);
        windowManager = ((WindowManager) getSystemService("window"));

        Intent localIntent = getIntent();

        // The database must be present in the intent; the clip array is read right after, so a
        // missing extra fails here.
        mediaDatabase = (MediaDatabase) localIntent.getSerializableExtra("serializableImgData");
        glWidth = localIntent.getIntExtra("glWidthEditor", screenWidth);
        // Both GL sizes default to the screen width, giving a square view when the editor passes
        // none.
        glHeight = localIntent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = localIntent.getFloatExtra("editorRenderTime", 0.0F);
        editorClipIndex = localIntent.getIntExtra("editorClipIndex", 0);

        ArrayList<MediaClip> localArrayList = mediaDatabase.getClipArray();


        // The tail is checked and removed before the head so that index 0 still points to the head
        // clip afterwards.
        tailClip = ((MediaClip) localArrayList.get(localArrayList.size() - 1));

        if (tailClip.isAppendClip ) {
            localArrayList.remove(localArrayList.size() - 1);
        }
        else
            tailClip = null;


        headClip = ((MediaClip) localArrayList.get(0));


        // Removing an appended head resets the start position to 0 and stores its duration, which
        // is later added to millisecond positions sent to the audio services because their sound
        // lists still include the head clip.
        if (headClip.isAppendClip) {
            localArrayList.remove(0);
            editorRenderTime = 0.0f;
            headClipDuration = headClip.duration;
        }
        else
            headClip = null;


        // An index past the last remaining clip is clamped and the render time is put 100 ms
        // before the end. Here getTotalDuration is divided by 1000, so 12000 gives 11.9 s.
        if (editorClipIndex >= localArrayList.size()) {
            editorClipIndex = localArrayList.size() - 1;
            editorRenderTime = (float) (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }

        Logger.logInfo("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + editorClipIndex);

        // The deep copy runs off the UI thread; finishWithResult uses it to undo all edits on
        // discard.
        new Thread() {
            public void run() {
                ArrayList<FxStickerEntity> copy = new ArrayList<>();
                if ((mediaDatabase != null) && (mediaDatabase.getStickerList() != null)) {
                    copy.addAll(SerializationUtil.deepCopyList(mediaDatabase.getStickerList()));
                }
                ConfigStickerActivity.this.stickerList = copy;
            }
        }.start();


        // Views are set up before the handlers and bus listeners; the player itself is not created
        // until the window first gains focus.
        initViews();
        initMessageHandler();
        registerEvents();

        // The delay is read from resources here; showPrecisePopup reads the same resource again
        // for its own timer.
        this.popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }


    private void initMessageHandler() {
        // Message 10 comes from the timeline view, which receives this handler through
        // setMEventHandler, and only asks it to redraw.
        timelineHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                }
            }
        };
    }

    private void initViews() {
        previewContainer = ((FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker));
        // Width -1 is MATCH_PARENT and the height equals the screen width, making the preview area
        // square.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, screenWidth);

        previewContainer.setLayoutParams(localLayoutParams);
        previewButton = ((Button) findViewById(R.id.btn_preview_conf_sticker));
        lengthText = ((TextView) findViewById(R.id.tv_length_conf_sticker));
        seekText = ((TextView) findViewById(R.id.tv_seek_conf_sticker));
        timelineView = ((StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker));
        addStickerButton = ((ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker));
        deleteStickerButton = ((ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker));
        glViewContainer = ((RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker));
        commonPreviewContainer = ((FrameLayout) findViewById(R.id.fl_preview_container_common));

        uiToolbar();
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteStickerButton.setOnClickListener(clickListener);
        addStickerButton.setOnClickListener(clickListener);

        // Add and delete stay disabled until the player is ready; updateDurationButton enables add
        // and the runnable posted by initPlayer enables delete.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);

        // PlaybackHandler must exist before initPlayer, which passes it to both the VideoPlayer
        // and the EditorController as their event target.
        eventHandler = new ConfigStickerActivity.PlaybackHandler();
        timelineView.setOnTimelineListener(this);

        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = ((FreePuzzleView) findViewById(R.id.freepuzzleview_sticker));


        // Gesture callbacks from the overlay that draws the sticker tokens; they write position,
        // size, rotation and move-path data into the current sticker.
        freePuzzleView.setCellChangeListener(new FreePuzzleView.CellChangeListener() {

            // Called repeatedly during a gesture, with the token matrix and the gesture's
            // translation, scale, rotation and current center.
            public void onCellChanged(int mode, Matrix m, float translate_dx,
                    float translate_dy, float scale_sx, float scale_sy, float rotate_degrees, float[] mat,
                    float centerX, float centerY, float rotationChange, double cosDegree, float zoom_ratio, boolean is_finish) {

                Logger.logDebug("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy
                        + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX + " centerY:" + centerY + " rotationChange:" + rotationChange
                + " cosDegree:" + cosDegree);
                // With no current sticker, the one showing just after the render time is used; the
                // 0.01 s offset keeps the lookup off an exact range boundary.
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(videoPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }

                if (videoPlayer != null) {
                    switch (mode) {
                        case 1: {
                            // While a move path is recorded, each move adds a segment from the
                            // previous segment's end to the current render time at the new center.
                            // Example: start 3.0 s, moves at 3.2 s and 3.4 s give segments 3.0–3.2
                            // and 3.2–3.4.
                            if (isMoveDragging) {
                                int size = moveDragList.size();
                                if (size == 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragStartTime, videoPlayer.getRenderTime(), centerX, centerY);
                                    moveDragList.add(currentMoveDrag);
                                } else {
                                    float renderTime = videoPlayer.getRenderTime();
                                    if (renderTime > 0) {
                                        currentMoveDrag = new FxMoveDragEntity(moveDragList.get(--size).endTime, renderTime, centerX, centerY);
                                        moveDragList.add(currentMoveDrag);

                                        // New segments go straight into the sticker only when it
                                        // already has a path; an empty sticker path is filled with
                                        // the whole session list when recording stops.
                                        if (currentSticker.moveDragList.size() > 0) {
                                            currentSticker.moveDragList.add(currentMoveDrag);
                                        }
                                    }

                                }

                            } else {
                                // Not recording: moving a sticker that has a path edits the point
                                // for the current time, the first segment if before it, the last
                                // if after it, otherwise the segment whose span contains the time.
                                int size = currentSticker.moveDragList.size();
                                if (size > 0) {
                                    float renderTime = videoPlayer.getRenderTime();
                                    FxMoveDragEntity firstDrag = currentSticker.moveDragList.get(0);
                                    if (renderTime <= firstDrag.startTime) {
                                        firstDrag.posX = centerX;
                                        firstDrag.posY = centerY;
                                    } else {
                                        FxMoveDragEntity lastDrag = currentSticker.moveDragList.get(size - 1);
                                        if (renderTime >= lastDrag.endTime) {
                                            lastDrag.posX = centerX;
                                            lastDrag.posY = centerY;
                                        } else {
                                            for (FxMoveDragEntity dragEntity : currentSticker.moveDragList) {
                                                if (renderTime >= dragEntity.startTime && renderTime < dragEntity.endTime) {
                                                    dragEntity.posX = centerX;
                                                    dragEntity.posY = centerY;
                                                } else if (dragEntity.startTime > renderTime) {
                                                    // Segments are in time order, so once one starts
                                                    // after the render time no later one can contain it.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            m.getValues(currentSticker.matrix_value);
                            // Message 34 makes PlaybackHandler reload the database into the
                            // controller so the preview shows the new position.
                            Message message = new Message();
                            message.what = 34;
                            eventHandler.sendMessage(message);
                            break;
                        }
                        case 3: {
                            // Scale is applied to the size saved when the last gesture ended,
                            // because onCellChangeEnd copies the current size into the init
                            // fields.
                            currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                            currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;
                            if (freePuzzleView.getTokenList() != null) {
                                PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    currentSticker.rotate_init = token.rotation;
                                }
                            }
                            if (mode == 3) {
                                Logger.logDebug("Sticker", "rotationChange-1:" + rotationChange);
                                // The reported rotation change is turned into the stored rotation:
                                // a negative change becomes its absolute value, any other becomes
                                // 360 minus it. Example: -30 becomes 30, 30 becomes 330, 0 becomes
                                // 360.
                                if (rotationChange < 0.0f) {
                                    rotationChange = -rotationChange;
                                } else {
                                    rotationChange = 360.0f - rotationChange;
                                }
                                Logger.logDebug("Sticker", "rotationChange-2:" + rotationChange);

                                currentSticker.stickerRotation = rotationChange;
                            }
                            Logger.logDebug("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + currentSticker.stickerInitRotation + " curRot:" + currentSticker.stickerRotation + " changeRot:" + rotate_degrees);

                            m.getValues(currentSticker.matrix_value);
                            mediaDatabase.updateStickerEntity(currentSticker);
                            Message message = new Message();
                            message.what = 34;
                            eventHandler.sendMessage(message);
                            break;
                        }
                    }
                }

            }

            // Called when a gesture ends; ends a move-path recording if one is running, or stores
            // the final position for the sticker or its path point.
            public void onCellChangeEnd(int mode, Matrix m, float translateDx, float translateDy, float scale,
                    final float centerX, final float centerY, boolean is_overscroll, boolean is_finish) {

                // Any finished gesture marks the project as changed, so back shows the save
                // dialog.
                stickerChanged = true;
                if (currentSticker == null) {
                    currentSticker = findStickerAtTime(videoPlayer.getRenderTime() + 0.01f);
                    if (currentSticker == null) {
                        return;
                    }
                }
                // The end of a gesture of kind 3 only updates the init size and rotation below;
                // other kinds store the position.
                if (mode != 3) {
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        timelineView.setIsDragSelect(false);
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        }
                        if (moveDragList != null && moveDragList.size() > 0) {
                            float renderTime = videoPlayer.getRenderTime();
                            if (renderTime > 0) {
                                // The closing segment runs from the previous segment's end to the
                                // current render time, stretched so it ends at least 0.5 s after
                                // the sticker start. Example: sticker start 4.0 s and render 4.3 s
                                // give an end of 4.5 s.
                                currentMoveDrag = new FxMoveDragEntity(0, renderTime, centerX, centerY);
                                currentMoveDrag.startTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                if (currentMoveDrag.endTime - currentSticker.startTime < 0.5f) {
                                    currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                                }
                                moveDragList.add(currentMoveDrag);
                            } else {
                                // At render time 0 no new segment is made and the last recorded
                                // one is reused.
                                currentMoveDrag = moveDragList.get(moveDragList.size() - 1);
                            }

                            // The sticker ends at the later of the closing segment end and its
                            // pre-recording end. Example: limit 6 s and segment end 5.2 s keep the
                            // end at 6 s.
                            if (currentMoveDrag.endTime >= moveDragEndLimit) {
                                currentSticker.endTime = currentMoveDrag.endTime;
                            } else {
                                currentSticker.endTime = moveDragEndLimit;
                            }
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                            // A sticker that already had a path gets only the closing segment,
                            // since earlier segments were added live; an empty path takes the
                            // whole session list.
                            if (currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            } else {
                                currentSticker.moveDragList.addAll(moveDragList);
                            }
                        } else {
                            currentSticker.endTime = moveDragEndLimit;
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        }
                        freePuzzleView.finishDrag();
                        moveDragList = null;
                        currentMoveDrag = null;


                        // After 100 ms the player seeks 1 ms before the new end, so the sticker is
                        // on screen at its last position, and the token range matches the entity.
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float seekTime = currentSticker.endTime - 0.001f;
                                seekToRenderTime(seekTime);
                                timelineView.setRenderTime((int) (seekTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
                                PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);

                                }
                                updateStickerTransform(false);
                            }
                        }, 100);

                    } else {
                        int size = currentSticker.moveDragList.size();
                        if (size > 0) {
                            float renderTime = videoPlayer.getRenderTime();
                            FxMoveDragEntity firstDrag = currentSticker.moveDragList.get(0);
                            if (renderTime <= firstDrag.startTime) {
                                firstDrag.posX = centerX;
                                firstDrag.posY = centerY;
                            } else {
                                FxMoveDragEntity lastDrag = currentSticker.moveDragList.get(size - 1);
                                if (renderTime >= lastDrag.endTime) {
                                    lastDrag.posX = centerX;
                                    lastDrag.posY = centerY;
                                } else {
                                    for (FxMoveDragEntity dragEntity : currentSticker.moveDragList) {
                                        if (renderTime >= dragEntity.startTime && renderTime < dragEntity.endTime) {
                                            dragEntity.posX = centerX;
                                            dragEntity.posY = centerY;
                                        } else if (dragEntity.startTime > renderTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    currentSticker.stickerPosX = centerX;
                    currentSticker.stickerPosY = centerY;
                    m.getValues(currentSticker.matrix_value);
                    mediaDatabase.updateStickerEntity(currentSticker);
                    // Overscrolled gestures still save the entity but skip the preview reload.
                    if (!is_overscroll) {
                        Message message = new Message();
                        message.what = 34;
                        eventHandler.sendMessage(message);
                    }
                }
                // The final size and rotation become the base for the next gesture's scale and
                // rotation.
                currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                currentSticker.stickerInitRotation = currentSticker.stickerRotation;
            }

            // Starts recording a move-drag path while the video plays
            public void onMoveDrag(boolean start) {
                if (start && (currentSticker != null && videoPlayer != null && clipController != null)) {
                    // Recording needs a current sticker, a player and a controller; otherwise the
                    // request is ignored.
                    moveDragList = new ArrayList<>();
                    moveDragStartTime = videoPlayer.getRenderTime();
                    moveDragEndLimit = currentSticker.endTime;
                    // Segments starting at or before the drag start are kept and the rest are
                    // dropped. Example: segments 1–2, 2–3, 3–4 and a drag at 2.5 s keep the first
                    // two, so recording starts at 3 s.
                    if (currentSticker.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> keptDrags = new ArrayList<>();
                        for (FxMoveDragEntity dragEntity : currentSticker.moveDragList) {
                            if (dragEntity.startTime <= moveDragStartTime) {
                                keptDrags.add(dragEntity);
                            } else if (dragEntity.endTime > moveDragStartTime) {
                                break;
                            }
                        }
                        if (keptDrags.size() > 0) {
                            moveDragStartTime = keptDrags.get(keptDrags.size() - 1).endTime;
                        } else if (freePuzzleView.getTokenList() != null
                                && freePuzzleView.getTokenList().getCurrentToken() != null) {
                            // With no kept segment, the token's current center becomes the
                            // sticker's fixed position before the new path begins.
                            PointF center = freePuzzleView.getTokenList().getCurrentToken().getCenter();
                            currentSticker.stickerPosX = center.x;
                            currentSticker.stickerPosY = center.y;
                        }
                        currentSticker.moveDragList = keptDrags;
                    }
                    // While recording, the sticker is stretched to 0.01 s before the timeline end
                    // so it stays visible during playback; the end is set again when recording
                    // stops.
                    currentSticker.endTime = clipController.getTimeline().getTotalDuration() - 0.01f;
                    Message message = new Message();
                    message.what = 34;
                    eventHandler.sendMessage(message);
                    // Recording follows playback, so the player is started if it was paused.
                    if (!videoPlayer.isPlaying()) {
                        videoPlayer.play();
                    }
                    isMoveDragging = true;
                }
            }

            public void onCellTouchDown() {
            }

            public void onCellTouchUp() {
            }

            public void onCellClick(float xf, float yf) {
                if ((currentSticker != null) && (videoPlayer != null) && (freePuzzleView.getTokenList() != null)) {
                    float renderTime = videoPlayer.getRenderTime();
                    // Hit-tests type-1 tokens that are visible at the current time in
                    // milliseconds; tapping a different sticker's token makes it the current
                    // sticker.
                    PuzzleToken token = freePuzzleView.getTokenList().hitTest(1, currentSticker.id, (int) (renderTime * 1000), xf, yf);
                    if ((token != null) && (currentSticker.id != token.id)) {
                        currentSticker = timelineView.findStickerById(token.id);
                        if (currentSticker != null) {
                            timelineView.setCurStickerEntity(currentSticker);
                            freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
                            // When the sticker was last edited at another view size, the first
                            // call rescales it and records the new size, and the second only
                            // re-centers it; this extra pass happens only before the first switch.
                            if ((!stickerViewInitialized) && ((currentSticker.stickerModifyViewWidth != glWidth) || (currentSticker.stickerModifyViewHeight != glHeight))) {
                                updateStickerTransform(false);
                            }
                            updateStickerTransform(false);
                            stickerViewInitialized = true;
                            freePuzzleView.setIsDrawShow(true);
                            // Moves the chosen sticker in the database's sort order.
                            mediaDatabase.updateStickerSort(currentSticker);

                        }
                    }
                }
            }

            public void onDragSelectChanged(boolean changed) {
                timelineView.setIsDragSelect(changed);
                if(changed) {
                    MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                }
            }
        });
        durationButton = ((Button) findViewById(R.id.bt_duration_selection));
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });
        

    }
    
    private void uiToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(
                R.string.editor_sticker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
    }
    
    private boolean menuNextVisible = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_next_tick) {
            finishWithResult(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick item is hidden while the sticker popup is open; showStickerPopup clears the
        // flag and the popup's dismiss listener sets it again.
        if (menuNextVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Remembers whether playback was running when the activity paused, so onResume can restart it.
     */
    boolean wasPlayingOnPause = false;
    
    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        MobclickAgent.onPause(this);
        // Playback and all three audio services are paused together so sound does not keep playing
        // while the activity is hidden.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            wasPlayingOnPause = true;
            videoPlayer.pause();
            videoPlayer.pause();
            pauseServices();
        } else
            wasPlayingOnPause = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (videoPlayer != null) {
            // Rendering is switched back on here after onStop switched it off.
            videoPlayer.setRendering(true);
        }

        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            // Playback restarts 800 ms after resume, and the play button is hidden because the
            // preview is playing again.
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.play();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Each service plays if already bound; otherwise it is bound and starts playing from its
     * connection callback.
     */
    private synchronized void resumeServices() {
        if (audioService != null)
            audioService.play();
        else
            bindAudioService();

        if (voiceService != null)
            voiceService.play();
        else
            bindVoiceService();

        if (fxSoundService != null)
            fxSoundService.play();
        else
            bindFxSoundService();
    }

    /**
     * Restarts the player at a clip boundary: the clip comes from time_sec, but the source offset
     * uses the player's current render time minus the clip's start plus its trim. Example: render
     * 5.0 s, clip start 3.0 s, trim 1.5 s seeks to 3510 ms.
     */
    private void seekPlayerToTime(float time_sec) {
            if (videoPlayer != null && clipController != null) {
            int clip_index = clipController.getClipIndex(time_sec);
            ArrayList<ClipInfo> clips = clipController.getTimeline().getClipList();
            if (clips != null) {
                Logger.logDebug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clip_index);
                ClipInfo clipInfo = clips.get(clip_index);

                // Image clips need no decoder seek; only non-image clips get the seek and the
                // posted play.
                if (MediaType.Image != clipInfo.type) {
                    float seek_time = videoPlayer.getRenderTime() - clipInfo.gVideoClipStartTime + clipInfo.trimStartTime;
    
                    Logger.logDebug(TAG, "prepared===" + videoPlayer.getRenderTime() + "===" + clipInfo.gVideoClipStartTime+"==="+clipInfo.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek and only restart playback.
                    if (seek_time > 0.1) {
                        final float a = seek_time;
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logDebug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                videoPlayer.seekVideo((int) (a * 1000) + 10);
                            }
                        }, 0);
                    }
    
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer != null) {
                                videoPlayer.play();
                            }
                        }
                    }, 0);
                }
            }
        }
    }
    
    @Override
    public void onTimeChanged(int time) {
        // Timeline scroll positions are converted to milliseconds; setSeeking stays on until the
        // delayed runnable in onTimeSeek clears it.
        int msec = timelineView.timelineToMsec((float) time);
        Logger.logDebug(TAG, "================>"
                                   + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        videoPlayer.setSeeking(true);
        seekToTime(msec);
        
        // Play state -1 is set after every scroll; setPreviewMode does the same when playback
        // starts.
        if (videoPlayer.getPlayState() != -1) {
            videoPlayer.setPlayState(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity stickerEntity) {

    }

    @Override
    public void onTimelineTouched(StickerTimelineView timelineView) {
        // Touching the timeline during playback pauses video and all three services and shows the
        // overlay for editing.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            if (voiceService != null)
                voiceService.pause();
            if (audioService != null)
                audioService.pause();
            if (fxSoundService != null)
                fxSoundService.pause();
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);

        }
        if (freePuzzleView != null)
            freePuzzleView.setIsDrawShowAll(false);
        // The duration button is hidden while scrolling and shown again by updateDurationButton
        // when a seek lands on a sticker.
        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onTimeSeek(boolean start, float time) {
        Logger.logDebug("xxw2", "onTouchTimelineUp:" + start + " upRenderTime:" + time);
        if (videoPlayer == null) {
            return;
        }
        // A seek that starts on a sticker snaps to whichever end of it is nearer. Example: sticker
        // 2.0–6.0 s and time 4.5 s, past the 4.0 s midpoint, seeks to 5.999 s; time 3 s seeks to
        // 2.001 s.
        if (start) {
            currentSticker = findStickerAtTime(time);
            if (currentSticker != null) {
                // Second-based times are rebuilt from the millisecond fields first, since handle
                // drags widen them temporarily.
                currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                float seek_time;
                if (time >= (currentSticker.startTime + currentSticker.endTime) / 2) {
                    seek_time = currentSticker.endTime - 0.001f ;
                } else {
                    seek_time = currentSticker.startTime + 0.001f;
                }
                seekToRenderTime(seek_time);
                timelineView.setRenderTime((int) (seek_time * 1000), false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seek_time * 1000)));
                currentToken = freePuzzleView.getTokenList().findTokenAtTime(1, (int) (time * 1000));
            }
        } else {
            // Any other seek picks the sticker under the player's current render time and forgets
            // the token that was being dragged.
            currentToken = null;
            float renderTime = videoPlayer.getRenderTime();

            currentSticker = timelineView.findStickerAtSeconds(renderTime);
        }
        if (currentSticker != null) {
            freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
            updateStickerTransform(false);
            freePuzzleView.setIsDrawShow(true);
            Message message = new Message();
            message.what = 34;
            eventHandler.sendMessage(message);
            mediaDatabase.updateStickerSort(currentSticker);
        }
        updateDurationButton(currentSticker);

        // After 200 ms the services are moved to the new position plus the head-clip offset,
        // keeping their play state, and seeking is switched off.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    audioService.seekTo((int) (videoPlayer.getRenderTime() * 1000) + headClipDuration, videoPlayer.isPlaying());
                }
                if (voiceService != null) {
                    voiceService.seekTo((int) (videoPlayer.getRenderTime() * 1000) + headClipDuration, videoPlayer.isPlaying());
                }
                if (fxSoundService != null) {
                    fxSoundService.seekTo((int) (videoPlayer.getRenderTime() * 1000) + headClipDuration, videoPlayer.isPlaying());
                }
                videoPlayer.setSeeking(false);
            }
        }, 200);
    }


    /**
     * Returns the sticker visible at the given time, or null; the first call goes through
     * timelineView.seekTo, and later calls through createFrameBitmap in milliseconds.
     */
    private FxStickerEntity findStickerAtTime(float renderTime) {
        FxStickerEntity stickerEntity = null;
        Logger.logDebug(TAG, "====>findStickerEntityForRenderTime");

        if (firstRender) {
            firstRender = false;
            stickerEntity = (FxStickerEntity) this.timelineView.seekTo(true, renderTime);
            // On the first lookup, step the render time off a sticker's exact end time
            if (stickerEntity != null) {
                // A start time exactly on a sticker's end is moved 1 ms forward when there is
                // room, or 1 ms back at the project end, and the sticker near the new time is
                // looked up instead.
                if (this.editorRenderTime != stickerEntity.endTime) return stickerEntity;
                if (this.editorRenderTime < this.totalDuration) {
                    this.editorRenderTime = (0.001F + this.editorRenderTime);
                    this.videoPlayer.setRenderTime(this.editorRenderTime);
                    Logger.logDebug(TAG, "editorRenderTime=" + this.editorRenderTime);
                    stickerEntity = (FxStickerEntity) this.timelineView.findStickerNear((int) (1000.0F * this.editorRenderTime));
                } else {
                    this.editorRenderTime -= 0.001F;
                    Logger.logDebug(TAG, "editorRenderTime=" + this.editorRenderTime);
                    this.videoPlayer.setRenderTime(this.editorRenderTime);
                }
            }
        } else {
            stickerEntity = (FxStickerEntity) timelineView.createFrameBitmap((int) (renderTime * 1000));
        }
        return stickerEntity;
    }


    @Override
    public void onStickerRangeChanged(int dir, FxStickerEntity sticker) {
        float seekTime = 0;
        if (dir == 0) {
            seekTime = sticker.gVideoStartTime / 1000.0f;
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            // Example: a start of 3000 ms seeks to 3.0 s and sets startTime to 2.0 s;
            // onHandleReleased resets it from the millisecond field.
            sticker.startTime = seekTime - 1;
        } else {
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            seekTime = sticker.gVideoEndTime / 1000.0f;
            sticker.endTime = seekTime + 1;
        }
        eventHandler.sendEmptyMessage(34);
        seekToRenderTime(seekTime);
    }

    @Override
    public void onHandleReleased(int dir, FxStickerEntity sticker) {
        float targetTime = 0;

        if (dir == 0) {
            int clip_index = seekToRenderTime(sticker.gVideoStartTime / 1000.0f);
            ClipInfo curr_clip = clipController.getClipInfo(clip_index);
            if (curr_clip != null) {
                // On a video clip the start snaps to the frame the decoder has reached: clip start
                // minus trim plus decoder position. Example: clip start 4.0 s, trim 1.0 s, decoder
                // at 3200 ms gives 6200 ms.
                if (curr_clip.type == MediaType.Video) {
                    int curPlayingTime = MediaPin.getVideoPositionStatic();
                    Logger.logDebug("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime+" render_time:" + videoPlayer.getRenderTime() * 1000);
                    int render_time = (int) ((curr_clip.gVideoClipStartTime - curr_clip.trimStartTime) * 1000) + curPlayingTime;
                    Logger.logDebug("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:"+ render_time);
                    // A start at or past the end is pulled 500 ms before the end, and one of 20 ms
                    // or less becomes 0.
                    if (render_time >= sticker.gVideoEndTime) {
                        render_time = sticker.gVideoEndTime - 500;
                    }
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    seekToRenderTime(render_time / 1000.0f);
                    sticker.gVideoStartTime = render_time;
                }
            }
            
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }

            sticker.startTime = sticker.gVideoStartTime / 1000.0f;
            freePuzzleView.getTokenList().setCurrentToken(1, sticker.id);
            targetTime = sticker.startTime;
        } else {
            // For a sticker with a move path, an end within 100 ms of the timeline end is clamped
            // to 100 ms before it.
            if (sticker.moveDragList.size() > 0 && clipController != null && sticker.gVideoEndTime >= clipController.getTimeline().getTotalDuration() * 1000 - 100) {
                sticker.gVideoEndTime = (int) (clipController.getTimeline().getTotalDuration() * 1000 - 100);
            }
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.endTime = sticker.gVideoEndTime / 1000.0f;
            freePuzzleView.getTokenList().setCurrentToken(1, sticker.id);
            // The player stops 1 ms before the end so the sticker is still inside its range and
            // shown.
            targetTime = sticker.endTime - 0.001f;
            seekToRenderTime(targetTime);
        }
    
        timelineView.setRenderTime((int) (targetTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (targetTime * 1000)));
        updateDurationButton(sticker);
    
    
        final PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }
        if (sticker.moveDragList.size() > 0)
            updateStickerTransform(false);

        // After 50 ms the overlay is shown only if the render time is inside the token's half-open
        // range, so a seek that lands outside hides it.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    if (token != null) {
                        int render_time = (int) (videoPlayer.getRenderTime() * 1000);
                        if (render_time >= token.startTimeMs && render_time < token.endTimeMs) {
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }
        }, 50);

        stickerChanged = true;
        Message message = new Message();
        message.what = 34;
        eventHandler.sendMessage(message);
    }

    /**
     * Set by any sticker edit or deletion; decides whether back shows the save dialog or leaves
     * without saving.
     */
    private boolean stickerChanged = false;

    @Override
    public void onBackPressed() {
        if (stickerChanged)
            showSaveDialog();
        else
            finishWithResult(false);
    }

    /**
     * true pauses playback and services and shows the overlay for editing the sticker at the
     * current time; false hides the overlay and plays.
     */
    private void setPreviewMode(boolean play) {
        if (play) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            videoPlayer.pause();
            pauseServices();
            float renderTime = videoPlayer.getRenderTime();
            currentSticker = (FxStickerEntity) timelineView.seekTo(true, renderTime);
            if (currentSticker != null) {
                freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
                updateStickerTransform(true);
                freePuzzleView.setIsDrawShow(true);
                mediaDatabase.updateStickerSort(currentSticker);
            }
            // Runs even when no sticker is under the cursor, which hides the duration button.
            updateDurationButton(currentSticker);
        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);

            // Services are bound or resumed before play starts so sound begins with the picture.
            bindAllServices();
            videoPlayer.play();
            timelineView.buildFrameList();
            if (videoPlayer.getPlayState() != -1) {
                videoPlayer.setPlayState(-1);
            }
        }
    }
    
    private void showSaveDialog() {
        // The first listener saves and the second discards; any key just closes the dialog without
        // leaving.
        DialogUtils.showTipDialog(this, "",
                getString(R.string.save_operation), false, false, new View.OnClickListener() {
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

    private void finishWithResult(boolean save) {
        // Discarding puts back the copy taken on entry; if the copy thread has not finished,
        // stickerList is null and the edited list is returned.
        if (!save && stickerList != null)
            mediaDatabase.setStickerList(stickerList);

        // Clips removed in onCreate go back to the front and the end so the editor gets the full
        // clip array.
        if (headClip != null)
            mediaDatabase.getClipArray().add(0, headClip);

        if (tailClip != null)
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);


        if (videoPlayer != null) {
            // The player switches to image output before it is released, and its GL view is then
            // removed from the container.
            videoPlayer.switchToImage();

            videoPlayer.release();
        }
        glViewContainer.removeAllViews();
        unbindAllServices();

        Intent localIntent = new Intent(ConfigStickerActivity.this, EditorActivity.class);
        localIntent.putExtra("serializableImgData", mediaDatabase);
        localIntent.putExtra("glWidthConfig", glWidth);
        localIntent.putExtra("glHeightConfig", glHeight);
        localIntent.putExtra("isConfigTextEditor", true);
        // Only the sticker flag carries the save choice; the text and draw flags are always true.
        localIntent.putExtra("isConfigStickerEditor", save);
        localIntent.putExtra("isConfigDrawEditor", true);
        setResult(7, localIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Frame bitmaps and overlay resources are freed before the activity is destroyed; bus
        // listeners are removed afterwards.
        if (timelineView != null) {
            timelineView.recycleFrames();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        super.onDestroy();

        unregisterEvents();
    }

    /**
     * Once bound, the music service gets the project volume and sound list, starts, and is tied to
     * the player so it can follow playback.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            audioService = null;
        }

        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            audioService = ((AudioClipService.AudioBinder) rawBinder).getService();

            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(videoPlayer);
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            voiceService = null;
        }
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            voiceService = ((VoiceClipService.VoiceBinder) rawBinder).getService();

            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setSoundList(mediaDatabase.getVoiceList());
                // The voice service is moved to the player's position plus the head-clip offset
                // before it starts, so narration lines up with the picture.
                voiceService.seekTo((int) (videoPlayer.getRenderTime() * 1000) + headClipDuration, videoPlayer.isPlaying());
                voiceService.play();
                voiceService.setPlayer(videoPlayer);
            }
        }
    };

    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            fxSoundService = ((FxSoundService.FxSoundBinder) rawBinder).getService();

            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                // The effects service gets the current time only if the player already exists.
                if (videoPlayer != null)
                    fxSoundService.updateTime((int) (videoPlayer.getRenderTime() * 1000));
                fxSoundService.play();
                fxSoundService.setPlayer(videoPlayer);
            }
        }
    };

    /**
     * Binding is asynchronous; only an already-bound service plays right away, otherwise playback
     * starts in onServiceConnected.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(videoPlayer);
        }
        else {
            Intent localIntent = new Intent(activity, AudioClipService.class);
            bindService(localIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(videoPlayer);
        }
        else {
            Intent localIntent = new Intent(activity, VoiceClipService.class);
            bindService(localIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(videoPlayer);
        }
        else {
            Intent localIntent = new Intent(ConfigStickerActivity.this, FxSoundService.class);
            bindService(localIntent, fxSoundConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops and unbinds the service; any exception from unbinding is printed and the field may
     * stay set.
     */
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

    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    private synchronized void pauseServices() {
        if (audioService != null)
            audioService.pause();
        if (voiceService != null)
            voiceService.pause();
        if (fxSoundService != null)
            fxSoundService.pause();
    }

    /**
     * Seeks only while paused and after the project length is known. A time equal to the length is
     * moved 1 ms earlier to stay inside the last clip. Example: 8000 ms in an 8000 ms project
     * renders 7.999 s.
     */
    private void seekToTime(int time) {
        if (!videoPlayer.isPlaying() && totalDurationMsec != 0) {
            float seekTime = (time == totalDurationMsec ? time - 1 : time) / 1000f;
            videoPlayer.setRenderTime(seekTime);
            ArrayList<ClipInfo> clips = clipController.getTimeline().getClipList();
            if (clips != null) {
                ClipInfo clip = clips.get(clipController.getClipIndex(seekTime));
                if (clip.type == MediaType.Video) {
                    // Video clips also seek the decoder to render time minus clip start plus trim;
                    // negative results are skipped.
                    float videoTime = (seekTime - clip.gVideoClipStartTime + clip.trimStartTime);
                    if(videoTime >= 0)
                        videoPlayer.seekVideo((int) (videoTime * 1000));
                }
            }
        }
    }

    /**
     * Shows the duration button and the one-time tip when a sticker is current, hides it
     * otherwise, and enables the add button the first time any sticker lookup finishes.
     */
    private void updateDurationButton(FxStickerEntity sticker) {
        if (sticker != null) {
            durationButton.setVisibility(View.VISIBLE);
            showPrecisePopup();
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled())
            addStickerButton.setEnabled(true);
    }

    /**
     * Creates the player and controller; it runs once, from the first window focus, and replaces
     * any existing player.
     */
    private void initPlayer() {
        if (videoPlayer != null) {
            glViewContainer.removeView(videoPlayer.getView());
            videoPlayer.release();
            videoPlayer = null;
        }
        ThemeManager.reset();
        clipController = null;
        // PlaybackHandler receives the player's progress and state messages.
        videoPlayer = new VideoPlayer(activity, eventHandler);

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        videoPlayer.getView().setLayoutParams(localLayoutParams);
        ThemeManager.setViewSize(glWidth, glHeight);
        videoPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(videoPlayer.getView());
        glViewContainer.setVisibility(View.VISIBLE);

        freePuzzleView.setVisibility(View.VISIBLE);

        // The overlay container is sized to the GL view and centered, so token coordinates match
        // the rendered picture.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(params);

        Logger.logDebug("StickerActivity", "StickerActivity: 1:" + commonPreviewContainer.getWidth() + "-" + commonPreviewContainer.getHeight());
        Logger.logDebug("StickerActivity", "StickerActivity: 2:" + glViewContainer.getWidth() + "-" + glViewContainer.getHeight());
        Logger.logDebug("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-" + freePuzzleView.getHeight());

        Logger.logDebug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        // clipController was just set to null, so this branch always runs.
        if (clipController == null) {
            videoPlayer.setRenderTime(editorRenderTime);
            // Playback first covers only the editor's clip, starting at the editor's render time.
            videoPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
            clipController = new EditorController(this, videoPlayer, eventHandler);

            Message localMessage = new Message();
            // Message 8 prepares the controller in PlaybackHandler; it is queued, so
            // playerNeedsRender, set by the caller right after this method, is already true when
            // it is handled.
            localMessage.what = 8;
            eventHandler.sendMessage(localMessage);

            // Posted after controller creation; the timeline's length feeds the timeline view and
            // length label, and the delete button is enabled.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipController.getTimeline() != null) {
                        totalDuration = (clipController.getTimeline().getTotalDuration());
                        totalDurationMsec = (int) (totalDuration * 1000);
                        timelineView.setDatabaseAndDuration(mediaDatabase, totalDurationMsec);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        Logger.logDebug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteStickerButton.setEnabled(true);
                    initialX = videoPlayer.getView().getX();
                    initialY = videoPlayer.getView().getY();
                }
            });
        }
    }

    /**
     * Makes the player setup in onWindowFocusChanged run only on the first focus.
     */
    boolean needsInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        activityVisible = true;
        // Later focus changes only mark the activity visible; the player is created just once.
        if (needsInit) {
            needsInit = false;
            initPlayer();
            playerNeedsRender = true;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                    // For a video clip the decoder seeks to trim start plus the offset of the
                    // render time into that clip.
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStartTime = clipController.getClipStartTime(editorClipIndex);
                        videoPlayer.seekVideo(clip.getTrimStartTime() + (int) ((editorRenderTime - clipStartTime) * 1000f));
                    }

                    timelineView.setRenderTime((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    // Tokens for existing stickers are built after the player position is set,
                    // because the current sticker is chosen from the render time.
                    initStickerViews();

                    // A cropped image that came back before the player existed is added 800 ms
                    // later; the emoji panel gets it now or, if not built, when the popup is next
                    // created.
                    if (pendingStickerPath != null) {
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addSticker(0, "UserAddSticker", pendingStickerPath, 0);
                                stickerAddedFromPicker = true;
                                if (emojiPanel != null) {
                                    emojiPanel.addUserSticker(pendingStickerPath, 3);
                                    pendingEmojiPath = null;
                                } else {
                                    pendingEmojiPath = pendingStickerPath;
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
     * Lets message 8 prepare the controller; set right after initPlayer in the first-focus setup.
     */
    private boolean playerNeedsRender = false;

    /**
     * Moves the player to render_time in seconds and returns the clip index, or 0 when there is no
     * player. Example: clip start 4.0 s, trim 500 ms, render 5.2 s seeks the decoder to 1700 ms.
     */
    private int seekToRenderTime(float render_time) {
        int clip_index = 0;
        if (videoPlayer == null)
            return clip_index;
        videoPlayer.setRenderTime(render_time);
        clip_index = clipController.getClipIndex(render_time);

        MediaClip mediaClip = mediaDatabase.getClip(clip_index);
        if (mediaClip != null) {
            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float t = clipController.getClipStartTime(clip_index);
                videoPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((render_time - t) * 1000));
            }
        }
        return clip_index;
    }

    private void showStickerPopup(View parent) {
        if (emojiPopup == null) {
            RelativeLayout layout = (RelativeLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_sticker_popupwindow, null);
            emojiPanel = new EmojiView(this);
            layout.addView(emojiPanel);
    
            emojiPanel.setEventListener(this);
            emojiPanel.setScreenWidth(screenWidth);
            // The popup is as wide as the window and half the screen width tall, plus the tab
            // strip.
            int popupHeight = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            emojiPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing destroys the panel, clears the popup and shows the tick again.
                    if (emojiPanel != null)
                        emojiPanel.onDestroy();

                    emojiPopup = null;
                    menuNextVisible = true;
                    invalidateOptionsMenu();
                }
            });
            // A sticker queued while no panel existed is added to the user tab of the new panel.
            if (pendingEmojiPath != null) {
                emojiPanel.addUserSticker(pendingEmojiPath, 3);
                pendingEmojiPath = null;
            }
        }

        emojiPopup.setAnimationStyle(R.style.sticker_popup_animation);
        emojiPopup.setFocusable(true);
        emojiPopup.setOutsideTouchable(true);
        // A transparent background is set so taps outside the popup can dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        emojiPopup.setBackgroundDrawable(dw);
        emojiPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // The tick is hidden 400 ms after the popup opens; the dismiss listener shows it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                menuNextVisible = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * Shows a floating preview of a long-pressed sticker through the WindowManager; the window
     * takes no focus or touches, so the finger keeps driving the emoji grid underneath.
     */
    private void showStickerPreviewPopup(Map<String, Object> map, int x, int y) {
        int emojiSize = 0;
        int drawableId = 0;
        int popupWidth = 0;
        int popupHeight = 0;
        ImageView view = null;
        GifView gifView = null;
        int type = -1;
        String res = null;

        removePopupView();

        popupLayoutParams = new WindowManager.LayoutParams();
        popupLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        popupLayoutParams.x = x;
        popupLayoutParams.y = y;
        popupWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        popupHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        popupLayoutParams.width = popupWidth;
        popupLayoutParams.height = popupHeight;
        popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        popupLayoutParams.format = PixelFormat.TRANSLUCENT;
        popupLayoutParams.windowAnimations = 0;

        popupView = LayoutInflater.from(this).inflate(R.layout.popup_sticker_tips, null);
        view = (ImageView) popupView.findViewById(R.id.popup_sticker_view);
        gifView = (GifView) popupView.findViewById(R.id.popup_sticker_gif_view);

        emojiSize = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifView.setShowDimension(emojiSize, emojiSize);
        gifView.setGifImageType(GifView.GifImageType.COVER);

        // The item's type and resource pick the preview: type 0 is a built-in drawable, type 1 a
        // file that becomes GIF type 2 if it ends in gif, and type 2 is a built-in when prefixed
        // "t0", else GIF or file.
        type = (Integer) map.get("type");
        res = (String) map.get("emoji");
        try {
            if (type == 0) {
                type = 0;
            } else if (type == 1) {
                String substring = res.substring(res.lastIndexOf(".") + 1);
                if ("gif".equalsIgnoreCase(substring)) {
                    type = 2;
                    gifInputStream = new FileInputStream(res);
                }

            } else if (type == 2) {
                if ("t0".equals(res.substring(0, 2))) {
                    type = 0;
                    res = res.substring(2);
                } else {
                    String substring = res.substring(res.lastIndexOf(".") + 1);
                    if ("gif".equalsIgnoreCase(substring)) {
                        type = 2;
                        gifInputStream = new FileInputStream(res);
                    } else {
                        type = 1;
                    }
                }

            } else {
                type = 0;
            }
            // Types 0 and 1 use the image view, built-in as a drawable named "emoji" plus the
            // resource, file as a decoded bitmap; type 2 uses the GIF view fed from a file stream.
            if (type < 2) {
                view.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                if (type == 0) {
                    drawableId = this.getDrawableId("emoji" + res);
                    view.setImageResource(drawableId);
                } else {
                    view.setImageBitmap(BitmapFactory.decodeFile(res));
                }
            } else {
                view.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                gifInputStream = new FileInputStream(res);
                gifView.setGifImage(gifInputStream);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Added even if the resource or file was missing; the exception is only printed.
        windowManager.addView(popupView, popupLayoutParams);

    }

    private int getDrawableId(String name) {
        // Resolves a drawable by name in this app's package; getIdentifier returns 0 when none
        // exists.
        return getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
    }

    /**
     * Takes the preview window down and closes its GIF stream; safe to call when nothing is shown.
     */
    private void removePopupView() {
        if (popupView != null) {
            windowManager.removeView(popupView);
            popupView = null;
        }

        if (gifInputStream != null) {
            try {
                gifInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void movePreviewPopup(int diffX, int diffY) {
        // Moves the preview by the finger's raw delta, keeping it under the finger during a
        // long-press drag.
        if (popupView != null) {
            popupLayoutParams.alpha = 1.0f;
            popupLayoutParams.x += diffX;
            popupLayoutParams.y += diffY;
            windowManager.updateViewLayout(popupView, popupLayoutParams);
        }
    }

    @Override
    public void onCategorySelected(Boolean ascOrder, int option, int pos) {
        if (emojiPopup != null && emojiPopup.isShowing())
            emojiPopup.dismiss();

        if (ascOrder) {
            if (option == 1) {
                // Without camera permission only the request (code 2) is made; after it is granted
                // the user has to choose the action again.
                if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    if (CameraUtil.hasCamera(activity)){
                        startCamera();
                    } else {
                        EdToastUtil.showToast(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
                }
                MobclickAgent.onEvent(activity, "STICKER_CLICK_TAKE_PICTURE");
            } else if (option == 2) {
                pickImage();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_PICTURE");
            } else if (option == 3) {
                pickGif();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_GIF");
            } else if (option == 4) {
                MobclickAgent.onEvent(activity, "STICKER_CLICK_DRAW_PICTURE");
                // Drawing only sets a static player flag and shows a loading toast; the drawing
                // screen is opened from bus channel 5.
                VideoPlayer.drawPictureRequested = true;
                EdToastUtil.showToast(getResources().getString(R.string.loading));
            }
        }
    }

    @Override
    public void onEmojiTouch(View view, MotionEvent event) {
        // The down event records the start point, moves follow the finger, and up or cancel remove
        // the preview.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchLastX = (int) event.getRawX();
                touchLastY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                int diffX = (int) event.getRawX() - touchLastX;
                int diffY = (int) event.getRawY() - touchLastY;
                movePreviewPopup(diffX, diffY);
                touchLastX = (int) event.getRawX();
                touchLastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_CANCEL:
                Logger.logDebug(TAG, "ACTION_CANCEL");
                removePopupView();
                break;
            case MotionEvent.ACTION_UP:
                Logger.logDebug(TAG, "ACTION_UP");
                removePopupView();
                break;
        }
    }

    @Override
    public void onEmojiSelected(final String res, final int type) {
        final Context context = this;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored while a long-press preview is showing, so releasing a long press does
                // not also add the sticker.
                if (popupView != null)
                    return;
        
                if (emojiPopup != null && emojiPopup.isShowing())
                    emojiPopup.dismiss();
        
                // Type 0 is a built-in drawable looked up by name.
                if (type == 0) {
                    addSticker(VideoEditorApplication.getDrawableResId(res), res, null, 0);
                    MobclickAgent.onEvent(context, "EMOJI_CLICK_" + res.toUpperCase());
                } else if (type == 1) {
                    // File stickers are named after the last path segment up to its first dot.
                    // Example: "a/b/cat.v2.png" gives "cat".
                    String[] path = null;
                    String sticker_name = null;
                    path = res.split("/");
                    sticker_name = path[path.length - 1];
        
        
                    if (sticker_name.contains(".")) {
                        if (sticker_name.indexOf(".") > -1) {
                            sticker_name = sticker_name.substring(0, sticker_name.indexOf("."));
                            Logger.logInfo("sticker_name", sticker_name);
                            MobclickAgent.onEvent(context, "X_CLICK_STICKER_" + sticker_name);
                        }
                    }
                    addSticker(0, sticker_name, res, 0);
                } else if (type == 2) {
                    Logger.logInfo("res.substring(0, 2)", res.substring(0, 2));
                    Logger.logInfo("res.substring(2)", res.substring(2));
                    // Type 2 with the "t0" prefix is a built-in emoji with the prefix removed; any
                    // other value is treated as a file path, like type 1.
                    if (res.substring(0, 2).equals("t0")) {
                        String res_new = res.substring(2);
                        int resId = VideoEditorApplication.getDrawableResId(res_new);
                        addSticker(resId, res_new, null, 0);
                        MobclickAgent.onEvent(context, "EMOJI_CLICK_" + res_new.toUpperCase());
                    } else {
                        String[] path = null;
                        String sticker_name = null;
                        path = res.split("/");
                        sticker_name = path[path.length - 1];
        
                        if (sticker_name.contains(".")) {
                            if (sticker_name.indexOf(".") > -1) {
                                sticker_name = sticker_name.substring(0, sticker_name.indexOf("."));
                                Logger.logInfo("sticker_name", sticker_name);
                                MobclickAgent.onEvent(context, "X_CLICK_STICKER_" + sticker_name);
                            }
                        }
                        addSticker(0, sticker_name, res, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onItemLongPress(AdapterView<?> parent, View view, int position, long id) {
        Logger.logDebug(TAG, "onLong===>" + position);

        // The item's data map is stored as a tag keyed by the view's own id.
        Object object = view.getTag(view.getId());
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) object;
        int[] locs = new int[2];
        ImageView tabIcon = ((ImageView) view.findViewById(R.id.iv_emoji_item));
        tabIcon.getLocationInWindow(locs);

        // The preview is centred on the icon and moved down by the screen height minus the panel
        // height. Example: 1080×1920 screen and 100 px tabs give panel 648+100=748, an offset of
        // 1172.
        int emojHeight = screenWidth * 3 / 5;
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);

        emojHeight = emojHeight + tabHeight;
        int maxHeight = screenHeight - emojHeight;
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);


        Logger.logDebug(TAG, "1-locs===>" + locs[0] + "===" + locs[1] + "---" + tabIcon.getWidth() + "--" + popupWidth);
        int x = locs[0] - popupWidth / 2;
        showStickerPreviewPopup(map, x + tabIcon.getWidth() / 2, locs[1] - popupHeight + maxHeight);


    }

    float initialX = -1;
    float initialY = -1;

    /**
     * Adds a sticker at the current render time; resId > 0 is a built-in drawable, otherwise
     * gifPath points to an image or GIF file, and width > 0 forces a square of that size.
     */
    private void addSticker(int resId, String resName, String gifPath, int width) {
        if ((videoPlayer == null) || (mediaDatabase == null)){

            return;
        }
        float duration = 2.0f;// default
        //gif
        if (resId == 0 && gifPath != null && (FileUtil.getExtension(gifPath).toLowerCase().equals("gif"))) {
            // A GIF's duration is frameCount / 1000 s. At 1 s or more it is used as is; shorter
            // GIFs are doubled and then grown a loop at a time to at least 0.5 s. Example: 0.2 s
            // gives 0.4, then 0.6 s.
            GifInfo info = StickerEffect.loadGifTrack(gifPath);
            if (info != null && info.frameCount > 0) {
                float origDuration = (float) info.frameCount / 1000;
                if (origDuration >= 1f) {
                    duration = origDuration;
                } else {
                    duration = 2 * origDuration;
                    while (duration < 0.5f) {
                        duration += origDuration;
                    }
                }
                if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    EdToastUtil.showToast("Gif duration:" + ((float) info.frameCount / 1000) + " | Add time:" + duration, 1, 3000);
                }
            }
        }
    
    
        stickerStartTime = videoPlayer.getRenderTime();
        if (totalDuration == 0)
            totalDuration = mediaDatabase.getTotalDuration();
    
    
        // Same clipping and 0.5 s minimum as the add button, but with the sticker's own duration
        // instead of 2 s.
        if (totalDuration <= duration) {
            stickerEndTime = totalDuration;
        } else {
            stickerEndTime = stickerStartTime + duration;
            if (stickerEndTime > totalDuration) {
                stickerEndTime = totalDuration;
            }
        }


        Logger.logDebug("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);


        if (stickerEndTime - stickerStartTime < 0.5f) {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1", "stickerStartTime:" + stickerStartTime +" stickerEndTime:"+ stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size() + " editorRenderTime:" + editorRenderTime);
            return;
        }
        // The first sticker in the project sets the overlay's token list before any token is
        // added.
        if (mediaDatabase.getStickerList().size() == 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
        }

        // With no overlay center yet, tokens go to the stored temporary center, and the first
        // matrix change then moves the token to the sticker's saved position.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.logInfo("xxw2", "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            Logger.logInfo("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initialCenterPending = true;
        }
        addStickerToView(resId, resName, gifPath, width);
    }

    private boolean initialCenterPending;
    private boolean addStickerToView(int resId, String resName, String gifPath, int width) {

        // Returns false when there is neither a built-in resource nor a file; such a request adds
        // nothing.
        if ((resId <= 0) && (gifPath == null))
            return false;

        currentSticker = null;

        freePuzzleView.setVisibility(View.VISIBLE);

        freePuzzleView.setIsDrawShow(true);
        int[] borders = new int[4];
        borders[0] = 0;
        borders[1] = 0;
        // Token borders are left, top, width and height. A file sticker gets max(1, width/200)
        // times 128 px, scaled from a 720-wide view to glWidth, with height from the aspect ratio.
        // Example: glWidth 1080 and a 400×300 image give 384×288.
        if (width > 0) {
            borders[2] = width;
            borders[3] = borders[2];
        } else {
            float scaleW = 1;
            float scaleH = 1;
            if (gifPath != null) {
                int[] size = BitmapRotator.getImageSize(gifPath);
                float ratio = size[0] / 200f;
                scaleW = ratio < 1 ? 1 : ratio;
                scaleH = size[1] * 1.0f / size[0];
            }

            borders[2] = (int) (scaleW * 128 * glWidth / 720f);
            borders[3] = (int) (scaleH * borders[2]);
        }
        final PuzzleToken stickerToken = freePuzzleView.addToken("s", borders, 1);
        RectF istickerBounds = stickerToken.getFrameRect();
        // The entity is created at the view center with the token's frame size and the current
        // view size, which updateStickerTransform later compares against.
        currentSticker = mediaDatabase.addSticker(gifPath, resId, resName, stickerStartTime, stickerEndTime, glWidth / 2, glHeight / 2, istickerBounds.right - istickerBounds.left, istickerBounds.bottom - istickerBounds.top, 0, borders,initialX, initialY, glWidth, glHeight);

        if (currentSticker == null) {
            return false;
        }
        freePuzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
            @Override
            public void onCellSelected(PuzzleToken sticker) {
                onTokenEvent(sticker);
            }
        });
        freePuzzleView.finishDrag();
        timelineView.dragSelect = false;
        // Millisecond copies of the range feed the timeline and token, which test visibility in
        // milliseconds.
        currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);

        stickerToken.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        stickerToken.setId(currentSticker.id);
        stickerToken.setMatrixListener(new PuzzleToken.TokenMatrixListener() {

            @Override
            public void onMatrixChanged(float[] values, Matrix matrix) {
                if (currentSticker != null) {
                    stickerChanged = true;
                    currentSticker.change_x = 0;
                    currentSticker.change_y = 0;
                    // Handles the pending move once: when the token's center differs from the
                    // stored position, the token is moved there and the flag cleared.
                    if (initialCenterPending) {
                        if ((int) stickerToken.getCenter().y != currentSticker.stickerPosY) {
                            initialCenterPending = false;
                            Logger.logInfo("xxw2", "OnInitCell centerY:" + stickerToken.getCenter().y + "  | stickerPosY:" + currentSticker.stickerPosY);
                            freePuzzleView.moveTokenTo((float) (int) currentSticker.stickerPosX, (float) (int) currentSticker.stickerPosY);
                        }
                    }
                    stickerToken.getMatrix().getValues(currentSticker.matrix_value);
                    PointF localPointF = stickerToken.getCenter();
                    currentSticker.stickerPosX = localPointF.x;
                    currentSticker.stickerPosY = localPointF.y;

                    // With at most one sticker, export is enabled on the first matrix change.
                    if (mediaDatabase.getStickerList().size() <= 1) {
                        FxConfig.enableExport = true;
                    }
                    Message localMessage = new Message();
                    localMessage.what = 34;
                    eventHandler.sendMessage(localMessage);
                }
            }
        });

        // If the timeline cannot fit the range, only a toast and analytics event follow; the
        // sticker stays added and true is returned.
        if (timelineView.syncStickerTime(currentSticker)) {
            updateDurationButton(currentSticker);
        } else {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2", "stickerStartTime" + stickerStartTime +"stickerEndTime"+ stickerEndTime);
        }
        return true;
    }

    /**
     * Builds one read-only token for every saved sticker, restoring its range, rotation and
     * matrix, then selects the sticker visible at the current render time.
     */
    private void initStickerViews() {
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.logInfo("xxw2", "initStickerFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            Logger.logInfo("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initialCenterPending = true;
        }
        
        if (mediaDatabase.getStickerList().size() > 0) {
            FxConfig.enableExport = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            PuzzleToken stickerToken = null;
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                // Saved borders are reset to left and top 0, since tokens are positioned through
                // their matrix.
                if ( (stickerEntity.border[0] != 0 || stickerEntity.border[1] != 0)) {
                    stickerEntity.border[0] = 0;
                    stickerEntity.border[1] = 0;
                    stickerEntity.border[2] = stickerEntity.border[2] - stickerEntity.border[0];
                    stickerEntity.border[3] = stickerEntity.border[3] - stickerEntity.border[1];
                }
                stickerToken = freePuzzleView.addToken("s", stickerEntity.border, 1);

                freePuzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelected(PuzzleToken sticker) {
                        onTokenEvent(sticker);
                    }
                });
                // Token ranges come from the second-based times here, in milliseconds.
                stickerToken.setTimeRange((int) (stickerEntity.startTime * 1000), (int) (stickerEntity.endTime * 1000));
                stickerToken.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] values, Matrix matrix) {
                    }
                });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(stickerEntity.border);
                stickerToken.setEditable(false);

                stickerToken.setId(stickerEntity.id);
                // A saved rotation replaces the token's default rotation; 0 keeps the default.
                if (stickerEntity.rotate_init != 0) {
                    stickerToken.rotation = stickerEntity.rotate_init;
                    stickerToken.useDefaultRotation = false;
                }

                Matrix tempMatrix = new Matrix();
                tempMatrix.setValues(stickerEntity.matrix_value);
                stickerToken.setMatrix(tempMatrix);
            }


            currentSticker = (FxStickerEntity) findStickerAtTime(videoPlayer.getRenderTime());

            if (currentSticker != null) {
                freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
                // Selection is shown 50 ms later; the first transform pass adjusts for a changed
                // view size and the second re-centres.
                eventHandler.postDelayed(new Thread() {
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                        if ((currentSticker.stickerModifyViewWidth != glWidth) || (currentSticker.stickerModifyViewHeight != glHeight)) {
                            updateStickerTransform(false);
                        }
                        updateStickerTransform(false);
                    }
                }, 50);
            }
        }
        updateDurationButton(currentSticker);
    }

    /**
     * Fits the current sticker's token to the current view size and playback time: centers scale
     * by glWidth or glHeight over the size saved at the last edit, and size by the smaller ratio.
     * Example: saved 720×720 and view 1080×1080 give 1.5.
     */
    private void updateStickerTransform(boolean sync_sticker) {
        PuzzleToken currentToken = freePuzzleView.getTokenList().getCurrentToken();
        if ((currentToken != null) && (currentSticker != null)) {
            float oldWidth = currentSticker.stickerModifyViewWidth;
            if (oldWidth == 0)
                oldWidth = glWidth;
            float oldHeight = currentSticker.stickerModifyViewHeight;
            if (oldHeight == 0)
                oldHeight = glHeight;
            float ratioW = glWidth / oldWidth;
            float ratioH = glHeight / oldHeight;
            float ratio = Math.min(ratioW, ratioH);

            float renderTime = videoPlayer.getRenderTime();
            FxMoveDragEntity drag = null;

            List<FxStickerEntity> StickerEntityList = mediaDatabase.getStickerList();
            // Other stickers with a move path that are visible now have their token moved to the
            // path point for this time.
            for (FxStickerEntity s : StickerEntityList) {
                if ((s.id == currentSticker.id) || (s.moveDragList.size() == 0) || (renderTime < s.startTime) || (renderTime >= s.endTime))
                    continue;
                freePuzzleView.getTokenList().setCurrentToken(1, s.id);
                float sx = s.stickerPosX;
                float sy = s.stickerPosY;
                if (s.moveDragList.size() > 0) {
                    drag = findMoveDragEntity(s, renderTime);
                    if (drag != null) {
                        sx = drag.posX;
                        sy = drag.posY;
                    }
                }

                float centerX = sx * glWidth / oldWidth;
                float centerY = sy * glHeight / oldHeight;
                PointF curCenter = currentToken.getCenter();
                if ((int) curCenter.x != (int) centerX || (int) curCenter.y != (int) centerY) {
                    freePuzzleView.moveTokenTo(centerX, centerY);
                }
            }

            freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
            boolean update = false;
            float sx = currentSticker.stickerPosX;
            float sy = currentSticker.stickerPosY;
            drag = null;
            // The current sticker uses its path point when it has one, otherwise its stored
            // position.
            if (currentSticker.moveDragList.size() > 0) {
                drag = findMoveDragEntity(currentSticker, renderTime);
                if (drag != null) {
                    sx = drag.posX;
                    sy = drag.posY;
                }
            }

            float centerX = sx * glWidth / oldWidth;
            float centerY = sy * glHeight / oldHeight;
            PointF curCenter = currentToken.getCenter();
            // Positions are compared as whole pixels, so sub-pixel differences do not move the
            // token.
            if ((int) curCenter.x != (int) centerX || (int) curCenter.y != (int) centerY) {
                freePuzzleView.moveTokenTo(centerX, centerY);
                update = true;
            }
            if (ratio != 1) {
                freePuzzleView.scaleToken(ratio, ratio, 0);
                update = true;
            }
            if (update) {
                // The scaled size and new view size are saved only when the view size changed, so
                // the next call's ratio is 1.
                if ((currentSticker.stickerModifyViewWidth != glWidth) || (currentSticker.stickerModifyViewHeight != glHeight)) {
                    currentSticker.stickerWidth = currentSticker.stickerWidth * ratio;
                    currentSticker.stickerHeight = currentSticker.stickerHeight * ratio;
                    currentSticker.stickerModifyViewWidth = glWidth;
                    currentSticker.stickerModifyViewHeight = glHeight;
                }
                // The token matrix is saved only when the position did not come from a path point,
                // so the stored base matrix is not overwritten by one path position.
                if (drag == null)
                    currentToken.getMatrix().getValues(currentSticker.matrix_value);
            }

            if (sync_sticker) {
                Message localMessage = new Message();
                localMessage.what = 34;
                eventHandler.sendMessage(localMessage);
            }
        }
    }

    /**
     * Posted to the handler; a select callback for a type-1 token deletes the current sticker
     * through deleteSticker(false).
     */
    public void onTokenEvent(PuzzleToken sticker) {
        final PuzzleToken token = sticker;
        eventHandler.post(new Runnable() {
            public void run() {
                switch (token.type) {
                    case 1:
                        if (freePuzzleView != null) {
                            deleteSticker(false);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Removes the current sticker from the database; when deletedByTimeline is false its token is
     * also removed from the overlay. Then the sticker under the cursor becomes current.
     */
    private void deleteSticker(boolean deletedByTimeline) {

        if ((videoPlayer == null) || (currentSticker == null)) {
            return;
        }
        
        mediaDatabase.deleteSticker(currentSticker);

        currentSticker = null;
        stickerChanged = true;

        if (!deletedByTimeline) {
            if (freePuzzleView != null) {
                // Resets the overlay's radius field to 0 before the token is removed.
                freePuzzleView.radius = 0;
                if (freePuzzleView.getTokenList() != null) {
                    PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        freePuzzleView.getTokenList().removeToken(token);
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                }
            }
        }

        currentSticker = (FxStickerEntity) timelineView.findStickerAtSeconds(videoPlayer.getRenderTime());
        timelineView.setCurStickerEntity(currentSticker); 
        updateDurationButton(currentSticker);
        if (currentSticker != null && freePuzzleView.getTokenList() != null) {
            freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
            freePuzzleView.setIsDrawShow(true);
            updateStickerTransform(false);
        }
        
        Message localMessage = new Message();
        localMessage.what = 34;
        eventHandler.sendMessage(localMessage);
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture goes to a fixed temp file; when storage is unmounted the extra is null and a
        // toast is shown.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
        startActivityForResult(intent, 21);
    }

    private Uri createCameraOutputUri() {
        Uri imageUri = null;
        String sdCardStatus = Environment.getExternalStorageState();
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            File tempDir = new File(tempDirPath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            // The same temp.png is reused for every capture, so each new photo overwrites the last
            // one.
            tempImagePath = tempDirPath + "temp.png";
            tempImageFile = new File(tempImagePath);

            outputUri = Uri.fromFile(tempImageFile);
            cameraUri = outputUri;
            imageUri = outputUri;
        } else {
            EdToastUtil.showToast(getResources().getString(R.string.unvailable_sd), -1, 1);
            imageUri = null;
        }
        return imageUri;
    }

    /**
     * Pictures and GIFs share request 22; onActivityResult tells them apart by the picked file's
     * extension.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp));
        startActivityForResult(chooser, 22);
    }

    private void pickGif() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        Intent chooser = Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp));
        startActivityForResult(chooser, 22);
    }

    /**
     * Builds the crop output file under the user sticker folder, named "sticker" plus a
     * yyyyMMddHHmmss time and the source's extension, default png. Returns null when storage is
     * not mounted.
     */
    private Uri createSavePath(Uri uri) {
        Uri imageUri = null;
        String state = Environment.getExternalStorageState();
        String ext;
        String fileName;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dirPath = new File(userStickerDirPath);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            String path = UriPathResolver.toFilePath(uri);
            // When the URI has no direct file path, the media data column is queried for one to
            // get the extension.
            if (StringChecker.isEmpty(path)) {
                ext = UriPathResolver.queryDataPath(activity, uri);
            } else {
                ext = path;
            }

            ext = TextFileReader.getFileExtension(ext);
            if (StringChecker.isEmpty(ext)) {
                ext = "png";
            }
            Logger.logVerbose("test", "========ext=" + ext);
           
            fileName = "sticker" + str + "." + ext;

            protraitFilePath = userStickerDirPath + fileName;
            protraitFile = new File(protraitFilePath);
            Logger.logVerbose("test", "========protraitFile=" + protraitFile);

            outputUri = Uri.fromFile(protraitFile);
            imageUri = outputUri;
        }
        return imageUri;
    }

    private void registerEvents() {
        // Bus channels 1 to 5 go to the same listener; unregisterEvents removes them in onDestroy.
        MessageBus.getInstance().addListener(1, stickerEventListener);
        MessageBus.getInstance().addListener(2, stickerEventListener);
        MessageBus.getInstance().addListener(3, stickerEventListener);
        MessageBus.getInstance().addListener(4, stickerEventListener);
        MessageBus.getInstance().addListener(5, stickerEventListener);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(1, stickerEventListener);
        MessageBus.getInstance().removeListener(2, stickerEventListener);
        MessageBus.getInstance().removeListener(3, stickerEventListener);
        MessageBus.getInstance().removeListener(4, stickerEventListener);
        MessageBus.getInstance().removeListener(5, stickerEventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        Logger.logDebug(TAG, "onActivityResult===========");
        // Cancelled or failed results return early; only a crop error gets a message.
        if (resultCode != RESULT_OK) {
            if (resultCode == UCrop.RESULT_ERROR) {
                handleCropError(resultIntent);
            }
            return;
        }
    
        switch (requestCode) {
            case 21:
                if (cameraUri != null) {
                    // A camera capture always goes to crop first, and the sticker is added when
                    // the crop result returns.
                    startCrop(cameraUri);
                }
                break;
            case 22:
                if (resultIntent != null && resultIntent.getData() != null) {
                    String path = FileUtil.getPathFromUri(activity, resultIntent.getData());
                    if (!StringChecker.isEmpty(path)) {
                        boolean isGif = path.toLowerCase().endsWith(".gif");
                        if (isGif) {
                            int[] size = BitmapRotator.getImageSize(path);
                            // GIFs whose width reads as 0 or above 512 px are rejected; others are
                            // added without cropping.
                            if (size[0] == 0 || size[0] > 512) {
                                EdToastUtil.showToast(R.string.import_gif_width_limit);
                                break;
                            }
                            addSticker(0, "UserAddSticker", path, 0);
                        } else {
                            // Other images go through the crop screen. The sticker is added when
                            // the crop result comes back under UCrop's request code.
                            pendingPickedPath = path;
                            Uri uri = resultIntent.getData();
                            startCrop(uri);
                        }
                    }
                }
                break;
            case 23:
                if (resultIntent != null && resultIntent.getData() != null) {
                    // Takes the URI's file path, or the queried media path if there is none, and
                    // adds it without cropping.
                    String path = UriPathResolver.toFilePath(resultIntent.getData());
                    if (StringChecker.isEmpty(path)) {
                        path = UriPathResolver.queryDataPath(activity, resultIntent.getData());
                    }
                    if (!StringChecker.isEmpty(path)) {
                        addSticker(0, "UserAddSticker", path, 0);
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                handleCropResult(resultIntent);
                break;
            case 51:
                if (resultIntent != null) {
                    stickerAddedFromPicker = true;
                    String drawPicturePath = resultIntent.getStringExtra("draw_sticker_path");
                    // A drawn sticker gets the screen width as its border width, so the token is
                    // square, and it also goes into the panel's user tab.
                    addSticker(0, "UserAddSticker", drawPicturePath, screenWidth);
                    if (emojiPanel != null) {
                        emojiPanel.addUserSticker(resultIntent.getStringExtra("draw_sticker_path"), 3);
                    }
                }
                break;
            case 24:
                if (resultIntent != null) {
                    // The chosen material's position among type-1 materials plus 4 is saved as the
                    // panel's last tab, and the panel jumps to it if it exists and an id was
                    // given.
                    int selectedMaterialId = resultIntent.getIntExtra("apply_new_material_id", 0);
                    List<Material> materialList = VideoEditorApplication.getInstance()
                            .getDatabaseManager().siteInfoDao.getMaterialsByType(1);

                    for (int i = 0; i < materialList.size(); i++) {
                        if (materialList.get(i).getId() == selectedMaterialId) {
                            SharedPreferences.Editor editor = getSharedPreferences("emoji_preferences",Context.MODE_PRIVATE).edit();
                            editor.putInt("last_tab", i + 4).commit();
                            break;
                        }
                    }

                    if (emojiPanel != null && selectedMaterialId != 0)
                        emojiPanel.restoreLastTab();
                }
                break;
        }
    }
    

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug(TAG, "ConfigStickerActivity stopped");
        if (videoPlayer!= null) {
            // Rendering stops while the activity is hidden; onResume turns it back on.
            videoPlayer.setRendering(false);
            // When redraw is flagged, the last GL surface is also cleared.
            if (true == FxConfig.needsRedraw) {
                if (videoPlayer.getView() != null)
                    HLRenderThread.clearLastSurface();
            }
        }
    
    }

    private void showDurationSelection() {
        // The precise time dialog needs a player, a controller and a current sticker, and it
        // refuses to open during playback.
        if ((videoPlayer == null) || (clipController == null) || (currentSticker == null)) {
            return;
        }
        if (videoPlayer.isPlaying()) {
            EdToastUtil.showToast(R.string.voice_info1);
            return;
        }

        // Millisecond fields are refreshed from the second-based times so the dialog shows the
        // current range.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] times = (int[]) v.getTag();
                boolean isChanged = false;
                // Both ends changed: both are set and the player goes to 1 ms past the start.
                // Otherwise only the end that changed is updated.
                if (times[0] != currentSticker.gVideoStartTime && times[1] != currentSticker.gVideoEndTime) {
                    currentSticker.gVideoStartTime = times[0] ;
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;

                    currentSticker.gVideoEndTime = times[1];
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                    timelineView.setRenderTime(currentSticker.gVideoStartTime + 1, true);
                    isChanged = true;
                } else {
                    if (times[0] != currentSticker.gVideoStartTime) {
                        currentSticker.gVideoStartTime = times[0];
                        currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                        timelineView.setRenderTime(currentSticker.gVideoStartTime + 1, true);
                        isChanged = true;
                    } else if (times[1] != currentSticker.gVideoEndTime) {
                        // A new end alone is stored 1 ms later and the player shown at the old
                        // value. Example: 5000 ms becomes 5001 ms, viewed at 5000 ms.
                        currentSticker.gVideoEndTime = times[1] + 1;
                        currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                        timelineView.setRenderTime(currentSticker.gVideoEndTime - 1, true);
                        isChanged = true;
                    }

                }

                if (isChanged) {
                    AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());
                    stickerChanged = true;
                    final PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        updateStickerTransform(false);
                    }
                    Message localMessage = new Message();
                    localMessage.what = 34;
                    eventHandler.sendMessage(localMessage);
                }

            }
        };

        int renderTime = (int)(videoPlayer.getRenderTime() * 1000);
        int clipDuration = (int)(clipController.getTimeline().getTotalDuration() * 1000);
        // The end shown in the dialog is capped at the timeline length.
        int endTime = currentSticker.gVideoEndTime > clipDuration ? clipDuration : currentSticker.gVideoEndTime;

        DialogUtils.showDurationInputDialogShort(activity, listener, null, clipDuration, renderTime, currentSticker.gVideoStartTime, endTime, 9);
    }

    /**
     * Returns the path segment for a time: the first if the time is at or before its start, the
     * last if at or after its end, otherwise the segment whose span from the previous end up to
     * its own end holds it. Null with no sticker or path.
     */
    private FxMoveDragEntity findMoveDragEntity(FxStickerEntity sticker, float time) {
        if (sticker != null) {
            int size = sticker.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity startDrag = sticker.moveDragList.get(0);
                if (time <= startDrag.startTime) {
                    return (startDrag);
                } else {
                    // Example: segments 1–2 s and 2–3.5 s at time 3 s; the first fails since 3 is
                    // not below 2, the previous end becomes 2, and the second returns.
                    float lastDragEndTime = startDrag.startTime;
                    FxMoveDragEntity lastDrag = sticker.moveDragList.get(size - 1);
                    if (time >= lastDrag.endTime) {
                        return (lastDrag);
                    } else {
                        for (FxMoveDragEntity drag : sticker.moveDragList) {
                            if (time >= lastDragEndTime && time < drag.endTime) {
                                return (drag);
                            } else {
                                lastDragEndTime = drag.endTime;
                            }
                        }
                    }
                }
            }
        }
        return (null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logDebug(null,"onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        switch (requestCode) {
            // Code 2 is the camera request; both outcomes only show a toast and do not start the
            // camera.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EdToastUtil.showToast(R.string.user_permit_permission_take_picture_tip);
                } else {
                    EdToastUtil.showToast(R.string.user_refuse_permission_camera_tip);
                }
                break;
            default:
                break;
        }
    }

    private void startCrop(Uri sourceUri) {
        // The cropped result is saved as PNG at quality 100 to the path from createSavePath, and
        // the result returns under UCrop's request code.
        UCrop cropper = UCrop.of(sourceUri, createSavePath(sourceUri));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        cropper.withOptions(options);
        cropper.start(activity);

    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String scheme = resultUri.getScheme();
            // Only file results are accepted; the sticker is added from protraitFilePath, the path
            // handed to the cropper.
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                if (videoPlayer != null) {

                    addSticker(0, "UserAddSticker", protraitFilePath, 0);
                    stickerAddedFromPicker = true;
                    if (emojiPanel != null) {
                        emojiPanel.addUserSticker(protraitFilePath, 3);
                    }

                } else {
                    // With no player yet, the path waits in pendingStickerPath for the first-focus
                    // setup.
                    pendingStickerPath = protraitFilePath;
                }

            } else {
                EdToastUtil.showToast(R.string.toast_unexpected_error);
            }
        } else {
            EdToastUtil.showToast(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Logger.logErrorWithException(TAG, "handleCropError: ", cropError);
            EdToastUtil.showToast(cropError.getMessage());
        } else {
            EdToastUtil.showToast(R.string.toast_unexpected_error);
        }
    }


    /**
     * Channels 1 to 4 refresh the emoji panel if it exists; channel 5 opens the drawing screen,
     * whose result returns under request 51.
     */
    private class StickerEventListener implements MessageListener {

        @Override
        public void onMessage(BusMessage message) {
            int channel = message.getChannel();
            if (channel == 1) {
                if (emojiPanel != null) {
                    emojiPanel.refresh();
                }
            } else if (channel == 2) {
                if (emojiPanel != null) {
                    emojiPanel.refresh();
                }
            } else if (channel == 3) {
                if (emojiPanel != null) {
                    emojiPanel.refresh();
                }
            } else if (channel == 4) {
                if (emojiPanel != null) {
                    emojiPanel.refresh();
                }
            } else if (channel == 5) {
                Intent intent = new Intent(activity, DrawStickerActivity.class);
                startActivityForResult(intent, 51);
            }
        }
    }

    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // All messages are dropped until both the player and controller exist.
            if (videoPlayer == null || clipController == null)
                return;
            ArrayList<ClipInfo> clips;
            Bundle bundle;

            switch (msg.what) {
                // Message 34 loads the edited database into the controller so the preview shows
                // the sticker changes.
                case 34:
                    if (!updatingStickers) {
                        if (clipController != null) {
                            updatingStickers = true;
                            clipController.setMediaDatabase(mediaDatabase);
                            updatingStickers = false;
                        }
                    }
                    break;
                case 0:
                    // Message 0 also ends a running recording: the last segment or the whole
                    // session list goes into the path, and the sticker is stretched to 0.01 s
                    // before the timeline end.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null && !currentSticker.moveDragList.contains(currentMoveDrag)) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(moveDragList);
                        }
                        currentSticker.endTime = (clipController.getTimeline().getTotalDuration() - 0.010f);
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        freePuzzleView.finishDrag();
                        PuzzleToken token = freePuzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                        moveDragList = null;
                        currentMoveDrag = null;
                    }
                    // All services go back to 0 and the player resets, and the sticker near time 0
                    // becomes current.
                    if (audioService != null)
                        audioService.seekTo(0, false);
                    if (voiceService != null)
                        voiceService.seekTo(0, false);
                    if (fxSoundService != null)
                        fxSoundService.seekTo(0, false);

                    videoPlayer.resetPlayback();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    currentSticker = (FxStickerEntity) timelineView.findStickerNear(0);

                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().setCurrentToken(1, currentSticker.id);
                        updateStickerTransform(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateDurationButton(currentSticker);

                    break;
                case 3:
                    bundle = msg.getData();
                    // Progress reports hold current and total time in seconds; a time 1 ms short
                    // of the total counts as the total. Example: 7999 ms of 8000 ms is shown as
                    // 8000.
                    float cur_time = bundle.getFloat("cur_time");
                    float totalDuration = bundle.getFloat("total_time");
                    int cur_time_msec = (int) (cur_time * 1000);
                    if (cur_time_msec == (int)(totalDuration * 1000) - 1)
                        cur_time_msec = (int)(totalDuration * 1000) ;

                    int timeline_msec = timelineView.getMsecForTimeline();

                    // Services follow the timeline's millisecond position plus the head-clip
                    // offset; only the music service is also synced to the controller.
                    if (audioService != null) {
                        audioService.updateTime(timeline_msec + headClipDuration);
                        audioService.sync(clipController, cur_time_msec + headClipDuration);
                    }
                    if (voiceService != null) {
                        voiceService.updateTime(timeline_msec + headClipDuration);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.updateTime(timeline_msec + headClipDuration);
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(cur_time_msec));
                    Logger.logDebug(TAG, "================>" + cur_time + "--->" + cur_time_msec);

                    // At time 0 the services stop unless playing, the timeline and label reset,
                    // and the play button shows when paused.
                    if (cur_time == 0) {
                        if (!videoPlayer.isPlaying()) {
                            if (voiceService != null)
                                voiceService.stop();
                            if (audioService != null)
                                audioService.stop();
                            if (fxSoundService != null)
                                fxSoundService.stop();
                        }
                        timelineView.setRenderTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if(videoPlayer.isPlaying()){
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        seekPlayerToTime(cur_time);
                    } else {
                        if (videoPlayer.isPlaying()) {
                            // While recording, once within 0.25 s of the sticker's end, the end is
                            // set to the current time. Example: end 6000 ms and time 5.8 s set the
                            // end to 5800 ms.
                            if(isMoveDragging && currentSticker != null && (cur_time + 0.25f) * 1000 > currentSticker.gVideoEndTime) {
                                currentSticker.gVideoEndTime = (int)(cur_time * 1000);
                            }
                            timelineView.setRenderTime(cur_time_msec, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(cur_time_msec));
                        }
                    }

                    // On a change of clip, going from video to image switches the output to image
                    // mode and refreshes; image to image only refreshes.
                    int clip_index = Integer.valueOf(clipController.getClipIndex(cur_time));
                    if (lastClipIndex != clip_index){
                        clips = clipController.getTimeline().getClipList();
                        if (clips != null) {
                            if (lastClipIndex >= 0 && clips.size() - 1 >= lastClipIndex && clip_index >= 0 && clips.size() - 1 >= clip_index) {
                                ClipInfo lc = clips.get(lastClipIndex);
                                ClipInfo nc = clips.get(clip_index);

                                if (lc.type == MediaType.Video && nc.type == MediaType.Image) {
                                    videoPlayer.switchToImage();
                                    videoPlayer.refreshFrame();
                                }
                                else if (lc.type == MediaType.Image && nc.type == MediaType.Image) {
                                    videoPlayer.refreshFrame();
                                }
                            }

                            lastClipIndex = clip_index;
                        }

                    }

                    break;
                case 26:
                    bundle = msg.getData();
                    bundle.getBoolean("state");
                    // Message 26 re-seeks the player to its own render time, using the clip there.
                    seekPlayerToTime(videoPlayer.getRenderTime());
                    break;
                case 8:
                    // Message 8, queued from initPlayer, loads the database and prepares the
                    // controller, then sets play state 1.
                    if (playerNeedsRender) {
                        clipController.setMediaDatabase(mediaDatabase);
                        clipController.prepare(true, 0);
                        videoPlayer.setPlayState(1);
                    }
                    break;
            }
        }
    }

    private boolean stickerAddedFromPicker = false;
    /**
     * Shows the precise-time tip once per activity when preferences allow it, after a delay, and
     * only if the activity is still open and visible.
     */
    private void showPrecisePopup() {
        if (!tipShown) {
            tipShown = true;
            if (AppPrefs.shouldShowClickFastSettingTip(this)) {
                int timeDelay = getResources().getInteger(R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && activityVisible) {
                            PopupWindowHelper.showBottom(ConfigStickerActivity.this, durationButton, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, timeDelay);
            }
        }
    }
}
