/*
 * Switch listener that saves each checked-state change as the push-message preference, through the
 * context field SettingActivity.onCreate sets, so it must fire only after onCreate.
 */
package com.jalvomex.editor.slideshow.activity;

import android.widget.CompoundButton;

import com.jalvomex.editor.slideshow.tool.AppPrefs;

class PushMessageCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingActivity activity;

    PushMessageCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //设置推送消息开关
        AppPrefs.setPushMessage(activity.context, isChecked);
    }

}
