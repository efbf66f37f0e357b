/*
 * Builds one TextView per tab inside a horizontal LinearLayout and forwards the attached
 * ViewPager's page events to an optional outside listener. It keeps `selected` in step so the
 * chosen tab is bold, larger and darker and is scrolled to the centre. setCategories only stores
 * the list; notifyDataSetChanged or setViewPager must run afterwards to rebuild the tabs.
 */
package com.evsara.zhongcaomei.index.shequ2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.mywidget.indicator.PageIndicator;

import java.util.List;

/**
 * Row of tab titles for the community pager. Titles come from the categories (or the adapter's
 * page titles when none are set); tapping a tab shows its page, and the selected page's tab is
 * highlighted and scrolled into view.
 */
public class TabPageIndicator2 extends HorizontalScrollView implements PageIndicator {
	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int NORMAL_COLOR = Color.parseColor("#999999");

	/**
	 * The scroll view's only child; each tab is one of its children, in page order.
	 */
	private final LinearLayout tabs;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private List<Categories> categories;
	/**
	 * Remembered so a rebuild can restore the highlight, clamped to the new tab count.
	 */
	private int selected;

	public TabPageIndicator2(Context context) {
		this(context, null);
	}

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setCategories(List<Categories> categories) {
		this.categories = categories;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again does nothing, so the listener is never registered twice.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// The old pager is detached so it stops driving these tabs.
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		viewPager.setCurrentItem(initialPosition);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabs.removeAllViews();
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		// Categories decide the tab count whenever they are set, even if the adapter has a
		// different page count. With neither source, there are no tabs.
		int count = categories != null ? categories.size() : adapter != null ? adapter.getCount() : 0;
		// 15dp converted to pixels, for example 30px at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			CharSequence title = categories != null ? categories.get(i).getName() : adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						// onPageSelected will also highlight the tab. The direct call below
						// updates it at once, and also when no pager is attached.
						viewPager.setCurrentItem(index);
					}
					setCurrentItem(index);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		if (viewPager != null) {
			// The pager's current page overrides the remembered index.
			selected = viewPager.getCurrentItem();
		}
		// For example, selected 5 with 3 tabs gives 2, and with no tabs it gives 0, whose missing
		// child skips the scroll.
		setCurrentItem(Math.min(selected, Math.max(0, count - 1)));
	}

	@Override
	public void setCurrentItem(int item) {
		selected = item;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			boolean on = i == item;
			tab.setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, on ? 18 : 16);
			tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		final View tab = tabs.getChildAt(item);
		if (tab != null) {
			// Posted so the tab's left edge and width are read after layout.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For example, left 600, tab width 100 and view width 400
					// scroll to 600 − 150 = 450. HorizontalScrollView keeps the target within its
					// scroll range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight is updated before the outside listener runs, so it sees the new tab state.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
