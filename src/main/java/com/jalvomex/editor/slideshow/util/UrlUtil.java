package com.jalvomex.editor.slideshow.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL encoding for values put into query strings. */
public class UrlUtil {

    /** The value URL-encoded twice (UTF-8), as the server decodes it twice. */
    public static String doubleUrlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
