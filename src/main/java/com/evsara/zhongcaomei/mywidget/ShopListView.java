package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

/**
 * Shop / product list: loads the next page through OnLoadListener when scrolling stops at the
 * footer, and fades in the top bar's background as the header scrolls away.
 */
public class ShopListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		public void onLoad();
	}

	private View footer;
	private TextView loadFull, noData, more;
	private ProgressBar loading;
	private OnLoadListener onLoadListener;
	private boolean isLoading;
	private boolean isLoadFull;
	private int pageSize = 10;

	private RelativeLayout topbar;
	private RelativeLayout header;
	private int headerHeight;

	public ShopListView(Context context) {
		super(context);
		initView(context);
	}

	public ShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShopListView(Context context, AttributeSet attrs, int defStyle) {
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
	}

	/**
	 * Puts the header at the top of the list, height px tall. A header that already sits in the
	 * layout keeps its place: the list gets an empty header of that height instead, and the view
	 * is moved up as the list scrolls.
	 */
	public void setHeader(RelativeLayout view, int height) {
		headerHeight = height;
		if (view.getParent() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			addHeaderView(view);
		} else {
			header = view;
			View space = new View(getContext());
			space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			addHeaderView(space);
		}
	}

	public void setTopbar(RelativeLayout topbar) {
		setTopbarLayout(topbar);
	}

	public void setTopbarLayout(RelativeLayout topbarLayout) {
		this.topbar = topbarLayout;
		updateTopbar(0);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = getChildAt(0);
		int scrolled;
		if (first == null || firstVisibleItem > 0) {
			scrolled = Integer.MAX_VALUE / 2;
		} else {
			scrolled = -first.getTop();
			if (headerHeight == 0) {
				headerHeight = first.getHeight();
			}
		}
		if (header != null) {
			header.setTranslationY(-Math.min(scrolled, headerHeight));
		}
		updateTopbar(scrolled);
	}

	/**
	 * The top bar's background is clear over the header and opaque once the header has scrolled
	 * under the bar.
	 */
	private void updateTopbar(int scrolled) {
		if (topbar == null || topbar.getBackground() == null) {
			return;
		}
		int distance = Math.max(1, headerHeight - topbar.getHeight());
		float f = Math.min(1f, Math.max(0f, (float) scrolled / distance));
		Drawable bg = topbar.getBackground().mutate();
		bg.setAlpha((int) (f * 255));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
