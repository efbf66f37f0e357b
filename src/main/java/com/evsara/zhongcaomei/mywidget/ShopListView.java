package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * Shop / product list: loads the next page through OnLoadListener when scrolling stops at the
 * footer, and fades in the top bar's background as the header scrolls away.
 */
public class ShopListView extends AutoLoadListView {

	public interface OnLoadListener extends AutoLoadListView.OnLoadListener {
	}

	private RelativeLayout topbar;
	private RelativeLayout header;
	private int headerHeight;

	public ShopListView(Context context) {
		super(context);
		setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	public ShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	public ShopListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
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
}
