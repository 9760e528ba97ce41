/*
 * Shows one square icon tab per page of a ViewPager inside a horizontal scroll view and keeps the
 * highlighted tab in step with the pager. setViewPager registers an inner listener and builds the
 * tabs. That listener marks each newly selected tab and forwards every pager event to the listener
 * given with setOnPageChangeListener. Tabs are rebuilt only when notifyDataSetChanged is called,
 * so the owner must call it after the adapter's page count or icons change.
 */
package com.jalvomex.editor.slideshow.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The row of tabs over the sticker pages: one icon per page (a drawable id or a picture file),
 * the current page's tab marked; a tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Gives each page's icon: an Integer drawable id or a String file path. */
    public interface IconTabProvider {
        Object getPageIcon(int position);
    }

    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private final int tabSize;

    /**
     * Registered on the pager in place of the outside listener, so the highlight moves before that
     * listener hears of the selection. The outside listener may be set before or after
     * setViewPager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            markSelected(position);
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Converts 48 dp to pixels: at density 2 each tab is 96 px wide, padded 16 px on every
        // side (96 / 6).
        tabSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's pages. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // Without a pager or an adapter, the strip stays empty.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener turns to its own page.
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = tabSize / 6;
            tab.setPadding(pad, pad, pad, pad);
            // An adapter that is not an IconTabProvider, or an icon of another type, gives a blank
            // but clickable tab. decodeFile returns null for an unreadable file, which also leaves
            // the tab blank.
            Object icon = pager.getAdapter() instanceof IconTabProvider
                    ? ((IconTabProvider) pager.getAdapter()).getPageIcon(i) : null;
            if (icon instanceof Integer) {
                tab.setImageResource((Integer) icon);
            } else if (icon instanceof String) {
                tab.setImageBitmap(BitmapFactory.decodeFile((String) icon));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(tabSize, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The selected tab gets a light grey background and every other tab a transparent one.
            tabs.getChildAt(i).setBackgroundColor(i == position ? 0xFFDDDDDD : 0x00000000);
        }
        // An out-of-range position only clears the highlights. Otherwise the strip scrolls so the
        // tab's centre meets its own centre, clamped at 0: a tab at left 480 and width 96 in a
        // 400-wide strip scrolls to 480 - 200 + 48 = 328.
        if (position >= 0 && position < tabs.getChildCount()) {
            View tab = tabs.getChildAt(position);
            smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2), 0);
        }
    }
}
