/*
 * Takes a video that another app hands over through a view, send, send-multiple or edit intent,
 * checks it, and forwards it to TrimActivity. onCreate first calls loadVideoFromIntent, which
 * resolves the intent's URI into the videoPath field and reports whether loading can go on.
 * onCreate then runs checks in order: format flagged by Tools, file name, blocked file, device
 * support, encoding and size. Each failure shows a toast and usually an analytics event, then
 * leaves the screen. On a non-pro build, a video whose shorter side exceeds
 * FxConfig.maxHeightSmall stops at the purchase dialog from show4kProDialog. Otherwise the path
 * goes out as a one-item playlist and this activity finishes.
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
import com.jalvomex.editor.slideshow.entity.ThirdPartCompressHelper;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 通过View方式打开视频
 */
public class TrimFastViewActivity extends BaseActivity {
    /**
     * Chooses which branch at the end of onCreate builds the editor intent and which analytics
     * event it sends.
     */
    private final String editorType = "trim";
    /**
     * activity and context both hold this instance so the anonymous listeners in show4kProDialog
     * can reach it.
     */
    private Activity activity;
    private Context context;
    // 视频文件的路径
    private String videoPath = "";
    /**
     * Created on the thread running onCreate and handed to ad initialization.
     */
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initApp();
        boolean loadNotLater = loadVideoFromIntent();

        // The static flag is set before initAllAds, so ads start once per process; a failed load
        // skips ad setup altogether.
        if (loadNotLater && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }

