/*
 * Contract through which a wheel view gets its item count, a view per index (reusing convertView),
 * an empty-item view, and data-set observer registration.
 */
package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter supplying item views for a wheel view
 */

public interface WheelViewAdapter {

	int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
