/*
 * Lets the user pick the video's aspect mode, background color and music fade, starting from the
 * MediaDatabase and GL view size passed in the intent. onCreate reads the intent and then sets up
 * the toolbar, the three mode layouts, the background radio group with its color grid, and the
 * fade switch. Every setup step after the toolbar uses mediaDatabase or the view size, so
 * readIntent must run first. Mode and background choices stay in fields and in the application's
 * selected background until back is pressed. Then saveVideoMode and saveBackgroundColor write them
 * into mediaDatabase and the static FxConfig fields, and the database is returned as the activity
 * result. The music fade switch writes its preference at once.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.BackgroundAdapter;
import com.jalvomex.editor.slideshow.entity.ClipParams;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import hl.productor.fxlib.FxConfig;

import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorSettingsActivity extends BaseActivity {

	private int viewWidth, viewHeight;
	private Context context;
	private LinearLayout wideModeLayout, squareModeLayout, verticalModeLayout;
	private SwitchButton musicFadeSwitch;
	private Toolbar toolbar;
	/**
	 * -1 means no mode was tapped on this screen, and saveVideoMode then leaves
	 * mediaDatabase.videoMode as it was; 0, 1 and 2 are wide, square and vertical.
	 */
	private int selectedMode = -1;
	private BackgroundAdapter bgColorAdapter = null;
	/**
	 * Grid item last tapped; when no radio button is checked it supplies the background code and
	 * color that are saved.
	 */
	private ClipParams selectedBgItem;
	private Dialog dialog = null;
	private MediaDatabase mediaDatabase;
	private RadioGroup colorRadioGroup = null;
	/**
	 * Set around clearCheck in the grid click handler so the radio listener does not reset the
	 * application's selection to 0 while a grid color is being chosen.
	 */
	private boolean ignoreCheckChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.editor_activity_new_settings);
		// readIntent must run before initViews because the mode and background setup dereference
		// mediaDatabase and read the view size.
		readIntent();
		initViews();
	}

	private void readIntent() {
		Intent intent = getIntent();
		// Missing extras default to 0; with both at 0 the equal-size test in initModeOptions
		// highlights square mode.
		viewWidth = intent.getIntExtra("glViewWidth", 0);
		viewHeight = intent.getIntExtra("glViewHeight", 0);
		if (mediaDatabase == null) {
			// Edits made to this database are handed back through the result intent built in
			// onBackPressed.
			mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
		}

	}

	private void initViews() {
		initToolbar();
		initModeOptions();
		initBackgroundColor();
		initMusicFade();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
	}

	private void initModeOptions() {
		wideModeLayout = (LinearLayout) findViewById(R.id.ll_settings_wide_mode);
		squareModeLayout = (LinearLayout) findViewById(R.id.ll_settings_square_mode);
		verticalModeLayout = (LinearLayout) findViewById(R.id.ll_settings_vertical_mode);
		ImageView squareModeIcon = (ImageView) findViewById(R.id.iv_settings_square_mode);
		TextView squareModeText = (TextView) findViewById(R.id.tv_settings_square_mode);
		ImageView verticalModeIcon = (ImageView) findViewById(R.id.iv_settings_vertical_mode);
		TextView verticalModeText = (TextView) findViewById(R.id.tv_settings_vertical_mode);
		// The first highlight follows the current view shape: for example 1280x720 (width larger)
		// selects wide, 720x720 selects square and 720x1280 selects vertical.
		if (viewHeight == viewWidth) {
			squareModeLayout.setSelected(true);
		} else if (viewHeight > viewWidth) {
			verticalModeLayout.setSelected(true);
		} else if (viewHeight < viewWidth) {
			wideModeLayout.setSelected(true);
		}

		// Only the first entry of getClipType() decides whether vertical mode is allowed; any
		// value other than 2 disables it below, unless the theme branch before it is taken first.
		int clipType = (Integer) mediaDatabase.getClipType()[0];
		// A theme with id above 1 that fails getIsThemeSupportSize(3) highlights wide and disables
		// both other options; disabled layouts do not fire onClick, so selectedMode cannot become
		// 1 or 2 through them.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
			wideModeLayout.setSelected(true);
			squareModeLayout.setEnabled(false);
			squareModeIcon.setImageResource(R.drawable.resolution_btn_squaremode_unable);
			squareModeText.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeLayout.setEnabled(false);
			verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
		} else if (clipType != 2) {
			verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeLayout.setEnabled(false);
		} else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
			verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
			verticalModeLayout.setEnabled(false);
		}

		// Reset so that the mode changes only if the user taps one of the enabled layouts.
		selectedMode = -1;

		View.OnClickListener modeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each case sets the mode code and keeps exactly one layout highlighted.
				switch (v.getId()) {
				case R.id.ll_settings_wide_mode:
					selectedMode = 0;
					wideModeLayout.setSelected(true);
					squareModeLayout.setSelected(false);
					verticalModeLayout.setSelected(false);
					break;
				case R.id.ll_settings_square_mode:
					selectedMode = 1;
					wideModeLayout.setSelected(false);
					squareModeLayout.setSelected(true);
					verticalModeLayout.setSelected(false);
					break;
				case R.id.ll_settings_vertical_mode:
					selectedMode = 2;
					wideModeLayout.setSelected(false);
					squareModeLayout.setSelected(false);
					verticalModeLayout.setSelected(true);
					break;
				}

			}
		};
		wideModeLayout.setOnClickListener(modeClickListener);
		squareModeLayout.setOnClickListener(modeClickListener);
		verticalModeLayout.setOnClickListener(modeClickListener);
	}

	private void saveVideoMode() {
		// The code is written and the analytics event sent only when the mode really differs; with
		// selectedMode at -1 no case matches.
		switch (selectedMode) {
		case 0:
			if (mediaDatabase.videoMode != 0) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
				mediaDatabase.videoMode = 0;
			}
			break;
		case 1:
			if (mediaDatabase.videoMode != 1) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
				mediaDatabase.videoMode = 1;
			}
			break;
		case 2:
			if (mediaDatabase.videoMode != 2) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
				mediaDatabase.videoMode = 2;
			}
			break;
		}
		// Set on every save, whether or not the mode changed.
		FxConfig.debugDraw = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editor_activity_settings, menu);
		return true;
	}

	private void saveBackgroundColor() {
		// Must run first: it updates FxConfig.maxRetry from the radio group or grid, and the lines
		// below copy that value into the database.
		applyRadioBackground();
		mediaDatabase.background_color = FxConfig.maxRetry;
		// Codes 1 to 3 map to fixed constants; codes 2 and 3 both give -16777216.
		if (FxConfig.maxRetry == 1) {
			FxConfig.invalidHandle = -1;
		} else if (FxConfig.maxRetry == 2) {
			FxConfig.invalidHandle = -16777216;
		} else if (FxConfig.maxRetry == 3) {
			FxConfig.invalidHandle = -16777216;
		} else {
			// Reached only when no radio button is checked, because a checked button always leaves
			// maxRetry at 1, 2 or 3. In that case the default branch of applyRadioBackground has
			// set selectedBgItem, and its startFrame is read as a color resource id.
			FxConfig.invalidHandle = getResources()
					.getColor(selectedBgItem.startFrame);
		}

	}

	private void applyRadioBackground() {

		// Button ids map to codes rb_1→1, rb_2→2 and rb_0→3. Each case saves the code to AppPrefs
		// and logs only when it differs from FxConfig.maxRetry, and only rb_0 turns
		// FxConfig.animateTitles on.
		switch (colorRadioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_1:
			if (FxConfig.maxRetry != 1) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
				AppPrefs.setVideoBackground(context, 1);
				FxConfig.animateTitles = false;
				FxConfig.maxRetry = 1;
			}
			break;
		case R.id.rb_2:
			if (FxConfig.maxRetry != 2) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
				AppPrefs.setVideoBackground(context, 2);
				FxConfig.animateTitles = false;
				FxConfig.maxRetry = 2;
			}
			break;
		case R.id.rb_0:
			if (FxConfig.maxRetry != 3) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
				AppPrefs.setVideoBackground(context, 3);
				FxConfig.animateTitles = true;
				FxConfig.maxRetry = 3;
			}
			break;
		// No button is checked, which happens after clearCheck in the grid handler. The tapped
		// grid item supplies the code through its layer; if nothing was tapped, the item is looked
		// up from the current maxRetry, so the existing code is kept.
		default:
			if (selectedBgItem == null) {
				selectedBgItem = VideoEditorApplication.getInstance().getBackgroundColorItem(FxConfig.maxRetry);
			}
			if (FxConfig.maxRetry != selectedBgItem.layer) {
				AppPrefs.setVideoBackground(context, selectedBgItem.layer);
				FxConfig.animateTitles = false;
				FxConfig.maxRetry = selectedBgItem.layer;
			}
			break;
		}
	}

	private void initBackgroundColor() {
		// Maps the stored code to a radio button: 1→rb_1, 2→rb_2, 3→rb_0. Any other value, such as
		// 5 from a grid color, gives -1 and leaves the group unchecked.
		final int selectedBackgroundIndex;
		int backgroundRes = mediaDatabase.background_color;
		selectedBackgroundIndex = backgroundRes == 1 ? 1 : backgroundRes == 2 ? 2 :
				(backgroundRes == 3 ? 0 : -1);
		// Set before the adapter is built from the application's list, so the grid starts with the
		// current code selected.
		VideoEditorApplication.getInstance().setSelectedBackgroundColor(backgroundRes);
		bgColorAdapter = new BackgroundAdapter(context, VideoEditorApplication.getInstance().getBackgroundColorList());
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBgItem = (ClipParams) VideoEditorApplication.getInstance().getBackgroundColorList().get(position);
				// Items with reversed set ignore taps, leaving both the selection and the radio
				// state unchanged.
				if (!selectedBgItem.reversed) {
					// Grid positions are passed offset by 4, so position 0 becomes 4, above the 0
					// sent when a radio button is picked and above the codes 1 to 3.
					VideoEditorApplication.getInstance().setSelectedBackgroundColor(position + 4);
					bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
					ignoreCheckChange = true;
					// Unchecking the group makes applyRadioBackground take its default branch on
					// save, so the tapped grid item is what gets stored.
					colorRadioGroup.clearCheck();
					ignoreCheckChange = false;
				}
			}
		};
		RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A radio pick made by the user clears the grid selection by setting 0 and
				// refreshing the adapter.
				if (!ignoreCheckChange) {
					VideoEditorApplication.getInstance().setSelectedBackgroundColor(0);
					bgColorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
				}
			}
		};

		RadioButton rb0 = (RadioButton) findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton) findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.rb_2);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(font);
		rb1.setTypeface(font);
		rb2.setTypeface(font);

		colorRadioGroup = (RadioGroup) findViewById(R.id.rg_group);
		// The group is checked before any listener is attached, so this first check does not clear
		// the grid selection.
		switch (selectedBackgroundIndex) {
		case 1:
			colorRadioGroup.check(R.id.rb_1);
			break;
		case 2:
			colorRadioGroup.check(R.id.rb_2);
			break;
		case 0:
			colorRadioGroup.check(R.id.rb_0);
			break;
		}
		// setOnCheckedChangeListener holds a single listener, so the direct assignment at the end
		// of this method replaces this wrapper.
		colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(group, checkedId);
				}
			}
		});
		GridView bgColorGridView = (GridView) findViewById(R.id.gv_bg_color_select);
		bgColorGridView.setOnItemClickListener(itemListener);
		bgColorGridView.setAdapter(bgColorAdapter);
		colorRadioGroup.setOnCheckedChangeListener(checkedListener);
	}

	/**
	 * 初始化音乐淡入淡出开关
	 */
	private void initMusicFade() {
		musicFadeSwitch = (SwitchButton) findViewById(R.id.sb_setting_music_fade);
		// The switch is set from the saved flag before its listener exists, so the starting state
		// neither rewrites the flag nor logs an event.
		musicFadeSwitch.setChecked(UserInfoPrefs.isMusicFadeFlag(this));
		musicFadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on each toggle, unlike mode and background, which wait for onBackPressed.
				UserInfoPrefs.setMusicFadeFlag(EditorSettingsActivity.this, isChecked);
				if (isChecked) {
					MobclickAgent.onEvent(EditorSettingsActivity.this, "MUSIC_FADE_ON", "音乐淡入淡出开启");
				} else {
					MobclickAgent.onEvent(EditorSettingsActivity.this, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		// Both up and the tick item go through onBackPressed, so either one saves the choices and
		// returns the result.
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.action_next_tick) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Saving comes before building the intent, so the returned mediaDatabase carries the new
		// videoMode and background_color. setResult is called before super.onBackPressed finishes
		// the activity, so the result is delivered.
		saveVideoMode();
		saveBackgroundColor();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glViewWidth", viewWidth);
		intent.putExtra("glViewHeight", viewHeight);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

}
