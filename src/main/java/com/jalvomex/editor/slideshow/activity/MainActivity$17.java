/*
 * Toggles the stored PowerContScreen flag on each click and keeps a checkbox image in step with
 * it. A set flag is cleared and the plain checkbox is shown; a clear flag is set and the pressed
 * checkbox is shown.
 */
package com.jalvomex.editor.slideshow.activity;

import android.view.View;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;

class MainActivity$17 implements View.OnClickListener {
    final com.jalvomex.editor.slideshow.activity.MainActivity this$0;
    final ImageView val$powerMenuMark;

    @Override
    public void onClick(View v) {
        if (UserInfoPrefs.isPowerContScreenStatus(this.this$0.context)) {
            this.val$powerMenuMark.setImageDrawable(this.this$0.context.getResources().getDrawable(R.drawable.checkbox));
            UserInfoPrefs.setPowerContScreenStatus(this.this$0.context, false);
            // Returning here stops the lines below from turning the flag straight back on in the
            // same click.
            return;
        }
        this.val$powerMenuMark.setImageDrawable(this.this$0.context.getResources().getDrawable(R.drawable.checkbox_press));
        UserInfoPrefs.setPowerContScreenStatus(this.this$0.context, true);
    }

    MainActivity$17(com.jalvomex.editor.slideshow.activity.MainActivity activity, ImageView view) {
        this.this$0 = activity;
        this.val$powerMenuMark = view;
    }
}
