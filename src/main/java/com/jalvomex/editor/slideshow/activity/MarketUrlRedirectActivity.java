/*
 * Sends the user to an app-store page for the link in the "OriginalUrl" extra. A link that is
 * already a store URL is opened at once. Any other link loads in an invisible WebView whose client
 * checks each page start and hands off the first store URL it meets, while a dialog with a pulsing
 * icon covers the wait. Every path ends in finish().
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;

public class MarketUrlRedirectActivity extends FragmentActivity {

    private static final String TAG = "MarketUrlRedirect";

    /**
     * Waiting dialog for the WebView path; its lifetime is tied to the host, since dismissing it
     * finishes the activity.
     */
    public static class UrlRedirectingDialogFragment  extends DialogFragment {
        private View iconView;
        public static UrlRedirectingDialogFragment newInstance() {
            final UrlRedirectingDialogFragment fragment = new UrlRedirectingDialogFragment();

            final Bundle args = new Bundle();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // A dismissed dialog abandons the redirect; getActivity() returns null once the
            // fragment is detached, hence the check.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // iconView is set in onCreateDialog, which runs before onStart, so it is not null
            // here; REVERSE with INFINITE makes the animation pulse back and forth until onStop
            // clears it.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(anim);
        }

        @Override
        public void onStop() {
            iconView.clearAnimation();
            super.onStop();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater localLayoutInflater = LayoutInflater.from(getActivity());
            View content = localLayoutInflater.inflate(R.layout.dialog_market_url_redirect, null);
            iconView = content.findViewById(R.id.iv_icon);
            return new AlertDialog.Builder(getActivity())
            .setView(content)
            .create();
        }
    }

    private WebView webView;
    private String originalUrl;

    /**
     * onPageStarted fires for the first URL and again for each redirect, which is how a store URL
     * reached through several hops gets caught.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted, url=" + url);
            if (!TextUtils.isEmpty(url) && isMarketUrl(url)) {
                openMarketUrl(url);
                // Loading stops at the store URL, and finish() later destroys the WebView in
                // onDestroy.
                view.stopLoading();
                finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String originalUrl) {
            Log.v(TAG, "Error when load " + originalUrl + ", " + description + ", errorCode=" + errorCode);
            // Opens the activity's own originalUrl field, not the failing URL passed in, in any
            // app that handles VIEW for it.
            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(MarketUrlRedirectActivity.this.originalUrl));
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MarketUrlRedirectActivity.this.startActivity(localIntent);
            } catch (ActivityNotFoundException e) {
                Log.v(TAG, "Exception when open url", e);
            }
            view.stopLoading();
            finish();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offline, nothing can be resolved, so a toast is shown and the activity ends without
        // loading anything.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            originalUrl = getIntent().getStringExtra("OriginalUrl");
            // A missing or empty extra leaves no link to follow, so the activity simply closes.
            if (TextUtils.isEmpty(originalUrl)) {
                finish();
            } else if (isMarketUrl(originalUrl)) {
                openMarketUrl(originalUrl);
                finish();
            } else {
                webView = new WebView(this);
                // The WebView stays GONE because it only follows redirects and is never shown;
                // JavaScript is enabled so script-driven redirects also run.
                webView.setVisibility(View.GONE);
                setContentView(webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSavePassword(false);
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(originalUrl);
                UrlRedirectingDialogFragment.newInstance().show(getSupportFragmentManager(), "UrlRedirectingDialogFragment");
            }
        }
    }

    /**
     * True only when an active network exists and reports itself available; "connectivity" is the
     * value of Context.CONNECTIVITY_SERVICE.
     */
    private static boolean isNetworkAvailable(Context paramContext)
    {
        boolean bool = false;
        ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity");
        if (localConnectivityManager != null)
        {
            NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
            if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
                bool = true;
            }
        }
        return bool;
    }

    @Override
    protected void onDestroy() {
        // webView is only created on the redirect path, so it may be null; it is destroyed before
        // super to release it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    private boolean isMarketUrl(String url) {
        return url.startsWith("market://details") || url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com");
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        boolean found = false;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is installed.
            pm.getPackageInfo(pkg, 0);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return found;
    }

    private void openMarketUrl(String url) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the Play Store app present, the intent is pinned to that package; otherwise any app
        // that handles the URL may open it.
        if (isPackageInstalled(this, "com.android.vending")) {
            marketIntent.setPackage("com.android.vending");
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Exception when open url with Global", e);
                // fall back to any app that can handle the URL
                marketIntent.setPackage(null);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e2) {
                    Log.e(TAG, "Exception when open url", e2);
                }
            }
        } else {
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Exception when open url", e);
            }
        }
    }
}
