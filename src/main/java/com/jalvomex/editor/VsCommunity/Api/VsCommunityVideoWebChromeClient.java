/*
 * Swaps a page's full-screen video view in and out of a container. onShowCustomView stores the
 * video view and the WebView's callback, then switches which layout is visible. onHideCustomView
 * undoes those steps, tells the WebView the view is gone, and clears the stored pair. The stored
 * video view being non-null is the full-screen state that isVideoFullscreen and onBackPressed
 * read. An optional listener hears each change.
 */
package com.jalvomex.editor.VsCommunity.Api;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a page's video full screen: the video's view goes into videoLayout while the normal
 * layout hides, and back again when the video leaves full screen or back is pressed.
 */
public class VsCommunityVideoWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final WebView webView;
    /**
     * Non-null exactly between a show and the next hide; videoViewCallback is set and cleared with
     * it.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VsCommunityVideoWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                           WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A repeated hide returns here, so the layouts are not toggled again and neither callback
        // fires twice.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // Tells the WebView the custom view was dismissed.
            videoViewCallback.onCustomViewHidden();
        }
        // Cleared before the listener runs, so a listener that calls isVideoFullscreen already
        // gets false.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, the superclass's default is used.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /** Leaves full screen if a video is there; false when back is not used up. */
    public boolean onBackPressed() {
        if (isVideoFullscreen()) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
