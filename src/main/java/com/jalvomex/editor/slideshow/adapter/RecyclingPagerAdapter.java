/*
 * Adds view recycling to PagerAdapter. destroyItem removes a page from the container and hands its
 * view to a RecycleBin with its position and type. instantiateItem asks the bin for a view of the
 * same type and passes it as convertView to the subclass's createPageView.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private final RecycleBin mRecycler;

	public RecyclingPagerAdapter() {
		this(new RecycleBin());
	}

	/**
	 * getViewTypeCount is called here, during construction, so a subclass override runs before the
	 * subclass's own fields are initialised.
	 */
	RecyclingPagerAdapter(RecycleBin recycler) {
		mRecycler = recycler;
		mRecycler.setViewTypeCount(getViewTypeCount());
	}

	public abstract View createPageView(final int position, View convertView,
			ViewGroup container);

	/**
	 * 当数据改变时，调用该方法
	 */
	@Override
	public void notifyDataSetChanged() {
		mRecycler.moveActiveToScrap();
		super.notifyDataSetChanged();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {

		final int viewType = getViewType(position);

		View convertView = null;

		// Pages whose type is ITEM_VIEW_TYPE_IGNORE are neither taken from nor given to the
		// recycler.
		if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			convertView = mRecycler.getScrapView(position, viewType);
		}

		View pageView = createPageView(position, convertView, container);
		container.addView(pageView);

		return pageView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		container.removeView(view);

		final int itemViewType = getViewType(position);
		if (itemViewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			mRecycler.addScrapView(view, position, itemViewType);
		}
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match test.
		return view == object;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getViewType(int position) {
		return 0;
	}
}
