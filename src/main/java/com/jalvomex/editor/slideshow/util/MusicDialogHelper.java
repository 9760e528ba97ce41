/*
 * Lets the user trim a music material to a start/end range, switch looping on or off and balance
 * the original sound against the music. The user confirms or cancels from a full-screen panel.
 * show() loads the track into the player and then attaches the panel. bindViews() wires every
 * control and resets the range to the whole track. startMs and endMs are shared state: the range
 * bar and the duration menu write them, and the play button, onPlayProgress and saveMusic read
 * them. onPlayProgress keeps preview playback inside that range. Confirming stores a history entry
 * and returns a SoundEntity with the range, loop flag and voice share.
 */
package com.jalvomex.editor.slideshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.database.MusicHistoryDao;
import com.jalvomex.editor.slideshow.entity.MusicInfo;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MusicRangeSeekBar;

import java.util.Date;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Shows the music trim and volume panel as a view added straight to the WindowManager, not as a
 * Dialog. It receives playback callbacks from MaterialMusicPlayer and reports the chosen
 * SoundEntity through ResultListener.
 */
public class MusicDialogHelper implements MaterialMusicPlayer.PlayerListener {
    /**
     * Must be an Activity, because showDialogView casts it to Activity before anything is shown.
     */
    private Context context;
    private MaterialMusicPlayer player;
    /**
     * One instance is reused; showDialogView rewrites all of its fields on every call.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private LayoutInflater inflater;
    /**
     * Inflated together with the inflater on the first showDialogView call and reused afterwards,
     * so later calls keep the same view tree.
     */
    private View dialogView;
    private TextView musicNameView;
    private TextView playTimeView;
    private TextView startTimeView, endTimeView, voiceLeftView, voiceRightView;
    private MusicRangeSeekBar rangeSeekBar;
    private SeekBar voiceSeekBar;//原声调节

    private Button playButton;
    private ImageView loopButton;
    private Button okButton;
    private LinearLayout cancelView;
    private TextView touchTipView;
    private Button durationButton;//快捷选择时长

    /**
     * The selected range in milliseconds of the track.
     */
    private int startMs, endMs;
    /**
     * Voice slider value from 0 to 100; the music share is always 100 minus this value. It is
     * saved as musicset_video.
     */
    private int voiceVolume = 50;
    private int musicVolume = 50;
    /**
     * Changed only by the loop button and copied into SoundEntity.isLoop on save; preview looping
     * in onPlayProgress does not read it.
     */
    private boolean loopEnabled = true;
    private MusicHistoryDao soundStore;
    private ResultListener resultListener;
    private Material material;
    /**
     * Captured when a range thumb is pressed, so playback can resume after the thumb is released.
     */
    private boolean wasPlaying;
    private float musicProgress;
    private float volumeRatio;
    /**
     * Set to true by show() and back to false by cancel.
     */
    private boolean started = false;

    /**
     * The material must not be null, because show() and saveMusic read its path without a check.
     */
    public MusicDialogHelper(Context context, final Material material, ResultListener resultListener) {
        this.context = context;
        this.material = material;
        this.resultListener = resultListener;
        player = MaterialMusicPlayer.getInstance(this);
        soundStore = new MusicHistoryDao(context);
    }

    /**
     * The music is loaded before the view is built, because bindViews reads player.getDuration()
     * to set the end of the range.
     */
    public void show() {
        started = true;
        String localPath = material.getMusicPath();
        Logger.logInfo("MusicDialogHelper", "本地路径--->"+localPath);
        player.loadMusic(localPath, false);
        showDialogView();
    }

