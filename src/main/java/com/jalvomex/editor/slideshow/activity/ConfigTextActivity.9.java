package com.jalvomex.editor.slideshow.activity;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.media.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.player.VideoPlayer;

/**
 * This is the activity for text option.
 *
 */
public class ConfigTextActivity extends BaseActivity implements
		DownloadListener2, TextTimelineView.TimelineListener {

	private static int canvasWidth;
	private static int canvasHeight;

	public static boolean hasTextChanged = false;
	public static int baseWidth = 0;
	public static int baseHeight = 0;
	public static boolean defaultEnabled = true;

	int pendingIndex;
	float timelinePosition;
	int activeTrack;
	int fixedHeight;
	int fixedWidth;

	private Button actionButton, playButton;

	private ImageView italicButton, boldButton, shadowButton;
	private MediaDatabase realEffectOperateInstance;

	private Handler handler;
	private ConfigTextActivity activity;

	private boolean isDirty;

	private RelativeLayout bottomlayout;

	// timeline control
	private TextTimelineView textTimelineView;

	private VideoPlayer player;

	// texteffect
	private TextEntity currentTextEntity;
	private ImageButton ibAddText;

	private TextView tvNumLimitInfo;

	// 计算目标视频显示大小
	private int[] computeVideoSize() {

		// With no project or no clip list the result falls back to {0, baseWidth, baseHeight};
		// callers always get three values in the order {clip type, width, height}.
		if (realEffectOperateInstance == null) {
			return (new int[] { 0, baseWidth, baseHeight });
		}
		ArrayList<MediaClip> videoList = realEffectOperateInstance
				.getClipArray();
		if (videoList == null) {
			return (new int[] { 0, baseWidth, baseHeight });
		}
		int width = baseWidth;
		int height = baseHeight;
		
		// getClipType packs two values: index 0 is the boxed clip type and index 1 is the per-clip
		// MediaClipBean list used below for aspect ratios.
		Object [] clipTypes = this.realEffectOperateInstance.getClipType();
		int videoClipType = (Integer)clipTypes[0];
		ArrayList<MediaClipBean> mediaClipBeanArrayList = (ArrayList<MediaClipBean>)clipTypes[1];
		int videoMode = this.realEffectOperateInstance.videoMode;
		// An unset mode (-1), or a theme that cannot show the square size, takes its mode from the
		// clip type: type 3 gives mode 1, type 2 gives mode 2, and types 0 and 1 give mode 0.
		if((videoMode == -1) ||
		    (realEffectOperateInstance.getFxThemeU3DEntity() != null && 
		     realEffectOperateInstance.getFxThemeU3DEntity().fxThemeId > 1 &&
		     !realEffectOperateInstance.getIsThemeSupportSize(3))){
			switch(videoClipType){
			case 3:
				videoMode = 1;
				break;
			case 2:
				videoMode = 2;
				break;
			case 1:
			case 0:
				videoMode = 0;
				break;
			}
		}

		// The derived mode is written back only when no theme is set (entity null or id <= 0);
		// with a theme the stored videoMode stays as it was.
		if (realEffectOperateInstance.getFxThemeU3DEntity() == null || realEffectOperateInstance.getFxThemeU3DEntity().fxThemeId <= 0) {
			realEffectOperateInstance.videoMode = videoMode; // 如果不使用模版会遵循视频片段中的videoClipType
		}
		System.out.println("videoMode:"+ realEffectOperateInstance.videoMode);
		videoList.size();
		switch (videoMode) {
		case 0: {
			if (videoClipType == 2) {
				// With canvasWidth 1080 this gives 1080 x 607, because integer division drops the
				// .5.
				width = canvasWidth;
				height = width * 9 / 16;
				break;
			}
			FxConfig.enableAudio = true;
			width = fixedWidth;
			int size = mediaClipBeanArrayList.size();
			if (size == 0)
				break;
			// Picks the widest landscape clip (orientationType 0, width not 0). If none qualifies,
			// index 0 is used.
			float maxWidthRatio = 0;
			int maxWidthIndex = 0;
			for(int i=0;i<size;i++){
				MediaClipBean clip = mediaClipBeanArrayList.get(i);
				if(clip.width != 0 && clip.orientationType == 0){
					float tmp = clip.width * 1.0f/clip.height;
					if(tmp>maxWidthRatio){
						maxWidthRatio = tmp;
						maxWidthIndex = i;
					}
				}
			}
			MediaClipBean choiceClip = mediaClipBeanArrayList.get(maxWidthIndex);
			float widthRatio = 0;
			if (widthRatio == 0)
				widthRatio = choiceClip.width * 1.0f / choiceClip.height;
			activeTrack = -1;
			// Keeps the clip's shape at fixedWidth, e.g. 1920x1080 at width 720 gives height 405.
			// A clip width of 0 leaves baseHeight in place.
			if (choiceClip.width != 0)
				height = choiceClip.height * width / choiceClip.width;
			// Anything flatter than 16:9 gets a 16:9 height taken from canvasWidth, not from
			// width. With width 720, a 2400x1000 clip gives 300, and 300/720 is below 0.5625, so
			// the height becomes 1080*9/16 = 607 when canvasWidth is 1080.
			if ((float) height / width < 0.5625) {
				height = canvasWidth * 9 / 16;
			}
			break;
		}

		case 1:
			width = canvasWidth;
			height = width;
			FxConfig.enableAudio = false;
			FxConfig.debugDraw = true;
			break;
		case 2: {
			FxConfig.enableAudio = true;
			height = fixedHeight;
			int size = mediaClipBeanArrayList.size();
			if (size == 0)
				break;
			// Picks the clip with the largest width/height ratio and skips clips whose height is
			// 0.
			float maxHeightRatio = 0;
			int maxHeightIndex = 0;
			for(int i=0;i<size;i++){
				MediaClipBean tmpClip = mediaClipBeanArrayList.get(i);
				if(tmpClip.height != 0){
					float fheightRatio = tmpClip.width * 1.0f/tmpClip.height;
					if(fheightRatio>maxHeightRatio){
						maxHeightRatio = fheightRatio;
						maxHeightIndex = i;
					}
				}
			}
			MediaClipBean choiceClip = mediaClipBeanArrayList.get(maxHeightIndex);
			float widthRatio = 0;
			if (widthRatio == 0)
				widthRatio = choiceClip.width * 1.0f / choiceClip.height;
			activeTrack = -1;
			if (choiceClip.width == 0) {
				break;
			}
			// Keeps the clip's shape at fixedHeight, e.g. 1080x1920 at height 1280 gives width
			// 720.
			width = choiceClip.width * height / choiceClip.height;
			break;
		}

		default:
			break;
		}
		// The size never exceeds the canvas before the template rules below snap it to a preset
		// ratio.
		if (width > canvasWidth)
			width = canvasWidth;
		if (height > canvasHeight)
			height = canvasHeight;
		// Each template rule keeps only the width/height ratio measured here and snaps it to a
		// preset. Up to 10/9 (about 1.11) counts as square, up to 14/9 (about 1.56) gives 4:3, and
		// anything wider gives 16:9. With canvasWidth 1080 that is 1080, 810 or 607 high.
		if (realEffectOperateInstance.getFxThemeU3DEntity() != null && realEffectOperateInstance.getFxThemeU3DEntity().fxThemeId > 1) { //使用了主题，根据主题所支持的视频类型来定
			float widthHeightRatio = (float) width / height;
			width = canvasWidth;
			if (widthHeightRatio <= (10.0 / 9)) {
				if (realEffectOperateInstance.getIsThemeSupportSize(3)) { //1:1
					FxConfig.debugDraw = true;
					height = width;
				} else {
					height = (int) (width * 3.0 / 4);
					FxConfig.debugDraw = true;
				}
			} else if (widthHeightRatio <= (14.0 / 9)) {
				height = (int) (width * 3.0 / 4);
				FxConfig.debugDraw = true;
			} else {
				height = (int) (width * 9.0 / 16);
				FxConfig.debugDraw = true;
			}
		} else if(!realEffectOperateInstance.squareModeEnabled && realEffectOperateInstance.videoMode != 1 && realEffectOperateInstance.titleEntity != null && realEffectOperateInstance.titleEntity.foldSize > 0){ //使用了动态文图的模版
			float widthHeightRatio = (float) width / height;
			width = canvasWidth;
			// foldSize 1 always forces a square. The 4:3 and 16:9 sizes are used only when a
			// matching resource folder ("4" or "16" appended to themeFilePath) exists; otherwise
			// the result falls back to square.
			if(realEffectOperateInstance.titleEntity.foldSize == 1 && width != height){
				FxConfig.debugDraw = true;
				height = width;
			}else if(widthHeightRatio <= (10.0 / 9)){
				FxConfig.debugDraw = true;
				height = width;
			}else if (widthHeightRatio <= (14.0 / 9)) {
				 height = (int) (width * 3.0 / 4);
				 FxConfig.debugDraw = true;
				 File resDir = new File(realEffectOperateInstance.titleEntity.themeFilePath+"4");
				 if(!resDir.isDirectory())
					 height = width;
			} else {
				height = (int) (width * 9.0 / 16);
				FxConfig.debugDraw = true;
				File resDir = new File(realEffectOperateInstance.titleEntity.themeFilePath+"16");
				 if(!resDir.isDirectory())
					 height = width;
			}
		}else{
			if (realEffectOperateInstance.getFxU3DEntityList().size() > 0) {
				float widthHeightRatio = (float) width / height;
				// The width is set from canvasWidth by way of height, so the results match the
				// theme branch.
				height = canvasWidth;
				if (widthHeightRatio <= (10.0 / 9)) {
					FxConfig.debugDraw = true;
					width = height;
				} else if (widthHeightRatio <= (14.0 / 9)) {
					FxConfig.debugDraw = true;
					width = height;
					height = (int)(height * 3.0 / 4);
				} else {
					FxConfig.debugDraw = true;
					width = height;
					height = (int)(height * 9.0 / 16);
				}
			}
		}
		System.out.println("after videoMode:"+ realEffectOperateInstance.videoMode);
		return (new int[] { videoClipType, width, height });
	}
	
	
	public void unbindPlayerService() {
		if (exportServiceConnection != null) {
			unbindService(exportServiceConnection);
		}
		 // The export flag is cleared even when no service connection was ever made.
		 FxRenderer.backgroundExporting = false;
	}

	
	private ServiceConnection exportServiceConnection;

	private class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.jalvomex.editor.slideshow.Rlide.R.id.fl_preview_container_conf_text:
				if (player == null) {

					return;
				}

				// A tap on the preview while playing switches back to edit mode instead of
				// starting anything.
				hasTextChanged = true;
				if (player.isPlaying()) {
					toggleEditMode(true);
					return;
				}

				break;
			case com.jalvomex.editor.slideshow.Rlide.R.id.btn_preview_conf_text:
				if (player == null) {
					return;
				}
				hasTextChanged = false;
				if (!player.isPlaying()) {
					// A fast scroll still in motion is stopped first, and the toggle waits 500 ms
					// so the timeline can settle before playback starts.
					if (textTimelineView.getFastScrollMovingState()) {
						textTimelineView.setFastScrollMoving(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								toggleEditMode(false);
							}
						}, 500);
					} else {
						toggleEditMode(false);
					}
				}
				break;

			case com.jalvomex.editor.slideshow.Rlide.R.id.ib_add_text_conf_text:
				if (player == null) {
					return;
				}
				//新按钮点击以后不可用，添加完字幕以后，可用
				ibAddText.setEnabled(false);
				if (player.isPlaying()) {

					ibAddText.setEnabled(true);

				}

				// The new text needs free room on the timeline from the current position for the
				// default duration; without it only a toast is shown.
				if (!realEffectOperateInstance.requestMultipleSpace(
						textTimelineView.getMsecForTimeline(),
						textTimelineView.getDurationMsec())) {
					EdToastUtil
							.showToast(R.string.timeline_not_space);
					ibAddText.setEnabled(true);
					break;
				}

				int count = textTimelineView.createFrameBitmap((int) (1000 * player
                        .getCurrentPosition()));
				
				// At most five texts may overlap one moment. count is the number already there, so
				// count + 1 is the number of overlapping texts after this one is added.
				if (count >= 5) {
					EdToastUtil.showToast(R.string.text_count_limit_info);
					ibAddText.setEnabled(true);
					MobclickAgent.onEvent(activity,
							"EDITOR_ADD_TEXT_SHOW_TOAST");
					break;
				} else {
					if (count + 1 == 2) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_2");
					} else if (count + 1 == 3) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_3");
					} else if (count + 1 == 4) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_4");
					} else if (++count == 5) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_5");
					}
				}

				// Playback is paused before the dialog so the new text starts at the frame being
				// shown.
				player.pause();

				showAddTextDialog();
				ibAddText.setEnabled(true);
				playButton.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	private class FontStyleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VideoEditorApplication.getInstance();
			// Taps are dropped while the application reports input as blocked.
			if (VideoEditorApplication.isInputBlocked()) {
				return;
			}
			switch (v.getId()) {
			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_bold:
				if (currentTextEntity != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
					currentTextEntity.isBold = !currentTextEntity.isBold;

					// The style flag is toggled first and the title re-applied, so the render uses
					// the new value before the icon is updated.
					applyTitle(currentTextEntity.title);

					if (currentTextEntity.isBold) {
						boldButton.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.subtitle_btn_bold_press));
					} else {
						boldButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_bold));
					}
				}
				break;
			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_skew:
				if (currentTextEntity != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
					currentTextEntity.isSkew = !currentTextEntity.isSkew;
					applyTitle(currentTextEntity.title);

					if (currentTextEntity.isSkew) {
						italicButton
								.setImageDrawable(getResources().getDrawable(
										R.drawable.subtitle_btn_italic_press));
					} else {
						italicButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_italic));
					}
				}
				break;
			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_shadow:
				if (currentTextEntity != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
					currentTextEntity.isShadow = !currentTextEntity.isShadow;
					applyTitle(currentTextEntity.title);

					if (currentTextEntity.isShadow) {
						shadowButton
								.setImageDrawable(getResources().getDrawable(
										R.drawable.subtitle_btn_shadow_press));
					} else {
						shadowButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_shadow));
					}
				}
				break;

			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_left:
				if (currentTextEntity != null) {
					// Align values: 1 is left, 2 is center, 3 is right. Choosing the current
					// alignment does nothing and sends no event.
					if (currentTextEntity.subtitleTextAlign != 1) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
						currentTextEntity.subtitleTextAlign = 1;

						// Effect mode 1 keeps a pre-rendered subtitle bitmap, so it is rebuilt at
						// baseWidth and its path is recorded in subtitlePaths.
						if (currentTextEntity.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentTextEntity, baseWidth);
						
						subtitlePaths.add(currentTextEntity.subtitleTextPath);
						}

						// Message 13 carries the effect mode so the handler can refresh the
						// matching preview.
						Message message = new Message();
						message.obj = currentTextEntity.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentTextEntity.effectMode == 1 ? true : false,
								currentTextEntity.subtitleTextAlign);

						copyTextValue(currentTextEntity);
					}
				}
				break;

			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_center:
				if (currentTextEntity != null) {
					if (currentTextEntity.subtitleTextAlign != 2) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
						currentTextEntity.subtitleTextAlign = 2;

						if (currentTextEntity.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentTextEntity, baseWidth);
							subtitlePaths
									.add(currentTextEntity.subtitleTextPath);
						}

						Message message = new Message();
						message.obj = currentTextEntity.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentTextEntity.effectMode == 1 ? true : false,
								currentTextEntity.subtitleTextAlign);

						copyTextValue(currentTextEntity);
					}
				}
				break;

			case com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_right:
				if (currentTextEntity != null) {
					if (currentTextEntity.subtitleTextAlign != 3) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
						currentTextEntity.subtitleTextAlign = 3;

						if (currentTextEntity.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentTextEntity, baseWidth);
							subtitlePaths
									.add(currentTextEntity.subtitleTextPath);
						}

						Message message = new Message();
						message.obj = currentTextEntity.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentTextEntity.effectMode == 1 ? true : false,
								currentTextEntity.subtitleTextAlign);

						copyTextValue(currentTextEntity);
					}
				}
				break;

			default:
				break;
			}

		}
	}

	List<String> subtitlePaths;

}
