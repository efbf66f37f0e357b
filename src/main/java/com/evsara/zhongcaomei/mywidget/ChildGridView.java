package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures all its rows, so it is as tall as its content
 * and never scrolls itself.
 */
public class ChildGridView extends GridView {

	public ChildGridView(Context context) {
		super(context);
	}

	public ChildGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
