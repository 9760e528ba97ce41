/*
 * Runs a full-screen music settings dialog, added straight to the WindowManager, where the user
 * trims a track to a start/end range, toggles looping, previews it with a shared MediaPlayer and
 * then saves or cancels. show adds the view and bindViews wires the controls. The range bar drag,
 * the quick duration menu and updateProgress all read and write the shared startTime and endTime,
 * in milliseconds of the player's timeline. Results go to OnResultListener: code 3 for a new
 * range, 2 for a save carrying a SoundEntity, and 0 for a cancel. The music and the player must be
 * set before show, because binding reads the player's duration.
 */
package com.jalvomex.editor.slideshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.MusicRangeSeekBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

/***
 * Helper for setting music-related options
 *
 */
public class MusicSetHelper {
    /**
     * Must be an Activity, since addDialogView casts it to one.
     */
    private Context context;

    /**
     * Inflated on the first show and reused after that; bindViews runs again on every show.
     */
    private View dialogView;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;

    /**
     * The player whose duration sets the scale of the range bar; this class pauses, seeks, starts
     * and stops it.
     */
    private MediaPlayer player;
    private com.jalvomex.editor.slideshow.database.MusicHistoryDao musicRepository;

    private OnResultListener callback;
    private com.jalvomex.editor.slideshow.entity.MusicInfo music;

    private Button okButton;
    private LinearLayout cancelView;
    private Button playButton;

    private Button durationButton;

    private MusicRangeSeekBar rangeSeekBar;

    private TextView touchTipText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView nameText;

    private ImageView loopImage;

    /**
     * Set to 50 and copied into the saved entity's musicset_video; defaultVolume is only assigned
     * in the constructor.
     */
    private int videoVolume;
    private int defaultVolume;
    /**
     * loop starts true and is flipped by the loop button; showing is true from show until cancel
     * or OK.
     */
    private boolean loop, showing;

    private WindowManager.LayoutParams layoutParams;

    private int startTime, endTime;
    private final String TAG = "MusicSetHelper";

    /**
     * Captured on ACTION_DOWN of a range drag, so that playback resumes on release only if it was
     * running before.
     */
    private boolean wasPlayingBeforeDrag;

    public MusicSetHelper(Context context, MediaPlayer player, OnResultListener callback,
                          com.jalvomex.editor.slideshow.database.MusicHistoryDao musicRepository) {
        this.layoutParams = new WindowManager.LayoutParams();
        videoVolume = 50;
        defaultVolume = 50;
        loop = true;
        showing = false;

        this.context = context;
        this.player = player;
        this.callback = callback;
        this.musicRepository = musicRepository;
    }

    /**
     * Set music information
     *
     * @param music Music information
     */
    public void setMusic(com.jalvomex.editor.slideshow.entity.MusicInfo music) {
        this.music = music;
    }

    /***
     * Set the player if none is set yet
     */
    public void setPlayer(MediaPlayer player) {
        // Only the first non-null player is kept; later calls cannot replace it.
        if (this.player == null && player != null) {
            this.player = player;
        }
    }

    /**
     * Show the music settings
     */
    public void show() {
        // Nothing is shown without a path. showing is set before the window is added, so it stays
        // true even when addDialogView stops early with an error toast.
        if (music == null || music.path == null) {
            return;
        }

        showing = true;
        addDialogView();
    }

