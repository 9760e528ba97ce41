/*
 * Shows an advert web page inside a transparent-styled dialog. The constructor inflates the
 * layout, starts loading the bean's advert_url, attaches the clients and sets the content. The
 * WebViewClient answers every link by loading advert_url again and returning true, so the WebView
 * never follows a link by itself. The back key steps back through WebView history while there is
 * any, and otherwise falls through to the dialog's own handling.
 */
package com.jalvomex.editor.slideshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.bean.HomeAdvViewBean;

public class HomeAdDialog extends Dialog {

    private HomeAdvViewBean advBean;
    private WebView webView;

    public HomeAdDialog(Context context, HomeAdvViewBean bean) {
        super(context, R.style.Transparent);

        advBean = bean;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.fragment_home_adv_dialog, null);
        webView = (WebView) contentView.findViewById(R.id.dialog_webview);
        // advBean must not be null here, because its URL is read as soon as the dialog is built.
        webView.loadUrl(advBean.advert_url);
        webView.setWebChromeClient(new WebChromeClient() {});
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(advBean.advert_url);
                return true;
            }

        });
        setContentView(contentView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no history, the call falls through to Dialog.onKeyDown, so the back key
        // goes on to its usual dialog handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
