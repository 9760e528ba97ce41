/*
 * Shows a paged guide whose page count depends on the device language, with a custom indicator
 * that follows the pager while swiping. Each page is a new EditGuideFragment for its position, and
 * the fragment at position 2 is also kept in guideFragment so its skip button can be hidden when
 * that page is selected. The indicator is hidden when there is at most one page and made invisible
 * once position 3 is selected.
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

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.fragment.EditGuideFragment;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.view.CustomIndicatorHome;

public class EditGuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private CustomIndicatorHome indicator;
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private EditGuideFragment guideFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_guide);
		initViews();

	}


	private void initViews() {
		indicator = (CustomIndicatorHome) findViewById(R.id.guide_indicator);
		int pageCount = EditGuideFragment.getPageCount(DeviceInfo.getLanguage(this));
		indicator.setCount(pageCount);

		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager(),pageCount);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// A single page needs no indicator.
		if(pageCount <= 1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void finish() {
		super.finish();
	}

	
	class GuidePagerAdapter extends FragmentStatePagerAdapter {

		int pageCount = 0;
		
		private Context context;

		public GuidePagerAdapter(Context context, FragmentManager fm,int pageCount) {
			super(fm);
			this.context = context;
			this.pageCount  = pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Only the position-2 fragment is remembered; when the state adapter calls getItem
			// again for it, the reference is replaced with the new instance.
			if(position == 2){
				guideFragment = EditGuideFragment.newInstance((position));
				return guideFragment;
			}
			return EditGuideFragment.newInstance((position));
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
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Passes the fractional scroll offset so the indicator moves smoothly between pages.
		indicator.updateIndicatorPosition(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// Once position 3 is selected the indicator is made invisible, and no code here shows it
		// again.
		if(position == 3){
			indicator.setVisibility(View.INVISIBLE);
		}
		if(position == 2 && guideFragment!=null){
			guideFragment.hideSkipButton();
		}
	}
}
