package com.evsara.zhongcaomei.mywidget.parallaxedview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView type taken by index/zhuti/adapter/ListViewAdapterTheme(Old), which set its height and
 * read its first visible position and tags.
 */
public class ParallaxListView extends ListView {

	public ParallaxListView(Context context) {
		super(context);
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
