/*
 * When the dialog is dismissed, publishes message code 22 with no payload on the shared
 * MessageBus. Only if the stored PowerContScreen flag is on, it also logs a FAST_CHARGE_ON
 * analytics event with a fixed label.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.bus.MessageBus;

class MainActivity$18 implements DialogInterface.OnDismissListener {
    final com.jalvomex.editor.slideshow.activity.MainActivity this$0;

    @Override
    public void onDismiss(DialogInterface dialog) {
        MessageBus.getInstance().publish(22, (Object) null);
        if (UserInfoPrefs.isPowerContScreenStatus(this.this$0.context)) {
            MobclickAgent.onEvent(this.this$0, "FAST_CHARGE_ON", "changelog\u754c\u9762");
        }
    }

    MainActivity$18(com.jalvomex.editor.slideshow.activity.MainActivity activity) {
        this.this$0 = activity;
    }
}
