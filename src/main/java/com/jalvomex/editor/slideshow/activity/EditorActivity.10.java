package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int currentToolIndex = 0;
    public static int exportHeight2 = 0;
    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static boolean isFirstLaunch = true;
    public static int screenWidth;
    public static int screenHeight;

    private boolean filterChanged;
    private boolean isAnimating;
    int glHeight;
    private MediaDatabase mediaDatabase;
    //播放
    private VideoPlayer videoPlayer;
    /**
     * 音频service
     */
    private AudioClipService audioClipService;
    int clipCount;
    int counterValue;
    float scaleValue;
    /**
     * type
     * image
     */
    private String mediaType;
    // 主题
    private SlidingThemeFilterTransAdapter themeAdapter;
    private boolean isFxLoading;
    private LoadingDialog loadingDialog;
    public static Context appContext;
    final Handler uiHandler2;

    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            int channel = msg.getChannel();
            switch (channel) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshPlayer();
                    break;
            }
        }
    }

    /**
     * Applies theme id obj and swaps in its music track. Does nothing when no project is loaded.
     */
    private void applyThemeMusic(int obj) {
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            ThemeEntity themeEntity = null;
            themeEntity = ThemeManager.getTheme(obj, 0);
            boolean has3D;
            // The 3D flag is set only for the "image" media type; a null type counts as not image.
            if (mediaType != null && mediaType.equals("image")) {
                has3D = true;
            } else {
                has3D = false;
            }
            mediaDatabase.initThemeU3D(themeEntity, true, has3D, false);
            applyBackgroundColor(themeEntity);
            mediaDatabase.setThemeU3dEntity(themeEntity);
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // Theme music only replaces an empty list or a single theme track
            if (themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)
                    && (soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme))) {
                try {
                    // The new track keeps the old first track's volume unless that track came from
                    // a camera clip; otherwise it starts at 50.
                    int volume = 50;
                    if (soundList != null && soundList.size() >= 1 && !soundList.get(0).isCamera) {
                        volume = soundList.get(0).musicset_video;
                    }
                    // The list is cleared before the new track is added, so an exception further
                    // on leaves the project with no music.
                    if (soundList != null) {
                        soundList.clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The mute flag wins over any kept volume.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int duration = mediaDatabase.getTotalDuration();
                    // A musicConfig wrapped in braces is inline JSON; any other value is a key
                    // into the preloaded music config map.
                    if (themeEntity.musicConfig.startsWith("{") && themeEntity.musicConfig.endsWith("}")) {
                        try {
                            JSONObject jsonObj = new JSONObject(themeEntity.musicConfig);
                            String musicPath = themeEntity.u3dThemePath + jsonObj.getString("path");
                            if (new File(musicPath).exists()) {
                                String langFlag = DeviceInfo.getLanguageCode();
                                String locFlag = DeviceInfo.getCountry();
                                String musicName = "";
                                // The display name is looked up by language code, then country
                                // code, then "en". If none is present it stays empty.
                                if (!jsonObj.isNull(langFlag)) {
                                    musicName = jsonObj.getString(langFlag);
                                } else if (!jsonObj.isNull(locFlag)) {
                                    musicName = jsonObj.getString(locFlag);
                                } else if (!jsonObj.isNull("en")) {
                                    musicName = jsonObj.getString("en");
                                }
                                int musicDuration = 0;
                                // MediaPlayer.create is tried first, with setDataSource/prepare as
                                // the fallback. If both fail the duration stays 0.
                                try {
                                    MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                    musicDuration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer mp2 = new MediaPlayer();
                                        mp2.setDataSource(musicPath);
                                        mp2.prepare();
                                        musicDuration = mp2.getDuration();
                                        mp2.release();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                // A track whose length could not be read is never added.
                                if (musicDuration > 0) {
                                    mediaDatabase.addClipAudio(musicName, musicPath, 0, musicDuration, musicDuration, true, 0, duration, false, true);
                                    // Index 0 is the new track only because the list was emptied
                                    // above.
                                    mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Map<String, String> map = VideoEditorApplication.getMusicConfigMap().get(themeEntity.musicConfig);
                        if (map != null) {
                            String path = FileManager.getPreloadMusicDir() + map.get("fileName");
                            if (new File(path).exists()) {
                                // A non-numeric "duration" throws here and is caught by the outer
                                // catch, so no track is added.
                                int configDuration = Integer.valueOf(map.get("duration"));
                                mediaDatabase.addClipAudio(map.get("musicName"), path, 0, configDuration, configDuration, true, 0, duration, false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No theme music: a lone theme track is dropped, and a lone user track is
                // stretched to the project length. Otherwise camera clip audio is added.
                if (soundList != null && soundList.size() > 0) {
                    if (soundList.size() == 1 && soundList.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                    } else {
                        mediaDatabase.addCameraClipAudio();
                    }
                }
            }
        }
    }

    private void switchFxTheme(final int id) {
        // Reapplies the theme while a load is in progress, when no fx theme is set, or when the id
        // differs.
        if (isFxLoading || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != id) {
            themeAdapter.setSelectedId(id);
            // The loading dialog is created once and reused on later switches.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.showLoading(this);
            }
            loadingDialog.show();
            // Theme and music work runs off the UI thread. Screen changes are posted through
            // uiHandler2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(id);
                    if (videoPlayer != null) {
                        int tmp = currentToolIndex;
                        int tmpHeight = exportHeight2;
                        int[] size = computeViewSize();
                        int w = size[1];
                        int h = size[2];
                        // The stored static values are compared with entries 1 and 2 of the
                        // freshly computed size. A match restarts the player in place; a mismatch
                        // hands off to the animated path.
                        if (currentToolIndex == w && exportHeight2 == h) {

                            if (videoPlayer.isPlaying()) {
                                videoPlayer.stop();
                                videoPlayer.release();
                                pauseAllServices();
                            }
                            filterChanged = true;
                            // Playback restarts muted from the first clip's trim start.
                            videoPlayer.setVolume(0f);
                            videoPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler2.sendEmptyMessage(47);

                            // The project is saved on both paths after the theme change.
                            VideoEditorApplication.getEngine().getProjectManager().saveProject(mediaDatabase);

                        } else {
                            isAnimating = true;
                            uiHandler2.sendEmptyMessage(45);
                            VideoEditorApplication.getEngine().getProjectManager().saveProject(mediaDatabase);
                        }

                    }
                }
            }).start();

        } else {
            // Same fx theme already applied: just resume playback
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                // isPlaying() is false here, so false is always passed.
                togglePlayback(videoPlayer.isPlaying(), true);
            }
        }
    }

}
