/*
 * Callback a scrolling list uses to ask its owner for more items.
 */
package com.jalvomex.editor.slideshow.util.superlistviewandgridview;

public interface OnMoreListener {
	//下载更多
	void onLoadMore(int totalItemsCount, int listThreshold, int visibleThreshold);
}
