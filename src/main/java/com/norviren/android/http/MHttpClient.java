package com.norviren.android.http;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The SDK's shared HTTP client, made once when the SDK starts.
 */
public final class MHttpClient {
    private static OkHttpClient httpClient;

    private MHttpClient() {
    }

    public static synchronized void initHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
    }
}
