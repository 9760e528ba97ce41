package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiNativeAdShareDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdShareDialog;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FeatureGate;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.List;

public class ShareActivity extends BaseActivity implements VSApiInterFace{
    String videoPath;
    int shareType = 0;
    private FrameLayout rootFrame;
    private MediaDatabase mediaDatabase;
    private int glViewWidth, glViewHeight;
    private boolean allow1080p;
    private Context context;
    private long lastClickTime;
    private LayoutInflater layoutInflater;
    private View contentView;
    private LinearLayout domesticSharePanelBottom;
    private View footerView;
    private TextView footerMoreText;
    boolean hasPendingExport = false;
    String facebookUrl = VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    private boolean isExporting = false;
    private int exportMode = 0;
    Messenger messenger = null;
    private boolean hasWeixinCircle = false;
    boolean isHandled = false;

    private void reportExportEvent(String mode, String type) {
        // A null mode counts as length 0 and lands in BELOW_50.
        int PromoCodeLength =  mode==null?0:mode.length();
        String lengthString="";
        if (PromoCodeLength<50){
            lengthString="Below_50";
        }else if (PromoCodeLength>=50&&PromoCodeLength<100){
            lengthString="Between_50_100";
        }else if (PromoCodeLength>=100&&PromoCodeLength<200){
            lengthString="Between_100_200";
        }else if (PromoCodeLength>=200&&PromoCodeLength<256){
            lengthString="Between_200_256";
        }else {
            lengthString="Beyond_256";
        }
        String returnString=lengthString;
        // type is dereferenced, so it must not be null. Example: a 120-character mode with type
        // "image" sends VIDEOIMAGE_BETWEEN_100_200; an unknown type sends BETWEEN_100_200.
        if (type.equalsIgnoreCase("Video")||type.equalsIgnoreCase("Image")){
            returnString = "VideoImage_"+lengthString;
        }else if (type.equalsIgnoreCase("Music")){
            returnString = "Music_"+lengthString;
        }
        returnString = returnString.toUpperCase();
        MobclickAgent.onEvent(context, returnString);
    }


    @Override
    public void VideoShowActionApiCallBake(String filePath, int m, String name) {
    }

