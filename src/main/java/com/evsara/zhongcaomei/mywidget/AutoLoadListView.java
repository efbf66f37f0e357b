/*
 * Paging list: initView adds a hidden footer and makes the view its own scroll listener, and
 * onScrollStateChanged sets isLoading and calls onLoad. The caller must answer with
 * onLoadComplete, or no further page is ever requested. setResultSize updates the footer and sets
 * isLoadFull, which stops requests once a short or empty page arrives. The footer stays INVISIBLE
 * rather than GONE until the first setResultSize, so it still takes up its row.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

/**
 * ListView that asks its OnLoadListener for the next page when scrolling stops with the footer in
 * view. The plain form of index/shequ/AutoLoadListViewIndex, without danmaku or header animation.
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		public void onLoad();
	}

	private View footer;
	private TextView loadFull, noData, more;
	private ProgressBar loading;
	private OnLoadListener onLoadListener;
	private boolean isLoading;
	private boolean isLoadFull;
	/**
	 * Page length that setResultSize compares against: with 10, a result of 7 marks the list
	 * complete, while 10 or more leaves it open.
	 */
	private int pageSize = 10;

	public AutoLoadListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footer.setVisibility(View.INVISIBLE);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		addFooterView(footer);
		setOnScrollListener(this);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * This is public, so a caller can also ask for a page directly, but unlike the scroll path it
	 * does not set isLoading.
	 */
	public void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	/**
	 * Only clears isLoading and leaves the footer alone, so call setResultSize as well to update
	 * it.
	 */
	public void onLoadComplete() {
		isLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is asked for once scrolling rests with the footer as the last visible row.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isLoadFull
				&& onLoadListener != null && view.getLastVisiblePosition() == view.getPositionForView(footer)) {
			isLoading = true;
			onLoad();
		}
	}

	/**
	 * 0 shows noData, a short page shows loadFull; both stop loading. A full page shows more.
	 */
	public void setResultSize(int resultSize) {
		footer.setVisibility(View.VISIBLE);
		if (resultSize == 0) {
			isLoadFull = true;
			loadFull.setVisibility(GONE);
			loading.setVisibility(GONE);
			more.setVisibility(GONE);
			noData.setVisibility(VISIBLE);
		} else if (resultSize > 0 && resultSize < pageSize) {
			isLoadFull = true;
			loadFull.setVisibility(VISIBLE);
			loading.setVisibility(GONE);
			more.setVisibility(GONE);
			noData.setVisibility(GONE);
		} else if (resultSize >= pageSize) {
			isLoadFull = false;
			loadFull.setVisibility(GONE);
			loading.setVisibility(VISIBLE);
			more.setVisibility(VISIBLE);
			noData.setVisibility(GONE);
		}
	}
}
