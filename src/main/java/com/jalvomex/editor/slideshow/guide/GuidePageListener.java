package com.jalvomex.editor.slideshow.guide;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalvomex.editor.slideshow.fragment.FuncGuideFragment;
import com.jalvomex.editor.slideshow.view.CustomIndicatorHome;

/**
 * Page listener of the walkthrough (FuncGuideActivity): the indicator follows the pages, and the
 * last page is told by the broadcast that FuncGuideFragment listens for, so it shows its start
 * button.
 */
public class GuidePageListener implements ViewPager.OnPageChangeListener {
    private final Activity activity;
    private final CustomIndicatorHome indicator;

    public GuidePageListener(Fragment fragment, Activity activity, CustomIndicatorHome indicator) {
        this.activity = activity;
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.updateIndicatorPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == FuncGuideFragment.getPageCount(null) - 1) {
            activity.sendBroadcast(new Intent("FuncGuideFragment"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
