package com.evsara.zhongcaomei.mywidget.album.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page moving left slides away as usual; the page on the right stays in place underneath,
 * fading in and growing from 75% to full size as it is revealed.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		if (position <= -1 || position > 1) {
			// Off screen.
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			// Cancels the pager's own slide so the page stays put.
			view.setTranslationX(view.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
