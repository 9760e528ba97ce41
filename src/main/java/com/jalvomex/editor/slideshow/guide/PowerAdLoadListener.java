package com.jalvomex.editor.slideshow.guide;

/**
 * Told by the power (charging screen) ad networks when their ad has loaded (onFinish) and when
 * the user clicked through it (onSkip).
 */
public interface PowerAdLoadListener {
    void onFinish();

    void onSkip();
}
