package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdsInitUtil;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.model.ColorItem;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.Serializable;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static int currentToolIndex = 0;
    public static Context appContext;

    public static EditorActivity instance;

    public static int[] musicLabelIds = {R.string.music_preload_loacal, R.string.effectnone};
    /**
     * Intent saved when the storage permission is missing, before handing over to SplashActivity.
     */
    public static Intent launchIntent = null;

    private Button watermarkButton;

    private MSeekbarNew progressSeekBar;

    private boolean fromEditorChoose;
    private View menuView;

    private int contestId;

    private MediaDatabase mediaDatabase;

    private MediaClip currentClip;

    private String mediaType;
    private PowerManager.WakeLock wakeLock;

    private boolean initialized;

    public static int exportHeight2 = 0;
    private Handler uiHandler;

    private String themeName;

    private int ordinal;
    private int applyThemeId;
    private boolean clipDeleted;
    private String mSingleClipFlag;

    float mPendingSeconds;
    SeekBar seekBar;

    /**
     * Refreshes the player when a message arrives on channels 6 to 9.
     */
    private class PlaybackStateListener implements MessageListener {

        @Override
        public void onMessage(BusMessage message) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared before the permission check, so it is dropped even when the activity finishes
        // right away.
        VideoEditorApplication.getInstance().cachedEditorData = null;

        // Without the storage permission, the incoming intent is kept in launchIntent and the
        // splash screen takes over. This activity finishes before any editor state is built.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchIntent = getIntent();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        Logger.logInfo("TimeTag", "EditorActivity.onCreate begin");
        // The static instance is set only after the permission check passes.
        instance = this;
        VideoEditorApplication.getInstance().prepareEditor();
        VideoEditorApplication.getInstance().initResources();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.loadSettings();
        SystemMemoryInfo.logMemory("EditorActivity onCreate before:");

        initialized = true;
        uiHandler = new Handler();

        FxTitleEntity.getFxTitleEntityInstance().resetState();
        VideoEditorApplication.getInstance().getDraftBoxHandler().clear();

        boolean isdraft = false;
        if (getIntent() != null) {
            // A draft entity in the intent wins. "serializableImgData" is read only when no draft
            // supplied a database.
            Serializable serializable = getIntent().getSerializableExtra("draftboxentity");
            if (serializable != null) {
                DraftBoxEntity draftBoxEntity = (DraftBoxEntity) serializable;
                if (draftBoxEntity != null) {
                    isdraft = true;
                    VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity(draftBoxEntity);
                    mediaDatabase = draftBoxEntity.getMediaDatabase();
                }
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock is only created here. It stays null when no PowerManager is available.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.initialize();
        appContext = this;
        String isOneClip = getIntent().getStringExtra("isone_clip");
        Logger.logInfo("cxs", "one_clip=" + isOneClip);
        // A missing or empty extra leaves mSingleClipFlag unchanged.
        if (!TextUtils.isEmpty(isOneClip)) {
            mSingleClipFlag = isOneClip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        themeName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);

        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        // A non-empty load_type stored in the database takes precedence. The "load_type" extra is
        // the fallback, and is also used when there is no database.
        if (mediaDatabase != null) {
            if (!TextUtils.isEmpty(mediaDatabase.load_type)) {
                mediaType = mediaDatabase.load_type;
            } else {
                mediaType = getIntent().getStringExtra("load_type");
            }
        } else {
            mediaType = getIntent().getStringExtra("load_type");
        }
        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

        // With no database, handleStartIntent decides whether to go on. If it returns false,
        // onCreate stops before any layout is set. The static flag makes ad setup run at most once
        // per process.
        if (mediaDatabase == null) {
            boolean handled = handleStartIntent();
            if (!handled) {
                return;
            }
            if (AdsInitUtil.is_ads_init == false) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, uiHandler);
            }
        }

        // Pick a layout for 800x480 and 480x320 screens
        int w = 800;
        int h = 480;
        // The layout is chosen by pixel area (width times height), not by each side: 800*480 =
        // 384000, and 153600 = 480*320. Any other area gets the default layout.
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == w
                * h) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if (VideoEditorApplication.getScreenWidth(appContext, true)
                * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.editor_activity_new_480x320);
        } else {
            setContentView(R.layout.editor_activity_new);
        }

        // With no database, the background is always mode 2 on black.
        if (mediaDatabase == null) {
            hl.productor.fxlib.FxSettings.backgroundMode = 2;
            hl.productor.fxlib.FxSettings.backgroundColor = Color.BLACK;
        } else {
            // Coming from the editor chooser, the database takes the current global mode.
            // Otherwise a stored 0 is replaced by mode 2 and written back, so later saves keep it.
            if (fromEditorChoose) {
                mediaDatabase.background_color = hl.productor.fxlib.FxSettings.backgroundMode;
            } else {
                if (mediaDatabase.background_color == 0) {
                    mediaDatabase.background_color = 2;
                    hl.productor.fxlib.FxSettings.backgroundMode = 2;
                } else {
                    hl.productor.fxlib.FxSettings.backgroundMode = mediaDatabase.background_color;
                }
            }

            // Mode 1 gives white, mode 2 black, and mode 3 black with the background effect on.
            // Later modes count from 4: mode 4 picks the first entry of the background color list,
            // and mode 6 picks the third.
            if (hl.productor.fxlib.FxSettings.backgroundMode == 1) {
                hl.productor.fxlib.FxSettings.backgroundColor = Color.WHITE;
                hl.productor.fxlib.FxSettings.backgroundEffectEnabled = false;
            } else if (hl.productor.fxlib.FxSettings.backgroundMode == 2) {
                hl.productor.fxlib.FxSettings.backgroundColor = Color.BLACK;
                hl.productor.fxlib.FxSettings.backgroundEffectEnabled = false;
            } else if (hl.productor.fxlib.FxSettings.backgroundMode == 3) {
                hl.productor.fxlib.FxSettings.backgroundColor = Color.BLACK;
                hl.productor.fxlib.FxSettings.backgroundEffectEnabled = true;
            } else {
                // Modes from 4 on index the application's background color list
                hl.productor.fxlib.FxSettings.backgroundColor = getResources().getColor(
                        ((ColorItem) VideoEditorApplication.getInstance().getBackgroundColors()
                                .get(hl.productor.fxlib.FxSettings.backgroundMode - 4)).colorResId);
                hl.productor.fxlib.FxSettings.backgroundEffectEnabled = false;
            }
        }

        if (applyThemeId > 0) {
            applyThemeMusic(applyThemeId);
        }
        initViews();
        showSelectClipsPopup();

        String savePathDir = FileManager
                .getOutputDir(3);
        File fpath = new File(savePathDir);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        if (mediaDatabase != null) {
            progressSeekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // These statics outlive the activity, so each creation resets them.
        currentToolIndex = 0;
        exportHeight2 = 0;
        SystemMemoryInfo.logMemory("EditorActivity onCreate after:");

        // Panel 0 is switched last and is the only one passed true.
        switchPanel(2, false);
        switchPanel(1, false);
        switchPanel(3, false);
        switchPanel(0, true);

        // When ads cannot be shown, both feature flags are cleared and the watermark button is
        // hidden. Otherwise featureMode 0 marks the feature as offered and keeps the button
        // visible; mode 1 unlocks it. Every other mode hides the button.
        if (!FeatureGate.canShowAds(appContext)) {
            hl.productor.fxlib.FxSettings.featureUnlocked = false;
            hl.productor.fxlib.FxSettings.featureOffered = false;
            watermarkButton.setVisibility(View.GONE);
        } else {
            if (hl.productor.fxlib.FxSettings.featureMode == 0) {
                hl.productor.fxlib.FxSettings.featureOffered = true;
            } else if (hl.productor.fxlib.FxSettings.featureMode == 1) {
                hl.productor.fxlib.FxSettings.featureUnlocked = true;
                watermarkButton.setVisibility(View.GONE);
            } else {
                watermarkButton.setVisibility(View.GONE);
            }
        }
        AppState.initState();

        // A draft's database is not reloaded; only one passed in directly goes through
        // reloadClips.
        if (isdraft == false) {
            if (mediaDatabase != null) {
                reloadClips();
            }
        }
        Logger.logInfo("TimeTag", "EditorActivity.onCreate end");
        menuView = findViewById(R.id.menuView);
    }

}
