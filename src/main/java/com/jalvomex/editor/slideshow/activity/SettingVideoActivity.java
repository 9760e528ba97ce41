/*
 * Lets the user pick the output shape (widescreen, square, vertical) and the background (white,
 * black, gause) for a slideshow project passed in as a serialized MediaDatabase. readIntentData
 * must run before initViews, because the labels read the project and the preview-size extras. The
 * two popups then update videoMode, the project and the global FxConfig flags as picks are made.
 * Leaving by back, the up arrow or the back key goes through applyAndExit. That method either
 * returns the chosen mode to the calling editor as result 13, or, for a new project, applies a
 * default theme and preloaded music and starts the editor.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.io.File;
import java.util.Map;

import org.xvideo.videoeditor.database.MediaDatabase;

import hl.productor.fxlib.FxConfig;

public class SettingVideoActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Preview size sent by the editor, read from the intent only when isFromEditor is true;
     * otherwise both stay 0 and initViews labels the shape as square.
     */
    private int glViewWidth;
    private int glViewHeight;
    
    private Toolbar toolbar;
    
    private RelativeLayout resolutionContainer;
    private TextView resolutionAnchor;
    private RelativeLayout backgroundContainer;
    private TextView backgroundAnchor;
    private TextView backgroundLabel;
    private TextView resolutionLabel;
    
    /**
     * Index 0 to 2 into the white, black, gause name array of the background menu; the saved
     * preference value and FxConfig.maxRetry are this index plus one.
     */
    private int bgColorIndex = 0;
    /**
     * Index into modeNames used for the label; it equals videoMode, because a hidden menu item
     * cannot be picked.
     */
    private int resolutionIndex = 0;
    /**
     * Output shape code: 0 widescreen, 1 square, 2 vertical, as mapped by the resolution menu and
     * by the analytics events in applyAndExit.
     */
    private int videoMode = 0;
    private String loadType;
    
    /**
     * Chooses the exit path: true returns a result to the editor, false launches the editor for a
     * new project.
     */
    private boolean isFromEditor = false;
    private boolean isFromEditorChoose;
    
    private boolean gaussBackground = false;
    private MediaDatabase mediaDatabase;
    /**
     * Rebuilt each time the resolution menu opens, so its length matches the items left visible.
     */
    private String[] modeNames;
    private int screenWidth;
    
    private String localeTag;
    
    /**
     * Type of the project's first clip; when it is not 2, the resolution menu never offers
     * vertical.
     */
    private int clipType;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        context = this;
        // The screen width is read before readIntentData, which uses it as the default for missing
        // preview-size extras.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        localeTag = DeviceInfo.getLanguage(context);
        readIntentData();
        initViews();
    }

    private void readIntentData() {
        // The project arrives as a Serializable extra and is read first, because videoMode,
        // clipType and both menus depend on it.
        isFromEditor = getIntent().getBooleanExtra("is_from_editoractivity", false);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        videoMode = mediaDatabase.videoMode;
        System.out.println("SettingVideo--->"+videoMode);
        // For a square or vertical project whose theme id is above 1, the starting mode follows
        // the editor's static fields instead. It becomes square when exportHeight2 equals
        // currentToolIndex and widescreen otherwise; for example, mode 2 with theme 5 and unequal
        // fields gives 0.
        if (mediaDatabase != null && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
        	if (EditorActivity.exportHeight2 == EditorActivity.currentToolIndex) {
				videoMode = 1;
			} else {
				videoMode = 0;
			}
        	System.out.println("SettingVideo2--->"+videoMode);
        }
        gaussBackground= FxConfig.animateTitles;
        if (!isFromEditor) {
        	loadType = getIntent().getStringExtra("load_type");
        	isFromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        } else {
        	// Missing extras fall back to the screen width, which makes both sides equal and the
        	// label square.
        	glViewWidth = getIntent().getIntExtra("glViewWidth", screenWidth);
            glViewHeight = getIntent().getIntExtra("glViewHeight", screenWidth);
        }
        // getClipType returns an array of boxed values; only the first entry is kept and unboxed
        // to an int.
        clipType = (Integer) mediaDatabase.getClipType()[0];
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.video_setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

		resolutionContainer = (RelativeLayout) findViewById(R.id.setting_resolution);
		resolutionAnchor = (TextView) findViewById(R.id.set_resolution_show_pop);
		
        backgroundContainer = (RelativeLayout) findViewById(R.id.setting_background);
        backgroundAnchor = (TextView) findViewById(R.id.set_bg_show_pop);
        
        backgroundLabel = (TextView) findViewById(R.id.label_background);
        resolutionLabel = (TextView) findViewById(R.id.label_resolution);
        
        // Both rows send taps to onClick, which opens the matching popup.
        resolutionContainer.setOnClickListener(this);
        backgroundContainer.setOnClickListener(this);
       
        String resolution = "";
        // The shape label comes from the editor's preview size, not from videoMode. For example,
        // 1080 wide by 1920 high gives vertical, 1920 by 1080 gives widescreen, and equal sides
        // give square.
        if (glViewHeight == glViewWidth) {
        	resolution = getString(R.string.video_setting_square_mode);
		} else if(glViewHeight > glViewWidth) {
			resolution = getString(R.string.video_setting_vertical_mode);
		} else if(glViewHeight < glViewWidth) {
			resolution = getString(R.string.video_setting_widescreen_mode);
		}
        resolutionLabel.setText(resolution);
        String backgroundName = "";
        // background_color 1, 2 or 3 maps to white, black or gause and primes the global FxConfig
        // flags, so a later applyAndExit reports the right background. Any other value leaves the
        // label blank and FxConfig unchanged.
        int backgroundConfig = mediaDatabase.background_color;
        if (backgroundConfig == 1) {
			FxConfig.animateTitles = false;
			FxConfig.maxRetry = 1;
			backgroundName = getString(R.string.setting_video_background_white);
		}else if (backgroundConfig == 2) {
			FxConfig.animateTitles = false;
			FxConfig.maxRetry = 2;
			backgroundName = getString(R.string.setting_video_background_black);
		}else if (backgroundConfig == 3) {
			FxConfig.animateTitles = true;
			FxConfig.maxRetry = 3;
			backgroundName = getString(R.string.setting_video_background_gause);
		}
        backgroundLabel.setText(backgroundName);
    }

	@Override
	public void onBackPressed() {
		// The choice is applied before finishing, so the result or the new editor launch is set up
		// while this activity is still alive.
		applyAndExit();
	    finish();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            	// The up arrow reuses the back path, so it applies the settings in the same way.
            	onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, only a screen opened by the editor applies its result here; the key
		// event is still passed on to the base class afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromEditor){
				applyAndExit();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void applyAndExit() {
		if (isFromEditor) {
			if (localeTag.equals("zh-CN")) {
            }
			// One analytics event is sent for each shape code; an unknown code sends none.
			if(videoMode == 0){
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
            } else if(videoMode == 1){
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_MODE_SQUARE");
            } else if(videoMode == 2){
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_MODE_VERTICAL");
            }
			// The background event is chosen by FxConfig.maxRetry, which initViews or the
			// background menu set to 1, 2 or 3.
			if (FxConfig.maxRetry == 1) {
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
            } else if (FxConfig.maxRetry == 2) {
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            } else if (FxConfig.maxRetry == 3) {
                MobclickAgent.onEvent(context,"CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
            }
			// If a themed square or vertical project's theme does not support size 3, the returned
			// mode is forced back to the project's own videoMode.
			if (mediaDatabase != null && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
				if (!mediaDatabase.getIsThemeSupportSize(3)) {
					videoMode = mediaDatabase.videoMode;
				}
			}
			// Result code 13, with the completion flag and the mode, tells the calling editor what
			// was picked; nothing is returned when isFromEditor is false.
			Intent intent = new Intent();
			intent.putExtra("is_complete_setting_video", true);
			intent.putExtra("videoMode", videoMode);
			setResult(13, intent);
		} else {
			if (localeTag.equals("zh-CN")) {
            }
            // On the new-project path, the default theme for the chosen mode is installed before
            // any music is added.
            mediaDatabase.addThemeDefault(false,videoMode,"video");

			// The preload map entry for this track holds fileName, duration and musicName as
			// strings; a missing entry skips the music entirely.
			Map musicObject = (Map) VideoEditorApplication.getPreloadMusicMap().get("music_new_york_love.aac");
            if (musicObject != null) {
                String musicPath = FileManager.getPreloadMusicDir() + (String) musicObject.get("fileName");

                // The track is added only when its file is already on disk. It starts at time 0
                // with its own full duration, set against the project's total duration. The
                // duration must parse as a decimal integer, or Integer.valueOf throws
                // NumberFormatException.
                if (new File(musicPath).exists()) {
                    int duration = Integer.valueOf((String) musicObject.get("duration"));
                    int allDuration = mediaDatabase.getTotalDuration();
                    mediaDatabase.addClipAudio((String) musicObject.get("musicName"), musicPath, 0, duration, duration, true, 0, allDuration, false, true);
                } else {
                    // When the file is missing, the saved-music flag is cleared for this app
                    // version and the application is asked to reload its resources; the editor
                    // still opens, without music.
                    AppPrefs.setSaveMusicThemeRaw(context, false, DeviceInfo.getVersionCode(context));
                    ((VideoEditorApplication) getApplicationContext()).loadResources(true, false, false, false, false);
                }
            }

            // Opens the editor with the updated project and the original load type, and sets
            // is_from_editor_choose to true on the launch.
            Intent intent = new Intent(context, EditorActivity.class);
			intent.putExtra("load_type", loadType);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("is_from_editor_choose", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a background popup anchored at v from the same menu resource, with the white item
	 * hidden and one extra item added; its listener returns false and changes no state.
	 */
	public void showSetBgColorPopup(View v){
		android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.video_set_menu_bg_color, popup.getMenu());
        popup.getMenu().add(R.string.share_info_weibo);
        popup.getMenu().findItem(R.id.action_by_white).setVisible(false);
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	return false;
            }
        });
        popup.show();
	}
	
	/**
	 * Resolution popup anchored at v; as with the one above, picking an item changes no state.
	 */
	public void showSetResolutionPopup(View v){
		android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	return false;
            }
        });
        popup.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the two rows registered in initViews open a menu.
		switch (v.getId()) {
		case R.id.setting_background:
			showBackgroundMenu();
			break;
		case R.id.setting_resolution:
			showResolutionMenu();
			break;

		default:
			break;
		}
	}

	//显示背景菜单
	private void showBackgroundMenu() {
		// Lollipop and newer use the support-library PopupMenu and older versions use the
		// framework one; both branches do the same work.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The order white, black, gause matches bgColorIndex 0, 1, 2.
			String[] names = new String[]{getString(R.string.setting_video_background_white),getString(R.string.setting_video_background_black),getString(R.string.setting_video_background_gause)};
			
			android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(SettingVideoActivity.this, backgroundAnchor);
	    	MenuInflater inflater = popup.getMenuInflater();
	    	Menu menu = popup.getMenu();
	    	inflater.inflate(R.menu.video_set_menu_bg_color, menu);
	    	menu.findItem(R.id.action_by_white).setTitle(names[0]);
	    	menu.findItem(R.id.action_by_black).setTitle(names[1]);
	    	menu.findItem(R.id.action_by_gause).setTitle(names[2]);
	    	popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
	    		
		    	@Override
		    	public boolean onMenuItemClick(MenuItem item) {
		        	// Each pick saves the background as index plus one and sets the FxConfig flags
		        	// that applyAndExit reads. For example, black gives index 1 and saved value 2.
		        	// Only gause turns animateTitles on.
		        	switch (item.getItemId()) {
		    			case R.id.action_by_white:
		    				bgColorIndex = 0;
		    				AppPrefs.setVideoBackground(context, 1);
		    				FxConfig.animateTitles = false;
		    				FxConfig.maxRetry = 1;
		    				break;
		    			case R.id.action_by_black:
		    				bgColorIndex = 1;
		    				AppPrefs.setVideoBackground(context, 2);
		    				FxConfig.animateTitles = false;
		    				FxConfig.maxRetry = 2;
		    				break;
		    			case R.id.action_by_gause:
		    				bgColorIndex = 2;
		    				AppPrefs.setVideoBackground(context, 3);
		    				FxConfig.animateTitles = true;
		    				FxConfig.maxRetry = 3;
		    				break;
		    			default:
		    				break;
		    		}
		    		// An unmatched id keeps the previous bgColorIndex, so the label shows the last
		    		// choice. Returning false leaves the click unconsumed.
		    		backgroundLabel.setText(names[bgColorIndex]);
		        	return false;
		    	}
		    });
	    	popup.show();
		}else {
			// Same work as the branch above, using the framework PopupMenu.
			String[] names = new String[]{getString(R.string.setting_video_background_white),getString(R.string.setting_video_background_black),getString(R.string.setting_video_background_gause)};
			PopupMenu popup = new PopupMenu(SettingVideoActivity.this, backgroundAnchor);
	    	MenuInflater inflater = popup.getMenuInflater();
	    	Menu menu = popup.getMenu();
	    	inflater.inflate(R.menu.video_set_menu_bg_color, menu);
	    	menu.findItem(R.id.action_by_white).setTitle(names[0]);
	    	menu.findItem(R.id.action_by_black).setTitle(names[1]);
	    	menu.findItem(R.id.action_by_gause).setTitle(names[2]);
	    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    	@Override
		    	public boolean onMenuItemClick(MenuItem item) {
		        	switch (item.getItemId()) {
		    			case R.id.action_by_white:
		    				bgColorIndex = 0;
		    				AppPrefs.setVideoBackground(context, 1);
		    				FxConfig.animateTitles = false;
		    				FxConfig.maxRetry = 1;
		    				break;
		    			case R.id.action_by_black:
		    				bgColorIndex = 1;
		    				AppPrefs.setVideoBackground(context, 2);
		    				FxConfig.animateTitles = false;
		    				FxConfig.maxRetry = 2;
		    				break;
		    			case R.id.action_by_gause:
		    				bgColorIndex = 2;
		    				AppPrefs.setVideoBackground(context, 3);
		    				FxConfig.animateTitles = true;
		    				FxConfig.maxRetry = 3;
		    				break;
		    			default:
		    				break;
		    		}
		    		backgroundLabel.setText(names[bgColorIndex]);
		        	return false;
		    	}
		    });
	    	popup.show();
		}
	}
	
	//显示分辨率菜单
	private void showResolutionMenu(){
		// Chooses the support or framework PopupMenu by SDK level, then hides the shapes the
		// project cannot use.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(SettingVideoActivity.this, resolutionAnchor);
	    	MenuInflater inflater = popup.getMenuInflater();
	    	Menu menu = popup.getMenu();
	    	inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
	    	MenuItem widescreen = menu.findItem(R.id.action_by_widescreen_mode);
			MenuItem square = menu.findItem(R.id.action_by_square_mode);
			MenuItem vertical = menu.findItem(R.id.action_by_vertical_mode);
			// A theme with id above 1 that lacks size 3 support allows only widescreen. Otherwise,
			// a first clip whose type is not 2 allows widescreen and square, and a theme above 1
			// with size 3 support also gets just those two. Only the remaining cases see all
			// three; for example, clipType 2 with no theme shows all three.
			if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode)};
				widescreen.setTitle(modeNames[0]);
				square.setVisible(false);
				vertical.setVisible(false);
			}else if(clipType != 2){
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode)};
				widescreen.setTitle(modeNames[0]);
				square.setTitle(modeNames[1]);
				vertical.setVisible(false);
			}else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode)};
				widescreen.setTitle(modeNames[0]);
		    	square.setTitle(modeNames[1]);
		    	vertical.setVisible(false);
			}else {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode),getString(R.string.video_setting_vertical_mode)};
				widescreen.setTitle(modeNames[0]);
		    	square.setTitle(modeNames[1]);
		    	vertical.setTitle(modeNames[2]);
			}
	    	
	    	popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
	    		
		    	@Override
		    	public boolean onMenuItemClick(MenuItem item) {
		        	// Menu ids map to shape codes 0, 1 and 2. resolutionIndex uses the same
		        	// number, and since a hidden item cannot be chosen, the picked index exists in
		        	// modeNames.
		        	switch (item.getItemId()) {
		    			case R.id.action_by_widescreen_mode:
		    				videoMode = 0;
		    				resolutionIndex = 0;
		    				break;
		    			case R.id.action_by_square_mode:
		    				videoMode = 1;
		    				resolutionIndex = 1;
		    				break;
		    			case R.id.action_by_vertical_mode:
		    				videoMode = 2;
		    				resolutionIndex = 2;
		    				break;
		    			default:
		    				break;
		    		}
		    		// The project is updated at once, so the mode travels with mediaDatabase even
		    		// before applyAndExit runs.
		    		mediaDatabase.videoMode = videoMode;
		    		resolutionLabel.setText(modeNames[resolutionIndex]);
		        	return false;
		    	}
		    });
	    	popup.show();
		}else {
			PopupMenu popup = new PopupMenu(SettingVideoActivity.this, resolutionAnchor);
	    	MenuInflater inflater = popup.getMenuInflater();
	    	Menu menu = popup.getMenu();
	    	inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
	    	MenuItem widescreen = menu.findItem(R.id.action_by_widescreen_mode);
			MenuItem square = menu.findItem(R.id.action_by_square_mode);
			MenuItem vertical = menu.findItem(R.id.action_by_vertical_mode);
			// Same filtering as the Lollipop branch, so modeNames lines up with the visible items.
			if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode)};
				widescreen.setTitle(modeNames[0]);
				square.setVisible(false);
				vertical.setVisible(false);
			}else if(clipType != 2){
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode)};
				widescreen.setTitle(modeNames[0]);
				square.setTitle(modeNames[1]);
				vertical.setVisible(false);
			}else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode)};
				widescreen.setTitle(modeNames[0]);
		    	square.setTitle(modeNames[1]);
		    	vertical.setVisible(false);
			}else {
				modeNames = new String[]{getString(R.string.video_setting_widescreen_mode),getString(R.string.video_setting_square_mode),getString(R.string.video_setting_vertical_mode)};
				widescreen.setTitle(modeNames[0]);
		    	square.setTitle(modeNames[1]);
		    	vertical.setTitle(modeNames[2]);
			}
	    	// Same mapping to shape codes and the project as the Lollipop branch, using the
	    	// framework listener type.
	    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    	@Override
		    	public boolean onMenuItemClick(MenuItem item) {
		        	switch (item.getItemId()) {
		    			case R.id.action_by_widescreen_mode:
		    				videoMode = 0;
		    				resolutionIndex = 0;
		    				break;
		    			case R.id.action_by_square_mode:
		    				videoMode = 1;
		    				resolutionIndex = 1;
		    				break;
		    			case R.id.action_by_vertical_mode:
		    				videoMode = 2;
		    				resolutionIndex = 2;
		    				break;
		    			default:
		    				break;
		    		}
		    		mediaDatabase.videoMode = videoMode;
		    		resolutionLabel.setText(modeNames[resolutionIndex]);
		        	return false;
		    	}
		    });
	    	
	    	popup.show();
		}
	}
}
