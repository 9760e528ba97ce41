/*
 * Steps through a language-dependent number of guide pages using previous and next arrows, each of
 * which stays disabled for a delay after it is used. initViews sets up the pager, then onCreate
 * sets button visibility from the isFirst extra and the page count. onClick moves currentPage and
 * the pager together, and onPageSelected keeps currentPage in step with the pager. On the last
 * page the arrows are hidden and a start button closes the activity. A close button does the same,
 * except on a first-run launch, where it is hidden.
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
import android.widget.Button;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.fragment.GifGuideFragment;
import com.jalvomex.editor.slideshow.tool.MyViewPager;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class GifGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private MyViewPager viewPager;

    private ImageView previousButton;
    private ImageView nextButton;
    private Button startButton;
    private Button closeButton;

    private int pageCount;
    private int currentPage;

    /**
     * Read from the launch intent, which must carry extras because getExtras is dereferenced
     * directly.
     */
    private boolean isFirst = false;

    /**
     * Milliseconds an arrow stays disabled after it is shown or used: 3000 on a first run, 0
     * otherwise.
     */
    private int autoEnableDelay = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_guide);
        isFirst = getIntent().getExtras().getBoolean("isFirst");
        initViews();
        // A first run hides the close button and keeps the 3000 ms lock. Other runs set the lock
        // to 0, so the arrows re-enable right after the current message is handled.
        if (isFirst) {
            closeButton.setVisibility(View.GONE);
        } else {
            autoEnableDelay = 0;
        }
        // With a single page the start button is needed at once, because next can never advance.
        if (pageCount == 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);
        // Next starts disabled and re-enables only after autoEnableDelay, so on a first run page 0
        // stays up for at least 3 s.
        nextButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, autoEnableDelay);
    }

    private void initViews() {
        viewPager = (MyViewPager) findViewById(R.id.func_guide_viewpager);
        viewPager.setCanScroll(false);

        previousButton = (ImageView) findViewById(R.id.bt_previous);
        nextButton = (ImageView) findViewById(R.id.bt_next);
        startButton = (Button) findViewById(R.id.bt_start);
        closeButton = (Button) findViewById(R.id.bt_close);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Must be read before onCreate checks pageCount, which is why initViews runs first.
        pageCount = GifGuideFragment.getPageCount(DeviceInfo.getLanguage(this));
        viewPager.setAdapter(new GifGuidePagerAdapter(this, getSupportFragmentManager(), pageCount));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public class GifGuidePagerAdapter extends FragmentStatePagerAdapter {

        int pageCount;
        private Context context;

        public GifGuidePagerAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.context = context;
            this.pageCount = count;
        }

        @Override
        public Fragment getItem(int pagerPosition) {
            return GifGuideFragment.newInstance(pagerPosition);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_previous:
                // Moves back one page without animation and locks previous for autoEnableDelay.
                // Next is re-enabled and shown, because a later page now exists.
                if (currentPage > 0) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, false);

                    previousButton.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);

                    // On page 0, previous is hidden instead, so no timer is posted.
                    if (currentPage <= 0) {
                        previousButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                previousButton.setEnabled(true);
                            }
                        }, autoEnableDelay);
                    }
                }
                break;
            case R.id.bt_next:
                // Example with 3 pages: from page 1, next goes to page 2, the last one, so both
                // arrows are hidden and start is shown. From page 0 it goes to page 1, and next
                // re-enables after the delay.
                if (currentPage < pageCount - 1) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, false);

                    previousButton.setEnabled(true);
                    previousButton.setVisibility(View.VISIBLE);

                    nextButton.setEnabled(false);

                    if (currentPage >= pageCount - 1) {
                        nextButton.setVisibility(View.INVISIBLE);
                        previousButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                nextButton.setEnabled(true);
                            }
                        }, autoEnableDelay);
                    }
                }
                break;
            case R.id.bt_start:
            // Both buttons call finish and then fall through to the default break, so they behave
            // the same.
            case R.id.bt_close:
                finish();
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentPage matched to the pager, including the selections made by setCurrentItem
        // in onClick.
        currentPage = arg0;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
