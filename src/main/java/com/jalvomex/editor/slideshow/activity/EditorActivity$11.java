/*
 * Keeps a reference to an EditorActivity; onCancel shows the share_facebook_unlock_fail string as
 * a toast, while onSuccess ignores its argument and does nothing.
 */
package com.jalvomex.editor.slideshow.activity;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;

class EditorActivity$11 {
    final EditorActivity activity;

    EditorActivity$11(EditorActivity demoactivity) {
        this.activity = demoactivity;
    }

    public void onCancel() {
        EdToastUtil.showToast(R.string.share_facebook_unlock_fail);
    }

    public void onSuccess(Object obj) {
    }

}
