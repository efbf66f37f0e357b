/*
 * Returns the screen height in pixels from the context's display metrics.
 */
package com.evsara.zhongcaomei.mywidget.clickheart;

import android.content.Context;

public class ScreenUtil {

	public static int getScreenHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
