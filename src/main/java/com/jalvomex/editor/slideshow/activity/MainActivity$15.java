/*
 * Click handler that closes an ad dialog: it clears the activity's ad flag, dismisses the captured
 * dialog and stops the captured ad layout from taking clicks.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

class MainActivity$15 implements View.OnClickListener {
    final com.jalvomex.editor.slideshow.activity.MainActivity this$0;
    final Dialog val$adviewDialog;
    final LinearLayout val$admob_adview;

    @Override
    public void onClick(View v) {
        this.this$0.ad = false;
        this.val$adviewDialog.dismiss();
        this.val$admob_adview.setClickable(false);
    }

    /**
     * The activity, dialog and ad layout are captured once here, and every later onClick acts on
     * those same instances.
     */
    MainActivity$15(com.jalvomex.editor.slideshow.activity.MainActivity activity, Dialog dialog, LinearLayout layout) {
        this.this$0 = activity;
        this.val$adviewDialog = dialog;
        this.val$admob_adview = layout;
    }
}
