package com.jalvomex.editor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class ShareActivity extends BaseActivity implements VSApiInterFace
{
	int shareType = 0;// 分享类型
	private Context context;

	private FrameLayout frameLayout;

	private int glViewWidth;
	private int glViewHeight;

	private MediaDatabase mediaDatabase;
	private boolean allow1080p;
	private String editorType = "";
	private String draftPath = "";
	private int screenWidth;
	private int screenHeight;
	String videoPath;


	String facebookUrl = VideoEditorApplication.storeUrlPrefix
			+ "apps/details?id=com.facebook.katana";
	String weixinUrl = "http://weixin.qq.com/";

	
	private float exportVideoTotalTime = 0f;
	
	private int exportMode = 0;

	Messenger messenger = null;

	private boolean dialogShowing = false;

	boolean handled = false;

	Dialog dialog = null;

	private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
			"UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};
	/**
	 * 获取导出视频的分辨率
	 * return 片段类型以及宽高
	 */
	private int[] getVideoSize() {
		// Returns {clipsType, width, height}; when there is no database or clip list, the GL view
		// size is returned with type 0.
		int rs[] = new int[]{0, glViewWidth, glViewHeight};
		int videoWidth, videoHeight;
		if (mediaDatabase == null) return rs;
		ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
		if (mediaClipList == null) return rs;

		// 生成图片后的宽度
		videoWidth = glViewWidth;
		// 生成图片后的高度
		videoHeight = glViewHeight;
		
		// 获得所有片段的类型
		Object[] objs = mediaDatabase.getClipType();
		// getClipType packs {clip type, per-clip size beans, 1080p flag} into an Object array; the
		// casts depend on that order.
		int clipsType = (Integer) objs[0];
		ArrayList<MediaClipBean> mediaClipBeansList = (ArrayList<MediaClipBean>) objs[1];

		allow1080p = (Boolean) objs[2];
		int videoMode = mediaDatabase.videoMode;

		// An unset mode (-1), or a 3D theme above id 1 that lacks size 3, takes its mode from the
		// clip types instead.
		if (videoMode == -1 || ((mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
				&& mediaDatabase.getIsThemeSupportSize(3) == false)) {
			switch (clipsType) {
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
		// The derived mode is written back only when no 3D theme is active, so a theme never
		// overwrites the saved mode.
		if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = videoMode;
		}
		System.out.println("videoMode:" + mediaDatabase.videoMode);
		int clipSize = mediaClipList.size();

		// Mode 0 fixes the width to the screen width, mode 1 is square, and mode 2 fixes the
		// height to the screen width.
		switch (videoMode) {
			case 0: {
				if (clipsType == 2) {
					videoWidth = screenWidth;
					videoHeight = screenWidth * 9 / 16;
					break;
				}
				FxConfig.enableAudio = true;
				videoWidth = screenWidth;
				int clipTotalCount = mediaClipBeansList.size();
				if (clipTotalCount == 0)
					break;

				float maxWHRate = 0f; // 最大宽高比
				int maxWHPosition = 0; // 最大宽高比对应的位置
				// Only landscape clips (orientationType 0) with a known width can become the
				// widest clip; if none qualifies, index 0 is used.
				for (int i = 0; i < clipTotalCount; i++) {
					MediaClipBean mediaClipBean = mediaClipBeansList.get(i);
					if (mediaClipBean.width == 0)
						continue;

					if (mediaClipBean.orientationType == 0) {
						float whRate = (mediaClipBean.width * 1.0f)
								/ mediaClipBean.height;
						if (whRate > maxWHRate) {
							maxWHRate = whRate;
							maxWHPosition = i;
						}
					}
				}

				MediaClipBean mediaClipBean = mediaClipBeansList
						.get(maxWHPosition);
				if (mediaClipBean.width != 0) {
					videoHeight = videoWidth * mediaClipBean.height
							/ mediaClipBean.width;
				}

				// The height is kept at no less than 9:16 of the width. For example, screenWidth
				// 1080 and a 1920x800 clip give 450, which is raised to 1080*9/16 = 607 by integer
				// division.
				if (((float) videoHeight / videoWidth) < 0.5625f) {
					videoHeight = screenWidth * 9 / 16;
				}

				break;
			}
			case 1:
				videoHeight = screenWidth;
				FxConfig.enableAudio = false;
				FxConfig.debugDraw = true;
				videoWidth = videoHeight;
				break;
			case 2: {
				FxConfig.enableAudio = true;
				videoHeight = screenWidth;
				int clipTotalCount = mediaClipBeansList.size();
				if (clipTotalCount == 0)
					break;

				float maxWHRate = 0f; // 最大宽高比
				int maxWHPosition = 0; // 最大宽高比对应的位置
				// Clips with zero height are skipped here so that the ratio never divides by zero.
				for (int i = 0; i < clipTotalCount; i++) {
					MediaClipBean mediaClipBean = mediaClipBeansList.get(i);
					if (mediaClipBean.height == 0)
						continue;
					float whRate = (mediaClipBean.width * 1.0f)
							/ mediaClipBean.height;
					if (whRate > maxWHRate) {
						maxWHRate = whRate;
						maxWHPosition = i;
					}
				}

				MediaClipBean mediaClipBean = mediaClipBeansList
						.get(maxWHPosition);
				if (mediaClipBean.width != 0) {
					videoWidth = videoHeight * mediaClipBean.width
							/ mediaClipBean.height;
				}

				break;
			}
			default:
				break;
		}
		// Both sides are clamped to the screen before the snapping below reads their ratio.
		if (videoWidth > screenWidth)
			videoWidth = screenWidth;
		if (videoHeight > screenHeight)
			videoHeight = screenHeight;

		// With a 3D theme, the ratio snaps to 1:1 (or 4:3 if size 3 is unsupported) up to 10/9, to
		// 4:3 up to 14/9, and to 16:9 above that. For example, 1080x720 (1.5) becomes 1080x810.
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			if (currentPrc <= (10.0 / 9)) {
				if (mediaDatabase.getIsThemeSupportSize(3) == true) {
					FxConfig.debugDraw = true;
					videoHeight = videoWidth;
				} else {
					videoHeight = (int) (videoWidth * 3.0 / 4);
					FxConfig.debugDraw = true;
				}

			} else if (currentPrc <= (14.0 / 9)) {
				videoHeight = (int) (videoWidth * 3.0 / 4);
				FxConfig.debugDraw = true;
			} else {
				videoHeight = (int) (videoWidth * 9.0 / 16);
				FxConfig.debugDraw = true;
			}
		} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null
				&& mediaDatabase.titleEntity.foldSize > 0) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (10.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (14.0 / 9)) {
				videoHeight = (int) (videoWidth * 3.0 / 4);
				FxConfig.debugDraw = true;
				File t4 = new File( mediaDatabase.titleEntity.themeFilePath + "4");
				if (!t4.isDirectory()) {// 角标文件不存在，则选择1:1
					videoHeight = videoWidth;
				}
			} else {
				videoHeight = (int) (videoWidth * 9.0 / 16);
				FxConfig.debugDraw = true;
				File t16 = new File( mediaDatabase.titleEntity.themeFilePath + "16");
				if (!t16.isDirectory()) {// 角标文件不存在，则选择1:1
					videoHeight = videoWidth;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			float currentPrc = (float) videoWidth / (float) videoHeight;
			videoWidth = screenWidth;
			if (currentPrc <= (10.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = videoWidth;
			} else if (currentPrc <= (14.0 / 9)) {
				FxConfig.debugDraw = true;
				videoHeight = (int) (videoWidth * 3.0 / 4);
			} else {
				FxConfig.debugDraw = true;
				videoHeight = (int) (videoWidth * 9.0 / 16);
			}
		}
		System.out.println("after videoMode:" + mediaDatabase.videoMode);

		rs[0] = clipsType;
		rs[1] = videoWidth;
		rs[2] = videoHeight;
		return rs;
	}

	/**
	 * Estimates the export file size, compares it with the free space on the current storage, and
	 * returns false when the export must not start.
	 */
	private boolean isEnoughSpace3() {
		Logger.logInfo("ShareActivity","isEnoughSpace() is called~");
		// Fits the GL view aspect into the screen taken as landscape. For example, a 1920x1080
		// screen with a 1080x1080 view gives 1080x1080.
		int w = Math.max(screenWidth, screenHeight);
		int h = Math.min(screenWidth, screenHeight);
		if (glViewWidth * 1.0f / glViewHeight <= w * 1.0f / h) {
			w = glViewWidth * h / glViewHeight;
		} else {
			h = glViewHeight * w / glViewWidth;
		}
		EditorController ec = new EditorController(context, null, null);
		ec.setMediaDatabase(mediaDatabase);

		//保证如果多次从“导出”到“编辑”，又重新导出，则getDuration()值始终是一样的
		if(exportVideoTotalTime==0) {
			exportVideoTotalTime=ec.getRenderData().getDuration();
		}

		// The export mode has to be set before getExportSize, which computes the size for that
		// mode.
		VideoPlayer.setExportMode(exportMode);
		int[] r = VideoPlayer.getExportSize(ec.getRenderData(), w, h);
		int clipCountSize = mediaDatabase.getClipArray().size();

		w = r[0];
		h = r[1];
		// The estimate is w*h*seconds*3.2 plus 40960 per second, in bytes. For example, 1280x720
		// for 10 s gives 29,491,200 + 409,600 = 29,900,800 bytes, or 29,200 KB.
		long deltaBitRate = (long) (w * h * exportVideoTotalTime * 3.2);
		long deltaBitRate2 = (long) (40960.0f * exportVideoTotalTime);

		long needSpaceKB = (deltaBitRate + deltaBitRate2) / 1024L;

		int storePathType = 1;
		if (VideoEditorApplication.isSecondStorageUsed()) {
			storePathType = 2;
		}
		// The free space is compared in KB against needSpaceKB, and the messages multiply both by
		// 1024 to get bytes.
		long remainSpace = Tools.getAvailableSpace(storePathType);

		Tools.logSpaceInfo(remainSpace, needSpaceKB, w, h, 0L);

		if (needSpaceKB > remainSpace) {
			// With two cards, the other storage is tried: type 1 switches to 2, and type 2
			// switches to 1.
			if (VideoEditorApplication.hasTwoSdCards) {
				int targetStorePathType;
				long remainSpace2;
				int textId;
				int targetToDiskEnironmentPath;

				if (storePathType == 1) {
					targetStorePathType = 2;
					remainSpace2 = Tools.getAvailableSpace(targetStorePathType);
					textId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					targetToDiskEnironmentPath = 1;
				}else{
					targetStorePathType = 1;
					remainSpace2 = Tools.getAvailableSpace(targetStorePathType);
					textId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					targetToDiskEnironmentPath = 0;
				}

				// When the other storage has room, the path is switched, a toast is shown, and
				// execution falls through to return true, so the export goes ahead.
				if (needSpaceKB < remainSpace2) {
					showStorageTip(context, textId, targetToDiskEnironmentPath);
				} else {
					// 内部存储和外部存储的可用空间都不足时，拼接error到umeng
					String sizeInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(
							R.string.noenough_space_ex_need)
							+ " "
							+ FileUtil.formatSize(needSpaceKB * 1024, 1024 * 1024 * 1024)
							+ ", "
							+ getResources().getString(
							R.string.noenough_space_ex_cur)
							+ " "
							+ FileUtil.formatSize(remainSpace2 * 1024, 1024 * 1024 * 1024);
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
							"clipCount:" + clipCountSize + " model:" + Build.MODEL
									+ ":" + sizeInfo);
					EdToastUtil.showToast(sizeInfo, -1, 6000);
					Logger.logInfo("ShareActivity","siezInfo:" + sizeInfo);
					return false;
				}
			} else {
				String sizeInfo = getResources().getString(
						R.string.share_no_enough_space)
						+ getResources().getString(
						R.string.noenough_space_ex_need)
						+ " "
						+ FileUtil.formatSize(needSpaceKB * 1024, 1024 * 1024 * 1024)
						+ ". "
						+ getResources().getString(
						R.string.noenough_space_ex_cur)
						+ " "
						+ FileUtil.formatSize(remainSpace * 1024, 1024 * 1024 * 1024)
						+ ". "
						+ getResources().getString(
						R.string.share_please_free_your);
				MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCountSize + " model:" + Build.MODEL + ":"
								+ sizeInfo);
				// The dialog button sends the current database back to clip editing at index 0 and
				// closes this screen.
				View.OnClickListener goToClipEdit = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(context,
								"NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(context,
								EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData",
								mediaDatabase);
						intent.putExtra("editorRenderTime", 0.0);
						intent.putExtra("editorClipIndex", 0);
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("load_type", "image/video");
						intent.putExtra("isShareActivityto", true);

						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				};
				// This marks that the space dialog is up.
				dialogShowing = true;
				DialogUtils.showSdCardNotEnoughDialog(context, sizeInfo,
						goToClipEdit);
				Logger.logInfo("ShareActivity","siezInfo:" + sizeInfo);
				return false;
			}
		}

		Logger.logInfo("ShareActivity","isEnoughSpace() is end~");
		return true;
	}
	
	/**
	 * Target 1 turns on second storage and 0 turns it off; the storage path is refreshed before
	 * the toast is shown.
	 */
	public static void showStorageTip(Context mContext, int textId, int targetToDiskEnironmentPath) {
		boolean targetMode = targetToDiskEnironmentPath == 1 ? true : false;
		VideoEditorApplication.setSecondStorageUsed(targetMode);
		VideoEditorApplication.getInstance().refreshStoragePath();

		EdToastUtil.showToast(textId, -1, 6000);
	}

	/**
	 * 添加Umeng导出视频分析
	 */
	private void addExportVideoInfoToUmeng2() {
		Logger.logInfo("ShareActivity","addExportVideoInfoToUmeng() is called~");
		if (mediaDatabase == null || context == null) {
			return;
		}
		ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
		if (mediaClipList == null) {
			return;
		}
		if (mediaClipList.size() == 0) {
			return;
		}

		// OUTPUT_VIDEO_NEW_CLIP is sent at most once, however many clips have clipType 1.
		boolean appendNew = false;
		for (MediaClip current : mediaClipList) {
			if (current.lastRotation > 0) { // 导出的时候选择旋转
				MobclickAgent.onEvent(context, "OUTPUT_VIDEO_ROTATE");
			}

			if (current.ffVideoRate > 0) { // 导出的时候选择了快速和慢速
				switch (current.ffVideoRate) {
					case 1:
						MobclickAgent.onEvent(context, "FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(context, "FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(context, "FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(context, "FF_EXPORT_4X");
						break;
				}
			}

			// The bounds check keeps an unset or out-of-range transition index from reaching
			// transOutputKeys.
			if (current.fxTransEntityNew.index >= 0
					&& current.fxTransEntityNew.index < ConfigTransActivity.transOutputKeys.length) {
				Logger.logInfo("ShareActivity", "OUTPUT_TRANS_3D_INDEX:"+current.fxTransEntityNew.index + " "+ ConfigTransActivity.transOutputKeys[current.fxTransEntityNew.index]);
				MobclickAgent.onEvent(context,
						ConfigTransActivity.transOutputKeys[current.fxTransEntityNew.index]);
			}

			if (current.clipType == 1 && !appendNew) {
				appendNew = true;
			}
		}
		if (appendNew) {
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_NEW_CLIP"); // 导出的视频中包含新增的图片或者视频
		}

		ArrayList<FxStickerEntity> stickerList = mediaDatabase
				.getStickerList();
		if (stickerList != null && stickerList.size() != 0) { // 导出的视频中包含贴图贴纸表情
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WITH_STICKER");

			// 对导出的贴纸不同程度进行统计
			for (FxStickerEntity current : stickerList) {
				String sticktId = current.resName;
				// Five-character resource names are reported as emoji events; every other name,
				// including null, is appended to X_OUTPUT_STICKER.
				if (sticktId != null && sticktId.length() == 5) {
					MobclickAgent.onEvent(context, "EMOJI_OUTPUT_"
							+ sticktId.toUpperCase());
				} else {
					MobclickAgent.onEvent(context, "X_OUTPUT_STICKER"
							+ sticktId);
				}
				// 判断贴纸是否设置了路径
				if (current.moveDragList.size() > 0) {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}
		}

		ArrayList<FxStickerEntity> waterMarkStickerList = mediaDatabase.getWaterMarkStickerList();
		if (waterMarkStickerList != null && waterMarkStickerList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_WATERMARK");
		}

		ArrayList<FxStickerEntity> drawStickerList = mediaDatabase.getDrawStickerList();
		if (drawStickerList != null && drawStickerList.size() != 0) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity current : drawStickerList) {
				if (current.moveDragList.size() > 0) {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}

		ArrayList<TextEntity> textList = mediaDatabase.getTextList();
		if (textList != null && textList.size() != 0){ // 导出的视频中包含文字
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT");
			for(TextEntity current: textList)
			{
				String font_type = current.font_type;
				// Numeric font types below fontNames.length are reported by name, and all others
				// are reported as OTHER.
				if(MathUtil.isInteger(font_type) && Integer.valueOf(font_type)<fontNames.length)
				{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_"+fontNames[Integer.valueOf(font_type)]);
				}
				else{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if(current.moveDragList.size()>0) //字幕设置了路径
				{
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}
		}

		ArrayList<SoundEntity> soundList = mediaDatabase.getVoiceList();
		if (soundList != null && soundList.size() > 0){ // 导出的视频中包含录音
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_VOICE");
		}

		ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
		if (musicList != null && musicList.size() > 0){ // 导出的视频中包含背景音乐
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MUSIC");
			// Only the first music track is matched against the built-in music files, and only the
			// first match is reported.
			for (String key : VideoEditorApplication.getInnerMusicMap().keySet()) { // 导出的视频中包含内部音乐
				Map fref = (Map) VideoEditorApplication.getInnerMusicMap().get(key);
				if (null == fref) {
					continue;
				}
				String soundPath = musicList.get(0).path.toUpperCase();
				String fxName = (String) fref.get("fileName");
				if (null != soundPath && soundPath.contains(fxName.toUpperCase())) {
					MobclickAgent.onEvent(context,
							"EXPORT_INSIDE_"+FileUtil.getFileNameWithoutExt(fxName.toUpperCase()));
					break;
				}
			}
		}

		// 统计导出模式是方图模式还是智能模式
		if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1) {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SMART");
		} else {
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_MODE_SQUARE");
		}

		if (mediaDatabase.background_color == 1) { // 导出白色背景
			MobclickAgent.onEvent(context,
					"OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) { // 导出黑色背景
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		} else if (mediaDatabase.background_color == 3) { // 导出模糊背景
			MobclickAgent
					.onEvent(context,
							"OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) { // 导出带3D主题的视频
			MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_3DTHEME");
		}

		if (mediaDatabase.getFxSoundEntityList() != null) { // 导出带音效的视频
			MobclickAgent.onEvent(context, "OUTPUT_FX_SOUND");
		}
		Logger.logInfo("ShareActivity","addExportVideoInfoToUmeng() is end~");

	}

	//导出成功后上报统计事件
	private void reportExportSuccess() {
		// Nothing is reported without a draft path. A "compress_send" editor type counts as
		// compression only when draftPath is not empty.
		if (!draftPath.equals("")) {
			JSONObject eventValue=new JSONObject();
			try {
				if (draftPath.equals("trim")) {//快速剪切
					eventValue.put("快速剪切导出成功", "是");
				} else if (draftPath.equals("mp3")) {//视频转MP3   
					eventValue.put("视频转MP3导出成功", "是");
				} else if (draftPath.equals("compress") || editorType.equals("compress_send")) {//视频压缩
					eventValue.put("视频压缩导出成功", "是");
				} else if (draftPath.equals("multi_trim")) { // 多段剪切
					eventValue.put("多段剪切导出成功", "是");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The event is sent even when no key matched, in which case it carries an empty
			// object.
			AnalyticsHelper.logEventWithParams("视频导出成功", eventValue);
		}
	}

}
