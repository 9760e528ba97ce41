/*
 * Shows a guide web page in a WebView under a toolbar; the toolbar's up arrow and the back key
 * both close the activity. The page loads from the fixed url field with JavaScript, DOM storage, a
 * database and an application cache kept in a private app directory. The WebViewClient overrides
 * only pass through to the default behavior.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvomex.editor.slideshow.R;

public class HTML5Activity extends BaseActivity {

	private WebView webView;
	private Toolbar toolbar;
	public String url = "http://mp.weixin.qq.com/s?__biz=YOUR_ACCOUNT_ID&mid=YOUR_MSG_ID&idx=1&sn=YOUR_SIGNATURE#rd";
	private String cachePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		initToolbar();
		initWebView();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.home_new_user_guide));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
	}

	/**
	 * Back closes the activity directly, without stepping back through the page's history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow arrives as android.R.id.home and is routed to the same close path
		// as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initWebView() {

		getIntent().getExtras();
		webView = (WebView) findViewById(R.id.global_container);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);

          webSettings.setDomStorageEnabled(true);
          webSettings.setDatabaseEnabled(true);
          webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true );

			webSettings.setDomStorageEnabled(true); 
		// Application cache limit of 1024 * 1024 * 8 = 8388608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

		// getDir with mode 0 (MODE_PRIVATE) creates or opens an app-private directory, and its
		// path becomes the cache location.
		cachePath = getApplicationContext().getDir("cache", 0).getPath();
		webSettings.setAppCachePath(cachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(false);
		// removeJavascriptInterface exists from API level 11, so the call is limited to SDK
		// versions above 10.
		if (Build.VERSION.SDK_INT > 10) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
				super.onReceivedError(view, request, err);
			}
		}); 
	}

}
