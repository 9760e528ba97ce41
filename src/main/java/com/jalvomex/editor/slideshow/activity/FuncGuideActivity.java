/*
 * Runs a swipeable feature walkthrough whose page count depends on the device language, and
 * reports to analytics how long the user stays on it. initViews sizes the indicator and the pager
 * adapter from that count. The adapter stores the fragment at position 2 so that page selection
 * can reach it. The page listener times each page from the previous selection and sends a duration
 * bucket for that page. onStop sends a bucket for the whole visit, measured from onCreate. Both
 * timings use the same 3, 6 and 9 second boundaries.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.fragment.FuncGuideFragment;
import com.jalvomex.editor.slideshow.guide.GuidePageListener;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.view.CustomIndicatorHome;

public class FuncGuideActivity extends BaseActivity {

    /**
     * Page-dot indicator; its count is set once, from the same language-dependent page count the
     * adapter uses.
     */
    private CustomIndicatorHome indicator;
    private ViewPager viewPager;
    /**
     * Assigned only when the adapter builds position 2, so it can be null before that and every
     * use must check it.
     */
    private FuncGuideFragment guideFragment;
    /**
     * Position that was selected before the current onPageSelected call; it starts at 0 to match
     * the first page shown.
     */
    private int currentPage = 0;
    /**
     * Wall-clock start of the current page's visit, reset on every page selection.
     */
    private long pageStartTime = 0;
    /**
     * Set once, in onCreate; onStop always measures the whole visit from this value.
     */
    private long activityStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);

        // Both clocks start before the pager exists, so the first page's stay also includes layout
        // and adapter setup.
        pageStartTime = System.currentTimeMillis();
        activityStartTime = System.currentTimeMillis();
        initViews();

        // Must run after initViews, because the listener attaches to the pager found there.
        initPageListener();
    }

    private void initPageListener() {
        // Attached with addOnPageChangeListener, so it runs alongside the GuidePageListener set in
        // initViews instead of replacing it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pagePosition) {
                Logger.logInfo("FuncGuideFragmentss","onPageSelected="+pagePosition);
                long pageEndTime = System.currentTimeMillis();
                if (pagePosition == 0) {
                    reportPageStay(1,pageStartTime,pageEndTime);
                }else if (pagePosition == 1){
                    // Example: with currentPage 0 and page 1 selected 4500 ms after pageStartTime,
                    // the type is 0 and the bucket is 1, so the ONE 3S-6S event is sent.
                    if (currentPage == 0){
                        reportPageStay(0,pageStartTime,pageEndTime);
                    }else {
                        reportPageStay(2,pageStartTime,pageEndTime);
                    }
                }else if (pagePosition == 2){
                    reportPageStay(1,pageStartTime,pageEndTime);
                }
                currentPage = pagePosition;

                // Reusing pageEndTime makes the next page's timer start exactly where this one
                // stopped.
                pageStartTime = pageEndTime;

                if (pagePosition == 2 && guideFragment != null) {
                    guideFragment.hideStartButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.func_guide_indicator);
        viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);

        // The indicator and the adapter must share this count so that the dots line up with the
        // pages.
        int count = FuncGuideFragment.getPageCount(DeviceInfo.getLanguage(this));
        indicator.setCount(count);
        viewPager.setAdapter(new FuncGuidePagerAdapter(this, getSupportFragmentManager(), count));
        viewPager.setOnPageChangeListener(new GuidePageListener(guideFragment, this, indicator));

        // One page or none hides the dots; otherwise the pager is set to page 0 so the walkthrough
        // starts at the beginning.
        if (count <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        long activityEndTime = System.currentTimeMillis();
        // Measured from onCreate on every stop, so each stop of the same activity sends another
        // event covering the full time.
        long elapsed = activityEndTime - activityStartTime;
        // The upper bounds are inclusive: exactly 3000 ms counts as 0-3 s, while 3001 ms counts as
        // 3-6 s.
        if (elapsed <= 3000){   //0~3秒
            MobclickAgent.onEvent(FuncGuideActivity.this,"WALKTHROUGH_STAY_0S_3S");
        }else if (elapsed <= 6000){   //3～6秒
            MobclickAgent.onEvent(FuncGuideActivity.this,"WALKTHROUGH_STAY_3S_6S");
        }else if (elapsed <= 9000){   //6～9秒
            MobclickAgent.onEvent(FuncGuideActivity.this,"WALKTHROUGH_STAY_6S_9S");
        }else {   //9秒以上
            MobclickAgent.onEvent(FuncGuideActivity.this,"WALKTHROUGH_STAY_9S_MORE");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the zoom animations replace the default exit transition.
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    /**
     * The page count is fixed when the adapter is constructed. FragmentStatePagerAdapter can drop
     * and rebuild fragments, so getItem may run more than once for the same position.
     */
    public class FuncGuidePagerAdapter extends FragmentStatePagerAdapter {

        int pageCount;
        private Context context;

        public FuncGuidePagerAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.context = context;
            this.pageCount = count;
        }

        @Override
        public Fragment getItem(int pagerPosition) {
            // Stores the position-2 fragment in the outer field so onPageSelected can hide its
            // start button; each rebuild overwrites the reference with the new instance.
            if (pagerPosition == 2) {
                guideFragment = FuncGuideFragment.newInstance(pagerPosition);
                return guideFragment;
            } else {

                return FuncGuideFragment.newInstance(pagerPosition);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Types 0, 1 and 2 pick the ONE, TWO and THREE event families; any other type sends nothing.
     * Each comparison recomputes stayBucket from the same arguments, so they all see the same
     * bucket.
     */
    private void reportPageStay(int type,long startTime,long endTime){
        if (type == 0){
            if (stayBucket(startTime,endTime) == 0) {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_ONE_STAY_0S_3S");
            }else if (stayBucket(startTime,endTime) == 1){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_ONE_STAY_3S_6S");
            }else if (stayBucket(startTime,endTime) == 2){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_ONE_STAY_6S_9S");
            }else {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_ONE_STAY_9S_MORE");
            }
        }else if (type == 1){
            if (stayBucket(startTime,endTime) == 0) {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_TWO_STAY_0S_3S");
            }else if (stayBucket(startTime,endTime) == 1){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_TWO_STAY_3S_6S");
            }else if (stayBucket(startTime,endTime) == 2){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_TWO_STAY_6S_9S");
            }else {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_TWO_STAY_9S_MORE");
            }
        }else if (type == 2){
            if (stayBucket(startTime,endTime) == 0) {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_THREE_STAY_0S_3S");
            }else if (stayBucket(startTime,endTime) == 1){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_THREE_STAY_3S_6S");
            }else if (stayBucket(startTime,endTime) == 2){
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_THREE_STAY_6S_9S");
            }else {
                MobclickAgent.onEvent(FuncGuideActivity.this, "WALKTHROUGH_THREE_STAY_9S_MORE");
            }
        }
    }

    private int stayBucket(long startTime,long endTime){
        // A negative delta, for example when the clock moves back, falls into bucket 0. Examples:
        // 7000 ms gives 2, and 9001 ms gives 3.
        long delta = endTime - startTime;
        if (delta <= 3000){   //0~3秒
            return 0;
        }else if (delta <= 6000){   //3～6秒
            return 1;
        }else if (delta <= 9000){   //6～9秒
            return 2;
        }else {   //9秒以上
            return 3;
        }
    }
    
}