    ResolveInfo selectedResolveInfo = null;
    int selectedIndex=0;
    Dialog dialog = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the messenger here lets the send paths see that the service is gone.
            messenger = null;
        }

    };

    private void selectExportTarget(int index, ResolveInfo resolveInfo) {
        showExportDialog(index, resolveInfo);
    }

    private void showExportDialog(final int exportType, final ResolveInfo info) {
        selectedResolveInfo = info;
        selectedIndex = exportType;
        // 153600*2.5 = 384000 and 153600*6 = 921600. The upper bound excludes exactly the area
        // tested by the next branch, so at most one branch runs.
        if ((VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight>=153600*2.5)&&(VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight<153600*6)) {

            List<MediaClip> clips = mediaDatabase.getClipArray();
            for (MediaClip clip : clips) {

                // Only clips with mediaType 0 are checked, and the toast is advisory: export still
                // proceeds. The break limits it to one toast however many clips qualify.
                if ((clip.mediaType == 0) && (clip.video_w_real * clip.video_h_real >= VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight)){
                    MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                    EdToastUtil.showToast(R.string.export_video_resolution_limit);
                    break;
                }
            }

        }else if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 921600){ //高清
            List<MediaClip> clips = mediaDatabase.getClipArray();
            for (MediaClip clip : clips) {
                // This uses a strict comparison, unlike the >= in the branch above, so a clip
                // whose area equals the screen area gets no toast here.
                if ((clip.mediaType == 0) && (clip.video_w_real * clip.video_h_real > VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight)){
                    MobclickAgent.onEvent(context, "EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                    EdToastUtil.showToast(R.string.export_video_resolution_limit);
                    break;
                }
            }
        }
        View.OnClickListener onclick = new View.OnClickListener() {
            public void onClick(View v) {
                Logger.logInfo("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:" + VideoPlayer.beginOutput);
                if (isRapidClick()||VideoPlayer.beginOutput)//避免快速点击
                    return;
                // Export type 15 never marks isExporting, even though startExport still runs for
                // it below.
                if (exportType != 15) {
                    isExporting = true;
                }


                JSONObject jsonObject = new JSONObject();
                try {
                    switch (v.getId()) {
                        case com.jalvomex.editor.slideshow.Rlide.R.id.ll_fast_mode:
                            jsonObject.put("方式", "快速导出");
                            Logger.logInfo("ShareActivity", "mode_fast export btn onClick is called~");
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");

                            AppPrefs.setQualityOption(context, 0);
                            exportMode = 1;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            break;
                        case com.jalvomex.editor.slideshow.Rlide.R.id.ll_1080HD_mode:
                        case com.jalvomex.editor.slideshow.Rlide.R.id.ll_1080HD_mode_pro:
                            jsonObject.put("方式", "1080高清导出");
                            Logger.logInfo("ShareActivity", "mode_1080p_pro export btn onClick is called~");
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");

                            AppPrefs.setQualityOption(context, 2);
                            exportMode = 3;
                            MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                            break;
                        case com.jalvomex.editor.slideshow.Rlide.R.id.ll_HD_mode:
                            jsonObject.put("方式", "高清导出");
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

                    AnalyticsHelper.logEventWithParams("点击选择导出", jsonObject);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // exportMode is a field, so a click on a view matching none of the cases keeps the
                // mode from the previous click.
                if(exportMode == 3) {
                    // Non-pro users get the upgrade prompt instead of an export. isExporting is
                    // reset because it was set above before the mode was known.
                    if (!VideoEditorApplication.isProVersion()) {
                        showProUpgradeDialog();
                        isExporting = false;
                        return;
                    }else {
                        FxConfig.previewHeight = 1080;
                        FxConfig.previewWidth = 1920;
                    }
                }else {
                    // The preview size is taken from these two fields only when both are non-zero.
                    // retryCount becomes the height and exportProgress the width.
                    if ((FxConfig.retryCount != 0) && (FxConfig.exportProgress != 0)){
                        FxConfig.previewHeight = FxConfig.retryCount;
                        FxConfig.previewWidth = FxConfig.exportProgress;
                    }
                }

                startExport(exportType, info);
            }

        };
        String[] fastAndHDText;
        // The first entry is the 1080 pro label. It is set only outside the Chinese version, with
        // the watermark hint flag on, 1080p allowed and a shorter screen side of at least 1080.
        if (FxConfig.showWatermarkHint && allow1080p && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080)) {
            if (!VideoEditorApplication.isChineseVersion()) {
                fastAndHDText = new String[]{"1080_pro", "fast", "hd"};
            } else {
                fastAndHDText = new String[]{"", "fast", "hd"};
            }
        }
        else {
            fastAndHDText = new String[]{"", "fast", "hd"};
        }
        Boolean showStartPage = false;
        if (!FeatureGate.canShowAds(context)) {
            FxConfig.showIntro = false;
            FxConfig.showOutro = false;
        } else {
            // With ads allowed, pageCount 0 turns the outro on and 1 turns the intro on. Any other
            // value leaves both flags as they were.
            if (FxConfig.pageCount == 0) {
                FxConfig.showOutro = true;
            } else if (FxConfig.pageCount == 1) {
                FxConfig.showIntro = true;
            }

        }

        if (hasWeixinCircle && FeatureGate.canShowAds(context)) {
            if (VideoEditorApplication.isChineseVersion()) {
                View.OnClickListener weixinCircleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "WEIXIN_CIRCLE_SHARE_CLICK_IN_SHAREACTIVITY");
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_umeng_share_app_icon);
                        UMImage thumb = new UMImage(ShareActivity.this, bmp);
                        // The cast requires the activity's context field to hold an Activity.
                        new ShareAction((Activity) context)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)
                                .withMedia(thumb)
                                .withTitle(getString(R.string.share_to_weixin_circle_title))
                                .withText(getString(R.string.share_to_weixin_circle_title))
                                .withTargetUrl("https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow")
                                .share();
                    }
                };
                // The ad dialog is reused while the field holds one, and show() is called
                // explicitly for that reason. The plain dialog paths always build a new one.
                if (dialog == null) {
                    dialog = DialogUtils.showShareExportTypeWithAdDialog(ShareActivity.this, fastAndHDText, onclick, weixinCircleClickListener);
                }
                dialog.show();
            } else {
                if (!BaiDuNativeAdShareDialog.getInstance().isLoaded() && !FaceBookNativeAdShareDialog.getInstace().isLoaded() && !BatMobiNativeAdShareDialog.getInstance().isLoaded()) {
                    dialog = DialogUtils.showShareExportTypeDialog(ShareActivity.this, fastAndHDText, onclick);
                } else { // present share ad
                    if (dialog == null) {
                        dialog = DialogUtils.showShareExportTypeWithAdDialog(ShareActivity.this, fastAndHDText, onclick, null);
                    }
                    dialog.show();
                }
            }
        } else {
            dialog = DialogUtils.showShareExportTypeDialog(ShareActivity.this, fastAndHDText, onclick);
        }
    }


    public boolean isRapidClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // lastClickTime moves only on an accepted click, so the one-second window counts from the
        // last accepted click, not the last tap. A zero or negative gap, such as a clock set back,
        // counts as accepted.
        if (0 < elapsedTime && elapsedTime < 1000)
            flag = true;
        else {
            flag = false;
            lastClickTime = currentClickTime;
        }
        return flag;
    }

    public void showProUpgradeDialog() {
        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String okText = getString(R.string.setting_purchase);
        Dialog dialog = DialogUtils.showTipDialog(ShareActivity.this, getString(R.string.app_pro_version), getString(R.string.buy_pro_tip_content_new), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");

                        VideoEditorApplication.goToProVersion(context, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
                    }
                }, null);
        // This relies on the tip dialog layout containing both button ids; otherwise findViewById
        // returns null.
        Button dialogOKButton = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
        dialogOKButton.setText(okText);

        Button dialogCancelButton = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
        dialogCancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    void sendMessageToService2(int conut) {
        Logger.logInfo("ShareActivity", "sendMessageToService() is called~ msg.swhat:" + conut);
        // Code 0 switches background exporting on before the check below, so it is sent whenever
        // the service is bound.
        if (conut == 0) {
            FxRenderer.backgroundExporting = true;
        }
        Logger.logInfo("ShareActivity", "sendMessageToService() is called~ FxRender.bkExporting:" + FxRenderer.backgroundExporting);
        // Message code 2 is sent even when background exporting is off. Every other code needs the
        // flag and a bound messenger.
        if (2 == conut || (FxRenderer.backgroundExporting && messenger != null)) {
            Message msg = Message.obtain(null, conut, 0, 0);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unbindExportService() {
        if (serviceConnection != null)
            unbindService(serviceConnection);

        // Clearing the flag after unbinding means later calls to sendMessageToService2 drop every
        // code except 2.
        FxRenderer.backgroundExporting = false;
    }

    public void confirmDeleteDraft(Context context) {
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draft is discarded before finish(). Cancelling the dialog leaves the
                // activity open.
                VideoEditorApplication.getInstance().getProject().discardDraft();
                finish();
            }
        };
        DialogUtils.showTwoLineTipDialog(context, null, context.getString(R.string.galleryvault_delete_draft_tip), context.getString(R.string.delete), "", deleteListener, null, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1000: {
                Logger.logInfo("ShareActivity", "Hide resultCode:" + resultCode);
                // The callback is cleared for every result code, not just success.
                VideoEditorApplication.getInstance().galleryVaultCallback = null;
                if (resultCode == Activity.RESULT_OK) {
                    Logger.logInfo("ShareActivity", "Hide successfully");
                    // After a successful hide, the activity either finishes at once or asks first
                    // about deleting the draft. That dialog's delete action also finishes.
                    ThirdPartGalleryHelper.openInStudio(this, videoPath);
                    if(VideoEditorApplication.getInstance().getProject().getDraft() != null) {
                        confirmDeleteDraft(this);
                    }
                    else {
                        finish();
                    }
                }
                else if(resultCode == Activity.RESULT_CANCELED) {
                    Logger.logInfo("ShareActivity", "Hiding is Cancelled.");
                }
                else if(resultCode == 2) {
                    Logger.logInfo("ShareActivity", "Hiding is failed.");
                    if(data != null) {
                        Logger.logInfo("ShareActivity", "Error Code:" + data.getIntExtra("com.thinkyeah.galleryvault.extra.ERROR_CODE", -1));
                    }
                }
                break;
            }
        }
    }

    private void addWatermark(float startTime, int videoWidth, int videoHeight) {
        if (VideoEditorApplication.isChineseVersion()) {
            int[] waterMarkFromValue = new int[4];
            waterMarkFromValue[0] = 0;
            waterMarkFromValue[1] = 0;
            waterMarkFromValue[2] = DensityUtil.dpToPx(context, 51);
            waterMarkFromValue[3] = DensityUtil.dpToPx(context, 28);
            int positionX = 0, positionY = 0;
            // Positions are sticker centres: half the mark's width in from the right edge, plus a
            // 7 dp margin.
            positionX = videoWidth - (waterMarkFromValue[2]/2 + (videoWidth - videoWidth)/2 + DensityUtil.dpToPx(context, 7));
            // At a screen area of exactly 153600 the mark goes near the top edge; otherwise it
            // goes near the bottom edge.
            if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 153600) {
                positionY = waterMarkFromValue[3]/2 + (videoHeight - videoHeight)/2 + DensityUtil.dpToPx(context, 6);
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark", 0,
                        startTime, positionX, positionY
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, videoWidth, videoHeight);
            }else {
                positionY = videoHeight - (waterMarkFromValue[3]/2 + (videoHeight - videoHeight)/2 + DensityUtil.dpToPx(context, 6));
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d_cn, "WaterMark", 0,
                        startTime, positionX, positionY
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, videoWidth, videoHeight);
            }
        } else {
            int[] waterMarkFromValue = new int[4];
            waterMarkFromValue[0] = 0;
            waterMarkFromValue[1] = 0;
            // 竖屏视频水印宽度权重为150，其余为100
            int widthweight ;
            // Integer division makes this true only when the width is smaller than the height, so
            // only portrait video gets the 150 weight. A square frame gives 1 and counts as
            // landscape. A zero height throws ArithmeticException.
            if (videoWidth/videoHeight<1){
                widthweight = 150;
            }else{
                widthweight = 100;
            }
            // Example: 720x1280 gives 150*720/720 = 150 px wide. 1280x720 gives 100*1280/720 = 177
            // px, because the division truncates.
            waterMarkFromValue[2] = widthweight * videoWidth / 720;
            // Height-to-width ratio of the watermark image, 52/176 ≈ 0.295. A 177 px wide mark
            // becomes (int)(0.295*177) = 52 px tall.
            float weighth = 52 * 1f / 176;

            waterMarkFromValue[3] = (int) (weighth * waterMarkFromValue[2]);
            if (VideoEditorApplication.getScreenWidth(context, true)* VideoEditorApplication.screenHeight == 153600) {
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark", 0,
                        startTime, videoWidth - waterMarkFromValue[2] / 2 - DensityUtil.dpToPx(context, 3), waterMarkFromValue[3] / 2 + DensityUtil.dpToPx(context, 10)
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, glViewWidth, glViewHeight);
            }else {
                mediaDatabase.addWaterMarkSticker("", R.drawable.watermark_3d, "WaterMark", 0,
                        startTime, videoWidth - waterMarkFromValue[2] / 2 - DensityUtil.dpToPx(context, 3), videoHeight - waterMarkFromValue[3] / 2 - DensityUtil.dpToPx(context, 3)
                        , waterMarkFromValue[2], waterMarkFromValue[3], 0, waterMarkFromValue, 0.0f, 0.0f, glViewWidth, glViewHeight);
            }

        }
    }
}
