package com.jalvomex.editor.slideshow.activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.adapter.FontAdapter;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerOvalView;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerSeekBar;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * This screen edits the project's text overlays on a copy of the text list. It also keeps audio,
 * voice and sound effect playback in step with the preview player, and shows download progress for
 * style materials.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {
    private static int canvasWidth;
    private static int canvasHeight;
    public static boolean isRtlLanguage = false;
    public static boolean hasTextChanged = false;
    public static int baseWidth = 0;
    public static int baseHeight = 0;
    public static boolean firstRun = true;
    private TextTimelineView timelineView;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private int seekPosition;
    private ArrayList<TextEntity> textEntities;
    private RelativeLayout videoLayout;
    private FrameLayout previewContainer;
    private VideoPlayer player;
    private EditorController clipEditor;
    private Handler handler;
    private ConfigTextActivity activity;
    private PuzzleToken selectedToken;
    private FreePuzzleView puzzleView;
    private Button textSetButton;
    private Button durationButton;
    private LinearLayout fontPanel;
    private List<String> fontNames;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private String editorType;
    private int fontId;
    private float offsetX;
    private float offsetY;
    private boolean isMoveStarted;
    private boolean isMoveFinished;
    private float textSize;
    private TextEntity currentText;
    private boolean isPopupShown;
    private PopupWindow popupWindow;
    private ImageView previewImage;
    private MediaClip headerClip;
    private MediaClip footerClip;
    private Handler invalidateHandler;
    private Toolbar toolbar;
    private boolean isFontChanged;
    private boolean isStyleChanged;
    private boolean isPanelOpen;
    private Button styleButton;
    private LinearLayout stylePanel;
    private RecyclerView styleRecyclerView;
    private EffectListAdapter styleAdapter;
    private LinearLayout colorPanel;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    private DisplayMetrics displayMetrics;
    private RelativeLayout textSettingsLayout;
    private ImageView boldImage;
    private ImageView italicImage;
    private ImageView shadowImage;
    private ImageView alignLeftImage;
    private ImageView alignCenterImage;
    private ImageView alignRightImage;
    private SeekBar alphaSeekBar;
    private TextView alphaText;
    List<String> fontKeys;
    List<String> fontPaths;
    private MediaDatabase mediaDatabase;
    private FrameLayout previewFrame;
    private Button playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private final String logTag;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    int selectedIndex;
    private boolean isPlaying;
    float durationSeconds;
    private int lastSelectedId;
    private String fontKey;
    private float startTime;
    private float endTime;
    private String textContent;
    private int colorIndex;
    private float textCenterX;
    private float textCenterY;
    private String[] fontNameArray;
    private int popupDelayTime;
    private int minTextDuration;
    private float renderTime;
    private int clipIndex;
    private boolean isFirstLoad;
    private int timelinePosition;
    private boolean isSeeking;
    private int scrollPosition;
    private Boolean isModified;
    private int headerDuration;
    List<String> fontFiles;
    private boolean initialized;
    private boolean hasResumed;
    private boolean isTextAdded;
    private boolean isTextDeleted;
    private boolean canAddText;
    private boolean isDownloading;
    Messenger messenger;
    private String selectedMaterialPath;
    private int materialCount;
    int downloadCount;
    private String editText;
    private String originalText;
    private FxMoveDragEntity moveDragEntity;
    private List<FxMoveDragEntity> moveDragList;
    private ServiceConnection messengerConnection;
    private ShareHelper.Callback shareCallback;
    boolean isTouching;
    ArrayList<String> downloadingList;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxSoundServiceConnection;
    int moveStartTime;
    int moveEndTime;
    float moveOffset;
    int moveIndex;
    private boolean isMoving;
    boolean isFirstMove;
    private float downX;
    private float downY;
    private int maxTextSize;
    private int minTextSize;
    private int defaultTextSize;
    private boolean isBold;
    private boolean isItalic;
    private boolean isShadow;
    private int textAlpha;
    private int textAlign;
    private boolean isAlphaChanged;
    private Handler downloadHandler;

    public ConfigTextActivity() {
        logTag = "ConfigTextActivity";
        audioService = null;
        voiceService = null;
        fxSoundService = null;
        selectedIndex = -1;
        isPlaying = false;
        durationSeconds = 0.0F;
        lastSelectedId = -1;
        // These are the defaults for a new text: font key "9", centre at 50,50, and a size between
        // 10 and 45 starting at 25. Alpha 255 means fully opaque, and -1 means no selection or
        // colour chosen.
        fontKey = "9";
        startTime = 0.0F;
        endTime = 0.0F;
        textContent = null;
        colorIndex = -1;
        textCenterX = 50.0F;
        textCenterY = 50.0F;
        fontNameArray = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
                "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
        popupDelayTime = 0;
        minTextDuration = 500;
        renderTime = 0.0F;
        clipIndex = 0;
        isFirstLoad = true;
        timelinePosition = 0;
        isSeeking = false;
        scrollPosition = 0;
        isModified = false;
        headerDuration = 0;
        fontFiles = new ArrayList<>();
        initialized = false;
        hasResumed = false;
        isTextAdded = false;
        isTextDeleted = false;
        canAddText = true;
        isDownloading = false;
        messenger = null;
        selectedMaterialPath = "";
        materialCount = 0;
        downloadCount = 0;
        editText = "";
        originalText = "";
        moveDragEntity = null;
        moveDragList = null;
        messengerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // messenger is null whenever the service is not connected, so any sender must
                // check it first.
                ConfigTextActivity.this.messenger = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.messenger = null;
            }
        };
        shareCallback = new ShareHelper.Callback() {
            @Override
            public void onShowDialog() {
                DialogUtils.showTipDialog(ConfigTextActivity.this.activity,
                        ConfigTextActivity.this.getString(com.jalvomex.editor.slideshow.R.string.editor_text_dialog_title),
                        ConfigTextActivity.this.getString(com.jalvomex.editor.slideshow.R.string.share_wei_xin_friend_maseege),
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
            }
        };
        isTouching = false;
        downloadingList = new ArrayList<>();
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.audioService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.audioService = ((AudioClipService.LocalBinder) binder).getService();
                if (ConfigTextActivity.this.audioService != null) {
                    // This service needs mediaDatabase, which is set in onCreate, so binding must
                    // happen after that. The music state and sound list are given before playback
                    // starts, and the player is attached last.
                    ConfigTextActivity.this.audioService.setMusicState(ConfigTextActivity.this.mediaDatabase.f_music, ConfigTextActivity.this.mediaDatabase.f_music);
                    ConfigTextActivity.this.audioService.setSoundList(ConfigTextActivity.this.mediaDatabase.getSoundList());
                    ConfigTextActivity.this.audioService.startPlayback();
                    ConfigTextActivity.this.audioService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        voiceServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.voiceService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.voiceService = ((VoiceClipService.LocalBinder) binder).getService();
                if (ConfigTextActivity.this.voiceService != null) {
                    ConfigTextActivity.this.voiceService.setMusicState(ConfigTextActivity.this.mediaDatabase.f_music, ConfigTextActivity.this.mediaDatabase.f_music);
                    ConfigTextActivity.this.voiceService.setVoiceList(ConfigTextActivity.this.mediaDatabase.getVoiceList());
                    // Voice positions count the intro, so the intro length is added to the player
                    // time. For example, a render time of 2.5 s and a headerDuration of 3000 gives
                    // a seek to 5500 ms. This line reads player without a null check, so the
                    // player must exist before this service connects.
                    ConfigTextActivity.this.voiceService.seekTo((int) (ConfigTextActivity.this.player.getRenderTime() * 1000.0F)
                            + ConfigTextActivity.this.headerDuration, ConfigTextActivity.this.player.isPlaying());
                    ConfigTextActivity.this.voiceService.startPlayback();
                    ConfigTextActivity.this.voiceService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        fxSoundServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (ConfigTextActivity.this.fxSoundService != null) {
                    ConfigTextActivity.this.fxSoundService.setFxSoundList(ConfigTextActivity.this.mediaDatabase.getFxSoundEntityList());
                    if (ConfigTextActivity.this.player != null) {
                        // Sound effect positions are taken straight from the player time in
                        // milliseconds, with no intro offset. The seek is skipped when there is no
                        // player yet.
                        ConfigTextActivity.this.fxSoundService.seekTo((int) (ConfigTextActivity.this.player.getRenderTime() * 1000.0F));
                    }
                    ConfigTextActivity.this.fxSoundService.startPlayback();
                    ConfigTextActivity.this.fxSoundService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        moveStartTime = 0;
        moveEndTime = 0;
        moveOffset = 0.0F;
        moveIndex = -1;
        isMoving = false;
        isFirstMove = true;
        downX = 0.0F;
        downY = 0.0F;
        maxTextSize = 45;
        minTextSize = 10;
        defaultTextSize = 25;
        isBold = false;
        isItalic = false;
        isShadow = false;
        textAlpha = 255;
        textAlign = 0;
        isAlphaChanged = false;
        // Reports progress of subtitle style material downloads to the style list
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 3:
                        {
                            SiteInfoBean siteInfo = (SiteInfoBean) message.getData().getSerializable("item");
                            if (siteInfo != null) {
                                if (ConfigTextActivity.this.styleAdapter != null) {
                                    ConfigTextActivity.this.styleAdapter.notifyDataSetChanged();
                                }
                                // The check compares free storage with the bytes still to fetch,
                                // fileSize minus downloadLength. For example, a 10 MB file with 4
                                // MB done needs 6 MB free. When space is short, only the storage
                                // toast is shown and the network check is skipped.
                                if (MaterialDownloadUtils.getFreeSpace()
                                        < siteInfo.fileSize - siteInfo.downloadLength) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                if (!NetworkUtil.isNetworkAvailable(ConfigTextActivity.this.activity)) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    case 4:
                        {
                            int materialId = message.getData().getInt("materialID");
                            if (ConfigTextActivity.this.styleRecyclerView != null) {
                                // Progress views are found by tags built from the material id
                                // ("pb", "iv_down", "tv_process" plus the id). The list adapter
                                // must set the same tags. When an item is not on screen, the
                                // lookup returns null and the update is skipped.
                                ProgressBar bar = (ProgressBar) ConfigTextActivity.this.styleRecyclerView.findViewWithTag("pb" + materialId);
                                // Visibility 8 is View.GONE and 0 is View.VISIBLE. The current
                                // state is checked first so that unchanged views are not touched.
                                if (bar != null && bar.getVisibility() != 8) {
                                    bar.setVisibility(8);
                                }
                                ImageView view = (ImageView) ConfigTextActivity.this.styleRecyclerView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                            }
                            if (ConfigTextActivity.this.styleAdapter != null) {
                                // The selection is set before the list is reloaded, so the rebuilt
                                // list keeps the current text's style marked.
                                if (ConfigTextActivity.this.currentText != null) {
                                    ConfigTextActivity.this.styleAdapter.setSelectedId(ConfigTextActivity.this.currentText.subtitleU3dId);
                                }
                                ConfigTextActivity.this.styleAdapter.setMaterialList(ConfigTextActivity.this.getSubtitleMaterials());
                            }
                            break;
                        }
                    case 5:
                        {
                            int materialId = message.getData().getInt("materialID");
                            int progress = message.getData().getInt("process");
                            // A progress of 0 is ignored, so the progress bar and percentage only
                            // appear once some data has arrived.
                            if (ConfigTextActivity.this.styleRecyclerView != null && progress != 0) {
                                ProgressBar bar = (ProgressBar) ConfigTextActivity.this.styleRecyclerView.findViewWithTag("pb" + materialId);
                                if (bar != null) {
                                    if (bar.getVisibility() != 0) {
                                        bar.setVisibility(0);
                                    }
                                    // The bar range is fixed at 100, so "process" is taken as a
                                    // percentage.
                                    bar.setMax(100);
                                    bar.setProgress(progress);
                                }
                                ImageView view = (ImageView) ConfigTextActivity.this.styleRecyclerView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                                TextView processText = (TextView) ConfigTextActivity.this.styleRecyclerView.findViewWithTag("tv_process" + materialId);
                                if (processText != null) {
                                    if (processText.getVisibility() != 0) {
                                        processText.setVisibility(0);
                                    }
                                    processText.setText(progress + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        canvasWidth = metrics.widthPixels;
        canvasHeight = metrics.heightPixels;
        isRtlLanguage = false;
        VideoEditorApplication.languageCode = DeviceInfo.getLanguage(activity);
        // Only language codes starting with "ar-" or "fa-" switch on right-to-left layout. The
        // flag is static and is reset on every create, so it reflects the most recent activity
        // only.
        if (VideoEditorApplication.languageCode.startsWith("ar-") || VideoEditorApplication.languageCode.startsWith("fa-")) {
            isRtlLanguage = true;
        }
        setContentView(com.jalvomex.editor.slideshow.R.layout.activity_conf_text);
        Intent intent = getIntent();
        // The whole project arrives serialized in the intent, and every later step depends on it.
        // The canvas size falls back to the screen size when the caller sends none.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        baseWidth = intent.getIntExtra("glWidthEditor", canvasWidth);
        baseHeight = intent.getIntExtra("glHeightEditor", canvasHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0F);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");
        // Appended intro/outro clips are taken out of the list while text is edited
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        footerClip = clipArray.get(clipArray.size() - 1);
        if (footerClip.isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        } else {
            footerClip = null;
        }
        headerClip = clipArray.get(0);
        if (headerClip.isAppendClip) {
            clipArray.remove(0);
            // With the intro removed, time zero is the start of the first real clip, so the
            // incoming render time is dropped. The intro length is kept in headerDuration so voice
            // playback can be offset by it.
            renderTime = 0.0F;
            headerDuration = headerClip.duration;
        } else {
            headerClip = null;
        }
        // If the incoming clip index points past the shortened list, it is clamped to the last
        // clip. Playback then starts 100 ms before the end. For example, a total duration of 12000
        // gives a render time of 11.9 s.
        if (clipIndex >= clipArray.size()) {
            clipIndex = clipArray.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        // The text list is deep-copied so that edits here do not change the MediaDatabase list.
        // The copy is made on a background thread while the views are built, so textEntities stays
        // null until the thread has assigned it. Code that reads it early must allow for null.
        new Thread() {
            @Override
            public void run() {
                ConfigTextActivity.this.textEntities = new ArrayList<>();
                if (ConfigTextActivity.this.mediaDatabase.getTextList() != null) {
                    ConfigTextActivity.this.textEntities.addAll(SerializationUtil.deepCopy(ConfigTextActivity.this.mediaDatabase.getTextList()));
                }
            }
        }.start();
        initViews();
        initButtons();
        loadFontNames();
        initInvalidateHandler();
        // The popup delay is read from resources after the views are built; until then it stays 0.
        popupDelayTime = getResources().getInteger(com.jalvomex.editor.slideshow.R.integer.popup_delay_time);
    }

    private void initInvalidateHandler() {
        // Code 10 redraws the timeline on the thread that owns this handler. Other codes are
        // ignored.
        invalidateHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 10:
                        ConfigTextActivity.this.timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Before returning to the GIF trim screen, the player is stopped, its views are removed
        // and the services are released. The result code 2 and the three editor flags go back with
        // the project.
        if (editorType != null && editorType.equals("gif_video_activity")) {
            if (player != null) {
                player.pause();
                player.stop();
            }
            videoLayout.removeAllViews();
            releaseServices();
            Intent intent = new Intent(this, GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig", baseWidth);
            intent.putExtra("glHeightConfig", baseHeight);
            intent.putExtra("isConfigTextEditor", false);
            intent.putExtra("isConfigStickerEditor", true);
            intent.putExtra("isConfigDrawEditor", true);
            setResult(2, intent);
            // The static change flag is cleared here because only this path skips the save dialog
            // and still returns a result.
            hasTextChanged = false;
            finish();
        } else if (editorType != null && editorType.equals("gif_photo_activity")) {
            exitToGifPhoto();
        } else if (isModified) {
            showSaveDialog();
        } else {
            exitEditor(false);
        }
    }

    private void showSaveDialog() {
        DialogUtils.showTipDialog(this, "",
                getString(com.jalvomex.editor.slideshow.R.string.save_operation), false, false,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.exitEditor(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.exitEditor(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    private void initButtons() {
        ((Button) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_add_font))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.addText();
            }
        });
        durationButton = (Button) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.showDurationDialog();
            }
        });
        textSetButton = (Button) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_text_set);
        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.showTextSettings(view);
                MobclickAgent.onEvent(ConfigTextActivity.this.activity, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    public void loadFontNames() {
        fontKeys = new ArrayList<>();
        for (String key : VideoEditorApplication.getFontMap().keySet()) {
            fontKeys.add(key);
        }
        // The font keys come from the map's own key order and are then reversed. The resulting
        // order therefore depends on how VideoEditorApplication's map iterates.
        Collections.reverse(fontKeys);
    }
}