        // Needs both a successful load and a non-empty path; otherwise the final else logs a
        // failure and finishes.
        if (loadNotLater && !TextUtils.isEmpty(videoPath)) {
            // A format flagged here is handed off. If the compression app is installed, its
            // launcher intent is started when one exists and this activity finishes; if not, its
            // download page opens. No later check runs either way.
            if (Tools.isUnsupportedFormat(videoPath)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                if (ThirdPartCompressHelper.isCompressAppInstalled(context)) {
                    MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                    if (intent != null) {
                        startActivity(intent);
                    }
                    finish();
                } else {
                    MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(context, "https://link.example/compress");
                }
                return;
            }
            // Example: "/sdcard/DCIM/a.mp4" gives pos 12 and name "a.mp4"; a path with no '/'
            // gives pos -1, so the whole path becomes the name.
            int pos = videoPath.lastIndexOf("/");
            String name = videoPath.substring(pos + 1, videoPath.length());
            //不支持的格式则退出
            if (!SystemUtility.isSupVideoFormatPont(name)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // A true result ends the activity with no toast or event sent from here.
            boolean isPemission = FileUtil.isFileBlocked(context, videoPath, false);
            if (isPemission) {
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // While frameSkip is still 0, initFxConfig runs first so the FxConfig limits compared
            // below are filled in.
            if (FxConfig.frameSkip == 0) {
                VideoEditorApplication videoEditorApplication = (VideoEditorApplication) getApplicationContext();
                videoEditorApplication.initFxConfig();
            }

            //判断是否支持视频
            boolean isSupportVideo = DeviceInfo.isSupportVideo(videoPath);
            // An unsupported video gets the too-big message and leaves before any video info is
            // read.
            if (!isSupportVideo) {
                EdToastUtil.showToast(R.string.too_big_video, -1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }

            // prepareVideoInfo runs before the dimensions are read.
            Tools.prepareVideoInfo();
            // whArr[0] and whArr[1] are used below as width and height; the mp3 branch reads
            // whArr[4] == 0 as a sign that there is no audio.
            int whArr[] = Tools.getVideoRealWidthHeight(videoPath);

            //判断编码格式是否支持
            if (!SystemUtility.isSupportVideoEnFormat(videoPath, whArr)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimFastViewActivity");
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // Each FxConfig dimension is padded by 8 before the area compare; with limits of
            // 1920x1080 the cap would be 1928*1088 = 2,097,664 pixels.
            if (!isSupportVideo && ((whArr[0] * whArr[1]) > (FxConfig.maxWidthAlt + 8) * (FxConfig.maxHeightAlt + 8))) {
                EdToastUtil.showToast(R.string.too_big_video, -1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                return;
            }

            // Uses the shorter side, so a portrait 2160x3840 clip is judged by 2160 exactly like
            // its landscape form.
            if (!VideoEditorApplication.isProVersion() && Math.min(whArr[0], whArr[1]) > FxConfig.maxHeightSmall) {
                show4kProDialog();
            } else if (editorType.equals("trim")) {
                // The editor gets the path both as a playlist with index 0 selected and as
                // separate path and name extras; every branch sends editor_type "trim".
                Intent intent = new Intent(TrimFastViewActivity.this, TrimActivity.class);
                ArrayList<String> videos = new ArrayList<>();
                videos.add(videoPath);
                intent.putExtra("editor_type", "trim");
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", videos);
                intent.putExtra("name", name);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
                // Finishing means Back from the editor does not land on this screen.
                finish();
            } else if (editorType.equals("mp3")) {
                // With no audio, only a toast is shown: no editor starts and this activity stays
                // open.
                if (whArr[4] == 0) {
                    EdToastUtil.showToast(R.string.mp4_noaudio_notsupport, -1, 1);
                } else {
                    Intent intent = new Intent(TrimFastViewActivity.this, TrimActivity.class);
                    ArrayList<String> videos = new ArrayList<>();
                    videos.add(videoPath);
                    intent.putExtra("editor_type", "trim");
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videos);
                    intent.putExtra("name", name);
                    intent.putExtra("path", videoPath);
                    // Besides the event name, the trimaudio flag is the only difference from the
                    // trim branch.
                    intent.putExtra("trimaudio", 1);
                    MobclickAgent.onEvent(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                    startActivity(intent);
                    finish();
                }
            } else if (editorType.equals("compress")) {
                // This branch builds the same intent as the trim branch; only the analytics event
                // differs.
                Intent intent = new Intent(TrimFastViewActivity.this, TrimActivity.class);
                ArrayList<String> videos = new ArrayList<>();
                videos.add(videoPath);
                intent.putExtra("editor_type", "trim");
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", videos);
                intent.putExtra("name", name);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
                finish();
            } else if (editorType.equals("compress_send")) {
                // Same intent again; only the event name marks a send.
                Intent intent = new Intent(TrimFastViewActivity.this, TrimActivity.class);
                ArrayList<String> videos = new ArrayList<>();
                videos.add(videoPath);
                intent.putExtra("editor_type", "trim");
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", videos);
                intent.putExtra("name", name);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
                finish();
            }
        } else {
            // Reached when loading failed or the path is empty; this ends with finish, not
            // exitActivity.
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }

    /**
     * Sets videoPath as a side effect and returns true only when a non-null path was resolved.
     * Send and edit actions that fail show the unavailable toast. A null action, or a view intent
     * with no data, returns false with no toast.
     */
    protected boolean loadVideoFromIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) return false;
        boolean loadNotLater = false;

        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        // Bundle returns null here when the key holds no list, which the next
                        // check catches.
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) uris.add(uri);
                    }
                    // Returns before the toast further down, so an empty or missing stream list
                    // fails silently.
                    if (uris == null || uris.size() == 0) return false;
                    for (Uri uri : uris) {
                        videoPath = FileUtil.getPathFromUri(context, uri);
                        Logger.logInfo("VIDEO EDITOR", "sendPath-->" + videoPath);
                        if (videoPath == null) {
                            if (uri.toString().contains("file://")) {
                                videoPath = uri.getPath();
                            }
                        }
                    }
                    // 以最后一个解析出的路径为准
                    loadNotLater = videoPath != null;
                } catch (Exception e) {
                    // Any exception while reading extras or resolving paths is logged and counts
                    // as failure, so the toast below still shows.
                    Logger.logError("VIDEO EDITOR", e.toString());
                    loadNotLater = false;
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text, with no stream, is not accepted as a video.
                loadNotLater = false;
            } else {
                loadNotLater = false;
            }
            if (!loadNotLater) {
                EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri source = intent.getData();
            if (source == null) {
                return false;
            }
            loadNotLater = true;
            videoPath = FileUtil.getPathFromUri(context, intent.getData());
            if (videoPath == null) {
                if (source.toString().contains("file://")) {
                    videoPath = source.getPath();
                }
                if (videoPath == null) {
                    loadNotLater = false;
                }
            }
        } else {
            // Any other action is rejected with the toast and returns false.
            EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        }

        return loadNotLater;
    }

    /**
     * 显示4K视频导出过大超出弹框
     */
    public void show4kProDialog() {
        // The first listener opens the purchase page and leaves this activity running. The second
        // listener and the key listener both leave through exitActivity.
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        Dialog buydialog;
        // Read now so the OK button can be relabelled once the dialog exists.
        String ok_dialog_content = this.getString(R.string.setting_purchase);
        buydialog = DialogUtils.showTipDialog(this,
                this.getString(R.string.choose_4k_buypro_title),
                this.getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");

                        // The tracking query is passed as is, already percent-encoded.
                        VideoEditorApplication.openPurchasePage(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        VideoEditorApplication.exitActivity(activity);
                        // Every key event leaves the screen; returning false lets the dialog's
                        // default key handling still run.
                        return false;
                    }
                }, false);
        // After the dialog is built, its OK text becomes the purchase label and the cancel button
        // gets its own color.
        Button btok = ((Button) buydialog.findViewById(R.id.bt_dialog_ok));
        btok.setText(ok_dialog_content);
        Button btcancel = ((Button) buydialog.findViewById(R.id.bt_dialog_cancel));
        btcancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity instead of the default finish.
        VideoEditorApplication.exitActivity(activity);
    }
}
