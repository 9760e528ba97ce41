/*
 * Handles page events for a WebView. When a page finishes loading, it calls the page's
 * setWebViewFlag script and records an analytics page start for pages ending in /index.html. Each
 * requested navigation URL is URL-decoded as UTF-8 and passed, together with the WebView, to the
 * shared UMHybrid executor.
 */
package com.jalvomex.editor.VsCommunity.Api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.control.UMHybrid;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.net.URLDecoder;

public class UmWebviewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        webView.loadUrl("javascript:setWebViewFlag()");
        if (url != null && url.endsWith("/index.html")) {
            MobclickAgent.onPageStart("index.html");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            Logger.logDebug("UMHybrid", "shouldOverrideUrlLoading url:" + url);
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            UMHybrid.getInstance(VideoEditorApplication.appContext).execute(decodedUrl, webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the WebView load the URL itself. This happens after UMHybrid has
        // run it, and also when decoding or execution threw.
        return false;
    }
}
