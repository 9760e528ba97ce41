package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.jalvomex.editor.slideshow.view.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        com.jalvomex.editor.slideshow.materialdownload.DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context context;
    public static EditorActivity instance;
    public static Bitmap previewBitmap = null;
    public static int[] mMusicLocalIconViewIds = {
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none
    };

    public static int[] mMusicTextViewIds = {
            R.string.music_preload_loacal,
            R.string.effectnone
    };

    public static Intent mLaunchIntent = null;
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static boolean isFirstLaunch = true;
    private int lastPersistedDraftId;
    private RelativeLayout editorContainerLayout;
    private LinearLayout bottomToolsBar;
    private RelativeLayout surfaceContainer;
    private MSeekbarNew playbackSeekBar;
    private Button maiBanView;
    private Button cornerButton;
    private Handler mHandler1;
    private HorizontalListView selectTabRecycleView;
    private SlidingThemeFilterTransAdapter mThemeFxTransAdapter;
    private PlaybackStateListener playerCallback;
    private long lastClickTime;
    private boolean clipFlag;
    int horizontalWidth, horizontalHeight;
    private VideoPlayer currentPlayer;
    private EditorController playerHelper;
    private MediaDatabase projectData;
    private int clipStartIndex;
    private boolean canShowDialogs;
    Dialog progressDialog;
    private boolean clipDeleted;
    private boolean isCancelled;
    float mRenderTime;
    private boolean isAnimating;
    final Handler uiHandler2;
    boolean firstLayout;
    private BroadcastReceiver mMessageReceiver;
    int currentThemeIndex;
    int glOriginHeight;
    int glOriginWidth;
    int lastViewHeight;
    int lastViewWidth;
    int lastClipType;
    private boolean glSizeInitialized;
    Dialog loadingDialog;
    boolean isExporting;
    boolean canShowTip;
    boolean isChangeTheme;

    /**
     * Bus channels 6 to 9 all trigger refreshPlayer(). Every other channel is ignored.
     */
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage b) {
            switch (b.getChannel()) {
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
     * Runs only once the ad-install reward is valid. The persisted mark-remove flag makes the
     * success toast appear once, however often this is called.
     */
    private void updateWatermark() {
        if (UserInfoPrefs.isAdInstallValid(context)) {
            maiBanView.setVisibility(View.GONE);
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
            if (!UserInfoPrefs.isMarkRemove(context)) {
                EdToastUtil.showToast(getString(R.string.remove_watermark_success));
                UserInfoPrefs.setMarkRemove(context, true);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.logInfo("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        // While exporting, the player keeps rendering and the services keep running when the
        // activity stops.
        if (!isExporting) {
            if (currentPlayer != null) {
                currentPlayer.setRenderEnabled(false);
                if (true == FxConfig.needsRedraw && currentPlayer.getView() != null) {
                    HLRenderThread.clearLastSurface();
                }
            }
            SystemMemoryInfo.logMemory("EditorActivity onStop before:");
            Logger.logInfo("VIDEOEDIT", "EditorActivity onStop");
            stopAllServices();
            Logger.logInfo("ClearVideoPath", "EditorActivity.onStop");
            SystemMemoryInfo.logMemory("EditorActivity onStop after:");
            Logger.logInfo("TimeTag", "EditorActivity.onStop end");
        }
    }

    /**
     * Returns true when the previous recorded click was less than 1000 ms ago. A true result does
     * not update lastClickTime, so the window runs from the first click of a burst. A gap of
     * exactly 0 ms or a negative gap counts as a fresh click and resets the timestamp.
     */
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Returns {clipType, width, height}. When there is no project or no clip array, it returns
     * clip type 0 and the current GL size. Besides computing the size, it also sets clipFlag,
     * lastClipType, FxConfig.enableAudio, FxConfig.debugDraw and projectData.videoMode.
     */
    private int[] computeViewSize() {

        int mWidth = 0, mHeight = 0;
        int clipType;

        if (projectData == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        final ArrayList<MediaClip> mClipArray = projectData.getClipArray();
        if (mClipArray == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        mWidth = glViewWidth;
        mHeight = glViewHeight;

        Object[] typeAndClip = projectData.getClipType();
        clipType = ((Integer) typeAndClip[0]).intValue();
        @SuppressWarnings("unchecked")
        ArrayList<MediaClipBean> mediaClipBeans = (ArrayList<MediaClipBean>) typeAndClip[1];
        clipFlag = ((Boolean) typeAndClip[2]).booleanValue();

        int videoMode = projectData.videoMode;

        float clipAspect;

        // The mode is derived from the clip type when it is unset (-1), or when a theme with id
        // above 1 cannot do size 3. Clip types 0 and 1 map to mode 0, 2 maps to 2, and 3 maps to
        // 1. Any other type leaves the mode unchanged.
        if (videoMode == -1
                || (projectData.getFxThemeU3DEntity() != null
                && projectData.getFxThemeU3DEntity().fxThemeId > 1
                && !projectData.getIsThemeSupportSize(3))) {
            // pick the mode from the clip type
            switch (clipType) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is stored only for projects without a theme id above 0. Themed projects
        // keep their stored mode, although the local value still drives the sizing below.
        if (projectData.getFxThemeU3DEntity() == null || projectData.getFxThemeU3DEntity().fxThemeId <= 0) {
            projectData.videoMode = videoMode;
        }
        System.out.println("videoMode:" + projectData.videoMode);
        int mClipCount = mClipArray.size();

        switch (videoMode) {
            case 0: {

                // Clip type 2 is fixed at 16:9 of the screen width, e.g. 1080 * 9 / 16 = 607 after
                // integer division.
                if (clipType == 2) {
                    mWidth = screenWidth;
                    mHeight = (screenWidth * 9) / 16;
                    break;
                }

                // find out the clip with the largest aspect

                FxConfig.enableAudio = true;
                mWidth = glOriginWidth;
                mClipCount = mediaClipBeans.size();
                if (mClipCount == 0) {
                    break;
                }
                float largestAspect = 0;
                int maxAspectIndex = 0;

                for (int i = 0; i < mClipCount; i++) {
                    MediaClipBean clip = mediaClipBeans.get(i);
                    // Only clips with a non-zero width and orientationType 0 compete. If none
                    // qualifies, index 0 is used anyway.
                    if (clip.width != 0 && clip.orientationType == 0) {
                        clipAspect = clip.width * 1.0f / clip.height;
                        if (clipAspect > largestAspect) {
                            largestAspect = clipAspect;
                            maxAspectIndex = i;
                        }
                    }
                }
                MediaClipBean clip = mediaClipBeans
                        .get(maxAspectIndex);
                // the first branch is always taken
                if (0.0f == 0.0f) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                } else if (0.0f != largestAspect) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                }
                if (clip.width != 0) {
                    // Scales the clip to glOriginWidth while keeping its aspect, e.g. width 1080
                    // with a 1920x1080 clip gives 1080 * 1080 / 1920 = 607.
                    mHeight = (clip.height * mWidth) / clip.width;
                }
                // video limit aspect ratio
                if ((float) mHeight / mWidth < 0.5625) {
                    mHeight = (screenWidth * 9) / 16;
                }
                break;
            }
            // Mode 1 is a square whose side is the screen width.
            case 1:
                mHeight = screenWidth;
                FxConfig.enableAudio = false;
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                break;

            case 2: {
                FxConfig.enableAudio = true;
                mHeight = glOriginHeight;
                mClipCount = mediaClipBeans.size();
                if (mClipCount == 0) {
                    break;
                }
                float rawLargestAspect = 0;
                int r32maxAspectIndex = 0;

                // Unlike mode 0, any clip with a non-zero height competes here, whatever its
                // orientation.
                for (int i = 0; i < mClipCount; i++) {
                    MediaClipBean clip = mediaClipBeans.get(i);
                    if (clip.height != 0) {
                        clipAspect = clip.width * 1.0f / clip.height;
                        if (clipAspect > rawLargestAspect) {
                            rawLargestAspect = clipAspect;
                            r32maxAspectIndex = i;
                        }
                    }
                }
                MediaClipBean clip = mediaClipBeans
                        .get(r32maxAspectIndex);
                // the first branch is always taken
                if (0.0f == 0.0f) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                } else if (0.0f != rawLargestAspect) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                }
                // Height stays at glOriginHeight and the width follows the clip aspect, e.g.
                // height 1200 with a 720x1280 clip gives 720 * 1200 / 1280 = 675.
                mWidth = clip.width == 0 ? mWidth : (clip.width * mHeight)
                        / clip.height;
                break;
            }
            default:
                break;
        }
        // Each side is clamped on its own, so clamping can change the aspect ratio.
        if (mWidth > screenWidth) {
            mWidth = screenWidth;
        }
        if (mHeight > screenHeight) {
            mHeight = screenHeight;
        }

        // For themes with id above 1, the width becomes the screen width and the height snaps to
        // 1:1, 4:3 or 16:9. The ratio cut-offs are 10/9 (about 1.11) and 14/9 (about 1.56). For
        // example, 1080x607 has a ratio of 1.78 and becomes 1080x607.
        if (projectData.getFxThemeU3DEntity() != null
                && projectData.getFxThemeU3DEntity().fxThemeId > 1) {
            float themeRatio = (float) mWidth / mHeight;
            // phone screen size
            mWidth = screenWidth;

            if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                // Square is allowed only if the theme supports size 3. Otherwise the 1:1 range
                // falls back to 4:3, e.g. 1080 gives 810.
                if (projectData.getIsThemeSupportSize(3)) {
                    FxConfig.debugDraw = true;
                    mHeight = mWidth;
                } else {
                    mHeight = (int) (mWidth * 3.0 / 4.0);
                    FxConfig.debugDraw = true;
                }
            } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
            {
                mHeight = (int) (mWidth * 3.0 / 4.0);
                FxConfig.debugDraw = true;
            } else {
                mHeight = (int) (mWidth * 9.0 / 16.0);
                FxConfig.debugDraw = true;
            }
        } else if (!projectData.squareModeEnabled && projectData.videoMode != 1
                && projectData.titleEntity != null
                && projectData.titleEntity.foldSize > 0) {
            float themeRatio = (float) mWidth / mHeight;
            // phone screen size
            mWidth = screenWidth;

            // With foldSize 1, any non-square result becomes square, since the width was just set
            // to the screen width.
            if (projectData.titleEntity.foldSize == 1
                    && (mWidth != mHeight)) {
                FxConfig.debugDraw = true;
                mHeight = mWidth;
            } else {
                if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                    FxConfig.debugDraw = true;
                    mHeight = mWidth;
                } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
                {
                    mHeight = (int) (mWidth * 3.0 / 4.0);
                    FxConfig.debugDraw = true;

                    // 4:3 is kept only if a directory named themeFilePath + "4" exists; otherwise
                    // the view falls back to square. The 16:9 case below checks themeFilePath +
                    // "16" the same way.
                    File tmp = new File(projectData.titleEntity.themeFilePath
                            + "4");
                    if (!tmp.isDirectory()) {
                        mHeight = mWidth;
                    }
                } else {
                    mHeight = (int) (mWidth * 9.0 / 16.0);
                    FxConfig.debugDraw = true;

                    File tmp = new File(

                            projectData.titleEntity.themeFilePath
                                    + "16");
                    if (!tmp.isDirectory()) {
                        mHeight = mWidth;
                    }
                }
            }
        } else if (projectData.getFxU3DEntityList()
                .size() > 0) {
            float themeRatio = (float) mWidth / mHeight;
            // Here the side is fixed first and the width copies it. The result is therefore always
            // screenWidth wide, with the height cut to 3/4 or 9/16 as needed.
            mHeight = screenWidth;
            if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                FxConfig.debugDraw = true;
                mWidth = mHeight;
            } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
            {
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                mHeight = (int) (mHeight * 3.0 / 4.0);
            } else {
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                mHeight = (int) (mHeight * 9.0 / 16.0);
            }
        }
        System.out.println("after videoMode:" + projectData.videoMode);
        return new int[]{clipType, mWidth, mHeight};
    }

    private void reloadGlView() {
        changeGlViewSizeDynamic(false);
    }

    /**
     * bNeedTryReInit only selects message 9 instead of 8 when a new EditorController is created.
     */
    private void changeGlViewSizeDynamic(boolean bNeedTryReInit) {
        int[] res = computeViewSize();
        int clipType = res[0];
        glViewWidth = res[1];
        glViewHeight = res[2];

        // Modes 0 and 2 set lastClipType to -1 whenever they have clips. After those paths, this
        // comparison and the one below match only if clipType is also -1, so the player gets
        // rebuilt.
        if (lastClipType == clipType) {
            MediaPin.clear();
        }

        // The existing player is reused only when no animation is pending, the clip type is
        // unchanged and a player exists. Nulling playerHelper still forces a new EditorController
        // and a reset message below.
        if (!isAnimating && lastClipType == clipType
                && currentPlayer != null) {
            playerHelper = null;
        } else {
            isAnimating = false;

            // remove current player
            if (currentPlayer != null) {
                // The player is released and detached from the container before a new one is
                // created for the new size.
                releasePlayer();
                surfaceContainer.removeView(currentPlayer.getView());
                currentPlayer.release();
                currentPlayer = null;
            }
            Logger.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            ThemeManager.clearCache();

            playerHelper = null;

            currentPlayer = new VideoPlayer(this, uiHandler2);
            Logger.logInfo("EditorActivity",
                    "changeGlViewSizeDynamic myViewWidth2:" + glViewWidth
                            + " myViewHeight2:" + glViewHeight);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    glViewWidth, glViewHeight);
            currentPlayer.getView().setLayoutParams(params);
            ThemeManager.setViewSize(glViewWidth, glViewHeight);
            currentPlayer.getView().setVisibility(View.VISIBLE);

            // This threshold is on the product of the screen's width and height. Only at or above
            // it is the corner button repositioned.
            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight >= 384000) {
                // high resolution
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        DensityUtil.dpToPx(context, 28.0F), DensityUtil.dpToPx(context, 28.0F));

                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.setMargins(
                        (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(context, 7.0F),
                        0,
                        0,
                        (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(context, 6.0F));

                cornerButton.setLayoutParams(params2);

            }

            if (FeatureGate.canShowBanner(context)) {
                RelativeLayout.LayoutParams params2;
                if (VideoEditorApplication.isProVersion()) {
                    params2 = new RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(context, 51.0F), DensityUtil.dpToPx(context, 28.0F));
                } else {
                    params2 = new RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(context, 92.0F), DensityUtil.dpToPx(context, 38.0F));
                }

                // A screen whose width times height is exactly this value places the mark button
                // top-right; every other screen places it bottom-right.
                if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600) {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(
                            0,
                            (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(context, 6.0F),
                            (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(context, 7.0F),
                            0);
                } else {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(
                            0,
                            0,
                            (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(context, 7.0F),
                            (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(context, 6.0F));

                }
                maiBanView.setLayoutParams(params2);
                maiBanView.setVisibility(View.VISIBLE);
            }

            if (lastViewWidth != 0
                    && projectData != null) {

                // Zoom values are cleared only for a size change that matters. Widths are compared
                // rounded down to a multiple of 16, so 1080 vs 1072 (both 1072) does not count. A
                // height change of 125 or more counts, and so does either size being square.
                if ((lastViewWidth != glViewWidth || lastViewHeight != glViewHeight)
                        && (lastViewWidth - lastViewWidth % 16 != glViewWidth - glViewWidth % 16
                        || lastViewHeight != glViewHeight && Math.abs(lastViewHeight - glViewHeight) >= 125
                        || glViewWidth == glViewHeight || lastViewWidth == lastViewHeight)) {
                    projectData.clearClipZoomValue();
                }
            }

            // The container holds only the player view. The editor and toolbar are then brought
            // forward again so they draw over the surface.
            surfaceContainer.removeAllViews();
            surfaceContainer.addView(currentPlayer.getView());

            editorContainerLayout.bringToFront();
            bottomToolsBar.bringToFront();
            // lastClipType is updated only when the player is rebuilt.
            lastClipType = clipType;
        }

        Logger.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        // Records this size as the baseline for the next call's zoom comparison.
        lastViewWidth = glViewWidth;
        lastViewHeight = glViewHeight;
        // Before layout, the view reports 0, so the computed size is used instead.
        horizontalWidth = currentPlayer.getView().getWidth() == 0 ? glViewWidth
                : currentPlayer.getView().getWidth();
        horizontalHeight = currentPlayer.getView().getHeight() == 0 ? glViewHeight
                : currentPlayer.getView().getHeight();

        if (playerHelper == null) {
            // The range covers all clips. An empty clip array gives the range 0 to -1.
            currentPlayer.setRange(0, projectData.getClipArray().size() - 1);
            playerHelper = new EditorController(this, currentPlayer, uiHandler2);

            Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = bNeedTryReInit ? 9 : 8;

            uiHandler2.sendMessage(message);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo("TimeTag", "onWindowFocusChanged begin");
        Logger.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        canShowDialogs = true;
        if (hasFocus) {

            // This runs once, on the first focus gain. glOrigin* records the container size before
            // any player shrinks it, and modes 0 and 2 scale from it.
            if (firstLayout) {
                firstLayout = false;
                glViewWidth = surfaceContainer.getWidth();
                glViewHeight = surfaceContainer.getHeight();

                glOriginHeight = glViewHeight;
                glOriginWidth = glViewWidth;
                if (currentPlayer != null) {
                    glViewWidth = currentPlayer.getView().getWidth();
                    glViewHeight = currentPlayer.getView().getHeight();
                }
                glSizeInitialized = true;
                Logger.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);

                // players will be created here
                if (projectData.getFxThemeU3DEntity() != null
                        && projectData.getFxThemeU3DEntity().fxThemeId > 1) {
                    // Themes with id above 1 request the reinit variant of the reset message.
                    changeGlViewSizeDynamic(true);
                }
                else {
                    changeGlViewSizeDynamic(false);
                }

                // auto play, then show the export dialog
                if (VideoEditorApplication.autoPlayEnabled) {
                    currentThemeIndex = 0;
                    if (projectData.getClipArray().size() > 0) {
                        selectClip(0, false);
                        playbackSeekBar
                                .setMax(projectData.getTotalDuration() / 1000.0f);
                    }

                    // Autoplay starts 3 s after focus. It stops after the total duration plus 5 s,
                    // then shows the export dialog; for a 30000 ms project that is 38 s after
                    // focus. The seek bar max is in seconds.
                    mHandler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!currentPlayer.isPlaying()) {
                                togglePlayback(currentPlayer.isPlaying(), true);
                            }
                            mHandler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentPlayer.isPlaying()) {
                                        togglePlayback(currentPlayer.isPlaying(), true);
                                    }
                                    clipStartIndex = 1;
                                    Logger.logInfo("showExportDialog", "showExportDialog---99999");
                                    showExportDialog2();
                                }
                            }, projectData.getTotalDuration() + 5000);
                        }
                    }, 3000);

                }
                // The null check makes the bus listener register only once.
                if (playerCallback == null) {
                    playerCallback = new PlaybackStateListener();
                    registerRefreshEvents();
                }

                if (clipDeleted) {
                    clipDeleted = false;
                    String tip = getString(R.string.draftbox_is_null_tip_revert);
                    DialogUtils.showTipDialog(context, tip, new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            } else if (EditorChooseActivityTab.clipsChanged) {
                EditorChooseActivityTab.clipsChanged = false;
                projectData.addCameraClipAudio();
                reloadGlView();
            }

            // The flag is cleared on every focus gain, so a change seen during first layout does
            // not cause a second reload.
            EditorChooseActivityTab.clipsChanged = false;

            Logger.logInfo("TimeTag", "onWindowFocusChanged end");

            if (selectTabRecycleView != null && selectTabRecycleView.getVisibility() == View.VISIBLE) {
                mThemeFxTransAdapter.setShowEditMark(canShowTip);

                // isCancelled makes the bottom popup appear at most once.
                if (canShowTip && isChangeTheme) {
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCancelled) {
                                isCancelled = true;
                                showBottomPopup();
                            }
                        }
                    }, 300);
                }
                mThemeFxTransAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {

        Logger.logInfo("TimeTag", "EditorActivity.onDestroy begin");
        stopAllServices();
        MediaPin.release();

        // The bitmap is static, so it is recycled and nulled to stop a later instance from drawing
        // a recycled bitmap.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        dismissLoading();
        super.onDestroy();
        Logger.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        // In app state 4, MediaPin is released but not cleared.
        if (AppState.getState() != 4) {
            MediaPin.clear();
        }
        Logger.logInfo("TimeTag", "EditorActivity.onDestroy end");
        unregisterRefreshEvents();
        // unregisterReceiver throws if the receiver was never registered, so the exception is
        // caught and logged.
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (FxConfig.showOutro) {
            // 退出编辑界面时，应该初始化会遮罩广告
            if (BaiDuNativeAdShareDialog.getInstance().isLoaded()) {
                // The ad dialog is initialised only without a valid ad-install reward, without
                // watermark theme setting 1 and outside the pro version.
                if (!UserInfoPrefs.isAdInstallValid(context) && AppPrefs.getWatermarkOpenTheme3d(context) != 1
                        && !VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
                    BaiDuNativeAdShareDialog.getInstance().initAds(context, null);
                }
            }
        }
    }
}
