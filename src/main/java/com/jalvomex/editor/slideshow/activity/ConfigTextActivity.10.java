package com.jalvomex.editor.slideshow.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {
    public static boolean hasTextChanged = false;
    public static boolean firstRun = true;
    private TextTimelineView timelineView;
    private RelativeLayout videoLayout;
    private VideoPlayer player;
    private EditorController clipEditor;
    private Handler handler;
    private FreePuzzleView puzzleView;
    private Button actionButton;
    private boolean isColorChanged;
    private TextEntity currentText;
    List<String> labelList;
    List<String> valueList;
    private MediaDatabase mediaDatabase;
    private Button playButton;
    private TextView hintLabel;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    int pendingIndex;
    private boolean isDirty;
    private int clipOffsetMs;
    private boolean isPreviewing;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> dragEntityList;
    int selectedPosition;
    float timelinePosition;
    private boolean hasPendingRender;

    /**
     * Handles playback, refresh and database messages on the UI thread. Times in messages are in
     * seconds, while the timeline and the gVideo fields are in milliseconds.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the player or editor has been cleared are dropped. Every
            // case below relies on both being set.
            if (null == player || null == clipEditor)
                return;

            switch (msg.what) {
                case 0: {
                    // Playback has ended during a text preview. The view returns to the text's
                    // start instead of the project start, and the break skips the full reset
                    // below.
                    if (isPreviewing && currentText != null) {
                        isPreviewing = false;
                        pauseAllServices();
                        seekVideo(currentText.startTime);
                        // Seconds become milliseconds by truncation, so a start of 1.5 s gives
                        // 1500.
                        final int startMs = (int) (currentText.startTime * 1000.0f);
                        timelineView.seekTo(startMs, true);
                        hintLabel.setText(SystemUtility.getTimeMinSecFormt(startMs));
                        // Re-seek if the timeline has not settled on the text start yet
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != startMs) {
                                    timelineView.seekTo(startMs, false);
                                    showTextControls(currentText);
                                }
                            }
                        }, 250L);
                        break;
                    }

                    // A move-drag recording is finishing. The recorded path is stored on the text
                    // before the state is reset.
                    if (isColorChanged) {
                        isColorChanged = false;
                        puzzleView.setVisibility(View.GONE);

                        // A text that already has a path gets only the latest drag entity. An
                        // empty path takes the whole recorded list.
                        if(currentText.moveDragList.size() > 0){
                            currentText.moveDragList.add(currentMoveDrag);
                        }else {
                            currentText.moveDragList.addAll(dragEntityList);
                        }
                        // The text is held until 0.01 s before the project end, so a 10 s project
                        // gives an end of 9.99 s.
                        currentText.endTime = clipEditor.getClipData().getTotalDuration() - 0.01f;
                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        puzzleView.finishDrag();
                        PuzzleToken puzzleToken = puzzleView.getTokenList().getCurrentToken();
                        if(puzzleToken != null){
                            puzzleToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                        }
                        EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                        // Cleared so the next end-of-playback does not append the same drag
                        // entities again.
                        dragEntityList = null;
                        currentMoveDrag = null;
                    }

                    // Background audio, voice and sound effects are rewound to match the player
                    // reset that follows.
                    if (null != audioService)
                        audioService.seekTo(0, false);

                    if (null != voiceService)
                        voiceService.seekTo(0, false);
                    if (null != fxSoundService)
                        fxSoundService.seekTo(0, false);

                    isPreviewing = false;
                    player.resetPlayback();

                    puzzleView.setVisibility(View.VISIBLE);
                    // After the reset, whichever text covers time 0, if any, becomes the
                    // selection.
                    currentText = timelineView.findEntityAt(0);
                    if(currentText != null) {
                        puzzleView.getTokenList().addToken(0, currentText.TextId);
                        setFreeCellMatrix2(true);
                        hasTextChanged = true;
                        puzzleView.setIsDrawShow(true);
                    }else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurTextEntity(currentText);
                    showTextControls(currentText);
                    break;
                }

                // Playback position update with current and total time in seconds
                case 3: {
                    float current_time = msg.getData().getFloat("cur_time");
                    float total_time = msg.getData().getFloat("total_time");
                    int current_time_int = (int) (current_time * 1000.0f);

                    // Float truncation can land 1 ms short of the end. With a 5.0 s total, 4999 is
                    // snapped to 5000 so the clock shows the full length.
                    if (current_time_int == ((int) (total_time * 1000f)) - 1) {
                        current_time_int = (int) (total_time * 1000f);
                    }
                    // Audio services follow the timeline position plus clipOffsetMs. Clip
                    // switching instead uses the player-reported time.
                    int tmpMsec = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.updatePosition(clipOffsetMs + tmpMsec);
                        audioService.updateClips(clipEditor, clipOffsetMs + current_time_int);
                    }

                    if (voiceService != null) {
                        voiceService.updatePosition(clipOffsetMs + tmpMsec);
                    }
                    if (null != fxSoundService) {
                        fxSoundService.updatePosition(tmpMsec + clipOffsetMs);
                    }

                    hintLabel.setText("" + SystemUtility.getTimeMinSecFormt(current_time_int));
                    Logger.logInfo("ConfigTextActivity",
                            "================>" + current_time + "--->" + current_time_int);
                    // A position of 0 means a restart or a stop. Services are halted only when the
                    // player is not running.
                    if (current_time == 0) {
                        if (!player.isPlaying()) {
                            if (null != voiceService) {
                                voiceService.pausePlayback();
                            }

                            if (null != audioService) {
                                audioService.stopPlayback();
                            }

                            if (null != fxSoundService) {
                                fxSoundService.pausePlayback();
                            }
                        }

                        timelineView.seekTo(0, false);
                        hintLabel.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (player.isPlaying()) {
                            playButton.setVisibility(View.GONE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        seekToPosition(current_time);
                    } else if (player.isPlaying()) {
                        // The preview stops 100 ms before the text's end. A text ending at 3000 ms
                        // stops once 2.9 s is reached.
                        if (isPreviewing && currentText != null
                                && current_time * 1000 >= currentText.gVideoEndTime - 100) {
                            isPreviewing = false;
                            player.pausePlayback();
                            pauseAllServices();
                            hasTextChanged = true;
                            currentText.subtitleIsFadeShow = 1;
                            seekVideo(currentText.startTime);
                            timelineView.seekTo((int) (currentText.startTime * 1000f), false);
                            System.out.println(currentText.startTime + " ================>SubtitleByStyle");
                            System.out.println(player.getPlayPosition() + " ================>SubtitleByStyle");
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);
                            hintLabel.setText("" + SystemUtility.getTimeMinSecFormt((int) (currentText.startTime * 1000f)));
                            showTextControls(currentText);
                        } else {

                            if (isColorChanged && currentText != null &&
                                    (0.25f + current_time) * 1000 > currentText.gVideoEndTime) {
                                currentText.gVideoEndTime = (int) (current_time * 1000);
                            }

                            timelineView.seekTo(current_time_int, false);
                            hintLabel.setText("" + SystemUtility.getTimeMinSecFormt(current_time_int));
                        }
                    }

                    // Clip transitions are tracked only outside preview. pendingIndex changes only
                    // when a clip list exists.
                    if (!isPreviewing) {
                        int newIndex = clipEditor.getClipIndexAt(current_time);
                        if (pendingIndex != newIndex){
                            ArrayList<ClipInfo> pl = clipEditor.getClipData().getClipList();
                            if(null != pl){
                                // Both indices must lie inside the clip list before their entries
                                // are read. Otherwise only the index is updated.
                                if (pendingIndex >= 0 && (pl.size() - 1) >= pendingIndex && newIndex >= 0 && (pl.size() - 1) >= newIndex){
                                    ClipInfo curInfo = pl.get(pendingIndex);
                                    ClipInfo lastInfo = pl.get(newIndex);
                                    // Leaving a video for an image prepares both the video and
                                    // image paths. Image-to-image needs only the image path, and
                                    // other transitions prepare nothing.
                                    if (MediaType.Video == curInfo.type && MediaType.Image == lastInfo.type) {
                                        player.prepareVideoClip();
                                        player.prepareImageClip();
                                    } else if (MediaType.Image == curInfo.type && MediaType.Image == lastInfo.type){
                                        player.prepareImageClip();
                                    }
                                }
                                pendingIndex = newIndex;
                            }
                        }
                    }

                    break;
                }

                case 8:
                    // The editor is rebuilt from the database only when a render is pending.
                    // Otherwise the message is ignored.
                    if (hasPendingRender) {
                        clipEditor.setMediaDatabase(mediaDatabase);
                        clipEditor.prepareClips(true, 0);
                        player.updateState(1);
                    }
                    break;

                case 13: {
                    // isDirty blocks a second update from starting while one is in progress.
                    // msg.obj must be a non-null Integer, where 1 applies the database and any
                    // other value releases it.
                    if (!isDirty && null != clipEditor) {
                        int compileFlag = (Integer) msg.obj;
                        isDirty = true;
                        if (compileFlag == 1) {
                            clipEditor.applyMediaDatabase(mediaDatabase);
                            // An update that arrives during a preview ends that preview and hides
                            // the text overlay.
                            if (isPreviewing) {
                                player.stopPlayback();
                                resumeServices();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipEditor.releaseDatabase(mediaDatabase);
                        }
                        isDirty = false;
                    }
                    break;
                }

                case 25: {
                    // Unlike case 13, this update runs even when isDirty is already set.
                    if (null != clipEditor) {
                        isDirty = true;
                        if (((Integer) msg.obj).intValue() == 1) {
                            clipEditor.applyMediaDatabase(mediaDatabase);
                        } else {
                            clipEditor.releaseDatabase(mediaDatabase);
                        }
                        isDirty = false;
                    }
                    break;
                }

                case 26: {
                    msg.getData().getBoolean("state");
                    // The view is re-synced to the player's current position.
                    seekToPosition(player.getPlayPosition());
                    break;
                }

                default:
                    break;
            }
        }
    }

}
