/*
 * Backs a ViewPager with one FragmentCate page per category, titling each page by the category
 * name. Titles are copied from the list by init(), which runs at construction and in
 * setFragmentsList before the refresh, so page titles and count match the new list.
 * notifyDataSetChanged refreshes the pager first, with every current page marked for recreation,
 * then updates the bound indicator. instantiateItem caches each page by position in fragmentMap,
 * and getItem returns a cached page before building a new fragment.
 */
package com.evsara.zhongcaomei.mywidget.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evsara.zhongcaomei.index.shequ.FragmentCate;
import com.evsara.zhongcaomei.index.shequ2.TabPageIndicator2;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;

import java.util.HashMap;
import java.util.List;

public class IndicatorFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Per instance, so each adapter keeps its own titles array, and each init() replaces it.
	 */
	private String[] titles;
	private List<Categories> categories;

	private FragmentManager fm;

	private int mChildCount = 0;
	private Fragment parentFragment;
	private CircleRefreshLayout refreshLayout;

	public void setRefreshLayout(CircleRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}

	public PageIndicator mIndicator2;
	private ViewPager viewPagerCompat;
	private ViewGroup mainHeaderLayout;

	public IndicatorFragmentAdapter(FragmentManager fm, List<Categories> categories, PageIndicator mIndicator2,
	                                ViewPager viewPagerCompat, Fragment fragment, ViewGroup mainHeaderLayout) {
		super(fm);
		this.mainHeaderLayout = mainHeaderLayout;
		this.parentFragment = fragment;
		this.viewPagerCompat = viewPagerCompat;
		this.fm = fm;
		this.mIndicator2 = mIndicator2;
		this.categories = categories;
		init();
	}

	@Override
	public void notifyDataSetChanged() {
		// Must be set before super.notifyDataSetChanged, which calls getItemPosition once per
		// existing page; each call spends one count and returns POSITION_NONE.
		mChildCount = getCount();
		super.notifyDataSetChanged();
		if (mIndicator2 instanceof TabPageIndicator2) {
			((TabPageIndicator2) mIndicator2).setCategories(categories);
		}
		// The indicator is updated after the pager so it reads the new count and titles.
		mIndicator2.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Force every current page to be recreated after a data change
		if (mChildCount > 0) {
			mChildCount--;
			return PagerAdapter.POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public void setFragmentsList(List<Categories> categories) {
		this.categories = categories;
		init();
		notifyDataSetChanged();
	}

	private void init() {
		titles = new String[categories.size()];
		for (int i = 0; i < categories.size(); i++) {
			titles[i] = categories.get(i).getName();
		}
	}

	private HashMap<Integer, FragmentCate> fragmentMap = new HashMap<>();

	@Override
	public Fragment getItem(int position) {
		if (fragmentMap.size() == 0 || fragmentMap.get(position) == null) {
			// The category id is parsed as an integer; a non-numeric id throws
			// NumberFormatException.
			FragmentCate fragmentCate = FragmentCate.newInstance(Integer.parseInt(categories.get(position).getId()));
			fragmentCate.setMainHeaderLayout(mainHeaderLayout);
			fragmentCate.setViewPagerCompat(viewPagerCompat);
			return fragmentCate;
		} else {
			return fragmentMap.get(position);
		}


	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can hand back a fragment the FragmentManager already holds, so header,
		// pager and category id are applied here on every call, not only in getItem.
		FragmentCate fragmentCate = (FragmentCate) super.instantiateItem(container, position);
		fragmentCate.setMainHeaderLayout(mainHeaderLayout);
		fragmentCate.setViewPagerCompat(viewPagerCompat);
		fragmentCate.setCateId(categories.get(position).getId());
		fragmentMap.put(position, fragmentCate);
		return fragmentCate;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The index wraps by the title count; e.g. with 5 titles, position 7 reads titles[2].
		return titles[position % titles.length];
	}

}
