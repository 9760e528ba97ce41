/*
 * Routes analytics calls from web pages to MobclickAgent. A single process-wide instance, built on
 * the application context, strips the scheme prefix from each url, parses the rest as a JSON
 * object and dispatches on its functionName. Only onEvent (with one or two arguments) and
 * onPageStart are acted on. Any other name, or a missing or empty arguments array, does nothing.
 */
package com.jalvomex.editor.slideshow.control;

import android.content.Context;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes analytics calls of web pages to the analytics agent. A page asks by loading
 * "umeng:{"functionName":"onEvent","arguments":["event id", "label"]}"; other urls are ignored.
 */
public class UMHybrid {

    private static final String SCHEME = "umeng:";
    private static UMHybrid instance;
    private final Context context;

    private UMHybrid(Context context) {
        this.context = context;
    }

    public static synchronized UMHybrid getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance never holds on to whatever
            // activity first asked for it.
            instance = new UMHybrid(context.getApplicationContext());
        }
        return instance;
    }

    public void execute(String url, WebView webView) throws Exception {
        if (url == null || !url.startsWith(SCHEME)) {
            return;
        }
        // Malformed JSON after the prefix throws JSONException out of execute to the caller.
        JSONObject call = new JSONObject(url.substring(SCHEME.length()));
        String function = call.optString("functionName");
        JSONArray args = call.optJSONArray("arguments");
        if (args == null || args.length() == 0) {
            return;
        }
        if ("onEvent".equals(function)) {
            // With two or more arguments, the second is passed as the label and any further ones
            // are ignored.
            if (args.length() > 1) {
                MobclickAgent.onEvent(context, args.getString(0), args.getString(1));
            } else {
                MobclickAgent.onEvent(context, args.getString(0));
            }
        } else if ("onPageStart".equals(function)) {
            MobclickAgent.onPageStart(args.getString(0));
        }
    }
}
