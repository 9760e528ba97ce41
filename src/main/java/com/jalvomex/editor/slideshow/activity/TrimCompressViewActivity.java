/*
 * Accepts a video opened or shared from another app, resolves it to a file path, checks its
 * format, protection, size and encoder support, and opens TrimActivity in compress mode.
 * parseIntentPath runs first and stores the path in videoPath, which each later step reads. Each
 * failed check returns early after a toast or analytics event and ends the activity. A non-pro
 * user with a high-resolution video instead sees showUpgradeDialog, which keeps the activity open
 * until a choice is made. Because mode is a constant, only the compress branch at the end launches
 * TrimActivity.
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
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 从外部直接打开裁剪界面
 */
public class TrimCompressViewActivity extends BaseActivity {
	/**
	 * Both fields hold this, so the anonymous listeners in showUpgradeDialog can reach the
	 * activity.
	 */
	private Activity activity;
	private Context context;
	/**
	 * Built in onCreate and handed to the one-time ad setup.
	 */
	private Handler handler;

	/**
	 * Empty until parseIntentPath fills it; an empty value after parsing makes onCreate finish.
	 */
	private String videoPath = "";
	/**
	 * Constant, so the compress branch is the only one reached, and it is also sent to
	 * TrimActivity as editor_type.
	 */
	private final String mode = "compress";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoEditorApplication.getInstance().currentData = null;
		activity = this;
		context = this;
		handler = new Handler();

		VideoEditorApplication.getInstance().initApp();
		VideoEditorApplication.getInstance();
		// Has to come before every later check, since they all read the videoPath it sets.
		boolean is_parse = parseIntentPath();
		// The static flag keeps ad initialization to a single run per process, and only after a
		// successful parse.
		if (is_parse && !AdsInitUtil.is_ads_init) {
			AdsInitUtil.is_ads_init = true;
			AdsInitUtil.initAllAds(context, handler);
		}
		// Catches a false result as well as a path that resolved to an empty string.
		if (!is_parse || TextUtils.isEmpty(videoPath)) {
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
			return;
		}

		// For an unsupported format, launches the separate compression app when it is installed
		// and finishes. Otherwise it opens a web link and returns while the activity stays open.
		if (Tools.isUnsupportedFormat(videoPath)) {// 判断不支持的格式，并跳转到压缩页面或者压缩app
			EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
			if (ThirdPartCompressHelper.isCompressAppInstalled(context)) {
				MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
				// A null launch intent skips the start, but finish() below still runs.
				Intent compressIntent = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
				if (compressIntent != null) {
					startActivity(compressIntent);
				}
				finish();
			} else {
				MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
				VideoEditorApplication.getInstance().openUrl(context, "https://goo.gl/uWPD21");
			}
			return;
		}

		// Text after the last slash, e.g. /storage/DCIM/clip.mp4 gives clip.mp4; when there is no
		// slash, -1 + 1 is 0 and the full string is kept.
		String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
		// 视频格式是否支持
		if (!SystemUtility.isSupVideoFormatPont(fileName)) {
			EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", fileName);
			VideoEditorApplication.exitActivity(activity);
			return;
		}

		// 判断被保护的视频
		if (FileUtil.isFileBlocked(context, videoPath, false)) {
			// Blocked files leave without a toast or analytics event.
			VideoEditorApplication.exitActivity(activity);
			return;
		}

		// A frameSkip of 0 triggers initFxConfig, which has to run before the FxConfig limits
		// below are read.
		if (FxConfig.frameSkip == 0) {
			((VideoEditorApplication) getApplicationContext()).initFxConfig();
		}
		// Evaluated once and shared by the checks below.
		boolean is_video_size_ok = DeviceInfo.isSupportVideo(videoPath);

		// 视频是否合规检查
		if (!is_video_size_ok) {
			EdToastUtil.showToast(R.string.too_big_video, -1, 1);
			VideoEditorApplication.exitActivity(activity);
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
			return;
		}

