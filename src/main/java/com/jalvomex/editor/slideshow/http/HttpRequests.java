package com.jalvomex.editor.slideshow.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls of the app's server API. Each returns the reply body, or null when the
 * request fails or the server answers with an error status.
 */
public class HttpRequests {

    private static final int TIMEOUT_MS = 15000;

    /** A GET; a non-empty body is added to the query string. */
    public static InputStream get(String url, String body) {
        if (body != null && body.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + body;
        }
        return request(url, "GET", null);
    }

    /** A POST of the body as UTF-8 JSON. */
    public static InputStream post(String url, String body) {
        return request(url, "POST", body == null ? "" : body);
    }

    private static InputStream request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
