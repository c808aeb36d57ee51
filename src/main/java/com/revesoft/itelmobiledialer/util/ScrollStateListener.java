package com.revesoft.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** Remembers the list's scroll state; rows bound during a fling skip their photos, so they are bound again when it ends. */
public class ScrollStateListener implements AbsListView.OnScrollListener {

	private final BaseAdapter adapter;
	private int scrollState = SCROLL_STATE_IDLE;

	public ScrollStateListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Only leaving a fling rebinds. A touch scroll coming to rest does not.
		boolean flingEnded = scrollState == SCROLL_STATE_FLING && state != SCROLL_STATE_FLING;
		// The state is updated before notifying, so rows bound again see the new state rather than
		// the fling.
		scrollState = state;
		if (flingEnded) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
