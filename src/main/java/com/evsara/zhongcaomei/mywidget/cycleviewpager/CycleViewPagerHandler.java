package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**
 * Main-thread handler that drives the carousels' automatic paging; users override handleMessage.
 */
public class CycleViewPagerHandler extends Handler {

	public CycleViewPagerHandler(Context context) {
		super(context.getMainLooper());
	}
}
