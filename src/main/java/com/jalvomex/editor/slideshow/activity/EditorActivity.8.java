package com.jalvomex.editor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.EffectAdapter;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static Bitmap previewBitmap = null;
    /**
     * Used as parallel arrays for item type 2, so both must keep the same length.
     */
    public static int[] iconResIds = new int[]{
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none
    };
    public static int[] labelResIds = new int[]{
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    public static Intent launchIntent = null;
    /**
     * Sent to the settings screen as the glViewWidth extra.
     */
    public static int currentToolIndex = 0;
    public static int exportHeight2 = 0;
    private int lastPosition;
    // Music panel layouts
    private RelativeLayout musicNewLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout mSoundLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameText;
    private TextView mSoundDurationText;
    private HorizontalListView clipListView;
    private SlidingThemeFilterTransAdapter clipListAdapter;
    private HorizontalListView advanceList;
    private EffectAdapter effectAdapter;
    private Button playButton;
    private Button audioToggleButton;
    private boolean busy;
    private HorizontalListView effectListView;
    private SlidingThemeFilterTransAdapter themeAdapter;
    private Button actionButton;
    private HorizontalListView musicList;
    private RelativeLayout titleLayout;

    // Refreshes the theme list when material download events arrive
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            // Channels 6 to 9 all rebuild the theme list. Keep these cases in step with
            // registerRefreshEvents and unregisterRefreshEvents.
            switch (msg.getChannel()) {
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

    private int panelMode;
    private PlaybackStateListener listener;
    private final String TAG;

    private VideoPlayer videoPlayer;
    private EditorController clipManager;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;

    private int clipStartIndex;

    private float mPendingDuration;
    private boolean exportEnabled;

    float offsetX;

    float mRenderTime;

    float mPendingSeconds;

    private boolean filterChanged;
    private boolean isPreviewing;
    private int panelIndex;

    int touchDownX;
    int touchDownY;
    boolean canShowTip;
    private View.OnClickListener itemClickListener;
    private View.OnTouchListener itemTouchListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Android re-runs this before showing the menu, so export availability follows
        // exportEnabled at that moment.
        if (exportEnabled) {
            menu.findItem(com.jalvomex.editor.slideshow.Rlide.R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(com.jalvomex.editor.slideshow.Rlide.R.id.action_export).setEnabled(false);
        }

        if (UserInfoPrefs.isClickVideoSetting(appContext)) {
            menu.findItem(com.jalvomex.editor.slideshow.Rlide.R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == com.jalvomex.editor.slideshow.Rlide.R.id.action_settings) {
            MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");

            // The flag is stored on the first tap, and the icon is swapped here because the menu
            // is not rebuilt yet.
            if (!UserInfoPrefs.isClickVideoSetting(appContext)) {
                UserInfoPrefs.setClickVideoSetting(appContext, true);
                item.setIcon(R.drawable.ic_edit_setting);
            }

            Intent intent = new Intent();
            // The extra names are used as they stand. They carry currentToolIndex and
            // exportHeight2.
            intent.putExtra("glViewWidth", currentToolIndex);
            intent.putExtra("glViewHeight", exportHeight2);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // Request code 18 identifies the settings result.
            startActivityForResult(intent, 18);

            return true;
        } else if (id == com.jalvomex.editor.slideshow.Rlide.R.id.action_export) {

            // Each guard returns true so the menu event is consumed even when no export starts.
            if (videoPlayer == null) {
                return true;
            }

            if (mediaDatabase == null) {
                return true;
            }
            if (isDoubleClick()) {
                return true;
            }

            // Passing true for the playing state pauses through releasePlayer before exporting.
            if (videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }

            // The holiday theme stays locked until it is unlocked by sharing
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == ThemeManager.getLocalThemeId(2)
                    && !UserInfoPrefs.getThemeHolidayLock(appContext) && !VideoEditorApplication.isUnlockedVersion()) {
                MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                LayoutInflater inflater = LayoutInflater.from(appContext);
                View dialogView = inflater.inflate(R.layout.dialog_facebook_share, null);
                final Dialog dialog = new ResizableDialog(appContext, R.style.fade_dialog_style);
                dialog.setContentView(dialogView);

                LinearLayout shareFacebookLayout = dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ll_share_facebook);
                shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        unlockThemeByShare();
                    }
                });

                dialog.show();
                // The locked case stops here. Export proceeds only on a later tap once the lock
                // flag is set or the version is unlocked.
                return true;
            }

            MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");

            if (mediaDatabase.hasAudio()) {
                MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
            }

            // The export type is read with a default of 0, and clips are reloaded before the
            // dialog opens.
            clipStartIndex = AppPrefs.getExportType(appContext, 0);
            reloadClips();

            Logger.logInfo("showExportDialog", "showExportDialog---77777");

            showExportDialog2();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateFilterSelection(int index) {
        // Falls back to the database's current clip and does nothing if there is none.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }

        // Only updates while the clip list is visible. currentClip.fxFilterEntity must be non-null
        // here.
        if (clipListView.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            clipListAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
        }

    }

    /**
     * The bitmap is decoded once and cached in a static field. When animateTitles is off, this
     * returns whatever is cached, possibly null.
     */
    public static Bitmap loadTransparencyBitmap() {
        if (FxConfig.animateTitles) {
            if (previewBitmap == null) {
                previewBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance()
                        .getResources(), R.drawable.video_transparency);
            }
        }
        return previewBitmap;
    }

    public void togglePlayback(boolean playing, boolean touching) {
        Logger.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        // Ignored while busy or before the player and controller exist. playing is the current
        // state, so true pauses and false plays.
        if (videoPlayer == null || clipManager == null || busy) {
            return;
        }

        if (playing) {
            playButton.setVisibility(View.VISIBLE);
            releasePlayer();
        } else {
            playButton.setVisibility(View.GONE);
            videoPlayer.play();

            // The first play after a filter change skips startTimer and marks preview mode
            // instead.
            if (filterChanged) {
                filterChanged = false;
                isPreviewing = true;
            } else {
                videoPlayer.startTimer();
            }

            // Playback always runs across the whole timeline, not a single clip.
            if (videoPlayer.getCurrentClipIndex() != -1) {
                videoPlayer.setCurrentClipIndex(-1);
            }

            // A value of zero or less means the duration is not known yet, so it is taken from the
            // timeline once and reused.
            if (mPendingDuration <= 0) {
                mPendingDuration = clipManager.getTimeline().getTotalDuration();
            }
            // A 0.1 s margin stops services from restarting at the very end. For example, with a
            // total of 12.0 and a render time of 11.95, nothing starts.
            if (videoPlayer.getRenderTime() < (mPendingDuration - 0.1f)) {
                startAllServices();
            }
        }
    }

    /**
     * All panels are hidden first so that at most one is visible afterwards. panelMode keeps the
     * last panel even when show is false.
     */
    private void switchPanel(int panel, boolean show) {
        panelMode = panel;

        effectListView.setVisibility(View.GONE);
        clipListView.setVisibility(View.GONE);
        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        musicNewLayout.setVisibility(View.GONE);

        if (panel == 2 && show) {
            AnalyticsHelper.logEventWithParams("点击配乐", new JSONObject());
            musicNewLayout.setVisibility(View.VISIBLE);

            // Only the first sound in the list is shown in the music panel.
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout.setVisibility(View.GONE);
                mSoundLayout.setVisibility(View.VISIBLE);
                mSoundDurationText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
                SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
                mSoundNameText.setText(soundEntity.name);
                mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                updateSoundVolumeView(soundEntity);
            } else {
                addMusicLayout.setVisibility(View.VISIBLE);
                mSoundLayout.setVisibility(View.GONE);
                mSoundDurationText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateSoundVolumeView((SoundEntity) null);
            }

        } else {
            // Every panel other than the music panel clears the volume view.
            updateSoundVolumeView((SoundEntity) null);

        }

        switch (panelMode) {
            case 0:
                // The adapter is built once and then reused. Later theme changes reach it through
                // refreshPlayer.
                if (themeAdapter == null) {
                    checkU3dEffect();
                    themeAdapter = new SlidingThemeFilterTransAdapter(appContext,
                            buildItemList(0), true, panelMode);
                    themeAdapter.setShowEditMark(canShowTip);
                    effectListView.setAdapter(themeAdapter);
                }
                if (show) {
                    effectListView.setVisibility(View.VISIBLE);
                }

                // mediaDatabase must be non-null for panel 0. A positive theme id is selected by
                // id, and anything else falls back to position 1.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        themeAdapter.setSelectedId(fxThemeId);
                    } else {
                        themeAdapter.setSelectedPosition(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedPosition(1);
                }

                break;

            case 1:
                if (clipListAdapter == null) {
                    clipListAdapter = new SlidingThemeFilterTransAdapter(appContext,
                            buildItemList(1), false, panelMode);
                    clipListView.setAdapter(clipListAdapter);
                }
                if (show) {
                    // The selection follows clip 0. A positive filterId is mapped to a list
                    // position, otherwise the stored index is used. It stays -1 when there is no
                    // clip or filter.
                    MediaClip clip = mediaDatabase.getClip(0);
                    int clipFilterPosition = -1;
                    if ((clip != null) && (clip.fxFilterEntity != null)) {
                        if (clip.fxFilterEntity.filterId > 0) {
                            clipFilterPosition = ThemeManager.getFilterInfo(clip.fxFilterEntity.filterId, 0);
                        } else {
                            clipFilterPosition = clip.fxFilterEntity.index;
                        }
                    }
                    clipListAdapter.setSelectedPosition(clipFilterPosition);
                    clipListView.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                if (effectAdapter == null) {
                    effectAdapter = new EffectAdapter(appContext,
                            buildItemList(3), itemClickListener,
                            itemTouchListener);
                    effectAdapter.setShowSelection(false);
                    advanceList.setAdapter(effectAdapter);
                }
                if (show) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                if (show) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                // The title panel is refreshed even when it is not shown.
                updateTitlePanel();
                break;

            default:
                break;
        }
    }

    /**
     * Must cover the same channels that registerRefreshEvents subscribes to.
     */
    private void unregisterRefreshEvents() {
        MessageBus.getInstance()
                .unregister(Integer.valueOf(6),
                        listener);
        MessageBus.getInstance()
                .unregister(Integer.valueOf(7),
                        listener);
        MessageBus.getInstance()
                .unregister(Integer.valueOf(8),
                        listener);
        MessageBus.getInstance()
                .unregister(Integer.valueOf(9),
                        listener);
    }

    private void registerRefreshEvents() {
        // The listener is created once so that unregisterRefreshEvents removes the same instance.
        if (listener == null) {
            listener = new PlaybackStateListener();
        }
        MessageBus.getInstance()
                .register(6,
                        listener);
        MessageBus.getInstance()
                .register(7,
                        listener);
        MessageBus.getInstance()
                .register(8,
                        listener);
        MessageBus.getInstance()
                .register(9,
                        listener);
    }

    private void refreshPlayer() {
        Logger.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if (themeAdapter != null) {
            themeAdapter.setItems(buildItemList(0));

            // A theme entity with id zero or less falls through to the title check here, while
            // switchPanel selects position 1 for it directly.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.setSelectedId(1);
            } else {
                themeAdapter.setSelectedPosition(1);
            }
        }
    }

    /**
     * Types 0 to 3 are handled. Any other type leaves iconIds null, so the loop after the switch
     * cannot run with it.
     */
    private List<EditItem> buildItemList(int type) {
        List<EditItem> items = new ArrayList<EditItem>();
        int[] iconIds = null;
        int[] labelIds = null;
        EditItem newTheme;
        switch (type) {
            // Theme order is the first entry, then recommended themes in JSON order, then theme id
            // 1, then downloaded themes not already listed, then the four built-in themes.
            case 0:
                newTheme = new EditItem();
                newTheme.iconResId = ThemeManager.getThemeInfo(0, 1);
                newTheme.name = getResources().getString(ThemeManager.getThemeInfo(0, 2));
                items.add(newTheme);

                List<EditItem> downloadList = new ArrayList<>();
                List<Material> downloadedList = VideoEditorApplication.getInstance().getDaoHelper().materialDao.getMaterialsByType(5);
                Map<Integer, EditItem> downloadedMap = new HashMap<Integer, EditItem>();
                ArrayList<Material> downloadingList = new ArrayList<>();

                int downloadedSize = downloadedList.size();
                if (downloadedSize > 0) {
                    // Downloaded themes
                    for (int i = 0; i < downloadedSize; i++) {
                        Material downloadedMaterial = downloadedList.get(i);

                        final EditItem inf = new EditItem();
                        inf.id = downloadedMaterial.getId();
                        inf.musicId = downloadedMaterial.getMusic_id();
                        inf.iconResId = 0;
                        inf.path = downloadedMaterial.getSave_path();
                        // Normalised to end with a separator so file names can be appended
                        // directly.
                        if (!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = downloadedMaterial.getMaterial_name();
                        inf.verCode = downloadedMaterial.getVer_code();

                        downloadList.add(inf);
                        downloadedMap.put(inf.id, inf);

                        Logger.logDebug("DownMaterial", "material: " + downloadedMaterial.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                // Recommended themes, which may not be downloaded yet
                String themeRecommendMaterialList = AppPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> markCurrentTheme = new HashMap<Integer, Integer>();
                if (!TextUtils.isEmpty(themeRecommendMaterialList)) {
                    try {
                        JSONArray themeRecommendMaterialArray = new JSONArray(themeRecommendMaterialList);
                        for (int i = 0; i < themeRecommendMaterialArray.length(); i++) {
                            JSONObject itemJSONObject = themeRecommendMaterialArray.getJSONObject(i);
                            int mInfId = itemJSONObject.getInt("id");

                            EditItem inf = null;
                            // An already-downloaded recommendation reuses the downloaded item, so
                            // it appears only once and is not queued again.
                            if (downloadedMap.containsKey(mInfId)) {
                                inf = downloadedMap.get(mInfId);
                            } else {
                                inf = new EditItem();
                                inf.id = mInfId;
                                inf.musicId = itemJSONObject.getInt("music_id");
                                inf.iconResId = 0;
                                // For a theme that is not downloaded yet, path holds the
                                // material_icon value instead of a save directory.
                                inf.path = itemJSONObject.getString("material_icon");
                                inf.name = itemJSONObject.getString("material_name");
                                inf.verCode = itemJSONObject.getInt("ver_code");
                                inf.needDownload = 1;
                            }

                            if (inf.needDownload == 1) {
                                Material material = new Material();
                                material.setId(inf.id);
                                material.setMaterial_name(inf.name);
                                material.setMaterial_icon(inf.path);
                                material.setMaterial_type(5);
                                material.setMusic_id(inf.musicId);

                                downloadingList.add(material);
                                inf.setMaterial(material);
                            }

                            items.add(inf);
                            // Used only as a set of ids, so downloaded themes already shown as
                            // recommendations are skipped below.
                            markCurrentTheme.put(inf.id, inf.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                newTheme = new EditItem();
                newTheme.id = 1;
                newTheme.iconResId = ThemeManager.getThemeInfo(1, 1);
                newTheme.name = getResources().getString(ThemeManager.getThemeInfo(1, 2));
                newTheme.needDownload = 0;
                items.add(newTheme);
                // Downloaded themes that are not in the recommended list
                if (downloadedSize > 0) {
                    for (EditItem tipInfo : downloadList) {
                        if (!markCurrentTheme.containsKey(tipInfo.id)) {
                            items.add(tipInfo);
                        }
                    }

                    downloadList.clear();
                }

                // Built-in themes
                for (int i = 0; i < 4; i++) {

                    newTheme = new EditItem();
                    int themeId = ThemeManager.getLocalThemeId(i + 1);
                    newTheme.id = themeId;
                    newTheme.musicId = ThemeManager.getThemeInfo(themeId, 7);
                    newTheme.iconResId = ThemeManager.getThemeInfo(themeId, 1);
                    newTheme.name = getResources().getString(ThemeManager.getThemeInfo(themeId, 2));

                    String themeDir = ThemeManager.getThemeInfoString(themeId, 6);
                    int isNewTheme = ThemeManager.getThemeInfo(themeId, 5);

                    // Already present on disk, no download needed
                    if ((isNewTheme == 1) && FileUtil.isFileExist(themeDir + "config.json")) {
                        isNewTheme = 0;
                    }

                    if (isNewTheme == 1) {
                        Material material = new Material();
                        material.setId(newTheme.id);
                        material.setMaterial_name(newTheme.name);
                        // Built-in themes are queued as type 6. Downloaded and recommended themes
                        // use type 5.
                        material.setMaterial_type(6);
                        material.setMusic_id(newTheme.musicId);

                        downloadingList.add(material);
                        newTheme.setMaterial(material);
                    }

                    newTheme.downloadProgress = 0;
                    newTheme.needDownload = isNewTheme;
                    newTheme.path = themeDir;
                    items.add(newTheme);
                }

                // Every type-0 build queues the pending downloads, including rebuilds triggered
                // from refreshPlayer.
                MaterialDownloadManager.addMaterials(appContext, downloadingList);
                return items;
            case 1:
                // The filter list has exactly 32 entries. Position i maps to
                // ThemeManager.getFilterId(i).
                iconIds = new int[32];
                labelIds = new int[32];

                for (int i = 0; i < iconIds.length; i++) {
                    int filterId = ThemeManager.getFilterId(i);
                    iconIds[i] = ThemeManager.getFilterInfo(filterId, 1);
                    labelIds[i] = ThemeManager.getFilterInfo(filterId, 2);
                }
                break;
            case 2:
                iconIds = iconResIds;
                labelIds = labelResIds;
                break;
            case 3:
                iconIds = EditorActivity.toolboxIconResIds;
                labelIds = EditorActivity.toolboxLabelResIds;
                break;
            default:
                break;
        }
        // iconIds and labelIds are parallel arrays and must be the same length.
        for (int i = 0; i < iconIds.length; i++) {
            EditItem inf = new EditItem();
            inf.iconResId = iconIds[i];
            inf.name = getResources().getString(labelIds[i]);
            items.add(inf);
        }
        return items;
    }

    /**
     * Pauses the player, stops the timer and services, then shows the play button again.
     */
    private void releasePlayer() {

        videoPlayer.pause();

        videoPlayer.stopTimer();

        pauseAllServices();

        playButton.setVisibility(View.VISIBLE);
    }

    private void updateAudioToggle(boolean isDialog, boolean needReload) {

        // Does nothing unless clip audio is supported. isDialog becomes the button's selected
        // state.
        if (VideoEditorApplication.supportsClipAudio) {
            mediaDatabase.getCurrentClip();
            if (isDialog) {
                audioToggleButton.setSelected(true);
            } else {
                audioToggleButton.setSelected(false);
            }
            if (needReload) {
                reloadClips();
            }
        }
    }

}
