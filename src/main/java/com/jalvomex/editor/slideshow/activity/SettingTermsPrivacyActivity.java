/*
 * Shows a terms-and-privacy page bundled in the app's assets inside a WebView, under a toolbar
 * with an up arrow. onCreate inflates the layout and stores the activity as its context before
 * calling initViews, which needs both to find the views and to check the network. The back key
 * first steps through the WebView's own page history and closes the screen only once there is
 * nothing left to go back to.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.NetworkUtil;

@SuppressLint("JavascriptInterface")
public class SettingTermsPrivacyActivity extends BaseActivity {

    private Context context;

    private WebView webView;

    private Handler handler;

    private Toolbar toolbar;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_terms_privacy_layout);
        context = this;
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's up arrow reports android.R.id.home and closes the screen; any other item
        // is handed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_terms_privacy_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);

        // When a network is available, pages bypass the WebView cache; offline, only content
        // already in the cache may be loaded.
        if (NetworkUtil.isNetworkAvailable(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.loadUrl("file:///android_asset/help/setting_terms_privacy.html");

    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
