package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.FileUtil;
import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Screen for placing text over the video and setting each text's time range on a timeline. The
 * player, the puzzle overlay and the audio, voice and effect sound services are kept in step here.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2,
		TextTimelineView.OnTimelineListener {
	List<String> fontNames2;

	List<String> fontPaths;

	private final String activityTag;

    float durationSeconds;

    private float renderTime;

	private ArrayList<TextEntity> textEntities;

	private RelativeLayout bottomLayout;
	private FrameLayout previewContainer;

	private VideoPlayer player;

	private EditorController clipEditor;
	private int pendingSeekPosition;

	private FrameLayout previewFrame;

	/**
	 * time line
	 */
	private TextTimelineView timelineView;

	private Button playButton;

	private TextEntity currentText;

	private ImageButton addTextButton;

	private ImageButton redoButton;

	private Button btnPreciseTime;

	private TextView lengthText;

	private Handler handler;

	private ConfigTextActivity activity;

	private PuzzleToken selectedToken;

	private MediaDatabase mediaDatabase;

	private TextView hintLabel;

	private Handler eventHandler;

	private Button btnEdit;

	float timelinePosition;

	private FreePuzzleView puzzleView;

	boolean isFirstFocus;
	private boolean isPreviewing;

	private String fromActivity;

	int fixedHeight;

	int fixedWidth;

	private int clipIndex2;
	private boolean isSeekPending;

	private boolean canShowPreciseTip;

	private boolean isShadow;

	private MediaClip headClip;
	private MediaClip appendClip;

	private AudioClipService mAudioClipService;
	private VoiceClipService mVoiceClipService;
	private FxSoundService mFXSoundService;

	private ServiceConnection mAudioConn;
	private ServiceConnection mVoiceConn;
	private ServiceConnection mFXConn;
	public static boolean hasTextChanged = false;

	// 画幅比例
	public static int baseWidth = 0;
	public static int baseHeight = 0;

	public static boolean firstRun = true;

	private boolean hasPendingRender;
	private boolean isFontLoaded;
	private Boolean cellInited;
	List<String> subtitlePaths;
	int pendingIndex;
	@Override
	public void onEntityUpdated(TextEntity entity) {
	}

	/**
	 * A reset while playing pauses the player and all sounds and shows the overlay again. The edit
	 * buttons are always hidden.
	 */
	@Override
	public void onTimelineReset(TextTimelineView timelineView) {

		if (player != null && player.isPlaying()) {
			player.pause();
			player.setRenderMode(-1);
			if (mVoiceClipService != null) {
				mVoiceClipService.pausePlay();
			}

			if (mAudioClipService != null) {
				mAudioClipService.pausePlay();
			}

			if (mFXSoundService !=null){
				mFXSoundService.pausePlay();
			}

			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);
		}

		if (puzzleView != null) {

			hasTextChanged = false;
			puzzleView.setIsDrawShowAll(false);

		}

        btnEdit.setVisibility(View.GONE);

		btnPreciseTime.setVisibility(View.GONE);

	}

	@Override
	public void onTouchTimelineUp(boolean isTouchTimelineUp, float position) {

		Logger.logInfo("xxw2", "onTouchTimelineUp:" + isTouchTimelineUp);

		if (isTouchTimelineUp) {
			currentText = findTextEntityForRenderTime(position);
			if (currentText != null) {

				currentText.startTime = currentText.gVideoStartTime / 1000.0f;
				currentText.endTime = currentText.gVideoEndTime / 1000.0f;

				// Seek just inside the text's range, at the edge nearer the touch: past the
				// midpoint go 1 ms before the end, otherwise 1 ms after the start. With a range of
				// 2.0 to 6.0 s, a touch at 5.0 s seeks to 5.999 s.
				float seekPos = position >= (currentText.startTime + currentText.endTime) / 2 ? (currentText.endTime - 0.001f)
						: (currentText.startTime + 0.001f);

				seekVideo(seekPos);

				timelineView.seekTo((int) (seekPos * 1000), false);

				hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (seekPos * 1000)));

				selectedToken = puzzleView.getTokenList().getTokenAt(0,
						(int) (position * 1000));
			}
		} else {

			selectedToken = null;
			if (player != null) {
				float ratio = player.getRenderTime();
				currentText = timelineView.findEntityAtPosition(ratio);
			}

		}

		if (currentText != null) {
			showTextControls(currentText);
			// 将当前移至token的最上层
			puzzleView.getTokenList().moveToTop(0, currentText.TextId);

			hasTextChanged = true;
			puzzleView.setIsDrawShow(true);

			// A null matrix_value means no token exists yet for this text, so one is created.
			// Otherwise the selected token's matrix is applied.
			if (currentText.matrix_value == null) {
				initTextToken();
			}else {
				selectedToken = puzzleView.getTokenList().getSelectedToken();
				if (null != selectedToken) {
					setFreeCellMatrix2(false);
				}
			}

			// Message 13 hands the effect mode to the handler, so it runs after this touch is
			// handled.
			Message message = new Message();
			message.obj = currentText.effectMode;
			message.what = 13;
			handler.sendMessage(message);

			mediaDatabase.updateTextSort(currentText);

		}
		showTextControls(currentText);
		// After 200 ms, each sound service is moved to the player position in milliseconds, and
		// then the player's seeking flag is cleared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != mAudioClipService) {
					mAudioClipService.syncPosition((int) (player.getRenderTime() * 1000),player.isPlaying());
				}
				if (null != mVoiceClipService) {
					mVoiceClipService.syncPosition((int) (player.getRenderTime() * 1000),player.isPlaying());
				}

				if (mFXSoundService!=null){
					mFXSoundService.syncPosition((int) (player.getRenderTime() * 1000),
							player.isPlaying());
				}
				player.setSeeking(false);
			}
		}, 200);
	}

	private TextEntity findTextEntityForRenderTime(float position){

		Logger.logInfo("ConfigTextActivity", "====>findTextEntityForRenderTime");

		TextEntity entityAtCursor;

		// isSeekPending is a one-shot flag. It is cleared first, so only the first lookup after it
		// is set uses the cursor selection.
		if (isSeekPending) {
			isSeekPending = false;
			entityAtCursor = timelineView.selectEntityAtCursor(true);
			// When the render time sits exactly on the entity's end, step 1 ms off the boundary.
			// Before the end of the video it steps forward and looks the entity up again; at the
			// end it steps back and keeps the entity already found.
			if (entityAtCursor != null
					&& renderTime == entityAtCursor.endTime) {
				if (renderTime < durationSeconds) {
					renderTime = renderTime + 0.001f;
					player.setRenderTime(renderTime);
					Logger.logInfo("ConfigTextActivity", "editorRenderTime="
							+ renderTime);

					entityAtCursor = timelineView.findEntityAt( (int)(renderTime * 1000));

				} else {
					renderTime = renderTime - 0.001f;
					Logger.logInfo("ConfigTextActivity", "editorRenderTime="
							+ renderTime);
					player.setRenderTime(renderTime);
				}
			}
		}else {
			entityAtCursor = timelineView.findEntityAt((int) (position * 1000));

		}

		return entityAtCursor;
	}

	@Override
	public void onTouchThumbMove(int leftOrRight, TextEntity textEntity) {

		float time;

		if (leftOrRight == 0) {

			if (selectedToken!= null){
				selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}

			time = textEntity.gVideoStartTime / 1000.0f;
			textEntity.startTime = time - 1;

			hintLabel.setText(SystemUtility
					.getTimeMinSecFormt(textEntity.gVideoStartTime));

		} else {

			if (selectedToken!= null){
				selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}

			time = textEntity.gVideoEndTime / 1000.0f;

			textEntity.endTime = time + 1;
			hintLabel.setText(SystemUtility
					.getTimeMinSecFormt(textEntity.gVideoEndTime));

			if (time >= durationSeconds) {
				time = durationSeconds - 0.001f;
			}
		}

		hasTextChanged = true;

		Message message = new Message();
		message.obj = textEntity.effectMode;
		message.what = 13;

		seekVideo(time);

	}

	@Override
	public void onTouchThumbUp(int leftOrRight, TextEntity textEntity) {
		float time;
		if (player != null) {

			if (leftOrRight == 0) {

				int clipIndex = seekVideo(textEntity.gVideoStartTime / 1000.0f);

				ClipInfo clip = clipEditor.getClipInfo(clipIndex);

				if (clip != null && clip.type == MediaType.Video) {

					int current = MediaPin.getVideoPositionStatic();
					Logger.logInfo("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + current
							+ " render_time:" + player.getRenderTime() * 1000);
					// Turns the decoder position inside the clip into timeline milliseconds. The
					// seconds difference is cast to int before scaling, so a clip at 3.5 s with a
					// 1.0 s trim adds 2000, not 2500, to the position.
					int render_time = (int) (clip.gVideoClipStartTime - clip.trimStartTime) * 1000 + current;
					Logger.logInfo("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);
					// Keep the new start at least 500 ms before the end. A start of 20 ms or less
					// snaps to 0.
					if (render_time >= textEntity.gVideoEndTime) {
						render_time = textEntity.gVideoEndTime - 500;
					}

					if (render_time <= 20) {
						render_time = 0;
					}

					seekVideo(render_time / 1000.0f);
					textEntity.gVideoStartTime = render_time;

				}

				if (selectedToken!= null){
					selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
				}

				textEntity.startTime = textEntity.gVideoStartTime / 1000.0f;
				puzzleView.getTokenList().moveToTop(0, textEntity.TextId);
				time = textEntity.startTime;
			} else {

				if (textEntity.moveDragList.size() > 0){
					// When the text has drag keyframes, its end is held to 100 ms before the end
					// of the timeline.
					if (null != clipEditor && textEntity.gVideoEndTime >= clipEditor.getTimeline().getDuration() * 1000 - 100) {
						textEntity.gVideoEndTime = (int)((clipEditor.getTimeline().getDuration() * 1000)- 100);
					}
				}
				if (selectedToken!= null){
					selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
				}

				textEntity.endTime = textEntity.gVideoEndTime / 1000.0f;

				puzzleView.getTokenList().moveToTop(0, textEntity.TextId);

				// Seek 1 ms before the end so the shown frame still falls inside the text's range.
				time = textEntity.endTime - 0.001f;
				seekVideo(time);

			}

			timelineView.seekTo((int) (time * 1000), false);

			hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

			showTextControls(textEntity);

			// 修改时间后，刷新当前token的时间范围
			final PuzzleToken timtoken = puzzleView.getTokenList().getSelectedToken();
			if (null != timtoken){
				timtoken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}
			if (textEntity.moveDragList.size() > 0){
				setFreeCellMatrix2(false);
			}

			// After 50 ms, decide from the current render time whether the token is drawn. The
			// range is half open: the start is shown, the end is not.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (player != null && timtoken!= null) {
						int cur_time = (int) (player.getRenderTime() * 1000);
						//判断是否在这时间点展示
						if (cur_time >= timtoken.startTimeMs && cur_time < timtoken.endTimeMs) {

							hasTextChanged = true;
							puzzleView.setIsDrawShow(true);
						} else {
							puzzleView.setIsDrawShow(false);
						}
					}
				}
			}, 50);

			cellInited = true;

			Message message = new Message();
			message.obj = textEntity.effectMode;
			message.what = 13;
			handler.sendMessage(message);
		}

	}



	private void toggleEditMode(boolean showTextPreview) {

		if (showTextPreview) {

			playButton.setVisibility(View.VISIBLE);

			puzzleView.setVisibility(View.VISIBLE);

			player.pause();

			pauseAllServices();

			currentText = timelineView.selectEntityAtCursor(true);
			showTextControls(currentText);
			if (currentText!= null){
				puzzleView.getTokenList().moveToTop(0, currentText.TextId);
				setFreeCellMatrix2(true);
				puzzleView.setIsDrawShow(true);
				mediaDatabase.updateTextSort(currentText);
			}

		} else {

			playButton.setVisibility(View.GONE);
			puzzleView.setVisibility(View.GONE);
			puzzleView.setIsDrawShowAll(false);
			btnEdit.setVisibility(View.GONE);
			btnPreciseTime.setVisibility(View.GONE);

			bindAllServices();
			player.play();
			if (player.getRenderMode() != -1) {
				player.setRenderMode(-1);
			}
			timelineView.resetState();
		}

	}

	/**
	 * Subtitle image files listed in subtitlePaths are deleted on a background thread while the
	 * screen finishes. On going back, files still named by an effectMode 1 text are kept.
	 * Otherwise every listed file is deleted and the text list is replaced by textEntities. Errors
	 * are only printed.
	 */
	private void saveAndFinish(final boolean isGoBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String fileName : subtitlePaths) {
						boolean isDel = true;
						if (isGoBack) {
							for (TextEntity textEntity : mediaDatabase.getTextList()) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath.equals(fileName)) {
										isDel = false;
									}
								}
							}
						}
						if (isDel) {
							FileUtil.deleteFile(FileManager.getSubtitleTextPicDir()+fileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		if (!isGoBack) {
			mediaDatabase.setTextList(textEntities);
		}
		// The head clip goes back to index 0 and the appended clip to the end before the database
		// is handed back.
		if (headClip != null) {
			mediaDatabase.getClipArray().add(0, headClip);
		}
		if (appendClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
		}

		if (player != null) {
			player.stop();
			player.release();
		}

		bottomLayout.removeAllViews();
		unbindAllServices();

		Intent resultIntent = new Intent(this, EditorActivity.class);

		resultIntent.putExtra("serializableImgData", mediaDatabase);
		resultIntent.putExtra("glWidthConfig", baseWidth);
		resultIntent.putExtra("glHeightConfig", baseHeight);
		resultIntent.putExtra("isConfigTextEditor", isGoBack);
		resultIntent.putExtra("isConfigStickerEditor", true);
		resultIntent.putExtra("isConfigDrawEditor", true);

		// Result code 8 carries the edited database and the base size back to the editor.
		setResult(8, resultIntent);

		hasTextChanged = false;

		finish();
	}

	@Override
	public void onDestroy() {

		if (this.timelineView != null) {
			this.timelineView.release();
		}

		if (this.puzzleView != null) {
			this.puzzleView.release();
		}

		hasTextChanged = false;

		super.onDestroy();
	}

    /**
     * If the service is already connected it resumes and gets the current player. Otherwise it is
     * bound and the connection callback takes over.
     */
    private synchronized void bindAudioService() {
		if (null != mAudioClipService) {
			mAudioClipService.startPlay();
			mAudioClipService.setPlayer(player);
		} else {
			bindService(new Intent(activity, AudioClipService.class), mAudioConn, Context.BIND_AUTO_CREATE);
		}
	}

    private synchronized void bindVoiceService() {
		if (null != mVoiceClipService) {
			mVoiceClipService.startPlay();
			mVoiceClipService.setPlayer(player);
		} else {
			bindService(new Intent(activity, VoiceClipService.class), mVoiceConn, Context.BIND_AUTO_CREATE);
		}
	}

    private synchronized void bindFxService(){
    	if (mFXSoundService!=null){
    		mFXSoundService.startPlay();
    		mFXSoundService.setPlayer(player);
    	}else {
			bindService(new Intent(this,FxSoundService.class),mFXConn,Context.BIND_AUTO_CREATE);
		}
    }

    /**
     * Stops and unbinds, then clears the reference so the next bind rebinds. Exceptions from
     * unbinding are printed and swallowed.
     */
    private synchronized void unbindAudioService() {
		try {
			if (null != mAudioClipService) {
				mAudioClipService.stopPlay();
				unbindService(mAudioConn);
				mAudioClipService = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private synchronized void unbindVoiceService() {
		try {
			if (null != mVoiceClipService) {
				mVoiceClipService.stopPlay();
				unbindService(mVoiceConn);
				mVoiceClipService = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private synchronized void unbindFxService(){
    	try {
			if (mFXSoundService!=null){
				mFXSoundService.stopPlay();
				unbindService(mFXConn);
				mFXSoundService = null;
			}
		}catch (Exception ex){
    		ex.printStackTrace();
		}
    }

    /**
     * Order is audio, voice, then effects, the same as unbinding.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    private synchronized void pauseAllServices() {
    	if (mAudioClipService != null) {
    		mAudioClipService.pausePlay();
    	}

    	if (mVoiceClipService != null) {
    		mVoiceClipService.pausePlay();
    	}

		if (mFXSoundService != null){
    		mFXSoundService.pausePlay();
		}
    }

	private void seekToPosition(int position) {
		// Does nothing while playing, or while pendingSeekPosition is still 0. It only gets set
		// once the timeline duration is read after rebuildPreview. A position equal to the full
		// duration is moved back 1 ms.
		if (player.isPlaying() || pendingSeekPosition == 0)
			return;

		if(position == pendingSeekPosition)
			position--;
		float renderTime = position / 1000.0f;
		player.setRenderTime(renderTime);

		ArrayList<ClipInfo> allClips = clipEditor.getTimeline().getClipList();
		if (allClips != null) {

			int nCurIndex = clipEditor.getClipIndexByTime(renderTime);

			ClipInfo curClip = allClips.get(nCurIndex);
			if (curClip.type == MediaType.Video) {
				// Offset into the source video is render time minus clip start plus trim start.
				// Render 5.2 s, clip start 4.0 s and trim 0.5 s give a seek to 1700 ms. Negative
				// offsets are not sent.
				float diffTime = renderTime - curClip.gVideoClipStartTime ;
				diffTime += curClip.trimStartTime;
				if(diffTime >= 0){
					int nCurPos = (int) (diffTime * 1000);
					player.seekVideoTo(nCurPos);
				}
			}
		}
	}

	/**
	 * Marks the text for fade display. The add button is re-enabled whether or not a text is
	 * given.
	 */
	private void showTextControls(TextEntity textEntity) {

		if (textEntity != null) {

			textEntity.subtitleIsFadeShow = 1;

            btnEdit.setVisibility(View.VISIBLE);
			btnPreciseTime.setVisibility(View.VISIBLE);

			if(!isShadow){
				showPreciseTimeTip();
			}
		} else {
            btnEdit.setVisibility(View.GONE);
			btnPreciseTime.setVisibility(View.GONE);
		}
		if (!addTextButton.isEnabled()) {
			addTextButton.setEnabled(true);
		}

	}

	private void rebuildPreview() {

		// Both gif sources recompute the base size before the preview is sized from it.
		if ((fromActivity != null && fromActivity.equalsIgnoreCase("gif_photo_activity")) ||
				(fromActivity != null && fromActivity.equalsIgnoreCase("gif_video_activity"))) {
			int[] videoSize = computeVideoSize();
			int glHeight = videoSize[0];
			baseWidth = videoSize[1];
			baseHeight = videoSize[2];
		}


		// The old player's view is removed and the player released before a new one is built.
		if (player != null) {
			bottomLayout.removeView(player.getView());
			player.release();
			player = null;
		}

		ThemeManager.reset();
		clipEditor = null;
		player = new VideoPlayer(this, handler);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
		player.getView().setLayoutParams(param);

		ThemeManager.setGlSize(baseWidth, baseHeight);
		player.getView().setVisibility(View.VISIBLE);
		bottomLayout.removeAllViews();
		bottomLayout.addView(player.getView());
		bottomLayout.setVisibility(View.VISIBLE);
		puzzleView.setVisibility(View.VISIBLE);

		previewFrame.setLayoutParams(new FrameLayout.LayoutParams(baseWidth, baseHeight,
				Gravity.CENTER));


		// clipEditor was just set to null, so this branch always runs. Duration is read in a
		// posted runnable after the controller exists and message 8 has been queued.
		if (clipEditor == null) {
			player.setRenderTime(renderTime);
			player.setClipRange(clipIndex2, clipIndex2 + 1);
			clipEditor = new EditorController(this, player, handler);
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
			handler.post(new Runnable() {

				@Override
				public void run() {

					if (clipEditor.getTimeline() != null) {
						ConfigTextActivity.this.durationSeconds = clipEditor
								.getTimeline().getDuration();

						pendingSeekPosition = (int) (durationSeconds * 1000);
						timelineView.setMediaData(mediaDatabase, pendingSeekPosition);
						timelineView.setMEventHandler(eventHandler);
						lengthText.setText(""
								+ SystemUtility.getTimeMinSecFormt((int) (durationSeconds * 1000)));
						Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + durationSeconds);
					}
					redoButton.setEnabled(true);
				}
			});
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		canShowPreciseTip = true;
		// Only the first focus builds the preview and seeks to the start time. The precise time
		// tip is allowed on every focus change.
		if (isFirstFocus) {
			isFirstFocus = false;
			this.fixedHeight = ConfigTextActivity.baseHeight;
			this.fixedWidth = ConfigTextActivity.baseWidth;

			currentText = mediaDatabase.findTextByTime(renderTime);

			if (currentText!=null && currentText.effectMode ==1){

				currentText.subtitleIsFadeShow = 1;
				hasTextChanged = true;
			}

			rebuildPreview();

			handler.post(new Runnable() {

				@Override
				public void run() {
					// The initial seek uses the start time of clip clipIndex2, the same clip range
					// given to the player.
					MediaClip clip = mediaDatabase.getClip(clipIndex2);
					if (clip != null) {
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							float gStart = 0;
							gStart = clipEditor.getClipStartTime(clipIndex2);
							int nSeekTime = clip.getTrimStartTime()
									+ ((int) ((renderTime - gStart) * 1000));
							player.seekVideoTo(nSeekTime);
						}
					}
					timelineView.seekTo((int) (renderTime * 1000), false);

					hintLabel
							.setText(SystemUtility
									.getTimeMinSecFormt((int) (renderTime * 1000)));

					initTextViews();

				}
			});

			hasPendingRender  = true;
		}

	}



	/**
	 * Returns the clip index found for the time, or 0 when there is no player. Only video clips
	 * get a decoder seek.
	 */
	private int seekVideo(float renderTime) {

		if (player == null)
			return 0;
		player.setRenderTime(renderTime);

		int nextIndex = clipEditor.getClipIndexByTime(renderTime);

		MediaClip clip = mediaDatabase.getClip(nextIndex);
		if (clip != null) {
			if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
				float gStart = 0;
				gStart = clipEditor.getClipStartTime(nextIndex);
				Logger.logInfo("seekVideo", "renderTime:" + renderTime + "  previewStatus:" + isPreviewing);
				// Trim start in ms plus the offset into the clip. Render 5.2 s, clip start 4.0 s
				// and trim 1500 ms give 2700 ms.
				int nSeekTime = clip.getTrimStartTime() + ((int) ((renderTime - gStart) * 1000));

				player.seekVideoTo(nSeekTime);
			}
		}

		return nextIndex;
	}

	private void initTextToken()
	{
		handler.post(new Thread() {
			@Override
			public void run() {

				// The matrix array is allocated before the token exists, so the matrix listener
				// can copy values into it.
				currentText.matrix_value = new float[9];

				final PuzzleToken token = puzzleView.addTextToken(currentText.title, currentText.border,
						0, currentText.effectMode,
						currentText.offset_x, currentText.offset_y);

				puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
					@Override
					public void onCellSelected(PuzzleToken cell) {
						showDeleteConfirm(cell);
					}
				});

				currentText.hightLines = token.highLines;

				token.setTextSize(currentText.size);

				token.setTextColor(currentText.color);

				token.setTypeface(null, currentText.font_type);

				token.setTimeRange((int)(currentText.startTime * 1000),
						(int)(currentText.endTime * 1000));

				puzzleView.setVisibility(View.VISIBLE);
				token.setBorderVisible(false);
				token.setTokenId(currentText.TextId);

				// On each matrix change the token is first centered on the stored offset. After
				// fonts load, a mismatch in center y moves the cell once and clears isFontLoaded.
				// The matrix and center are then written back to the text.
				token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
					@Override
					public void onMatrixChanged(float[] matrixValue, Matrix matrix) {
						if (currentText != null) {

							token.setCenter(currentText.offset_x, currentText.offset_y);

							if (isFontLoaded) {
								if ((int) token.getCenter().y != currentText.offset_y) {
									isFontLoaded = false;
									Logger.logDebug("xxw2", "OnInitCell" + " centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);
									puzzleView.moveCellTo((float) (int) currentText.offset_x, (float) (int) currentText.offset_y);
								}
							}

							token.getMatrix().getValues(currentText.matrix_value);

							PointF pointf = token.getCenter();

							currentText.offset_x = pointf.x;
							currentText.offset_y = pointf.y;

							Message message = new Message();
							message.obj = currentText.effectMode;
							message.what = 13;
							handler.sendMessage(message);
						}
					}
				});
			}
		});
	}



}
