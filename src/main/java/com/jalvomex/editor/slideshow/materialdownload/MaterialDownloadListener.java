/*
 * Callbacks a download uses to report start, finish and error with its parameter object.
 */
package com.jalvomex.editor.slideshow.materialdownload;

public interface MaterialDownloadListener {

    void onStart2(Object param);

    void onFinish(Object param);

    void onError2(Exception e, String info, Object param);
}