    /**
     * Shows an error toast and stops if the Activity is finishing or destroyed. bindViews runs on
     * every successful call, so listeners are rebound and the range returns to the full track each
     * time.
     */
    private void showDialogView() {
        if (context == null ||
                player == null ||
                ((Activity) context).isFinishing() ||
                VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            EdToastUtil.showToast("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.dialog_music_setting, null);
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams.type = 2;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = 1032;
        layoutParams.gravity = android.view.Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The view is added only when it has no parent, because adding a view that is already
        // attached to a window throws.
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

    private void bindViews(View dialogView) {
        musicNameView = (TextView) dialogView.findViewById(R.id.tv_musicsetting_name);
        playTimeView = (TextView) dialogView.findViewById(R.id.tv_music_playtime);
        startTimeView = (TextView) dialogView.findViewById(R.id.tx_music_starttime);
        endTimeView = (TextView) dialogView.findViewById(R.id.tx_music_endtime);
        touchTipView = (TextView) dialogView.findViewById(R.id.tv_touch_tip);
        voiceLeftView = (TextView) dialogView.findViewById(R.id.tx_voice_musicset1);
        voiceRightView = (TextView) dialogView.findViewById(R.id.tx_voice_musicset2);

        playButton = (Button) dialogView.findViewById(R.id.bt_musicsetting_item_play);
        loopButton = (ImageView) dialogView.findViewById(R.id.bt_musicopen_loop);
        okButton = (Button) dialogView.findViewById(R.id.bt_dialog_ok);
        cancelView = (LinearLayout) dialogView.findViewById(R.id.bt_dialog_cancel);
        rangeSeekBar = (MusicRangeSeekBar) dialogView.findViewById(R.id.music_rangeseekbar);
        voiceSeekBar = (SeekBar) dialogView.findViewById(R.id.voice_seekbar);

        ButtonClickListener listener = new ButtonClickListener();
        cancelView.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        loopButton.setOnClickListener(listener);

        playButton.setSelected(true);
        if (material != null) {
            musicNameView.setText(material.getMaterial_name());
            playTimeView.setText("--/--");
            endMs = player.getDuration();
            voiceVolume = 50;
        }
        if (loopEnabled) {
            loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
        }
        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int thumbIndex, Number minValue, Number maxValue, int actionType) {
                // A thumbIndex of -1 means no thumb was moved, so the event is ignored.
                if (thumbIndex == -1) {
                    return;
                }
                // On press, the method remembers whether the track was playing, pauses it, resets
                // the progress marker and returns without changing the times.
                if (actionType == MotionEvent.ACTION_DOWN)
                {
                    wasPlaying = player.isPlaying();
                    player.pause();
                    rangeSeekBar.setProgress(0);
                    return;
                }

                // one of the thumbs just moved, preview its time.
                int duration = player.getDuration();

                // minValue and maxValue are percentages. For example, a duration of 200000 ms and
                // a minValue of 25 give a startMs of 50000.
                startMs = (int) (duration * (minValue.floatValue() / 100)); // convert from percent to milliseconds
                endMs = (int) (duration * (maxValue.floatValue() / 100));
                Float.valueOf(maxValue.floatValue());

                // keep at least one second between the two thumbs
                if (endMs - startMs < 1000) {
                    if (thumbIndex == 0) {
                        endMs = endMs + 1000;
                        if (endMs > duration) {
                            endMs = duration;
                            startMs = duration - 1000;
                            rangeSeekBar.setNormalizedMinValue((float) startMs / duration);
                        }
                        rangeSeekBar.setNormalizedMaxValue((float) endMs / duration);
                    } else {
                        // Moving the end thumb pushes the start back by one second instead. If
                        // that goes below zero, the range becomes 0 to 1000 ms.
                        startMs = startMs - 1000;
                        if (startMs < 0) {
                            startMs = 0;
                            endMs = 1000;
                            rangeSeekBar.setNormalizedMaxValue((float) endMs / duration);
                        }
                        rangeSeekBar.setNormalizedMinValue((float) startMs / duration);
                    }
                }

                startTimeView.setText(SystemUtility.getTimeMinSecFormt(startMs));
                endTimeView.setText(SystemUtility.getTimeMinSecFormt(endMs));
                touchTipView.setText(SystemUtility.getTimeMinSecFormt(endMs - startMs));

                // Only on release does the player seek to the new start, and only if
                // resultListener is set. Playback resumes only if it was running at press time.
                if (actionType == MotionEvent.ACTION_CANCEL || actionType == MotionEvent.ACTION_UP) {
                    if (resultListener != null) {
                        player.seekTo(startMs);
                        if (wasPlaying) {
                            touchTipView.setText(SystemUtility.getTimeMinSecFormt(startMs));
                            player.play();
                        }
                    }
                }
            }
        });
        // Every bind resets the range to the whole track, matching startMs = 0 and endMs =
        // duration.
        rangeSeekBar.setNormalizedMinValue(0);
        rangeSeekBar.setNormalizedMaxValue(1);
        startMs = 0;
        endMs = player.getDuration();
        startTimeView.setText(SystemUtility.getTimeMinSecFormt(startMs));
        endTimeView.setText(SystemUtility.getTimeMinSecFormt(endMs));
        // The left label shows the voice share and the right label shows the music share.
        voiceLeftView.setText(String.valueOf(voiceVolume) + "%");
        voiceRightView.setText(String.valueOf(100 - voiceVolume) + "%");

        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(voiceVolume);
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null == player) {
                    return;
                }

