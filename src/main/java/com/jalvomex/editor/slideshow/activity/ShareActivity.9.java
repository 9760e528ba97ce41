package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.view.RobotoBoldTextView;
import hl.productor.view.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import org.xvideo.videoeditor.database.DraftBoxEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
    private Context context;
    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private LayoutInflater layoutInflater;
    private View contentView;
    private ScrollView scrollView;
    private FrameLayout moreButton;
    String videoPath;
    int shareType = 0;
    boolean hasPendingExport = false;
    private int editMode = -1;
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";
    private boolean isExporting = false;
    private int durationLimit = 0;
    private int exportMode = 0;
    boolean backgroundSelected = false;
    Dialog dialog = null;
    int selectedIndex = 0;

    /**
     * Picks one of two layouts: a gallery vault request shows only the export-mode chooser,
     * otherwise the normal share screen decides whether to offer the hide-in-gallery-vault row.
     */
    private void setupExportModeView() {
        if (VideoEditorApplication.getInstance().galleryVaultRequest != null) {//export from galleryvault
            toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
            RelativeLayout rl_export_mode_galleryvault = (RelativeLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_export_mode_galleryvault);
            rl_export_mode_galleryvault.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.beginOutPut);
                    // Ignores double taps and any tap while VideoPlayer.beginOutPut reports an
                    // output already running, so only one export starts per choice.
                    if (!isRapidClick() && !VideoPlayer.beginOutPut) {
                        // A durationLimit of 15 leaves isExporting unchanged; every other limit
                        // marks the export as started before the mode is known.
                        if (durationLimit != 15) {
                            isExporting = true;
                        }
                        JSONObject prop = new JSONObject();
                        try {
                            // exportMode is a field, so a view id that matches no case keeps the
                            // mode chosen by the previous tap.
                            switch (v.getId()) {
                                case com.jalvomex.editor.slideshow.Rlide.R.id.ll_1080HD_mode_galleryvault:
                                case com.jalvomex.editor.slideshow.Rlide.R.id.ll_1080HD_mode_pro: {
                                    prop.put("方式", "1080高清导出");
                                    Logger.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
                                    AppPrefs.setQualityOption(context, 2);
                                    exportMode = 3;
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                                    break;
                                }
                                case com.jalvomex.editor.slideshow.Rlide.R.id.ll_fast_mode_galleryvault: {
                                    prop.put("方式", "快速导出");
                                    Logger.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
                                    AppPrefs.setQualityOption(context, 0);
                                    exportMode = 1;
                                    // Nulls the field after dismissing so later checks treat the
                                    // dialog as gone and never dismiss it twice.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    break;
                                }
                                case com.jalvomex.editor.slideshow.Rlide.R.id.ll_HD_mode_galleryvault: {
                                    prop.put("方式", "高清导出");
                                    Logger.logInfo("ShareActivity", "mode_hd export btn onClick is called~");
                                    MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
                                    AppPrefs.setQualityOption(context, 1);
                                    exportMode = 2;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    break;
                                }
                            }
                            // Logged once after the switch, so an unmatched id sends the event
                            // with an empty property object.
                            AnalyticsHelper.logEventWithParams("点击选择导出", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The 1080 mode is gated after the quality option and analytics are
                        // already recorded, so a non-pro user still leaves those behind.
                        if (exportMode == 3) {
                            if (!VideoEditorApplication.isProVersion()) {
                                showProUpgradeDialog();
                                // Cleared before returning so the screen is not left marked as
                                // exporting when startExport never runs.
                                isExporting = false;
                                return;
                            }
                            // The 1080 mode always forces a 1920x1080 preview, whatever size was
                            // set before.
                            FxConfig.previewHeight = 1080;
                            FxConfig.previewWidth = 1920;
                        } else {
                            // Other modes restore the size from FxConfig.retryCount and
                            // FxConfig.exportProgress only when both are non-zero; otherwise the
                            // current preview size, possibly 1920x1080 from an earlier 1080
                            // export, is kept.
                            if (FxConfig.retryCount != 0 && FxConfig.exportProgress != 0) {
                                FxConfig.previewHeight = FxConfig.retryCount;
                                FxConfig.previewWidth = FxConfig.exportProgress;
                            }
                        }
                        startExport(1, null);
                    }
                }
            };
            LinearLayout ll_mode_fast_galleryvault = (LinearLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ll_fast_mode_galleryvault);
            ll_mode_fast_galleryvault.setOnClickListener(clickListener);
            LinearLayout ll_HD_mode_galleryvault = (LinearLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ll_HD_mode_galleryvault);
            ll_HD_mode_galleryvault.setOnClickListener(clickListener);
        } else {
            RelativeLayout rl_galleryvault = (RelativeLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_galleryvault_hide_video);
            RelativeLayout rl_extesions_line = (RelativeLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_extesions_line);
            // The row is shown only for share types 1 and 4, with gallery vault enabled and
            // editMode not 1.
            if ((1 == shareType || 4 == shareType)
                    && VideoEditorApplication.getInstance().isGalleryVaultEnabled() && editMode != 1) {
                // The draft box entity is cleared before the row becomes visible.
                VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity((DraftBoxEntity) null);
                rl_galleryvault.setVisibility(View.VISIBLE);
                rl_extesions_line.setVisibility(View.VISIBLE);
                ((RobotoBoldTextView) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rtv_galleryvault_hide_video)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Three outcomes: an outdated install gets the update dialog, a current
                        // install receives the video, and no install gets the install dialog.
                        if (ThirdPartGalleryHelper.isGalleryVaultInstalled(context)) {
                            if (ThirdPartGalleryHelper.isGalleryVaultOutdated(context)) {
                                MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
                                DialogUtils.showGalleryInstallDialog(context,
                                        R.string.galleryvault_hide_encrypt_title,
                                        R.string.galleryvault_update_gv_tip,
                                        R.string.galleryvault_update_uppercase,
                                        "https://goo.gl/DX6kI1",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_UPDATE");
                                            }
                                        });
                            } else {
                                // The path is checked at tap time, so a video removed after export
                                // shows a toast instead of being sent.
                                if (FileUtil.isFileExist(videoPath)) {
                                    MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE");
                                    ThirdPartGalleryHelper.sendResultToGalleryVault(ShareActivity.this, videoPath);
                                } else {
                                    EdToastUtil.showToast(R.string.galleryvault_video_not_exist_tip);
                                }
                            }
                        } else {
                            MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");
                            DialogUtils.showGalleryInstallDialog(context,
                                    R.string.galleryvault_hide_encrypt_title,
                                    R.string.galleryvault_install_gv_tip,
                                    R.string.galleryvault_install_uppercase,
                                    "https://goo.gl/xibIPp",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_INSTALL");
                                        }
                                    });
                        }
                    }
                });
            } else {
                // The separator line is hidden together with the row so no stray divider remains.
                rl_galleryvault.setVisibility(View.GONE);
                rl_extesions_line.setVisibility(View.GONE);
            }
        }
    }
}
