package com.evsara.zhongcaomei.mywidget.indicator;

/**
 * Interface for a PagerAdapter to supply icons for each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    /**
     * Number of pages the adapter supplies icons for.
     */
    int getCount();
}
