/*
 * Hosts a WebView that loads the page named by the launching intent's "url" extra and keeps the
 * user inside it. initWebView sets scrolling, zoom and storage options, turns on JavaScript and
 * attaches two helpers. InsChromeClient turns the page's alert, confirm and prompt calls into
 * native dialogs and ends the activity when the page closes its window. InsWebViewClient reloads
 * each link in the same view.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.Logger;

@SuppressLint("JavascriptInterface")
public class InsLoginActivity extends BaseActivity {

	private WebView webView;
	private Handler handler;
	private String url;
	private InsWebViewClient webClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inslogin);
		initWebView();
	}

	public void initWebView() {
		// Created on the main thread, so the load posted below runs on the UI thread after
		// onCreate returns.
		handler = new Handler();
		webView = (WebView) findViewById(R.id.webview);
		webView.setInitialScale(100);
		webView.setScrollBarStyle(0);
		webView.setVerticalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.addJavascriptInterface(new LoginInterface(), "login_interface");
		webClient = new InsWebViewClient();
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new InsChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// The page's scripts, and so the alert, confirm and prompt callbacks below, depend on
		// JavaScript being on.
		webSettings.setJavaScriptEnabled(true);

		// Lets scripts open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLightTouchEnabled(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		url = getIntent().getStringExtra("url");
		Logger.logInfo("cxs", "url=" + url);
		// The load is posted so that it runs after initialization finishes; an absent extra leaves
		// url null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});

	}

	private class LoginInterface {

	}

	private class InsChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(InsLoginActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示信息").setMessage(message)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							result.confirm();
						}
					});
			localBuilder.setCancelable(false);
			localBuilder.create();
			localBuilder.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(InsLoginActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示信息").setMessage(message)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							result.confirm();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							result.cancel();
						}
					});
			localBuilder.setCancelable(false);
			localBuilder.create();
			localBuilder.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle("url").setMessage(message);

			final EditText editText = new EditText(view.getContext());
			editText.setSingleLine();
			editText.setText(defaultValue);
			localBuilder.setView(editText);

			localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.confirm(editText.getText().toString());
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.cancel();
				}
			});

			localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					result.cancel();
				}
			});

			localBuilder.create().show();

			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.logInfo("WebViewConsoleMessage",consoleMessage.message());
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			finish();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class InsWebViewClient extends WebViewClient {

		// Keeps every navigation inside this WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			// Returning true cancels the original request, since the URL has already been loaded
			// here.
			return true;
		}

	}

}