    /***
     * Display the music setting window
     */
    private void addDialogView() {
        // context == null is tested first so the casts are not reached for null. A missing player
        // or a finishing or destroyed activity aborts with a toast.
        if (context == null || player == null || ((Activity) context).isFinishing()
                || VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            EdToastUtil.showToast("Open Error!", Toast.LENGTH_SHORT);
            return;
        }

        // The inflater and the view are created together only once; the view is inflated with no
        // parent so it can be attached to the window below.
        if (layoutInflater == null) {
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialogView = layoutInflater.inflate(R.layout.dialog_bottom_music_setting, null);
        }
        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath, and MATCH_PARENT in
        // both directions makes the dialog cover the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The view is added only when it is not already attached, so a repeated show does not add
        // it twice. If addView fails, binding is skipped.
        if (dialogView.getParent() == null) {
            try {
                windowManager.addView(dialogView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                EdToastUtil.showToast("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }

        bindViews(dialogView);
    }

    /**
     * Looks up the controls, wires the listeners and resets the range to the whole track, so every
     * show starts from 0 to the full duration.
     */
    private void bindViews(View dialogView) {
        this.nameText = (TextView) dialogView.findViewById(R.id.tv_musicsetting_name);
        this.startTimeText = (TextView) dialogView.findViewById(R.id.tx_music_starttime);
        this.endTimeText = (TextView) dialogView.findViewById(R.id.tx_music_endtime);

        this.touchTipText = (TextView) dialogView.findViewById(R.id.tv_touch_tip);

        this.playButton = (Button) dialogView.findViewById(R.id.bt_musicsetting_item_play);
        this.okButton = (Button) dialogView.findViewById(R.id.bt_dialog_ok);
        this.cancelView = (LinearLayout) dialogView.findViewById(R.id.bt_dialog_cancel);

        this.rangeSeekBar = (MusicRangeSeekBar) dialogView.findViewById(R.id.music_rangeseekbar);

        ButtonClickListener listener = new ButtonClickListener();
        cancelView.setOnClickListener(listener);
        okButton.setOnClickListener(listener);

        playButton.setOnClickListener(listener);
        // The play button starts selected; ButtonClickListener clears it on pause and sets it on
        // start.
        playButton.setSelected(true);
        this.loopImage = (ImageView) dialogView.findViewById(R.id.bt_musicopen_loop);
        loopImage.setOnClickListener(listener);

        if (music != null) {
            nameText.setText(music.name);
            try {
                endTime = player.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoVolume = 50;
        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int pointerIndex, Number minValue, Number maxValue, int action) {
                // Events with pointer index -1 are ignored. Index 0 is handled as the start thumb
                // and any other index as the end thumb.
                if (pointerIndex == -1) return;

                // On press the preview pauses and the progress marker goes back to 0; every later
                // event recomputes the range.
                if (action == MotionEvent.ACTION_DOWN) {
                    // 记录 Down 时的播放状态
                    wasPlayingBeforeDrag = player.isPlaying();
                    player.pause();
                    rangeSeekBar.setProgress(0);
                } else {
                    int duration = player.getDuration();

                    // The bar values are percentages of the duration. With a 200000 ms track, min
                    // 25 and max 50 give startTime 50000 and endTime 100000.
                    startTime = (int) ((minValue.floatValue() / 100.0f) * duration);
                    endTime = (int) ((maxValue.floatValue() / 100.0f) * duration);
                    /**
                     * 起止时间间隔不足 1 秒时，把另一端推开 1 秒
                     */
                    if ((endTime - startTime) < 1000) {
                        if (pointerIndex == 0) {
                            endTime += 1000;
                            if (endTime > duration) {
                                endTime = duration;
                                startTime = duration - 1000;
                                rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
                            }
                            rangeSeekBar.setNormalizedMaxValue((float) endTime / (float) duration);
                        } else {
                            // Dragging the end thumb instead pulls the start back 1000 ms. If that
                            // goes below zero, the range snaps to 0–1000 ms.
                            startTime -= 1000;
                            if (startTime < 0) {
                                startTime = 0;
                                endTime = 1000;
                                rangeSeekBar.setNormalizedMaxValue((float) endTime / (float) duration);
                            }
                            rangeSeekBar.setNormalizedMinValue((float) startTime / (float) duration);
                        }
                    }
                    // While dragging, the tip text shows the length of the selection.
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));


                    /**
                     * ACTION_UP、CANCEL 时回调新的区间并定位到起始位置
                     */
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        if (callback != null) {
                            Intent intent = new Intent();
                            intent.putExtra("music_start", startTime);
                            intent.putExtra("music_end", endTime);
                            callback.onResult(0, 3, intent);
                            player.seekTo(startTime);
                            // 当播放被主动暂停时，才需要自行恢复播放
                            if (wasPlayingBeforeDrag) {
                                touchTipText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                                player.start();
                            }
                        }
                    }
                }
            }
        });
        // Resets the bar to the full track and sets the times to match. The player's duration must
        // be valid here because it becomes the range end.
        rangeSeekBar.setNormalizedMinValue(0);
        rangeSeekBar.setNormalizedMaxValue(1);
        //设置初始的播放区间
        startTime = 0;
        endTime = player.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
        durationButton = (Button) dialogView.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationMenu();
            }
        });
    }

    /**
     * Opens a dialog for exact start and end times. The chosen pair arrives as an int[] tag on the
     * clicked view and is applied to the same state that a drag changes.
     */
    private void showDurationMenu() {
        if (player == null) return;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] range = (int[]) v.getTag();
                boolean isChanged = false;
                // Each bound is applied only when it differs from the current value, so choosing
                // the same range sends no callback and no analytics event.
                if (range[0] != startTime) {
                    // start 值更改
                    startTime = range[0];
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                    rangeSeekBar.setNormalizedMinValue(startTime / (float) player.getDuration());
                    isChanged = true;
                }
                if (range[1] != endTime) {
                    // end 值更改
                    endTime = range[1];
                    rangeSeekBar.setNormalizedMaxValue(endTime / (float) player.getDuration());
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    isChanged = true;
                }

                // A change seeks to the new start, resets the progress marker and reports code 3,
                // just as a finished drag does.
                if (isChanged) {
                    JSONObject jsonObject = new JSONObject();
                    AnalyticsHelper.logEventWithParams("使用FastSetting", jsonObject);
                    player.seekTo(startTime);
                    rangeSeekBar.setProgress(0);
                    if (callback != null) {
                        Intent intent = new Intent();
                        intent.putExtra("music_start", startTime);
                        intent.putExtra("music_end", endTime);
                        callback.onResult(0, 3, intent);
                    }
                    // 未在播放时显示所选区间的时长
                    if (!player.isPlaying()) {
                        touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                    }
                }
            }
        };
        // Maps the bar's 0–1 progress back into the range: progress 0.5 over 10000–20000 gives
        // 15000.
        int currentPosition = (int) (rangeSeekBar.getProgress() * (endTime - startTime)) + startTime;
        DialogUtils.showDurationInputDialog(context, listener, null,
                currentPosition, 0, player.getDuration(), startTime, endTime, false, 0, 7);
    }


    /**
     * close the selection dialog
     */
    public void dismiss() {
        // An active preview is stopped rather than paused, the window is removed, and code 0 is
        // reported with no data. callback must be non-null here.
        if (player != null && player.isPlaying()) {
            player.stop();
        }

        if (windowManager != null && dialogView != null) {
            windowManager.removeViewImmediate(dialogView);
        }

        this.showing = false;
        callback.onResult(0, 0, null);
    }


    /***
     * Save settings
     *
     * @param music        Save music resource
     */
    private void saveMusic(com.jalvomex.editor.slideshow.entity.MusicInfo music, boolean initDuration) {
        // Both checks must pass: the path needs an audio extension and the probe must accept it.
        // Otherwise the preview stops and nothing is saved.
        if (!MediaFileUtil.isAudioFile(music.path) || !MediaFileUtil.isPlayableVideo(music.path)) {
            player.stop();
            EdToastUtil.showToast(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
            return;
        }

        SoundEntity entity = new SoundEntity();
        entity.gVideoStartTime = 0;
        entity.name = music.name;
        entity.path = music.path;
        entity.local_path = music.path;

        entity.start_time = startTime;
        // An end at or before the start falls back to the full duration: start 5000 with end 0
        // saves the player's duration as the end.
        if (endTime <= startTime) {
            entity.end_time = player.getDuration();
        } else {
            entity.end_time = endTime;
        }

        entity.duration = player.getDuration();

        entity.isLoop = loop;
        entity.musicset_video = videoVolume;

        Intent intent = new Intent();
        intent.putExtra("item", entity);

        music.last_time = System.currentTimeMillis();
        // The duration and the formatted time are taken from the player only when songId is 0;
        // other entries keep their stored values.
        if (music.songId == 0) {
            music.duration = entity.duration;
            music.time = SystemUtility.getTimeMinSecFormt(entity.duration);
        }

        // The music is written to history before the listener gets code 2 with the entity under
        // "item".
        musicRepository.saveMusic(music);
        callback.onResult(0, 2, intent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("音乐名称", music.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("添加音乐", jsonObject);

    }


    public interface OnResultListener {
        /***
         * @param from        Source 0 settings
         * @param resultCode  result code: 0 dismissed, 2 saved, 3 range changed
         * @param intent      result data, null when dismissed
         */
        void onResult(int from, int resultCode, Intent intent);
    }

    public boolean isShowing() {
        return showing;
    }

    /***
     * Update the shown playback progress
     *
     * @param msec Update current progress
     */
    public void updateProgress(int msec) {
        // Progress moves only for a position after the start, in a non-empty range, and not past
        // the end. With range 10000–20000, msec 15000 sets progress 0.5, 20000 sets 1.0 and 25000
        // is ignored. Call this only after show has bound the views.
        if (msec - startTime > 0 && endTime - startTime > 0) {
            if (msec > endTime) return;
            touchTipText.setText(SystemUtility.getTimeMinSecFormt(msec));
            rangeSeekBar.setProgress((float) (msec - startTime) / (float) (endTime - startTime));
        }
    }

    /**
     * Handles the loop, play/pause, cancel and OK buttons by view id, using the state that
     * bindViews set up.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_musicopen_loop:
                    // The loop flag only changes the icon here; saveMusic reads it into the
                    // entity.
                    loop = !loop;
                    if (loop) {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
                case R.id.bt_musicsetting_item_play:
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        // 每次播放时，先定位到起始位置
                        player.seekTo(startTime);
                        player.start();
                        playButton.setSelected(true);
                    }
                    break;
                case R.id.bt_dialog_cancel:
                    dismiss();
                    break;
                case R.id.bt_dialog_ok:
                    // OK removes the window directly instead of calling dismiss, so no resultCode
                    // 0 follows the save; showing is cleared here.
                    saveMusic(music, false);
                    windowManager.removeViewImmediate(dialogView);
                    showing = false;
                    break;
            }
        }
    }

}
