package com.jalvomex.editor.slideshow.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Ids that tell one server request from another, and the reply text of a request. */
public class UniqueIdUtil {

    public static String generateUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
