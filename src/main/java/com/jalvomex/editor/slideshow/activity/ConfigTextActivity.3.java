package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxBgExportService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * These are static, so every instance of this activity shares them.
     */
    public static boolean hasTextChanged = false;
    public static int baseWidth = 0;
    public static int baseHeight = 0;
    public static boolean firstRun = true;

    private ConfigTextActivity activity;
    private MediaDatabase mediaDatabase;
    private String exportName;
    private int exportOrdinal;
    private boolean hasChanged;
    private String fromActivity;
    private String editorType;

    private boolean isPreviewing;
    private boolean isAnimated;

    // 播放时间轴
    private TextTimelineView timelineView;
    private FrameLayout previewContainer;
    private RelativeLayout bottomLayout;

    private Button playButton;
    private Button actionButton;

    private ServiceConnection exportServiceConnection;

    private VideoPlayer player;
    private TextView hintLabel;

    private EditorController clipEditor;

    private int clipIndex;

    private boolean isRestarted;
    boolean initialized;
    private boolean canShowPreciseTip;

    float timelinePosition;
    int pendingIndex;
    int fixedWidth;
    int fixedHeight;

    private Handler handler;

    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;

    private String fontIdValue;
    List<String> fontPaths;

    List<String> fontNames2;
    List<String> subtitlePaths;

    private final String tag;

    int exportTag;

    /**
     * Deletes subtitle pictures on a background thread, then asks for the GIF quality. With
     * checkTextUsage false, every file in subtitlePaths is deleted. With true, files still used by
     * an effectMode 1 text are kept.
     */
    private void showGifResolutionDialog(final boolean checkTextUsage) {
        // 后台删除未被字幕使用的字幕图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<String> its = subtitlePaths.iterator();
                    while (its.hasNext()) {
                        String textPicName = its.next();
                        boolean noDel = true;//没有废弃
                        if (checkTextUsage) {
                            Iterator<TextEntity> it = mediaDatabase.getTextList().iterator();
                            noDel = true;//没有废弃
                            while (it.hasNext()) {
                                TextEntity text = it.next();
                                if (text.effectMode == 1) {//运用中
                                    // subtitleTextPath of an effectMode 1 text must not be null
                                    // here. Any exception stops the whole cleanup loop.
                                    if (text.subtitleTextPath.equals(textPicName)) {//运用中
                                        noDel = false;
                                    }
                                }
                            }
                        }
                        if (noDel) {//没有废弃,删除
                            FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + textPicName);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stops and releases the preview player before exporting. The bottom layout is
                // cleared only when a player exists.
                if (player != null) {
                    player.stopPlay();
                    player.release();

                    bottomLayout.removeAllViews();
                }
                // The radio buttons map to export quality 1, 2 and 3. Each starts the export with
                // share channel 1 and no target app.
                switch (checkedId) {
                    case com.jalvomex.editor.slideshow.Rlide.R.id.rb_0:
                        clipIndex = 1;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    case com.jalvomex.editor.slideshow.Rlide.R.id.rb_1:
                        clipIndex = 2;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    case com.jalvomex.editor.slideshow.Rlide.R.id.rb_2:
                        clipIndex = 3;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    default:
                        break;
                }
            }
        };
        String[] items = activity.getResources().getStringArray(R.array.gif_quality);
        // -1 leaves every quality option unchecked.
        DialogUtils.showSingleOptionDialog(ConfigTextActivity.this, getResources().getString(R.string.select_gif_resolution), items, -1, listener);
    }

    private void prepareExport(final int childReceiverCount, final ResolveInfo paramResolveInfo) {
        // When both retryCount and exportProgress are 0, they take the current preview height and
        // width. The preview size is then always reset from them, so every later export reuses the
        // values seen on the first call.
        if (FxConfig.retryCount == 0 && FxConfig.exportProgress == 0) {
            FxConfig.retryCount = FxConfig.previewHeight;
            FxConfig.exportProgress = FxConfig.previewWidth;
        }

        FxConfig.previewHeight = FxConfig.retryCount;
        FxConfig.previewWidth = FxConfig.exportProgress;
        startExportFlow(childReceiverCount, paramResolveInfo);
    }

    //是否有效的媒体数据信息
    private boolean isExportMediaDataValid(boolean needToastTip) {
        Logger.logInfo("ConfigTextActivity", "isExportMediaDataValid is called~ showToast\uff1a" + needToastTip + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null) { //检查媒体信息是否可以导出
            if (mediaDatabase.getClipsSize("image/video") <= 0) {
                if (needToastTip) {
                    EdToastUtil.showToast(R.string.toast_unexpected_error);
                }
                return false;
            }
        } else {
            if (mediaDatabase == null) { //检查媒体信息是否为null
                if (needToastTip) {
                    EdToastUtil.showToast(R.string.toast_unexpected_error);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 计算存储空间是否足够
     * * @return true、空间足够；false、空间不够. 弹出提示
     */
    private boolean isEnoughSpace2() {
        Logger.logInfo("ConfigTextActivity", "isEnoughSpace() is called~");
        int defmWidth, defmHeight;
        int newSaveClipWidth = Math.max(canvasWidth, canvasHeight);
        int newSaveClipHeight = Math.min(canvasWidth, canvasHeight);
        //根据比例设置导出边的大小
        if (baseWidth * 1.0f / baseHeight <= newSaveClipWidth * 1.0f / newSaveClipHeight) {
            newSaveClipWidth = baseWidth * newSaveClipHeight / baseHeight;
        } else {
            newSaveClipHeight = baseHeight * newSaveClipWidth / baseWidth;
        }
        //根据MediaDB来计算导出后的视频的时长
        EditorController draftEi = new EditorController(activity, null, null);
        draftEi.setMediaDatabase(mediaDatabase);
        float total = draftEi.getEngine().getTotalDuration();
        // getTotalDuration is asked once more if the first call returns 0.
        if (total == 0) {
            total = draftEi.getEngine().getTotalDuration();
        }

        // The chosen quality (clipIndex) is set before the export size is queried.
        VideoPlayer.setExportQuality(clipIndex);

        int[] result = VideoPlayer.getExportSize(draftEi.getEngine(), newSaveClipWidth, newSaveClipHeight);
        defmWidth = result[0];
        defmHeight = result[1];

        int clipCount = mediaDatabase.getClipArray().size();
        // Size estimate is pixels times duration times 3.2, plus 40*1024 per unit of duration,
        // then divided by 1024. For 1280x720 and total 10: 29,491,200 + 409,600 = 29,900,800, and
        // /1024 gives 29,200. formatSize is given calSize << 10 to turn it back into bytes.
        long defcalSize = (long) ((defmWidth) * (defmHeight) * total * 3.2);
        long rateSize = (long) (total * 40 * 1024);

        long calSize = defcalSize + rateSize;
        calSize /= 1024;

        // 1: 内部存储, 2: SD卡
        int location = VideoEditorApplication.isSaveToSdCard() ? 2 : 1;

        long sizeLeftReal = Tools.getAvailableSize(location);
        final long unitGB = 1024 * 1024 * 1024;
        Tools.logSpaceInfo(sizeLeftReal, calSize, defmWidth, defmHeight, 0L);

        if (calSize > sizeLeftReal) {//internal storage is not enough
            String siezInfo = "";
            // Single storage: a dialog explains the shortfall. It can reopen clip editing with the
            // current database, and it finishes this screen.
            if (!VideoEditorApplication.supportsMultipleSdCards) {//不支持多sd卡功能 提示用户清理空间
                siezInfo = getResources().getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + FileUtil.formatSize(calSize << 10, unitGB)
                        + ". " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + FileUtil
                        .formatSize(sizeLeftReal << 10, unitGB)
                        + (". " + getResources().getString(R.string.share_please_free_your));
                MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
                        + " model:" + Build.MODEL + ":" + siezInfo);
                View.OnClickListener goClipListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(activity, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);

                        intent.putExtra("editorRenderTime", 0.0);
                        intent.putExtra("editorClipIndex", 0);

                        intent.putExtra("glWidthEditor", baseWidth);
                        intent.putExtra("glHeightEditor", baseHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        finish();
                    }
                };
                DialogUtils.showSdCardNotEnoughDialog(
                        activity, siezInfo,
                        goClipListener);
                Logger.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
                return false;
            } else {//支持多sd卡功能
                long sizeLeftTiwa = 0;
                boolean isInTernal = location == 1;
                int textResId = -1;
                if (isInTernal) {//选sd卡
                    sizeLeftTiwa = Tools.getAvailableSize(2);
                    textResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {//选内部存储
                    sizeLeftTiwa = Tools.getAvailableSize(1);
                    textResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }

                if (calSize >= sizeLeftTiwa) {
                    siezInfo = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex) + ", "
                            + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + FileUtil.formatSize(calSize << 10, unitGB)
                            + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtil
                            .formatSize(sizeLeftTiwa << 10, unitGB);

                    MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
                            + " model:" + Build.MODEL + ":" + siezInfo);
                    EdToastUtil.showToast(siezInfo, -1, 6000);
                    Logger.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
                    return false;
                }
                handleNotEnoughSpace(activity, textResId, isInTernal ? 1 : 0);
            }
        }
        Logger.logInfo("ConfigTextActivity", "isEnoughSpace() is end~");
        return true;
    }

    /**
     * useSdCard 1 saves to the SD card and anything else saves to internal storage. Callers pass 1
     * when the current location is internal, so the save target flips to the other storage.
     */
    public static void handleNotEnoughSpace(Context context, int textResId, int useSdCard) {
        VideoEditorApplication.setSaveToSdCard(useSdCard == 1);
        VideoEditorApplication.getInstance().refreshSavePath();
        EdToastUtil.showToast(textResId, -1, 6000);
    }

    private void startExportFlow(final int childReceiverCount, final ResolveInfo paramResolveInfo) {

        Logger.logInfo("ConfigTextActivity", "checkFloatPermission is called~");

        // Invalid media data closes the screen instead of exporting.
        if (!isExportMediaDataValid(true)) {
            finish();
        } else {//媒体信息有效

            // These copy the flags before the downgrade logic below changes them, so they keep the
            // values from before this export's adjustments.
            FxConfig.useLegacyPipeline = FxConfig.forceSoftware;
            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode
                    + " video_hw_encode_enable:" + FxConfig.forceSoftware);

            FxConfig.isPaused = FxConfig.isExporting;
            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode
                    + " video_hw_decode_enable:" + FxConfig.isExporting);

            if (!isEnoughSpace2()) {
                Logger.logInfo("ConfigTextActivity", "Export Video Space Is Not Enough~");
            } else {
                Logger.logInfo("ConfigTextActivity", "Export Video Space Is Enough~");

                //=================自动降级导出参数调整逻辑 Begin===============
                if (mediaDatabase.isDraftExportSuccessful == -1) {//开启导出自动降级策略后第1次导出
                    mediaDatabase.isDraftExportSuccessful = 0;
                } else if (mediaDatabase.isDraftExportSuccessful == 0) {//开启导出自动降级策略后除第1次以外的导出
                    if (FxConfig.getVideoRateControlId() != 2) {//不是CBR模式
                        Logger.logInfo("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        FxConfig.setVideoRateControlId(2);//使用CBR模式
                    } else {//若是CBR模式了,则进入软编软解模式导出
                        mediaDatabase.isSWDecodeMode = true;//强制使用软解
                        mediaDatabase.isSWEncodeMode = true;//强制使用软编
                    }
                }
                // Forced software decode clears FxConfig.isExporting, and forced software encode
                // clears FxConfig.forceSoftware. isSWEncodeMode is checked after the downgrade
                // above may have set it.
                if (mediaDatabase.isSWDecodeMode) {//强制要求软解
                    FxConfig.isExporting = false;
                }
                if (mediaDatabase.isSWEncodeMode) {//强制要求软编
                    FxConfig.forceSoftware = false;
                } else {//可以使用硬编
                    ArrayList<MediaClip> mediaTracks = mediaDatabase.getClipArray();
                    boolean minHWSupport = false;
                    if (mediaTracks != null) {
                        int size = mediaTracks.size();
                        for (int i = 0; i < size; i++) {
                            MediaClip editorClip = mediaTracks.get(i);
                            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + editorClip.cacheImagePath);
                            int mediaWidth = 0;
                            int mediaHeight = 0;
                            if (editorClip.cacheImagePath != null) {
                                mediaWidth = Math.max(editorClip.getCachePictrueRealWidth(), editorClip.getCachePictrueRealHeight());
                                mediaHeight = Math.min(editorClip.getCachePictrueRealWidth(), editorClip.getCachePictrueRealHeight());
                            } else {
                                mediaWidth = Math.max(editorClip.getWidthReal(), editorClip.getHeightReal());
                                mediaHeight = Math.min(editorClip.getWidthReal(), editorClip.getHeightReal());
                            }
                            // A clip counts for hardware encoding when its long side is at least
                            // 176 and its short side at least 144. Orientation does not matter: a
                            // 720x1280 clip compares as 1280x720. One clip passing is enough. If
                            // none pass, both hardware flags are cleared.
                            int supportMinWidth = Math.max(176, 144);
                            int supportMinHeight = Math.min(176, 144);
                            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + supportMinWidth + "," + supportMinHeight + "]");
                            if (mediaWidth >= supportMinWidth && mediaHeight >= supportMinHeight) {
                                minHWSupport = true;
                                break;
                            }
                        }
                    }
                    Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);

                    if (!minHWSupport) {
                        FxConfig.forceSoftware = false;
                        FxConfig.isExporting = false;
                    }
                }
                //=================自动降级导出参数调整逻辑 End===============

                if (DeviceInfo.getSdkVersion() >= 23) {
                    FxConfig.autoSave = false;
                }

                if (!FxConfig.autoSave) {
                    showExportDialog(childReceiverCount, paramResolveInfo);
                } else {
                    FxConfig.resumeOnLoad = true;
                    int exportBackgroundType = AppPrefs.getOutputBackgroundType(activity, 0);
                    Logger.logInfo("ConfigTextActivity", "checkFloatPermission video_export_background:" + exportBackgroundType + " video_hw_encode_enable:" + FxConfig.forceSoftware);
                    if (exportBackgroundType == 1 || FxConfig.forceSoftware) {//全屏导出
                        showExportDialog(childReceiverCount, paramResolveInfo);
                    } else {//前台后台导出
                        if (PermissionUtil.isOverlayPermitted(this)) {//由后台导出
                            showExportDialog(childReceiverCount, paramResolveInfo);
                        } else {
                            if (DeviceInfo.getSdkVersion() >= 23) {
                                showExportDialog(childReceiverCount, paramResolveInfo);
                            }
                        }
                    }
                }

            }
        }
    }

    private void showExportDialog(final int childReceiverCount,
                                  final ResolveInfo paramResolveInfo) {

        Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        if (FxConfig.showOutro) {
            float duration  = mediaDatabase.getTotalDuration() / 1000f;
        }
        // autoSave off always opens the full-screen export and closes this screen.
        if (!FxConfig.autoSave) {
            Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FullScreenExportActivity.class);
            fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
            fullEditorIntent.putExtra("glViewWidth", baseWidth);
            fullEditorIntent.putExtra("glViewHeight", baseHeight);
            fullEditorIntent.putExtra("exportvideoquality", clipIndex);
            fullEditorIntent.putExtra("name", exportName);
            fullEditorIntent.putExtra("ordinal", exportOrdinal);
            fullEditorIntent.putExtra("gif_video_activity", fromActivity);
            fullEditorIntent.putExtra("gif_photo_activity", fromActivity);
            fullEditorIntent.putExtra("shareChannel", childReceiverCount);
            fullEditorIntent.putExtra("tag", exportTag);
            if (paramResolveInfo != null) {
                fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
            }
            startActivity(fullEditorIntent);
            finish();
        } else {

            int exportBackgroundType = AppPrefs.getOutputBackgroundType(activity, 0);

            // Background export runs through a bound service. It needs type 0 and forceSoftware
            // false. The static exportActivity is set before bindService so the service can reach
            // this activity.
            if (exportBackgroundType == 0 && !FxConfig.forceSoftware) {//后台导出

                Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FxBgExportService.class);
                fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
                fullEditorIntent.putExtra("glViewWidth", baseWidth);
                fullEditorIntent.putExtra("glViewHeight", baseHeight);
                fullEditorIntent.putExtra("exportvideoquality", clipIndex);
                fullEditorIntent.putExtra("shareChannel", childReceiverCount);
                fullEditorIntent.putExtra("editorType", editorType);
                fullEditorIntent.putExtra("name", exportName);
                fullEditorIntent.putExtra("ordinal", exportOrdinal);
                fullEditorIntent.putExtra("gif_video_activity", "gif_video_activity");
                fullEditorIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                fullEditorIntent.putExtra("tag", exportTag);
                if (paramResolveInfo != null) {
                    fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                fullEditorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.exportActivity = ConfigTextActivity.this;
                bindService(fullEditorIntent, exportServiceConnection, Context.BIND_AUTO_CREATE);

            } else {//前台导出

                // Type 0 reaches this branch only when forceSoftware is set. The preference is
                // then saved as 1, so later exports go full screen.
                if (exportBackgroundType == 0) {//有后台权限切到前台
                    AppPrefs.setOutputBackgroundType(this, 1);
                }
                Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FullScreenExportActivity.class);
                fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
                fullEditorIntent.putExtra("glViewWidth", baseWidth);
                fullEditorIntent.putExtra("glViewHeight", baseHeight);
                fullEditorIntent.putExtra("exportvideoquality", clipIndex);
                fullEditorIntent.putExtra("shareChannel", childReceiverCount);
                fullEditorIntent.putExtra("name", exportName);
                fullEditorIntent.putExtra("gif_video_activity", "gif_video_activity");
                fullEditorIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                fullEditorIntent.putExtra("ordinal", exportOrdinal);
                fullEditorIntent.putExtra("editorType", editorType);
                fullEditorIntent.putExtra("tag", exportTag);
                if (paramResolveInfo != null) {
                    fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startActivity(fullEditorIntent);
                // Share channel 5 keeps this activity open behind the export screen. All other
                // channels finish it.
                if (childReceiverCount != 5) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The next/tick item is shown only when isAnimated is set.
        if (isAnimated) {
            menu.findItem(com.jalvomex.editor.slideshow.Rlide.R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(com.jalvomex.editor.slideshow.Rlide.R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // initialized records whether playback was running, so onResume resumes only in that case.
        canShowPreciseTip = false;
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            initialized = true;
            player.pause();
            player.pauseRender();
            pauseAllServices();
        } else {
            initialized = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        VideoEditorApplication.getInstance().currentActivity = this;

        if (player != null) {
            player.setRenderEnabled(true);
        }
        if (initialized) {
            initialized = false;
            // Resume runs 800 ms later on the handler. The player and the services are resumed
            // together and the play button is hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.resume();
                    resumeServices();
                    playButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        // hasChanged skips a single style-list refresh and is then reset.
        if (!hasChanged) {
            refreshStyleList();
        }
        hasChanged = false;
    }

    /**
     * Synchronized so two callers cannot bind the same service twice. A missing service is bound,
     * and an existing one is resumed.
     */
    private synchronized void resumeServices() {

        if (this.audioService != null) {
            this.audioService.resume();
        } else {
            this.bindAudioService();
        }
        if (this.voiceService != null) {
            this.voiceService.resume();
        } else {
            this.bindVoiceService();
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.resume();
        } else {
            this.bindFxService();
        }
    }

    /**
     * Recomputes the position inside the current video clip after prepare. Position = render time
     * - clip start on the global timeline + trim start. With render 12.5, start 10 and trim 3,
     * that is 5.5, seeked as 5510 ms.
     */
    private void onVideoPrepared(float fPos) {
        if (player != null && clipEditor != null) {
            int tmp_cur_clip_index = clipEditor.getClipIndexByTime(fPos);
            ArrayList<ClipInfo> tmp_clip_array = clipEditor.getEngine().getClipList();
            if (tmp_clip_array != null) {
                Logger.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                final ClipInfo current_clip = tmp_clip_array.get(tmp_cur_clip_index);
                // Image clips are neither seeked nor started here.
                if (current_clip.type != MediaType.Image) {
                    final float clipTime = player.getRenderTime()
                            - current_clip.gVideoClipStartTime
                            + current_clip.trimStartTime;
                    Logger.logInfo("ConfigTextActivity", "prepared===" + player.getRenderTime()
                            + "===" + current_clip.gVideoClipStartTime + "===" + current_clip.trimStartTime + " previewStatus " + isPreviewing);
                    // Positions up to 0.1 are treated as the clip start and are not seeked.
                    // Nothing is seeked while previewing. The seek is posted before play, so it
                    // runs first on the handler queue.
                    if (clipTime > 0.1 && !isPreviewing) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Logger.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                player.seekTo((int) (clipTime * 1000) + 10);
                            }
                        }, 0);

                    }
                    // 强制播放
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.play();
                            }
                        }
                    }, 0);

                }
            }
        }
    }

    /**
     * The timeline value is converted to milliseconds for both the label and the seek. Seeking is
     * flagged on the player before the seek call.
     */
    @Override
    public void onSeekTo(float value) {
        hasTextChanged=false;
        float fPos = timelineView.timelineToMsecF(value);
        Logger.logInfo("ConfigTextActivity", "================>" + fPos + " | " + ((int) fPos) + " | " + player.getRenderTime() + " previewStatus:" + isPreviewing);

        hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) fPos));
        player.setSeeking(true);
        seekToPosition((int) fPos);
        Logger.logInfo("ConfigTextActivity", "================>" + player.getRenderTime());
    }
}
