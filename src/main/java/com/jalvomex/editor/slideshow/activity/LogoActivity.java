/*
 * Shows a logo splash for two seconds, then either opens the feature guide on first use or just
 * closes. scheduleNextScreen builds a handler whose message code picks the outcome. It then posts
 * one delayed message chosen from the stored guide flag.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class LogoActivity extends BaseActivity {
	private final long delayMillis = 2000L;
	private Handler handler;
	private ImageView logoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		logoImage = (ImageView) findViewById(R.id.iv_logo_image);

		if (DeviceInfo.getLanguage(this).equals("zh-CN")) {
		}
		scheduleNextScreen();
	}

	private void scheduleNextScreen() {
		// Message 0 only closes the splash. Message 1 first clears the guide flag and then
		// launches the guide, so the guide is shown once. Any other code does nothing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finish();
					overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
					break;

				case 1:
					UserInfoPrefs.setShowFuncGuide(LogoActivity.this, Boolean.valueOf(false));

					Intent intent = new Intent(LogoActivity.this, FuncGuideActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
					finish();
					break;
				}
			}
		};
		Logger.logInfo(null, "LogoActivity time info 11111");
		if (UserInfoPrefs.isShowFuncGuide(this))
			handler.sendEmptyMessageDelayed(1, delayMillis);
		else
			handler.sendEmptyMessageDelayed(0, delayMillis);
	}
}
