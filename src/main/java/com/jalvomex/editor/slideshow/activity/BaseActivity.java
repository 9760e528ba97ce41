/*
 * Common base for the app's screens, adding tracking around the lifecycle. Each screen registers
 * with a shared activity tracker on create and unregisters on destroy. It also reports page entry,
 * resume and pause to the analytics agent. On resume it refreshes the app-wide badge status; if
 * the app was opened from a badged icon, it clears that flag and handles the badge click once.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.ActivityTracker;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.BadgeHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set by finish and cleared on every resume, so other code can tell whether this screen has
     * been finished.
     */
    public boolean finished;
    private boolean badgeChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.getInstance().register(this);
        MobclickAgent.onEvent(this, "INTO_PAGE_" + this.getClass().getSimpleName());
        // 1 is Window.FEATURE_NO_TITLE, so the system title bar is removed and screens supply
        // their own toolbar.
        supportRequestWindowFeature(1);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume();
        MobclickAgent.onResume(this);
        finished = false;

        // refresh badge status
        if (VideoEditorApplication.badgeStatus != null) {
            VideoEditorApplication.badgeStatus.refresh(null, true);
        }

        // check if badge has clicked
        if (UserInfoPrefs.isBadgeAppIcon(this) && !badgeChecking) {
            badgeChecking = true;
            UserInfoPrefs.setBadgeAppIcon(this, false);
            MobclickAgent.onEvent(this, "BGS_BADGED_ONCLICK_APP");
            BadgeHelper.handleBadgeClick(this);
            badgeChecking = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().unregister(this);

    }
}
