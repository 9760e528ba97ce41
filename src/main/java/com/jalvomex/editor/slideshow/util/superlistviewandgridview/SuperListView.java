/*
 * Wraps a list in a swipe-to-refresh layout inside a FrameLayout and adds three lazily inflated
 * overlays: a first-load progress view, a load-more progress view and an empty view. Each
 * constructor calls readAttributes and then initViews. initViews inflates layoutId into this
 * frame, looks up the stubs and hands the root to the subclass through onInflated, which must
 * assign list. setAdapter hides the first-load progress and registers an observer that clears the
 * loading and refreshing states on every data change. The class also acts as the list's scroll
 * listener: onScroll requests more items near the end and forwards each event to the listener set
 * through setOnScrollListener.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.jalvomex.editor.slideshow.R;

/**
 * UI breakdown:
 * 
 * This class is a FrameLayout that wraps a lists view. This FrameLayout can
 * support up 3 states: > Progress: shown until an adapter is set. > Empty: if
 * there is no content (no elements in list), this view will be visible. > List:
 * the list is wrapped in a swipe-to-refresh layout.
 *
 */
public abstract class SuperListView extends FrameLayout implements
		AbsListView.OnScrollListener {

	protected SwipeRefreshLayout swipeToRefresh;// Swipe to refresh
	protected AbsListView list;// List
	protected AbsListView.OnScrollListener scrollListener;// Scroll listener of
															// the list
	protected int numberBeforeMore = 10; //  Threshold
	protected OnMoreListener moreListener;//  Listener
	/**
	 * Set by onScroll when it asks for more, so no second request fires until a data change or
	 * setLoadingMore(false) clears it.
	 */
	protected boolean loadingMore;//  Flag
	protected float dividerHeight;
	protected int dividerColor;
	protected boolean showDivider;
	protected int loadingWidth;
	protected int loadingMarginLeft;
	protected int loadingMarginTop;
	protected int loadingMarginRight;
	protected int loadingMarginBottom;
	protected ViewStub progressStub;
	protected ViewStub moreProgressStub;
	protected int columns;
	protected int emptyLayoutId;
	protected int moreLayoutId;
	protected int layoutId;
	protected ViewStub emptyStub;
	protected int headerLayoutId;
	private int progressLayoutId;
	

	/**
	 * Without attributes, readAttributes runs with a null set, so every layout id takes its
	 * default value.
	 */
	public SuperListView(Context context) {
		super(context);
		readAttributes(null);
		initViews();
	}

	public SuperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initViews();
	}

	public SuperListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		initViews();
	}

	public SwipeRefreshLayout getSwipeToRefresh() {
		return swipeToRefresh;
	}

	public AbsListView getList() {
		return list;
	}

	/**
	 * Reads the superlistview styleable by index, with a default for each missing value. The
	 * progress and more-progress layouts fall back to bundled layouts, while the empty and header
	 * ids default to 0, which the rest of the class treats as "none".
	 */
	protected void readAttributes(AttributeSet attrs) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
				R.styleable.superlistview);
		try {
			showDivider = arr.getBoolean(6, false);
			dividerColor = arr.getColor(4, 0);

			dividerHeight = arr.getDimension(5, 0);
			loadingWidth = (int) arr.getDimension(7, -1);
			loadingMarginLeft = (int) arr.getDimension(8, 0);
			loadingMarginTop = (int) arr.getDimension(9, 0);
			loadingMarginRight = (int) arr.getDimension(10, 0);
			loadingMarginBottom = (int) arr.getDimension(11, 0);
			columns = arr.getInt(12, -1);
			emptyLayoutId = arr.getResourceId(1, 0);
			moreLayoutId = arr.getResourceId(2, R.layout.view_more_progress);
			progressLayoutId = arr.getResourceId(3, R.layout.view_progress);
			headerLayoutId = arr.getResourceId(0, 0);

		} finally {
			// Done in finally so the TypedArray is returned even if one of the reads throws.
			arr.recycle();
		}
	}

	/**
	 * Runs at the end of initViews with the inflated root. setAdapter, getAdapter and the listener
	 * setters all dereference list, so the subclass must assign it here.
	 */
	protected abstract void onInflated(View root);

	private void initViews() {
		// In the layout editor preview nothing is inflated, so the stubs and list stay null there.
		if (!isInEditMode()) {
			// The layout named by layoutId must contain ptr_layout, progress, more_progress and
			// empty ids, because each lookup below is cast and used without a null check.
			View root = LayoutInflater.from(getContext())
					.inflate(layoutId, this);
			swipeToRefresh = (SwipeRefreshLayout) root
					.findViewById(R.id.ptr_layout);
			// The refresh gesture stays off until setRefreshListener turns it on.
			swipeToRefresh.setEnabled(false);
			progressStub = (ViewStub) root.findViewById(android.R.id.progress);// ViewStub = LAZY UI
			progressStub.setLayoutResource(progressLayoutId);
			// Inflated at once so the spinner shows until setAdapter hides it.
			progressStub.inflate();

			moreProgressStub = (ViewStub) root
					.findViewById(R.id.more_progress);
			moreProgressStub.setLayoutResource(moreLayoutId);
			if (moreLayoutId != 0) {
				moreProgressStub.inflate();
			}
			// After inflation, a ViewStub forwards setVisibility to the inflated view, so this
			// call and every later show or hide act on the real overlay.
			moreProgressStub.setVisibility(View.GONE);

			emptyStub = (ViewStub) root
					.findViewById(R.id.empty);
			emptyStub.setLayoutResource(emptyLayoutId);
			if (emptyLayoutId != 0) {
				emptyStub.inflate();
			}
			emptyStub.setVisibility(View.GONE);
			onInflated(root);
		}
	}

	/**
	 * Call this only after onInflated has assigned list.
	 */
	public void setAdapter(ListAdapter adapter) {
		progressStub.setVisibility(View.GONE);

		if ((emptyStub != null) && (emptyLayoutId != 0)) {
			list.setEmptyView(emptyStub);
		}

		list.setAdapter(adapter);
		list.setVisibility(View.VISIBLE);
		swipeToRefresh.setRefreshing(false);

		if (adapter != null) {
			// On each change the observer ends any load-more or refresh state. It shows the empty
			// view when the adapter has no items, and only if an empty layout exists.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					progressStub.setVisibility(View.GONE);
					loadingMore = false;
					swipeToRefresh.setRefreshing(false);
					if (list.getAdapter().getCount() == 0 && emptyLayoutId != 0) {
						emptyStub.setVisibility(View.VISIBLE);
					} else if (emptyLayoutId != 0) {
						emptyStub.setVisibility(View.GONE);
					}
				}
			});
		}

		// Covers the initial state, since the observer only runs on later changes.
		if ((adapter == null || adapter.getCount() == 0) && emptyLayoutId != 0) {
			emptyStub.setVisibility(View.VISIBLE);
		}
	}

	public void showMoreProgress() {
		moreProgressStub.setVisibility(View.VISIBLE);
	}

	public void hideMoreProgress() {
		moreProgressStub.setVisibility(View.GONE);
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		swipeToRefresh.setEnabled(true);
		swipeToRefresh.setOnRefreshListener(listener);
	}

	public void setRefreshColors(int clr1, int clr2, int clr3, int clr4) {
		swipeToRefresh.setColorSchemeColors(clr1, clr2, clr3, clr4);
	}

	/**
	 * The listener is not attached to the list; onScroll and onScrollStateChanged forward to it.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public ListAdapter getAdapter() {
		return list.getAdapter();
	}

	private int getFirstVisiblePosition() {
		return list.getFirstVisiblePosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnMoreListenerWithThreshold(OnMoreListener more, int numberBeforeMore) {
		moreListener = more;
		this.numberBeforeMore = numberBeforeMore;
	}
	
	public void setOnMoreListener(OnMoreListener more) {
		moreListener = more;
	}

	public void setNumberBeforeMoreIsCalled(int numberBeforeMore) {
		this.numberBeforeMore = numberBeforeMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * remaining = totalItemCount - firstVisibleItem - visibleItemCount. With threshold 10, total
	 * 50, first 30 and visible 10, remaining is exactly 10 and a load fires. With first 40,
	 * remaining is 0 and a load also fires because 50 > 10. A list of 8 items that shows all 8
	 * never fires, since 8 > 8 is false. The threshold test uses equality, so a fling that skips
	 * past 10 only triggers at the end.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// If it isn't currently loading, we check to see if we have breached
		// the threshold
		if ((totalItemCount - firstVisibleItem - visibleItemCount == numberBeforeMore || (totalItemCount
				- firstVisibleItem - visibleItemCount == 0 && totalItemCount > visibleItemCount))
				&& !loadingMore) {
			// The flag is set even when no moreListener exists, so later triggers stay blocked
			// until something clears it.
			loadingMore = true;
			if (moreListener != null) {
				moreProgressStub.setVisibility(View.VISIBLE);
				// Passes the adapter's item count, the current threshold and the first visible
				// position, in that order.
				moreListener.onLoadMore(list.getAdapter().getCount(), numberBeforeMore, firstVisibleItem);
			}
		}

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		// Touch listeners go to the inner list, not to this frame.
		list.setOnTouchListener(onTouchListener);
	}

}