                // percent is the music share. For example, a progress of 70 gives 30, so
                // setVolume(0.3, 0.3). A progress of 100 would mute the music, so the slider snaps
                // back to 50 with a warning toast.
                float percent = 100 - seekBar.getProgress();
                if (percent <= 0) {
                    EdToastUtil.showToast(context.getResources()
                                    .getString(
                                            R.string.invalid_volume_setting1), -1,
                            1);
                    // setProgress calls onProgressChanged with fromUser false, which resets
                    // voiceVolume and musicVolume to 50.
                    seekBar.setProgress(50);
                    voiceLeftView.setText(String.valueOf(50) + "%");
                    voiceRightView.setText(String.valueOf(50) + "%");
                    percent = 50;
                }

                volumeRatio = percent;
                volumeRatio /= 100;
                player.setVolume(volumeRatio, volumeRatio);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Labels follow user drags only; code that sets the progress programmatically sets
                // the labels itself.
                if (fromUser) {
                    voiceLeftView.setText(String.valueOf(progress) + "%");
                    voiceRightView.setText(String.valueOf(100 - progress) + "%");
                }

                // Updated on every change, including programmatic ones, so saveMusic always sees
                // the slider's current value.
                voiceVolume = seekBar.getProgress();
                musicVolume = 100 - seekBar.getProgress();
                volumeRatio = musicVolume;

                volumeRatio = volumeRatio / 100;

