package com.jalvomex.editor.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the community pages, with JavaScript and DOM storage on. */
public class VsCommunityWebView extends WebView {

    public VsCommunityWebView(Context context) {
        super(context);
        init();
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
