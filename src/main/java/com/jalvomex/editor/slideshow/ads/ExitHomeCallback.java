/*
 * Keeps a fixed reference to the BaiduAdExitHome instance passed in at construction.
 */
package com.jalvomex.editor.slideshow.ads;

class ExitHomeCallback {

    final BaiduAdExitHome owner;

    ExitHomeCallback(BaiduAdExitHome baidu) {
        super();
        this.owner = baidu;
    }

}
