package com.evsara.zhongcaomei.mywidget.trade_widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evsara.zhongcaomei.mywidget.cycleviewpager.ImageCycleView_Product;

/**
 * Picture banner of the goods detail screen: the product banner's looping pager with its
 * "n/total" text.
 */
public class ImageCycleView_GoodsBanner extends ImageCycleView_Product {

	public ImageCycleView_GoodsBanner(Context context) {
		super(context);
	}

	public ImageCycleView_GoodsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
