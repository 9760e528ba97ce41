/*
 * Holds one GIF entry of a Giphy response as Gson fills it, with an id and a set of renditions,
 * each with a URL and a size.
 */
package com.jalvomex.editor.slideshow.gsonentity;

import java.io.Serializable;

/**
 * One GIF of a Giphy answer with its renditions.
 */
public class GiphyList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public static class Images implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A rendition as a still picture.
         */
        private Rendition fixed_height_still;
        /**
         * A smaller animated rendition.
         */
        private Rendition downsized;

        public Rendition getFixed_height_still() {
            return fixed_height_still;
        }

        public Rendition getDownsized() {
            return downsized;
        }
    }

    public static class Rendition implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        /**
         * Size is held as the response's text, not as a number.
         */
        private String size;

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }
    }
}
