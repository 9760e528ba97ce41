/*
 * Presents a tool page for a separate music-slideshow app and launches a store listing for it.
 * onCreate inflates the layout before initViews binds the fields, and initListeners needs those
 * fields already set. Two download bars alternate: one at the bottom while more content lies
 * below, one inside the scroll content once the end is passed. The focus callback sets the initial
 * choice and drag events update it, while both download texts share openStore.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class HomeToolsSlideshowActivity extends BaseActivity {
	private Toolbar toolbar;
	private ScrollView scrollView;
	private LinearLayout downloadLayout;
	private LinearLayout scDownloadLayout;
	private TextView scDownloadText, downloadText;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_home_tools_slideshow);
		initViews();
		initListeners();
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.home_text_slideshow));
		toolbar.setBackgroundColor(this.getResources().getColor(R.color.home_slideshow_bg));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		scrollView = (ScrollView) findViewById(R.id.scroll_home_slideshow);
		downloadLayout = (LinearLayout) findViewById(R.id.la_home_slideshow_dowload);
		scDownloadLayout = (LinearLayout) findViewById(R.id.la_home_sc_slideshow_dowload);
		scDownloadText = (TextView) findViewById(R.id.tv_home_slideshow_sc_download);
		downloadText = (TextView) findViewById(R.id.tv_home_slideshow_download);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waits for window focus so measured sizes are available. When the viewport height equals
		// the child height exactly, the bottom bar is removed. Otherwise it is shown and the inner
		// bar is made INVISIBLE rather than GONE, keeping the layout height fixed.
		if (scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()) {
			downloadLayout.setVisibility(View.GONE);
		} else {
			downloadLayout.setVisibility(View.VISIBLE);
			scDownloadLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initListeners() {
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Only content at least as tall as the viewport is handled. Taking height 1200
					// and child 2000, a scrollY beyond 800 makes 1200 + scrollY exceed 2000, which
					// swaps to the inner bar. Moving back up restores the bottom bar, and the
					// inner one remains shown.
					if (scrollView.getHeight() <= scrollView.getChildAt(0).getMeasuredHeight()) {
						if (scrollView.getHeight() + scrollView.getScrollY() > scrollView.getChildAt(0)
								.getMeasuredHeight()) {
							downloadLayout.setVisibility(View.GONE);
							scDownloadLayout.setVisibility(View.VISIBLE);
						} else {
							downloadLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The event is not consumed, so scrolling still works.
				return false;
			}
		});

		scDownloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStore();
			}
		});
		downloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStore();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow shares the back key's path and closes the screen.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void openStore() {
		MobclickAgent.onEvent(this, "CLICK_MUSICSLIDESHOW_DOWNLOAD");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Choosing the link by locale: zh-CN gets the market scheme for whatever store is present.
		// Other locales open the Play app by explicit component with a referrer-tagged listing
		// when Play is installed, and use the market scheme when it is not.
		if (DeviceInfo.getLanguage().equals("zh-CN")) {
			intent.setData(Uri.parse("market://details?id=com.jalvomex.editor.tapslide"));
		} else {
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				intent.setData(Uri.parse(
						"https://play.google.com/store/apps/details?id=com.jalvomex.editor.tapslide&referrer=utm_source%3Dvideoshow_tools"));
			} else {
				intent.setData(Uri.parse("market://details?id=com.jalvomex.editor.tapslide"));
			}
		}

		// Fall back to the web store when no app can handle the store link
		if (intent.resolveActivity(getPackageManager()) == null) {
			// Without clearing the explicit component, the fallback URL would still target the
			// Play activity.
			intent.setComponent(null);
			intent.setData(Uri.parse(VideoEditorApplication.storeFallbackUrl));
		}
		startActivity(intent);
	}
}
