/*
 * Shows every view of a ListAdapter side by side in one horizontal LinearLayout, which the
 * HorizontalScrollView scrolls. setAdapter moves the DataSetObserver from the old adapter to the
 * new one and then calls fill, and every later data change calls fill again. dispatchTouchEvent
 * blocks the pager's intercepting from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 */
package com.evsara.zhongcaomei.mywidget.horizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Row of an adapter's views that scrolls sideways. The row is rebuilt whenever the adapter's data
 * changes. When it sits inside the ViewPager given to setM_vp, a touch on it keeps the pager from
 * taking the swipe.
 */
public class HorizontalListView extends HorizontalScrollView {
	/**
	 * This is the scroll view's only child, and it holds all the adapter views.
	 */
	private final LinearLayout row;
	private ListAdapter adapter;
	private ViewPager m_vp;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row grow wider than the scroll view, which is what makes it
		// scrollable.
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps the old adapter's changes from rebuilding this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setM_vp(ViewPager m_vp) {
		this.m_vp = m_vp;
	}

	/**
	 * Drops all views and creates a fresh one per position with a null convertView, so no view is
	 * reused. A null or empty adapter leaves the row empty.
	 */
	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (m_vp != null) {
			int action = ev.getActionMasked();
			// Only down and up/cancel change the pager's flag, and moves leave it as set. Without
			// the release on up/cancel, the pager would stay unable to take swipes.
			if (action == MotionEvent.ACTION_DOWN) {
				m_vp.requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				m_vp.requestDisallowInterceptTouchEvent(false);
			}
		}
		// The scroll view still handles the event itself.
		return super.dispatchTouchEvent(ev);
	}
}
