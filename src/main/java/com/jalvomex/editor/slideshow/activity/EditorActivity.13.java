package com.jalvomex.editor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements OnTouchListener, OnSeekBarChangeListener, DownloadListener2 {

	public static int screenWidth;
	public static int screenHeight;
	
	private static final int REQUEST_CODE_MAKE_SELECTION = 4;
    private static final int REQUEST_CODE_DEFAULT = 5;
    private static final int REQUEST_CODE_CURRENT_CLIP = 10;
	
	public static Context appContext;
	/**
	 * Parallel to labelResIds: index i of both arrays describes the same item, so keep their
	 * lengths equal.
	 */
	public static int[] iconResIds = {
			R.drawable.icon_music_local,
		R.drawable.icon_effect_none
		};
	
	public static int[] labelResIds = { 
		R.string.music_preload_loacal,
		 R.string.effectnone
		};
	
	private float lastPosition;
	
	public static Intent launchIntent = null;

	public static int currentToolIndex = 0;
	public static boolean isFirstLaunch = true;
	
	private VideoPlayer videoPlayer;
	private EditorController clipManager;
	
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	private int clipIndex;
	private String mediaType;

	int glWidth = 0, glHeight = 0;
	
	private void showSelectClipsPopup()
	{
		LinearLayout menuPop = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout paint_clips = (RelativeLayout) menuPop.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_paint_clips_editor);
		RelativeLayout select_clips = (RelativeLayout) menuPop.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_select_clips_editor);
		
		int widthOfPop = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int heightOfPop = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
		
		// Each call builds a new popup and replaces the previous reference.
		mSelectClipsPopup = new PopupWindow(menuPop, widthOfPop, heightOfPop,true);
		mSelectClipsPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		mSelectClipsPopup.setFocusable(true);
		mSelectClipsPopup.setTouchable(true);
		mSelectClipsPopup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// Android versions.
		mSelectClipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case com.jalvomex.editor.slideshow.Rlide.R.id.rl_paint_clips_editor:
					{
						MobclickAgent.onEvent(appContext,"CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
						Intent intent = new Intent();
						intent.setClass(appContext, PaintNewClipActivity.class);
						intent.putExtra("type","isFromEditorActivity");
						intent.putExtra("glWidthEditor", glWidth);
						intent.putExtra("glHeightEditor", glHeight);
						intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
						startActivityForResult(intent,REQUEST_CODE_DEFAULT);
					}
					break;
					case com.jalvomex.editor.slideshow.Rlide.R.id.rl_select_clips_editor:
					{
						// sdCardAvailable is set only when a last path exists and it is not
						// "image/video".
						if(MainActivity.lastPath !=null && !MainActivity.lastPath.equals("image/video"))
							MainActivity.sdCardAvailable = true;
						Intent intent = new Intent();
						intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						
						intent.putExtra("type","output");
						intent.putExtra("load_type", "image/video");
						intent.putExtra("bottom_show", "true");
						// Moment mode is passed when square mode is on or videoMode is 1.
						intent.putExtra("momentType",mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1?true:false);
						intent.putExtra("editortype", "editor_video");
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE_MAKE_SELECTION);
					}
					break;
				}
				// The popup closes after either choice.
				mSelectClipsPopup.dismiss();
			}
		};
		
		paint_clips.setOnClickListener(clickListener);
		select_clips.setOnClickListener(clickListener);
	}
	private PopupWindow mSelectClipsPopup;

	public void selectClip(int index,boolean isplay){
		// Only the upper bound is checked here. If no current clip results, selection falls back
		// to clip 0.
		if(mediaDatabase!=null && index < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if(currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}
			// Services are synced only when not playing.
			if(!isplay){
				syncServices(-1);
			}
			mediaDatabase.isExecution=true;
		}
		
	}

	final Handler uiHandler2;
	boolean isExporting2;

	int exportState;

	boolean isBusy;
	
	float mRenderTime;

	private boolean clipEditorOpened;

	boolean exportCompleted;

	private class PlaybackStateListener implements MessageListener {
		@Override
		public void onMessage(BusMessage busMessage) {
			switch (busMessage.getChannel()) 
			{
				// Channels 6 to 9 all just refresh the player. Every other channel is ignored.
				case 6:
				case 7:
				case 8:
				case 9:
					refreshPlayer();
					break;
				default:
					break;
			}
		}

	}
	int counterE;
	int counterC;
	int exportProgress;
	boolean isExporting;
	SeekBar exportProgressBar;
	TextView exportTitleView;
	
	Dialog mExportDialog;

	private Handler closeHandler;

	// A first tap only warns; a second tap within two seconds aborts the export.
	private void stopExport(){
		if(isExporting2) {
			// exportState 1 aborts the muxer's transcoding. State 0 aborts the encoder: the
			// software encoder directly, or the hardware path by ending frame encoding, plus the
			// muxer when hardware muxing is on.
			if(1 == exportState){
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}else if(0 == exportState){
				if(!FxConfig.hwEncodeEnabled){
					Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				}else{
					Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
					VideoPlayer.encodeFrameIsNotEnded = false;
					Logger.logInfo("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + VideoPlayer.encodeFrameIsNotEnded);
					if(FxConfig.hwEncodeMuxEnabled)
						VideoMuxer.nativeAbortTranscodingRunningInfo();
				}
			}
			isBusy = true;
			MobclickAgent.onEvent(appContext,"OUTPUT_STOP_EXPORTING");
			if(true == FxConfig.renderThreadEnabled)
			{
				// Drops the render thread's last surface and flags a change, so preview rendering
				// does not reuse the export surface.
				HLRenderThread.clearLastSurface();
				HLRenderThread.markSurfaceChanged();
			}
			ExportCrashUtil.getInstance().markExportIdle();
			// Output-mode flags are reset and the dialog is closed only in app state 2. In any
			// other state they are left as they are.
			if (AppState.getState() == 2)
			{	
				VideoPlayer.outPutMode = false;
				VideoPlayer.keepGLView = false;
				FxConfig.exportModeEnabled = false;
				Logger.logInfo("EditorActivity", "Set MyView.outPutMode----2 = " + VideoPlayer.outPutMode);
				isExporting = false;
				if(mExportDialog != null){
					if(mExportDialog.isShowing())
						mExportDialog.dismiss();
				}
				mExportDialog = null;
			}
		} else {
			EdToastUtil.showToast(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
			// Opens the two-second window in which a second tap aborts.
			new Thread() {
				public void run() {
					isExporting2 = true;
					try {
						sleep(2000);
						isExporting2 = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	}
	
	private void showExportDialog() {
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if(mExportDialog==null||!mExportDialog.isShowing()){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = mLayoutInflater.inflate(R.layout.dialog_export, null);
			if(mExportDialog!=null){
				mExportDialog=null;
			}
			mExportDialog = new ResizableDialog(this,R.style.fade_dialog_style);
			mExportDialog.setContentView(view);  
			exportProgressBar = (SeekBar) view.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.progressBar1);
			exportProgressBar.setClickable(false);
			// The progress bar only displays progress and cannot be dragged.
			exportProgressBar.setEnabled(false);
			mExportDialog.setCanceledOnTouchOutside(false);
			exportProgressBar.setFocusableInTouchMode(false);
			exportTitleView = (TextView) view.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.textView1);
	        exportProgressBar.setMax(100);
	        exportProgressBar.setProgress(0);
	        
	        Button ok = (Button) view.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
	        ok.setOnClickListener(new OnClickListener()
	    	{
	            public void onClick(View v)
	            {
	            	stopExport();
	            }
	        });
	        
	        mExportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    		// Only the first back-key release counts, so a held key does not fire
		    		// stopExport twice.
		    		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		    		{
		    	        if (event.getAction() == KeyEvent.ACTION_UP )
		    	        {
		    	        	stopExport();
		    	        }
		    		}
		    		// Returning false leaves the key unconsumed. setCancelable(false) still keeps
		    		// back from closing the dialog.
		    		return false;
				}
			});
	
	        mExportDialog.setCancelable(false);
	        mExportDialog.show(); 
		}
		
	}
	
	public void reloadClips() {
		// Despite the name, this only saves mediaDatabase through the draft manager, off the UI
		// thread.
		new Thread(){
			public void run() {

				VideoEditorApplication
				.getInstance()
				.getDraftManager().saveMediaDatabase(mediaDatabase);
			}
		}.start();
	
	}

	private int durationProgress ;
	private int batchType;
	private int batchDuration;

	private int mTotalTransDuration;
	
	
	private void showDurationBatchDialog()
	{
		if(videoPlayer != null && clipManager != null && mediaDatabase != null)
		{
			LayoutInflater mInflater = LayoutInflater.from(appContext);
			final View view = mInflater.inflate(R.layout.dialog_duration_batch_editor, null);
			final Dialog dialog = new ResizableDialog(appContext, R.style.fade_dialog_style);
			dialog.setContentView(view);
			
			batchType = mediaDatabase.durationBatchType;
			
			mTotalTransDuration = mediaDatabase.getTotalTransDuration();
			int clipNum = mediaDatabase.getClipArray().size();
			int firstClipDuration = 0;
			
			int lengthOfVideoFromPicture = clipNum;
			
			
			// Requires at least one clip, since both get(0) and get(size - 1) are read.
			MediaClip clip = mediaDatabase.getClipArray().get(0);
			if(clip.isAppendClip)
			{
				firstClipDuration = clip.duration;
				lengthOfVideoFromPicture--;
			}
			
			int lastClipDuration = 0;
			clip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size()-1);
			if(clip.isAppendClip)
			{
				lastClipDuration = clip.duration;
				lengthOfVideoFromPicture--;
			}
			int extraClipDuration = firstClipDuration + lastClipDuration;
			String loadingString = appContext.getString(R.string.duration_batch_video_char);
			String mediaTypeString2;
			String preMediaTypeString = loadingString + ": ";
			
			mediaTypeString2 = "s " + appContext.getString(R.string.duration_batch_clip_char);
			
			int totalDuration = mediaDatabase.getTotalDuration();
			
			// Average length per picture clip: picture clips exclude a leading or trailing append
			// clip, and transitions and append-clip time come off the total first. Example: 20000
			// ms total, 2000 ms of transitions, 3000 ms of append clips, 5 picture clips gives
			// 15000 / 5 = 3000 ms.
			batchDuration = Math.round(((totalDuration - mTotalTransDuration - extraClipDuration)/(float)lengthOfVideoFromPicture));
			
			final TextView videoDuration = (TextView) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.tv_dialog_duration_title);
			videoDuration.setText(preMediaTypeString + SystemUtility.getTimeMinSecFormt(totalDuration)
					+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + mediaTypeString2);
			
			
			final SeekBar seekBar =  (SeekBar) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.seekbar_duration_batch);
			
			final RadioGroup group = (RadioGroup) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rg_group);
			switch (mediaDatabase.durationBatchType) {
			case 0:
				group.check(com.jalvomex.editor.slideshow.Rlide.R.id.rb_0);
				break;
			case 1:
				group.check(com.jalvomex.editor.slideshow.Rlide.R.id.rb_1);
				break;
			default:
				break;
			}
			
			final String finalMediaTypeString = mediaTypeString2;
			final String finalPreMediaTypeString = preMediaTypeString;

			final int finalLengthOfVideoFromPicture = lengthOfVideoFromPicture;
			final int finalExtraClipDuration = extraClipDuration;
			RadioGroup.OnCheckedChangeListener checkedListener = new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1)
				{
					switch (arg1) {
					case com.jalvomex.editor.slideshow.Rlide.R.id.rb_0:
						batchType = 0;
						int progressDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
								+ finalExtraClipDuration;
						
						videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(progressDuration)
								+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
						// Milliseconds become bar steps, so 3000 ms gives progress 30.
						seekBar.setProgress((int)(batchDuration/1000f * 10));
						break;
					case com.jalvomex.editor.slideshow.Rlide.R.id.rb_1:
						batchType = 1;
						int preferTotalDuration = 0;
						preferTotalDuration = 15 * 1000;
						// The preset targets a 15 s video. Example: 2000 ms of transitions, no
						// append clips, 5 picture clips gives 13000 / 5 = 2600 ms per clip.
						batchDuration = (preferTotalDuration - mTotalTransDuration - finalExtraClipDuration)/finalLengthOfVideoFromPicture;
						// With transitions, a share under 1 s drops their time and splits 15 s
						// evenly. Example: 20 clips and 10000 ms of transitions gives 250 ms, so
						// 15000 / 20 = 750 ms is used instead.
						if(mTotalTransDuration > 0 && batchDuration < 1000)
						{
							batchDuration = 15 * 1000 / finalLengthOfVideoFromPicture;
						}
						videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(preferTotalDuration)
								+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
						seekBar.setProgress((int)(batchDuration/1000f * 10));
						break;
					default:
						break;
					}
				}
			};
			
			
			// One step of the bar is a tenth of a second
			seekBar.setMax(100);
			seekBar.setProgress((int)((batchDuration)/1000f * 10));
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
					// Dragging the bar always switches the mode to custom.
					group.check(com.jalvomex.editor.slideshow.Rlide.R.id.rb_0);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Progress 0 is raised to 1, so a clip is never shorter than 100 ms.
					if(progress == 0)
					{
						durationProgress = 1;
					}
					else
					{
						durationProgress = progress;
					}
					int progressDuration = 0;
					// Progress counts tenths of a second, so 30 becomes 3000 ms. The bar's maximum
					// of 100 caps custom clips at 10 s.
					batchDuration = durationProgress * 1000/10;
					
					progressDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
							+ finalExtraClipDuration;
					videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(progressDuration) 
							+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
				}
			});
			
			// The listener is attached only after the initial group.check, so opening the dialog
			// keeps the computed text and bar position.
			group.setOnCheckedChangeListener(checkedListener);
			
			Button ok = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
			ok.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					boolean isModifyDuration = false;
					int preferTotalDuration = 0;
					// Custom mode recomputes the total from the chosen per-clip length, e.g. 5 ×
					// 3000 + 2000 + 3000 = 20000 ms.
					if(batchType == 0)
					{
						preferTotalDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
								+ finalExtraClipDuration;
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
					}
					else
					{
						preferTotalDuration = 15 * 1000;
						batchDuration = (preferTotalDuration - mTotalTransDuration - finalExtraClipDuration)/finalLengthOfVideoFromPicture;
						// Same 15 s rule as the preset button. A share under 1 s also makes
						// applyBatchDuration give every picture clip one shared transition.
						if(mTotalTransDuration > 0 && batchDuration < 1000)
						{
							batchDuration = 15 * 1000 / finalLengthOfVideoFromPicture;
							isModifyDuration = true;
						}
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
					}
					applyBatchDuration(batchDuration, preferTotalDuration, batchType, isModifyDuration);
					// The mode is stored only after the durations are applied, and only when
					// confirmed. Cancel leaves the stored mode unchanged.
					mediaDatabase.durationBatchType = batchType;
					dialog.dismiss();
				}
			});
	
		    Button cancel = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
			cancel.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
	private void openClipEditor()
	{
		if(videoPlayer != null && clipManager != null) {
			clipEditorOpened = true;
			isFirstLaunch = false;
			
			Intent intent = new Intent(appContext, EditorClipActivity.class);
			Bundle bundle = new Bundle();

			bundle.putSerializable("serializableImgData", mediaDatabase);
			// Render time and the clip index under it are passed so the clip editor opens at the
			// current playhead.
			float mRenderTime = videoPlayer.getRenderTime();
			intent.putExtra("editorRenderTime", mRenderTime);
			intent.putExtra("editorClipIndex",clipManager.getClipIndex(mRenderTime));
			intent.putExtra("glWidthEditor", glWidth);
			intent.putExtra("glHeightEditor", glHeight);
			intent.putExtra("load_type", mediaType);
			intent.putExtra("startType", "tab_duration");
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_CURRENT_CLIP);
		}
	}

	
	private void applyBatchDuration(int batchDuration, int preferTotalDuration, int type, boolean hasTransition)
	{
		if(clipManager != null && videoPlayer != null)
		{
			// The old length is taken from the timeline first. It falls back to the database total
			// when the timeline reports 0.
			int originDuration = (int)(1000 * clipManager.getTimeline().getDurationSeconds());
			
			if(originDuration == 0)
			{
				originDuration = mediaDatabase.getTotalDuration();
			}
			
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			if(clipArray != null)
			{
				MediaClip currentMediaClip = null;
				
				FxTransEntityNew currentTran = null;
				if(hasTransition) 
				{
					currentTran = new FxTransEntityNew();
					int themeID = ThemeManager.getTransId(0);
					currentTran.index = 0;
					currentTran.transId = themeID;
					mediaDatabase.setTR_CURRENT_VALUES(currentTran.transId);
				}
				
				for(int i = 0; i < clipArray.size(); i++)
				{
					currentMediaClip = clipArray.get(i);
					// Only picture clips that are not append clips change. durationTmp is reset so
					// the new duration is the one that counts.
					if(!currentMediaClip.isAppendClip && currentMediaClip.mediaType == VideoEditData.IMAGE_TYPE)
					{
						currentMediaClip.duration = batchDuration;
						currentMediaClip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;
						if(hasTransition) {
							// Every changed clip references the same transition object.
							currentMediaClip.fxTransEntityNew = currentTran;
						}
					}
				}
			}
			
			// 如果是只有一个片尾曲，那么更新
			if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
			{
				if(mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1)
				{
					if(mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true)
					{
						// A theme track that ends within 150 ms of the old end is treated as
						// covering the whole video. It is stretched to the new total.
						if(mediaDatabase.getSoundList().get(0).gVideoEndTime >= originDuration - 150)
						{
							mediaDatabase.getSoundList().get(0).gVideoEndTime = preferTotalDuration;
						}
					}
				}
			}
			
			isFirstLaunch = false;
			// Playback restarts from the beginning, at the first clip's trim start, because clip
			// lengths have changed.
			videoPlayer.setRenderTime(0);
			
			videoPlayer.setPlayStartTime(mediaDatabase.getClip(0).getTrimStartTime());
			Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
			Message msg = new Message();
			msg.what = 8;
			uiHandler2.sendMessage(msg);
			// Persists the changed database on a background thread.
			reloadClips();
		}
	}
    
    public void show4kProDialog() {
		MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String pro = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils.showTipDialog(
				EditorActivity.this,
				getString(R.string.choose_4k_buypro_title), 
				getString(R.string.choose_4k_buypro_content), 
				true, 
				false, 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openProPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
					}
				}, 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						VideoEditorApplication.cancelProPurchase(EditorActivity.this);
					}
				},
				new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Any key event on the dialog cancels the purchase. Returning false still
						// lets the dialog handle the key.
						VideoEditorApplication.cancelProPurchase(EditorActivity.this);
						return false;
					}
				},
				false);
		Button okButton =	(Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
		okButton.setText(pro);
		Button cancleButton = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
		cancleButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	
    }


	@Override
	public void onStart2(Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		if(bean!=null){
			// Bean progress is divided by 10, so 550 is posted as 55.
			int itemProgress = (int) bean.getProgress()/10;
			Message message = closeHandler.obtainMessage();
			// materialID must be numeric; parseInt throws on anything else.
			message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			message.getData().putInt("process", itemProgress);
			message.what = 5;
			closeHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError2(Exception error, String message, Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		if(bean!=null){
			// The bean is marked with state 6 before being handed to closeHandler.
			bean.state = 6;
			Bundle data = new Bundle();
			data.putString("msg", message);
			data.putSerializable("item", bean);
			Message msg = Message.obtain();
			msg.setData(data);
			msg.what = 3;
			closeHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFinish(Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		String sFileName = bean.sFileName;
		String fullPath = bean.sFilePath + File.separator + sFileName;
		String sizeFilePath = fullPath + ".size";
		// The download length is reset before completion is posted.
		bean.downloadLength = 0 ;
		Bundle data = new Bundle();
		data.putInt("materialID", Integer.parseInt(bean.materialID));
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 4;
		closeHandler.sendMessage(msg);
	
	}
	
}
