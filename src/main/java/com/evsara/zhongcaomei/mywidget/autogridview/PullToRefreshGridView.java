package com.evsara.zhongcaomei.mywidget.autogridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * PullToRefreshBase around a GridView. The grid takes android:numColumns (default 2),
 * horizontalSpacing and verticalSpacing from the layout. When scrolling stops on the last row it
 * asks for the next page, until a load reports zero results.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> implements AbsListView.OnScrollListener {
	private static final int[] GRID_ATTRS = { android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing,
			android.R.attr.numColumns };
	private boolean noMore;

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
		grid.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
		grid.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
		grid.setNumColumns(a.getInt(2, 2));
		a.recycle();
		grid.setOnScrollListener(this);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	/**
	 * Ends the refresh or page load; a size of 0 stops further page loads until a pull-down.
	 */
	public void onLoadComplete(int size) {
		noMore = size == 0;
		onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int count = view.getCount();
		if (scrollState == SCROLL_STATE_IDLE && count > 0 && !noMore && view.getLastVisiblePosition() == count - 1) {
			pullUp();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