		Tools.prepareVideoInfo();
		// [0]:width [1]:height [4]:0 if the video has no audio
		int[] videoInfo = Tools.getVideoRealWidthHeight(videoPath);
		// 检查视频是否可以支持编码
		if (!SystemUtility.isSupportVideoEnFormat(videoPath, videoInfo)) {
			EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",
					"VIDEO_SUPPORT_NOT_FROMT_ENCODE_" + TrimCompressViewActivity.class.getSimpleName());
			VideoEditorApplication.exitActivity(activity);
			return;
		}

		// 超大视频检查
		if (!is_video_size_ok) {

			if (videoInfo[0] * videoInfo[1] > (FxConfig.maxHeightAlt + 8) * (FxConfig.maxWidthAlt + 8)) {
				EdToastUtil.showToast(R.string.too_big_video, -1, 1);
				VideoEditorApplication.exitActivity(activity);
				MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
				return;
			}
		}

		// Uses the shorter side, so 1080x1920 and 1920x1080 both compare 1080 against
		// maxHeightSmall. Exceeding it shows the upgrade dialog instead of continuing, and the
		// activity is not finished here.
		if (!VideoEditorApplication.isProVersion()) {
			if (Math.min(videoInfo[0], videoInfo[1]) > FxConfig.maxHeightSmall) {
				showUpgradeDialog();
				return;
			}
		}
		// Every launching branch sends the path as a one-element playlist at selected index 0,
		// together with the file name and full path, and finishes afterwards.
		if ("trim".equals(mode)) {
			// 跳转到TrimActivity-quick edit
			Intent intent = new Intent(this, TrimActivity.class);
			ArrayList<String> playList = new ArrayList<String>();
			playList.add(videoPath);
			intent.putExtra("editor_type", mode);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playList);
			intent.putExtra("name", fileName);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			MobclickAgent.onEvent(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
			finish();
		} else if ("mp3".equals(mode)) {
			// A 0 at index 4 means the video has no audio; only a toast is shown and the activity
			// stays open.
			if (videoInfo[4] == 0) {
				EdToastUtil.showToast(R.string.mp4_noaudio_notsupport, -1, 1);
			} else {
				Intent intent = new Intent(this, TrimActivity.class);
				ArrayList<String> playList = new ArrayList<String>();
				playList.add(videoPath);
				intent.putExtra("editor_type", mode);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playList);
				intent.putExtra("name", fileName);
				intent.putExtra("path", videoPath);
				intent.putExtra("trimaudio", 1);
				MobclickAgent.onEvent(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
				startActivity(intent);
				finish();
			}
		} else if ("compress".equals(mode)) {
			// 跳转到压缩page
			Intent intent = new Intent(this, TrimActivity.class);
			ArrayList<String> playList = new ArrayList<String>();
			playList.add(videoPath);
			intent.putExtra("editor_type", mode);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playList);
			intent.putExtra("name", fileName);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
			finish();
		} else if ("compress_send".equals(mode)) {
			// 跳转到压缩page
			Intent intent = new Intent(this, TrimActivity.class);
			ArrayList<String> playList = new ArrayList<String>();
			playList.add(videoPath);
			intent.putExtra("editor_type", mode);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playList);
			intent.putExtra("name", fileName);
			intent.putExtra("path", videoPath);
			startActivity(intent);
			MobclickAgent.onEvent(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
			finish();
		}
	}

	/**
	 * 解析intent
	 */
	protected boolean parseIntentPath() {
		// True only once videoPath holds a non-null path. SEND, SEND_MULTIPLE and EDIT take
		// EXTRA_STREAM, as a list for SEND_MULTIPLE and as one Uri otherwise, while VIEW takes the
		// intent data. Early returns for a null action, an empty list or a null VIEW Uri skip the
		// unavailable-video toast that the other failures reach.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null) {
			return false;
		}
		if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						// A missing or mistyped extra yields null here, and the check below
						// returns false for it.
						uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
						if (uri != null) {
							uris.add(uri);
						}
					}
					if (uris == null || uris.size() == 0) {
						return false;
					}
					for (Uri uri : uris) {
						videoPath = FileUtil.getPathFromUri(context, uri);
						Logger.logInfo("VIDEO EDITOR", "sendPath-->" + videoPath);
						if (videoPath == null) {
							if (uri.toString().contains("file://")) {
								videoPath = uri.getPath();
							}
						}
					}
					if (videoPath != null) {
						return true;
					}
				} catch (Exception e) {
					// Exceptions while reading the extras are logged, then control reaches the
					// toast and false.
					Logger.logError("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			}
		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if(uri == null){
				return false;
			}
			// This event is logged for every VIEW intent with a Uri, before the path is resolved.
			MobclickAgent.onEvent(context, "EDITOR_PREVIEW_ACTIVITY_ACTION_VIEW");
			videoPath = FileUtil.getPathFromUri(context, intent.getData());
			if (videoPath == null) {
				if (uri.toString().contains("file://")) {
					videoPath = uri.getPath();
				}
				if (videoPath == null) {
					return false;
				}
			}
			if (videoPath != null) {
				return true;
			}
		}
		EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
		return false;
	}

	/**
	 * Asks a non-pro user to upgrade for a video over the size limit. Confirm opens the purchase
	 * page and leaves the activity running, while cancel or any key event on the dialog exits it.
	 */
	public void showUpgradeDialog() {
		MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		final String mPurpose = getString(R.string.setting_purchase);
		Dialog exitLTDialog = DialogUtils.showTipDialog(this, getString(R.string.choose_4k_buypro_title),
				getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {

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
				}, new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						VideoEditorApplication.exitActivity(activity);
						// The activity is exited, and false leaves the key event unconsumed.
						return false;
					}
				}, false);
		// Looks up the returned dialog's buttons to set the confirm label to the purchase text and
		// tint the cancel button.
		Button okBtn = (Button) exitLTDialog.findViewById(R.id.bt_dialog_ok);
		okBtn.setText(mPurpose);
		Button cancelBtn = (Button) exitLTDialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Back exits through VideoEditorApplication.exitActivity rather than the default finish.
	 */
	@Override
	public void onBackPressed() {
		VideoEditorApplication.exitActivity(activity);
	}
}
