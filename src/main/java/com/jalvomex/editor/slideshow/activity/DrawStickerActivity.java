/*
 * Lets the user draw a sticker with pen and eraser on a PaintPad sized from a captured video
 * frame, then saves it as a PNG and returns its path and size to the caller. onCreate decodes the
 * capture image, sizes the canvas, builds the pad and the bottom panels, and sets the frame as the
 * pad's background. The radio group switches between the color, pen and eraser panels and slides
 * an indicator under the chosen tab, while the undo and redo buttons follow the pad's history.
 * Saving and confirming exit both store the three slider positions in the drawsticker_info
 * preferences, which the init methods read back on the next start.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.shape.ShapeCallback;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.media.ColorPalette;
import com.jalvomex.editor.slideshow.media.DateUtils;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerOvalView;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerSeekBar;
import com.jalvomex.editor.slideshow.paintviews.PaintPad;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.io.File;

public class DrawStickerActivity extends BaseActivity implements  View.OnClickListener,
		RadioGroup.OnCheckedChangeListener{

	private PaintPad paintPad = null;//画布
	private Toolbar toolbar;//标题栏
	private	View sizePreview;//预览
	private LinearLayout paintViewLayout = null;//画布的布局

	//底部提示条动画
	private ImageView navIndicator;
	private RadioGroup toolRadioGroup;
	private RadioButton colorSelectButton;
	private RadioButton penSizeButton;
	private RadioButton eraserSizeButton;
	private RadioButton undoButton;
	private RadioButton redoButton;
	
	//笔
	private LinearLayout penLayout;
	private SeekBar penSizeSeekBar;
	
	//橡皮擦
	private LinearLayout eraserLayout;
	private SeekBar eraserSizeSeekBar;
	
	//颜色
	private RelativeLayout colorPickerLayout;
	private ColorPickerOvalView colorPanel;
	private ColorPickerSeekBar colorPickerSeekBar;
	
	/**
	 * Painter type that showPenPanel and restorePainterType switch the pad to; the eraser uses
	 * type 2 instead.
	 */
	private int painterType = 1;
	
	private String backgroundName = "transparent";

	private int defaultPainterType = 1;

	/**
	 * Pen width in pixels, always the pen slider progress plus 6, so progress 0 still gives a 6 px
	 * pen.
	 */
	private int penSize = 10;
	/**
	 * Eraser width in pixels, equal to the eraser slider progress with no offset.
	 */
	private int eraserSize = 40;
	private int penColor = ColorPalette.colorTeal;

	private int backgroundColor = ColorPalette.colorTeal;//当前背景色
	/**
	 * Left edge of the tab the indicator last slid to; each new slide animation starts from this
	 * x.
	 */
	private int sliderOffset = 0; //动画
	/**
	 * Size of the decoded capture frame, or the screen width on both sides when decoding fails;
	 * initLayout turns these into the canvas size.
	 */
	private int bitmapWidth ;//背景图宽度
	private int bitmapHeight;//背景图高度
	private int screenWidth = 0;//屏幕宽度
	/**
	 * Canvas size fixed in initLayout; it sizes the PaintPad and its layout, scales the background
	 * used when saving, and is reported in the result intent.
	 */
	private int canvasWidth;//画布的宽度
	private int canvasHeight;//画布的高度
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawsticker);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Decoding yields null when the capture file is missing or unreadable; the existence check
		// below only logs an analytics event and does not stop the activity.
		Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getVideoCapturePath());
		if (!new File(FileManager.getVideoCapturePath()) .exists()) {
			MobclickAgent.onEvent(this,"DRAW_STICKER_CAPTURE_FAILED");
		}
		
		if(bitmap!=null){
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}else{
			// Without a frame the canvas falls back to a square as wide as the screen, e.g.
			// 1080x1080 on a 1080 px wide display.
			bitmapWidth = screenWidth;
			bitmapHeight = screenWidth;
		}

		// Must follow the bitmap size assignment, since initLayout derives the canvas size from
		// bitmapWidth and bitmapHeight.
		initViews();
		Logger.logDebug("DrawSticker", "FileManager.getCaptureVideoSaveFilePath()=="+FileManager.getVideoCapturePath());
		if(bitmap!=null){
			// Set only after initViews, because paintPad is created there; the frame is scaled to
			// the canvas size.
			paintPad.setBackgroundImage(bitmap,canvasWidth,canvasHeight);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private void initViews() {
		// Order matters: initLayout sets the canvas size and sizePreview before the pad is built,
		// initControls finds the undo and redo buttons the pad callback toggles, and the three
		// panel initializers call into paintPad, so they must run after initPaintPad.
		initLayout();
		initControls();

		initPaintPad();
		initCallback();
		initColorPicker();
		initPenSize();
		initEraser();
	}
	
	
	/*颜色盘*/
	public void initColorPicker() {
		colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker_drawsticker);

		colorPanel = (ColorPickerOvalView) findViewById(R.id.color_panel);
		colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
		colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekbarChangeListener() {

			@Override
			public void onTrackingStopped(SeekBar seekBar) {
			}

			@Override
			public void onTrackingStarted(SeekBar seekBar) {

			}

			@Override
			public void onColorChanged(SeekBar seekBar, int value,
					boolean fromUser) {
				// One color change keeps penColor, the pad's pen and the preview oval in step.
				penColor = value;
				paintPad.setPenColor(value);
				colorPanel.setColor(value);
				Logger.logInfo("pencolor", paintPad.getPenColor()+"onColorChanged");
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",0);
		// Restores the color slider position stored by saveDraft or confirmExit, or 1386 when
		// nothing was stored yet.
		int penProgress = sharedPreferences.getInt("penColorProgress",1386);

		colorPickerSeekBar.setProgress(penProgress);
		// The oval shows whatever pen color the pad holds once the slider has been set.
		colorPanel.setColor(paintPad.getPenColor());
	}
	
	/*笔的大小*/
	public void initPenSize() {
		penLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout_drawsticker);
		penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker);
		SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",0);
		int penProgress = sharedPreferences.getInt("penSizeProgress",12);
		
		
		// Default progress 12 gives an 18 px pen; the listener below applies the same +6 offset.
		penSize = penProgress + 6;
		
		penSizeSeekBar.setProgress(penProgress);
		penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sizePreview.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The size preview is visible only while the thumb is being dragged and is hidden
				// again on release.
				sizePreview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				penSize = progress + 6;
				updatePenPaint();
				
				// Resizes the centered preview to penSize by penSize pixels so it shows the actual
				// stroke width.
				FrameLayout.LayoutParams libs = new FrameLayout.LayoutParams(penSize, penSize);
				libs.gravity = Gravity.CENTER;
				sizePreview.setLayoutParams(libs);
			}
		});
		// Pushes the restored size to the pad even if the user never moves the slider.
		paintPad.setPenSize(penSize);
	}
	
	
	private void updatePenPaint(){
		// Reads the pad's current color back into penColor, then applies the new size to the pad.
		penColor = paintPad.getPenColor();
		paintPad.setPenSize(penSize);
	}
	
	/*橡皮擦大小*/
	public void initEraser() {
		eraserLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout_drawsticker);
		eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);
		SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",0);
		int eraserProgress = sharedPreferences.getInt("eraserSizeProgress",40);
		// Unlike the pen, the eraser uses its progress directly as its size, 40 px by default.
		eraserSize = eraserProgress;
		eraserSizeSeekBar.setProgress(eraserProgress);
		eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sizePreview.setVisibility(View.GONE);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				sizePreview.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				eraserSize = progress;
				updateEraser();
				
				// Centered preview sized to the eraser width, shown only while dragging.
				FrameLayout.LayoutParams libs = new FrameLayout.LayoutParams(eraserSize, eraserSize);
				libs.gravity = Gravity.CENTER;
				sizePreview.setLayoutParams(libs);
			}
		});
		// Applies the restored eraser size to the pad before any slider movement.
		paintPad.setEraserSize(eraserSize);
	}

	private void updateEraser(){
		paintPad.setEraserSize(eraserSize);
	}

	private void initCallback() {
		// Whenever the pad starts a new shape, undo becomes available and redo is disabled; onEnd
		// changes no buttons.
		paintPad.setCallBack(new ShapeCallback() {

			@Override
			public void onStart() {
				enableUndo();
				disableRedo();
			}

			@Override
			public void onEnd() {
			}
		});
	}

	private void initPaintPad() {
		// Built with the canvas size from initLayout, so initLayout has to run first.
		paintPad = new PaintPad(this, canvasWidth ,canvasHeight);
		paintViewLayout.addView(paintPad);
		paintPad.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
	}

	private void initLayout() {
		// PaintPad Layout
		
		canvasWidth = bitmapWidth;
		canvasHeight = bitmapHeight;
		
		if(bitmapWidth==bitmapHeight && bitmapWidth>screenWidth){
			canvasWidth = screenWidth;
			canvasHeight = screenWidth;
		}
		
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(canvasWidth, canvasHeight);
		lp.gravity = Gravity.CENTER;
		paintViewLayout.setLayoutParams(lp);

		navIndicator = (ImageView) findViewById(R.id.editor_nav_indicator);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The indicator spans 10/45 of the screen width, e.g. 240 px on a 1080 px screen, with
		// integer division truncating any remainder.
		int indicatorWidth = 10 * screenWidth /45;
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
		linearLayoutParams.width = indicatorWidth;
		navIndicator.setLayoutParams(linearLayoutParams);
		sizePreview = findViewById(R.id.view_size);

	}

	/**
	 * Called before the color picker opens: only when the pad is in eraser mode is it switched
	 * back to painterType, otherwise the painter is left as is.
	 */
	private void restorePainterType() {
		// 2 is the eraser painter type
		if (paintPad.getCurrentPainter() == 2) {
			paintPad.setCurrentPainterType(painterType);
		}
	}

	private void initControls() {
		initToolbar();
		initUndoRedoButtons();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.editor_draw));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);

		toolRadioGroup = (RadioGroup) findViewById(R.id.rg_btnlist_drawsticker);
		toolRadioGroup.setOnCheckedChangeListener(this);
		colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_drawsticker);
		penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_drawsticker);
		eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_drawsticker);
		undoButton = (RadioButton) findViewById(R.id.rb_undo_drawsticker);
		redoButton = (RadioButton) findViewById(R.id.rb_redo_drawsticker);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow, shown as a cross, goes through onBackPressed to the exit dialog; the
		// tick item saves.
		int id = item.getItemId();

		// If id equals action bar back button id
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (id == R.id.action_next_tick) {
			saveDraft();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initUndoRedoButtons() {
		// Both start disabled until the pad's callback reports the first shape.
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);

		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tabs 0, 1 and 2 drive the indicator slide; -1 from any other id leaves the indicator
		// where it is.
		int currIndex = -1;
		switch (checkedId) {
		case R.id.rb_color_select_drawsticker:
			currIndex = 0;
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
			showColorPicker();
			break;
		case R.id.rb_pen_size_drawsticker:
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_PEN");
			showPenPanel();
			currIndex = 1;
			break;
		case R.id.rb_eraser_size_drawsticker:
			currIndex = 2;
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_ERASER");
			showEraserPanel();
			break;
		default:
			break;
		}
		if (currIndex != -1 && currIndex != 3) {
			// Slides from the previous tab's left edge to the chosen tab's left edge; fill-after
			// keeps the indicator at the end point, and sliderOffset stores that point for the
			// next slide.
			TranslateAnimation trans = new TranslateAnimation(sliderOffset,
					toolRadioGroup.getChildAt(currIndex).getLeft(), 0, 0);
			trans.setInterpolator(new AccelerateDecelerateInterpolator());
			trans.setDuration(getResources().getInteger(
					R.integer.slider_anim_duration));
			trans.setFillAfter(true);
			navIndicator.startAnimation(trans);
			sliderOffset = toolRadioGroup.getChildAt(currIndex).getLeft();
		}
	}

	@Override
	public void onClick(View v) {
		// Undo and redo are radio buttons but act on clicks, so they run here rather than in
		// onCheckedChanged.
		switch (v.getId()) {
		case R.id.rb_undo_drawsticker:
			undo();
			break;
		case R.id.rb_redo_drawsticker:
			redo();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key is consumed and shows the exit dialog; every other key goes to
		// the default handling.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			consumed = true;
			break;
		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}

	private void showColorPicker() {
		MobclickAgent.onEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
		restorePainterType();
		colorPickerLayout.setVisibility(View.VISIBLE);
		penLayout.setVisibility(View.INVISIBLE);
		eraserLayout.setVisibility(View.INVISIBLE);
	}

	private void redo() {
		paintPad.redo();
		updateUndoRedoState();
	}

	private void undo() {
		paintPad.undo();
		updateUndoRedoState();
	}

	private void updateUndoRedoState() {
		// Syncs both buttons with the pad's history after each undo or redo.
		if (paintPad.canUndo()) {
			enableUndo();
		} else {
			disableUndo();
		}

		if (paintPad.canRedo()) {
			enableRedo();
		} else {
			disableRedo();
		}
	}

	private void enableRedo() {
		redoButton.setEnabled(true);
	}

	private void disableUndo() {
		undoButton.setEnabled(false);
	}

	private void showPenPanel() {
		paintPad.setCurrentPainterType(painterType);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		penLayout.setVisibility(View.VISIBLE);
		eraserLayout.setVisibility(View.INVISIBLE);
	}

	private void showEraserPanel() {
		colorPickerLayout.setVisibility(View.INVISIBLE);
		penLayout.setVisibility(View.INVISIBLE);
		eraserLayout.setVisibility(View.VISIBLE);
		// Type 2 puts the pad in eraser mode until the pen panel or restorePainterType switches it
		// back.
		paintPad.setCurrentPainterType(2);
	}

	private void saveDraft() {
		// Saving stops with a toast when external storage is not mounted or when the pad reports
		// nothing to undo or redo.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			EdToastUtil.showToast(getResources().getString(R.string.error_sd), -1, 1);
			return;
		}else{
			if (!paintPad.canUndo() && !paintPad.canRedo()) {
				EdToastUtil.showToast(getResources().getString(R.string.paintpad_no_operation), -1, 0);
				return;
			}
			
			// Stores the three slider positions so the next session restores them.
			SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("penColorProgress",colorPickerSeekBar.getProgress());
			editor.putInt("penSizeProgress",penSizeSeekBar.getProgress());
			editor.putInt("eraserSizeProgress",eraserSizeSeekBar.getProgress());
			editor.commit();
			EdToastUtil.showToast(getResources().getString(R.string.paintdraft_saving), -1, 0);
			// Message code 1 selects the save branch in messageHandler.
			sendSaveMessage(1);
		}
	}

	private void sendSaveMessage(final int i) {
		// The message is sent from a worker thread with a 50 ms delay, but handleMessage runs on
		// the main thread where messageHandler was created with the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = i;
				messageHandler.sendMessageDelayed(msg, 50);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		long timemillis = 0;
		String date;
		String fname;
		@Override
		public void handleMessage(Message msg) {
			backgroundColor = paintPad.getBackGroundColor();
			timemillis = DateUtils.nowMillis();
			date = DateUtils.formatDate(timemillis, false);
			String dir = FileManager.getMaterialDir()+File.separator+"UserSticker"+File.separator;
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File fd = new File(dir);
				if (!fd.exists()) {
					fd.mkdirs();
				}
				// The file is named sticker plus the formatted date plus .png, in a UserSticker
				// folder under the material dir that is created when missing.
				fname = dir+"sticker"+date+".png";
			}else{
				EdToastUtil.showToast(getResources().getString(R.string.error_sd));
				return ;
			}
			
			switch (msg.what) {
			case 1:
				MobclickAgent.onEvent(DrawStickerActivity.this,"DRAW_STICKER_SAVE_SUCCESS");
				// Before the snapshot, the pad's background color is set to transparent and the
				// capture frame is replaced by the paintpad_bg_transparent drawable scaled to
				// canvasWidth x canvasHeight, so the frame set in onCreate is no longer the
				// background.
				paintPad.setBackGroundColor(getResources().getColor(R.color.transparent));

				Bitmap drawableBmp = ((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent)).getBitmap();

				Bitmap bmp = Bitmap.createScaledBitmap(drawableBmp, canvasWidth, canvasHeight, false);
				paintPad.setBackgroundImage(bmp, canvasWidth, canvasHeight);
				
				Bitmap snapBitmap = paintPad.getSnapShoot();
				
				BitmapUtils.saveBitmapFullQuality(fname,snapBitmap);
				
				Intent intent = new Intent();
				// The caller receives the PNG path and the canvas size together with RESULT_OK.
				intent.putExtra("draw_sticker_path",fname);
				intent.putExtra("draw_sticker_width",canvasWidth);
				intent.putExtra("draw_sticker_height",canvasHeight);
				setResult(RESULT_OK, intent);
				finish();
			break;
			default:
				break;
			}
		}
	};

	private void enableUndo() {
		undoButton.setEnabled(true);
	}

	private void disableRedo() {
		redoButton.setEnabled(false);
	}	
	
	private void confirmExit() {
		// Confirming stores the slider positions like saveDraft, then finishes with result code
		// 100 rather than RESULT_OK; no image is written.
		DialogUtils.showTipDialog(this, getString(R.string.editor_exit_title),
				getString(R.string.confirm_exit_editor), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",0);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("penColorProgress",colorPickerSeekBar.getProgress());
						editor.putInt("penSizeProgress",penSizeSeekBar.getProgress());
						editor.putInt("eraserSizeProgress",eraserSizeSeekBar.getProgress());
						editor.commit();
						setResult(100);
						DrawStickerActivity.this.finish();
					}
				});
	}

	
}
