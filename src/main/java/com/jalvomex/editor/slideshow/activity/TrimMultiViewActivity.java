/*
 * Takes a video shared or opened from another app and forwards it to TrimMultiSelectClipActivity
 * for multi-clip trimming. loadVideoFromIntent fills videoPath from the intent and says whether to
 * go on. onCreate then checks, in order, the format flagged by Tools, file name, blocked file,
 * device support, encoding and size, and leaves with a toast on any failure. On a non-pro build, a
 * video whose shorter side exceeds FxConfig.maxHeightSmall gets the purchase dialog instead. One
 * success path starts the clip screen with this activity's editorType and finishes.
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
public class TrimMultiViewActivity extends BaseActivity {
    /**
     * Sent as the editor_type extra, so the clip screen gets "multi_trim".
     */
    private final String editorType = "multi_trim";
    private Activity activity;
    private Context context;
    // 视频文件的路径
    private String videoPath = "";
    /**
     * Created on the thread running onCreate and passed only to ad initialization.
     */
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;
        handler = new Handler();
        VideoEditorApplication.getInstance().initApp();
        boolean loadNotLater = loadVideoFromIntent();
        // Because the static flag is set before initAllAds, ads start once per process.
        if (loadNotLater && !AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(context, handler);
        }
        // A failed load or an empty path falls through to the final else, which finishes.
        if (loadNotLater && !TextUtils.isEmpty(videoPath)) {
            // A flagged format is handed to the compression app when it is installed, or to its
            // download page if not, and stops all later checks.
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
            // Everything after the last '/' is the name, e.g. "/sdcard/x/clip.mov" gives
            // "clip.mov"; with no '/' the whole path is kept.
            int pos = videoPath.lastIndexOf("/");
            String name = videoPath.substring(pos + 1, videoPath.length());
            //不支持的格式则退出
            if (!SystemUtility.isSupVideoFormatPont(name)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
                VideoEditorApplication.exitActivity(activity);
                return;
            }
            // When the file is reported blocked, the activity exits with no toast or event from
            // here.
            boolean isPemission = FileUtil.isFileBlocked(context, videoPath, false);
            if (isPemission) {
                VideoEditorApplication.exitActivity(activity);
                return;
            }
            // FxConfig limits are filled in first when frameSkip is still 0, since the comparisons
            // below read them.
            if (FxConfig.frameSkip == 0) {
                VideoEditorApplication videoEditorApplication = (VideoEditorApplication) getApplicationContext();
                videoEditorApplication.initFxConfig();
            }

            //判断是否支持视频
            boolean isSupportVideo = DeviceInfo.isSupportVideo(videoPath);
            // An unsupported video leaves before any dimension lookup.
            if (!isSupportVideo) {
                EdToastUtil.showToast(R.string.too_big_video, -1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            }

            Tools.prepareVideoInfo();
            // The first two entries are used as width and height in the size checks below.
            int whArr[] = Tools.getVideoRealWidthHeight(videoPath);

            //判断编码格式是否支持
            if (!SystemUtility.isSupportVideoEnFormat(videoPath, whArr)) {
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
                VideoEditorApplication.exitActivity(activity);
                return;
            }

            // The area cap pads each limit by 8: limits of 1280x720 give 1288*728 = 937,664
            // pixels.
            if (!isSupportVideo && ((whArr[0] * whArr[1]) > (FxConfig.maxWidthAlt + 8) * (FxConfig.maxHeightAlt + 8))) {
                EdToastUtil.showToast(R.string.too_big_video, -1, 1);
                VideoEditorApplication.exitActivity(activity);
                MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                return;
            }

            // Only the shorter side is compared, so orientation does not change the result.
            if (!VideoEditorApplication.isProVersion() && Math.min(whArr[0], whArr[1]) > FxConfig.maxHeightSmall) {
                show4kProDialog();
            } else {
                // The path travels both as a one-item playlist with index 0 selected and as path
                // and name extras.
                Intent intent = new Intent(TrimMultiViewActivity.this, TrimMultiSelectClipActivity.class);
                ArrayList<String> videos = new ArrayList<>();
                videos.add(videoPath);
                intent.putExtra("editor_type", editorType);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", videos);
                intent.putExtra("name", name);
                intent.putExtra("path", videoPath);
                startActivity(intent);
                MobclickAgent.onEvent(context, "Video_outactivity_click_Ultracut");
                // Finishing keeps this screen off the back stack once the clip screen opens.
                finish();
            }
        } else {
            // Covers both a failed load and an empty path; it ends through finish rather than
            // exitActivity.
            MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }

    /**
     * Returns true only once a non-null path is stored in videoPath. Failed send, send-multiple or
     * edit intents show the unavailable toast, as do unknown actions. A null action or a view
     * intent without data returns false silently.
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
                        // Null when the extra holds no list; the check below covers that.
                        uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) uris.add(uri);
                    }
                    // This early return skips the toast, so an empty stream list fails with no
                    // message.
                    if (uris == null || uris.size() == 0) return false;
                    for (Uri uri : uris) {
                        videoPath = FileUtil.getPathFromUri(context, uri);
                        if (videoPath == null) {
                            Logger.logError("VIDEO EDITOR", "intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                videoPath = uri.getPath();
                            }
                        }
                    }
                    // 以最后一个解析出的路径为准
                    loadNotLater = videoPath != null;
                } catch (Exception e) {
                    // Any exception while reading extras counts as failure, and the toast below
                    // still shows.
                    Logger.logError("VIDEO EDITOR", e.toString());
                    loadNotLater = false;
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // A text share without a stream is rejected.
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
            videoPath = FileUtil.getPathFromUri(context, source);
            if (videoPath == null) {
                if (source.toString().contains("file://")) {
                    videoPath = source.getPath();
                }
                if (videoPath == null) {
                    loadNotLater = false;
                }
            }
        } else {
            // Any action not handled above is rejected with the toast.
            EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        }

        return loadNotLater;
    }

    /**
     * 显示4K视频导出过大超出弹框
     */
    public void show4kProDialog() {
        // The first listener opens the purchase page and leaves this activity alive. The second
        // listener and the key listener exit it.
        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        Dialog buydialog;
        String ok_dialog_content = this.getString(R.string.setting_purchase);
        buydialog = DialogUtils.showTipDialog(this,
                this.getString(R.string.choose_4k_buypro_title),
                this.getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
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
                        // Every key event exits; returning false leaves the key for the dialog's
                        // own handling.
                        return false;
                    }
                }, false);
        // The dialog's buttons are found by id after creation to swap the OK label and recolor
        // cancel.
        Button btok = ((Button) buydialog.findViewById(R.id.bt_dialog_ok));
        btok.setText(ok_dialog_content);
        Button btcancel = ((Button) buydialog.findViewById(R.id.bt_dialog_cancel));
        btcancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back quits through exitActivity rather than the default finish.
        VideoEditorApplication.exitActivity(activity);
    }
}
