package com.jalvomex.editor.VsCommunity.Api;

import android.os.Handler;
import android.os.Looper;

import com.jalvomex.editor.VsCommunity.entity.VsCommunityRequestParam;

/**
 * Sends one community request: when started, it hands the request to a VSAsyncRequestEntity on
 * the main thread, which posts it in the background and gives the reply to the listener.
 */
public class VsCommunityHttpRequestThread extends Thread {

    private final VsCommunityRequestParam param;
    private final VSCommunityUI ui;
    private final VSAsyncRequestEntity.ResponseListener listener;

    public VsCommunityHttpRequestThread(VsCommunityRequestParam param,
                                        VSAsyncRequestEntity.ResponseListener listener) {
        this(param, null, listener);
    }

    public VsCommunityHttpRequestThread(VsCommunityRequestParam param, VSCommunityUI ui,
                                        VSAsyncRequestEntity.ResponseListener listener) {
        this.param = param;
        this.ui = ui;
        this.listener = listener;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new VSAsyncRequestEntity(ui, listener).execute(param);
            }
        });
    }
}
