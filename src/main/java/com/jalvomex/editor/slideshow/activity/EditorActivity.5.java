package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 视频编辑主界面 Activity
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {

    private EditorController clipManager;
    private MediaDatabase mediaDatabase;
    public static Context appContext;

    public static int screenWidth;
    private int initialPosition;

    private LoadingDialog loadingDialog;

    public static int currentToolIndex = 0;
    public static int exportHeight2 = 0;
    private SlidingThemeFilterTransAdapter themeAdapter;
    private SlidingThemeFilterTransAdapter soundAdapter;
    private String mediaType;
    private VideoPlayer videoPlayer;
    private AudioClipService audioClipService;
    private FxSoundService fxSoundService;

    // ── UI Controls ──
    private Button actionButton;
    private SeekBar volumeSeekBar;
    private TextView musicVolumeText;
    private TextView soundTitleText;
    private LinearLayout musicTipLayout;

    public static int screenHeight;
    private boolean isFxLoading;

    private int exportHeight;

    private boolean filterChanged;
    private String[] fxLabels;
    private boolean ignoreToolClicks;
    boolean hasChanges;
    boolean canShowTip;

    private boolean isExporting2;


    public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
    public static String[] fxNames = {"", ""};

    private boolean isAnimating;

    public static boolean isFirstLaunch = true;
    final Handler uiHandler2;
    private final String logTag;
    int currentIndex;
    float previewScale;
    int touchStartX;
    int touchStartY;
    int touchOffset;

    /**
     * 消息通道监听器
     */
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            // Channels 6 to 9 all just refresh the player; other channels are ignored.
            switch (message.getChannel()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshPlayer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新音量面板显示
     */
    private void updateSoundVolumeView(SoundEntity entity) {
        if (entity != null) {
            musicTipLayout.setVisibility(View.VISIBLE);
            // The seek bar holds the track volume in percent. For 30, the title shows "30%" and
            // the volume text "70%".
            volumeSeekBar.setProgress(entity.musicset_video);
            soundTitleText.setText(entity.musicset_video + "%");
            musicVolumeText.setText(100 - entity.musicset_video + "%");
        } else {
            musicTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 主题列表项点击处理
     */
    private void onThemeItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Clicks arriving before the player and controller exist are dropped.
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isBusy()) {
            return;
        }
        // 连续忽略点击，超过2次后恢复响应
        if (ignoreToolClicks) {
            // The counter lives in exportHeight: starting from 0, four clicks are swallowed and
            // the fourth clears ignoreToolClicks, so the fifth click is handled and resets the
            // counter to 0.
            if (exportHeight > 2) {
                ignoreToolClicks = false;
            }
            exportHeight++;
            return;
        }
        exportHeight = 0;
        hasChanges = true;
        if (isFxLoading) {
            isFxLoading = false;
        }
        // The EditItem is stored as the tag of the holder's title view. A missing tag means the
        // row has no item.
        Object tag = ((SlidingThemeFilterTransAdapter.ViewHolder) view.getTag()).titleView.getTag();
        if (tag == null) {
            return;
        }
        final EditItem item = (EditItem) tag;
        final int themeId = item.id;
        // Items of type 1 are not applied as themes.
        if (item.type == 1) {
            return;
        }
        // The analytics event name depends on whether theme int field 1 is 0.
        if (ThemeManager.getThemeInt(themeId, 1).intValue() == 0) {
            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
        } else {
            MobclickAgent.onEvent(this, ThemeManager.getThemeString(themeId, 3));
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("\u4e3b\u9898", item.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("\u4f7f\u7528\u4e3b\u9898", jSONObject);
        // True only when the clicked theme is already the applied one. isFxLoading was cleared
        // just above, so the theme id comparison decides.
        if ((isFxLoading || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != themeId) ? false : true) {
            // Re-clicking the selected theme pauses and opens the title dialog when the edit mark
            // is shown. Otherwise it only resumes playback.
            if (canShowTip) {
                if (videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
                showThemeTitleDialog();
            } else {
                if (!videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            }
        } else {
            // Selecting another theme hides the edit mark and moves the selection before loading
            // starts.
            canShowTip = false;
            themeAdapter.setShowEditMark(canShowTip);
            themeAdapter.setSelectedId(themeId);//传递当前选择的id

            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
            }
            showLoading();
            final int i = position;
            // Theme loading runs off the UI thread, and UI changes are requested only through
            // uiHandler2 messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaDatabase.titleEntity = null;
                    ThemeEntity themeEntity = ThemeManager.getThemeEntity(themeId, i);
                    boolean z = mediaType != null && mediaType.equals("image");
                    mediaDatabase.initThemeU3D(themeEntity, true, z, true);
                    // Position 1 passes null, so no theme background colour is applied.
                    applyBackgroundColor(i == 1 ? null : themeEntity);
                    //修改theme
                    mediaDatabase.setThemeU3dEntity(themeEntity);
                    ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                    // Theme music replaces the sound list only when there is no track, or only the
                    // previous theme's own track, and the new theme defines musicConfig.
                    // User-picked music is kept.
                    if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)) {

                        try {
                            // The new track inherits the old first track's volume unless that
                            // track is camera audio. It defaults to 50, and muted-video mode
                            // forces 0.
                            int musicVolume = 50;
                            if (soundList != null) {
                                if (soundList.size() >= 1 && !soundList.get(0).isCamera) {
                                    musicVolume = soundList.get(0).musicset_video;
                                }
                                soundList.clear();
                                mediaDatabase.upCameraClipAudio();
                            }
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                musicVolume = 0;
                            }

                            int totalDuration = mediaDatabase.getTotalDuration();
                            // musicConfig is either a JSON object, whose path is relative to
                            // u3dThemePath and which carries per-language names, or a key into the
                            // preload music configs.
                            if (themeEntity.musicConfig.startsWith("{") && themeEntity.musicConfig.endsWith("}")) {
                                JSONObject musicConfig = new JSONObject(themeEntity.musicConfig);
                                String musicPath = (themeEntity.u3dThemePath + musicConfig.getString("path"));
                                if (new File(musicPath).exists()) {
                                    String language = DeviceInfo.getLanguage();
                                    String language2 = DeviceInfo.getLanguageCode();
                                    String musicName = "";
                                    // Name lookup order is full locale code, then language code,
                                    // then "en". If none is present, the name stays empty.
                                    if (!musicConfig.isNull(language)) {
                                        musicName = musicConfig.getString(language);
                                    } else if (!musicConfig.isNull(language2)) {
                                        musicName = musicConfig.getString(language2);
                                    } else if (!musicConfig.isNull("en")) {
                                        musicName = musicConfig.getString("en");
                                    }
                                    // MediaPlayer.create returns null on failure, so getDuration
                                    // then throws and the setDataSource/prepare path is tried. If
                                    // both fail, the duration stays 0 and no track is added.
                                    int musicDuration = 0;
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
                                        } catch (Exception e1) {//getduration 会出错
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (musicDuration > 0) {
                                        mediaDatabase.addClipAudio(musicName,
                                                musicPath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                        // Index 0 is the track just added, since the list was
                                        // emptied above.
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            } else {
                                Map musicInfo = (Map) VideoEditorApplication.getPreloadMusicConfigs().get(themeEntity.musicConfig);
                                if (musicInfo != null) {
                                    String musicPath = FileManager.getPreloadMusicDir() + (String) musicInfo.get("fileName");
                                    if (new File(musicPath).exists()) {
                                        // A non-numeric duration throws here and the outer catch
                                        // skips the theme music.
                                        int musicDuration = Integer.valueOf((String) musicInfo.get("duration"));
                                        mediaDatabase.addClipAudio((String) musicInfo.get("musicName"),
                                                musicPath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (soundList != null && soundList.size() > 0) {
                        if (soundList.size() == 1 && soundList.get(0).isTheme) {

                            mediaDatabase.getSoundList().clear();
                        } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                        } else {
                            mediaDatabase.addCameraClipAudio();
                        }
                    }

                    int oldToolIndex = currentToolIndex;
                    int oldExportHeight2 = exportHeight2;

                    // Index 1 and 2 of the result are compared with the static currentToolIndex
                    // and exportHeight2. If the size is unchanged, playback restarts in place and
                    // message 47 is sent. Otherwise isAnimating is set and message 45 is sent. The
                    // media database is posted on both paths.
                    int[] newSize = computeViewSize();

                    final int width = newSize[1];
                    final int height = newSize[2];
                    if (currentToolIndex == width && exportHeight2 == height) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            videoPlayer.resetPlayState();
                            pauseAllServices();
                        }
                        filterChanged = true;
                        videoPlayer.setRenderTime(0.0f);//从头开始
                        // Seeking to the first clip's trim start needs at least one clip.
                        if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                            videoPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());//从头开始
                        }

                        uiHandler2.sendEmptyMessage(47);
                        VideoEditorApplication.getInstance().getDataBridge().post(mediaDatabase);//发送数据
                        return;
                    }
                    isAnimating = true;
                    uiHandler2.sendEmptyMessage(45);
                    VideoEditorApplication.getInstance().getDataBridge().post(mediaDatabase);//发送数据
                }
            }).start();
        }
    }

    /**
     * 音乐列表项点击处理
     */
    private void onSoundItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // position must be a valid index into fxLabels and fxNames.
        MobclickAgent.onEvent(this, fxLabels[position]);
        // Position 0 is the picker entry: it hides the volume panel and opens the music screen
        // with code 12, passing the whole media database.
        if (position == 0) {
            if (!AppPrefs.isNewMultiMusic(appContext)) {
                AppPrefs.setNewMultiMusic(appContext, true);
                soundAdapter.notifyDataSetChanged();
            }
            isExporting2 = true;
            isFirstLaunch = false;
            updateSoundVolumeView((SoundEntity) null);
            Intent intent = new Intent(appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);//放的是mediadatabase
            startActivityForResult(intent, 12);
            return;
        }
        soundAdapter.setSelectedPosition(position);

        // The list is always cleared first, so an entry equal to "" leaves no music track.
        String musicFile = fxNames[position];
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            mediaDatabase.upCameraClipAudio();
        }
        if (!"".equals(musicFile)) {
            String fullMusicPath = FileManager.preloadMusicDir + musicFile;
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(fullMusicPath));
            // MediaPlayer.create returns null when the file cannot be opened; then no track is
            // added.
            if (mp != null) {
                // Zero means the volume is unset, so 50 is used.
                if (initialPosition == 0) {
                    initialPosition = 50;
                }
                SoundEntity se = SoundEntity.createSoundEntity(musicFile, fullMusicPath, 0, 0, mp.getDuration(), mp.getDuration(), true, initialPosition);

                se.gVideoStartTime = 0;
                // Seconds to milliseconds, for example 12.5 s gives 12500.
                se.gVideoEndTime = (int) (clipManager.getTimeline().getTotalDurationSec() * 1000);
                se.index = position;
                mediaDatabase.addSoundEntity(se);
            }
        }
        if (clipManager != null) {
            clipManager.updateMediaDatabase(mediaDatabase);
        }
        if (audioClipService != null) {
            audioClipService.setSoundList(mediaDatabase.getSoundList());
        }
        if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
            updateSoundVolumeView(mediaDatabase.getSoundList().get(0));
        } else {
            updateSoundVolumeView((SoundEntity) null);
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            videoPlayer.resetPlayState();
            pauseAllServices();
        }
        videoPlayer.setRenderTime(0.0f);//从头开始
        // Like the theme path, this restarts from the first clip's trim start and needs at least
        // one clip.
        videoPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());//从头开始
        filterChanged = true;
        // The player was paused above, so this starts playback from the beginning.
        togglePlayback(videoPlayer.isPlaying(), false);
        reloadClips();
    }
}
