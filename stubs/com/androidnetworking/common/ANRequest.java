/*
 * Stand-in for Fast Android Networking's request (not served by a registry): runs the HTTP call
 * with OkHttp on a background thread and hands the response or error to the listener.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    private ANRequest(Request request, int maxWidth, int maxHeight, Bitmap.Config config) {
        this.request = request;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        // The listener is called on this new thread, unlike Fast Android Networking, which by
        // default delivers its callbacks on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    listener.onError(new ANError(0, e.getMessage(), e));
                    return;
                }
                listener.onResponse(response);
            }
        }).start();
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        // As in getAsOkHttpResponse, the bitmap or error reaches the listener on this background
        // thread, not on the main thread as in the library.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(request).execute()) {
                    byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    int sample = 1;
                    while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                            || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                        sample *= 2;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    if (config != null) {
                        options.inPreferredConfig = config;
                    }
                    Bitmap bitmap = response.isSuccessful()
                            ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options) : null;
                    if (bitmap == null) {
                        listener.onError(new ANError(response.code(), "no bitmap", null));
                    } else {
                        listener.onResponse(bitmap);
                    }
                } catch (IOException e) {
                    listener.onError(new ANError(0, e.getMessage(), e));
                }
            }
        }).start();
    }

    public static class PostRequestBuilder {
        private final HttpUrl.Builder url;
        private final Request.Builder builder = new Request.Builder();
        private byte[] body = new byte[0];

        public PostRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String name, String value) {
            url.addQueryParameter(name, value);
            return this;
        }

        /**
         * The priority is ignored in this stub, while Fast Android Networking uses it to order
         * requests waiting in its queue.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] body) {
            this.body = body;
            return this;
        }

        public ANRequest build() {
            RequestBody requestBody = RequestBody.create(MediaType.get("application/octet-stream"), body);
            return new ANRequest(builder.url(url.build()).post(requestBody).build(), 0, 0, null);
        }
    }

    public static class GetRequestBuilder {
        private final String url;
        private int maxWidth;
        private int maxHeight;
        private Bitmap.Config config;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setBitmapMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public GetRequestBuilder setBitmapMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public GetRequestBuilder setBitmapConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).get().build(), maxWidth, maxHeight, config);
        }
    }
}
