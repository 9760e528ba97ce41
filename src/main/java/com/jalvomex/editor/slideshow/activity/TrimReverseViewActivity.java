/*
 * Receives a video through a share, edit or view intent and resolves it to a file path. If it
 * passes the name, block, device, encoder and resolution checks, it goes to the trim screen as a
 * one-item playlist marked for reversing. parseIntentPath runs first and fills videoPath as a side
 * effect, which onCreate then tests in order. Each failed check shows a toast or logs an analytics
 * event, then leaves through exitActivity or finish. Non-pro users opening a clip above the
 * small-height limit get a purchase dialog instead, and its buttons and keys also leave the
 * activity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdsInitUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.FxConfig;

import org.stagex.danmaku.helper.SystemUtility;

/***
 * Opens a shared or viewed video in the trim screen for reversing
 */
public class TrimReverseViewActivity extends BaseActivity{
    /**
     * Sent to the trim screen as the editor_type extra.
     */
    private final String editorType = "video_reverse";
    private Context context;
    private Activity activity;
    private Handler handler;
    /**
     * Starts empty and is set only by parseIntentPath; onCreate treats an empty value as failure.
     */
    private String videoPath = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();

        VideoEditorApplication app = VideoEditorApplication.getInstance();
        app.initApp();
        boolean is_parseIntentSuss = parseIntentPath();
        // The static flag makes ad setup run once per process, and only after an intent has
        // yielded a usable path.
        if (is_parseIntentSuss && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        // Parsing can succeed with an empty path, so both are checked. Either failure logs an
        // event and finishes with no further toast.
        if(!is_parseIntentSuss || TextUtils.isEmpty(videoPath) ){
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }else{
            // The name is the text after the last slash, e.g. /sdcard/DCIM/clip.mp4 gives
            // clip.mp4. A path without a slash is used whole, because lastIndexOf returns -1.
            final String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
            // Only the file name is passed to this format check.
            if(!SystemUtility.isSupVideoFormatPont(videoName)){
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat),-1,1);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",videoName);
                VideoEditorApplication.exitActivity(activity);
            }else if (FileUtil.isFileBlocked(context, videoPath, false)) {
                VideoEditorApplication.exitActivity(activity);
            }else {
                // A frameSkip of 0 triggers initFxConfig before the device and format checks
                // run.
                if( FxConfig.frameSkip == 0){
                    ((VideoEditorApplication)TrimReverseViewActivity.this.getApplicationContext()).initFxConfig();
                }
                // A video that the device check rejects is reported as too big.
                boolean isSupport = DeviceInfo.isSupportVideo(videoPath);
                if (!isSupport) {
                    EdToastUtil.showToast(R.string.too_big_video,-1, 1);
                    VideoEditorApplication.exitActivity(activity);
                    MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_IS_SUPPORTED_OR_NOTBMP");
                }else {
                    // The two dimensions are read once and reused for the encoder check and the
                    // size limits below.
                    int[] videoDimension = Tools.getInstance().getVideoRealWidthHeight(videoPath);
                    boolean isSupportVideo = SystemUtility.isSupportVideoEnFormat(videoPath,videoDimension);
                    if(!isSupportVideo){
                        EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimReverseViewActivity");
                        VideoEditorApplication.exitActivity(activity);
                    }else if( !isSupport && videoDimension[0] * videoDimension[1] > (FxConfig.maxHeightAlt + 8) * (FxConfig.maxWidthAlt + 8)) {
                        EdToastUtil.showToast(R.string.too_big_video,-1, 1);
                        VideoEditorApplication.exitActivity(activity);
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO");
                    } else if( !VideoEditorApplication.isProVersion()
                            && Math.min(videoDimension[0] , videoDimension[1]) > FxConfig.maxHeightSmall ) {//判断是否可以导入4K分辨率
                        // The smaller dimension is compared, so orientation does not matter: a
                        // 3840x2160 clip tests 2160 against maxHeightSmall either way. The
                        // activity stays open behind the dialog, whose buttons and keys decide
                        // whether it exits.
                        show4kPurchaseDialog();
                    }else {
                        Intent editIntent = new Intent(TrimReverseViewActivity.this, TrimActivity.class);
                        List<String> paths = new ArrayList<>();
                        paths.add(videoPath);
                        editIntent.putExtra("editor_type", editorType);
                        // selected is index 0 into the one-entry playlist, so it points at this
                        // clip.
                        editIntent.putExtra("selected", 0);//选中的影片
                        editIntent.putExtra("playlist", (ArrayList<String> ) paths);
                        editIntent.putExtra("name", videoName);
                        editIntent.putExtra("path", videoPath);
                        startActivity(editIntent);
                        MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
                        // Finishing after the launch removes this screen from the back stack, so
                        // Back from the trim screen does not come here.
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Accepts SEND, SEND_MULTIPLE and EDIT with an EXTRA_STREAM, or VIEW with data, and returns
     * true only when a path was found. Early returns for a null action, an empty stream list or an
     * unresolved VIEW uri skip the closing toast, which shows only for the other failures.
     */
    protected boolean parseIntentPath(){
        Intent intent = getIntent();
        String action = intent.getAction();
        String sendPath = null;
        boolean isSupportVideo = true;
        final Bundle extras;
        if(action == null){
            return false;
        }else if(action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT)){
            extras = intent.getExtras();
            if(extras != null && extras.containsKey(Intent.EXTRA_STREAM)){
                try{
                    ArrayList<Uri> uris = new ArrayList<>();
                    // For SEND_MULTIPLE the list from the extras replaces the empty one and may
                    // itself be null, which the next check covers.
                    if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    }else{
                        Uri uri= extras.getParcelable(Intent.EXTRA_STREAM);
                        if(uri != null){
                            uris.add(uri);
                        }
                    }

                    if(uris == null || uris.size() == 0){
                        return false;
                    }
                    for(Uri uri:uris){
                        sendPath = FileUtil.getPathFromUri(context, uri);
                        Logger.logInfo("VIDEO EDITOR", "sendPath-->"+sendPath);
                        if(sendPath == null){
                            if(uri.toString().contains("file://")){
                                sendPath = uri.getPath();
                            }
                        }
                    }
                    videoPath = sendPath;
                    // only the path of the last stream decides the result
                    if(sendPath == null){
                        isSupportVideo = false;
                    }
                }catch(Exception e){
                    // Any exception while reading the extras or resolving paths counts as no video
                    // and leads to the toast.
                    Logger.logError("VIDEO EDITOR", e.toString());
                    isSupportVideo = false;
                }
            }else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // shared text is not a video
                isSupportVideo = false;
            }else {
                isSupportVideo = false;
            }
        }else if (action.equals(Intent.ACTION_VIEW)){
            Uri uri = intent.getData();
            if(uri == null )
                return false;
            sendPath = FileUtil.getPathFromUri(context, intent.getData());
            if(sendPath == null &&
                    uri.toString().contains("file://")){
                sendPath = uri.getPath();
            }
            if(sendPath == null)
                return false;
            videoPath = sendPath;
        }else {
            isSupportVideo = false;
        }
        if(!isSupportVideo){
            EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        }
        return isSupportVideo;
    }
    /**
     * (4k供应弹出框)
     */
    public void show4kPurchaseDialog(){
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String dialog_Ok = getString(R.string.setting_purchase);
        // The first click listener opens the purchase page and leaves this activity open; the
        // second leaves it through exitActivity.
        Dialog mMaterialDialogNormal = DialogUtils.showTipDialog(this,
                getString(R.string.choose_4k_buypro_title),getString(R.string.choose_4k_buypro_content),true,false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openPurchasePage(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(activity);
                    }
                }, new Dialog.OnKeyListener(){

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Any key event reaching the dialog, Back included, exits the activity.
                        // Returning false leaves the key unconsumed.
                        VideoEditorApplication.exitActivity(activity);
                        return false;
                    }

                },false
        );

        // The buttons are looked up in the dialog's own view after it is created, so its layout
        // must contain these ids; the OK label is replaced with the purchase text.
        Button bt_ok = (Button)mMaterialDialogNormal.findViewById(R.id.bt_dialog_ok);
        bt_ok.setText(dialog_Ok);
        Button bt_cancel = (Button)mMaterialDialogNormal.findViewById(R.id.bt_dialog_cancel);
        bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

    }
    @Override
    public void onBackPressed() {
        // Back goes through exitActivity instead of the default handling.
        VideoEditorApplication.exitActivity(activity);
    }

}
