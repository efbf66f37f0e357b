/*
 * Turns an array of tag strings into one TextView each, reusing views. The pink outline and colour
 * are applied only when a view is first inflated.
 */
package com.evsara.zhongcaomei.index.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

/**
 * The tag row of a feed item: one pink outlined label per tag. An item without tags shows none.
 */
public class IndexTagAdapter extends BaseAdapter {
	private Context context;
	private String[] tags;

	public IndexTagAdapter(Context context, String[] tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		// A null array counts as no tags.
		return tags == null ? 0 : tags.length;
	}

	@Override
	public Object getItem(int position) {
		return tags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_index_tag, parent, false);
			// Styling is set once here; recycled views already carry it, since every view this
			// adapter makes passes through this branch.
			tv.setBackgroundResource(R.drawable.tag_empty_pink);
			tv.setTextColor(context.getResources().getColor(R.color.tag_pink));
		}
		tv.setText(tags[position]);
		return tv;
	}
}
