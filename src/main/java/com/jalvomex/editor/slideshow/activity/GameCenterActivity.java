/*
 * Shows a game page in a WebView with a title bar, a reload button and back navigation that walks
 * the page history before closing the activity. initViews builds all views and starts the first
 * load, and the reload button reuses the same url field. Pages may open new windows. Each new
 * window becomes a child WebView whose link clicks are handed to other apps through ACTION_VIEW
 * intents. Back is handled in three places: the title bar's back area, a key listener on the
 * WebView, and onKeyDown. Each of them goes back in history first.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;

@SuppressLint("JavascriptInterface")
@Deprecated
public class GameCenterActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;

    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;
    private TextView titleView;
    private Context context;
    private WebView webView;

    private String url;

    private RelativeLayout failedLayout;
    private Button reloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);

        context = this;
        initViews();
    }

    public void initViews() {

        // The loading dialog is shown before any view setup, and the user can dismiss it with back
        // or by touching outside it.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        View.OnClickListener backClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back in web history while any history remains; the activity closes only
                // when there is none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backClickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.home_game_center));

        failedLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg);
        reloadButton = (Button) findViewById(R.id.btn_reload);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Together with onCreateWindow below, this lets pages request popup windows instead of
        // loading those links in place.
        webSettings.setSupportMultipleWindows(true);
        url = "http://www.rayjump.com/?s=YOUR_RAYJUMP_KEY&appId=YOUR_APP_ID";
        webView.setWebViewClient(new WebViewClient() {
            // The default returns false, so ordinary links load inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                          android.os.Message resultMsg) {
                // The child view is added to the parent view and handed back through the
                // WebViewTransport carried in resultMsg. sendToTarget delivers it, so the popup's
                // content loads into this child.
                WebView newWebView = new WebView(GameCenterActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // links from the popup window open outside the app
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installed app handles this link; ignore it
                        }
                        // Returning true stops the child from loading the link itself, whether or
                        // not an app opened it.
                        return true;
                    }
                });
                // Returning true tells the WebView that a window was created for the popup.
                return true;
            }
        });

        // Consumes only a back key press while history exists; other keys, and back at the first
        // page, fall through to default handling.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按下
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:// 返回键
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        reloadButton.setOnClickListener(this);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                // Shows the dialog again and hides the error panel before reloading the same url.
                loadingDialog.show();
                failedLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back presses that reach the activity rather than the WebView's key listener,
        // with the same history-first rule.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
