package com.common.uiservice;

import android.support.v4.view.ViewPager;

/**
 * Notices a drag past the last page or before the first one.
 */
public class PageIndicatorFinaSkipService {

	private int pageCount;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public PageIndicatorFinaSkipService(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * Pass the state from onPageScrollStateChanged; both checks hold only while DRAGGING.
	 */
	public void setStatus(int scrollState) {
		this.scrollState = scrollState;
	}

	/** Whether the user drags on the last page, past its end. */
	public boolean next(int position) {
		// With a page count of 0 this is never true.
		return scrollState == ViewPager.SCROLL_STATE_DRAGGING && position == pageCount - 1;
	}

	/** Whether the user drags on the first page, before its start. */
	public boolean previous(int position, int offsetPixels) {
		// An offset of 0 on page 0 means the page has not moved, so the drag points before the
		// first page.
		return scrollState == ViewPager.SCROLL_STATE_DRAGGING && position == 0 && offsetPixels == 0;
	}
}
