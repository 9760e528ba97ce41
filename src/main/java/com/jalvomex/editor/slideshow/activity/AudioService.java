/*
 * Plays one audio file between a start offset and an end offset, started with the path, start
 * time, end time and loop flag in the intent extras. The first start command builds and prepares
 * the player and seeks to the start; later commands only restart playback if it is paused. A
 * daemon timer task polls the position every 50 ms. Near the end offset it either seeks back to
 * the start or pauses. The service stops itself when the player completes, and onDestroy cancels
 * the timer and releases the player.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

    MediaPlayer player;
    // 当前播放音乐的开始播放位置（毫秒 ）
    private int startTime;
    // 当前播放音乐的结束播放位置（毫秒 ）
    private int endTime;
    private boolean loop = false;

    private Timer timer = null;
    private PlaybackTimerTask progressTask = null;
    /**
     * Poll period for the timer task, and also the lead time used when checking the end offset.
     */
    private final int PROGRESS_INTERVAL_MS = 50;

    @Override
    // 必须重载的函数，绑定该Service是调用此函数，会返回一个IBinder类型变量，该变量是该Service的操作句柄
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    // 创建该服务的时执行
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent can arrive when the system restarts the service; it is logged and 0 is
        // returned.
        if (intent == null) {
            Logger.logInfo("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
            return 0;
        }

        // Extras are read only when no player exists yet, so a repeat start command with a new
        // path keeps the current track and settings.
        if (player == null) {

            Bundle data = intent.getExtras();
            if (data == null) {
                Logger.logWarning("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
                return 0;
            }

            String path = data.getString("path");

            startTime = data.getInt("starttime");
            endTime = data.getInt("endtime");

            loop = data.getBoolean("isLoop");

            player = new MediaPlayer();
            if (player == null) {
                return 0;
            }

            // Any failure during setup releases the half-built player and nulls it, so the next
            // start command tries again from scratch.
            try {
                player.stop();
                player.reset();
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(this);
                // The seek comes after prepare, so playback begins at startTime rather than at the
                // start of the file.
                player.seekTo(startTime);
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
                return 0;
            }

            if (timer == null) {
                // Timer(true) runs its thread as a daemon.
                timer = new Timer(true);
            }

        }

        // A command that arrives while playing does nothing more than return; a paused player,
        // such as one paused by the task at the end offset, is restarted here.
        if (!player.isPlaying()) {
            player.setLooping(loop);
            player.start();
            if (timer != null) {
                // purge drops cancelled tasks from the queue before the previous task is replaced
                // below.
                timer.purge();
            } else {
                timer = new Timer(true);
            }

            if (progressTask != null) {
                try {
                    progressTask.cancel();
                    progressTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            progressTask = new PlaybackTimerTask();
            timer.schedule(progressTask, 0, PROGRESS_INTERVAL_MS);
        }

        // 1 equals Service.START_STICKY, so the system may restart the service with a null intent,
        // which is handled above.
        return 1;
    }

    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            Logger.logInfo("AUDIOSERVICE", "AudioService continue");
            try {
                if ((player != null) && (player.isPlaying())) {
                    Logger.logInfo("AUDIOSERVICE", "AudioService getDuration");
                    final int time = player.getCurrentPosition();
                    Logger.logInfo("AudioService", "time:" + time + "  duration:" + player.getDuration());

                    // Stops one poll interval early: with endTime 5000, a position of 4960 gives
                    // 5010 >= 5000 and triggers, so the segment ends within one period of its end
                    // instead of running past it.
                    if (time + PROGRESS_INTERVAL_MS >= endTime) {

                        Logger.logInfo("AUDIOSERVICE", "reach end_time" + endTime + "seekto start_time"
                                              + startTime + " isLoop:" + loop);
                        if (loop) {
                            // setLooping alone would loop the whole file; this seek keeps the loop
                            // inside the start/end window.
                            player.seekTo(startTime);
                        } else {
                            player.pause();
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    // 销毁该服务退出时执行
    @Override
    public void onDestroy() {
        Logger.logInfo("AUDIOSERVICE", "AudioService onDestroy entry");
        if (player != null) {
            // Timer cleanup only happens when a player exists.
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
                if (progressTask != null) {
                    progressTask.cancel();
                }
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * The binder exposes no methods; binding only yields a handle.
     */
    private final IBinder binder = new LocalBinder();

    class LocalBinder extends Binder {

    }
}
