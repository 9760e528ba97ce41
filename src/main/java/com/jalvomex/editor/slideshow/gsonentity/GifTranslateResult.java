package com.jalvomex.editor.slideshow.gsonentity;

import java.util.List;

/**
 * The translation service's answer: each part of the text with its translation (dst).
 */
public class GifTranslateResult {
    private List<TransResult> trans_result;

    public List<TransResult> getTrans_result() {
        return trans_result;
    }

    public static class TransResult {
        private String src;
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
