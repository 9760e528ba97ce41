/*
 * Shows the help page in a WebView, choosing a bundled HTML asset by the application language.
 * initView sets up the toolbar and chooses the WebView cache mode from network availability. It
 * then posts the page load to a Handler. helpUrl is built from the ConfigServer ads URL and the
 * language and is written only to the log; the page that loads is always an asset file. The
 * hardware back key first steps back through WebView history and leaves the activity only when
 * there is none.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.NetworkUtil;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {
    private WebView webView;
    private Context context;
    private String helpUrl;
    private Toolbar toolbar;
    private Handler handler;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        context = this;
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void initView() {
        // Written to the log below; loadUrl uses asset paths rather than this value.
        helpUrl = ConfigServer.getAdsUrl() + "getSettingHelp" + "&lang=" + VideoEditorApplication.appLanguage;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_help_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The Handler is created on the thread running onCreate, the main thread, so the posted
        // load runs there after the current lifecycle work returns.
        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // With a network the WebView bypasses its cache; without one it reads only from the cache.
        if (NetworkUtil.isNetworkAvailable(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // zh-TW and zh-HK share one page, and es-ES maps to the es-AR file. Any language
                // not matched here, for example fr-FR, falls through to the en-US page.
                if (VideoEditorApplication.appLanguage.equals("zh-CN")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_zh-CN.html");
                } else if (VideoEditorApplication.appLanguage.equals("zh-TW") || VideoEditorApplication.appLanguage.equals("zh-HK")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_zh-TW.html");
                } else if (VideoEditorApplication.appLanguage.equals("es-ES")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_es-AR.html");
                } else if (VideoEditorApplication.appLanguage.equals("ja-JP")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_ja-JPN.html");
                } else if (VideoEditorApplication.appLanguage.equals("ko-KR")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_ko-Kr.html");
                } else {
                    webView.loadUrl("file:///android_asset/help/setting_help_en-US.html");
                }
            }
        });
        Logger.logInfo("cxs", "url=" + helpUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // The key is consumed only when the WebView has history; otherwise the default back
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
