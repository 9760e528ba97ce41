package com.jalvomex.editor.slideshow.activity;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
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
import com.jalvomex.editor.slideshow.Rlide.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for placing text overlays on the video preview. Besides moving, rotating and scaling a
 * text, a drag that starts on a press records a motion path: playback runs, and each move becomes
 * an FxMoveDragEntity time segment with a position.
 */
public class ConfigTextActivity extends BaseActivity implements
        DownloadListener2,  TextTimelineView.OnTimelineListener {
    private final String activityTag;
    private MediaDatabase mediaDatabase;
    private ConfigTextActivity activity;
    private String fromActivity;
    private Toolbar toolbar;

    private ImageButton redoButton;

    private ImageButton addTextButton;
    private EditorController clipEditor;
    private VideoPlayer player;
    private Handler handler;
    private Button playButton;
    private TextView hintLabel, lengthText;
    private FrameLayout previewFrame;
    private FrameLayout previewContainer;
    private RelativeLayout bottomLayout;
    private static int canvasWidth;
    private TextTimelineView timelineView;
    private TextEntity currentText;

    private Boolean cellInited;
    public static int baseWidth = 0,
            baseHeight = 0;
    private boolean isTextChanged;

    List<String> fontNames2, fontPaths;
    int pendingIndex;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> dragEntityList;
    private float subtitleScale;
    float timelinePosition;
    int fixedHeight;
    private float textSize;
    private FreePuzzleView puzzleView;
    private boolean isColorChanged;
    private Button toolButton;
    public static boolean firstRun = true;
    private float colorHue;
    private float colorSaturation;

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // The preview container's height is set to canvasWidth while its width matches the parent,
        // so the preview area is sized from that static value.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, canvasWidth);

        previewContainer.setLayoutParams(linearParams);

        playButton = (Button) findViewById(R.id.btn_preview_conf_text);

        lengthText = (TextView) findViewById(R.id.tv_length_conf_text);

        hintLabel = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);

        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);

        redoButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        previewFrame = (FrameLayout)findViewById(R.id.fl_preview_container_common);
        PreviewClickListener listener = new PreviewClickListener();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(com.jalvomex.editor.slideshow.R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(com.jalvomex.editor.slideshow.R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(listener);
        playButton.setOnClickListener(listener);

        redoButton.setOnClickListener(listener);

        addTextButton.setOnClickListener(listener);
        // Delete and add start disabled; nothing in this method enables them.
        redoButton.setEnabled(false);
        addTextButton.setEnabled(false);

        handler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);

        hintLabel.setText(SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView
                .setCellChangeListener(new FreePuzzleView.CellChangeListener() {
                    @Override
                    public void onCellChanged(int mode, Matrix matrix,
                            float x, float y, float scale_sx, float scale_sy,
                            float scale, float[] values, float posX, float posY,
                            float rotate_rest, double distance, float angle,
                            boolean changed) {
                        // Mode 1 is a move and mode 3 is a rotate or scale. Every other mode is
                        // ignored here.
                        switch (mode) {
                            // 1: the cell was moved
                            case 1: {
                                // With no selected text, the text shown at the current render time
                                // is used. If there is none, the move is dropped and nothing is
                                // saved.
                                if (currentText == null) {
                                    currentText = findTextEntityForRenderTime(player.getRenderTime());
                                    Logger.logInfo("xxw3", "findText is null \u627e\u4e0d\u5230\u5b57\u5e55");
                                    if (currentText == null) {
                                        break;
                                    }
                                }
                                // isColorChanged is true while a motion path is being recorded. In
                                // that state each move adds a segment rather than editing an
                                // existing one.
                                if (isColorChanged) {
                                    int size = dragEntityList.size();
                                    if (size == 0) {
                                        // The first recorded segment starts at colorHue, the start
                                        // time captured when the drag began, and ends at the
                                        // current render time.
                                        currentMoveDrag = new FxMoveDragEntity(colorHue, player.getRenderTime(), posX, posY);
                                        dragEntityList.add(currentMoveDrag);
                                    } else {
                                        float nowPosition = player.getRenderTime();
                                        // At render time 0 no segment is added. Each later segment
                                        // starts where the previous one ended, so the recorded
                                        // segments are contiguous.
                                        if (nowPosition > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(dragEntityList.get(size - 1).endTime,
                                                    nowPosition, posX, posY);
                                            dragEntityList.add(currentMoveDrag);
                                            // Segments go straight into the text's list only when
                                            // that list already holds entries. An empty list is
                                            // filled in one step when the drag is released.
                                            if (currentText.moveDragList.size() > 0) {
                                                currentText.moveDragList.add(currentMoveDrag);
                                            }
                                        }
                                    }
                                } else {
                                    // Outside recording, a move edits the stored position of a
                                    // segment rather than adding one. Before the first segment,
                                    // the first is edited. After the last segment, the last is
                                    // edited. Otherwise the segment with start <= now < end is
                                    // edited.
                                    int size = currentText.moveDragList.size();
                                    if (size > 0) {
                                        float nowPosition = player.getRenderTime();
                                        FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                        if (nowPosition <= fxMoveDragEntity.startTime) {
                                            fxMoveDragEntity.posX = posX;
                                            fxMoveDragEntity.posY = posY;
                                        } else {
                                            FxMoveDragEntity fxMoveDragEntity2 = currentText.moveDragList.get(size - 1);
                                            if (nowPosition >= fxMoveDragEntity2.endTime) {
                                                fxMoveDragEntity2.posX = posX;
                                                fxMoveDragEntity2.posY = posY;
                                            } else {
                                                // The early break relies on moveDragList being
                                                // ordered by startTime.
                                                for (FxMoveDragEntity fxMove : currentText.moveDragList) {
                                                    if (nowPosition >= fxMove.startTime && nowPosition < fxMove.endTime) {
                                                        fxMove.posX = posX;
                                                        fxMove.posY = posY;
                                                    } else if (fxMove.startTime > nowPosition) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The matrix and integer offsets are saved even when a segment was
                                // edited. Message 13 passes effectMode to the playback handler.
                                matrix.getValues(currentText.matrix_value);
                                currentText.offset_x = (int) posX;
                                currentText.offset_y = (int) posY;
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                                break;
                            }
                            // 3: the cell was rotated or scaled
                            case 3:
                                if (currentText != null) {
                                    if (puzzleView.getTokenList() != null) {
                                        PuzzleToken token = puzzleView.getTokenList()
                                                .getCurrentToken();
                                        if (token != null) {
                                            currentText.rotate_init = token.rotation;
                                            PointF point = token.getCellSize(matrix);
                                            currentText.cellWidth = point.x;
                                            currentText.cellHeight = point.y;
                                        }
                                    }
                                    currentText.scale_sx = scale_sx;
                                    currentText.scale_sy = scale_sy;
                                    if (currentText.effectMode == 1) {
                                        currentText.subtitleScale = subtitleScale * scale_sx;
                                        Logger.logInfo("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale+" | findText.cellWidth:"+currentText.cellWidth);
                                    }
                                    // The font size is rescaled only for a positive horizontal
                                    // scale.
                                    if (scale_sx > 0) {
                                        currentText.size = Tools.scaleFontSize(textSize, currentText.scale_sx);
                                    }
                                    matrix.getValues(currentText.matrix_value);
                                    if (mode == 3) {
                                        Logger.logInfo("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotate_rest);
                                        currentText.rotate_rest = rotate_rest;
                                    }
                                    Message msg = new Message();
                                    msg.obj = currentText.effectMode;
                                    msg.what = 13;
                                    handler.sendMessage(msg);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCellUpdated(int mode, Matrix paramMatrix,
                            float x, float y,
                            float scale, float offset_x, float offset_y,
                            boolean isDragging, boolean released) {
                        // Any update marks the cell as initialised. Mode 3 updates only log,
                        // because rotate and scale were already saved in onCellChanged.
                        cellInited = true;
                        if (currentText != null) {
                            if (mode == 3) {
                                Logger.logInfo("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                            } else {
                                if (!isColorChanged) {
                                    int size = currentText.moveDragList.size();
                                    if (size > 0) {
                                        float nowPosition = player.getRenderTime();
                                        FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                        if (nowPosition <= fxMoveDragEntity.startTime) {
                                            fxMoveDragEntity.posX = offset_x;
                                            fxMoveDragEntity.posY = offset_y;
                                        } else {
                                            FxMoveDragEntity fxMoveDragEntity2 = currentText.moveDragList.get(size - 1);
                                            if (nowPosition >= fxMoveDragEntity2.endTime) {
                                                fxMoveDragEntity2.posX = offset_x;
                                                fxMoveDragEntity2.posY = offset_y;
                                            } else {
                                                for (FxMoveDragEntity fxMove : currentText.moveDragList) {
                                                    if (nowPosition >= fxMove.startTime && nowPosition < fxMove.endTime) {
                                                        fxMove.posX = offset_x;
                                                        fxMove.posY = offset_y;
                                                    } else if (fxMove.startTime > nowPosition) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Releasing while recording ends it. Drag-select is cleared on
                                    // both views and playback is paused, so the render time read
                                    // below is where the path ends.
                                    isColorChanged = false;
                                    puzzleView.endDragSelect();
                                    timelineView.setIsDragSelect(false);
                                    if (player.isPlaying()) {
                                        player.pause();
                                    }
                                    // A final segment runs from the last recorded end to now. Its
                                    // end is kept at least 0.5 s after the text's start. For
                                    // example, with a start of 2.0 s and now at 2.3 s, the end
                                    // becomes 2.5 s.
                                    if (dragEntityList != null && dragEntityList.size() > 0) {
                                        float nowPosition = player.getRenderTime();
                                        if (nowPosition > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(0, nowPosition, offset_x, offset_y);
                                            currentMoveDrag.startTime = dragEntityList.get(dragEntityList.size() - 1).endTime;
                                            if ((currentMoveDrag.endTime - currentText.startTime) < 0.5F) {
                                                currentMoveDrag.endTime = currentText.startTime + 0.5F;
                                            }
                                            dragEntityList.add(currentMoveDrag);
                                        } else {
                                            // At render time 0 no segment is created, and the last
                                            // recorded segment is reused.
                                            currentMoveDrag = dragEntityList.get(dragEntityList.size() - 1);
                                        }
                                        // The text's end becomes the later of the path end and
                                        // colorSaturation, the end time saved before recording.
                                        // The path can lengthen the text but never shorten it
                                        // below that end.
                                        if (currentMoveDrag.endTime >= colorSaturation) {
                                            currentText.endTime = currentMoveDrag.endTime;
                                        } else {
                                            currentText.endTime = colorSaturation;
                                        }
                                        // gVideoEndTime is in milliseconds. For example, 4.25 s
                                        // gives 4250.
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                                        // A non-empty list already received every segment except
                                        // this last one during the moves, so only this one is
                                        // added. An empty list takes the whole recording.
                                        if (currentText.moveDragList.size() > 0) {
                                            currentText.moveDragList.add(currentMoveDrag);
                                        } else {
                                            currentText.moveDragList.addAll(dragEntityList);
                                        }
                                    } else {
                                        // If nothing was recorded, the end time stretched during
                                        // recording is put back to the saved end.
                                        currentText.endTime = colorSaturation;
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                                    }
                                    // Clearing these ends recording state. Later moves then take
                                    // the editing branch again.
                                    dragEntityList = null;
                                    currentMoveDrag = null;
                                    // The 100 ms delay lets the pause and the updates above settle
                                    // before seeking.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The seek lands 1 ms before the end so the text is
                                            // still inside its range. For example, an end of 4.2 s
                                            // seeks to 4.199 s and 4199 ms.
                                            float seekSeconds = currentText.endTime - 0.001f;
                                            seekVideo(seekSeconds);
                                            timelineView.seekTo((int) (seekSeconds * 1000), false);
                                            hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (seekSeconds * 1000)));
                                            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                            if (token != null) {
                                                token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                            }
                                            setFreeCellMatrix2(false);
                                        }
                                    }, 100);
                                }
                                currentText.offset_x = (int) offset_x;
                                currentText.offset_y = (int) offset_y;
                                paramMatrix.getValues(currentText.matrix_value);
                                // Message 25 is sent only once the finger is no longer dragging.
                                if (!isDragging) {
                                    Message localMessage = new Message();
                                    localMessage
                                            .obj = Integer
                                            .valueOf(currentText.effectMode);
                                    localMessage.what = 25;
                                    handler.sendMessage(localMessage);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCellDragStart(boolean isDown) {
                        if (currentText != null && player != null
                                && clipEditor != null) {
                            // The base font size is captured only for effectMode 0. The subtitle
                            // scale is always captured, and scale changes are multiplied against
                            // it.
                            if (currentText.effectMode == 0) {
                                textSize = currentText.size;
                            }
                            subtitleScale = currentText.subtitleScale;
                            if (isDown) {

                                // A press starts a recording. The current render time and the
                                // text's end time are saved first, because the end is changed
                                // below.
                                dragEntityList = new ArrayList<FxMoveDragEntity>();
                                colorHue = player.getRenderTime();
                                colorSaturation = currentText.endTime;//结束位置
                                if (currentText.moveDragList.size() > 0) {
                                    // This local list shadows the field. The field stays the new
                                    // empty list, and the local one keeps the earlier path.
                                    List<FxMoveDragEntity> dragEntityList = new ArrayList<FxMoveDragEntity>();
                                    for (FxMoveDragEntity fxMoveDrag : currentText.moveDragList) {
                                        // Only segments starting at or before the press time are
                                        // kept. Those after it are discarded, so recording
                                        // replaces the rest of the path.
                                        if (fxMoveDrag.startTime <= colorHue) {
                                            dragEntityList.add(fxMoveDrag);
                                        } else {
                                            if (fxMoveDrag.endTime > colorHue) {
                                                break;
                                            }
                                        }
                                    }
                                    // Recording resumes where the last kept segment ends. If none
                                    // are kept, the text's offset is reset to the token's current
                                    // position.
                                    if (dragEntityList.size() > 0) {
                                        colorHue = dragEntityList.get(dragEntityList.size() - 1).endTime;
                                    } else if (puzzleView.getTokenList() != null
                                            && puzzleView.getTokenList().getCurrentToken() != null) {
                                        PointF point = puzzleView.getTokenList().getCurrentToken().getPosition();
                                        currentText.offset_x = point.x;
                                        currentText.offset_y = point.y;
                                    }
                                    currentText.moveDragList = dragEntityList;

                                }
                                // The end is pushed to just under the total duration, so the text
                                // stays visible while playback runs during recording.
                                currentText.endTime = clipEditor.getTimeline().getTotalDuration() - 0.01f;

                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);

                                // Playback must run so that render time advances between moves.
                                // Otherwise every segment would collapse to one instant.
                                if (!player.isPlaying()) {
                                    player.play();
                                }
                                isColorChanged = true;
                            }
                        }
                    }


                    @Override
                    public void onCellDragEnd() {
                        if (currentText != null) {
                            subtitleScale = currentText.subtitleScale;
                            copyTextValue(currentText);
                        }
                    }


                    @Override
                    public void onCellTap() {
                        // Taps open the text editor only when no recording is in progress.
                        if (!isColorChanged) {
                            showEditTextDialog();
                        }
                    }

                    @Override
                    public void onCellTouch(float offset_x, float offset_y) {
                        // A touch can switch the selection to another text. The token is looked up
                        // at the current render time in milliseconds at the touch point.
                        if (currentText != null && player != null) {
                            if (puzzleView.getTokenList() != null) {
                                float nowPosition = player.getRenderTime();
                                PuzzleToken token = puzzleView.getTokenList().findTokenAt(0, currentText.TextId,
                                        (int) (nowPosition * 1000), offset_x, offset_y);
                                if (token != null) {
                                    // When the touched token differs from the selected text, the
                                    // old selection is unmarked and the new one is selected on the
                                    // timeline, in the puzzle view and in the database sort.
                                    if (currentText.TextId != token.id) {
                                        currentText.subtitleIsFadeShow = 0;
                                        currentText = timelineView.findEntityById(token.id);
                                        if (currentText != null) {

                                            currentText.subtitleIsFadeShow = 1;
                                            timelineView.setCurTextEntity(currentText);
                                            puzzleView.getTokenList().selectToken(0, currentText.TextId);
                                            // Before the first switch, a text laid out for a
                                            // different view size than baseWidth by baseHeight is
                                            // re-fitted once before the usual matrix update.
                                            if (!isTextChanged) {
                                                if (currentText.textModifyViewWidth != baseWidth
                                                        || currentText.textModifyViewHeight != baseHeight) {
                                                    setFreeCellMatrix2(false);
                                                }
                                            }
                                            setFreeCellMatrix2(currentText.effectMode == 1);
                                            isTextChanged = true;
                                            puzzleView.setIsDrawShow(true);
                                            mediaDatabase.updateTextSort(currentText);
                                            copyTextValue(currentText);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onDragSelectChanged(boolean paramBoolean) {
                        timelineView.setIsDragSelect(paramBoolean);
                        if (paramBoolean) {
                            MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                        }
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalvomex.editor.slideshow.R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (id == R.id.action_next_tick) {
            // && binds tighter than ||, so this is true when fromActivity is either of the two gif
            // screens.
            if (fromActivity != null
                    && fromActivity.equals("gif_video_activity") || fromActivity != null
                    && fromActivity.equals("gif_photo_activity")) {
                // A second tap within 1000 ms is ignored, so the resolution dialog is not opened
                // twice.
                if (!TimeUtil.getInstance().isFastDoubleClick(item.getActionView(), 1000)) {
                    showGifResolutionDialog(true);
                }
            } else {
                saveAndFinish(true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSaveDialog2() {
        getString(com.jalvomex.editor.slideshow.R.string.save_operation);
        DialogUtils.showTipDialog(ConfigTextActivity.this,
                "",
                getString(com.jalvomex.editor.slideshow.R.string.save_operation),
                false,
                false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.saveOperation(ConfigTextActivity.this);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        // Any key dismisses the dialog. Returning false lets the key event
                        // continue to be handled.
                        dialog.dismiss();
                        return false;
                    }
                },
                true);

    }

}
