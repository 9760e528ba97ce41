/*
 * Opens SettingActivity's upgrade dialog for the rewardType held at click time, which initViews
 * sets before any click.
 */
package com.jalvomex.editor.slideshow.activity;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {

    final SettingActivity activity;

    UpgradeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showUpgradeDialog(activity.rewardType);

    }

}
