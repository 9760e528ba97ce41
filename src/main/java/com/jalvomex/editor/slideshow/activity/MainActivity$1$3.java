/*
 * Reacts to two outcomes for the enclosing MainActivity$1 instance: onCancel shows the
 * unlock-failed toast string, and onSuccess ignores its result and does nothing.
 */
package com.jalvomex.editor.slideshow.activity;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;

class MainActivity$1$3 {
    final com.jalvomex.editor.slideshow.activity.MainActivity$1 this$1;

    public void onCancel() {
        EdToastUtil.showToast(R.string.share_facebook_unlock_fail);
    }

    public void onSuccess(Object obj) {
    }

    MainActivity$1$3(com.jalvomex.editor.slideshow.activity.MainActivity$1 outer) {
        this.this$1 = outer;
    }
}
