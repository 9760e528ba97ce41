/*
 * Shows a full-screen popup with two audio actions. One converts a video to MP3 through
 * EditorChooseActivityTab, and the other opens the list of MP3s in MyNewMp3Activity. The
 * constructor inflates the layout, sets the window to fill the screen and accept touches and
 * focus, and sends the clicks of three views to a single onClick. Tapping the content area only
 * dismisses the popup. Each button logs analytics events, starts its activity and then dismisses.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MyNewMp3Activity;

public class Mp3PopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View rootView;
	private View musicContentView;
	private LinearLayout newButton, viewButton;

	@SuppressWarnings("deprecation")
	public Mp3PopupWindow(Context context) {
		super(context);
		this.context = context;
		initViews();
		setContentView(rootView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		setClippingEnabled(false);
		// The background drawable lets the popup react to outside touches and the back key, and
		// because its bitmap is null it draws nothing.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		setListeners();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_music, null);
		musicContentView = rootView.findViewById(R.id.view_content_music);
		newButton = (LinearLayout) rootView.findViewById(R.id.btn_music_new);
		viewButton = (LinearLayout) rootView.findViewById(R.id.btn_music_view);
	}

	private void setListeners() {
		musicContentView.setOnClickListener(this);
		newButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The backdrop case checks isShowing first. The button cases call dismiss right after
		// starting their activity.
		case R.id.view_content_music:
			if (isShowing()) {
				dismiss();
			}
			break;
		case R.id.btn_music_new:
			MobclickAgent.onEvent(context, "UBA_HOMEPAGE_CLICK_VIDEO2MP3");
			// The convert button logs two analytics events for one tap.
			MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");

			Intent i_mp3 = new Intent();
			i_mp3.setClass(context, EditorChooseActivityTab.class);
			i_mp3.putExtra("type", "input");
			i_mp3.putExtra("load_type", "video");
			i_mp3.putExtra("bottom_show", "false");
			// The chooser gets string extras asking for video input with the bottom bar hidden,
			// and "mp3" as the editor type.
			i_mp3.putExtra("editortype", "mp3");
			context.startActivity(i_mp3);
			dismiss();
			break;
		case R.id.btn_music_view:
			MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3_LIST");
			Intent intent = new Intent(context, MyNewMp3Activity.class);
			context.startActivity(intent);
			dismiss();
			break;
		}
	}
}
