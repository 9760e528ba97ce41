package com.jalvomex.editor.slideshow.util;

import java.util.UUID;

/** Ids that tell one server request from another. */
public class UniqueIdUtil {

    public static String generateUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