                musicProgress = seekBar.getProgress();
                musicProgress = musicProgress / 100;
            }
        });

        // 快捷选择时长
        durationButton = (Button) dialogView.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationMenu();
            }
        });
    }

    /**
     * Opens an input dialog prefilled with the current range and position. The chosen range comes
     * back through durationListener.
     */
    private void showDurationMenu() {
        if (player == null) {
            return;
        }

        View.OnClickListener durationListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean durationChanged = false;
                // The clicked view's tag carries {startMs, endMs} in milliseconds.
                int timeDuration[] = (int[]) v.getTag();

                if (timeDuration[0] != startMs) {
                    durationChanged = true;
                    startMs = timeDuration[0];
                    startTimeView.setText(SystemUtility.getTimeMinSecFormt(startMs));
                    rangeSeekBar.setNormalizedMinValue((float) startMs / player.getDuration());
                }

                if (timeDuration[1] != endMs) {
                    durationChanged = true;
                    endMs = timeDuration[1];
                    rangeSeekBar.setNormalizedMaxValue((float) endMs / player.getDuration());
                    endTimeView.setText(SystemUtility.getTimeMinSecFormt(endMs));
                }

                // Only a real change is logged, moves playback to the new start and resets the
                // progress marker.
                if (durationChanged) {
                    AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());

                    player.seekTo(startMs);
                    rangeSeekBar.setProgress(0);
                    if (!player.isPlaying()) {
                        touchTipView.setText(SystemUtility.getTimeMinSecFormt(endMs - startMs));
                    }
                }
            }
        };

        // Current position within the range. For example, a start of 10000, an end of 40000 and a
        // progress of 0.5 give 25000.
        int currentDuration = (int) (rangeSeekBar.getProgress() * (endMs - startMs)) + startMs;
        DialogUtils.showDurationInputDialog(context, durationListener, null, currentDuration,
                0, player.getDuration(), startMs, endMs, false, 0, 12);
    }

    /**
     * Reads the duration and then stops playback. The file must pass both MediaFileUtil checks,
     * otherwise only an unsupported-format toast is shown and nothing is saved.
     */
    private void saveMusic(Material material, boolean isEncodeMusic) {
        int duration = this.player.getDuration();
        this.player.stop();

        if (MediaFileUtil.isAudioFile(material.getMusicPath()) && MediaFileUtil.isPlayableVideo(material.getMusicPath())) {
            SoundEntity item = new SoundEntity();
            item.gVideoStartTime = 0;
            item.name = material.getMaterial_name();
            item.path = material.getMusicPath();

            item.local_path = material.getMusicPath();
            item.start_time = this.startMs;
            // If the range is empty or inverted, the saved end falls back to the full duration.
            if (this.endMs <= this.startMs) {
                item.end_time = duration;
            } else {
                item.end_time = this.endMs;
            }

            item.duration = duration;
            item.isLoop = this.loopEnabled;
            item.musicset_video = this.voiceVolume;

            // The history entry is stored before the result Intent is delivered.
            MusicInfo new_item = toMusicItem(item);
            this.soundStore.saveMusic(new_item);

            Intent intent = new Intent();
            intent.putExtra("item", item);
            resultListener.onResult(intent);
        } else {
            EdToastUtil.showToast(
                    context.getResources()
                            .getString(
                                    R.string.unsupport_audio_format),
                    -1, 1);
        }
    }

    /**
     * Only the name, duration, formatted time and path come from the sound. The artist fields, ids
     * and flags are fixed values, and last_time is the current time in epoch milliseconds.
     */
    private MusicInfo toMusicItem(SoundEntity soundEntity) {
        MusicInfo new_item = new MusicInfo();
        new_item.name = soundEntity.name;
        new_item.artist = "artist";
        new_item.time = SystemUtility.getTimeMinSecFormt(soundEntity.duration);
        new_item.duration = soundEntity.duration;
        new_item.albumArtist = "artist";
        new_item.express = "";
        new_item.musicName = soundEntity.name;
        new_item.musicUser = "artist";

        new_item.songId = 0L;
        new_item.albumId = 0L;
        new_item.path = soundEntity.path;
        new_item.last_time = new Date().getTime();
        new_item.type = false;
        new_item.isplay = false;

        return new_item;
    }

    @Override
    public void onPlayProgress(MediaPlayer mp, float progress) {
        int currentPosMs = mp.getCurrentPosition();
        if (currentPosMs - startMs > 0 && endMs - startMs > 0 && currentPosMs <= endMs) {
            touchTipView.setText(SystemUtility.getTimeMinSecFormt(currentPosMs));
            rangeSeekBar.setProgress((float) (currentPosMs - startMs) / (endMs - startMs));
        }
        if (currentPosMs >= endMs || !mp.isPlaying()) {
            player.seekTo(startMs);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    public interface ResultListener {
        void onResult(Intent data);
    }

    /**
     * Dispatches by view id to the OK, cancel, play/pause and loop actions.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_dialog_ok:
                    // Saves before removeViewImmediate, which detaches the panel synchronously.
                    MusicDialogHelper.this.saveMusic(material, false);
                    windowManager.removeViewImmediate(dialogView);
                    break;
                case R.id.bt_dialog_cancel:
                    // Stops only if the track is playing, then detaches the panel if it exists.
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                    }
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeViewImmediate(dialogView);
                    }
                    started = false;
                    break;
                case R.id.bt_musicsetting_item_play:
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        // Play always restarts from startMs rather than from the paused position.
                        player.seekTo(startMs);
                        player.play();
                        playButton.setSelected(true);
                    }
                    break;
                case R.id.bt_musicopen_loop:
                    // Toggling only swaps the icon and the value that saveMusic stores.
                    loopEnabled = !loopEnabled;
                    if (loopEnabled) {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
