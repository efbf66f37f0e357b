package com.evsara.zhongcaomei.mywidget.indicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator defines the behavior of the indicator to be used in
 * conjunction with view pager. Users must call
 * {@link #setViewPager(ViewPager)} in their implementations.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view, int initialPosition);

    

    /**
     * <p>
     * Set a listener that will be invoked whenever the page changes or is
     * incrementally scrolled. See {@link ViewPager.OnPageChangeListener}.
     * </p>
     *
     * @param listener
     *            listener to set
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Selects the page at item.
     */
    void setCurrentItem(int item);

    /**
     * Redraws from the adapter's current data; IndicatorFragmentAdapter calls this after its own
     * data-change notification.
     */
    void notifyDataSetChanged();
}
