/*
 * Edits hand-drawn stickers laid over a slideshow preview, then returns the edited MediaDatabase
 * to EditorActivity with result code 9. On first window focus a VideoPlayer and EditorController
 * are built, and one PuzzleToken per draw sticker is placed in FreePuzzleView. Timeline callbacks,
 * gesture callbacks and player messages all meet in PlaybackHandler and in curSticker, the sticker
 * being edited. Audio, voice and sound-effect services are bound and kept at the player's time
 * plus the removed head clip's length. finishEditing puts back the stripped head and tail clips
 * and, when not saving, rolls stickers back to a copy taken at creation.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DrawStickerTimelineView;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.SerializationUtil;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class ConfigDrawActivity extends BaseActivity implements DrawStickerTimelineView.TimelineListener{
    private final String logTag = "ConfigDrawActivity";
    private ConfigDrawActivity activity;
    public static boolean sEnabled = true;
    private RelativeLayout glContainer;
    private FrameLayout previewContainer;
    private FrameLayout commonPreviewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private DrawStickerTimelineView timelineView;
    private Toolbar toolbar;
    private Button durationButton;
    /**
     * Set to true by any sticker edit, move, resize, duration change or delete. onBackPressed
     * reads it to choose between asking to save and leaving at once.
     */
    private Boolean dirty = false;
    /**
     * Size of the GL preview in pixels, read from the launching intent with the screen size as
     * default. It sizes the player view and scales sticker positions saved at another view size.
     * Being static, the value outlives this instance.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;

    private VideoPlayer player;
    private ImageButton addStickerButton;
    private ImageButton delStickerButton;
    private FxStickerEntity curSticker;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * Clip index seen by the last progress message. It starts at -1, so the first message always
     * counts as a change, but the bounds test there needs both indices at 0 or above, so nothing
     * is refreshed on that first change.
     */
    int lastClipIndex = -1;
    /**
     * Guards the message-34 branch so it does not run again while it is already running.
     */
    private boolean saving = false;


    /**
     * Invalidates the timeline on message 10 and also runs the delayed precise-time tip. It is
     * handed to the timeline in initPlayer's posted runnable.
     */
    private Handler eventHandler;
    private Handler handler;
    private MediaDatabase mediaDatabase;
    /**
     * Display size, captured before the layout is inflated. initViews uses the width as the
     * preview container's height, which makes the preview square.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Timeline length in seconds. It is filled once the controller's timeline exists, or on demand
     * in addSticker while it is still 0.
     */
    float totalDuration;
    /**
     * Start position in seconds passed in by the editor. It becomes 0 when a head clip is
     * stripped, and 100 ms before the end when clipIndex is out of range.
     */
    private float renderTime = 0;
    private  int clipIndex = 0;
    private int popupDelay = 0;

    private boolean firstFocus = true;
    private boolean resumed = false;
    /**
     * Timeline length in milliseconds. While it is 0, seekPlaybackToMs does nothing, so scrolling
     * before the timeline is ready does not seek.
     */
    private int totalDurationMsec;
    /**
     * Length in ms of the stripped head clip. The services play the full project, head included,
     * so every time sent to them adds this offset.
     */
    private int headDuration = 0;

    private boolean tipShown = false;
    /**
     * Set at the end of the first onWindowFocusChanged. Message 8 prepares the controller only
     * when this is true.
     */
    private boolean readyToPlay;
    private EditorController editorController;
    private FxMoveDragEntity curMoveDrag = null;

    /**
     * Path segments recorded during one move-drag. It is null outside a drag and created in
     * onMoveDrag(true).
     */
    private List<FxMoveDragEntity> moveDragHistory=null;
    private FreePuzzleView puzzleView;
    /**
     * Set when tokens are added before FreePuzzleView has a center. The token matrix listener then
     * snaps the token to the sticker's stored position once and clears it.
     */
    private boolean needsCenterInit;
    /**
     * Records in onPause whether playback was running, so onResume restarts it only in that case.
     */
    boolean pausedByUser=false;
    private boolean restarted;
    /**
     * Appended clips removed from the ends of the clip array in onCreate. They are null when the
     * ends were ordinary clips, and finishEditing inserts them back.
     */
    private MediaClip headClip;
    private MediaClip tailClip;

    /**
     * Snapshot of the draw stickers used to undo on discard. It is written once from a background
     * thread, hence volatile, and stays null until the deep copy completes.
     */
    private volatile ArrayList<FxStickerEntity> drawStickers;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored in static fields, which also serve as defaults for the GL size and the sticker
        // size extras.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setContentView(R.layout.activity_conf_draw);

        Intent intent = getIntent();
        // The code below reads clips at once, so it needs a database with at least one clip in it.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        this.glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        this.glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();

        // An appended last clip is removed and kept for finishEditing. Otherwise tailClip is reset
        // to null so finishEditing will not add it back.
        tailClip = clips.get(clips.size() - 1);
        if (tailClip.isAppendClip) {
            clips.remove(clips.size() - 1);
        } else {
            tailClip = null;
        }

        headClip = clips.get(0);
        // When the first clip is appended, editing starts at time 0 of the remaining clips. Its
        // duration is kept in ms so the services can be offset by it.
        if (headClip.isAppendClip) {
            clips.remove(0);
            renderTime = 0;
            headDuration = headClip.duration;
        } else {
            headClip = null;
        }
        // Clamps an index that the removals put out of range to the last clip and parks the cursor
        // 100 ms before the end. For example, a total of 12000 gives renderTime 11.9.
        if (clipIndex >= clips.size()) {
            clipIndex = clips.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        }

        // Keep a copy of the original draw stickers so they can be restored on discard
        new Thread(){
            // The deep copy runs off the main thread and is published with one assignment. A
            // reader sees either null or the whole copy, never a half-filled list.
            @Override
            public void run() {
                ArrayList<FxStickerEntity> copy=new ArrayList<>();
                if (mediaDatabase!=null&&mediaDatabase.getDrawStickerList()!=null) {
                    copy.addAll(SerializationUtil
                            .deepCopyList(mediaDatabase.getDrawStickerList()));
                }
                drawStickers=copy;
            }
        }.start();
        // initViews creates the PlaybackHandler that the player needs. The bus listener is
        // registered last, after the views it will use exist.
        initViews();
        initStickerViews();
        registerEventListener();

        popupDelay = getResources().getInteger(R.integer.popup_delay_time);


    }

    /**
     * Creates eventHandler, whose only message, 10, redraws the timeline. It must exist before
     * initPlayer gives it to the timeline.
     */
    private void initStickerViews() {
        eventHandler=new Handler() {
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
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_draw);
        // Sets the preview container's height to the screen width, so the preview area is a square
        // as wide as the screen.
        LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(laParams);

        previewButton = (Button) findViewById(R.id.btn_preview_conf_draw);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_draw);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_draw);
        timelineView = (DrawStickerTimelineView) findViewById(R.id.timeline_view_conf_draw);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_draw);
        delStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_draw);
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_draw);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ViewClickListener clickListener = new ViewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_draw));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);


        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        delStickerButton.setOnClickListener(clickListener);

        addStickerButton.setOnClickListener(clickListener);
        // Both buttons start disabled. refreshDurationButton enables Add, and the runnable posted
        // in initPlayer enables Delete once the timeline is known.
        addStickerButton.setEnabled(false);
        delStickerButton.setEnabled(false);

        // Created before initPlayer, because the VideoPlayer and EditorController report through
        // this handler.
        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));


        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_draw);

        // The gesture callbacks below write sticker position, size, rotation and move paths
        // straight into curSticker, then push the database to the controller with message 34.
        puzzleView.setCellChangeListener(new FreePuzzleView.CellChangeListener() {

            // Mode 1 updates position and mode 3 updates size and rotation. Any other mode is
            // ignored.
            @Override
            public void onCellChanged(int mode, Matrix matrix, float translate_dx, float translate_dy,
                          float scale_sx, float scale_sy, float rotate_degrees, float[] mValues, float centerX, float centerY, float rotationChange, double cosDegree, float distance, boolean appendParam)  {
                Logger.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + mode
                        + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy
                        + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy
                        + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX
                        + " centerY:" + centerY + " rotationChange:" + rotationChange
                        + " cosDegree:" + cosDegree);
                // When no sticker is selected, it looks one up 0.01 s past the cursor, so a
                // sticker starting exactly at the cursor is found. With none found, the gesture is
                // ignored.
                if (curSticker == null) {
                    curSticker = findStickerAt(player.getRenderTime()+0.01f);
                    if(curSticker==null){
                        return;
                    }
                }
                if(player!=null) {


                    switch (mode) {
                        case 1:
                            // While a move-drag is recording, each move appends a segment. The
                            // first runs from dragStartTime to now, and each later one starts at
                            // the previous end. For example, with a start at 2.0 and moves at 2.3
                            // and 2.7, the segments are [2.0,2.3] and [2.3,2.7].
                            if (dragging) {
                                int listSize = moveDragHistory.size();
                                if (listSize == 0) {
                                    curMoveDrag = new FxMoveDragEntity(dragStartTime, player.getRenderTime(), centerX, centerY);
                                    moveDragHistory.add(curMoveDrag);
                                } else {
                                    float dragTime = player.getRenderTime();
                                    if (dragTime> 0f) {
                                        curMoveDrag = new FxMoveDragEntity(moveDragHistory.get(--listSize).endTime, dragTime, centerX, centerY);
                                        moveDragHistory.add(curMoveDrag);
                                        // Segments are appended live only when the sticker kept
                                        // earlier entries. Otherwise onCellChangeEnd copies the
                                        // whole history in one step.
                                        if (curSticker.moveDragList.size() > 0) {
                                            curSticker.moveDragList.add(curMoveDrag);
                                        }
                                    }
                                }
                            } else {
                                // Outside a drag, the move changes the one path point shown now.
                                // Before the first segment it edits the first, at or after the
                                // last end it edits the last, and otherwise it edits the segment
                                // holding the time. The scan stops at the first later segment,
                                // since the list is in time order.
                                int listSize = curSticker.moveDragList.size();
                                if (listSize > 0) {
                                    float dragTime = player.getRenderTime();
                                    FxMoveDragEntity dragEntity = curSticker.moveDragList.get(0);
                                    if (dragTime <= dragEntity.startTime) {
                                        dragEntity.posX = centerX;
                                        dragEntity.posY = centerY;
                                    } else if (dragTime >= curSticker.moveDragList.get(listSize - 1).endTime) {
                                        dragEntity = curSticker.moveDragList.get(listSize - 1);
                                        dragEntity.posX = centerX;
                                        dragEntity.posY = centerY;
                                    } else {
                                        for (FxMoveDragEntity entity : curSticker.moveDragList) {
                                            if (dragTime >= entity.startTime && dragTime < entity.endTime) {
                                                entity.posX = centerX;
                                                entity.posY = centerY;
                                            } else if (entity.startTime > dragTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The base position and matrix are updated as well, so a sticker
                            // without a path also follows the finger.
                            curSticker.stickerPosX = centerX;
                            curSticker.stickerPosY = centerY;
                            matrix.getValues(curSticker.matrix_value);

                            Message message = new Message() ;
                            message.what = 34 ;
                            handler.sendMessage(message) ;


                            break;

                        case 3:
                            // Size is the gesture's scale applied to the base size.
                            // onCellChangeEnd resets the base after each gesture, so scales build
                            // up across gestures rather than within one.
                            curSticker.stickerWidth = (curSticker.stickerInitWidth * scale_sx);
                            curSticker.stickerHeight = (curSticker.stickerInitHeight * scale_sy);


                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    curSticker.rotate_init = token.rotation;
                                }
                            }
                            if (mode == 3) {
                                Logger.logInfo("Sticker", "rotationChange-1:" + rotationChange);

                                // Flips the sign convention into the 0 to 360 range. For example,
                                // -30 gives 30 and 30 gives 330.
                                if (rotationChange < 0) {
                                    rotationChange = -rotationChange;
                                } else {
                                    rotationChange = 360f - rotationChange;
                                }
                                Logger.logInfo("Sticker", "rotationChange-2:" + rotationChange);

                                curSticker.stickerRotation = rotationChange;
                            }
                            Logger.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + curSticker.stickerInitRotation
                                            + " curRot:" + curSticker.stickerRotation + " changeRot:" + rotate_degrees);
                            matrix.getValues(curSticker.matrix_value);
                            mediaDatabase.updateDrawStickerEntity(curSticker);

                            message = new Message() ;
                            message.what = 34 ;
                            handler.sendMessage(message) ;

                            break;



                    }
                }
            }

            // Any ended gesture marks the session dirty. Mode 3 skips the position work and only
            // refreshes the base size and rotation at the end.
            @Override
            public void onCellChangeEnd(int mode, Matrix matrix, float translate_dx, float translate_dy,
                          float scale_sx, float centerX, float centerY, boolean isSwipe, boolean is3Touch) {
                dirty=true;
                if (curSticker == null) {
                    curSticker = findStickerAt(player.getRenderTime()+0.01f);

                    if(curSticker==null){
                        return;
                    }
                }
                if (mode != 3) {
                    // Ends a move-drag. It pauses playback, closes the recorded path and sets the
                    // sticker's end from the last segment.
                    if (dragging) {
                        dragging = false;
                        timelineView.setIsDragSelect(false);

                        if (player.isPlaying()) {
                            player.pause();
                        }
                        if (moveDragHistory != null && moveDragHistory.size() > 0) {
                            float dragTime = player.getRenderTime();
                            if (dragTime> 0f) {
                                // The final segment runs from the previous segment's end to now
                                // and lasts until at least 0.5 s after the sticker starts. For
                                // example, a start of 4.0 and a drag time of 4.2 give an end of
                                // 4.5.
                                curMoveDrag = new FxMoveDragEntity(0f, dragTime, centerX,centerY);
                                curMoveDrag.startTime = moveDragHistory.get(moveDragHistory.size() - 1).endTime;
                                if ((curMoveDrag.endTime - curSticker.startTime) < 0.5f) {
                                    curMoveDrag.endTime = curSticker.startTime + 0.5f;
                                }
                                moveDragHistory.add(curMoveDrag);
                            } else {
                                curMoveDrag = moveDragHistory.get(moveDragHistory.size() - 1);
                            }
                            // The sticker never ends earlier than it did when the drag began;
                            // dragMinEndTime holds that end.
                            if (curMoveDrag.endTime >= dragMinEndTime) {
                                curSticker.endTime = curMoveDrag.endTime;
                            } else {
                                curSticker.endTime = dragMinEndTime;
                            }


                            curSticker.gVideoEndTime = (int) (curSticker.endTime * 1000f);

                            // When segments were already appended live, only the last one is
                            // added. Otherwise the whole history becomes the path.
                            if (curSticker.moveDragList.size() > 0) {
                                curSticker.moveDragList.add(curMoveDrag);
                            } else {
                                curSticker.moveDragList.addAll(moveDragHistory);
                            }
                        } else {
                            // With no segments recorded, the sticker goes back to its end from
                            // before the drag.
                            curSticker.endTime = dragMinEndTime;
                            curSticker.gVideoEndTime = (int) (curSticker.endTime * 1000f);
                        }
                        puzzleView.refresh();
                        moveDragHistory = null;
                        curMoveDrag = null;
                        // After 100 ms it seeks 1 ms before the sticker's end so the cursor is
                        // still inside the sticker, whose end is exclusive, and it syncs the
                        // token's visible range.
                        handler.postDelayed(new Runnable(){

                            @Override
                            public void run()
                            {

                                float curRenderTime = curSticker.endTime - 0.001f;
                                seekToTime(curRenderTime) ;
                                timelineView.seekToTime((int) (curRenderTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (curRenderTime*1000)));
                                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
                                }
                                updateStickerPosition(false);
                            }

                        },100);

                    } else {
                        int listSize = curSticker.moveDragList.size();
                        if (listSize > 0) {
                            float dragTime = player.getRenderTime();
                            FxMoveDragEntity dragEntity = curSticker.moveDragList.get(0);
                            if (dragTime <= dragEntity.startTime) {
                                dragEntity.posX = centerX;
                                dragEntity.posY = centerY;
                            } else if (dragTime >= curSticker.moveDragList.get(listSize - 1).endTime) {
                                dragEntity = curSticker.moveDragList.get(listSize - 1);
                                dragEntity.posX = centerX;
                                dragEntity.posY = centerY;
                            } else {
                                for (FxMoveDragEntity entity : curSticker.moveDragList) {
                                    if (dragTime >= entity.startTime && dragTime < entity.endTime) {
                                        entity.posX = centerX;
                                        entity.posY = centerY;
                                    } else if (entity.startTime > dragTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    curSticker.stickerPosX = centerX;
                    curSticker.stickerPosY = centerY;
                    matrix.getValues(curSticker.matrix_value);
                    mediaDatabase.updateDrawStickerEntity(curSticker);
                    // A swipe updates the database but skips pushing it to the controller.
                    if(!isSwipe) {

                        Message message = new Message();
                        message.what = 34;
                        handler.sendMessage(message);
                    }

                }

                // The sizes and rotation reached become the base that the next gesture's scale and
                // rotation apply to.
                curSticker.stickerInitWidth = curSticker.stickerWidth;
                curSticker.stickerInitHeight = curSticker.stickerHeight;
                curSticker.stickerInitRotation = curSticker.stickerRotation;

            }

            @Override
            public void onMoveDrag(boolean start) {
                // Starts recording only when a sticker, player and controller all exist. It plays
                // the preview so the user can trace a path over time.
                if (start && curSticker != null && player != null && editorController != null) {
                    moveDragHistory = new ArrayList<>();
                    dragStartTime = player.getRenderTime();
                    dragMinEndTime = curSticker.endTime;
                    if (curSticker.moveDragList.size() > 0) {
                        // keep only the recorded moves that start before the current time
                        List<FxMoveDragEntity> keptDrags = new ArrayList<>();
                        for (FxMoveDragEntity entity : curSticker.moveDragList) {
                            if (entity.startTime <= dragStartTime) {
                                keptDrags.add(entity);
                                continue;
                            }
                            if (entity.endTime > dragStartTime) {
                                break;
                            }
                        }
                        if (keptDrags.size() > 0) {
                            // Recording resumes from the end of the last kept segment. With none
                            // kept, the base position is reset to the token's current center.
                            dragStartTime = keptDrags.get(keptDrags.size() - 1).endTime;
                        } else if (puzzleView.getTokenList() != null
                                && puzzleView.getTokenList().getCurrentToken() != null) {
                            PointF center = puzzleView.getTokenList().getCurrentToken().getCenter();
                            curSticker.stickerPosX = center.x;
                            curSticker.stickerPosY = center.y;
                        }
                        curSticker.moveDragList = keptDrags;
                    }
                    // The end is stretched to just before the timeline end, so the sticker stays
                    // visible for the whole recording. Gesture end or message 0 sets the final
                    // end.
                    curSticker.endTime = editorController.getTimeline().getTotalDuration() - 0.01f;
                    Message message = new Message();
                    message.what = 34;
                    handler.sendMessage(message);
                    if (!player.isPlaying()) {
                        player.play();
                    }
                    dragging = true;
                }
            }

            @Override
            public void onCellTouchDown() {

            }

            @Override
            public void onCellTouchUp() {

            }

            @Override

            public void onCellClick(float x,float y) {
                // Hit-tests at the current time in ms and switches the selection when the tapped
                // token belongs to another sticker.
                if (curSticker != null && player != null && puzzleView.getTokenList() != null) {
                    float curTime = player.getRenderTime();
                    PuzzleToken token = puzzleView.getTokenList().hitTest(2, curSticker.id, (int) (curTime * 1000), x,y);
                    if (token != null) {
                        if (curSticker.id != token.id) {
                            curSticker = timelineView.getStickerById(token.id);
                            if (curSticker != null) {
                                timelineView.setCurStickerEntity(curSticker);
                                puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                                if(!stickerSelected &&(curSticker.stickerModifyViewWidth!=glWidth||curSticker.stickerModifyViewHeight!=glHeight)){
                                    updateStickerPosition(false);
                                }
                                updateStickerPosition(false);
                                stickerSelected = true;
                                puzzleView.setIsDrawShow(true);
                                mediaDatabase.updateDrawStickerSort(curSticker);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragSelectChanged(boolean isPressed) {
                timelineView.setIsDragSelect(isPressed);
                // Sends an analytics event only on press, not on release.
                if(isPressed) {
                    MobclickAgent.onEvent(activity,"CLICK_TOUCH_EVENT_DRAW_DRAG_POINT");
                }
            }



        });
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The Up arrow acts like Back and can raise the save prompt. The tick saves and returns.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            finishEditing(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped until initPlayer has built both the player and the
            // controller.
            if (player == null||editorController==null) {
                return;
            }
            switch (msg.what) {
                // Reports progress, with cur_time and total_time in seconds. It drives the seek
                // label, the timeline cursor, the service clocks and the refreshes when the clip
                // changes.
                case 3: {
                    Bundle b = msg.getData();
                    float renderTime = b.getFloat("cur_time");
                    float duration = b.getFloat("total_time");

                    int timeRender = (int) (renderTime * 1000) ;
                    int total_time = (int) (duration* 1000) ;
                    // Snaps a time 1 ms short of the end to the end. For example, total 10.0 and
                    // render 9.999 give 9999, which is raised to 10000.
                    if(timeRender == total_time -1)
                    {
                        timeRender = total_time ;
                    }
                    // The services follow the timeline view's position plus headDuration, because
                    // their lists span the full project.
                    int recordTimeForTimeline = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.updateTime(recordTimeForTimeline+headDuration);
                        audioService.sync(editorController,headDuration+timeRender);
                    }
                    if (voiceService != null) {
                        voiceService.updateTime(recordTimeForTimeline+headDuration) ;
                    }
                    if (fxSoundService != null) {
                        fxSoundService.updateTime(recordTimeForTimeline+headDuration);
                    }
                    seekText.setText(""+SystemUtility.getTimeMinSecFormt(timeRender));
                    Logger.logInfo(logTag, "================>" + renderTime + "--->" + timeRender);
                    // At time 0 it stops the services if playback is idle, resets the cursor,
                    // shows the preview button only when not playing and re-seats the video.
                    if (renderTime == 0) {
                        if (!player.isPlaying()) {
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
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        seekVideoToTime(renderTime);
                    } else {
                        if (player.isPlaying()) {
                            if(dragging){
                                // While recording a drag, the sticker's ms end is pulled back to
                                // the current time once it is within 0.25 s. For example, an end
                                // of 5000 at render 4.8 gives 5050 > 5000, so the end becomes
                                // 4800.
                                if(curSticker!=null && (0.25f + renderTime) * 1000f > curSticker.gVideoEndTime){
                                    curSticker.gVideoEndTime = ((int) (renderTime*1000));
                                }
                            }
                            timelineView.seekToTime(timeRender, false);
                            seekText.setText(""+ SystemUtility.getTimeMinSecFormt(timeRender));

                        }
                    }

                    // On entering a new clip, going from video to image stops the video and
                    // redraws, and going from image to image only redraws. Both indices are
                    // bounds-checked first.
                    int clip_index_now = Integer.valueOf(editorController.getClipIndex(renderTime));
                    if (lastClipIndex != clip_index_now) {
                        ArrayList<ClipInfo> clipArray = editorController.getTimeline().getClipList();
                        if (clipArray != null) {
                            if (lastClipIndex >=0    && clipArray.size() - 1 >= lastClipIndex
                                    && clip_index_now >=  0  && clipArray.size() - 1 >= clip_index_now) {
                                ClipInfo prevClipInfo = clipArray.get(lastClipIndex);
                                ClipInfo clipInfo = clipArray.get(clip_index_now);
                                if (prevClipInfo.type == MediaType.Video && clipInfo.type == MediaType.Image) {
                                    player.stopVideo();
                                    player.refreshFrame();
                                } else if (prevClipInfo.type == MediaType.Image && clipInfo.type == MediaType.Image) {
                                    player.refreshFrame();
                                }
                            }
                            lastClipIndex = clip_index_now;
                        }
                    }
                }
                break;
                // Loads the database into the controller and sets play state 1. It is queued from
                // initPlayer and handled after readyToPlay is set, since onWindowFocusChanged sets
                // the flag before returning to the looper.
                case 8: {
                    if(readyToPlay) {
                        editorController.setMediaDatabase(mediaDatabase);
                        editorController.prepare(true, 0);
                        player.setPlayState(1);

                    }
                }
                break;

                case 0: {

                    // If a drag was recording, it is closed with the sticker ending at the
                    // timeline end. A toast tells the user the recording stopped with playback.
                    if(dragging){
                        dragging = false;
                        puzzleView.setVisibility(View.GONE);
                        if (curSticker.moveDragList.size() > 0) {
                            if (curMoveDrag != null && !curSticker.moveDragList.contains(curMoveDrag)) {
                                curSticker.moveDragList.add(curMoveDrag);
                            }
                        } else {
                            curSticker.moveDragList.addAll(moveDragHistory);
                        }
                        curSticker.endTime = editorController.getTimeline().getTotalDuration()-0.01f;
                        curSticker.gVideoEndTime = (int) (curSticker.endTime*1000);
                        puzzleView.refresh();
                        puzzleView.refresh();
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
                        }
                        EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                        moveDragHistory = null;
                        curMoveDrag = null;

                    }
                    // Rewinds the services and the video to 0, then selects whatever sticker
                    // covers time 0 and shows its token.
                    if (audioService != null) {
                        audioService.stop();
                        audioService.seekTo(0,false) ;
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0,false);

                    }
                    if(fxSoundService!=null){
                        fxSoundService.seekTo(0,false);
                    }
                    player.stopVideo();
                    puzzleView.setVisibility(View.VISIBLE);
                    curSticker=timelineView.findStickerAtTimeInclusive(0);
                    if (curSticker != null) {
                        puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                        updateStickerPosition(true);
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(curSticker);
                    refreshDurationButton(curSticker);
                }
                break;
                case 26: {
                    msg.getData().getBoolean("state");
                    // Re-seats the video at the player's current render time; the state flag in
                    // the bundle is not used for anything.
                    seekVideoToTime(player.getRenderTime());


                }
                break;
                case 34: {
                    // Pushes the edited database into the controller so the preview draws the
                    // current sticker state. Many callbacks send this message after each change.
                    if (!saving && editorController != null) {
                        saving = true;
                        editorController.setMediaDatabase(mediaDatabase);

                        saving = false;
                    }
                }
                break;

            }
        }
    }
    /**
     * Lets onWindowFocusChanged build the player only on the first gain of focus.
     */
    boolean pendingInit = true;

    @Override
    public void onTimelineScrolled(int position) {
        // Turns the scroll offset into ms and seeks while paused. Seeking stays flagged until
        // onSeek's delayed runnable clears it.
        int msec = timelineView.timelineToMsec((float) position);
        Logger.logInfo(logTag, "================>" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        player.setSeeking(true);
        seekPlaybackToMs(msec);
        if (player.getPlayState() != -1) {
            player.setPlayState(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity stickerEntity) {
    }

    @Override
    public void onTimelineAttached(DrawStickerTimelineView timeline) {
        // Touching the timeline pauses the player and the services and hides the sticker overlays
        // until onSeek selects one.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                if (voiceService != null) {
                    voiceService.pause() ;
                }
                if (audioService != null) {
                    audioService.pause() ;
                }
                if (fxSoundService != null) {
                    fxSoundService.pause();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);

            }
        }
        if(puzzleView!=null){
            puzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }




    /**
     * Token of the sticker picked by a timeline drag in onSeek, or null after a tap.
     * onStickerTrimmed and onStickerResized update its time range.
     */
    private PuzzleToken token;
    @Override
    public void onSeek(boolean isMove, float dt) {

        Logger.logInfo("dev2", "onTouchTimelineUp:" + isMove);
        if(player!=null) {
            // After a drag, it snaps to the nearer edge of the sticker under the drop point. For
            // example, with start 2.0, end 6.0 and dt 4.5 (at or past the 4.0 midpoint) it seeks
            // to 5.999; with dt 3.0 it seeks to 2.001.
            if (isMove) {
                curSticker = findStickerAt(dt);
                if (curSticker != null) {
                    // Brings the second fields back into line with the ms fields, which the
                    // timeline edits.
                    curSticker.startTime = curSticker.gVideoStartTime / 1000f;
                    curSticker.endTime = curSticker.gVideoEndTime / 1000f;
                    float transportTime=0;
                    if (dt >= (curSticker.startTime + curSticker.endTime) / 2) {
                        transportTime = curSticker.endTime - 0.001f;
                    } else {
                        transportTime = curSticker.startTime + 0.001f;
                    }
                    seekToTime(transportTime);
                    timelineView.seekToTime((int) (transportTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (transportTime * 1000)));
                    token = puzzleView.getTokenList().findTokenAtTime(2, (int) (dt * 1000));
                }
            } else {
                token = null;
                float curTime = player.getRenderTime();
                curSticker = timelineView.getStickerAtPosition(curTime);
            }
            if (curSticker != null) {
                puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                updateStickerPosition(false);
                puzzleView.setIsDrawShow(true);
                Message message = new Message();
                message.what = 34;
                handler.sendMessage(message);
                mediaDatabase.updateDrawStickerSort(curSticker);
            }
            refreshDurationButton(curSticker);
            // After 200 ms the services are synced to the player time plus headDuration, playing
            // or paused to match, and seeking is cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekTo((int) (player.getRenderTime() * 1000) + headDuration, player.isPlaying());
                    }
                    if (voiceService != null) {
                        voiceService.seekTo((int) (player.getRenderTime() * 1000) + headDuration, player.isPlaying());
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo((int) (player.getRenderTime() * 1000) + headDuration, player.isPlaying());
                    }
                    player.setSeeking(false);
                }
            }, 200);
        }

    }

    /**
     * The first call takes the cursor's selection from the timeline. If renderTime sits exactly on
     * that sticker's end, it nudges 1 ms forward (or back at the timeline end) and looks again.
     * Later calls ask the timeline with the time in ms.
     */
    private FxStickerEntity findStickerAt(float dt) {
            FxStickerEntity tmpFxSriEntity = null;
            Logger.logInfo(logTag, "====>findStickerEntityForRenderTime");
            if (firstFocus) {
                firstFocus = false;

                tmpFxSriEntity = timelineView.selectStickerAtCursor(true);
                if (tmpFxSriEntity != null && (renderTime == tmpFxSriEntity.endTime)) {
                    if (renderTime < totalDuration) {
                        renderTime += 0.001f;
                        player.setRenderTime(renderTime);

                        Logger.logInfo(logTag, "editorRenderTime=" + renderTime);
                        tmpFxSriEntity = timelineView.findStickerAtTimeInclusive((int) (renderTime * 1000));
                    } else {
                        renderTime -= 0.001f;
                        Logger.logInfo(logTag, "editorRenderTime=" + renderTime);
                        player.setRenderTime(renderTime);
                    }
                }
            } else {
                tmpFxSriEntity = timelineView.createFrameBitmap((int) (dt*1000));
            }
            return tmpFxSriEntity;
    }

    @Override
    public void onStickerTrimmed(int source, FxStickerEntity sticker) {
        float curRenderTime ;
        // Source 0 is the start edge. Labels and the seek use the ms field, and the seconds field
        // is set 1 s outside it. For example, gVideoStartTime 3000 gives a seek to 3.0 and a
        // startTime of 2.0.
        if (source == 0) {
            if (token != null) {
                token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            curRenderTime=sticker.gVideoStartTime/1000f;
            sticker.startTime = curRenderTime - 1f;
        } else {
            if (token != null) {
                token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));

            curRenderTime = sticker.gVideoEndTime / 1000f ;
            sticker.endTime = curRenderTime + 1f;
        }
        handler.sendEmptyMessage(34);

        seekToTime(curRenderTime);
    }

    @Override
    public void onStickerResized(int edgeMode, FxStickerEntity sticker) {
        float curRenderTime ;
        // Edge mode 0 is the start edge. On a video clip the start is taken from the decoder's
        // real position instead of the requested time.
        if (edgeMode == 0) {
            int clip = seekToTime(sticker.gVideoStartTime/1000f);
            ClipInfo clipInfo = editorController.getClipInfo(clip);

            if (clipInfo != null && clipInfo.type == MediaType.Video) {
                int play_time = MediaPin.getVideoPositionStatic();
                Logger.logInfo("DrawSticker","ConfigDrawActivity onTouchThumbUp curPlayingTime:" + play_time  + " render_time:" + player.getRenderTime()*1000);

                // Maps the decoder position back to timeline ms. For example, clip start 4.0, trim
                // 1.0 and play_time 2500 give 5500, which is then kept at least 500 ms before the
                // end and snapped to 0 when 20 or below.
                int seekto = (int) ((clipInfo.gVideoClipStartTime-clipInfo.trimStartTime)*1000) + play_time;
                Logger.logInfo("DrawSticker","ConfigDrawActivity onTouchThumbUp render_time:"+ seekto) ;

                if (seekto >= sticker.gVideoEndTime) {

                    seekto = sticker.gVideoEndTime - 500;

                }
                if (seekto <= 20) {
                    seekto = 0;
                }
                seekToTime(seekto / 1000f);
                sticker.gVideoStartTime = seekto;
            }


            if (token != null) {
                token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.startTime = sticker.gVideoStartTime / 1000f;
            puzzleView.getTokenList().setCurrentToken(2, sticker.id);

            curRenderTime = sticker.startTime;
        } else {
            // A sticker with a move path may end no later than 100 ms before the timeline ends.
            // For example, a total of 10.0 caps it at 9900.
            if(sticker.moveDragList.size()>0){
                if(editorController!=null) {
                    if(sticker.gVideoEndTime>=editorController.getTimeline().getTotalDuration() * 1000 - 100){
                        sticker.gVideoEndTime=(int)(editorController.getTimeline().getTotalDuration() * 1000 - 100);
                    }
                }
            }
            if (token != null) {
                token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.endTime = sticker.gVideoEndTime / 1000f ;
            puzzleView.getTokenList().setCurrentToken(2, sticker.id);

            // Seeks 1 ms inside the end, because the sticker's range is end-exclusive.
            curRenderTime = sticker.endTime -0.001f;
            seekToTime(curRenderTime) ;


        }
        timelineView.seekToTime((int) (curRenderTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (curRenderTime * 1000)));

        refreshDurationButton(sticker);
        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }
        if(sticker.moveDragList.size()>0) {
            updateStickerPosition(false);
        }
        // After 50 ms the token is shown only if the player time falls in the token's [start, end)
        // range.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(player==null||token==null) return;
                int playTime = (int) (player.getRenderTime()*1000);
                if (playTime>=token.startTimeMs&&playTime<token.endTimeMs) {
                    puzzleView.setIsDrawShow(true);
                }else{
                    puzzleView.setIsDrawShow(false);

                }
            }
        },50) ;

        dirty=true;
        Message message = new Message();
        message.what = 34;
        handler.sendMessage(message);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits raise a save prompt; otherwise it leaves as a discard, which also restores
        // the snapshot.
        if(dirty){
            confirmDiscard();
        }else{
            finishEditing(false);
        }
    }


    private void confirmDiscard() {
        // The first listener saves and the second discards. Any key just closes the dialog.
        DialogUtils.showTipDialog(ConfigDrawActivity.this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDrawActivity.this.finishEditing(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDrawActivity.this.finishEditing(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }


    private void setStickerEditMode(boolean enable) {
        // Entering edit mode pauses everything and selects the sticker at the cursor. Leaving it
        // hides the overlays, binds the services (which start them), plays and rebuilds the
        // timeline frames.
        if (enable) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            player.pause();
            pauseServices();
            curSticker = timelineView.selectStickerAtCursor(true);
            if (curSticker != null) {
                puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                updateStickerPosition(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateDrawStickerSort(curSticker);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            player.play();
            timelineView.buildFrameList();
            if (player.getPlayState() != -1) {
                player.setPlayState(-1);
            }
        }
    }
    private AddStickerListener stickerListener=new AddStickerListener();
    private void finishEditing(boolean needSave) {
        // A discard swaps in the snapshot. If the background copy has not finished, drawStickers
        // is null and the edited list stays.
        if(!needSave && drawStickers!=null){
            mediaDatabase.setDrawStickerList(drawStickers);
        }
        // The head goes back to index 0 and the tail to the end, so the clip array matches what
        // was received.
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }
        // The player is stopped and released before its view is removed and the services are
        // unbound.
        if (player != null) {
            player.stopVideo();
            player.release();
        }
        glContainer.removeAllViews();
        unbindAllServices();
        Intent intent = null;
        intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor",true);
        intent.putExtra("isConfigStickerEditor",true);
        // isConfigDrawEditor carries whether edits were saved; the other two flags are always
        // true.
        intent.putExtra("isConfigDrawEditor",needSave);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);

        setResult(9, intent);
        finish();
    }
    @Override
    public void onDestroy() {
        // Frees the timeline frames and the puzzle view before the base teardown, and drops the
        // bus listener last.
        if (timelineView!=null){
            timelineView.recycleFrames();
        }
        if (puzzleView!=null){
            puzzleView.release();
        }
        super.onDestroy();
        unregisterEventListener();

    }



    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_add_sticker_conf_draw:
                    if (player != null) {
                        // Add is refused when the timeline lacks room at the cursor or when 5 or
                        // more stickers already cover the current time.
                        boolean space=mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline() , timelineView.getDurationMsec());
                        if(!space){
                            EdToastUtil.showToast(R.string.timeline_not_space);
                            return;
                        }
                        if (timelineView.countStickersAt((int)(player.getRenderTime()*1000)) >= 5) {
                            EdToastUtil.showToast(R.string.draw_count_limit_info);
                            return;
                        }
                        player.pause();
                        // Pauses and raises the static capture flag on VideoPlayer, with a loading
                        // toast, before any new sticker is added.
                        VideoPlayer.captureRequested = true;
                        EdToastUtil.showToast(getResources().getString(R.string.loading));

                        previewButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_preview_conf_draw:
                    if (player != null && !player.isPlaying()) {
                        // When the timeline is still fast-scrolling, it stops that and waits 500
                        // ms before starting playback.
                        if(timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 setStickerEditMode(false);
                                             }
                                         }, 500);
                        }else{
                            setStickerEditMode(false);
                        }
                    }
                    break;
                case R.id.fl_preview_container_conf_draw:
                    // Tapping the preview while it plays switches to sticker editing.
                    if (player != null && player.isPlaying()) {
                        setStickerEditMode(true);
                    }
                    break;
            }
        }
    }

    /**
     * True from onMoveDrag(true) until the gesture ends or message 0 closes the recording.
     */
    private boolean dragging;
    //记录拖动开始时间
    private float dragStartTime;
    //记录滑步结束时间
    private float dragMinEndTime;

    /**
     * Moves the tokens to where their stickers belong at the player time. Positions saved at
     * another view size are rescaled, and the current sticker's size and matrix follow.
     */
    private void updateStickerPosition(boolean updateMatrix) {

            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
            if (token == null || curSticker == null) return;
            // A saved view size of 0 means the current GL size, which gives a ratio of 1. For
            // example, 720x720 saved and 540x540 now give a ratio of 0.75 and take posX 360 to
            // 270.
            float originalViewWidth =((curSticker.stickerModifyViewWidth==0f)?glWidth:curSticker.stickerModifyViewWidth);
            float originalViewHeight =((curSticker.stickerModifyViewHeight==0f)? glHeight:curSticker.stickerModifyViewHeight);
            float ratio = Math.min(glWidth / originalViewWidth, glHeight / originalViewHeight);
            float curTime = player.getRenderTime();

            for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                // Other stickers visible now that have a move path are placed at their path point.
                // Each one is made current in turn so moveTokenTo acts on it.
                if (sticker.id == curSticker.id) continue;
                if (sticker.moveDragList.size() == 0) continue;
                if (curTime >= sticker.startTime && curTime < sticker.endTime) {
                    puzzleView.getTokenList().setCurrentToken(2, sticker.id);
                    float posX = sticker.stickerPosX;
                    float posY = sticker.stickerPosY;
                    if (sticker.moveDragList.size() > 0) {
                        FxMoveDragEntity dragEntity = findMoveDragAt(sticker, curTime);
                        if (dragEntity != null) {
                            posX = dragEntity.posX;
                            posY = dragEntity.posY;
                        }
                    }

                    posX = posX * glWidth / originalViewWidth;
                    posY = posY * glHeight / originalViewHeight;
                    PointF center = token.getCenter();
                    // Integer-equal centers are left alone, which avoids a matrix change and the
                    // writes that follow from it.
                    if ((int) center.x == (int) posX && (int) center.y == (int) posY) {
                        continue;
                    }
                    puzzleView.moveTokenTo(posX, posY);
                }
            }
            // Re-selects curSticker, since the loop may have left another token current.
            puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
            float posX = curSticker.stickerPosX;
            float posY = curSticker.stickerPosY;
            FxMoveDragEntity dragEntity = null;
            if (curSticker.moveDragList.size() > 0) {
                dragEntity = findMoveDragAt(curSticker, curTime);
                if (dragEntity != null) {
                    posX = dragEntity.posX;
                    posY = dragEntity.posY;
                }
            }

            posX = posX * glWidth / originalViewWidth;
            posY = posY * glHeight / originalViewHeight;

            PointF center = token.getCenter();
            boolean needsUpdateMatrix = false;
            if ((int) center.x != (int) posX || (int) center.y != (int) posY) {
                needsUpdateMatrix = true;
                puzzleView.moveTokenTo(posX, posY);

            }
            if (ratio != 1) {
                needsUpdateMatrix = true;
                puzzleView.scaleToken(ratio, ratio, 0);
            }
            // The size is rescaled once, and the new view size is stored so later calls compute a
            // ratio of 1.
            if (needsUpdateMatrix) {
                if ((curSticker.stickerModifyViewWidth != glWidth || curSticker.stickerModifyViewHeight != glHeight)) {
                    curSticker.stickerWidth = (curSticker.stickerWidth * ratio);
                    curSticker.stickerHeight = (curSticker.stickerHeight * ratio);
                    curSticker.stickerModifyViewWidth = glWidth;
                    curSticker.stickerModifyViewHeight = glHeight;
                }

                // The matrix is copied back only for a sticker without a path point, so a path
                // sticker's base matrix is not overwritten.
                if (dragEntity==null) {
                    token.getMatrix().getValues(curSticker.matrix_value);
                }
            }
            if (updateMatrix) {
                Message message = new Message();
                message.what = 34;
                handler.sendMessage(message);
            }
    }

    public void onTokenChanged(PuzzleToken token) {

        // Posted so the delete runs after the touch event that selected the token. Type 2 tokens
        // remove the current sticker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (token.type) {
                    case 2:
                        if (puzzleView != null) {
                            deleteSticker(false);
                        }
                        break;
                }
            }

        });


    }


    private boolean addedSticker;
    /**
     * Returns the path segment in effect at dTime. Before the first start it gives the first, at
     * or after the last end the last, and otherwise the first segment whose [previous end, end)
     * holds dTime. For example, with [1,2] and [2,3.5], dTime 2.7 gives the second. It is null
     * with no sticker or path.
     */
    private FxMoveDragEntity findMoveDragAt(FxStickerEntity sticker, float dTime) {
        if (sticker != null) {
            if (sticker.moveDragList.size() > 0) {
                int listSize = sticker.moveDragList.size();
                FxMoveDragEntity dragEntity = sticker.moveDragList.get(0);
                if (dTime <= dragEntity.startTime) {
                    return dragEntity;
                } else if (dTime >= sticker.moveDragList.get(listSize - 1).endTime) {
                    dragEntity = sticker.moveDragList.get(listSize - 1);
                    return dragEntity;
                } else {
                    float lastDragEndTime = dragEntity.startTime;
                    for (FxMoveDragEntity entity : sticker.moveDragList) {
                        if (dTime >= lastDragEndTime && dTime < entity.endTime) {
                            return entity;
                        } else {
                            lastDragEndTime = entity.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Time range in seconds for the sticker being added. addSticker sets it and addStickerInternal
     * and addDrawSticker read it.
     */
    private float stickerStartTime = 0;
    private float stickerEndTime = 0;


    private class AddStickerListener implements MessageListener {

        @Override
        public void onMessage(BusMessage busMessage) {
            // Channel 5 opens the drawing screen at the preview size. Its result comes back to
            // onActivityResult with request code 10.
            if (busMessage.getChannel() == 5) {
                Intent intent = new Intent(activity, DrawStickerActivity.class);
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                startActivityForResult(intent, 10);

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Logger.logInfo(logTag, "onActivityResult===========");
        switch (resultCode) {
            case Activity.RESULT_OK:

                // A drawing returned for request 10 becomes a type-0 sticker. The width and height
                // default to the screen width when the extras are missing, and the path is
                // recorded as recent.
                switch (requestCode) {
                   case 10:
                        if (imageReturnedIntent != null) {
                            addedSticker=true;
                             addSticker( 0,"UserAddSticker", imageReturnedIntent.getStringExtra("draw_sticker_path"),
                                    imageReturnedIntent.getIntExtra("draw_sticker_width", screenWidth),
                                    imageReturnedIntent.getIntExtra("draw_sticker_height", screenWidth)) ;
                            saveRecentEmoji(imageReturnedIntent.getStringExtra("draw_sticker_path"),3);
                        }
                        break;


                }
                break;
            default:
                break;
        }

    }

    public void saveRecentEmoji(String path,int num){

        SharedPreferences userEmojiPreferences = getSharedPreferences("emoji_preferences", MODE_PRIVATE);
        // Keeps a comma list of recent sticker paths. A missing or short list is replaced with
        // three copies of the placeholder string.
        String strUserEmoji = userEmojiPreferences.getString("user_addsticker_emoji", "");
        String[] lastArray = null ;
        if(null == strUserEmoji)
        {
            lastArray = new String[]{"fixed1", "fixed1", "fixed1"};
        }else
        {
            lastArray = strUserEmoji.split(",");
            if(lastArray.length < 2)
            {
                lastArray = new String[]{"fixed1", "fixed1", "fixed1"};
            }
        }
        List<String> fixedEmojiList = Arrays.asList(lastArray);

        StringBuilder strBuild = new StringBuilder() ;
        int fixedIndex = 0 ;
        for( String strStore : fixedEmojiList)
        {

            // Drops entries that equal the new path or are empty, keeps the first two slots as
            // placeholders and puts the path in the third slot. For example, "fixed1,fixed1,a,b"
            // with path p becomes "fixed1,fixed1,p,a,b,". If fewer than two entries survive, the
            // path is not inserted.
            if(strStore.equals(path) || TextUtils.isEmpty(strStore)) continue;
            String strEmoji = fixedIndex < 2 ? "fixed1" : strStore;
            fixedIndex++;
            // Stops adding entries once the counter, which counts the inserted path too, reaches
            // 34.
            if(fixedIndex >= 34) break;
            strBuild.append(strEmoji).append(",") ;
            if(fixedIndex == 2) {
                strBuild.append(path).append(",");
                fixedIndex++;
            }
        }

        String strCompose = strBuild.toString() ;
        // Written synchronously with commit, so the list is stored before this method returns.
        userEmojiPreferences.edit().putString("user_addsticker_emoji", strCompose).commit();

    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(logTag,"ConfigDrawActivity stopped");
        if(player!=null){
            // Rendering stops while hidden, and the last surface is cleared when FxConfig asks for
            // a redraw and the view exists.
            player.setRendering(false);
            if(true== FxConfig.needsRedraw&&player.getView()!=null){
                HLRenderThread.clearLastSurface();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
        // Remembers that playback was running so onResume can restart it.
        if (player != null && player.isPlaying()) {
            pausedByUser=true;
            player.pause();
            player.pause();
            pauseServices();
        }else{
            pausedByUser=false;
        }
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
        if(player!=null) {
            player.setRendering(true);
        }
        // Playback resumes only if it was running at pause, after 800 ms, with the services
        // restarted and the preview button hidden.
        if (pausedByUser) {
            pausedByUser=false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }
    /**
     * Restarts and re-attaches each bound service. Any service not bound is bound, and its
     * connection callback starts it.
     */
    private synchronized void resumeServices() {

        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(player);

        }else{
            bindAudioService();
        }

        if (voiceService != null) {

            voiceService.play() ;
            voiceService.setPlayer(player);
        }else{
            bindVoiceService();
        }
        if(fxSoundService!=null){
            fxSoundService.play();
            fxSoundService.setPlayer(player);
        }else{
            bindFxService();
        }
    }

    private void seekVideoToTime(final float seekToSec) {

        if(player==null||editorController==null) return;
        // The clip is chosen by seekToSec, but the in-clip offset uses the player's current render
        // time. Image clips are skipped.
        final int  tmpCurClipIndex=editorController.getClipIndex(seekToSec);

        ArrayList<ClipInfo> clipArray = editorController.getTimeline().getClipList();
        if (clipArray != null) {
            Logger.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmpCurClipIndex);
            final ClipInfo mediaClipInfo = clipArray.get(tmpCurClipIndex);
            if (mediaClipInfo.type != MediaType.Image) {
                final float absolut_time = player.getRenderTime() - mediaClipInfo.gVideoClipStartTime;
                // In-clip time is the offset into the clip plus the trim start. For example,
                // render 7.5, clip start 5.0 and trim 1.2 give 3.7, which leads to
                // seekVideo(3710).
                final float clipSeekToSec = mediaClipInfo.trimStartTime + absolut_time;

                Logger.logInfo(logTag, "prepared===" + player.getRenderTime() + "===" + mediaClipInfo.gVideoClipStartTime + "===" + mediaClipInfo.trimStartTime);

                // Seeks only past 0.1 s. Both steps are posted so they run after the current
                // message, and the video is then told to play.
                if (clipSeekToSec > 0.1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo((int) (clipSeekToSec * 1000) + 10);
                        }
                    }, 0);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(player!=null) {
                            player.playVideo();
                        }
                    }
                }, 0);
            }
        }

    }




    private void addSticker(int stickerType, String stickerName, String path, int stickerWidth,int stickerHeight) {

        if(player==null||mediaDatabase==null) return;

        // A new sticker spans 2 s from the cursor, capped at the timeline end, or the whole
        // timeline when it is 2 s or shorter.
        stickerStartTime = player.getRenderTime();
        if(totalDuration==0){
            totalDuration=mediaDatabase.getTotalDuration();
        }
        if (totalDuration <= 2.0f) {
            stickerEndTime = totalDuration;
        } else {
            stickerEndTime = stickerStartTime + 2.0f;
            if (stickerEndTime > totalDuration) {
                stickerEndTime = totalDuration;
            }
        }
        Logger.logInfo("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
        // Spans under 0.5 s are refused. For example, a total of 10.0 with the cursor at 9.7
        // leaves 0.3 s, so the sticker is not added.
        if (stickerEndTime - stickerStartTime < 0.5f) {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(activity, "CONFIG_DRAW_NO_SPACE_NEW_1","stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" +
                    totalDuration + " listSize:" + mediaDatabase.getDrawStickerList().size()+" editorRenderTime:"+renderTime);
        } else {

            // The token list is named on the first sticker; initStickerTokens does the same when
            // stickers already exist.
            if (mediaDatabase.getDrawStickerList().size()==0) {
                puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
            }
            // A center of 0,0 means the puzzle view is not laid out yet. The token goes to the
            // static temporary center and needsCenterInit asks for a later re-center.
            if (puzzleView.centerX==0&& puzzleView.centerY==0) {

                Logger.logDebug("dev2", "addStickerMethod centerX:" +  puzzleView.centerX+ "  | centerY:" +  puzzleView.centerY);
                Logger.logDebug("dev2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                puzzleView.moveTokenTo( FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                needsCenterInit=true;
            }
            addStickerInternal(stickerType,stickerName,path,stickerWidth,stickerHeight) ;

        }

    }

    private boolean addStickerInternal(int stickerType, String stickerName, String path, int stickerWidth,int stickerHeight) {
        // Nothing is added when the type is 0 or less and there is no path.
        if(stickerType <= 0 && (null == path)) return false ;
        curSticker = null;
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setIsDrawShow(true);
        int[] border=new int[4] ;
        border[0] = 0 ;
        border[1] = 0 ;
        // Without a given size the border is 128 px scaled by glWidth/720 and made square. For
        // example, a glWidth of 1080 gives 192 by 192.
        if( stickerWidth > 0)
        {
            border[2] =  stickerWidth ;
        }else
        {
            border[2] =  (int) (128f*(glWidth/720f)) ;
        }
        if(stickerHeight > 0)
        {
            border[3] = stickerHeight ;
        }else
        {
            border[3] = border[2] ;
        }


        PuzzleToken token = puzzleView.addToken("d",border,2);
        RectF childFrame = token.getFrameRect();

            // The sticker starts centered in the GL view with the token's frame size, and it
            // records the player view's offset and the current GL size as its saved view size.
            curSticker = mediaDatabase.addDrawSticker( path, stickerType, stickerName, stickerStartTime, stickerEndTime,
                    glWidth/2, glHeight/2, childFrame.right - childFrame.left, childFrame.bottom - childFrame.top, 0, border,
                    player.getView().getX(),player.getView().getY(),glWidth,glHeight) ;

        if (curSticker != null) {
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelected(PuzzleToken puzzleToken) {
                    ConfigDrawActivity.this.onTokenChanged(puzzleToken);
                }
            });

            puzzleView.refresh();
            timelineView.dragSelect = false;
            curSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
            curSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
            token.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime);
            token.setId(curSticker.id);
            // Each matrix change mirrors the token's matrix and center into the sticker and pushes
            // it to the controller. The first change after needsCenterInit snaps the token to the
            // stored integer position.
            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] value, Matrix matrix) {
                    if (curSticker != null) {
                        dirty=true;
                        if(needsCenterInit&&(int)(token.getCenter().y)!=curSticker.stickerPosY){
                            needsCenterInit=false;
                            Logger.logDebug("dev2", "OnInitCell centerY:" + token.getCenter().y + "  | stickerPosY:" + curSticker.stickerPosY);
                            puzzleView.moveTokenTo((float) (int) curSticker.stickerPosX, (float) (int) curSticker.stickerPosY);
                        }
                        token.getMatrix().getValues(curSticker.matrix_value);
                        PointF center = token.getCenter();
                        curSticker.stickerPosX = center.x;
                        curSticker.stickerPosY = center.y;

                        if (mediaDatabase.getDrawStickerList().size() <= 1) {
                            FxConfig.enableExport = true;
                        }

                        Message message = new Message();
                        message.what = 34;
                        handler.sendMessage(message);
                    }
                }
            });
            // When the timeline rejects the sticker, the user is told there is no room. The
            // sticker stays in the database and the method still returns true.
            if (timelineView.setStickerEntity(curSticker)) {
                refreshDurationButton(curSticker);

            } else {
                EdToastUtil.showToast(R.string.timeline_not_space);
                MobclickAgent.onEvent(this, "CONFIG_DRAW_NO_SPACE_NEW_2","stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
            }
            return  true ;
        }
        return false;
    }

    /**
     * Rebuilds a token for every stored sticker with its border, time range in ms, rotation and
     * saved matrix, all non-editable. It then selects the sticker at the player time and shows it
     * after 50 ms.
     */
    private void initStickerTokens() {

        if(puzzleView.centerX==0&& puzzleView.centerY==0) {
            Logger.logDebug("dev2", "initStickerFreePuzzleView centerX:" +  puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            Logger.logDebug("dev2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterInit=true;
        }
            if (mediaDatabase.getDrawStickerList().size() > 0) {
                FxConfig.enableExport = true;
                puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
                for (FxStickerEntity sticker : mediaDatabase.getDrawStickerList()) {
                    PuzzleToken token = puzzleView.addToken("d", sticker.border,2);
                    puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                        @Override
                        public void onCellSelected(PuzzleToken puzzleToken) {
                            ConfigDrawActivity.this.onTokenChanged(puzzleToken);
                        }
                    });
                    // Time ranges come from the seconds fields here, while the other code mostly
                    // uses the ms fields.
                    token.setTimeRange((int) (sticker.startTime * 1000), (int) (sticker.endTime * 1000));
                    token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                        @Override
                        public void onMatrixChanged(float[] value, Matrix matrix) {
                        }
                    });
                    puzzleView.setResetLayout(false);
                    puzzleView.setBorder(sticker.border);
                    token.setEditable(false);
                    token.setId(sticker.id);
                    if (sticker.rotate_init != 0) {
                        token.rotation = sticker.rotate_init;
                        token.useDefaultRotation = false;
                    }
                    Matrix matrix = new Matrix();
                    matrix.setValues(sticker.matrix_value);
                    token.setMatrix(matrix);
                }
                // This is usually the first findStickerAt call, so it takes the cursor-selection
                // path and uses up firstFocus.
                curSticker = findStickerAt(player.getRenderTime());
                if (curSticker != null) {
                    puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                    handler.postDelayed(new Thread() {
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);
                            if(curSticker.stickerModifyViewWidth!=glWidth||curSticker.stickerModifyViewHeight!=glHeight){
                                updateStickerPosition(false);
                            }
                            updateStickerPosition(false);
                        }
                    }, 50);
                }
            }
        refreshDurationButton(curSticker);
    }
    private void refreshDurationButton(FxStickerEntity stickerEntity) {
        // The duration button and its one-time tip appear only with a sticker selected. Add is
        // enabled on every call.
        if (stickerEntity != null) {
            durationButton.setVisibility(View.VISIBLE);
            showPreciseTimeTip();
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }


    private void initPlayer() {
        // Any earlier player is released and its view removed before a new one is built with this
        // activity's handler.
        if (player != null) {
            glContainer.removeView(player.getView());
            player.release();
            player = null;
        }
        ThemeManager.reset();
        editorController = null;
        player = new VideoPlayer(this, handler );

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(lp);
        ThemeManager.setViewSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();

        glContainer.addView(player.getView());
        glContainer.setVisibility(View.VISIBLE);

        puzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));

        if (editorController == null) {
            player.setRenderTime(renderTime);
            // Starts the player at the editor's time within the single clip it was editing.
            player.setClipRange(clipIndex, clipIndex + 1);

            editorController = new EditorController(this, player, handler);

            // Message 8 is queued first, and the runnable then reads the timeline length, hands
            // the database, length and eventHandler to the timeline and enables Delete.
            Message message = new Message();
            message.what = 8;
            handler.sendMessage(message);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorController.getTimeline() != null) {
                        totalDuration = editorController.getTimeline().getTotalDuration();
                        totalDurationMsec=(int) (totalDuration*1000);
                        timelineView.setDatabaseAndDuration(mediaDatabase, totalDurationMsec);
                        timelineView.setMEventHandler(eventHandler);
                        lengthText.setText(""+SystemUtility.getTimeMinSecFormt((int) (totalDuration*1000)));
                        Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + (totalDuration));
                    }
                    delStickerButton.setEnabled(true);
                }
            });

        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change counts as resumed for the tip popup. Only the first gain of focus
        // builds the player.
        resumed = true;
        if (hasFocus && pendingInit) {
            pendingInit = false;
            initPlayer();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Once the controller exists, a video clip is positioned at the editor's time
                // inside its trimmed range before the cursor and tokens are set.
                MediaClip clip = mediaDatabase.getClip(clipIndex);
                if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    float clipStart = editorController.getClipStartTime(clipIndex);
                    player.seekVideo(clip.getTrimStartTime() + (int) ((renderTime - clipStart) * 1000));
                }
                timelineView.seekToTime((int) (renderTime * 1000), false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                initStickerTokens();

            }
        });
        readyToPlay=true;
        }
    }

     /**
      * Sets the render time and, on a video clip, seeks the decoder to trim start plus offset. For
      * example, a trim of 500 ms, time 6.2 and clip start 5.0 give seekVideo(1700). It returns the
      * clip index, or 0 with no player.
      */
     private int seekToTime(float recordTime) {
        int clip = 0;
        if (player != null) {
            player.setRenderTime(recordTime);
            clip = editorController.getClipIndex(recordTime);
            MediaClip mediaClip = mediaDatabase.getClip(clip);
            if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float clipStart = editorController.getClipStartTime(clip);
                player.seekVideo(mediaClip.getTrimStartTime() + (int) ((recordTime- clipStart) * 1000));
            }
        }
        return clip;
    }


    private boolean stickerSelected;


    /**
     * Removes the current sticker from the database and, unless finalize is set, also its token.
     * It then selects whatever sticker sits under the cursor.
     */
    private void deleteSticker(boolean finalize) {
        if(player == null) return;
        if (curSticker != null) {
            mediaDatabase.deleteDrawSticker(curSticker);
            curSticker = null;
            dirty=true;
            if(!finalize) {
                if (puzzleView != null) {
                    puzzleView.curRotation=0f;
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            puzzleView.getTokenList().removeToken(token);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            curSticker = timelineView.getStickerAtPosition(player.getRenderTime());
            timelineView.setCurStickerEntity(curSticker);

            refreshDurationButton(curSticker);
            if (curSticker != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().setCurrentToken(2, curSticker.id);
                puzzleView.setIsDrawShow(true);
                updateStickerPosition(false);
            }
            Message message = new Message();
            message.what = 34;
            handler.sendMessage(message);
        }

    }

    private void registerEventListener() {
        // Listens on channel 5 for the request to open the drawing screen; onDestroy removes the
        // listener.
        MessageBus.getInstance().addListener(Integer.valueOf(5), stickerListener);
    }

    private void unregisterEventListener() {
        MessageBus.getInstance().removeListener(5, stickerListener);
    }



    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // On connect the service gets the project's sound list, starts and follows the player.
            audioService = ((AudioClipService.AudioBinder) binder).getService();
            if (audioService != null) {

                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(player);
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            voiceService = ((VoiceClipService.VoiceBinder) binder).getService();
            if (voiceService != null) {
                // The voice track plays at the project's f_music volume on both channels, starting
                // at the player time plus headDuration.
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (player.getRenderTime() * 1000)+headDuration, player.isPlaying()) ;
                voiceService.play() ;
                voiceService.setPlayer(player);
            }
        }
    };

    private ServiceConnection fxConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The effect service is given its list and the player time in ms before it plays.
            fxSoundService = ((FxSoundService.FxSoundBinder) binder).getService();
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
     * An already bound service is just restarted. Otherwise binding creates it, and
     * audioConnection finishes the setup.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {

            audioService.play();
            audioService.setPlayer(player);

        }else{
            bindService(new Intent(activity, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(player);

        }else{
            bindService(new Intent(activity, VoiceClipService.class), voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(player);
        }else{
            bindService(new Intent(this, FxSoundService.class), fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops, unbinds and clears the reference. Each unbind has its own try, so an exception in one
     * does not skip the others in unbindAllServices.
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

    private synchronized void unbindFxService() {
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

    private synchronized void pauseServices() {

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

    private void seekPlaybackToMs(int ms ) {

        // Seeks only while paused and once the length is known. A request for exactly the end is
        // moved 1 ms earlier, so the time stays inside the last clip. For example, 10000 of 10000
        // gives 9.999.
        if (!player.isPlaying() && (totalDurationMsec != 0)) {
            float time = ms ==totalDurationMsec ?  ms - 1 : ms ;
            time = time / 1000f ;
            player.setRenderTime(time);
            ArrayList<ClipInfo> clipArray = editorController.getTimeline().getClipList();
            if (clipArray != null) {
                ClipInfo clipInfo = clipArray.get(editorController.getClipIndex(time));
                if (clipInfo.type == MediaType.Video) {
                    // Video clips are sought to the offset plus trim start; negative results are
                    // skipped.
                    float seekToSec = time - clipInfo.gVideoClipStartTime;
                    seekToSec =seekToSec + clipInfo.trimStartTime ;
                    if (seekToSec >= 0) {
                        player.seekVideo((int) (seekToSec * 1000));
                    }
                }
            }
        }
    }


    private void showDurationDialog() {
        if(player==null||editorController==null) return;
        if(curSticker==null) return;
        // Refused while playing. The ms fields are synced from the seconds fields before the
        // dialog opens.
        if(player.isPlaying()){
            EdToastUtil.showToast(R.string.voice_info1);
            return ;
        }
        curSticker.gVideoStartTime = (int)(curSticker.startTime * 1000) ;
        curSticker.gVideoEndTime = (int)(curSticker.endTime * 1000) ;

        View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tag holds {start, end} in ms. Both, only the start or only the end
                        // are applied. A new end is stored 1 ms later and the cursor is put 1 ms
                        // before it, so a picked 5000 is stored as 5001 with a seek to 5000.
                        int[] value = (int[]) (view.getTag());
                        boolean changed = false;
                        if (value[0] != curSticker.gVideoStartTime
                                && value[1] != curSticker.gVideoEndTime) {
                            curSticker.gVideoStartTime = (value[0]);
                            curSticker.startTime = curSticker.gVideoStartTime / 1000f ;
                            curSticker.gVideoEndTime = (value[1]);
                            curSticker.endTime = curSticker.gVideoEndTime / 1000f ;
                            timelineView.seekToTime(curSticker.gVideoStartTime+1, true) ;
                            changed = true;
                        } else if (value[0] != curSticker.gVideoStartTime) {
                            curSticker.gVideoStartTime = (value[0]);
                            curSticker.startTime = curSticker.gVideoStartTime / 1000f ;
                            timelineView.seekToTime(curSticker.gVideoStartTime +1, true) ;
                            changed = true;
                        } else if (value[1] != curSticker.gVideoEndTime) {
                            curSticker.gVideoEndTime = (value[1] + 1);
                            curSticker.endTime = curSticker.gVideoEndTime / 1000f ;
                            timelineView.seekToTime(curSticker.gVideoEndTime-1, true) ;
                            changed = true;
                        }

                        if (changed) {
                            AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());
                            dirty=true;
                            PuzzleToken token = puzzleView.getTokenList().getCurrentToken() ;
                            if (token != null) {
                                token.setTimeRange(curSticker.gVideoStartTime, curSticker.gVideoEndTime) ;
                                updateStickerPosition(false);
                            }
                            Message message = new Message();
                            message.what = 34;
                            handler.sendMessage(message);
                        }

                    }
                } ;

        int currentTime = (int)(player.getRenderTime()*1000);
        int totalDurationMSec = (int)(editorController.getTimeline().getTotalDuration()*1000);
        // The dialog gets the total length, the current time and the sticker range with its end
        // capped at the total.
        DialogUtils.showDurationInputDialogShort(activity, listener, null,
                totalDurationMSec,
                currentTime,
                curSticker.gVideoStartTime,
                curSticker.gVideoEndTime > totalDurationMSec ? totalDurationMSec : curSticker.gVideoEndTime,
               11);

    }
    private void showPreciseTimeTip() {
        // Shown at most once per activity instance and only when the preference allows it. After
        // the delay it appears only if the activity is still running and resumed.
        if (!tipShown) {
            tipShown = true;
            if (AppPrefs.shouldShowClickFastSettingTip(this)) {
                int delay = getResources().getInteger(R.integer.popup_delay_time);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()&&resumed) {
                            PopupWindowHelper.showBottom(ConfigDrawActivity.this,
                                    durationButton,
                                    R.string.set_precise_time,
                                    0, 5,3,null);
                        }
                    }
                }, delay) ;
            }
        }
    }


}
